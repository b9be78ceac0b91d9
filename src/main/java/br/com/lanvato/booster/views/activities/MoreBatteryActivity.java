/*
 * Runs the "more battery" step. If it is already marked done, this activity is swapped for the
 * result screen; otherwise a full-screen green layout plays an animation in a WebView. While the
 * page loads, onCreate records a start time and a remaining-time figure derived from the current
 * battery level, which ResultMoreBatteryActivity later displays. Once the page has finished
 * loading, the view fades in and the result screen opens 4.2 s later; onDestroy clears the handler
 * so the redirect does not fire after the activity is gone.
 */
package br.com.lanvato.booster.views.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.preferences.BatteryPrefs;
import br.com.lanvato.booster.utils.BatteryUtils;
import br.com.lanvato.booster.views.widgets.AnimatedWebView;

import java.util.Random;

public class MoreBatteryActivity extends BaseActivity {
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips the layout and the preference writes, so the values stored by the
        // earlier run are kept.
        if(BatteryPrefs.getInstance().isMoreBatteryDone(this)) {
            finish();
            startActivity(new Intent(this,ResultMoreBatteryActivity.class));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.green_dark));
        }
        LinearLayout layout=new LinearLayout(this);
        layout.setBackgroundColor(ContextCompat.getColor(this,R.color.green));
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        final AnimatedWebView webView=new AnimatedWebView(this);
        layout.addView(webView);
        setContentView(layout);
        webView.setVisibility(View.INVISIBLE);
        webView.setAlpha(0);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The 4200 ms delay counts from the page finishing, so the animation is on screen
                // before the redirect.
                super.onPageFinished(view, url);
                webView.animate().alpha(1).setDuration(800).start();
                webView.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        startActivity(new Intent(MoreBatteryActivity.this,ResultMoreBatteryActivity.class));
                    }
                }, 4200);
            }
        });
        webView.loadAnimation("more_battery.gif");
        long baseTime= System.currentTimeMillis();
        BatteryPrefs.getInstance().setStartTime(this,baseTime);
        // estimate the gained time from the current battery level
        int batteryLevel= (int) BatteryUtils.getBatteryLevel(this);
        // Worked ranges for resultTime: level 10 gives 6 to 12; level 30 gives 22 to 45; level 50
        // gives 0 to 90; level 90 gives 72 to 90. At level 100 no branch matches, maxTime stays
        // 100, and 0 is stored.
        double avgTime=0;
        double maxTime=batteryLevel;
        if(batteryLevel<20){
            maxTime=batteryLevel*1.2;
            avgTime=maxTime/2;
        }else if(batteryLevel<40){
            maxTime=batteryLevel*1.5;
            avgTime=maxTime/2;
        }else if(batteryLevel<80){
            maxTime=batteryLevel*1.8;
        }else if(batteryLevel<100){
            avgTime=batteryLevel*0.8;
        }
        if(maxTime==100) {
            BatteryPrefs.getInstance().setRemainingTime(this, 0);
        }else{
            Random random=new Random();
            // The +1 makes both ends inclusive; at level 0 the bound is 1, so 0 is stored.
            int resultTime=random.nextInt((int)maxTime-(int)avgTime+1)+(int)avgTime;
            BatteryPrefs.getInstance().setRemainingTime(this,resultTime);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending redirect so it cannot start the result screen after the user has
        // left.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
