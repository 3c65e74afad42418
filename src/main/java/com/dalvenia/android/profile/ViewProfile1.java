/*
 * Hosts the profile screen as a ViewProfileFragment placed in frameContainer. onCreate reads the
 * same intent extras as ViewProfile and finishes when neither a MiniUser id nor extraMiniUserId is
 * present. It then hands the values to the fragment and registers for the BROADCAST_UPDATE_PROFILE
 * broadcast. That broadcast, or a result with request code 1100 and RESULT_OK, reloads the
 * fragment through refreshList. Back presses and the fragment's finishActivity callback both close
 * the activity through ActivityCompat.finishAfterTransition.
 */
package com.dalvenia.android.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.dalvenia.android.objects.MiniUser;

public class ViewProfile1 extends AppCompatActivity implements ViewProfileFragment.ViewProfileFragmentInterface {

    private Activity activity = this;

    private ViewProfileFragment viewProfileFragment;

    private MiniUser miniUser = null;
    private long miniUserId = -1;

    private boolean canEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, because window features must be requested before any content
        // is added.
        setupWindowAnimations();
        setContentView(R.layout.frame_in_activity_layout);
        Utilities.handleWindow(activity, getWindow());

        if (getIntent().getExtras() != null) {
            miniUser = getIntent().getParcelableExtra("extraMiniUser");
            miniUserId = getIntent().getLongExtra("extraMiniUserId", -1);
            canEdit = getIntent().getBooleanExtra("extraCanEdit", false);
            if ((miniUser == null || miniUser.getId() == -1) && miniUserId == -1) {
                finish();
            }
        } else {
            finish();
        }

        // Passes the parcel, the fallback id and the edit flag on unchanged, and registers this
        // activity for the fragment's callbacks.
        viewProfileFragment = ViewProfileFragment.newInstance(miniUser, miniUserId, canEdit);
        viewProfileFragment.setViewProfileFragmentInterface(this);
        replaceFragment(viewProfileFragment);

        try {
            IntentFilter it = new IntentFilter("com.dalvenia.android.BROADCAST_UPDATE_PROFILE");
            registerReceiver(brUpdateProfile, it);
        } catch (Exception e) {}
    }

    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameContainer, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if (requestCode == 1100 && resultCode == RESULT_OK ) {
            try {
                refreshList();
            } catch (Exception e) {}
        }
    }

    public void refreshList() {
        try {
            // Asks the fragment to reload with refreshList(false); this does nothing until the
            // fragment exists.
            if (viewProfileFragment != null) viewProfileFragment.refreshList(false);
        } catch (Exception e) {}
    }

    //----BroadcastReceivers----
    private final BroadcastReceiver brUpdateProfile = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refreshList();
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(brUpdateProfile);
        } catch (Exception e) {}
    }
    //--------------------------

    @Override
    public void onBackPressed() {
        finishViewProfile1();
    }

    public void finishViewProfile1() {
        ActivityCompat.finishAfterTransition(this);
    }

    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void finishActivity() {
        finishViewProfile1();
    }

    @Override
    public void updateFragmentsFromViewProfileFragment(Context context) {

    }
}
