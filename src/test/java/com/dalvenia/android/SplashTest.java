/*
 * Tests how Splash routes at start-up. Each test first sets the stub server's Store, with a
 * signed-up user, a startUpStatus code or both, then starts Splash and checks the activity that
 * next reports. With no status set, a new user reaches AppDescription and a signed-up one reaches
 * Main. A status of -3 opens a DialogAlert and keeps Splash; -4 lets the user into Main and then
 * shows an alert; -2 shows an alert that can't be dismissed; -9 wipes the stored user.
 */
package com.dalvenia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenia.android.signup.AppDescription;

import org.junit.Test;

import stubserver.Store;

/** Job: open the app — Splash asks onStartUp and routes to sign-up, to Main, or to a blocking alert. */
public class SplashTest extends AppTest {

    @Test
    public void newUserReachesAppDescription() {
        Splash splash = start(Splash.class, null);
        assertTrue(next(splash) instanceof AppDescription);
        // Splash closes behind AppDescription, so back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedUpUserReachesMainWithPrimaryAndItsFiveTabs() {
        signUp(Store.user(Store.SELLER_ID));
        Activity main = next(start(Splash.class, null));
        assertTrue(main instanceof Main);

        // Five pager pages, five tab views in one parent, and every tab within the screen bounds.
        assertEquals(5, primaryPager(main).getAdapter().getCount());
        assertEquals(5, ((ViewGroup) tab(main, 0).getParent()).getChildCount());
        for (int i = 0; i < 5; i++) {   // side by side, all on screen
            assertTrue(onScreen(tab(main, i)));
        }
    }

    @Test
    public void forcedUpgradeOpensDialogAlertAndSplashStays() {
        // The status is set before Splash starts, because Splash reads it during start-up.
        Store.startUpStatus = -3;
        Splash splash = start(Splash.class, null);
        assertTrue(next(splash) instanceof DialogAlert);
        assertFalse(splash.isFinishing());
        // Besides the alert, Splash launches nothing more, so the user can't get past it.
        assertNull(nextStarted(splash));
    }

    /** -4 (and -8) count as success: Main opens, and 2 s later the dismissable alert; "maybe later" closes it. */
    @Test
    public void aNewVersionLetsTheUserInAndMainShowsADismissableAlert() {
        signUp(Store.user(Store.SELLER_ID));
        Store.startUpStatus = -4;
        Activity main = next(start(Splash.class, null));
        assertTrue(main instanceof Main);
        // The alert is launched from Main, not from Splash, after Main has opened.
        DialogAlert alert = (DialogAlert) next(main);
        assertEquals(context().getString(R.string.server_status_new_version_title), ((TextView) alert.findViewById(R.id.title)).getText().toString());
        alert.findViewById(R.id.subOperation).performClick();
        assertTrue(alert.isFinishing());
    }

    /** -2: the alert can't be dismissed; its button writes to support (onStartUp's infoEmail). */
    @Test
    public void anInactiveUserGetsAnAlertThatOnlyMailsSupport() {
        signUp(Store.user(Store.SELLER_ID));
        Store.startUpStatus = -2;
        DialogAlert alert = (DialogAlert) next(start(Splash.class, null));
        // Back is swallowed, so the alert stays open.
        alert.onBackPressed();
        assertFalse(alert.isFinishing());
        alert.findViewById(R.id.operationButton).performClick();
        // The mail intent is started asynchronously and wrapped in a chooser, so the test waits
        // for it and unwraps EXTRA_INTENT.
        Intent chooser = waitFor(() -> shadowOf(alert).getNextStartedActivity());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"info@dalvenia.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** -9 wipes the saved state (the signed-up user too) and goes on, to sign-up. */
    @Test
    public void wipeStatusForgetsTheUserAndLeadsToAppDescription() {
        signUp(Store.user(Store.SELLER_ID));
        Store.startUpStatus = -9;
        assertTrue(next(start(Splash.class, null)) instanceof AppDescription);
        // After the wipe the stored user id reads 0 and the sign-up-complete flag is false, so
        // Splash treats the user as new.
        assertEquals(0, MySharedPreferences.getUserId(context()));
        assertFalse(MySharedPreferences.isSignUpProcessEnds(context()));
    }
}
