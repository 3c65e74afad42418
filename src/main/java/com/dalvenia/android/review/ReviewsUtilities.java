/*
 * Opens the review screens and builds the review-count label. The two openers post a zero-delay
 * Runnable on a new Handler, so the launch runs after the current message finishes. Each passes
 * the MiniUser under "extraMiniUser" and uses a scene transition on API 21 and later. The editor
 * opens for result with request code 1100. The list opens with a plain startActivity.
 */
package com.dalvenia.android.review;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.R;
import com.dalvenia.android.objects.MiniUser;

public class ReviewsUtilities {

    public final static int MAX_LINES_REVIEW = 2;

    /**
     * Starts WriteReview for result with request code 1100, so the caller's onActivityResult gets
     * 1100. The result is RESULT_OK after a successful save and RESULT_CANCELED after back or an
     * invalid extra. new Handler() binds to the calling thread's Looper, so this must be called
     * from a Looper thread such as the main thread.
     */
    public static void openWriteReview(final Activity activity, final MiniUser miniUser) {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    Intent intent = new Intent(activity, WriteReview.class);
                    intent.putExtra("extraMiniUser", miniUser);

                    // Scene transitions exist only from API 21; older devices get a plain launch
                    // without the options bundle.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivityForResult(intent, 1100, options.toBundle());
                    }
                    else {
                        activity.startActivityForResult(intent, 1100);
                    }

                }
            }, 0);
        }
        catch(Exception e){

        }
    }

    /**
     * On API 21 and later the context is cast to Activity for the scene transition, so callers
     * pass an Activity there.
     */
    public static void openReviewsActivity(final Context context, final MiniUser miniUser) {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    Intent intent = new Intent(context, ReviewsActivity.class);
                    intent.putExtra("extraMiniUser", miniUser);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity)context);
                        context.startActivity(intent, options.toBundle());
                    }
                    else {
                        context.startActivity(intent);
                    }

                }
            }, 0);
        }
        catch(Exception e){

        }
    }

    /**
     * Returns the no-reviews string for zero or a negative count. Otherwise it joins three parts
     * with spaces, so 7 gives read_all, " 7 ", then reviews_small. If getString throws, the method
     * returns the empty string.
     */
    public static String getTotalReviewsView(Context context, int totalReviews){
        String val = "";
        try{
            if(totalReviews <= 0){
                val = context.getString(R.string.no_reviews_yet);
            }
            else{
                val = context.getString(R.string.read_all) + " " + totalReviews + " " +
                        context.getString(R.string.reviews_small);
            }
        }
        catch(Exception e){}
        return val;
    }

}
