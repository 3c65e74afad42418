/*
 * Shows a Lottie rocket animation at half speed in its own screen. On Lollipop and later the
 * screen slides in from the right. Back presses end it through finishAfterTransition.
 */
package com.dalvenia.android.test;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;

public class Test extends AppCompatActivity {

    private Activity activity = this;

    private LottieAnimationView lottieAnimationView;

    /**
     * requestFeature must run before setContentView, which is why onCreate calls this first. Any
     * failure is swallowed, so the screen still opens without the transition.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                // A null reenter transition means no animation plays when this screen is shown
                // again after a screen opened from it closes.
                getWindow().setReenterTransition(null);
            } catch (Exception ignored) {
                // the transition is optional
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration from Utilities.getConfig is applied before the layout is inflated, so
        // resources load under it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this),getBaseContext().getResources().getDisplayMetrics());
        setupWindowAnimations();
        setContentView(R.layout.test_layout);
        Utilities.handleWindow(activity, this.getWindow());

        lottieAnimationView = findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setAnimation(R.raw.lottie_rocket);
        lottieAnimationView.setSpeed(0.5f);
    }

    @Override
    public void onBackPressed() {
        // Back presses go through finishTest so the exit can play the window transition. On older
        // platforms ActivityCompat simply finishes.
        finishTest();
    }
    public void finishTest() {
        ActivityCompat.finishAfterTransition(this);
    }
}
