/*
 * Static helpers that build a styled "by <owner>" label and open the order screens. Each opener
 * posts a Runnable to a new Handler on the calling thread, so the activity starts on a later pass
 * of that thread's looper, after the current call returns. On Lollipop and later the launch
 * carries a scene transition animation built from the calling activity; older versions start
 * plainly. Orders and ids travel as extras under "extraOrder" and "extraOrderId", so the receiving
 * activities must read those same keys.
 */
package com.dalvenia.android.orders;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.textview.CustomTypefaceSpan;
import com.dalvenia.android.textview.TextHelper;

import java.util.ArrayList;

/**
 * The openers share one pattern: build the Intent inside the posted Runnable and pick the start
 * call by SDK level. The surrounding try only guards creating and posting the Runnable, because
 * run() executes later, outside that block.
 */
public class OrdersUtilities {

    /**
     * Distinct int codes for shipment outcomes; -1 lies outside the range 1 to 5 that the other
     * codes use.
     */
    public static final int SHIPMENT_STATUS_INITIAL = -1;
    public static final int SHIPMENT_STATUS_SUCCESS = 1;
    public static final int SHIPMENT_STATUS_USER_ADDRESS_UNAVAILABLE = 2;
    public static final int SHIPMENT_STATUS_SELLER_DOESNT_SHIP = 3;
    public static final int SHIPMENT_STATUS_SELLER_DOESNT_SHIP_INTERNAL       = 4;
    public static final int SHIPMENT_STATUS_SELLER_DOESNT_SHIP_INTERNATIONAL  = 5;

    /**
     * Returns null when the joined name is empty or an exception is thrown before the builder
     * exists. If something throws after that, the partly styled builder is still returned.
     */
    public static SpannableStringBuilder getOwnerName(Context context, String firstName, String lastName){
        SpannableStringBuilder stringBuilder = null;
        Resources resources = context.getResources();

        try {
            String fullName = Utilities.getFullName(context, firstName, lastName);
            if (Utilities.isNotEmpty(fullName)) {
                stringBuilder = new SpannableStringBuilder();

                try {
                    // Offsets are taken from the builder's length before and after each append, so
                    // each span covers only the text just added. For example, a two-letter prefix
                    // plus two spaces spans 0 to 4, and a seven-character name then spans 4 to 11.
                    int prefixStart = stringBuilder.length();
                    String byPrefix = context.getString(R.string.item_by);
                    // The two trailing spaces belong to the prefix range, so they take the
                    // prefix's color and typeface, not the name's.
                    stringBuilder.append(byPrefix+"  ");
                    int prefixEnd = stringBuilder.length();
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge out of the
                    // span, so the prefix styling does not spread onto the name.
                    stringBuilder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)),prefixStart,prefixEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new CustomTypefaceSpan("",TextHelper.getTypeface(context, 1)),prefixStart,prefixEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int ownerNameStart = stringBuilder.length();
                    stringBuilder.append(fullName);
                    int ownerNameEnd = stringBuilder.length();
                    // The name gets its own color and typeface, set the same way as the prefix but
                    // over the name's range.
                    stringBuilder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_tertiary)),ownerNameStart,ownerNameEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new CustomTypefaceSpan("",TextHelper.getTypeface(context, 3)),ownerNameStart,ownerNameEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }catch (Exception e){}
            }
        }catch (Exception e){}

        return stringBuilder;
    }

    /**
     * Passes both the Order object and its id, so OrderView receives either or both.
     */
    public static void openOrderView(final Activity activity, final Order order, final long orderId) {
        try {
            // A delay of 0 still defers the launch to the looper instead of running it inline. new
            // Handler() with no argument needs the calling thread to have a Looper, which is the
            // case on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, OrderView.class);
                    intent.putExtra("extraOrder",order);
                    intent.putExtra("extraOrderId",orderId);

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        activity.startActivity(intent);
                    } else {
                        // makeSceneTransitionAnimation needs an Activity, which is why these
                        // helpers take one rather than a plain Context.
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivity(intent, options.toBundle());
                    }
                }
            },0);
        }catch (Exception e){
            
        }
    }

    /**
     * Opens the order list with no extras.
     */
    public static void openOrdersActivity(final Activity activity) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, OrdersActivity.class);
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        activity.startActivity(intent);
                    } else {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivity(intent, options.toBundle());
                    }
                }
            },0);
        }catch (Exception e){
        }
    }

    /**
     * Wraps the single product in a new one-item Order before opening PreOrder for a result.
     */
    public static void openPreOrder(final Activity activity, final Product product) {
        try{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, PreOrder.class);

                    Order order = new Order();
                    ArrayList<OrderItem> items = new ArrayList<>();
                    // The item is priced at the product's sell price, read once here at launch.
                    items.add(new OrderItem().setType(1).setObject(product).setPrice(product.getSellPrice()));
                    order.setItems(items);

                    intent.putExtra("extraOrder",order);
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // The caller's onActivityResult receives request code 2100, on both
                        // branches.
                        activity.startActivityForResult(intent, 2100);
                    } else {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivityForResult(intent, 2100, options.toBundle());
                    }
                    // The analytics event is logged only after the start call inside the posted
                    // Runnable, so it is not logged if the Runnable never runs.
                    AnalyticsUtilities.logEvent(activity,"Payment Open PreOrder");
                }
            },0);
        }catch (Exception e){
        }
    }

    public static void openOrderPurchaseSuccessful(final Activity activity, final Order order, final long orderId) {
        try {
            // post() queues the Runnable the same way postDelayed(..., 0) does in the other
            // openers.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, OrderPurchaseSuccessful.class);
                    intent.putExtra("extraOrder",order);
                    intent.putExtra("extraOrderId",orderId);

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        activity.startActivity(intent);
                    } else {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivity(intent, options.toBundle());
                    }
                }
            });
        }catch (Exception e){
            
        }
    }

    /**
     * Sends the user and the total price as extras; no order object is passed.
     */
    public static void openAddToOrder(final Activity activity, final MiniUser miniUser, final Price totalPrice) {
        try{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, AddToOrder.class);
                    intent.putExtra("extraMiniUser",miniUser);
                    intent.putExtra("extraTotalPrice",totalPrice);
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        activity.startActivity(intent);
                    } else {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivity(intent, options.toBundle());
                    }
                }
            },0);
        }catch (Exception e){
        }
    }


}
