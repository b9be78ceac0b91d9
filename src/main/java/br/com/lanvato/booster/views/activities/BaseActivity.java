/*
 * Base activity for the app's screens. Each onCreate stores the default SharedPreferences in a
 * static field and starts loading an interstitial ad, and onStart/onStop report to Google
 * Analytics. It offers helpers for the rate dialog, store and share links, permission requests, a
 * progress dialog and small preference flags. Each open* method adds one to a click counter in
 * AppPreferences, then picks the next screen from progress flags held in the preference classes.
 * The preference helpers return "" or false until some instance has run onCreate, because the
 * static preferences field is only assigned there.
 */
package br.com.lanvato.booster.views.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;

import br.com.lanvato.applock.utils.ToastUtils;
import br.com.lanvato.booster.R;
import br.com.lanvato.booster.preferences.AppPreferences;
import br.com.lanvato.booster.preferences.BatteryPrefs;
import br.com.lanvato.booster.preferences.BoostPrefs;
import br.com.lanvato.booster.preferences.CleanMemoryRecorder;
import br.com.lanvato.booster.preferences.CpuTempPrefs;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseActivity extends AppCompatActivity {
    private FirebaseAnalytics analytics;
    /**
     * Static, so every instance shares the handle from the most recent onCreate; the unlock and
     * visitor helpers check it for null before use.
     */
    public static SharedPreferences preferences;
    public ProgressDialog progressDialog;
    /**
     * Request code sent with the READ_PHONE_STATE request, which keeps it distinct from the
     * storage request's code 12 when the permission result comes back.
     */
    public static int phoneStatePermissionCode=13;
    InterstitialAd interstitialAd;
    private boolean active = false;
    /**
     * Shows the dialog only while the "rate_app" flag reads true, which is its default; otherwise
     * the activity finishes at once. Ticking the checkbox writes false through resetPreference, so
     * the next call skips straight to finish(). Rating opens the store and leaves the activity
     * open, while "no" finishes it, which is why result screens route back and up presses here.
     */
    public void showRateDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View checkBoxView = getLayoutInflater().inflate(R.layout.rate_us, null);
        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        checkBox.setVisibility(View.VISIBLE);
        builder.setView(checkBoxView)
                .setPositiveButton(R.string.give_5_stars, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openStore(getPackageName());
                        if (checkBox.isChecked())
                            resetPreference("rate_app");
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (checkBox.isChecked())
                            resetPreference("rate_app");
                        finish();
                    }
                });
        SharedPreferences mSharedPreference= PreferenceManager.getDefaultSharedPreferences(this);
        boolean rate=mSharedPreference.getBoolean("rate_app", true);
        if(rate){
            AlertDialog alert = builder.create();
            alert.show();
        }else{
            finish();
        }
    }
    /**
     * Sends the launcher's home intent and then finishes the passed activity, which need not be
     * this one.
     */
    public void goToHome(BaseActivity context) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(startMain);
        context.finish();
    }
    /**
     * commit() writes synchronously; when preferences is still null, nothing is stored.
     */
    public void saveLastUnlockPackage(String pkg) {
        if (preferences != null) {
            preferences.edit().putString("lastUnlockPkg",pkg).commit();
        }
    }
    public String getLastUnlockPackage() {
        if (preferences != null) {
            return preferences.getString("lastUnlockPkg", "");
        }
        return "";
    }

    /**
     * Always stores false under the key, whatever it held before; showRateDialog uses it so
     * "rate_app" reads false from then on.
     */
    public void resetPreference(String key){
        SharedPreferences mSharedPreference= PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor=mSharedPreference.edit();
        editor.putBoolean(key, false);
        editor.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        analytics = FirebaseAnalytics.getInstance(this);
        // Builds the ad and starts its first load during creation, so showAd can find it already
        // loaded.
        if(interstitialAd==null){
            interstitialAd= new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            loadAd();

        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void openStore(String packageName){
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
    /**
     * The toast appears only when preferences is set; the return value is the commit result, or
     * false when nothing could be written.
     */
    public boolean setVisitorState(boolean state) {
        if(preferences!=null) {
            ToastUtils.show(this, state? R.string.toast_user_open:R.string.toast_user_close);
            return preferences.edit().putBoolean("visitorState",state).commit();
        }
        return false;
    }

    public boolean isVisitorState() {
        if (preferences != null) {
            return preferences.getBoolean("visitorState", false);
        }
        return false;
    }
    /**
     * The listener reloads the ad after each close so the next call has one ready; if no ad has
     * finished loading yet, the call shows nothing. It relies on onCreate having created
     * interstitialAd.
     */
    public void showAd() {

        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                loadAd();
            }

        });

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        // Dismisses any open progress dialog before the activity stops; the finally block makes
        // super.onStop run even if the analytics call throws.
        hideProgress();
        try {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        } finally {
            super.onStop();
        }
    }
    /**
     * Asks only when the permission is not yet granted; any exception is printed and swallowed, so
     * the caller gets no error.
     */
    public void requestPhoneStatePermission(){
        try{
            if(android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        phoneStatePermissionCode);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the literal request code 12 for READ_EXTERNAL_STORAGE.
     */
    public void requestStoragePermission() {
        try {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        12);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares plain text made of the share title and the store web link for this package, through a
     * system chooser.
     */
    public void shareApp(){
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        String link="https://play.google.com/store/apps/details?id="+getPackageName();
        share.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.shate_title)+" "+link);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getResources().getText(R.string.send_to)));
    }
    /**
     * Three stages: no boost recorded opens BoostActivity; boost done but no analysis opens
     * AnalysisBoostActivity; once both are done, MakeBoostActivity opens with showResult set to
     * true.
     */
    public void openBoost(){
        AppPreferences.getInstance().setClickCount(this, AppPreferences.getInstance().getClickCount(this)+1);
        Intent intent;
        if(!BoostPrefs.getInstance().isBoostPerformed(this)){
            intent=new Intent(this,BoostActivity.class);
        }else if(!BoostPrefs.getInstance().isAnalysisPerformed(this)){
            intent=new Intent(this,AnalysisBoostActivity.class);
        }else{
            intent=new Intent(this,MakeBoostActivity.class);
            intent.putExtra("showResult",true);
        }
        startActivity(intent);
    }
    /**
     * Two stages: until a temperature is recorded, the measuring screen opens; after that, the
     * result screen opens.
     */
    public void openCpuTemperature(){
        AppPreferences.getInstance().setClickCount(this, AppPreferences.getInstance().getClickCount(this)+1);
            Intent intent;
            if(!CpuTempPrefs.getInstance().isTemperatureRecorded(this)){
                intent=new Intent(this, CPUTemperatureActivity.class);
            }else{
                intent=new Intent(this,ResultCPUTemperatureActivity.class);
            }
            startActivity(intent);
    }
    public void openMoreBattery(){
        AppPreferences.getInstance().setClickCount(this, AppPreferences.getInstance().getClickCount(this)+1);
        Intent intent;
        // Until the battery run is marked done, MoreBatteryActivity opens; after that, the result
        // screen opens.
        if(!BatteryPrefs.getInstance().isMoreBatteryDone(this)){
            intent=new Intent(this,MoreBatteryActivity.class);
        }else{
            intent=new Intent(this,ResultMoreBatteryActivity.class);
        }
        startActivity(intent);
    }
    /**
     * Same three stages as openBoost; MakeCleanMemoryActivity reads the showResult extra to skip
     * its animation and show the result directly.
     */
    public void openCleanMemory(){
        AppPreferences.getInstance().setClickCount(this, AppPreferences.getInstance().getClickCount(this)+1);
        Intent intent;
        if(!CleanMemoryRecorder.getInstance().isCleanPerformed(this)){
            intent=new Intent(this,CleanMemoryActivity.class);
        }else if(!CleanMemoryRecorder.getInstance().isAnalysisPerformed(this)){
            intent=new Intent(this,AnalysisCleanMemoryActivity.class);
        }else{
            intent=new Intent(this,MakeCleanMemoryActivity.class);
            intent.putExtra("showResult",true);
        }
        startActivity(intent);
    }
    /**
     * Always opens the same screen but still counts the click.
     */
    public void openAntivirus(){
        AppPreferences.getInstance().setClickCount(this, AppPreferences.getInstance().getClickCount(this)+1);
        Intent intent=new Intent(this,AntivirusActivity.class);
        startActivity(intent);
    }
    /**
     * The dialog is built once and then reused; hideProgress dismisses it only while it is
     * showing, so calling hideProgress with nothing on screen does nothing.
     */
    public void showProgress(){
        if(progressDialog==null){
            progressDialog=new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }
    public void hideProgress(){
        if(progressDialog!=null){
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
