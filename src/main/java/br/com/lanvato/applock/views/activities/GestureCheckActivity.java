package br.com.lanvato.applock.views.activities;

import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import br.com.lanvato.applock.utils.ToastUtils;
import br.com.lanvato.booster.R;
import br.com.lanvato.booster.views.activities.BaseActivity;

/**
 * Asks for the unlock gesture. With no gesture saved yet, or with the extra "change_password",
 * the drawn gesture becomes the saved one; otherwise a matching gesture unlocks and finishes.
 */
public class GestureCheckActivity extends BaseActivity implements GestureOverlayView.OnGesturePerformedListener {
    /**
     * The package of the locked app being opened. Unset when the check is opened from this app.
     */
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    private static final String GESTURE_NAME = "unlock";
    /**
     * Lowest score of the best prediction that counts as a match. A redrawn gesture scores about 6
     * or more, a different shape about 3 or less.
     */
    private static final double MIN_SCORE = 4.0;

    private GestureLibrary gestureLibrary;
    private String lockedPackage;
    private boolean settingGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_check);

        gestureLibrary = GestureLibraries.fromFile(new File(getFilesDir(), "gestures"));
        gestureLibrary.load();

        lockedPackage = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        settingGesture = getIntent().getBooleanExtra("change_password", false)
                || gestureLibrary.getGestureEntries().isEmpty();

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(settingGesture ? R.string.gesture_title_new : R.string.gesture_title_check);

        GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id.gestureOverlay);
        overlay.addOnGesturePerformedListener(this);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        if (settingGesture) {
            // Only one gesture is kept: the old one is replaced.
            gestureLibrary.removeEntry(GESTURE_NAME);
            gestureLibrary.addGesture(GESTURE_NAME, gesture);
            gestureLibrary.save();
            ToastUtils.show(this, R.string.gesture_saved);
            finish();
            return;
        }

        List<Prediction> predictions = gestureLibrary.recognize(gesture);
        // A gesture identical to the saved one can score NaN (rounding in the cosine distance).
        if (!predictions.isEmpty() && (predictions.get(0).score > MIN_SCORE
                || Double.isNaN(predictions.get(0).score))) {
            saveLastUnlockPackage(lockedPackage != null ? lockedPackage : getPackageName());
            finish();
        } else {
            ToastUtils.show(this, R.string.gesture_wrong);
        }
    }

    /**
     * Leaving the lock of another app goes to the home screen instead of back into that app.
     */
    @Override
    public void onBackPressed() {
        if (lockedPackage != null) {
            goToHome(this);
        } else {
            super.onBackPressed();
        }
    }
}
