package com.dalvenia.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static stubserver.Json.arr;
import static stubserver.Json.obj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.LoadWebView;
import com.dalvenia.android.Main;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.dalvenia.android.orders.OrderView;
import com.dalvenia.android.product.ProductInfo;
import com.dalvenia.android.profile.ViewProfile;
import com.dalvenia.android.review.ReviewsActivity;
import com.dalvenia.android.tabs.SlidingTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

import stubserver.Store;

/** The Notifications tab, made from what other users did (Store.events), and its badge. */
public class NotificationsTest extends AppTest {

    /** The notifications list (the list on screen once the tab is open). */
    private static ListView list(Activity main) {
        ListView[] list = new ListView[1];
        waitUntil(() -> (list[0] = views(main.getWindow().getDecorView(), ListView.class).stream()
                .filter(each -> each.getAdapter() != null && onScreen(each)).findFirst().orElse(null)) != null);
        return list[0];
    }

    /** The row of the notification with this text, scrolled into view. */
    private static View row(Activity main, String text) {
        ListView list = list(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Notification && text.equals(((Notification) list.getAdapter().getItem(i)).getText())) {
                list.setSelection(i);
            }
        }
        return waitFor(() -> clickable(main.getWindow().getDecorView(), text));
    }

    /** The count behind the dot Primary's tab shows, "" when it shows none. */
    public static String badge(Activity main, int position) {
        View badge = tab(main, position).findViewById(R.id.badge);
        return badge.getVisibility() == View.VISIBLE ? String.valueOf(((SlidingTabLayout.TabBadge) primaryPager(main).getAdapter()).getBadge(position)) : "";
    }

    /** The user comes back from the screen a tap opened (which restores the views its exit transition hid). */
    private static void comeBack(ActivityController<Main> controller) {
        pause();
        controller.pause().stop().restart().start().resume();
    }

    @Test
    public void tabListsWhatHappenedPagedAndOpeningItClearsTheBadge() {
        for (int i = 0; i < 9; i++) {   // with the two follows and the general note of the seed: 12 notifications
            Store.event("like", i % 2 == 0 ? Store.BUYER_ID : Store.ABROAD_ID, Store.SELLER_ID, Store.product(101 + i % 4));
        }
        Main main = startMain(Store.SELLER_ID);
        waitUntil(() -> badge(main, 3).equals("12"));
        assertEquals("", ((TextView) tab(main, 3).findViewById(R.id.badge)).getText().toString());   // Main's tabs show a dot, no number

        openTab(main, 3);
        waitUntil(() -> badge(main, 3).isEmpty() && Store.notificationsSeen.getOrDefault(Store.SELLER_ID, 0) == 12);
        assertNotNull(text(main, "Notifications"));
        assertNotNull(text(main, "Dan Cohen liked your Red summer dress"));
        ListView list = list(main);
        assertEquals(10, list.getAdapter().getCount() - 2);   // page 1, between the title and the footer
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil(() -> list.getAdapter().getCount() - 2 == 12);
        row(main, "Dan Cohen started following you");   // the oldest, on page 2
    }

    @Test
    public void tapsOpenWhatEachTypeIsAboutAndFollowBackFollows() {
        Store.event("like", Store.BUYER_ID, Store.SELLER_ID, Store.product(101));
        Store.event("review", Store.BUYER_ID, Store.SELLER_ID, obj("id", 900, "rating", 5));
        Store.event("order", Store.ABROAD_ID, Store.SELLER_ID, obj("id", 7001, "items", arr(obj("id", 1, "type", 1, "object", Store.product(103)))));
        signUp(Store.user(Store.SELLER_ID));
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, started(start(Splash.class, null))).setup();
        Main main = controller.get();
        openTab(main, 3);

        row(main, "Dan Cohen liked your Red summer dress").performClick();
        assertEquals(ViewProfile.class.getName(), started(main).getComponent().getClassName());
        comeBack(controller);
        row(main, "Dan Cohen rated you").performClick();
        assertEquals(ReviewsActivity.class.getName(), started(main).getComponent().getClassName());
        comeBack(controller);
        row(main, "Emma Smith bought your White sneakers").performClick();
        Intent order = started(main);
        assertEquals(OrderView.class.getName(), order.getComponent().getClassName());
        assertEquals(7001, order.getLongExtra("extraOrderId", -1));
        comeBack(controller);
        row(main, "Tips for selling fast").performClick();   // a general notification: its action opens the page
        Intent page = started(main);
        assertEquals(LoadWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(Store.SITE + "selling-tips", page.getStringExtra("extraUrl"));
        comeBack(controller);

        // Emma follows the seller, who doesn't follow her back yet
        TextView follow = row(main, "Emma Smith started following you").findViewById(R.id.button);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        waitUntil(() -> Store.following.getOrDefault(Store.SELLER_ID, Set.of()).contains(Store.ABROAD_ID));
        assertEquals("Following", ((TextView) row(main, "Emma Smith started following you").findViewById(R.id.button)).getText().toString());
        pause();

        // the item's picture opens it (last: the shared-element transition holds Main's window)
        row(main, "Dan Cohen liked your Red summer dress").findViewById(R.id.picture).performClick();
        Intent product = started(main);
        assertEquals(ProductInfo.class.getName(), product.getComponent().getClassName());
        assertEquals(101, product.getLongExtra("extraProductId", -1));
    }
}
