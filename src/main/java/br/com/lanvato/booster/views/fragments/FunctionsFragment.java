/*
 * Shows a dashboard of device functions: battery percentage and temperature, a native ad, buttons
 * that open the boost, memory, battery, CPU-cooling and antivirus screens, and a device-info panel
 * that needs the phone-state permission. The caller passes one of the card ids under
 * functionArgument, and that card is hidden, so the screen offers the other functions. Temperature
 * is read once in onCreateView and converted to the unit stored in AppPreferences, which is
 * compared against the SettingsFragment unit constants. The device-info panel is filled at
 * creation when the permission is already granted and rechecked on every onResume, which swaps
 * between the info layout and the request-permission layout.
 */
package br.com.lanvato.booster.views.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.preferences.AppPreferences;
import br.com.lanvato.booster.utils.BatteryUtils;
import br.com.lanvato.booster.utils.NativeAdLoader;
import br.com.lanvato.booster.views.activities.BaseActivity;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public class FunctionsFragment extends Fragment {

    /**
     * Card ids compared with the int passed under functionArgument; a matching value hides that
     * card in onCreateView.
     */
    public static int cpuTemperatureCard = 1;

    public static int cleanMemoryCard = 2;

    public static int moreBatteryCard = 3;

    public static int boostCard = 4;

    public static int antivirusCard = 5;

    public static int cardSpare = 6;

    /**
     * Bundle key under which the caller passes the id of the card to hide.
     */
    public static String functionArgument = "function";

    private View rootView;

    private TextView versionText;

    private TextView imeiText;

    private TextView deviceModelText;

    private TextView screenSizeText;

    private TextView resolutionText;

    private Button givePermissionButton;

    private LinearLayout deviceInfoLayout;

    private LinearLayout permissionLayout;

    /**
     * Treats the battery reading as Celsius and converts it to the stored unit: Kelvin adds 273,
     * Fahrenheit multiplies by 1.8 and adds 32, and any other unit value returns the reading
     * unchanged. For example a reading of 30 becomes 303 in Kelvin.
     */
    private float getTemperatureValue() {
        float temperature = BatteryUtils.getBatteryTemperature(getActivity());
        if (AppPreferences.getInstance().getTemperatureUnit(getActivity()) == SettingsFragment.unitKelvin) {
            temperature += 273;
        } else if (AppPreferences.getInstance().getTemperatureUnit(getActivity()) == SettingsFragment.unitFahrenheit) {
            temperature *= 1.8f;
            temperature += 32;
        }

        return temperature;
    }

    /**
     * Rechecks READ_PHONE_STATE. Without it, the permission panel replaces the info panel, its
     * button asks BaseActivity to request the permission, and the method returns before touching
     * TelephonyManager. With it, the info panel is shown and filled.
     */
    private void refreshDeviceInfo() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionLayout.setVisibility(View.VISIBLE);
            deviceInfoLayout.setVisibility(View.GONE);
            givePermissionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) getActivity()).requestPhoneStatePermission();
                }
            });
            return;
        } else {
            permissionLayout.setVisibility(View.GONE);
            deviceInfoLayout.setVisibility(View.VISIBLE);
        }
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        imeiText.setText(telephonyManager.getDeviceId());
        versionText.setText(String.valueOf(Build.VERSION.RELEASE));
        screenSizeText.setText(BatteryUtils.getScreenSize(getActivity()));
        resolutionText.setText(BatteryUtils.getResolution(getActivity()));
        deviceModelText.setText(BatteryUtils.getDeviceModel());
    }

    /**
     * Must follow the same branches as getTemperatureValue so the suffix matches the converted
     * number; any unit other than Kelvin or Fahrenheit gets the Celsius suffix.
     */
    private String getTemperatureUnit() {

        if (AppPreferences.getInstance().getTemperatureUnit(getActivity()) == SettingsFragment.unitKelvin) {
            return "K";
        } else if (AppPreferences.getInstance().getTemperatureUnit(getActivity()) == SettingsFragment.unitFahrenheit) {
            return "ºF";
        }else
        {
            return "ºC";
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_functions_list, container, false);

        LinearLayout cpuTemperatureCard = (LinearLayout) rootView.findViewById(R.id.cpu_temperature_card);
        LinearLayout cleanMemoryCard = (LinearLayout) rootView.findViewById(R.id.clean_memory_card);
        LinearLayout moreBatteryCard = (LinearLayout) rootView.findViewById(R.id.more_battery_card);
        LinearLayout boostCard = (LinearLayout) rootView.findViewById(R.id.boost_card);
        LinearLayout antivirusCard = (LinearLayout) rootView.findViewById(R.id.antivirus_card);

        TextView coolDownButton = (TextView) rootView.findViewById(R.id.coolDownButton);
        TextView boostButton = (TextView) rootView.findViewById(R.id.boostButton);
        TextView optimizeBatteryButton = (TextView) rootView.findViewById(R.id.optmizeBatteryButton);
        TextView cleanMemoryButton = (TextView) rootView.findViewById(R.id.cleanMemoryButton);
        TextView antivirusButton = (TextView) rootView.findViewById(R.id.antivirusButton);
        TextView temperature = (TextView) rootView.findViewById(R.id.temperature);
        Button rateNowButton = (Button) rootView.findViewById(R.id.rateNowButton);
        TextView shareButton = (TextView) rootView.findViewById(R.id.shareButton);

        TextView batteryPercent = (TextView) rootView.findViewById(R.id.batteryPercent);

        String percent = BatteryUtils.getBatteryPercent(getActivity()) + "%";
        batteryPercent.setText(percent);

        // Float concatenation always prints a decimal part, e.g. a Kelvin value of 303.0 shows as
        // "303.0K".
        temperature.setText(getTemperatureValue() + getTemperatureUnit());

        versionText = (TextView) rootView.findViewById(R.id.version_so);
        imeiText = (TextView) rootView.findViewById(R.id.imei_code);
        deviceModelText = (TextView) rootView.findViewById(R.id.device_model);
        screenSizeText = (TextView) rootView.findViewById(R.id.screen_size);
        resolutionText = (TextView) rootView.findViewById(R.id.resolution);
        givePermissionButton = (Button) rootView.findViewById(R.id.give_permission_button);
        deviceInfoLayout = (LinearLayout) rootView.findViewById(R.id.device_layout_info);
        permissionLayout = (LinearLayout) rootView.findViewById(R.id.device_layout_info_permission);


        // setShowProgress returns the loader so the calls chain; the ad goes into the native ad
        // view from this layout.
        NativeAdLoader.getInstance(getActivity()).setShowProgress(true).loadAd2((NativeAppInstallAdView) rootView.findViewById(R.id.adViewNative));

        // The caller must set arguments; if the key is absent getInt returns 0, which matches no
        // card id, so every card stays visible.
        int function = getArguments().getInt(functionArgument);

        //Oculta o layout de acordo com o parâmetro passado ao fragmento
        if (function == FunctionsFragment.boostCard) {
            boostCard.setVisibility(View.GONE);
        } else if (function == FunctionsFragment.cleanMemoryCard) {
            cleanMemoryCard.setVisibility(View.GONE);
        } else if (function == FunctionsFragment.cpuTemperatureCard) {
            cpuTemperatureCard.setVisibility(View.GONE);
        } else if (function == FunctionsFragment.moreBatteryCard) {
            moreBatteryCard.setVisibility(View.GONE);
        } else if (function == FunctionsFragment.antivirusCard) {
            antivirusCard.setVisibility(View.GONE);
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).shareApp();
            }
        });

        // Each function button closes this screen with finish() and then asks BaseActivity to open
        // the target screen; finish() only requests closing, so getActivity() still returns the
        // activity inside this handler.
        coolDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().finish();

                //Abre a tela de Resfriar CPU
                ((BaseActivity) getActivity()).openCpuTemperature();
            }
        });

        cleanMemoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().finish();

                //Abre a tela de Otimização de Memória
                ((BaseActivity) getActivity()).openCleanMemory();

            }
        });

        optimizeBatteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().finish();

                //Abre a tela de Otimização de Bateria
                ((BaseActivity) getActivity()).openMoreBattery();
            }
        });

        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().finish();

                //Abre a tela de Otimização
                ((BaseActivity) getActivity()).openBoost();
            }
        });

        antivirusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().finish();
                //Analise de Virus
                ((BaseActivity) getActivity()).openAntivirus();

            }
        });

        // Opens the store page for this app's own package name.
        rateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).openStore(getActivity().getPackageName());

            }
        });

        // Fills the info fields at creation when the permission is already granted;
        // refreshDeviceInfo in onResume fills them again and also picks which panel is visible.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            imeiText.setText(telephonyManager.getDeviceId());
            versionText.setText(String.valueOf(Build.VERSION.RELEASE));
            screenSizeText.setText(BatteryUtils.getScreenSize(getActivity()));
            resolutionText.setText(BatteryUtils.getResolution(getActivity()));
            deviceModelText.setText(BatteryUtils.getDeviceModel());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, so a permission granted while the user was away
        // shows up without recreating the view.
        refreshDeviceInfo();
    }

}
