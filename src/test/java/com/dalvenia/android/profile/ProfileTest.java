/*
 * Checks the Profile tab's header, its chips pager and the orders screen, using extra data put
 * into Store before Main starts. chipsPager picks the first ViewPager whose adapter is a
 * ProfileAdapter, and ordersBadge reads the badge inside the orders icon. The tests add an order,
 * another user's product with two actions, and a review, then check where each shows up, including
 * a refresh with no network and the badge clearing once the orders screen opens.
 */
package com.dalvenia.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.Primary;
import com.dalvenia.android.R;
import com.dalvenia.android.orders.Order;
import com.dalvenia.android.orders.OrderView;
import com.dalvenia.android.orders.OrdersActivity;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.review.Reviews;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.Json;
import stubserver.Store;

/** The Profile tab hub, its four chips, and my orders. */
public class ProfileTest extends ProfileScreens {

    private static ViewPager chipsPager(Activity main) {
        return views(main.getWindow().getDecorView(), ViewPager.class).stream()
                .filter(pager -> pager.getAdapter() instanceof ProfileAdapter).findFirst().get();
    }

    private static TextView ordersBadge(Activity main) {
        return main.findViewById(R.id.ordersLayout).findViewById(R.id.badge);
    }

    @Test
    public void hubShowsMeMySalesFollowCountsAndOrdersBadge() {
        // One order from the buyer for product 103 gives the seller's orders badge its count of 1.
        order(Store.BUYER_ID, 103);
        Activity main = startMain(Store.SELLER_ID);
        openTab(main, Primary.TAB_PROFILE);
        // Header texts are matched exactly, including the double spaces in the follow counts line.
        assertTrue(texts(main).containsAll(List.of("Noa Levi", "1 sold", "2  Followers  1  Following", "Share your closet",
                "My closet", "Liked", "Saved", "Reviews")));
        waitUntil(() -> onScreen(ordersBadge(main)) && "1".equals(ordersBadge(main).getText().toString()));
    }

    @Test
    public void chipsListMyClosetLikedSavedAndReviews() {
        // A copy of product 101 under a new id, title and publisher, so it belongs to another
        // user.
        JsonObject scarf = Store.product(101).deepCopy();
        scarf.addProperty("id", 201);
        scarf.addProperty("title", "Silk scarf");
        scarf.add("publisher", Store.miniUser(Store.ABROAD_ID));
        Store.products.put(201L, scarf);
        for (int actionType = 0; actionType < 2; actionType++) {
            // One action of each type the loop makes, 0 and 1, on the copied product; the Liked
            // and Saved chips each list it.
            Store.actions.add(Json.obj("userId", Store.SELLER_ID, "targetType", 0, "targetId", 201, "actionType", actionType, "time", 1));
        }
        Store.reviews.add(Json.obj("id", 301, "targetId", Store.SELLER_ID, "targetType", 1, "publisher", Store.miniUser(Store.BUYER_ID),
                "rating", 5, "text", "Fast shipping, lovely dress.", "createdDate", 1, "modifiedDate", 1));
        Activity main = startMain(Store.SELLER_ID);
        openTab(main, Primary.TAB_PROFILE);
        MyItems closet = (MyItems) ((ProfileAdapter) chipsPager(main).getAdapter()).getItem(ProfileAdapter.MY_CLOSET);
        // The closet's data holds 2 rows, each a List of products; flattened in order they give
        // 101 to 104.
        waitUntil(() -> closet.data.size() == 2 && text(main, "Sold") != null);
        List<Long> closetItems = new ArrayList<>();
        closet.data.forEach(row -> ((List<?>) row.getObject()).forEach(product -> closetItems.add(((Product) product).getId())));
        assertEquals(List.of(101L, 102L, 103L, 104L), closetItems);

        String[][] chips = {{"Liked", "Silk scarf"}, {"Saved", "Silk scarf"}, {"Reviews", "Fast shipping, lovely dress."}};
        // Page n of the pager pairs with chips[n - 1]: its chip label to click and an item it must
        // show.
        for (int page = 1; page <= 3; page++) {
            String item = chips[page - 1][1];
            pause();
            clickText(main.getWindow().getDecorView(), chips[page - 1][0]);
            settle(main, chipsPager(main), page);
            waitUntil(() -> text(main, item) != null);
        }

        // Offline, pulling the reviews again says so and keeps the review shown.
        Reviews reviews = (Reviews) ((ProfileAdapter) chipsPager(main).getAdapter()).getItem(ProfileAdapter.REVIEWS);
        // Null active network info makes the device read as offline before the refresh runs.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        reviews.onRefresh();
        waitUntil(() -> main.getString(R.string.server_status_internet_connection_message).equals(dialogText(R.id.regular_text)));
        pause();
        // The review stays on screen after the failed refresh.
        assertNotNull(text(main, "Fast shipping, lovely dress."));
    }

    @Test
    public void ordersIconListsMyOrdersClearsTheBadgeAndOpensAnOrder() {
        JsonObject sale = order(Store.BUYER_ID, 103);
        Activity main = startMain(Store.SELLER_ID);
        openTab(main, Primary.TAB_PROFILE);
        waitUntil(() -> onScreen(ordersBadge(main)));
        main.findViewById(R.id.ordersLayout).performClick();
        OrdersActivity orders = (OrdersActivity) next(main);
        // Opening the orders screen hides the badge on Main and records the order in
        // Store.ordersSeen.
        waitUntil(() -> ordersBadge(main).getVisibility() == View.GONE);
        waitUntil(() -> text(orders, "White sneakers") != null);
        assertTrue(Store.ordersSeen.get(Store.SELLER_ID).contains(sale.get("id").getAsLong()));

        ListView list = orders.findViewById(R.id.listView);
        // The click passes the row's text view and position 1.
        list.performItemClick(text(orders, "White sneakers"), 1, 1);
        Intent orderView = started(orders);
        assertEquals(OrderView.class.getName(), orderView.getComponent().getClassName());
        assertEquals(sale.get("id").getAsLong(), ((Order) orderView.getParcelableExtra("extraOrder")).getId());
    }
}
