/*
 * Opens the category picker for a result, launched one post later on the caller's thread.
 */
package com.dalvenia.android.categories;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.Utilities;

public class CategoriesUtilities {

    /**
     * Opens the category picker with the current category marked (-1 = none). The picked id
     * comes back under request code 400 in "extraSelectedCategory".
     */
    public static void openCategories(final Activity activity, final int selectedCategory) {
        try {
            // A zero delay still defers the launch until the current message on this thread's
            // looper is done; new Handler() needs a looper on the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, Categories.class);
                    intent.putExtra("extraSelectedCategory", selectedCategory);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivityForResult(intent, 400, options.toBundle());
                    } else {
                        activity.startActivityForResult(intent, 400);
                    }
                }
            }, 0);
        } catch (Exception e) {
            // Only failures while posting reach this catch; an exception inside run() is thrown
            // later, outside this try, and is not logged here.
            Utilities.logCat("openCategories", e);
        }
    }
}
