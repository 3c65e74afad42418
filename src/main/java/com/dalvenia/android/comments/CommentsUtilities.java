/*
 * Opens the comments screen for a Parcelable object, launched one post later on the caller's
 * thread, with a scene transition from Lollipop on.
 */
package com.dalvenia.android.comments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;

import com.dalvenia.android.Utilities;

public class CommentsUtilities {

    /**
     * Opens the comments of object; calledFrom names its type (3 = a Story, the only one Comments
     * loads). No result is read back.
     */
    public static void openComments(final Activity activity, final int calledFrom, final Parcelable object) {
        try {
            // A zero delay still defers the launch until the current looper message finishes,
            // which is why activity, calledFrom and object are final and captured.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, Comments.class);
                    intent.putExtra("extraCalledFrom", calledFrom);
                    intent.putExtra("extraObject", object);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        // The options bundle carries the scene transition; earlier versions start
                        // with the default animation.
                        activity.startActivity(intent, options.toBundle());
                    } else {
                        activity.startActivity(intent);
                    }
                }
            }, 0);
        } catch (Exception e) {
            // Catches only failures while posting; errors inside run() happen later, outside this
            // try.
            Utilities.logCat("openComments", e);
        }
    }
}
