package com.dalvenia.android.settings;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Country;

/**
 * Launchers of the settings screens. Each start is posted to the calling thread's looper, so it
 * runs after the current callback returns.
 */
public class SettingsUtilities {

    public static void openSettings(final Context context) {
        open(context, Settings.class, "openSettings");
    }

    public static void openAccount(final Activity activity) {
        open(activity, Account.class, "openAccount");
    }

    public static void openCurrencies(final Activity activity) {
        open(activity, Currencies.class, "openCurrencies");
    }

    public static void openLanguage(final Activity activity) {
        open(activity, Language.class, "openLanguage");
    }

    /**
     * Opens the country picker with the current country marked. style 2 shows phone codes, any
     * other value ISO codes. The picked country comes back under request code 1700 in "country".
     */
    public static void openCountries(final Activity activity, final Country country, final int style) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, Countries.class);
                    intent.putExtra("country", country);
                    intent.putExtra("extraStyle", style);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivityForResult(intent, 1700, options.toBundle());
                    } else {
                        activity.startActivityForResult(intent, 1700);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("openCountries", e);
        }
    }

    /**
     * Plain start without a result. From Lollipop on the context must be an Activity, because the
     * scene transition needs one.
     */
    private static void open(final Context context, final Class<?> target, final String name) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, target);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context);
                        context.startActivity(intent, options.toBundle());
                    } else {
                        context.startActivity(intent);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat(name, e);
        }
    }
}
