// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter (Twitter Kit is not on Maven Central).
package com.twitter.sdk.android.core;

public class Twitter {
    /**
     * Nothing to set up: the stand-in reaches no Twitter service.
     */
    public static void initialize(TwitterConfig config) {
    }
}
