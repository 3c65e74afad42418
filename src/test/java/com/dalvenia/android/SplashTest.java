package com.dalvenia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.signup.AppDescription;
import com.dalvenia.android.tabs.SlidingTabLayout;

import org.junit.Test;

import stubserver.Store;

/** Job: open the app — Splash asks onStartUp and routes to sign-up, to Main, or to a blocking alert. */
public class SplashTest extends AppTest {

    @Test
    public void newUserReachesAppDescription() {
        Splash splash = start(Splash.class, null);
        assertTrue(next(splash) instanceof AppDescription);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedUpUserReachesMainWithPrimaryAndItsFiveTabs() {
        signUp(Store.user(Store.SELLER_ID));
        Activity main = next(start(Splash.class, null));
        assertTrue(main instanceof Main);

        ViewPager[] primaryPager = new ViewPager[1];
        waitUntil(() -> {
            for (ViewPager pager : views(main.getWindow().getDecorView(), ViewPager.class)) {
                if (pager.getAdapter() instanceof PrimaryTabAdapter) {
                    primaryPager[0] = pager;
                }
            }
            return primaryPager[0] != null;
        });
        assertEquals(5, primaryPager[0].getAdapter().getCount());
        SlidingTabLayout tabs = ((View) primaryPager[0].getParent()).findViewById(R.id.tabs);
        assertEquals(5, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
    }

    @Test
    public void forcedUpgradeOpensDialogAlertAndSplashStays() {
        Store.startUpStatus = -3;
        Splash splash = start(Splash.class, null);
        assertTrue(next(splash) instanceof DialogAlert);
        assertFalse(splash.isFinishing());
        assertNull(nextStarted(splash));
    }
}
