package com.dalvenia.android.profile;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.objects.MiniUser;

import org.json.JSONObject;
import org.robolectric.annotation.Config;

import stubserver.Store;

/** Shared steps of the profile, follow, review, policy and order-list tests. A phone-sized screen gives lists room
 *  under the profile header. */
@Config(qualifiers = "w360dp-h740dp")
public abstract class ProfileScreens extends AppTest {

    /** A Store user as the app's MiniUser, the way screens hand users to each other. */
    protected static MiniUser miniUser(long id) {
        try {
            return ParseUtilities.parseMiniUser(context(), new JSONObject(Store.miniUser(id).toString()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
