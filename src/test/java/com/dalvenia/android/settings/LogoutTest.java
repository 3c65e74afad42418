package com.dalvenia.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Main;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.Primary;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.dalvenia.android.signup.AppDescription;

import org.junit.Test;

import stubserver.Store;

/**
 * Job: log out — the Profile tab's gear → Settings → Log out → confirmation → Main's logout task → logout; the saved
 * state is wiped, Main closes and starts Splash, which shows AppDescription.
 */
public class LogoutTest extends AppTest {

    @Test
    public void loggingOutWipesTheSavedStateAndReturnsToAppDescription() {
        Main main = startMain(Store.SELLER_ID);
        openTab(main, Primary.TAB_PROFILE);
        main.findViewById(R.id.settingsLayout).performClick();
        Settings settings = (Settings) next(main);
        clickRow(settings, "Log out");
        choose("Log out");

        waitUntil(main::isFinishing);
        assertEquals(0, MySharedPreferences.getUserId(context()));
        assertFalse(MySharedPreferences.isSignUpProcessEnds(context()));
        Splash splash = (Splash) next(main);
        assertTrue(next(splash) instanceof AppDescription);
    }
}
