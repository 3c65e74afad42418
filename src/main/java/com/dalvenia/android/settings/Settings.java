/*
 * Shows the settings screen as a ListView of RowObject rows. onCreate builds the header and
 * adapter, and onResume calls updateUI, which refills the shared data list with section headers
 * and action rows and then notifies the adapter. A tap on a row passes a one-second debounce and
 * reaches clickOnRowObject, which dispatches on the row's action code to share, mail, web view or
 * other screens. Logout opens a confirmation dialog whose result comes back through ExpandHandler,
 * where code 15 broadcasts a logout and closes the screen with a slide transition.
 */
package com.dalvenia.android.settings;

import android.app.Activity;
import android.content.Context;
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
import com.dalvenia.android.general.GeneralAdapter;
import com.dalvenia.android.general.RowObject;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.profile.ProfileUtilities;
import com.dalvenia.android.ui.IconColorChanger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Settings extends Activity {

    /**
     * Holds the activity itself. Some click cases pass it where others pass this, and both refer
     * to the same object.
     */
    private Activity activity = this;

    private TextView title, followUs;
    private SwipeRefreshLayout swipeLayout;
    private ImageView backButton;
    private RelativeLayout backLayout, facebookLayout, instagramLayout, twitterLayout;

    private ListView listView;
    private GeneralAdapter adapter;
    /**
     * This is the one list the adapter is built on. updateUI clears and refills it in place so the
     * adapter keeps seeing it.
     */
    private ArrayList<RowObject> data = null;
    /**
     * Created at the end of onCreate and passed to the logout dialog, which reports the chosen
     * item back through it.
     */
    private ExpandHandler expandHandler = null;

    private Configuration configuration = null;

    /**
     * Time of the last accepted row tap, in milliseconds, used by the one-second debounce in the
     * item click listener.
     */
    private long lastClickTime = 0;


    /**
     * Action codes stored in each RowObject and matched in clickOnRowObject. Every code must stay
     * distinct, or the switch there will not compile.
     */
    public static final int ACTION_INVITE_FRIENDS = 0;
    public static final int ACTION_LANGUAGE = 1;
    public static final int ACTION_SEND_US_A_MESSAGE = 2;
    public static final int ACTION_TERMS = 3;
    public static final int ACTION_LOGOUT = 4;
    public static final int ACTION_VERSION = 5;
    public static final int ACTION_CURRENCY = 6;
    public static final int ACTION_ACCOUNT = 7;
    public static final int ACTION_PAYMENT_POLICY_AND_FEES = 8;
    public static final int ACTION_PRIVACY_POLICY = 9;
    public static final int ACTION_FAQ = 10;
    public static final int ACTION_PROMOTE_YOUR_CLOSET = 11;
    public static final int ACTION_BECOME_SELLER = 12;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig to the base resources before any
        // layout or string is loaded, so the views inflated and the getString calls below use it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        // Runs before setContentView because requestFeature, which is called inside, is only
        // accepted before content is added to the window.
        setupWindowAnimations();
        setContentView(R.layout.default_listview_layout);
        Utilities.handleWindow(activity, getWindow());

        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Pull-to-refresh stays off; the rows are rebuilt in onResume instead.
        swipeLayout.setEnabled(false);

        // The header bar is inflated without a parent and added to the list as its first row, so
        // it scrolls with the settings.
        final View headerView = getLayoutInflater().inflate(R.layout.bar_header_layout, null);
        title = headerView.findViewById(R.id.title);
        updateTitle();
        backButton = headerView.findViewById(R.id.backButton);
        // Tints the white left-arrow bitmap with the primary color and uses the result as the back
        // button background.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));
        backLayout = headerView.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSettings();
            }
        });

        data = new ArrayList<>();
        adapter = new GeneralAdapter(this, data);
        listView = findViewById(R.id.listView);
        // Added before setAdapter, which ListView requires on platform versions before KitKat. The
        // header takes position 0 with no data, so getItemAtPosition returns null for it and the
        // null check below skips it.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long now = System.currentTimeMillis();
                // Debounce: with lastClickTime at 5000, a tap at 5600 is dropped (600 is not over
                // 1000) and one at 6100 is accepted. The time is stored only when a clickable row
                // is handled, so taps on section headers do not start the window.
                if (now - lastClickTime > 1000) {
                    try {
                        // The cast and the action both run inside the try, so any exception they
                        // raise is dropped and the tap has no further effect.
                        RowObject item = (RowObject) parent.getItemAtPosition(position);
                        if (item != null && item.getClickable()) {
                            lastClickTime = now;
                            clickOnRowObject(item);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        });
        listView.setAdapter(adapter);

        // Falls back to a new Configuration when none is stored, so the field is never null after
        // onCreate.
        this.configuration = MySharedPreferences.getConfiguration(this);
        if (this.configuration == null) {
            this.configuration = new Configuration();
        }

        expandHandler = new ExpandHandler(this);
    }


    /**
     * Binds the follow-us label and the three social layouts inside the given view. A null view is
     * ignored, and an exception from a missing view stops the binding without being reported.
     */
    public void createFooter(View v) {
        try {
            if (v != null) {
                followUs = v.findViewById(R.id.followUs);
                followUs.setText(getString(R.string.follow_us));
                facebookLayout = v.findViewById(R.id.facebookLayout);
                facebookLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                instagramLayout = v.findViewById(R.id.instagramLayout);
                instagramLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                twitterLayout = v.findViewById(R.id.twitterLayout);
                twitterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        } catch (Exception ex) {
        }
    }


    public void updateFooter() {
        // followUs is only set once createFooter has run, so until then this does nothing.
        if (followUs != null) {
            followUs.setText(getString(R.string.follow_us));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume refreshes the language and currency values after the user
        // returns from the screens that change them.
        updateUI();
    }

    public void updateTitle() {
        if (title != null) {
            title.setText(getString(R.string.settings));
        }
    }

    /**
     * Rebuilds all rows in a fixed order: four section headers (style 2 and not clickable, so the
     * click listener ignores them), each followed by its action rows. If an exception occurs, the
     * rows added so far stay in the list and the adapter is not notified.
     */
    public void updateUI() {
        try {
            updateTitle();
            updateFooter();
            if (data != null) {
                // Clearing in place keeps the same list the adapter holds, so notifyDataSetChanged
                // shows the new rows.
                data.clear();
            } else {
                data = new ArrayList<>();
            }
            data.add(new RowObject().setStyle(2).setTitle(getString(R.string.personal)).setClickable(false));
            data.add(new RowObject(ACTION_ACCOUNT, getString(R.string.account)));
            // The language and currency rows show the current choice as extra text, read afresh on
            // each rebuild.
            data.add(new RowObject(ACTION_LANGUAGE, getString(R.string.language)).setExtraText(Utilities.getLanguageView(this)));
            data.add(new RowObject(ACTION_CURRENCY, getString(R.string.currency)).setExtraText(Utilities.getCurrencyDescription(this)));
            data.add(new RowObject().setStyle(2).setTitle(getString(R.string.share)).setClickable(false));
            data.add(new RowObject(ACTION_INVITE_FRIENDS, getString(R.string.invite_friends)));
            data.add(new RowObject().setStyle(2).setTitle(getString(R.string.guides)).setClickable(false));
            data.add(new RowObject(ACTION_PROMOTE_YOUR_CLOSET, getString(R.string.promote_your_closet)));
            data.add(new RowObject(ACTION_BECOME_SELLER, getString(R.string.become_seller)));
            data.add(new RowObject(ACTION_FAQ, getString(R.string.faq)));
            data.add(new RowObject(ACTION_PAYMENT_POLICY_AND_FEES, getString(R.string.payment_policy_and_fees)));
            data.add(new RowObject().setStyle(2).setTitle(getString(R.string.support)).setClickable(false));
            data.add(new RowObject(ACTION_SEND_US_A_MESSAGE, getString(R.string.send_us_a_message)));
            data.add(new RowObject(ACTION_TERMS, getString(R.string.terms_and_conditions)));
            data.add(new RowObject(ACTION_PRIVACY_POLICY, getString(R.string.privacy_policy)));
            // The version row shows the version label, the app_version string and, in parentheses,
            // the version code from Utilities.getVersionCode.
            data.add(new RowObject(ACTION_VERSION, getString(R.string.version) + " " + getString(R.string.app_version) + " (" + Utilities.getVersionCode(this) + ")"));
            data.add(new RowObject(ACTION_LOGOUT, getString(R.string.logout)));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Dispatches on the row's action code. Web-page rows open a web view titled with the row's
     * label and loaded from a URL kept in MySharedPreferences. A code with no case does nothing,
     * and a null row is ignored.
     */
    public void clickOnRowObject(RowObject rowObject) {
        if (rowObject != null) {
            switch (rowObject.getAction()) {
                case ACTION_LOGOUT:
                    onLogoutClick(this);
                    break;
                case ACTION_INVITE_FRIENDS:
                    Utilities.share(this, getString(R.string.app_name), Utilities.getShareText(this));
                    break;
                case ACTION_SEND_US_A_MESSAGE:
                    Utilities.mailTo(this, MySharedPreferences.getInfoEmail(this), null, null);
                    break;
                case ACTION_TERMS:
                    Utilities.openLoadWebView(this, getString(R.string.terms_and_conditions), MySharedPreferences.getTermsUrl(this));
                    break;
                case ACTION_LANGUAGE:
                    SettingsUtilities.openLanguage(this);
                    break;
                case ACTION_CURRENCY:
                    SettingsUtilities.openCurrencies(this);
                    break;
                case ACTION_ACCOUNT:
                    SettingsUtilities.openAccount(this);
                    break;
                case ACTION_PRIVACY_POLICY:
                    Utilities.openLoadWebView(activity, getString(R.string.privacy_policy), MySharedPreferences.getPrivacyPolicyUrl(activity));
                    break;
                case ACTION_PAYMENT_POLICY_AND_FEES:
                    Utilities.openLoadWebView(activity, getString(R.string.payment_policy_and_fees), MySharedPreferences.getGettingPaidAndFeesUrl(activity));
                    break;
                case ACTION_FAQ:
                    Utilities.openLoadWebView(activity, getString(R.string.faq), MySharedPreferences.getFaqUrl(activity));
                    break;
                case ACTION_PROMOTE_YOUR_CLOSET:
                    ProfileUtilities.openPromoteProfile(activity);
                    break;
                case ACTION_BECOME_SELLER:
                    Utilities.openLoadWebView(activity, getString(R.string.become_seller), MySharedPreferences.getBecomeSellerUrl(activity));
                    break;


            }
        }
    }

    /**
     * Opens a centered dialog with a light-gray are-you-sure line under code 0 and a logout item
     * under code 15. ExpandHandler acts only on 15, so the two values must stay in step.
     */
    public void onLogoutClick(Context context) {
        ArrayList<ExpandObject> items = new ArrayList<>();
        items.add(new ExpandObject(getString(R.string.are_you_sure), 0, R.color.light_gray, false));
        items.add(new ExpandObject(getString(R.string.logout), 15));
        Utilities.expandDialog(context, expandHandler, items, -1, Gravity.CENTER);
    }

    @Override
    public void onBackPressed() {
        finishSettings();
    }

    public void finishSettings() {
        // finishAfterTransition lets the slide transition play where the platform supports it
        // before the activity closes.
        ActivityCompat.finishAfterTransition(this);
    }

    private void setupWindowAnimations() {
        // Window transitions exist from Lollipop onward. On older versions no animation is set up,
        // and any failure here is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
                // Enable content transitions for this window.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                // Set up enter animation.
                getWindow().setEnterTransition(slide);
                // No reenter animation.
                getWindow().setReenterTransition(null);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Handler for Logout Dialog
     */
    private static class ExpandHandler extends Handler {
        /**
         * Held weakly so that a pending dialog result does not keep a finished Settings activity
         * in memory.
         */
        private final WeakReference<Activity> activity;

        /**
         * The no-argument Handler constructor binds to the calling thread's looper. The handler is
         * created in onCreate, so its messages run on the main thread.
         */
        public ExpandHandler(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle data = msg.getData();
                if (data != null) {
                    Activity act = activity.get();
                    // Both values default to -1 when the bundle lacks them. A keyCode of -1 means
                    // no item was chosen, and nothing happens.
                    int keyCode = data.getInt("keyCode", -1);
                    int keyID = data.getInt("keyID", -1);
                    if (keyCode != -1) {
                        switch (keyCode) {
                            case 15:
                                try {
                                    // Broadcasts the logout action, then closes the screen. If the
                                    // activity was collected, act is null and the call throws; the
                                    // catch absorbs that, as it would an activity that is not a
                                    // Settings and fails the cast.
                                    Utilities.broadcast(act, "com.dalvenia.android.BROADCAST_LOGOUT");
                                    ((Settings)act).finishSettings();
                                } catch (Exception ex) {
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

}
