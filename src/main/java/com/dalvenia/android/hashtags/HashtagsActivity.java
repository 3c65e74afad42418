/*
 * Hosts the Hashtags fragment and returns the user's choice to the activity that started it. It
 * forwards the "extraTypes" intent extra to the fragment, registers itself as the fragment's
 * callback, and turns a callback or back press into a result. A hashtag with a non-empty name is
 * returned under "extraHashtag" with RESULT_OK; anything else gives RESULT_CANCELED. The window
 * background is white while the screen is shown and turns transparent just before the exit
 * transition.
 */
package com.dalvenia.android.hashtags;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;

public class HashtagsActivity extends AppCompatActivity implements Hashtags.HashtagsInterface {

    private Activity activity            = this;
    /**
     * Defaults to 3 when no extras are passed; forwarded to the fragment unchanged.
     */
    private int types = 3;

    // for android 5.0 +
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.setEnterTransition(Utilities.getSlideForActivity(Gravity.RIGHT));
                window.setReenterTransition(null);
            } catch (Exception ignored) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // localizing
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        // for android 5.0+
        setupWindowAnimations();

        setContentView(R.layout.frame_in_activity_layout);

        // set up the window
        Utilities.handleWindow(activity, getWindow());

        // get extras passed in
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read only when the intent carries extras; a missing key still gives 3.
            types = getIntent().getIntExtra("extraTypes", 3);
        }

        Hashtags hashtags = Hashtags.newInstance(types);
        // The fragment's item clicks and back arrow reach finishActivity through this link.
        hashtags.setHashtagsInterface(this);

        // replace removes any fragment already in frameContainer, so only this new instance is
        // shown.
        replaceFragment(hashtags);

        // set the parent window background to white while the activity is shown;
        // finishHashtagsActivity() makes it transparent again
        try {
            getWindow().getDecorView().setBackgroundResource(R.color.white);
        } catch (Exception ignored) {}
    }

    public void replaceFragment(Fragment fragment) {

        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;

        fragmentManager = getSupportFragmentManager();

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameContainer, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Does not call super; the system back press goes through the same path as a cancel, so
        // RESULT_CANCELED is set before finishing.
        finishHashtagsActivity(null);
    }

    public void finishHashtagsActivity(Hashtag hashtag) {

        Intent intent = new Intent();

        // A hashtag whose name is empty is treated like no selection and gives RESULT_CANCELED.
        if (hashtag != null && Utilities.isNotEmpty(hashtag.getName())) {
            intent.putExtra("extraHashtag", hashtag);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

        // set the parent window of content to transparent so the behind screen activity shows through
        try {
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        } catch (Exception ignored) {}
        // Plays the exit transition where the platform supports it before finishing.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void finishActivity(Hashtag hashtag) {
        finishHashtagsActivity(hashtag);
    }
}
