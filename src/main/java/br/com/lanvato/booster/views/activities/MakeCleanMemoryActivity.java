/*
 * Plays a memory-cleaning animation and then shows how much was cleaned, or shows the result at
 * once when the intent's showResult extra is true. The animation places icons of recent apps, or
 * of user apps without usage-stats permission, at random spots in a container that slides up
 * across the screen, while a vacuum image swings up and down. When the swing ends, a shine image
 * grows and spins, and the end of its rotation calls showResult. showResult swaps the layouts,
 * colours the bars, fills in the cleaned size from CleanMemoryRecorder and embeds
 * FunctionsFragment. Back and up both go to the rate dialog.
 */
package br.com.lanvato.booster.views.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.model.AppInfo;
import br.com.lanvato.booster.preferences.CleanMemoryRecorder;
import br.com.lanvato.booster.utils.AppUtils;
import br.com.lanvato.booster.utils.ScreenUtils;
import br.com.lanvato.booster.utils.SizeFormatter;
import br.com.lanvato.booster.views.fragments.FunctionsFragment;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class MakeCleanMemoryActivity extends BaseActivity {
    private AppBarLayout appBar;
    private View resultLayout,cleanLayout;
    private ViewGroup iconContainer;
    private ImageView vacuumImage,shineImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_clean);
        appBar=(AppBarLayout) findViewById(R.id.appBar);
        resultLayout=findViewById(R.id.resultLayout);
        cleanLayout=findViewById(R.id.makeCleanLayout);
        initialize();
    }

    private void initialize() {
        Bundle extras=getIntent().getExtras();
        // A missing showResult key reads as false, which runs the animation; the extras bundle
        // itself must be present.
        if(extras.getBoolean("showResult")){
            showResult();
        }else {
            startCleaningAnimation();
        }
    }

    private void startCleaningAnimation() {
        appBar.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        cleanLayout.setVisibility(View.VISIBLE);
        iconContainer=new RelativeLayout(this);
        iconContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        vacuumImage=new ImageView(this);
        shineImage=new ImageView(this);
        ((ViewGroup)cleanLayout).addView(iconContainer);
        animateAppIcons();
        ((ViewGroup)cleanLayout).addView(vacuumImage);
        ((ViewGroup)cleanLayout).addView(shineImage);
        RelativeLayout.LayoutParams vacuumParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        vacuumParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        vacuumImage.setLayoutParams(vacuumParams);
        vacuumImage.setBackgroundResource(R.drawable.aspirador);
        vacuumImage.setY(-100);
        shineImage.setBackgroundResource(R.drawable.brilho);
        shineImage.setVisibility(View.GONE);
        // In reverse mode with repeat count 5, the 1 s swing runs six times, about 6 s in total,
        // and ends back at its starting offset; onAnimationEnd then fires once, after the last
        // pass.
        ObjectAnimator animator=ObjectAnimator.ofFloat(vacuumImage,"translationY",-1000f);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1000);
        animator.start();
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(5);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showShineAnimation();
            }
        });
    }

    private void showShineAnimation() {
        // The shine starts invisible at zero scale, so the fade and scale-up make it appear to
        // grow out of nothing before the delayed rotation.
        shineImage.setVisibility(View.VISIBLE);
        shineImage.setAlpha(0);
        shineImage.setScaleX(0);
        shineImage.setScaleY(0);
        shineImage.animate().alpha(1).setDuration(500).start();
        shineImage.animate().scaleX(1).setDuration(500).start();
        shineImage.animate().scaleY(1).setDuration(500).start();
        shineImage.animate().rotation(360).setDuration(550).setStartDelay(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // only the rotation runs for 550 ms, so the result is shown once
                if(animation.getDuration()==550)
                    showResult();
            }
        }).start();
    }

    private void animateAppIcons() {
        List<AppInfo> apps;
        // Each icon is added inside its own try, so one failing app is skipped without stopping
        // the others.
        if(!AppUtils.hasUsageStatsPermission(this))
            apps=AppUtils.getUserApps(this);
        else
            apps=AppUtils.getRecentApps(this);
        for(AppInfo app:apps){
            try{
                addAppIcon(app.getIconUri());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // setY puts the container two screen heights down, and the animator drives translationY to
        // minus one screen height, so over 8 s the icons sweep from below the screen up past its
        // top.
        iconContainer.setY(ScreenUtils.getScreenHeight(this)*2);
        ObjectAnimator animator=ObjectAnimator.ofFloat(iconContainer,"translationY",-ScreenUtils.getScreenHeight(this));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(8000);
        animator.start();
    }

    private void addAppIcon(final Uri uri){
        final ImageView icon=new ImageView(this);
        // Icons are 96 px squares; Picasso fills them asynchronously and shows the placeholder
        // until the image arrives.
        int size=96;
        Picasso.with(this).load(uri).fit().placeholder(R.drawable.ic_android).into(icon);
        icon.setLayoutParams(new RelativeLayout.LayoutParams(size,size));
        // addAppIcon is reached from onCreate on the UI thread, so this runnable runs at once
        // rather than later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iconContainer.addView(icon);
            }
        });
        Random random=new Random();
        int minT=0;
        // For a 1080 by 1920 screen, x is 96 plus nextInt(792), so 96 to 887, and y is
        // nextInt(1792), so 0 to 1791, which keeps each icon inside the screen. If the width is
        // 288 px or less, nextInt gets a bound of zero or less and throws, and the loop in
        // animateAppIcons catches it.
        int maxT=ScreenUtils.getScreenHeight(this)-128;
        int minL=size;
        int maxL=ScreenUtils.getScreenWidth(this)-2*size;
        int cardLeft=random.nextInt(maxL-minL)+minL;
        int cardTop=random.nextInt(maxT-minT)+minT;
        icon.setX(cardLeft);
        icon.setY(cardTop);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showRateDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the rate dialog instead of calling super; the dialog then decides whether the
        // activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showRateDialog();
            return false;
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Any failure while building the result view is printed and then finishes the activity.
     * replace() keeps a single FunctionsFragment in functionsList, and the cleanMemoryCard
     * argument tells it which card this screen came from.
     */
    private void showResult(){
        try{
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.orange));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this,R.color.orange_dark));
            }
            appBar.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
            cleanLayout.setVisibility(View.GONE);
            TextView size=(TextView)findViewById(R.id.result_clean_size);
            size.setText(SizeFormatter.format(CleanMemoryRecorder.getInstance().getCleanedSize(this),0));
            Fragment fragment=new FunctionsFragment();
            Bundle args=new Bundle();
            args.putInt(FunctionsFragment.functionArgument, FunctionsFragment.cleanMemoryCard);
            fragment.setArguments(args);
            FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.functionsList, fragment);
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
    }
}
