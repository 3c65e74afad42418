// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Result (Twitter Kit is not on Maven Central).
package com.twitter.sdk.android.core;

/**
 * The data a successful request hands to its Callback.
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
