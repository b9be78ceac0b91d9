/*
 * Shows device details and live connectivity status: Android version, device id, model, screen
 * size and resolution, plus Wi-Fi, Bluetooth and mobile-data state with Wi-Fi address details.
 * onCreateView binds the views, tints the static icons, fills device details if READ_PHONE_STATE
 * is granted and registers a broadcast receiver. Each broadcast runs the Wi-Fi, Bluetooth and
 * mobile-data updaters, so those rows follow radio changes while the view exists. onResume
 * rechecks the permission and swaps between the info panel and a request-permission panel, and
 * onStop asks the host BaseActivity to show an ad.
 */
package br.com.lanvato.booster.views.fragments;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.utils.BatteryUtils;
import br.com.lanvato.booster.utils.NetworkUtils;
import br.com.lanvato.booster.views.activities.BaseActivity;

public class InfoFragment extends Fragment {

    private View rootView;

    private BaseActivity activity;

    /**
     * Enabled and disabled icons are separate views; the updaters show one and hide the other.
     */
    private ImageView wifiIconEnable;

    private ImageView wifiIconDisable;

    private ImageView bluetoothIconDisable;

    private ImageView bluetoothIconEnable;

    private ImageView mobileDataIcon;

    private TextView versionText;

    private TextView imeiText;

    private TextView deviceModelText;

    private TextView wifiStatusText;

    private TextView bluetoothStatusText;

    private TextView networkStatusText;

    private TextView screenSizeText;

    private TextView resolutionText;

    private TextView macAddressText;

    private TextView ipAddressText;

    private TextView ssidText;

    /**
     * Holds the MAC, IP and SSID rows; visible only while Wi-Fi is reported enabled.
     */
    private LinearLayout wifiDetailsLayout;

    private ImageView androidIcon;

    private ImageView deviceModelIcon;

    private ImageView imeiIcon;

    private ImageView screenSizeIcon;

    private ImageView resolutionIcon;

    private Button givePermissionButton;

    private LinearLayout deviceInfoLayout;

    private LinearLayout permissionLayout;

    /**
     * Created and registered in onCreateView, unregistered in onDestroyView.
     */
    private BroadcastReceiver connectivityReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clears items added by the activity or other fragments so this screen shows none of them; the
     * framework calls this because onCreateView sets setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * One receiver covers every action in the filter and refreshes all three rows on each
     * broadcast; only the Bluetooth handler looks at which action arrived.
     */
    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateWifiState();
                handleBluetoothState(intent);
                updateNetworkState();
            }
        };

        // Registered against the activity while this fragment's view exists; onDestroyView
        // unregisters it.
        getActivity().registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Acts only on ACTION_STATE_CHANGED; the other actions leave the Bluetooth row as it was.
     * Turning off counts as off and turning on as on. A missing state extra yields the ERROR
     * default, which matches no case, so nothing changes; until such a broadcast arrives the row
     * keeps its layout defaults.
     */
    private void handleBluetoothState(Intent intent){
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                case BluetoothAdapter.STATE_TURNING_OFF:
                    bluetoothStatusText.setText(R.string.off);
                    bluetoothIconDisable.setVisibility(View.VISIBLE);
                    bluetoothIconEnable.setVisibility(View.GONE);
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:
                case BluetoothAdapter.STATE_ON:
                    bluetoothIconEnable.setVisibility(View.VISIBLE);
                    bluetoothIconDisable.setVisibility(View.GONE);
                    bluetoothStatusText.setText(R.string.on);
                    // Background and tint are set only in the on branch; the off branch just hides
                    // this view.
                    bluetoothIconEnable.setBackgroundResource(R.drawable.ic_bluetooth_white_24dp);
                    bluetoothIconEnable.setColorFilter(ContextCompat.getColor(
                            getActivity(), R.color.blue_700));
                    break;

            }
        }
    }

    /**
     * Reads the current Wi-Fi state from NetworkUtils rather than from the intent, so the result
     * is the same whichever action triggered it; when Wi-Fi is on it also fills MAC, IP and SSID.
     */
    private void updateWifiState(){
        if(NetworkUtils.isWifiEnabled(getActivity())){
            wifiStatusText.setText(R.string.on);
            wifiIconDisable.setVisibility(View.GONE);
            wifiIconEnable.setVisibility(View.VISIBLE);
            wifiIconEnable.setColorFilter(ContextCompat.getColor(
                    getActivity(), R.color.light_green_500));
            wifiDetailsLayout.setVisibility(View.VISIBLE);
            macAddressText.setText(NetworkUtils.getMacAddress(getActivity()));
            ipAddressText.setText(NetworkUtils.getIpAddress(getActivity()));
            ssidText.setText(NetworkUtils.getSsid(getActivity()));
        }else{
            wifiStatusText.setText(R.string.off);
            wifiIconDisable.setVisibility(View.VISIBLE);
            wifiIconEnable.setVisibility(View.GONE);
            wifiDetailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passing null clears the tint, returning the icon to its untinted look when mobile data is
     * not connected.
     */
    private void updateNetworkState(){
        if(NetworkUtils.isMobileDataConnected(getActivity())){
            mobileDataIcon.setColorFilter(ContextCompat.getColor(
                    getActivity(), R.color.green_500));
            networkStatusText.setText(R.string.on);
        }else{
            networkStatusText.setText(R.string.off);
            mobileDataIcon.setColorFilter(null);
        }
    }

    /**
     * Same permission check as in onCreateView, but it also chooses the visible panel and wires
     * the request button; running from onResume picks up a permission granted while the user was
     * away.
     */
    private void updatePermissionState(){
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionLayout.setVisibility(View.VISIBLE);
            deviceInfoLayout.setVisibility(View.GONE);
            givePermissionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) getActivity()).requestPhoneStatePermission();
                }
            });
        } else {
            permissionLayout.setVisibility(View.GONE);
            deviceInfoLayout.setVisibility(View.VISIBLE);
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            imeiText.setText(telephonyManager.getDeviceId());
            versionText.setText(String.valueOf(Build.VERSION.RELEASE));
            screenSizeText.setText(BatteryUtils.getScreenSize(getActivity()));
            resolutionText.setText(BatteryUtils.getResolution(getActivity()));
            deviceModelText.setText(BatteryUtils.getDeviceModel());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_info, container, false);
        // Kept for onStop; the cast requires a BaseActivity host.
        activity = ((BaseActivity) getActivity());
        mobileDataIcon = (ImageView) rootView.findViewById(R.id.mobile_data);
        androidIcon = (ImageView) rootView.findViewById(R.id.androidIcon);
        androidIcon.setColorFilter(ContextCompat.getColor(
                getActivity(), R.color.green_500));
        deviceModelIcon = (ImageView) rootView.findViewById(R.id.deviceModelIcon);
        deviceModelIcon.setColorFilter(ContextCompat.getColor(
                getActivity(), R.color.orange));
        imeiIcon = (ImageView) rootView.findViewById(R.id.imeiIcon);
        imeiIcon.setColorFilter(ContextCompat.getColor(
                getActivity(), android.R.color.black));
        screenSizeIcon = (ImageView) rootView.findViewById(R.id.screenSizeIcon);
        screenSizeIcon.setColorFilter(ContextCompat.getColor(
                getActivity(), R.color.blue_700));
        resolutionIcon = (ImageView) rootView.findViewById(R.id.resolutionIcon);
        resolutionIcon.setColorFilter(ContextCompat.getColor(
                getActivity(), R.color.blue_schema));
        versionText = (TextView) rootView.findViewById(R.id.version_so);
        imeiText = (TextView) rootView.findViewById(R.id.imei_code);
        deviceModelText = (TextView) rootView.findViewById(R.id.device_model);
        wifiStatusText = (TextView) rootView.findViewById(R.id.wifi_status);
        bluetoothStatusText = (TextView) rootView.findViewById(R.id.bluetooth_status);
        networkStatusText = (TextView) rootView.findViewById(R.id.network_status);
        wifiIconEnable = (ImageView) rootView.findViewById(R.id.wifi_icon_enable);
        wifiIconDisable = (ImageView) rootView.findViewById(R.id.wifi_icon_disable);
        bluetoothIconEnable = (ImageView) rootView.findViewById(R.id.bluetooth_icon_enable);
        bluetoothIconDisable = (ImageView) rootView.findViewById(R.id.bluetooth_icon_disable);
        screenSizeText = (TextView) rootView.findViewById(R.id.screen_size);
        resolutionText = (TextView) rootView.findViewById(R.id.resolution);
        macAddressText = (TextView) rootView.findViewById(R.id.mac_adress);
        ipAddressText = (TextView) rootView.findViewById(R.id.ip_address);
        ssidText = (TextView) rootView.findViewById(R.id.ssid);
        wifiDetailsLayout = (LinearLayout) rootView.findViewById(R.id.wifi_details);
        givePermissionButton = (Button) rootView.findViewById(R.id.give_permission_button);
        deviceInfoLayout = (LinearLayout) rootView.findViewById(R.id.device_layout_info);
        permissionLayout = (LinearLayout) rootView.findViewById(R.id.device_layout_info_permission);

        // Fills details at creation when the permission is already granted; onResume repeats this
        // through updatePermissionState.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            imeiText.setText(telephonyManager.getDeviceId());
            versionText.setText(String.valueOf(Build.VERSION.RELEASE));
            screenSizeText.setText(BatteryUtils.getScreenSize(getActivity()));
            resolutionText.setText(BatteryUtils.getResolution(getActivity()));
            deviceModelText.setText(BatteryUtils.getDeviceModel());
        }

        setHasOptionsMenu(true);

        // Registered last, after every view the receiver's updaters touch has been bound, since a
        // broadcast can arrive right after registration.
        registerConnectivityReceiver();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        updatePermissionState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each time the fragment stops, the host activity is asked to show an ad.
        activity.showAd();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super, pairing with the registration in onCreateView; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(connectivityReceiver);
        super.onDestroyView();
    }
}
