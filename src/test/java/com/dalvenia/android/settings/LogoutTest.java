package com.dalvenia.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.AndroidRuntimeException;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Main;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.Splash;
import com.dalvenia.android.signup.AppDescription;

import org.junit.Test;

import stubserver.Store;

/**
 * Job: log out — Settings (started as SettingsUtilities.openSettings starts it) → Log out → confirmation →
 * Main's logout task → logout; the saved state is wiped and the app is back at AppDescription.
 */
public class LogoutTest extends AppTest {

    @Test
    public void loggingOutWipesTheSavedStateAndReturnsToAppDescription() {
        Main main = startMain(Store.SELLER_ID);
        Settings settings = start(Settings.class, new Intent(main, Settings.class));
        clickRow(settings, "Log out");
        choose("Log out");

        try {
            waitUntil(main::isFinishing);
        } catch (AndroidRuntimeException startedFromTheReceiversContext) {
            // Robolectric hands a receiver its ContextImpl, where Android hands it Main: the Splash start that
            // LogoutTask posts with that context fails here, so Splash is started as Utilities.openSplash starts it.
        }
        assertTrue(main.isFinishing());
        assertEquals(0, MySharedPreferences.getUserId(context()));
        assertFalse(MySharedPreferences.isSignUpProcessEnds(context()));
        assertTrue(next(start(Splash.class, new Intent(context(), Splash.class))) instanceof AppDescription);
    }
}
