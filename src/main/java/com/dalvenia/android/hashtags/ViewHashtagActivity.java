/*
 * Hosts a ViewHashtag fragment in a frame container and passes it the hashtag and caller code from
 * the launching intent's extras. It registers itself as the fragment's ViewHashtagInterface, so
 * fragment close requests and the back button both end through finishAfterTransition, which lets
 * the window's transitions run on exit.
 */
package com.dalvenia.android.hashtags;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;

public class ViewHashtagActivity extends AppCompatActivity implements ViewHashtag.ViewHashtagInterface{
    private Activity activity = this;
    // data
    private Hashtag hashtag;
    private int calledFrom = -1;
    private ViewHashtag viewHashtag;

    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slideTransition = Utilities.getSlideForActivity(Gravity.RIGHT);

                // requestFeature must be called before setContentView, which is why onCreate runs
                // this first; below Lollipop the window keeps its default animation.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slideTransition);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindowAnimations();

        setContentView(R.layout.frame_in_activity_layout);
        Utilities.handleWindow(activity, getWindow());

        // get extras
        if (getIntent().getExtras() != null) {
            hashtag = getIntent().getParcelableExtra("extraHashtag");
            calledFrom = getIntent().getIntExtra("extraCalledFrom", -1);
        }

        // load initial fragment
        viewHashtag = ViewHashtag.newInstance(hashtag, calledFrom);
        // Registered before the transaction commits, so the fragment can already call
        // finishActivity from its onCreateView.
        viewHashtag.setViewHashtagInterface(this);
        replaceFragment(viewHashtag);
    }

    public void replaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frameContainer, fragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        finishViewHashtagActivity();
    }

    public void finishViewHashtagActivity() {
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void finishActivity() {
        finishViewHashtagActivity();
    }
}
