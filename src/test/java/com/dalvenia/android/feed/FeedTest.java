package com.dalvenia.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.Main;
import com.dalvenia.android.Primary;
import com.dalvenia.android.R;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.ui.NavigationTabStrip;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The Feed tab's For You and Following lists, paged as they scroll and reloaded when pulled down. */
public class FeedTest extends FeedScreens {

    /** Feed's sub-tab page (Feed.TAB_FEED_FOLLOWING or TAB_FEED_FOR_YOU). */
    private static Fragment feedPage(Main main, int page) {
        Fragment feed = openTab(main, Primary.TAB_FEED);
        ViewPager pager = views(feed.getView(), ViewPager.class).get(0);
        Fragment fragment = ((FeedTabAdapter) pager.getAdapter()).getItem(page);
        waitUntil(() -> fragment.getView() != null);
        return fragment;
    }

    @Test
    public void forYouShowsTheItemsNearMyPlacePageByPageAndStopsAfterTheLastPage() {
        Main main = startMain(Store.BUYER_ID);
        ListView forYou = list(feedPage(main, Feed.TAB_FEED_FOR_YOU));
        waitUntil(() -> titles(forYou).size() == 3);
        assertEquals(List.of("Red summer dress", "Denim jacket", "White sneakers"), titles(forYou));
        assertEquals(6, rows(forYou).get(0).getDataType());   // the stories row comes first
        // A single item in another style than the large card's is not drawn as Explore's filter row.
        ArrayList<MultiObject> other = new ArrayList<>(List.of(new MultiObject().setType(0).setDataType(1).setDataStyle(1).setObject(rows(forYou).get(1).getObject())));
        assertNull(new MultiAdapter(main, other, forYou).getView(0, null, forYou).findViewById(R.id.buttonLayout));
        pause();
        assertEquals(List.of(1, 2), pagesAsked("getLobbyFeed"));
    }

    @Test
    public void pullingForYouDownReloadsItFromTheFirstPage() {
        Main main = startMain(Store.BUYER_ID);
        Fragment forYou = feedPage(main, Feed.TAB_FEED_FOR_YOU);
        waitUntil(() -> titles(list(forYou)).size() == 3);
        synchronized (Store.class) {
            Store.product(102).addProperty("title", "Blue denim jacket");
        }
        SwipeRefreshLayout swipe = forYou.getView().findViewById(R.id.swipe_container);
        list(forYou).setSelection(0);   // back at the top, the list can be pulled down
        waitUntil(swipe::isEnabled);
        long time = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue(swipe.isRefreshing());
        // The layout tells its listener at the end of the spinner's view animation, which runs only in real draw
        // passes (Robolectric makes none), so the test gives the listener that call.
        ((SwipeRefreshLayout.OnRefreshListener) forYou).onRefresh();
        waitUntil(() -> titles(list(forYou)).contains("Blue denim jacket"));
        assertEquals(1, (int) pagesAsked("getLobbyFeed").get(2));
    }

    @Test
    public void followingShowsOnlyTheItemsOfTheUsersIFollow() {
        synchronized (Store.class) {   // Dan follows Noa, the seller, and not Emma
            JsonObject vest = Store.product(102).deepCopy();
            vest.addProperty("id", 901);
            vest.addProperty("title", "Wool vest");
            vest.add("publisher", Store.miniUser(Store.ABROAD_ID));
            Store.products.put(901L, vest);
        }
        Main main = startMain(Store.BUYER_ID);
        ListView forYou = list(feedPage(main, Feed.TAB_FEED_FOR_YOU));
        waitUntil(() -> titles(forYou).contains("Wool vest"));
        NavigationTabStrip strip = main.findViewById(R.id.navigationTabStrip);
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, strip.getWidth() / 4f, 10, 0));
        ListView following = list(feedPage(main, Feed.TAB_FEED_FOLLOWING));
        waitUntil(() -> titles(following).size() == 3);
        assertEquals(List.of("Red summer dress", "Denim jacket", "White sneakers"), titles(following));
        assertTrue(onScreen(following));
    }
}
