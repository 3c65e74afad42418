/*
 * Shows a settings list with two rows: a PayPal row built with the stored PayPal payment account,
 * and a shipping-addresses row. onCreate builds the header bar and the adapter around the shared
 * data list. updateUI clears and refills that list on creation and again on every onResume, so
 * rows reflect changes made in screens opened from here. Row taps pass a one-second throttle and
 * reach clickOnRowObject, which dispatches on the row's action code. onDeleteAccountClick opens an
 * expand dialog that reports to ExpandHandler, and both back paths end in finishAccount.
 */
package com.dalvenia.android.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.general.GeneralAdapter;
import com.dalvenia.android.general.RowObject;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.payment.PaymentAccount;
import com.dalvenia.android.paypal.PayPalUtilities;
import com.dalvenia.android.shippingaddresses.ShippingAddressUtilities;
import com.dalvenia.android.ui.IconColorChanger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Account extends Activity {
    /**
     * Holds this Activity so anonymous listeners and helper calls can pass it as the context.
     */
    private Activity activity = this;

    private ListView listView;
    private GeneralAdapter adapter;
    private ArrayList<RowObject> data = null;
    private RelativeLayout backLayout;
    private ImageView backButton;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Time in ms of the last accepted row tap; starting at 0 lets the first tap pass the
     * one-second check.
     */
    private long lastClickTime = 0;

    /**
     * Created at the end of onCreate; onDeleteAccountClick hands it to the dialog, so it is null
     * until onCreate finishes.
     */
    private ExpandHandler expandHandler = null;

    /**
     * On API 21+ slides the screen in from the right, and the null reenter transition means
     * returning here plays no slide. It must run before setContentView, because requestFeature
     * fails once content is set; any exception is swallowed and default animations stay.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slideTransition = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slideTransition);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {
                
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies Utilities.getConfig to the base resources before any string or layout is loaded,
        // so getString and inflation below use that configuration.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(activity), getBaseContext().getResources().getDisplayMetrics());
        setupWindowAnimations();
        setContentView(R.layout.default_listview_layout);

        Utilities.handleWindow(activity, getWindow());

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Pull-to-refresh stays off; the shared list layout includes it, but this screen has
        // nothing to reload.
        swipeLayout.setEnabled(false);

        View header = getLayoutInflater().inflate(R.layout.bar_header_layout, null);

        TextView title = (TextView) header.findViewById(R.id.title);
        title.setText(getString(R.string.account));

        backButton = (ImageView) header.findViewById(R.id.backButton);
        Bitmap backBitmap = IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), activity, R.drawable.left_arrow_white);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(activity, backBitmap));
        backLayout = (RelativeLayout) header.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // updateUI runs before the adapter exists; its null check skips notifyDataSetChanged, and
        // the adapter then wraps the already filled list.
        data = new ArrayList<RowObject>();
        updateUI();
        adapter = new GeneralAdapter(Account.this, data);

        listView = (ListView) findViewById(R.id.listView);
        // Added as a non-selectable header before setAdapter, so taps on it never reach the item
        // listener.
        listView.addHeaderView(header, null, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                long curClickTime = System.currentTimeMillis();

                // ignore clicks that come less than a second after the previous one
                long diff = (curClickTime - lastClickTime);
                // Example: taps at 5000 and 5800 ms give diff 800, so the second is dropped and
                // lastClickTime stays 5000; a tap at 6100 gives 1100 and passes.
                if (diff > 1000L) {
                    lastClickTime = curClickTime;
                    try {
                        // The list's header-aware lookup maps position past the header row; a
                        // failed lookup or cast is swallowed and the tap does nothing.
                        RowObject rowObject = (RowObject) parent.getItemAtPosition(position);
                        clickOnRowObject(rowObject);
                    } catch (Exception e) {

                    }
                }
            }
        });


        listView.setAdapter(adapter);

        expandHandler = new ExpandHandler(Account.this);
    }

    /**
     * Holds the activity weakly so a queued message does not keep a finished screen alive; keyCode
     * and keyID fall back to -1 when the bundle lacks them.
     */
    private static class ExpandHandler extends Handler {
        private final WeakReference<Activity> activity;

        public ExpandHandler(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            if (message != null) {
                Bundle bundle = message.getData();
                if (bundle != null) {
                    Activity activity = this.activity.get();

                    int keyCode = bundle.getInt("keyCode", -1);
                    int keyId = bundle.getInt("keyID", -1);
                }
            }
        }
    }

    /**
     * update the items in the listView with the new data
     */
    public void updateUI() {
        // Clears and refills the same list object, because the adapter keeps a reference to it; a
        // new list would not be seen by the adapter.
        try {
            if (data != null) {
                data.clear();
            } else {
                data = new ArrayList<RowObject>();
            }


            // The stored PayPal account is read on every call, so the row picks up an account
            // saved after PayPal connect.
            RowObject payPalRow = new RowObject(ACTION_PAYPAL, getString(R.string.paypal), MySharedPreferences.getPaymentAccountByType(activity, PaymentAccount.TYPE_PAYPAL)).setSubTitleColor(R.color.color_tertiary);
            data.add(payPalRow);

            RowObject shippingAddressesRow = new RowObject(ACTION_SHIPPING_ADDRESSES, getString(R.string.shipping_addresses));
            data.add(shippingAddressesRow);


            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows after returning from the PayPal or shipping-address screens.
        updateUI();
    }

    /**
     * Codes stored in each RowObject's action and matched in clickOnRowObject.
     */
    public static final int ACTION_PAYPAL = 0;
    public static final int ACTION_DELETE_ACCOUNT = 1;
    public static final int ACTION_SHIPPING_ADDRESSES = 2;

    /**
     * implement the click function for each row
     */
    public void clickOnRowObject(RowObject rowObject) {
        if (rowObject != null) {
            try {
                int action = rowObject.getAction();

                // Only the PayPal and shipping-address codes open a screen; any other code does
                // nothing, and exceptions are swallowed.
                if (action == ACTION_PAYPAL) {
                    PayPalUtilities.openPayPalConnect(activity);
                    AnalyticsUtilities.logEvent(activity, "Payment Connect With PayPal Account");
                } else if (action == ACTION_SHIPPING_ADDRESSES) {
                    ShippingAddressUtilities.openViewShippingAddresses(activity);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds two dialog items: the message title in the secondary color at 15sp, and the delete
     * item. Both are shown centred, and the dialog's messages go to expandHandler.
     */
    public void onDeleteAccountClick(Context context) {
        String title = getString(R.string.delete_account_message);
        int titleSize = 15;

        ArrayList<ExpandObject> data = new ArrayList<ExpandObject>();
        data.add(new ExpandObject(title, 0, R.color.color_secondary, false).setTitleSizeSp(titleSize));
        data.add(new ExpandObject(getString(R.string.delete_account), 24));
        Utilities.expandDialog(context, expandHandler, data, -1, Gravity.CENTER);
    }

    @Override
    public void onBackPressed() {
        // Routes system back through finishAccount, so it plays the same exit transition as the
        // header's back button.
        finishAccount();
    }

    public void finishAccount() {
        // ActivityCompat plays the exit transition where supported and otherwise finishes
        // normally.
        ActivityCompat.finishAfterTransition(activity);
    }
}
