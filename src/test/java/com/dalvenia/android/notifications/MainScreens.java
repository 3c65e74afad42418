package com.dalvenia.android.notifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Main;
import com.dalvenia.android.PrimaryTabAdapter;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.dalvenia.android.tabs.SlidingTabLayout;

import java.time.Duration;

import stubserver.Store;

/** Shared steps of the notifications, push, settings, deep link and location tests: Main and Primary's tabs. */
public abstract class MainScreens extends AppTest {

    /** Signs the Store user up and starts the app: Splash, then Main. */
    public static Main startMain(long userId) {
        signUp(Store.user(userId));
        return (Main) next(start(Splash.class, null));
    }

    /** Primary's pager (its five tabs) in Main. */
    public static ViewPager primaryPager(Activity main) {
        ViewPager[] pager = new ViewPager[1];
        waitUntil(() -> {
            for (ViewPager each : views(main.getWindow().getDecorView(), ViewPager.class)) {
                if (each.getAdapter() instanceof PrimaryTabAdapter) {
                    pager[0] = each;
                }
            }
            return pager[0] != null;
        });
        return pager[0];
    }

    /** Primary's tab at a position (0 Feed, 1 Explore, 2 Upload, 3 Notifications, 4 Profile). */
    public static View tab(Activity main, int position) {
        SlidingTabLayout tabs = ((View) primaryPager(main).getParent()).findViewById(R.id.tabs);
        return ((ViewGroup) tabs.getChildAt(0)).getChildAt(position);
    }

    /** The badge a tab shows, "" when it shows none. */
    public static String badge(Activity main, int position) {
        TextView badge = tab(main, position).findViewById(R.id.badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** Taps a tab and waits until the pager has scrolled to it (its scroller advances only when drawn). */
    public static void openTab(Activity main, int position) {
        ViewPager pager = primaryPager(main);
        tab(main, position).performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitUntil(() -> {
            main.getWindow().getDecorView().draw(canvas);
            return pager.getScrollX() == position * pager.getWidth();
        });
    }

    /** The next intent started for one of the app's screens, waited for. */
    public static Intent started(Activity activity) {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = nextStarted(activity)) != null);
        return intent[0];
    }

    /** The next intent started for any app (share sheets, mail, the app's own screens), waited for. */
    public static Intent startedAny(Activity activity) {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The clickable view that holds the TextView showing exactly this text in the activity's window. */
    public static View clickable(Activity activity, String text) {
        TextView[] shown = new TextView[1];
        waitUntil(() -> (shown[0] = text(activity, text)) != null);
        View view = shown[0];
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Lets the screens' one-second tap guards (on the real clock) pass. */
    public static void pause() {
        try {
            Thread.sleep(1050);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
