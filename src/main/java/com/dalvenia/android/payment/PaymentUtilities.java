/*
 * Opens the currency picker for a given payment account type, as a result-returning activity with
 * request code 2800 and a scene transition on Lollipop and later.
 */
package com.dalvenia.android.payment;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class PaymentUtilities {

    /**
     * context must be an Activity: it is cast before starting the activity, and a plain Context
     * would throw inside the posted Runnable.
     */
    public static void openPaymentAccountCurrencies(final Context context, final int paymentAccountType) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, PaymentAccountCurrencies.class);
                    // PaymentAccountCurrencies reads this key, and falls back to PayPal when it is
                    // missing.
                    intent.putExtra("extraPaymentAccountType",paymentAccountType);

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ((Activity)context).startActivityForResult(intent, 2800);
                    } else {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity)context);
                        ((Activity)context).startActivityForResult(intent, 2800, options.toBundle());
                    }
                }
            },0);
        }catch (Exception e){
        }

    }
}
