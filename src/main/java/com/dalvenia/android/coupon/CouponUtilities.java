/*
 * Works out coupon discounts, builds the coupon text shown to users and decides how often a
 * coupon's bottom dialog is shown. The show count is kept in MySharedPreferences as a CouponShow
 * record: one coupon id plus how many times it has been shown. needToShowCouponDialog reads and
 * updates that record, and its limit comes from the stored Configuration. Callers use it to decide
 * whether to call openCouponDialog. openCouponDialog builds and shows the dialog and reports the
 * show through logEvent.
 */
package com.dalvenia.android.coupon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.ui.IconColorChanger;

public class CouponUtilities {

    /**
     * Checks if this Coupon is valid and calculates the price after applying coupon.
     * @param context   (Context) Activity
     * @param coupon    (Coupon) Instance
     * @param price     (Price) Instance
     * @return The new Price with the calculated discount
     */
    public static Price getCouponDiscountFromPriceByPercent(final Context context, final Coupon coupon, final Price price) {

        // Stays null unless every check passes, so callers get null for a missing price, an
        // invalid coupon or an invalid result.
        Price discount = null;

        try {

            // The value -1 in either amount field counts as unset, so no discount is worked out
            // from it.
            if (price != null && price.getAmount() != -1 && price.getAmountDouble() != -1) {

                if (Coupon.isPercentValid(coupon)) {

                    discount = new Price();
                    discount.setCurrencyObject(price.getCurrencyObject());
                    // The percent is cast to double before dividing so that, for example, 20
                    // becomes 0.2 rather than integer 0. A price of 250.0 at 20% gives 50.0, and a
                    // price of 10.0 at 33% gives 3.3.
                    double amountDouble = price.getAmountDouble() * ((double) coupon.getPercent() / 100);
                    discount.setAmountDouble(amountDouble);
                    // The integer amount is the double truncated toward zero, so 3.3 is stored as
                    // 3.
                    discount.setAmount((int) amountDouble);

                    // A result that Price.isValid rejects is dropped, and the method returns null
                    // instead.
                    if (!Price.isValid(discount)) {
                        discount = null;
                    }
                }
            }

        } catch (Exception e) {
            // keep whatever was computed so far
        }

        return discount;
    }

    /**
     * Returns Coupon code
     * @param context   (Context) Activity
     * @param couponCode    (String) Coupon code
     * @return String with coupon code
     */
    public static String getCouponCodeView(final Context context, final String couponCode) {

        String couponCodeView = "";

        // A code that Utilities.isNotEmpty rejects gives an empty string rather than a label with
        // nothing after it.
        if (Utilities.isNotEmpty(couponCode)) {
            couponCodeView = context.getString(R.string.coupon_code) + " " + couponCode;
        }

        return couponCodeView;
    }

    /**
     * Returns percent view
     * @param context   (Context) Activity
     * @param percent   (Integer) Percent value
     * @return String with percent view (40%)
     */
    public static String getCouponPercentView(final Context context, final int percent) {

        String percentView = "";

        // Zero and negative percents give an empty string, while 40 gives "40%".
        if (percent > 0) {
            percentView = percent + "%";
        }

        return percentView;
    }

    /**
     * Returns if this coupon need to be displayed
     * @param context   (Context) Activity
     * @param coupon    (Coupon) Coupon instance
     * @return True or false
     */
    public static boolean needToShowCouponDialog(final Context context, final Coupon coupon) {

        boolean result = false;

        try {

            // A null coupon clears the stored show record, so a later coupon with any id counts as
            // new.
            if (coupon == null) {
                MySharedPreferences.setCouponShow(context, null);

            } else if (Coupon.isValid(coupon)) {

                CouponShow couponShow = MySharedPreferences.getCouponShow(context);

                // A new coupon id restarts the count at 1 and is shown at once.
                if (couponShow == null || couponShow.getId() != coupon.getId()) {
                    MySharedPreferences.setCouponShow(context, new CouponShow(coupon.getId(), 1));
                    result = true;
                } else {

                    // The show limit is read from the stored Configuration, and a default
                    // Configuration is used when none is stored.
                    Configuration configuration = MySharedPreferences.getConfiguration(context);

                    if (configuration == null) {
                        configuration = new Configuration();
                    }

                    int show = couponShow.getNumber();

                    // The count rises only while it is below the limit. With a limit of 3, the
                    // stored count goes 1, 2, 3 across three shows, and the fourth call returns
                    // false.
                    if (show < configuration.getNumOfCouponShows()) {
                        couponShow.setNumber(show+1);
                        MySharedPreferences.setCouponShow(context, couponShow);
                        result = true;
                    }
                }
            }

        } catch (Exception e) {
            // Any failure while reading or writing preferences hides the dialog rather than
            // risking a show that was not counted.
            result = false;
        }

        return result;
    }

    /**
     * Shows coupon bottom dialog
     * @param context       (Context) Activity
     * @param coupon        (Coupon) Coupon to show
     * @param eventType     (Integer) Event type (11 app launch, 12 pre order)
     */
    public static void openCouponDialog(final Context context, final Coupon coupon, final int eventType) {

        try {

            // Coupons that fail Coupon.isValid, null included, show nothing and log nothing.
            if (Coupon.isValid(coupon)) {

                final Dialog dialog = new Dialog(context, R.style.Theme_Expand_List);

                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        // Returning true consumes every key event, so back is the only key that
                        // has any effect on the dialog.
                        return true;
                    }
                });

                dialog.setContentView(R.layout.coupon_dialog_bottom_layout);
                dialog.setCanceledOnTouchOutside(true);

                try {
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                } catch (Exception e) {
                }

                // Touches outside the dialog window are passed to the windows behind it rather
                // than blocked.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // draw system bar backgrounds with custom colors
                if (Build.VERSION.SDK_INT >= 21) {
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.transparent));

                    // The light navigation bar flag and the white bar color are applied only on
                    // API 26 and up.
                    if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT >= 26) {
                        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

                        // set navigation bar color
                        dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.white));
                    }
                }

                ImageView closeBtnIv = (ImageView) dialog.findViewById(R.id.close);
                Bitmap bitmap = IconColorChanger.getBitmapByColor(context.getResources().getColor(R.color.color_primary), context, R.drawable.x_full_circle_white);
                closeBtnIv.setImageBitmap(bitmap);

                closeBtnIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                TextView titleTv = (TextView) dialog.findViewById(R.id.title);

                // When the title or description is empty, the text from the layout is left as it
                // is.
                if (Utilities.isNotEmpty(coupon.getTitle())) {
                    titleTv.setText(coupon.getTitle());
                }

                TextView descriptionTv = (TextView) dialog.findViewById(R.id.description);

                if (Utilities.isNotEmpty(coupon.getDescription())) {
                    descriptionTv.setText(coupon.getDescription());
                }

                Button btn = (Button) dialog.findViewById(R.id.button);

                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // The event is logged before the dialog is shown, so a failure in show still
                // leaves the event recorded.
                logEvent(context, eventType);
                dialog.show();
            }

        } catch (Exception e) {
            // Any failure while building the dialog is only logged, and the caller is not told.
            Utilities.logCat("openCouponDialog", e);
        }
    }

    /***
     * Log GA event
     * @param context context
     * @param event event type (11 app launch, 12 pre order)
     */
    public static void logEvent(Context context, int event){
        // Only 11 and 12 map to analytics events, and any other value logs nothing.
        switch (event) {

            case 11:
                try {
                    AnalyticsUtilities.logEvent(context, "Coupon Show App Launch");
                } catch (Exception e) {
                }
                break;

            case 12:
                try {
                    AnalyticsUtilities.logEvent(context, "Coupon Show Pre Order");
                } catch (Exception e) {
                }
                break;
        }
    }
}
