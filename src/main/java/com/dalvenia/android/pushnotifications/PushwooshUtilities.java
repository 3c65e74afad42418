/*
 * Wraps Pushwoosh SDK calls so that their exceptions are logged instead of thrown. getHwid returns
 * the device's Pushwoosh hardware id, or null when the SDK throws. The logEvent overloads post an
 * in-app event, with or without tags.
 */
package com.dalvenia.android.pushnotifications;

import android.content.Context;

import com.dalvenia.android.Utilities;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.inapp.PushwooshInApp;
import com.pushwoosh.tags.TagsBundle;

public class PushwooshUtilities {
    public static String getHwid() {
        String result = null;

        try {
            result = Pushwoosh.getInstance().getHwid();
        } catch (Exception e){
            Utilities.logCat("Pushwoosh - getHwid", e);
        }

        // PushNotificationsUtilities sends this value only when it is non-empty.
        return result;
    }

    public static void logEvent(Context context, String event) {
        try {
            PushwooshInApp.getInstance().postEvent(event);
        } catch (Exception e){
            Utilities.logCat("PushwooshUtilities - logEvent", e);
        }
    }

    public static void logEvent(Context context, String event, TagsBundle tagsBundle) {
        try {
            PushwooshInApp.getInstance().postEvent(event, tagsBundle);
        } catch (Exception e){
            Utilities.logCat("PushwooshUtilities - logEvent", e);
        }
    }
}
