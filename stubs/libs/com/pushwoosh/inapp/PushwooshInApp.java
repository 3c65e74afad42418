// Stand-in for the Pushwoosh SDK's com.pushwoosh.inapp.PushwooshInApp (Pushwoosh is not on Maven Central).
package com.pushwoosh.inapp;

import com.pushwoosh.tags.TagsBundle;

/**
 * Event posting. There is no Pushwoosh service, so events go nowhere.
 */
public class PushwooshInApp {
    private static final PushwooshInApp instance = new PushwooshInApp();

    public static PushwooshInApp getInstance() {
        return instance;
    }

    public void postEvent(String event) {
    }

    public void postEvent(String event, TagsBundle attributes) {
    }
}
