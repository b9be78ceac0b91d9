package br.com.lanvato.booster.views.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.preferences.BoostPrefs;
import br.com.lanvato.booster.utils.SizeFormatter;
import br.com.lanvato.booster.views.fragments.FunctionsFragment;

/**
 * Shows the boost animation and then its result, or the result at once with the "showResult"
 * extra true. Both layouts share one content view and are switched by visibility.
 */
public class MakeBoostActivity extends BaseActivity {
    private View boostingLayout, resultLayout;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_boost);
        boostingLayout = findViewById(R.id.boostingLayout);
        resultLayout = findViewById(R.id.resultLayout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cyano_dark));
        if (getIntent().getBooleanExtra("showResult", false)) {
            showResult();
        } else {
            startBoostAnimation();
        }
    }

    /**
     * Turns the logo twice in 2.5 s, then shows the result.
     */
    private void startBoostAnimation() {
        findViewById(R.id.logo).animate().rotation(720).setDuration(2500).start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showResult();
            }
        }, 2500);
    }

    private void showResult() {
        boostingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView size = (TextView) findViewById(R.id.result_boost_size);
        size.setText(SizeFormatter.formatSize(BoostPrefs.getInstance().getBoostedSize(this), 0));
        Fragment fragment = new FunctionsFragment();
        Bundle args = new Bundle();
        args.putInt(FunctionsFragment.functionArgument, FunctionsFragment.boostCard);
        fragment.setArguments(args);
        // The animation may end while the screen is stopped.
        getSupportFragmentManager().beginTransaction().replace(R.id.functionsList, fragment).commitAllowingStateLoss();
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
     * showRateDialog decides whether the activity finishes.
     */
    @Override
    public void onBackPressed() {
        showRateDialog();
    }

    /**
     * Drops a pending result, so a screen left during the animation adds no fragment.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
