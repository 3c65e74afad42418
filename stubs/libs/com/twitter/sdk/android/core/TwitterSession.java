// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterSession (Twitter Kit is not on Maven Central).
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

/**
 * A signed-in Twitter account. With no Twitter service, a session only exists when a test builds
 * one and hands it to TwitterLoginButton.setSessionForTest. The optional User is what
 * verifyCredentials and requestEmail answer with; without it both report failure.
 */
public class TwitterSession {
    private final long userId;
    private final User user;

    public TwitterSession(long userId, User user) {
        this.userId = userId;
        this.user = user;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Stand-in only (the real session has no User): the account data the services answer with.
     */
    public User getUser() {
        return user;
    }
}
