/*
 * Tests signing in or up through each social provider. Each test opens AppDescription through
 * Splash, taps a provider's button and then supplies that provider's answer itself. For Google and
 * Facebook the answer is the result of the sign-in screen the app started for a result, delivered
 * by answerSignInScreen; for Twitter it is a session set on TwitterLoginButton before the tap.
 * From there the app's own verification runs against the stub Store. A new Google account lands on
 * a prefilled SignUp, a known Twitter account returns through Splash to Main, and a Facebook login
 * whose profile fetch fails starts nothing. Static SDK state that a test sets is cleared in
 * finally, so later tests start without it.
 */
package com.dalvenia.android.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Main;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.facebook.AccessToken;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.Store;

/**
 * Job: sign in or up with Facebook, Google or Twitter. The providers' sign-in services can't be had: each test hands
 * AppDescription what the provider's SDK would hand it, and the app's own flow (verification) goes on from there.
 */
public class SocialSignInTest extends AppTest {

    @Test
    public void aNewGoogleAccountGoesToSignUpWithItsDataFilledIn() {
        // The cast is part of the check: Splash must hand over to AppDescription when no user is
        // signed in.
        AppDescription description = (AppDescription) next(start(Splash.class, null));
        description.findViewById(R.id.googleLayout).performClick();
        // Registers a photo with the stub and takes its URL, so the account's photo URI points at
        // something the app can fetch from Store.
        String photo = Store.media("google-photo.png", "#43A047", 0).get("url").getAsString();
        // The library's own factory (minified name) for the account its sign-in screen returns.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("117000000000000000042", null, "maya.katz@mail.example", "Maya Katz",
                "Maya", "Katz", Uri.parse(photo), 3600L, "117000000000000000042", new HashSet<>());
        // The account travels under the "googleSignInAccount" extra of the sign-in screen's
        // result, which is where the app reads it from.
        answerSignInScreen(description, new Intent().putExtra("googleSignInAccount", account));

        Activity signUp = next(description);
        assertTrue(signUp instanceof SignUp);
        // The form is filled from the account's given name, family name and email, without any
        // typing.
        assertEquals("Maya", ((EditText) signUp.findViewById(R.id.firstName)).getText().toString());
        assertEquals("Katz", ((EditText) signUp.findViewById(R.id.lastName)).getText().toString());
        assertEquals("maya.katz@mail.example", ((EditText) signUp.findViewById(R.id.email)).getText().toString());
        assertEquals("Israel", ((TextView) signUp.findViewById(R.id.country)).getText().toString());
    }

    @Test
    public void aKnownTwitterAccountIsSignedInAndReachesMain() {
        AppDescription description = (AppDescription) next(start(Splash.class, null));
        // The session is set before the tap, so the button's click finds a signed-in session. The
        // assertions show that its user id resolves to the seller in Store.
        TwitterLoginButton.setSessionForTest(new TwitterSession(44001, new User("noa.levi@mail.example", "Noa Levi", false,
                Store.MEDIA_URL + "user-1_normal.png")));
        try {
            description.findViewById(R.id.twitterButton).performClick();
            // A known account is sent back through Splash, which then has to move on to Main.
            Activity splash = next(description);
            assertTrue(splash instanceof Splash);
            assertTrue(next(splash) instanceof Main);
            assertEquals(Store.SELLER_ID, MySharedPreferences.getUserId(context()));
        } finally {
            // Cleared in finally so that the static session cannot reach another test's click,
            // even when an assertion fails.
            TwitterLoginButton.setSessionForTest(null);
        }
    }

    /** Offline, the app's Graph request for the Facebook profile fails: the app drops its progress and stays. */
    @Test
    public void aFacebookLogInWhoseProfileCannotBeFetchedLeavesTheUserOnAppDescription() {
        AppDescription description = (AppDescription) next(start(Splash.class, null));
        description.findViewById(R.id.facebookLayout).performClick();
        // The click puts up a progress dialog; the later wait is for this same dialog to close.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        List<String> permissions = Arrays.asList("public_profile", "email");
        // A login request and a token result for it, in the shape Facebook's LoginFragment returns
        // under RESULT_KEY, with the same two permissions on both.
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, new HashSet<>(permissions),
                DefaultAudience.FRIENDS, "rerequest", "YOUR_FACEBOOK_APP_ID", "auth-1");
        AccessToken token = new AccessToken("token-1", "YOUR_FACEBOOK_APP_ID", "10000009", permissions, null, null, null, null, null, null);
        Intent result = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        try {
            answerSignInScreen(description, result);
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Nothing has been started after the failed fetch, and the sign-up process is still
            // open.
            assertNull(nextStarted(description));
            assertFalse(MySharedPreferences.isSignUpProcessEnds(context()));
        } finally {
            // Clearing the token is needed because the SDK keeps it across tests; it runs in
            // finally so a failed assertion still resets it.
            AccessToken.setCurrentAccessToken(null);   // the SDK keeps the signed-in token across tests
        }
    }

    /** The provider's sign-in screen the app started (for a result) answers with this result. */
    private static void answerSignInScreen(Activity activity, Intent result) {
        // Takes the intent the app started for a result. Passing that same intent to receiveResult
        // routes the answer to the app's onActivityResult with the request code the app used.
        // Because the intent is taken from the started queue, call this once for each screen
        // started.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);
    }
}
