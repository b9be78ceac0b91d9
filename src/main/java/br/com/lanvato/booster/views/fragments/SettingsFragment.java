/*
 * Shows the app's settings cards: usage access for smart memory protection, a quick-access toggle
 * that starts or stops MemoryProtector, the temperature unit choice, a store rating link and a
 * password change screen. The temperature unit is stored in AppPreferences as an int that other
 * screens compare with the public unit constants here. Handlers read and write through the shared
 * AppPreferences instance and the host BaseActivity cached in onCreateView.
 */
package br.com.lanvato.booster.views.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvato.applock.views.activities.GestureCheckActivity;
import br.com.lanvato.booster.R;
import br.com.lanvato.booster.preferences.AppPreferences;
import br.com.lanvato.booster.utils.AppUtils;
import br.com.lanvato.booster.utils.MemoryProtector;
import br.com.lanvato.booster.views.activities.BaseActivity;

public class SettingsFragment extends Fragment {

    private TextView unitText;

    private AppPreferences preferences;

    private View rootView;

    private BaseActivity activity;

    private CheckBox smartMemoryCheck;

    private CheckBox quickAccessCheck;

    /**
     * Unit values equal the item positions in showTemperatureUnitDialog, whose chosen index is
     * stored as is; reordering either side breaks the mapping.
     */
    public static int unitCelsius = 0;

    public static int unitFahrenheit = 1;

    public static int unitKelvin = 2;

    /**
     * Also syncs the quick-access checkbox with the stored flag. Any stored unit other than 0 or 1
     * shows Kelvin.
     */
    private void updateTemperatureUnitText() {
        quickAccessCheck.setChecked(preferences.isQuickAccessEnabled(activity));
        if (preferences.getTemperatureUnit(activity) == unitCelsius) {
            unitText.setText(R.string.celcius);
        } else if (preferences.getTemperatureUnit(activity) == unitFahrenheit) {
            unitText.setText(R.string.fahrenheit);
        } else {
            unitText.setText(R.string.kelvin);
        }

    }

    /**
     * Items are added as Celsius, Fahrenheit, Kelvin, giving indexes 0, 1, 2 that match the unit
     * constants; picking Fahrenheit stores 1 and sets the label from the picked item.
     */
    private void showTemperatureUnitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item);
        adapter.add(getString(R.string.celcius));
        adapter.add(getString(R.string.fahrenheit));
        adapter.add(getString(R.string.kelvin));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = adapter.getItem(which);
                unitText.setText(strName);
                preferences.setTemperatureUnit(activity, which);
            }
        });

        builder.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Also set in onCreateView, which runs earlier, so the handlers and helpers have it from
        // view creation on.
        activity = ((BaseActivity) getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        activity = ((BaseActivity) getActivity());
        preferences = AppPreferences.getInstance();

        LinearLayout memoryProtectionCardView = (LinearLayout) rootView.findViewById(R.id.smartMemoryProtection);
        LinearLayout quickyAccessCardView = (LinearLayout) rootView.findViewById(R.id.quickyAccess);
        LinearLayout temperatureUnitCardView = (LinearLayout) rootView.findViewById(R.id.temperatureUnit);
        LinearLayout rateUsCardView = (LinearLayout) rootView.findViewById(R.id.rateUs);
        LinearLayout changePasswordCardView = (LinearLayout) rootView.findViewById(R.id.changePassword);

        smartMemoryCheck = ((CheckBox) rootView.findViewById(R.id.smartMemoryCheck));
        quickAccessCheck = ((CheckBox) rootView.findViewById(R.id.quickAccessCheck));
        unitText = ((TextView) rootView.findViewById(R.id.unitTextView));

        // Usage-access settings exist only from Lollipop; on older versions the card is hidden.
        // The checkbox shows whether usage-stats access was granted when the view was created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smartMemoryCheck.setChecked(AppUtils.hasUsageStatsPermission(activity));
            memoryProtectionCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);
                }
            });
        } else {
            memoryProtectionCardView.setVisibility(View.GONE);
        }

        quickyAccessCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag, then reads it back for the checkbox and to choose between
                // starting and stopping MemoryProtector, so the three stay consistent.
                preferences.setQuickAccessEnabled(getActivity(), !preferences.isQuickAccessEnabled(getActivity()));
                quickAccessCheck.setChecked(preferences.isQuickAccessEnabled(getActivity()));
                if (preferences.isQuickAccessEnabled(getActivity())) {
                    MemoryProtector.getInstance(getActivity()).start();
                } else {
                    MemoryProtector.getInstance(getActivity()).stop();
                }
            }
        });

        rateUsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a market: URI from this app's package name.
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getApplicationInfo().packageName));
                startActivity(intent);
            }
        });

        changePasswordCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GestureCheckActivity.class);
                intent.putExtra("change_password", true);
                startActivity(intent);
            }
        });

        // Sets the unit label and quick-access checkbox from stored values before any click can
        // change them.
        updateTemperatureUnitText();
        temperatureUnitCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTemperatureUnitDialog();
            }
        });

        return rootView;
    }

}
