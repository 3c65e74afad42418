/*
 * Tests liking and saving products against Store. A tap on the page's bar changes the product's
 * statistics in Store and the count shown, and the profile's Liked and Saved chips then list the
 * item or drop it. count reads a statistic straight from Store's product 101, so the waits check
 * the stored record and not only the screen. The tests also check which event Store logged and
 * that no matching action was added.
 */
package com.dalvenia.android.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dalvenia.android.Main;
import com.dalvenia.android.R;

import org.junit.Test;

import stubserver.Store;

/** Like and save a product, and the Liked and Saved tabs of the profile. */
public class LikeSaveTest extends ProductScreens {

    /**
     * Reads from product 101 only; the save test reads product 102's statistics inline.
     */
    private static int count(String statistic) {
        return Store.product(101).getAsJsonObject("statistics").get(statistic).getAsInt();
    }

    @Test
    public void likeAndUnlikeChangeTheCountAndTheLikedTab() {
        Main main = startMain(Store.BUYER_ID);
        // The page's own bar: the similar items' cards below hold views with the same ids.
        ProductInfo page = openProduct(main, 101);
        // The bar is found once and the like views are looked up inside it, so the similar items'
        // cards cannot answer.
        View bar = page.findViewById(R.id.barLayout);
        TextView likes = bar.findViewById(R.id.numOfLikes);
        assertEquals("3", likes.getText().toString());
        tap(bar.findViewById(R.id.likeLayout));
        // The like raises the stored count from 3 to 4, and the label must follow.
        waitUntil(() -> count("numOfLikes") == 4 && likes.getText().toString().equals("4"));
        synchronized (Store.class) {
            // The newest logged event must be a like sent to the seller, read under the Store
            // lock.
            assertEquals("like", Store.events.get(Store.events.size() - 1).get("kind").getAsString());
            assertEquals(Store.SELLER_ID, Store.events.get(Store.events.size() - 1).get("toUserId").getAsLong());
        }
        // The page is finished and Main brought back before the profile tab is opened.
        page.finish();
        backOn(main);

        openProfileChip(main, main.getString(R.string.liked));
        drawUntil(main, () -> shows(main.getWindow().getDecorView(), "Red summer dress"));

        // Reopening builds a new page, so its bar is looked up again rather than reused.
        bar = openProduct(main, 101).findViewById(R.id.barLayout);
        tap(bar.findViewById(R.id.likeLayout));
        // Unliking brings the stored count back from 4 to 3.
        waitUntil(() -> count("numOfLikes") == 3);
        assertEquals("3", ((TextView) bar.findViewById(R.id.numOfLikes)).getText().toString());
        synchronized (Store.class) {
            // Liking and unliking add nothing to Store.actions.
            assertTrue(Store.actions.isEmpty());
        }
    }

    @Test
    public void saveAndUnsaveChangeTheSavedTab() {
        Main main = startMain(Store.BUYER_ID);
        ProductInfo page = openProduct(main, 102);
        tap(page.findViewById(R.id.barLayout).findViewById(R.id.saveLayout));
        // The save raises product 102's stored save count from 1 to 2.
        waitUntil(() -> Store.product(102).getAsJsonObject("statistics").get("numOfSaves").getAsInt() == 2);
        page.finish();
        backOn(main);

        openProfileChip(main, main.getString(R.string.saved));
        View list = main.getWindow().getDecorView();
        drawUntil(main, () -> shows(list, "Denim jacket"));
        // A long press on the row offers to remove it from the list.
        for (TextView title : views(list, TextView.class)) {
            // Only a title currently on screen is used, since the same text may sit in views that
            // are not shown.
            if (title.getText().toString().equals("Denim jacket") && onScreen(title)) {
                View row = title;
                // The title view itself is not long-clickable, so the walk climbs its parents
                // until one is, and that one is long-pressed.
                while (!row.isLongClickable()) {
                    row = (View) row.getParent();
                }
                row.performLongClick();
                break;
            }
        }
        // Removing from the list drops the save count back from 2 to 1 and takes the row off the
        // Saved tab.
        choose(main.getString(R.string.remove_from_list));
        waitUntil(() -> Store.product(102).getAsJsonObject("statistics").get("numOfSaves").getAsInt() == 1);
        waitUntil(() -> !shows(list, "Denim jacket"));
        synchronized (Store.class) {
            // The removal must not log any action of type 1.
            assertFalse(Store.actions.stream().anyMatch(action -> action.get("actionType").getAsInt() == 1));
        }
    }
}
