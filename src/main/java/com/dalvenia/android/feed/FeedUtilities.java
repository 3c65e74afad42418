package com.dalvenia.android.feed;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Filter;
import com.dalvenia.android.objects.Header;

public class FeedUtilities {

    public static void startFeedMultiObjectActivity(final Context context, final int calledFrom, final Filter filter) {
        startFeedMultiObjectActivity(context, calledFrom, filter, null);
    }

    /**
     * Opens FeedMultiObjectActivity with the filter, the caller id (2 = explore feed) and an
     * optional header. No result is read back. From an Activity the screen opens with a scene
     * transition; from another context (a receiver's) in a task of its own.
     */
    public static void startFeedMultiObjectActivity(final Context context, final int calledFrom, final Filter filter, final Header header) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, FeedMultiObjectActivity.class);
                    intent.putExtra("extraCalledFrom", calledFrom);
                    intent.putExtra("extraFilter", filter);
                    intent.putExtra("extraHeader", header);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context instanceof Activity) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context);
                        context.startActivity(intent, options.toBundle());
                    } else {
                        context.startActivity(intent.addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("startFeedMultiObjectActivity", e);
        }
    }
}
