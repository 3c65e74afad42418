/*
 * Starts the SupervisorOptions activity for a target by posting the start to a Handler on the
 * calling thread, so it runs after the current looper message rather than inline. The target type
 * and id travel as the "extraTargetType" and "extraTargetId" extras.
 */
package com.dalvenia.android.supervisoroption;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.Utilities;

public class SupervisorOptionUtilities {

    /**
     * Opens the supervisor options of a target (targetType 0 = product). SupervisorOptions closes
     * itself when either value is -1. No result is read back.
     */
    public static void openSupervisorOptions(final Activity activity, final int targetType, final long targetId) {
        try {
            // Only failures while creating the Handler or posting reach the catch below; an
            // exception thrown later when run() starts the activity is not caught here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, SupervisorOptions.class);
                    intent.putExtra("extraTargetType", targetType);
                    intent.putExtra("extraTargetId", targetId);
                    // From Lollipop the start carries a scene-transition bundle built from the
                    // calling activity; earlier versions start plainly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivity(intent, options.toBundle());
                    } else {
                        activity.startActivity(intent);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("openSupervisorOptions", e);
        }
    }
}
