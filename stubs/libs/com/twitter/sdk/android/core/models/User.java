// Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.User (Twitter Kit is not on Maven Central).
package com.twitter.sdk.android.core.models;

/**
 * The account fields the app reads.
 */
public class User {
    public final String email;
    public final String name;
    public final boolean defaultProfileImage;
    public final String profileImageUrlHttps;

    public User(String email, String name, boolean defaultProfileImage, String profileImageUrlHttps) {
        this.email = email;
        this.name = name;
        this.defaultProfileImage = defaultProfileImage;
        this.profileImageUrlHttps = profileImageUrlHttps;
    }
}
