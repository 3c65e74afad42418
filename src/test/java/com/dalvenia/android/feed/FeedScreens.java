package com.dalvenia.android.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Main;
import com.dalvenia.android.PrimaryTabAdapter;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.tabs.SlidingTabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Shared steps of the feed, explore, search and place tests. */
abstract class FeedScreens extends AppTest {

    /** Signs the Store user up and starts the app: Splash, then Main (on the Feed tab, For You). */
    static Main startMain(long userId) {
        signUp(Store.user(userId));
        return (Main) next(start(Splash.class, null));
    }

    /** The fragment of Main's tab (Primary's pager), after tapping that tab (unless shown) and letting the pager
     *  scroll there. */
    static Fragment openTab(Activity main, int tab) {
        ViewPager[] pager = new ViewPager[1];
        waitUntil(() -> {
            views(main.getWindow().getDecorView(), ViewPager.class).stream()
                    .filter(each -> each.getAdapter() instanceof PrimaryTabAdapter).forEach(each -> pager[0] = each);
            return pager[0] != null;
        });
        SlidingTabLayout tabs = ((View) pager[0].getParent()).findViewById(R.id.tabs);
        if (pager[0].getCurrentItem() != tab) {
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitUntil(() -> {
            main.getWindow().getDecorView().draw(canvas);
            return pager[0].getScrollX() == tab * pager[0].getWidth();
        });
        return ((PrimaryTabAdapter) pager[0].getAdapter()).getItem(tab);
    }

    /** The first ListView of a fragment's screen. */
    static ListView list(Fragment fragment) {
        return views(fragment.getView(), ListView.class).get(0);
    }

    /** The rows a MultiAdapter list holds (headers and footers left out). */
    static List<MultiObject> rows(ListView list) {
        List<MultiObject> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MultiObject) {
                rows.add((MultiObject) list.getAdapter().getItem(i));
            }
        }
        return rows;
    }

    /** The view of a list's row (counted without the header views), once it is laid out. */
    static View rowView(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        waitUntil(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The titles of the products a MultiAdapter list shows, as cards or in product rows and grids. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (MultiObject row : rows(list)) {
            if (row.getDataType() == 1) {
                for (Object product : row.getObject() instanceof List ? (List<?>) row.getObject() : List.of(row.getObject())) {
                    titles.add(((Product) product).getTitle());
                }
            }
        }
        return titles;
    }

    /** The pages the app has asked of a paged action so far. */
    static List<Integer> pagesAsked(String action) {
        synchronized (Store.class) {
            return new ArrayList<>(Store.pagesAsked.getOrDefault(action, List.of()));
        }
    }

    /** The next intent the activity started for one of the app's screens, waited for. */
    static Intent started(Activity activity) {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = nextStarted(activity)) != null);
        return intent[0];
    }

    /** Waits until the screen finishes, hands its result to the caller's real onActivityResult, and brings the
     *  caller back. */
    static void returnResult(Activity caller, Intent started, Activity screen) {
        waitUntil(screen::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        backOn(caller);
    }

    /** Back on the caller once a screen it opened has closed: it resumes, which also ends the exit transition (that
     *  holds its layout back) begun when it opened that screen. */
    static void backOn(Activity caller) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
    }

    /** Lets the screens' one-second tap guards (on the real clock) pass, and a request that would follow be answered. */
    static void pause() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
