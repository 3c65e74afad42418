/*
 * Opens AppDialogActivity with the server callback string under "extraServerCallback". The start
 * is posted to the calling thread's looper and uses scene-transition options on Lollipop and
 * later.
 */
package com.dalvenia.android.appdialog;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.Utilities;

public class AppDialogUtilities {

    /**
     * Opens the server-driven dialog for the callback; AppDialogActivity closes itself when the
     * callback is empty. No result is read back.
     */
    public static void openAppDialogActivity(final Activity activity, final String appDialogCallback) {
        // This catch covers only creating the Handler and posting; an exception thrown inside
        // run() is not caught here.
        try {
            // new Handler() binds to the calling thread's looper, so this must be called on a
            // thread that has one. A zero delay still defers the start until the current message
            // finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, AppDialogActivity.class);
                    intent.putExtra("extraServerCallback", appDialogCallback);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivity(intent, options.toBundle());
                    } else {
                        activity.startActivity(intent);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("openAppDialogActivity", e);
        }
    }
}
