/*
 * Static helpers that fetch the system service on every call. The Wi-Fi ones read the current
 * connection info, so they reflect the link at that moment.
 */
package br.com.lanvato.booster.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * Wi-Fi state and details, and whether mobile data is connected.
 */
public class NetworkUtils {

    private static WifiManager getWifiManager(Context context) {
        // Taken from the application context, so the service is not bound to an activity's
        // lifetime.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        return getWifiManager(context).isWifiEnabled();
    }

    public static String getMacAddress(Context context) {
        return getWifiManager(context).getConnectionInfo().getMacAddress();
    }

    /** WifiInfo keeps the address in an int, lowest byte first. */
    public static String getIpAddress(Context context) {
        int ip = getWifiManager(context).getConnectionInfo().getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d",
                ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    public static String getSsid(Context context) {
        return getWifiManager(context).getConnectionInfo().getSSID();
    }

    /** A device without mobile networking has no TYPE_MOBILE info. */
    public static boolean isMobileDataConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }
}
