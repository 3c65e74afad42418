/*
 * Standalone screen that shows the For You feed alone in a frame, sliding in from the bottom on
 * API 21 and later and leaving through the transition on back.
 */
package com.dalvenia.android.feed;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;

public class FeedActivity extends AppCompatActivity {
    private Activity activity = this;

    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Slide slideTransition = Utilities.getSlideForActivity(Gravity.BOTTOM);
                // Content transitions must be requested before setContentView, which is why
                // onCreate calls this first; a later request throws.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slideTransition);
                getWindow().setReenterTransition(null);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWindowAnimations();

        setContentView(R.layout.frame_in_activity_layout);
        Utilities.handleWindow(activity, getWindow());

        Fragment feed = FeedForYou.newInstance();
        replaceFragment(feed);
    }

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameContainer, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it finishes through finishAfterTransition, which plays the
        // exit transition where the platform supports it.
        finishFeedActivity();
    }

    public void finishFeedActivity() {
        ActivityCompat.finishAfterTransition(this);
    }
}
