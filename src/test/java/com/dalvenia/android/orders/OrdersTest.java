/*
 * Robolectric tests of order screens run against the in-process Store. They cover a seller's view
 * of a buyer's order, the add-to-order list of a seller's other items, and saving a
 * bundle-shipping type. Each test signs a Store user in and starts a screen. It then polls with
 * waitUntil until loaded text appears, and checks either the views or what Store recorded.
 */
package com.dalvenia.android.orders;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dalvenia.android.Main;
import com.dalvenia.android.R;
import com.dalvenia.android.bundleshipping.BundleShippingActivity;
import com.dalvenia.android.chat.Chat;
import com.dalvenia.android.objects.MiniUser;

import org.junit.Test;

import stubserver.Store;

/** View an order, add items to an order, set bundle shipping. */
public class OrdersTest extends OrderScreens {

    @Test
    public void sellerViewsTheOrderAndChatsWithTheBuyer() {
        // The order is created for the buyer and item 101 before the seller signs in, so the
        // seller opens an order placed by someone else. Only its id reaches the screen, through
        // the "extraOrderId" extra.
        long orderId = order(Store.BUYER_ID, 101).get("id").getAsLong();
        signUp(Store.user(Store.SELLER_ID));
        OrderView orderView = start(OrderView.class, new Intent(context(), OrderView.class).putExtra("extraOrderId", orderId));

        // Waiting on the buyer's name first means the order has loaded, so the fields checked next
        // can be read at once without further polling.
        waitUntil(() -> "Dan Cohen".equals(textOf(orderView, R.id.buyerName)));
        assertEquals("Red summer dress", textOf(orderView, R.id.itemTitle));
        assertEquals(context().getString(R.string.meet_in_person), textOf(orderView, R.id.shippingAddressSubTitle));
        // The send-message button must start Chat; the started intent's component class is
        // compared by name.
        orderView.findViewById(R.id.sendMessage).performClick();
        Intent chat = started(orderView);
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void addToOrderListsTheSellersOtherItemsAndAddsOne() {
        Main main = startMain(Store.BUYER_ID);
        MiniUser seller = new MiniUser();
        seller.setId(Store.SELLER_ID);
        // The seller object carries only its id, which is all the add-to-order screen gets to list
        // that seller's items.
        OrdersUtilities.openAddToOrder(main, seller, null);
        AddToOrder addToOrder = (AddToOrder) next(main);

        // Both of the seller's other items must be listed before the add button is looked up by
        // its text.
        waitUntil(() -> text(addToOrder, "Denim jacket") != null && text(addToOrder, "White sneakers") != null);
        text(addToOrder, context().getString(R.string.add_item)).performClick();
        // The button's label switching from add_item to added shows the item joined the order.
        waitUntil(() -> text(addToOrder, context().getString(R.string.added)) != null);
        text(addToOrder, context().getString(R.string.added)).performClick();   // and taken off again
        // A null lookup shows that no button reads added any more.
        waitUntil(() -> text(addToOrder, context().getString(R.string.added)) == null);
    }

    @Test
    public void bundleShippingShowsTheTypesAndSavesOne() {
        signUp(Store.user(Store.SELLER_ID));
        BundleShippingActivity bundleShipping = start(BundleShippingActivity.class, null);

        // Choosing the row alone saves nothing; the bar button below submits it and the screen
        // finishes.
        clickRow(bundleShipping, "Free shipping");
        bundleShipping.findViewById(R.id.barButton).performClick();
        waitUntil(bundleShipping::isFinishing);
        // Store keeps the saved type per seller, and the "Free shipping" row is expected to be
        // stored as 3.
        assertEquals(3, (int) Store.bundleShipping.get(Store.SELLER_ID));
    }
}
