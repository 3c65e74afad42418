/*
 * Starts SizeAndCondition for a result, passing the current size and condition in the extras that
 * screen reads at start-up so they open already selected.
 */
package com.dalvenia.android.sizes;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Handler;

public class SizeUtilities {

    public static void openSizeAndCondition(final Activity activity, final int size, final int condition) {
        try {

            // Posting with a zero delay runs the start on a later pass of the current thread's
            // message queue, not immediately inside the caller.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(activity, SizeAndCondition.class);
                    i.putExtra("extraSize", size);
                    i.putExtra("extraCondition", condition);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options =
                                ActivityOptions.makeSceneTransitionAnimation(activity);
                        // The result comes back to this activity's onActivityResult with request
                        // code 700. The scene transition bundle is only built from Lollipop on.
                        activity.startActivityForResult(i, 700, options.toBundle());
                    } else {
                        activity.startActivityForResult(i, 700);
                    }
                }
            }, 0);
        } catch (Exception err) {

        }
    }
}
