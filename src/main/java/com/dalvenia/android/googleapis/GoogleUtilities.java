package com.dalvenia.android.googleapis;

import android.content.Context;

import com.dalvenia.android.Utilities;

/**
 * Google analytics side of AnalyticsUtilities. firebase-analytics is not part of this build, so
 * events and the user id only go to Utilities.logCat.
 */
public class GoogleUtilities {

    public static void logEvent(Context context, String event) {
        Utilities.logCat("GoogleUtilities - logEvent: " + event);
    }

    public static void setUserId(Context context, String userId) {
        Utilities.logCat("GoogleUtilities - setUserId: " + userId);
    }
}
