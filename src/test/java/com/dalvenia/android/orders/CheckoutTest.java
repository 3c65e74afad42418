/*
 * Buys an item under Robolectric from its page through PreOrder and the PayPal web view, using
 * OrderScreens' steps. Whether PayPal approves is set by pay's flag, which marks the temporary
 * order paid in the Store before the web pages are walked. Totals are read from PreOrder's total
 * field: ₪120 without a coupon and ₪108 with the 10% one. The last test launches the app three
 * times through Splash and counts the coupon dialogs shown.
 */
package com.dalvenia.android.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dalvenia.android.Main;
import com.dalvenia.android.PrimaryTabAdapter;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.dalvenia.android.product.ProductInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Buy an item from its page through PreOrder and the PayPal stand-in, with a coupon or without. */
public class CheckoutTest extends OrderScreens {

    @Test
    public void paidPurchaseOpensOrderPurchaseSuccessfulAndMainCountsTheOrder() throws Exception {
        Main main = startMain(Store.BUYER_ID);
        ProductInfo productInfo = openProduct(main, 101);
        // The intent is kept because returnResult needs it to hand PreOrder's result back to
        // ProductInfo later.
        Intent preOrderIntent = clickAndWait(productInfo, productInfo.findViewById(R.id.bottomOpenPreOrder));
        PreOrder preOrder = (PreOrder) launch(preOrderIntent);
        // The total shows only once PreOrder has loaded the price, so the test waits before
        // paying.
        waitUntil(() -> "₪120".equals(textOf(preOrder, R.id.totalPriceAmount)));

        pay(preOrder, true);
        waitUntil(preOrder::isFinishing);
        // Giving PreOrder's result to ProductInfo is what makes it start OrderPurchaseSuccessful,
        // read just below.
        returnResult(productInfo, preOrderIntent, preOrder);

        Intent successful = started(productInfo);
        assertEquals(OrderPurchaseSuccessful.class.getName(), successful.getComponent().getClassName());
        Order order = successful.getParcelableExtra("extraOrder");
        assertTrue(Store.orders.containsKey(order.getId()));
        assertEquals(5, Store.product(101).get("status").getAsInt());
        // Main's badge at tab index 4 reaching 1 shows it counted the new order.
        waitUntil(() -> ((PrimaryTabAdapter) primaryPager(main).getAdapter()).badges[4] == 1);
    }

    @Test
    public void unpaidPaymentShowsPayPalTransactionFailedAndMakesNoOrder() throws Exception {
        PreOrder preOrder = preOrder(startMain(Store.BUYER_ID), 101);
        waitUntil(() -> "₪120".equals(textOf(preOrder, R.id.totalPriceAmount)));

        pay(preOrder, false);

        // A payment the Store never marked paid shows the failure dialog, whose text is compared
        // with the app's own string.
        waitUntil(() -> dialogText(R.id.regular_text).equals(context().getString(R.string.paypal_transaction_failed)));
        assertFalse(preOrder.isFinishing());
        assertTrue(Store.orders.isEmpty());
        assertEquals(1, Store.product(101).get("canPurchase").getAsInt());
    }

    @Test
    public void couponShowsOnLaunchAndItsDiscountAndIdGoIntoTheOrder() throws Exception {
        giveCoupon(Store.BUYER_ID);
        Main main = startMain(Store.BUYER_ID);
        // The coupon dialog must show on launch, before any product is opened.
        waitUntil(() -> dialogText(R.id.title).equals(COUPON_TITLE));

        PreOrder preOrder = preOrder(main, 101);
        // 10% off the ₪120 item gives 120 − 12 = ₪108.
        waitUntil(() -> "₪108".equals(textOf(preOrder, R.id.totalPriceAmount)));
        assertEquals(COUPON_TITLE, textOf(preOrder, R.id.couponTitle));
        pay(preOrder, true);
        waitUntil(preOrder::isFinishing);

        // The first order is taken, as this test makes only one.
        JsonObject order = Store.orders.values().iterator().next();
        assertEquals(7, order.getAsJsonObject("coupon").get("id").getAsInt());
        assertEquals(108, order.getAsJsonObject("totalPrice").get("amount").getAsDouble(), 0.001);
        // Using the coupon removes it from the user in the Store.
        assertFalse(Store.user(Store.BUYER_ID).has("coupon"));
    }

    @Test
    public void couponDialogStopsAfterNumOfCouponShows() {
        giveCoupon(Store.BUYER_ID);
        // The limit is set before the launches, so each one reads a cap of two.
        Store.configuration.addProperty("numOfCouponShows", 2);
        signUp(Store.user(Store.BUYER_ID));
        for (int launch = 1; launch <= 3; launch++) {
            next(start(Splash.class, null));
            // Running the main looper six seconds forward lets each launch's posted work, its
            // dialog included, run before the next launch.
            idle(6000);
        }
        // All dialogs shown across the three launches are filtered by the coupon title, so only
        // two carry it.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(R.id.title) != null
                && COUPON_TITLE.equals(((TextView) dialog.findViewById(R.id.title)).getText().toString())).count());
    }
}
