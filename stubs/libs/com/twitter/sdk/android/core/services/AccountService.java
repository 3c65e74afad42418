// Stand-in for Twitter Kit's com.twitter.sdk.android.core.services.AccountService, and for the
// retrofit2.Call it returns (Twitter Kit is not on Maven Central).
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

/**
 * Account requests for one session. There is no Twitter service: a request answers at once with
 * the User the session carries, or with a failure when it carries none.
 */
public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new Call<User>() {
            @Override
            public void enqueue(Callback<User> callback) {
                if (session != null && session.getUser() != null)
                    callback.success(new Result<User>(session.getUser()));
                else
                    callback.failure(new TwitterException("No Twitter service in this build"));
            }
        };
    }

    /**
     * The part of retrofit2.Call the app uses.
     */
    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }
}
