package com.dalvenia.android.preferences;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Currency;

/**
 * Price-slider maths of PreferencesActivity and its launcher. The range bar has tickCount ticks
 * spread evenly from minPrice (tick 0) to maxPrice (last tick); the prices in between are rounded
 * to a multiple of multiplying. For example 26 ticks over 0..1000 give 0, 40, 80 ... 1000.
 */
public class PreferencesUtilities {

    public static int getPriceByTick(int tick, int tickCount, int multiplying, int minPrice, int maxPrice) {
        if (tick <= 0 || tickCount < 2) {
            return minPrice;
        }
        if (tick >= tickCount - 1) {
            return maxPrice;
        }
        double price = minPrice + (double) (maxPrice - minPrice) * tick / (tickCount - 1);
        if (multiplying > 0) {
            price = Math.round(price / multiplying) * (double) multiplying;
        }
        return (int) Math.max(minPrice, Math.min(maxPrice, Math.round(price)));
    }

    /**
     * The nearest tick to price, the inverse of getPriceByTick. Prices outside the range go to the
     * end ticks.
     */
    public static int getTickByPrice(int price, int tickCount, int multiplying, int minPrice, int maxPrice) {
        if (price <= minPrice || tickCount < 2 || maxPrice <= minPrice) {
            return 0;
        }
        if (price >= maxPrice) {
            return tickCount - 1;
        }
        return (int) Math.round((double) (price - minPrice) * (tickCount - 1) / (maxPrice - minPrice));
    }

    /**
     * The chosen range as "sign min - sign max", e.g. "$ 40 - $ 1,000".
     */
    public static String getPriceView(Context context, int leftTick, int rightTick, Currency currency, int tickCount, int multiplying, int minPrice, int maxPrice) {
        return Utilities.getPriceView(context, getPriceByTick(leftTick, tickCount, multiplying, minPrice, maxPrice), currency)
                + " - " + Utilities.getPriceView(context, getPriceByTick(rightTick, tickCount, multiplying, minPrice, maxPrice), currency);
    }

    /**
     * Opens the filter editor with the preferences to start from (null starts from defaults). The
     * result comes back under requestCode in "extraPreferences".
     */
    public static void openPreferencesActivity(final Activity activity, final Preferences preferences, final int requestCode) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, PreferencesActivity.class);
                    intent.putExtra("extraPreferences", preferences);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivityForResult(intent, requestCode, options.toBundle());
                    } else {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("openPreferencesActivity", e);
        }
    }
}
