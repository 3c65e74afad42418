/*
 * Static helpers for the shipping-address screens. Two methods open the address list (request
 * 1900) or the edit screen (request 1800) for a result, with a scene transition on API 21 and
 * later. A third formats an Address as display text. Both openers post their start to a Handler
 * with zero delay, so the activity launch runs on a later pass of the calling thread's message
 * loop rather than inside the call. The context passed in must be an Activity, because it is cast.
 */
package com.dalvenia.android.shippingaddresses;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Address;
import com.dalvenia.android.objects.Country;

public class ShippingAddressUtilities {

    public static void openViewShippingAddresses(Context context) {
        try {
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, typically the main thread.
            Handler handler = new Handler();
            final Context callerContext = context;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent nextActivity = new Intent(callerContext, ViewShippingAddresses.class);
                    if (Build.VERSION.SDK_INT >= 21) {
                        // The cast runs later inside the Runnable. A non-Activity context
                        // therefore throws there, outside this method's try/catch.
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) callerContext);
                        ((Activity) callerContext).startActivityForResult(nextActivity, 1900, options.toBundle());
                    } else {
                        ((Activity) callerContext).startActivityForResult(nextActivity, 1900);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("openViewShippingAddresses", e);
        }
    }

    public static void openEditShippingAddress(Context context, Address address, int mode) {
        try {
            Handler handler = new Handler();
            final Context callerContext = context;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent nextActivity = new Intent(callerContext, EditShippingAddress.class);
                    // These extra keys match the ones EditShippingAddress reads in onCreate. Mode
                    // 0 adds and 1 edits, and only mode 1 pre-fills the form.
                    nextActivity.putExtra("extraAddress", address);
                    nextActivity.putExtra("extraMode", mode);
                    if (Build.VERSION.SDK_INT >= 21) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) callerContext);
                        ((Activity) callerContext).startActivityForResult(nextActivity, 1800, options.toBundle());
                    } else {
                        ((Activity) callerContext).startActivityForResult(nextActivity, 1800);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("openEditShippingAddress", e);
        }
    }

    /**
     * Joins the non-empty parts with ", " in this order: street address, city, state, country
     * name, postal code. Then it adds the phone on a new line after the localized phone label.
     * Compact mode drops state, postal code and phone. For example, "12 Main St", "Lyon",
     * "France", "69001" and phone "555" give "12 Main St, Lyon, France, 69001", a newline, then
     * "<label>: 555"; in compact mode the result is "12 Main St, Lyon, France". A null address
     * throws, which is caught, and "" is returned.
     */
    public static String addressToShippingAddress(Context context, Address address, boolean isCompact) {
        String shippingAddress = "";
        try {
            String line1 = "", line2 = "";
            if (Utilities.isNotEmpty(address.getAddress())) {
                line1 = address.getAddress();
            }
            if (Utilities.isNotEmpty(address.getCity())) {
                if (Utilities.isNotEmpty(line1)) {
                    line1 += ", " + address.getCity();
                } else {
                    line1 = address.getCity();
                }
            }
            if (!isCompact && Utilities.isNotEmpty(address.getState())) {
                if (Utilities.isNotEmpty(line1)) {
                    line1 += ", " + address.getState();
                } else {
                    line1 = address.getState();
                }
            }
            Country c = address.getCountry();
            if (c != null && Utilities.isNotEmpty(c.getName())) {
                if (Utilities.isNotEmpty(line1)) {
                    line1 += ", " + c.getName();
                } else {
                    line1 = c.getName();
                }
            }
            if (!isCompact && Utilities.isNotEmpty(address.getPostalCode())) {
                if (Utilities.isNotEmpty(line1)) {
                    line1 += ", " + address.getPostalCode();
                } else {
                    line1 = address.getPostalCode();
                }
            }
            if (!isCompact && Utilities.isNotEmpty(address.getPhone())) {
                if (Utilities.isNotEmpty(line1)) {
                    line2 = line1 + "\n" + context.getString(R.string.phone) + ": " + address.getPhone();
                } else {
                    // With no other parts, the result begins with a newline before the phone line.
                    line2 = "\n" + context.getString(R.string.phone) + ": " + address.getPhone();
                }
                line1 = line2;
            }
            shippingAddress = line1;
        } catch (Exception e) {
        }

        return shippingAddress;
    }
}
