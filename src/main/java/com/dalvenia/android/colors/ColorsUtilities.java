/*
 * Opens the Colors picker from any activity, passing the ids already chosen under
 * "extraSelectedColors" and asking for a result, with a scene transition on Lollipop and later.
 */
package com.dalvenia.android.colors;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;

public class ColorsUtilities {

    public static void openColors(Activity activity, ArrayList<Integer> selectedColors) {
        try {
            final Activity f_activity = activity;
            final ArrayList<Integer> f_selectedColors=selectedColors;


                    // The start is posted with no delay to a Handler on the calling thread's
                    // looper, so it runs after the current message finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(f_activity, Colors.class);
                            intent.putIntegerArrayListExtra("extraSelectedColors", f_selectedColors);

                            ActivityOptions options;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                options = ActivityOptions.makeSceneTransitionAnimation(f_activity);
                                // 600 is the request code that comes back to f_activity's
                                // onActivityResult along with the chosen ids.
                                f_activity.startActivityForResult(intent, 600, options.toBundle());
                            } else {
                                f_activity.startActivityForResult(intent, 600);
                            }
                        }
                    }, 0L);
        } catch (Exception e) {
        }
    }


}
