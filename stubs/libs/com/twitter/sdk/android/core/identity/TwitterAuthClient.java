// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient (Twitter Kit is not on Maven Central).
package com.twitter.sdk.android.core.identity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    /**
     * Answers at once with the email of the session's User, or with a failure when there is none.
     */
    public void requestEmail(TwitterSession session, Callback<String> callback) {
        if (session != null && session.getUser() != null && session.getUser().email != null)
            callback.success(new Result<String>(session.getUser().email));
        else
            callback.failure(new TwitterException("No Twitter service in this build"));
    }
}
