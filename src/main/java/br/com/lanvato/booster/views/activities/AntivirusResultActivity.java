/*
 * Builds the scan result as a column of cards in cardsLayout: one card per app from
 * getInstalledApkPackages, a risks card when unknown sources or USB debugging are on, then a
 * titled group for apps from getSmsReadingApps. onCreate calls showThreats, which adds the app
 * cards and then calls showRisksCard and showPrivacyIssues, fixing that order on screen. Each
 * card's button opens an uninstall or a system settings screen. onResume reads the two settings
 * again when the user returns, then hides rows or drops the risks card to match. Back and the up
 * arrow both call showRateDialog.
 */
package br.com.lanvato.booster.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.model.AppInfo;
import br.com.lanvato.booster.utils.AppUtils;
import br.com.lanvato.booster.utils.SettingsUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AntivirusResultActivity extends BaseActivity {

    private LinearLayout cardsLayout;
    /**
     * These three risk-card fields stay null when showRisksCard adds no card.
     */
    private LinearLayout unknownSourceLayout, debugUsbLayout;
    private TextView risksAmountText;
    private View risksCard;

    /**
     * Counts how many of the two settings are on, so the result is 0, 1 or 2.
     */
    private int countRisks() {
        int count = 0;
        if (SettingsUtils.isUnknownSourcesAllowed(this)) count++;
        if (SettingsUtils.isAdbEnabled(this))count++;
        return count;
    }

    private void showThreats() {
        final ArrayList<AppInfo> listUnknownApkApps = AppUtils.getInstalledApkPackages(this);
        TextView threatText = (TextView) findViewById(R.id.ammountThreat);

        // With no apps, the count text is hidden and the loop below adds no cards.
        if (listUnknownApkApps.size() > 0) {
            threatText.setText(listUnknownApkApps.size()+" "+getString(R.string.threat_detected));
        } else {
            threatText.setVisibility(View.GONE);
        }

        for (final AppInfo appInfo : listUnknownApkApps) {
            // Each app gets its own inflated card, and its button captures that app's package for
            // the uninstall call.
            View view = getLayoutInflater().inflate(R.layout.virus_found_card, null);
            cardsLayout.addView(view);

            TextView appName = (TextView) view.findViewById(R.id.appName);
            ImageView appIcon = (ImageView) view.findViewById(R.id.appIcon);
            Button solveButton = (Button) view.findViewById(R.id.solveButton);

            appName.setText(appInfo.getAppname()+" "+getString(R.string.installed_from_unknown_source));
            Picasso.with(this).load(appInfo.getIconUri()).into(appIcon);
            solveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.uninstallPackage(AntivirusResultActivity.this, appInfo.getPackageName());
                }
            });
        }
        // The risks card goes after the app cards and before the privacy group, which sets their
        // order in cardsLayout.
        showRisksCard();
        showPrivacyIssues();
    }

    private void showPrivacyIssues() {
        final ArrayList<AppInfo> listSmsIssues = AppUtils.getSmsReadingApps(this);
        // The title row is added only when at least one app was found, so an empty result adds
        // nothing here.
        if (listSmsIssues.size() > 0) {
            View titleView = getLayoutInflater().inflate(R.layout.title_center, null);
            cardsLayout.addView(titleView);
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(listSmsIssues.size()+" "+getString(R.string.threat_privacity));
        }
        for (final AppInfo app : listSmsIssues) {
            final View view = getLayoutInflater().inflate(R.layout.privacity_found_card, null);
            cardsLayout.addView(view);

            TextView appName = (TextView) view.findViewById(R.id.appName);
            ImageView appIcon = (ImageView) view.findViewById(R.id.appIcon);
            Button solveButton = (Button) view.findViewById(R.id.solveButton);

            appName.setText(app.getAppname()+" "+getString(R.string.permission_require));
            Picasso.with(this).load(app.getIconUri()).into(appIcon);
            solveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the system details page for that package; NEW_TASK starts it in its
                    // own task.
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + app.getPackageName()));
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
        }
    }

    private void showRisksCard() {
        // countRisks is called here, below and in onResume rather than cached, so each use
        // reflects the settings at that moment.
        if (countRisks() > 0) {
            risksCard = getLayoutInflater().inflate(R.layout.risks_found_cards, null);
            cardsLayout.addView(risksCard);

            unknownSourceLayout = (LinearLayout) risksCard.findViewById(R.id.unknowSourceLayout);
            debugUsbLayout = (LinearLayout) risksCard.findViewById(R.id.debugUsbLayout);

            // Each row shows only while its own setting is on; with only USB debugging on, the
            // unknown-sources row is hidden and the count reads 1.
            unknownSourceLayout.setVisibility(SettingsUtils.isUnknownSourcesAllowed(this) ? View.VISIBLE : View.GONE);
            debugUsbLayout.setVisibility(SettingsUtils.isAdbEnabled(this) ? View.VISIBLE : View.GONE);

            TextView openUnknownSource = (TextView) findViewById(R.id.openSettingsUnknownSource);
            TextView openDebug = (TextView) findViewById(R.id.openSettingsDebug);
            risksAmountText = (TextView) findViewById(R.id.ammountRisks);

            risksAmountText.setText(countRisks()+" "+getString(R.string.found_risks));

            openUnknownSource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These open the security and developer settings screens so the user can
                    // change each setting there; onResume refreshes this card on return.
                    Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    startActivity(intent);
                }
            });
            openDebug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antivirus_result);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.blue_dark));
        }
        cardsLayout = (LinearLayout) findViewById(R.id.cardsLayout);
        showThreats();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is answered with the rate dialog instead of the default handling in super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showRateDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showRateDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the risks card after the user returns from a settings screen and removes the card
     * once both settings are off. The try/catch covers the case where showRisksCard never set
     * these fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            unknownSourceLayout.setVisibility(SettingsUtils.isUnknownSourcesAllowed(this) ? View.VISIBLE : View.GONE);
            debugUsbLayout.setVisibility(SettingsUtils.isAdbEnabled(this) ? View.VISIBLE : View.GONE);
            risksAmountText.setText(countRisks()+" "+getString(R.string.found_risks));
            if (risksCard != null) {
                if (countRisks() == 0) {
                    cardsLayout.removeView(risksCard);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
