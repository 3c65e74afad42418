package com.dalvenia.android.shippingoptions;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.Utilities;
import com.dalvenia.android.product.Product;

import java.util.ArrayList;

public class ShippingOptionUtilities {

    /**
     * Opens the editor preloaded with the options. The edited list comes back under request code
     * 1300 in "extraShippingOptions".
     */
    public static void openEditShippingOptions(final Activity activity, final ArrayList<ShippingOption> shippingOptions) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, EditShippingOptions.class);
                    intent.putParcelableArrayListExtra("extraShippingOptions", shippingOptions);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivityForResult(intent, 1300, options.toBundle());
                    } else {
                        activity.startActivityForResult(intent, 1300);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("openEditShippingOptions", e);
        }
    }

    /**
     * Shows the product's options. No result is read back. From Lollipop on the context must be an
     * Activity, because the scene transition needs one.
     */
    public static void openViewShippingOptions(final Context context, final Product product) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, ViewShippingOptions.class);
                    intent.putExtra("extraProduct", product);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context);
                        context.startActivity(intent, options.toBundle());
                    } else {
                        context.startActivity(intent);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("openViewShippingOptions", e);
        }
    }

    /**
     * True when at least one option is set and every shipping option (internal or international)
     * carries a price, as EditShippingOptions requires before saving. Meet in person needs no
     * price; entries with no type (-1) are skipped. For example [internal 20] passes, [] and
     * [international without price] fail.
     */
    public static boolean shippingOptionsOK(ArrayList<ShippingOption> shippingOptions) {
        boolean ok = false;
        if (shippingOptions != null) {
            for (ShippingOption shippingOption : shippingOptions) {
                if (shippingOption == null || shippingOption.getType() == -1) {
                    continue;
                }
                if (shippingOption.getType() != ShippingOption.TYPE_MEET_IN_PERSON
                        && (shippingOption.getPrice() == null || shippingOption.getPrice().getAmount() < 0)) {
                    return false;
                }
                ok = true;
            }
        }
        return ok;
    }
}
