// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Callback (Twitter Kit is not on Maven Central).
package com.twitter.sdk.android.core;

/**
 * Receives the answer of a Twitter Kit request: success with a Result, or failure.
 */
public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
