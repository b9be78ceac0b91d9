/*
 * Checks the device information page reached through the bottom navigation. It covers the device
 * details kept behind the phone permission, Wi-Fi and mobile data, and Bluetooth, each kept
 * current by broadcasts. Before each test, openInfo sets a device id, builds MainActivity and
 * selects the info page. The helpers read texts and visibility from the activity, and broadcast
 * sends an intent and then idles so the receivers run before the asserts. Connectivity state comes
 * from Robolectric shadows set before each broadcast.
 */
package br.com.lanvato.booster;

import static br.com.lanvato.booster.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.design.widget.BottomNavigationView;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;

import br.com.lanvato.booster.views.activities.MainActivity;

/**
 * xhdpi is twice the base density, so 360 x 640 dp gives 720 x 1280 pixels; at 320 dpi that is
 * 2.25 x 4 inches, a 4.6 inch diagonal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InfoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openInfo() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_info);
        idle();
    }

    private String text(int id) {
        return Steps.text(activity, id);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /** How many connectivity receivers are registered. */
    private int receivers() {
        // Receivers are told apart by the Wi-Fi state action in their filter.
        return (int) shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(WifiManager.WIFI_STATE_CHANGED_ACTION)).count();
    }

    private void setMobileData(NetworkInfo.State state) {
        // Replaces the mobile network entry with one in the given state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null,
                        ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }

    @Test
    public void deviceDetailsShowOnceThePhonePermissionIsGranted() {
        assertEquals(View.VISIBLE, visibility(R.id.device_layout_info_permission));
        assertEquals(View.GONE, visibility(R.id.device_layout_info));
        activity.findViewById(R.id.give_permission_button).performClick();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Granting alone changes nothing on screen; pausing and resuming makes the page read the
        // details again.
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, visibility(R.id.device_layout_info_permission));
        assertEquals(View.VISIBLE, visibility(R.id.device_layout_info));
        assertEquals(Build.VERSION.RELEASE, text(R.id.version_so));
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, text(R.id.device_model));
        assertEquals("358240051111110", text(R.id.imei_code));
        assertEquals("720 x 1280", text(R.id.resolution));
        assertEquals("4.6\"", text(R.id.screen_size));
    }

    @Test
    public void wifiAndMobileDataFollowConnectivityBroadcasts() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:00:00:aa:bb:cc");
        shadowOf(info).setSSID("home");
        // The casts are needed because Java bytes are signed and 192 does not fit in one.
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 23}));
        shadowOf(wifi).setConnectionInfo(info);
        setMobileData(NetworkInfo.State.CONNECTED);
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals("On", text(R.id.wifi_status));
        assertEquals(View.VISIBLE, visibility(R.id.wifi_details));
        assertEquals("02:00:00:aa:bb:cc", text(R.id.mac_adress));
        assertEquals("192.168.1.23", text(R.id.ip_address));
        // The SSID is shown wrapped in quotes.
        assertEquals("\"home\"", text(R.id.ssid));
        assertEquals("On", text(R.id.network_status));

        wifi.setWifiEnabled(false);
        // A connectivity broadcast also refreshes both the Wi-Fi and the mobile data rows.
        setMobileData(NetworkInfo.State.DISCONNECTED);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Off", text(R.id.wifi_status));
        assertEquals(View.GONE, visibility(R.id.wifi_details));
        assertEquals(View.VISIBLE, visibility(R.id.wifi_icon_disable));
        assertEquals("Off", text(R.id.network_status));
    }

    @Test
    public void infoChosenAgainFollowsWifiAndBluetooth() {
        BottomNavigationView navigation = (BottomNavigationView) activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.nav_dashboard);
        idle();
        // Leaving the page unregisters its receiver, and choosing the page again registers exactly
        // one.
        assertEquals(0, receivers());
        navigation.setSelectedItemId(R.id.nav_info);
        idle();
        assertEquals(1, receivers());
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals("Off", text(R.id.wifi_status));
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals("On", text(R.id.bluetooth_status));
    }

    @Test
    public void bluetoothFollowsItsStateBroadcast() {
        int[] states = {BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_OFF,
                BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_OFF};
        for (int i = 0; i < states.length; i++) {
            // Even indices hold TURNING_ON and ON, shown as On; odd indices hold OFF and
            // TURNING_OFF, shown as Off.
            boolean on = i % 2 == 0;
            broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, states[i]));
            assertEquals(on ? "On" : "Off", text(R.id.bluetooth_status));
            assertEquals(on ? View.VISIBLE : View.GONE, visibility(R.id.bluetooth_icon_enable));
            assertEquals(on ? View.GONE : View.VISIBLE, visibility(R.id.bluetooth_icon_disable));
        }
        // A state change without a state leaves the row as it is.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        assertEquals("Off", text(R.id.bluetooth_status));
    }
}
