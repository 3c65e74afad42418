/*
 * Shows the confirmation after a purchase. onCreate reads the order and its id from the intent,
 * then wires two buttons that share one debounce timestamp. Every exit, including back, goes
 * through finishOrderPurchaseSuccessful, so the screen always leaves with its window transition.
 */
package com.dalvenia.android.orders;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;

/**
 * Confirmation shown after a paid order, with the order in "extraOrder" and/or its id in
 * "extraOrderId" (-1 = take it from the order). "View order" opens OrderView, the second button
 * closes.
 */
public class OrderPurchaseSuccessful extends Activity {

    /**
     * Kept so the anonymous click listeners can pass this Activity on.
     */
    private Activity activity = this;
    /**
     * Starting at 0 lets the first tap through, since the current time minus 0 is far above 1000.
     */
    private long lastClickTime = 0;
    private Order order = null;
    private long orderId = -1;

    /**
     * requestFeature must run before setContentView, which is why onCreate calls this first. Any
     * exception is swallowed, so the screen still opens, just without the slide.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's configuration from Utilities.getConfig before inflating, so the
        // strings set below follow it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        setupWindowAnimations();
        setContentView(R.layout.order_purchase_successful_layout);
        Utilities.handleWindow(activity, getWindow());

        if (getIntent().getExtras() != null) {
            order = getIntent().getParcelableExtra("extraOrder");
            orderId = getIntent().getLongExtra("extraOrderId", -1);
            // Example: an order with id 42 and no "extraOrderId" gives orderId 42. With neither
            // extra, order stays null and orderId stays -1, and both are passed on unchanged.
            if (orderId == -1 && order != null) {
                orderId = order.getId();
            }
        }

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.purchase_successful));

        Button operationButton = (Button) findViewById(R.id.operationButton);
        operationButton.setText(getString(R.string.view_order));
        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                // Both buttons share lastClickTime, so a tap on either blocks the other for one
                // second.
                if (currentClickTime - lastClickTime > 1000) {
                    lastClickTime = currentClickTime;
                    // This screen finishes right after opening the order, so backing out of the
                    // order view skips the confirmation.
                    OrdersUtilities.openOrderView(activity, order, orderId);
                    finishOrderPurchaseSuccessful();
                }
            }
        });

        TextView subOperation = (TextView) findViewById(R.id.subOperation);
        subOperation.setText(getString(R.string.close));
        subOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastClickTime > 1000) {
                    lastClickTime = currentClickTime;
                    finishOrderPurchaseSuccessful();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back takes the same transition exit as the close button, but without the debounce.
        finishOrderPurchaseSuccessful();
    }

    public void finishOrderPurchaseSuccessful() {
        ActivityCompat.finishAfterTransition(this);
    }
}
