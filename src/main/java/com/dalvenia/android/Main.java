/*
 * Hosts the app's main screen: a two-page pager with the primary page and the chat-rooms page,
 * where swiping is turned off. It turns launch extras, app-internal broadcasts and server replies
 * into refreshes and badge updates on those pages. onCreate reads the launch intent to choose the
 * starting page and sub-tab and to queue delayed follow-ups: deep link resolution, agreements, an
 * app dialog, a badge fetch and a coupon dialog. It then registers fifteen not-exported receivers,
 * which onDestroy unregisters. AsyncTasks fetch deep links and badge counts and perform logout,
 * handing results back on the UI thread. Location runs through a GoogleApiClient connected in
 * onStart and disconnected in onStop; updates are requested in onResume or onConnected, stopped in
 * onPause, and valid fixes are saved to shared preferences.
 */
package com.dalvenia.android;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalvenia.android.agreements.Agreement;
import com.dalvenia.android.agreements.AgreementsUtilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.appdialog.AppDialogUtilities;
import com.dalvenia.android.camera.PhotosUtilities;
import com.dalvenia.android.chat.ChatUtilities;
import com.dalvenia.android.chatroom.ChatRoom;
import com.dalvenia.android.chatroom.ChatRoomTab;
import com.dalvenia.android.coupon.Coupon;
import com.dalvenia.android.coupon.CouponUtilities;
import com.dalvenia.android.deeplink.DeepLink;
import com.dalvenia.android.images.ImageDataDB;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.notifications.MiniNotification;
import com.dalvenia.android.objects.Badge;
import com.dalvenia.android.objects.UpdateBadgeConfig;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.preferences.Preferences;
import com.dalvenia.android.product.ProductInfo;
import com.dalvenia.android.profile.ProfileUtilities;
import com.dalvenia.android.pushnotifications.PushNotificationsUtilities;
import com.dalvenia.android.ui.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The activity is its own connection callback, connection-failure listener and fused location
 * listener. So the client built in buildGoogleApiClient and the update request in locationUpdates
 * both call back into this class.
 */
public class Main extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Alias for this, so the anonymous receivers and Runnables can pass the activity without
     * writing Main.this.
     */
    private Activity activity = this;
    /**
     * Built in onCreate before any receiver is registered; the receivers, updateTab and
     * updateBadge still check it for null before casting its pages to Primary or ChatRoomTab.
     */
    private BaseTabAdapter mAdapter = null;
    /**
     * A pager subclass whose setPagingEnabled(false) is used in onCreate, so the page changes only
     * through setCurrentItem calls in this class.
     */
    private CustomViewPager mViewPager = null;
    /**
     * Index of the current pager page, TAB_PRIMARY or TAB_CHAT_ROOMS. It is set from the launch
     * notification, kept in step by the page change listener, and read by onBackPressed and
     * updateBadge.
     */
    private int tabPosition = 0;
    /**
     * Sub-tab of the primary page chosen by the launch notification. onCreate applies it only when
     * it differs from the feed default.
     */
    private int childTabPosition = Primary.TAB_FEED; // for Notifications
    /**
     * The notification parcel from the launch intent; its type decides the starting page in
     * onCreate.
     */
    private MiniNotification miniNotification = null;
    /**
     * Deep link from the launch intent, separate from any deep link inside a notification; it is
     * resolved by GetDeepLinkTask only when its link string is not empty.
     */
    private DeepLink deepLink = null;
    /**
     * Status passed in by the launch intent; it is 1 when the extra is missing and is checked once
     * in onCreate to decide whether a server-exception screen must open.
     */
    private int serverStatus = 1;

    /**
     * Agreements the user still has to sign, from the launch intent; they open after a 5 second
     * delay when AgreementsUtilities accepts the list.
     */
    private ArrayList<Agreement> unsignedAgreements = null;
    /**
     * Callback string from the launch intent; when not empty, the app dialog activity opens with
     * it 2 seconds after onCreate.
     */
    private String appDialogCallback = null;

    /**
     * Used as the pager's offscreen page limit; with only two pages, both stay created while the
     * other one is showing. The index constants follow the pager order.
     */
    public static final int TABS_NUMBER = 2;
    public static final int TAB_PRIMARY = 0;
    public static final int TAB_CHAT_ROOMS = 1;

    private long mLastClickTime = 0;

    /**
     * Created in onCreate and shown by LogoutTask while the logout call runs.
     */
    private MyProgressDialog myProgressDialog = null;

    // location vars
    public static String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Latest location fix; displayLocation overwrites it with the fused provider's last known
     * location before saving it.
     */
    private Location mLastLocation;
    /**
     * Built only when Play services are available. It is null otherwise, so each lifecycle use
     * checks it or sits inside a try.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Replaced on every createLocationRequest call; locationUpdates reads whichever request is
     * current at the time it is called.
     */
    private LocationRequest mLocationRequest;
    // Intervals - in milliseconds
    private static int UPDATE_INTERVAL_DEFAULT = 60 * 1000; //1 min
    /**
     * Default mode: an update every 60 s, none faster than every 30 s, and only after at least 100
     * m of movement, at balanced power accuracy.
     */
    private static int FASTEST_INTERVAL_DEFAULT = 30 * 1000; //30 sec
    private static int DISPLACEMENT_DEFAULT = 100; // 100 meters

    /**
     * Fast mode, used by onResume when no valid location is saved: 1 s intervals, 10 m minimum
     * movement and high accuracy, so a first fix comes quickly.
     */
    private static int UPDATE_INTERVAL_FAST = 1 * 1000;  // 1 sec
    private static int FASTEST_INTERVAL_FAST = 1 * 1000; // 1 sec
    private static int DISPLACEMENT_FAST = 10; // 10 meters

    /**
     * Cleared by the first onResume, so the refresh for notifications received in the background
     * is skipped right after onCreate and runs only on later resumes.
     */
    private boolean firstTimeOnResume = true;

    /**
     * Reacts to an in-app notification by its type. Types 0 and 2 to 7 reload the notifications
     * sub-tab from the server. Type 1 reloads the chat rooms page. Type 8 reloads notifications
     * and also refetches badges. Negative or other types do nothing.
     */
    private final BroadcastReceiver brMiniNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                MiniNotification miniNotification = intent.getParcelableExtra("extraMiniNotification");
                if (miniNotification != null) {
                    int type = miniNotification.getType();
                    if (type > -1) {
                        switch (type) {
                            case 0:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                updateTab(context, TAB_PRIMARY, Primary.TAB_NOTIFICATIONS, false);
                                break;
                            case 1:
                                // When a chat or the multi chat room screen is open, the
                                // chat-rooms refresh is skipped; only when both flags are false
                                // does the page reload.
                                if (!((MySharedPreferences.getIsChatOpen(context)) || MySharedPreferences.getIsChatRoomMultiOpen(context))) {
                                    updateTab(context, TAB_CHAT_ROOMS, -1, false);
                                }
                                break;
                            case 8:
                                updateTab(context, TAB_PRIMARY, Primary.TAB_NOTIFICATIONS, false);
                                // Posting defers the badge fetch until this onReceive has
                                // returned, and runs it on the main thread's looper.
                                new Handler().post(new Runnable () {
                                    @Override
                                    public void run() {
                                        launchGetBadgesTask(activity);
                                    }
                                });
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                Utilities.logCat("handleBroadcastMessage", e);
            }
        }
    };

    /**
     * Redraws the four primary sub-tabs and the chat rooms page with local set to true. For the
     * chat rooms page this calls updateLocal instead of updateServer.
     */
    private final BroadcastReceiver brUpdateLocal = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                if (mAdapter != null) {
                    updateTab(context, TAB_PRIMARY, Primary.TAB_FEED, true);
                    updateTab(context, TAB_PRIMARY, Primary.TAB_EXPLORE, true);
                    updateTab(context, TAB_PRIMARY, Primary.TAB_NOTIFICATIONS, true);
                    updateTab(context, TAB_PRIMARY, Primary.TAB_PROFILE, true);
                    updateTab(context, TAB_CHAT_ROOMS, -1, true);
                }
            } catch (Exception ignored) {}
        }
    };

    /**
     * Reloads the chat rooms page from the server, unless the multi chat room screen is open.
     */
    private final BroadcastReceiver brUpdateChat = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                if (!(MySharedPreferences.getIsChatRoomMultiOpen(context))) {
                    if (mAdapter != null) {
                        updateTab(context, TAB_CHAT_ROOMS, -1, false);
                    }
                }
            } catch (Exception ignored) {}
        }
    };

    /**
     * A logout broadcast from anywhere in the app runs the same LogoutTask as a direct call to
     * launchLogoutTask.
     */
    private final BroadcastReceiver brLogout = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                launchLogoutTask(Main.this);
            } catch (Exception ignored) {}
        }
    };

    private final BroadcastReceiver brLocationServiceDisable = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                // do nothing
            } catch (Exception ignored) {}
        }
    };

    /**
     * Redraws only the profile sub-tab from local data.
     */
    private final BroadcastReceiver brUpdateProfile = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                if (mAdapter != null) {
                    updateTab(context, TAB_PRIMARY, Primary.TAB_PROFILE, true);
                }
            } catch (Exception ignored) {}
        }
    };

    /**
     * A currency change reloads the profile sub-tab with local false and mode 0.
     */
    private final BroadcastReceiver brUpdateCurrency = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                if (mAdapter != null) {
                    updateTab(context, TAB_PRIMARY, Primary.TAB_PROFILE, false, 0);
                }
            } catch (Exception ignored) {}
        }
    };

    /**
     * After a successful purchase, the badge counts are fetched again on the next main-loop turn.
     */
    private final BroadcastReceiver brOrderPurchaseSuccessful = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        launchGetBadgesTask(activity);
                    }
                });
            } catch (Exception ignored) {}
        }
    };

    /**
     * Both extras default to -1, and the save result is forwarded to the primary page only when
     * both were sent. For example, productId 42 with save 1 calls afterProductSave, while a
     * missing extraSave drops the broadcast.
     */
    private final BroadcastReceiver brProductSave = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                long productId = intent.getLongExtra("extraProductId", -1);
                int save = intent.getIntExtra("extraSave", -1);
                if (mAdapter != null) {
                    if (productId != -1 && save != -1) {
                        Primary primary = (Primary)mAdapter.getItem(TAB_PRIMARY);
                        primary.afterProductSave(context, productId, save);
                    }
                }
            } catch (Exception ignored) {}
        }
    };

    /**
     * The sender code picks how the feed is redrawn from local data. Sender 1 uses the default
     * mode -1, sender 2 uses mode 0 and sender 3 uses mode 1; any other value skips the redraw.
     */
    private final BroadcastReceiver brProductLike = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                long productId = intent.getLongExtra("extraProductId", -1);
                int like = intent.getIntExtra("extraLike", -1);
                int whoFiredBroadcast = intent.getIntExtra("extraWhoFiredBroadcast", -1);
                switch (whoFiredBroadcast) {
                    case 1:
                        updateTab(context, TAB_PRIMARY, Primary.TAB_FEED, true);
                        break;
                    case 2:
                        updateTab(context, TAB_PRIMARY, Primary.TAB_FEED, true, 0);
                        break;
                    case 3:
                        updateTab(context, TAB_PRIMARY, Primary.TAB_FEED, true, 1);
                        break;
                }

                // Outside the switch, so the liked-items list is marked for reload whatever the
                // sender code was.
                MySharedPreferences.setNeedToRefreshLikedItems(activity, true);

            } catch (Exception ignored) {}
        }
    };

    /**
     * Passes the product update straight to the primary page, which decides what to refresh.
     */
    private final BroadcastReceiver brProductUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                if (mAdapter != null) {
                    Primary primary = (Primary)mAdapter.getItem(TAB_PRIMARY);
                    primary.onProductUpdate(context);
                }
            } catch (Exception ignored) {}
        }
    };

    /**
     * Key codes 29 and 30 both reload the feed from the server; every other code, including the -1
     * default, is ignored.
     */
    private final BroadcastReceiver brStories = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                int keyCode = intent.getIntExtra("keyCode", -1);
                switch (keyCode) {
                    case 29:
                        if (mAdapter != null) {
                            updateTab(context, TAB_PRIMARY, Primary.TAB_FEED, false);
                        }
                        break;
                    case 30:
                        if (mAdapter != null) {
                            updateTab(context, TAB_PRIMARY, Primary.TAB_FEED, false);
                        }
                        break;
                }
            } catch (Exception e) {}
        }
    };

    /**
     * The extra is read inside onReceive, while the badge is applied on a later main-loop turn; a
     * missing config makes the Runnable do nothing.
     */
    private final BroadcastReceiver brUpdateBadgeConfig = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                final UpdateBadgeConfig updateBadgeConfig = intent.getParcelableExtra("extraUpdateBadgeConfig");
                new Handler().post(new Runnable () {
                    @Override
                    public void run() {
                        if (updateBadgeConfig != null) {
                            updateBadge(updateBadgeConfig.getBadge(), updateBadgeConfig.getParentTabPosition(), updateBadgeConfig.getChildTabPosition(), updateBadgeConfig.getSpecificTabPosition(), updateBadgeConfig.getBadgeType());
                        }
                    }
                });
            } catch (Exception e) {}
        }
    };

    /**
     * Reloads the feed from the server in mode 1 and the explore sub-tab with the default mode.
     */
    private final BroadcastReceiver brUpdateMarketplace = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                if (mAdapter != null) {
                    updateTab(context, TAB_PRIMARY, Primary.TAB_FEED, false, 1);
                    updateTab(context, TAB_PRIMARY, Primary.TAB_EXPLORE, false);
                }
            } catch (Exception ignored) {}
        }
    };

    /**
     * The zero delay still defers opening the dialog until this onReceive has returned.
     */
    private final BroadcastReceiver brAppDialogCallback = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                final String appDialogCallback = intent.getStringExtra("extraAppDialogCallback");
                if (Utilities.isNotEmpty(appDialogCallback)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppDialogUtilities.openAppDialogActivity(activity, appDialogCallback);
                        }
                    }, 0);
                }
            } catch (Exception ignored) {}
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the configuration from Utilities.getConfig to the base resources before
        // setContentView, so the layout is inflated with it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.main_layout);

        // The window is set up right after the content view is in place.
        Utilities.handleWindow(activity, getWindow());

        // The notification type picks the starting page. For example, type 4 sets page TAB_PRIMARY
        // and sub-tab notifications, which the block further down applies. Type 1 selects the chat
        // rooms page. Types not listed keep the defaults: primary page and feed.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                miniNotification = intent.getParcelableExtra("extraMiniNotification");
                if (miniNotification != null) {
                    int type = miniNotification.getType();
                    switch (type) {
                        case 0:
                            // Only a type 0 notification with sub-type 1 carries a DeepLink. It is
                            // handled 500 ms later with a null link string, so its analytics event
                            // has no link attribute.
                            if (miniNotification.getSubType() == 1) {
                                final DeepLink deepLink = (DeepLink)miniNotification.getObject();
                                if (deepLink != null) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleDeepLink(activity, deepLink, null);
                                        }
                                    }, 500);
                                }
                            }
                            tabPosition = TAB_PRIMARY;
                            childTabPosition = Primary.TAB_FEED;
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            tabPosition = TAB_PRIMARY;
                            childTabPosition = Primary.TAB_NOTIFICATIONS;
                            break;
                        case 1:
                            final ChatRoom chatRoom = (ChatRoom)miniNotification.getObject();
                            if (chatRoom != null) {
                                // A chat room id of -1 still switches to the chat rooms page but
                                // opens no chat.
                                if (chatRoom.getId() != -1) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ChatUtilities.openChat(Main.this, chatRoom);
                                        }
                                    }, 500);
                                }
                            }
                            tabPosition = TAB_CHAT_ROOMS;
                            break;
                    }
                }
                // This deep link only has a link string; GetDeepLinkTask later resolves it on the
                // server into a target.
                deepLink = intent.getParcelableExtra("extraDeepLink");
                serverStatus = intent.getIntExtra("extraServerStatus", 1);
                // Its own try, so a failing agreements extra does not skip reading the app dialog
                // callback on the next line.
                try {
                    unsignedAgreements = getIntent().getParcelableArrayListExtra("extraUnsignedAgreements");
                } catch (Exception ignored) {}
                appDialogCallback = intent.getStringExtra("extraAppDialogCallback");
            }
        } catch (Exception ignored) {}

        myProgressDialog = new MyProgressDialog(this, false);

        mAdapter = new BaseTabAdapter(this);
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);

        // With two pages and a limit of 2, neither page is destroyed while off screen.
        mViewPager.setOffscreenPageLimit(TABS_NUMBER);
        mViewPager.setCurrentItem(tabPosition);
        // With paging off, the page changes only through setTabPosition(…, true), onBackPressed or
        // the starting setCurrentItem above.
        mViewPager.setPagingEnabled(false);
        final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Keeps tabPosition equal to the shown page after any setCurrentItem call.
                tabPosition = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        mViewPager.setOnPageChangeListener(onPageChangeListener);

        // Requests the messaging token on each creation and registers it with the server when it
        // arrives.
        getFcmToken(activity);

        try {
            // Every receiver is registered not exported, so only broadcasts from inside this app
            // reach it. All of them are registered after mAdapter is set, and onDestroy
            // unregisters the same fifteen.
            ContextCompat.registerReceiver(this, brUpdateLocal, new IntentFilter("com.dalvenia.android.BROADCAST_UPDATE_LOCAL"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brUpdateChat, new IntentFilter("com.dalvenia.android.BROADCAST_UPDATE_CHAT"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brLogout, new IntentFilter("com.dalvenia.android.BROADCAST_LOGOUT"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brMiniNotification, new IntentFilter("com.dalvenia.android.BROADCAST_MINI_NOTIFICATION"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brLocationServiceDisable, new IntentFilter("com.dalvenia.android.BROADCAST_LOCATION_SERVICE_DISABLE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brUpdateProfile, new IntentFilter("com.dalvenia.android.BROADCAST_UPDATE_PROFILE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brUpdateCurrency, new IntentFilter("com.dalvenia.android.BROADCAST_UPDATE_CURRENCY"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brProductSave, new IntentFilter("com.dalvenia.android.BROADCAST_PRODUCT_SAVE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brProductUpdate, new IntentFilter("com.dalvenia.android.BROADCAST_PRODUCT_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brProductLike, new IntentFilter("com.dalvenia.android.BROADCAST_PRODUCT_LIKE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brOrderPurchaseSuccessful, new IntentFilter("com.dalvenia.android.BROADCAST_ORDER_PURCHASE_SUCCESSFUL"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brStories, new IntentFilter("com.dalvenia.android.BROADCAST_STORIES"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brUpdateBadgeConfig, new IntentFilter("com.dalvenia.android.BROADCAST_UPDATE_BADGE_CONFIG"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brUpdateMarketplace, new IntentFilter("com.dalvenia.android.BROADCAST_UPDATE_MARKETPLACE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, brAppDialogCallback, new IntentFilter("com.dalvenia.android.BROADCAST_APP_DIALOG_CALLBACK"), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception ignored) {}

        // ask to quick enable location service
        try {
            // The client is only built here, and it connects in onStart, which runs after
            // onCreate. The default request made now may be replaced by the fast one in onResume.
            if (checkPlayServices(this)) {
                buildGoogleApiClient();
                createLocationRequest(false);
            }
        } catch (Exception e) {}

        try {
            // Request code 1 here is the case handled in onRequestPermissionsResult, which starts
            // location updates when the permission is granted.
            if (!Utilities.checkLocationPermission(this)) {
                ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, 1);
            }
        } catch (Exception e) {}

        try {
            // Moves the primary page to the sub-tab chosen by the launch notification; the feed is
            // skipped because it is already the default.
            if ((childTabPosition != Primary.TAB_FEED) && (mAdapter != null)) {
                Primary primary = (Primary)mAdapter.getItem(TAB_PRIMARY);
                primary.setTabPosition(childTabPosition, true);
            }
        } catch (Exception e) {}

        // Resolved 300 ms later through GetDeepLinkTask, and only when the link string is not
        // empty.
        if ((deepLink != null) && (Utilities.isNotEmpty(deepLink.getLink()))) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchGetDeepLinkTask(Main.this, deepLink);
                }
            }, 300);
        }

        if (Utilities.isServerExceptionNeedToOpenActivity(serverStatus)) {
            Utilities.checkServerException(activity, serverStatus);
        }

        // The agreements screen opens 5 seconds after creation, and only when AgreementsUtilities
        // accepts the list.
        if (AgreementsUtilities.isAgreementsValid(unsignedAgreements)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AgreementsUtilities.openAgreements(activity, unsignedAgreements);
                }
            }, 5000);
        }

        // First badge fetch, 300 ms after creation; purchases, type 8 notifications and badge
        // broadcasts trigger later ones.
        new Handler().postDelayed(new Runnable () {
            @Override
            public void run() {
                launchGetBadgesTask(activity);
            }
        }, 300);

        if (Utilities.isNotEmpty(appDialogCallback)) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppDialogUtilities.openAppDialogActivity(activity, appDialogCallback);
                    }
                }, 2000);
            } catch (Exception ignored) {}
        }

        // Called last; the coupon dialog itself opens 5 seconds later, if at all.
        showCouponDialog(activity);
    }

    /**
     * Asks Firebase Messaging for the token asynchronously. Only a successful task with a non-null
     * token is sent to registerFCM with code 11; a failed task is dropped without logging.
     */
    public void getFcmToken(final Context context) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        if (task.getResult() != null) {
                            String token = task.getResult();
                            PushNotificationsUtilities.registerFCM(context, 11, token);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Utilities.logCat("getFcmToken", e);
        }
    }

    /**
     * Reads the saved coupon now and lets CouponUtilities decide whether it is due. When it is,
     * that same coupon object is shown 5 seconds later with code 11.
     */
    public void showCouponDialog(final Activity activity) {
        try {
            final Coupon coupon = MySharedPreferences.getCoupon(activity);
            if (CouponUtilities.needToShowCouponDialog(activity, coupon)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CouponUtilities.openCouponDialog(activity, coupon, 11);
                    }
                }, 5000);
            }
        } catch (Exception ignored) {}
    }

    // launch background tasks
    public class GetDeepLinkTask extends AsyncTask<Void, Void, Object[]> {

        /**
         * Used both in doInBackground for preferences and the server call, and in onPostExecute
         * for navigation and error handling.
         */
        private Context context;
        private DeepLink deepLink;
        /**
         * Raw link captured in the background and passed to handleDeepLink, so the analytics event
         * records the link the user opened.
         */
        private String deepLinkStr;

        public GetDeepLinkTask (Context context, DeepLink deepLink) {
            this.context = context;
            this.deepLink = deepLink;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Object[] doInBackground(Void... urls) {

            // If building the request, the call or parsing throws, this default reaches
            // onPostExecute with status 0 and no deep link.
            Object[] responseArray = {0, null};

            try {
                deepLinkStr = deepLink.getLink();

                Map<String, String> parametersMap = new HashMap<String, String>();
                parametersMap.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                // The link is Base64-encoded before being sent as a GET parameter, along with the
                // stored user id.
                parametersMap.put("link", ServerUtilities.stringToBase64(deepLink.getLink(), Base64.DEFAULT));
                String response = ServerUtilities.callServer("getDeepLink", "GET", parametersMap, context, false, null);
                // The parser returns an array with the status first and the resolved DeepLink
                // second.
                responseArray = ParseUtilities.parseGetDeepLink(context, response);
            } catch(Exception ignored) {}
            return responseArray;
        }

        @Override
        protected void onPostExecute(Object[] responseArray) {
            // A null or empty result is reported as status 0 through serverException.
            if ((responseArray != null) && (responseArray.length > 0)) {
                try {
                    int status = (Integer)responseArray[0];
                    // Only when checkServerException returns 1 is element 1 read as a DeepLink and
                    // acted on; other statuses go to serverException.
                    if (Utilities.checkServerException(context, status) == 1) {
                        try {
                            DeepLink deepLink = (DeepLink)responseArray[1];
                            if (deepLink != null) {
                                handleDeepLink(context, deepLink, deepLinkStr);
                            }
                        } catch (Exception ignored) {}
                    }
                    else {
                        Utilities.serverException(context, status);
                    }
                } catch (Exception ignored) {
                    // A failed status cast, for example a non-Integer first element, is also
                    // reported as status 0.
                    Utilities.serverException(context, 0);
                }
            }
            else {
                Utilities.serverException(context, 0);
            }
        }
    }

    public void launchGetDeepLinkTask(Context context, DeepLink deepLink) {
        // The thread-pool executor lets this task run alongside the badge and logout tasks rather
        // than queued behind them.
        new GetDeepLinkTask(context, deepLink).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Acts only on ACTION_TYPE_VIEW links. Target type 0 opens a product and type 1 opens a user
     * profile, and a target id of -1 opens nothing. A "Deeplink Click" event is logged for any
     * non-null deep link, even when nothing opens. The product path casts the context to Activity,
     * so callers must pass an Activity; both callers here do.
     */
    public void handleDeepLink(Context context, DeepLink deepLink, String deepLinkString) {

        if (deepLink != null) {
            try {
                int actionType = deepLink.getActionType();
                switch (actionType) {
                    // open target
                    case DeepLink.ACTION_TYPE_VIEW:
                        int targetType = deepLink.getTargetType();
                        switch (targetType) {
                            // product
                            case 0:
                                if (deepLink.getTargetId() != -1) {
                                    ProductInfo.navigate(((Activity)context), null, null, deepLink.getTargetId(), false);
                                }
                                break;
                            // user profile
                            case 1:
                                if (deepLink.getTargetId() != -1) {
                                    ProfileUtilities.openViewProfile(context, null, deepLink.getTargetId());
                                }
                                break;
                        }
                        break;
                }

                Map<String, Object> eventMap = null;

                // The link attribute is added only when a raw link string exists. That string
                // comes from GetDeepLinkTask; the notification path passes null.
                if (Utilities.isNotEmpty(deepLinkString)) {
                    Utilities.logCat("deepLink: " + deepLinkString);
                    eventMap = new HashMap<String, Object>();
                    eventMap.put("link", deepLinkString);
                }

                // A non-null map here always holds one entry, so this choice is made only by
                // whether a link string was given.
                if ((eventMap != null) && (eventMap.size() > 0)) {
                    AnalyticsUtilities.logEvent(context, "Deeplink Click", eventMap);
                }
                else {
                    AnalyticsUtilities.logEvent(context, "Deeplink Click");
                }
            }
            catch (Exception ignored) {}
        }
    }

    public class GetBadgesTask extends AsyncTask<Void, Void, Object[]> {

        /**
         * Used on the background thread for the request and on the UI thread to report errors.
         */
        private Context context;

        public GetBadgesTask (Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Object[] doInBackground(Void... urls) {

            // If the call or parse throws, status 0 reaches onPostExecute and is reported through
            // serverException.
            Object[] responseArray = {0, null};

            try {
                Map<String, String> parametersMap = new HashMap<String, String>();
                parametersMap.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                String response = ServerUtilities.callServer("getBadges", "GET", parametersMap, context);
                responseArray = ParseUtilities.parseGetBadges(context, response);
                // Turns the parsed badge list into a TreeMap in the background; handleBadges reads
                // it by badge-type keys. A result shorter than two elements is returned
                // unconverted.
                if ((responseArray != null) && (responseArray.length > 1)) {
                    responseArray[1] = Badge.arrayListToTreeMap((ArrayList<Badge>)responseArray[1]);
                }
            } catch(Exception ignored) {}
            return responseArray;
        }

        @Override
        protected void onPostExecute(Object[] responseArray) {
            if ((responseArray != null) && (responseArray.length > 0)) {
                try {
                    int status = (Integer)responseArray[0];
                    // The empty branch is the success path, which falls through to handleBadges
                    // below; any other status is reported and the method returns before touching
                    // the badges.
                    if (Utilities.checkServerException(context, status) == 1) {
                    }
                    else {
                        Utilities.serverException(context, status);
                        return;
                    }
                } catch (Exception ignored) {
                    Utilities.serverException(context, 0);
                    return;
                }

                try {
                    // A wrong type in element 1 makes the cast throw, and the badges are left as
                    // they are.
                    TreeMap<Integer, Badge> badgesTreeMap = (TreeMap<Integer, Badge>)responseArray[1];
                    handleBadges(badgesTreeMap);
                } catch (Exception ignored) {}
            }
            else {
                Utilities.serverException(context, 0);
            }
        }
    }

    /**
     * Errors while starting the task are swallowed, so a failed launch leaves the current badges
     * in place.
     */
    public void launchGetBadgesTask(Context context) {
        try {
            new GetBadgesTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {}
    }

    /**
     * Adds the buy and sell order counts into one orders badge on the profile sub-tab, skipping an
     * entry that is missing or has a negative count. For example, buy 3 and sell -1 give 3, and
     * buy 2 and sell 4 give 6. A null or empty map changes nothing.
     */
    public void handleBadges(TreeMap<Integer, Badge> treeMap) {
        try {
            if ((treeMap != null) && (treeMap.size() > 0)) {

                Badge badgeOrdersBuy = treeMap.get(Badge.TYPE_ORDERS_BUY);
                Badge badgeOrdersSell = treeMap.get(Badge.TYPE_ORDERS_SELL);

                // Final copy of the total, so the anonymous Runnable below can capture it.
                final int badge;
                int totalBadge = 0;

                if ((badgeOrdersBuy != null) && (badgeOrdersBuy.getCount() >= 0)) {
                    totalBadge += badgeOrdersBuy.getCount();
                }

                if ((badgeOrdersSell != null) && (badgeOrdersSell.getCount() >= 0)) {
                    totalBadge += badgeOrdersSell.getCount();
                }

                badge = totalBadge;
                
                // Posted to the main looper; specificTabPosition -1 and TYPE_ORDERS are passed on
                // to Primary.updateBadge.
                new Handler().post(new Runnable () {
                    @Override
                    public void run() {
                        updateBadge(badge, TAB_PRIMARY, Primary.TAB_PROFILE, -1, Badge.TYPE_ORDERS);
                    }
                });
            }
        } catch (Exception ignored) {}
    }

    @Override
    protected void onStart() {
        // Connecting here pairs with the disconnect in onStop; onConnected then reads the last
        // location and starts updates.
        super.onStart();
        if (mGoogleApiClient != null) {
            Utilities.logCat("location - mGoogleApiClient.connect()");
            mGoogleApiClient.connect();
        }
        // The foreground flag stays true from onStart until onStop clears it.
        MySharedPreferences.setAppInForeground(activity, true);
    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * With animation false, only the field changes and the shown page stays as it is; with true,
     * the pager moves and its listener sets the field again.
     */
    public void setTabPosition(int tabPosition, boolean animation) {
        try {
            this.tabPosition = tabPosition;
            if (animation) {
                mViewPager.setCurrentItem(tabPosition);
            }
        } catch (Exception ignored) {}
    }

    // Resuming the periodic location updates
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The result is ignored here; the call only matters for the Play services error dialog
            // it may show.
            checkPlayServices(this);
            if (Utilities.checkLocationServiceAndPermission(this)) {
                LatLng latLng = MySharedPreferences.getLatLng(this);
                // With no saved location, or one that fails checkLonAndLat, the fast request is
                // used to get a fix quickly; otherwise the default request is used.
                if ((latLng == null) || (Utilities.checkLonAndLat(latLng.longitude, latLng.latitude) == false)) {
                    Utilities.logCat("latLng = null or empty");
                    createLocationRequest(true);
                }
                else {
                    Utilities.logCat("latLng: " + latLng.latitude + " ; " + latLng.longitude);
                    createLocationRequest(false);
                }
                // On the first resume the client is usually still connecting, in which case
                // onConnected starts the updates instead.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    startLocationUpdates();
                }
            }
            try {
                // Clears the launcher icon badge each time the screen comes back to the front.
                IconBadge.setIconBadge(getApplicationContext(), IconBadge.ICON_BADGE_CLEAN, true);
            } catch (Exception ignored) {}

            if (firstTimeOnResume) {
                firstTimeOnResume = false;
            }
            else {
                // Notifications that arrived while the app was in the background set this flag. On
                // a later resume it is cleared and both the chat rooms page and the notifications
                // sub-tab reload from the server.
                if (MySharedPreferences.getReceiveNotificationsWhileAppInBg(this)) {
                    MySharedPreferences.setReceiveNotificationsWhileAppInBg(this, false);
                    updateTab(this, TAB_CHAT_ROOMS, -1, false);
                    updateTab(this, TAB_PRIMARY, Primary.TAB_NOTIFICATIONS, false);
                }
            }
        } catch (Exception e) {
            Utilities.logCat("onResume", e);
        }
    }

    // Stopping location updates
    @Override
    protected void onPause() {
        super.onPause();
        Utilities.logCat("location - stopLocationUpdates()");
        // Updates stop whenever the screen leaves the front, and onResume starts them again.
        stopLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only a live client; the foreground flag is then cleared, matching onStart.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        MySharedPreferences.setAppInForeground(activity, false);
    }

    /**
     * Registers this activity as connection and failure listener with the location API added;
     * connect is not called here.
     */
    protected synchronized void buildGoogleApiClient() {
        Utilities.logCat("location - buildGoogleApiClient()");
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    /**
     * Method to verify google play services on the device
     * */
    private boolean checkPlayServices(Activity activity) {
        // Returns true only for SUCCESS. A user-resolvable error also shows the Play services
        // dialog with request code 9000, and any other error is only logged; both return false.
        Utilities.logCat("location - checkPlayServices()");
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(result)) {
                googleApiAvailability.getErrorDialog(activity, result, 9000).show();
            } else {
                Utilities.logCat("This device is not supported.");
            }
            return false;
        }
        return true;
    }

    // Reads the last known location and saves it
    private void displayLocation() {
        // Replaces mLastLocation with the provider's last known location, even when
        // onLocationChanged has just set it. A non-null fix is saved only if checkLonAndLat
        // accepts it. The request is then switched back to default mode, which takes effect at the
        // next locationUpdates call.
        Utilities.logCat("location - displayLocation()");
        try {
            // The call throws if the client is null or not connected; the exception is swallowed,
            // and the previous mLastLocation is kept.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (Exception ignored) {}

        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();
            Utilities.logCat("location - displayLocation: " + latitude + " ; " + longitude);
            if (Utilities.checkLonAndLat(longitude, latitude)) {
                Utilities.logCat("location - saved");
                MySharedPreferences.setLatLng(this, new LatLng(latitude, longitude));
            }
            createLocationRequest(false);
        } else {
            Utilities.logCat("location problem");
        }
    }

    /**
     * Creating Location Request object
     */
    protected void createLocationRequest(boolean fast) {

        // Builds a new request object on each call and registers nothing; the change matters only
        // when locationUpdates next passes mLocationRequest to the provider.
        Utilities.logCat("location - createLocationRequest() - fast: " + fast);

        if (fast) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(UPDATE_INTERVAL_FAST);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL_FAST);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setSmallestDisplacement(DISPLACEMENT_FAST);
        }
        else {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(UPDATE_INTERVAL_DEFAULT);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL_DEFAULT);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            mLocationRequest.setSmallestDisplacement(DISPLACEMENT_DEFAULT);
        }
    }

    // Starting the location updates
    protected void startLocationUpdates() {
        Utilities.logCat("location - startLocationUpdates()");
        // From API 23 location permission is granted at run time, so updates start only once it is
        // held; older versions grant it at install.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationUpdates();
            }
        }
        else {
            locationUpdates();
        }
    }

    protected void locationUpdates() {
        Utilities.logCat("location - locationUpdates()");
        try {
            // This activity is the listener, so fixes arrive in onLocationChanged. Failures, for
            // example with a null client, are logged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            Utilities.logCat("locationUpdates", e);
        }
    }

    // Stopping the location updates
    protected void stopLocationUpdates() {
        try {
            Utilities.logCat("location - stopLocationUpdates()");
            // Called from onPause whether or not updates were started; a null client throws, and
            // the exception is swallowed.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Exception ignored) {}
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connection is only logged, with no retry and no dialog.
        Utilities.logCat("location - Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // On each connection the last known location is saved first, and then periodic updates are
        // requested with the current request.
        Utilities.logCat("location - onConnected()");
        // Once connected with google api, get the location
        displayLocation();
        startLocationUpdates();

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Utilities.logCat("location - onConnectionSuspended()");
        try {
            // Reconnects right away after a suspension; onConnected then restarts the updates.
            mGoogleApiClient.connect();
        } catch (Exception ignored) {}
    }

    @Override
    public void onLocationChanged(Location location) {
        // The new fix is stored, but displayLocation then reads the provider's last location again
        // and saves that.
        Utilities.logCat("location - onLocationChanged()");
        // Assign the new location
        mLastLocation = location;
        displayLocation();
    }

    // LogoutTask
    public class LogoutTask extends AsyncTask<Void, Void, Map<String, Object>> {

        /**
         * Used for preferences and the server call in the background, and for status handling and
         * the splash screen on the UI thread.
         */
        private Context context;

        public LogoutTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress dialog once; onPostExecute dismisses it whatever the result.
            if ((myProgressDialog != null) && (!myProgressDialog.isShowing())) {
                myProgressDialog.show();
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... urls) {

            // Stays null if the request or parse throws, which onPostExecute reports with status
            // 0.
            Map<String, Object> myMap = null;

            try {
                // The logout call sends the user id, session id, stored key, app version string,
                // machine type "0" and build number.
                Map<String, String> parametersMap = new HashMap<String, String>();
                parametersMap.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parametersMap.put("sessionId", MySharedPreferences.getSessionId(context));
                parametersMap.put("originalKey", String.valueOf(MySharedPreferences.getOriginalKey(context)));
                parametersMap.put("version", getString(R.string.app_version));
                parametersMap.put("machineType", "0");
                parametersMap.put("build", String.valueOf(Utilities.getVersionCode(context)));

                String response = ServerUtilities.callServer("logout", "POST", parametersMap, context);
                myMap = ParseUtilities.parseLogout(context, response);

            } catch(Exception ignored) {}

            // Local photos and the image database are cleared in the background whether or not the
            // server logout succeeded.
            try {
                PhotosUtilities.deleteAppDirectory(context);
            } catch (Exception ignored) {}

            try {
                ImageDataDB.getInstance(context).clear();
            } catch (Exception ignored) {}

            return myMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> myMap) {
            if ((myProgressDialog != null) && (myProgressDialog.isShowing())) {
                myProgressDialog.dismiss();
            }
            // Stays 0 when the map is empty or its status entry is missing or not an Integer.
            int status = 0;
            if ((myMap != null) && (myMap.size() > 0)) {
                try {
                    status = (Integer)myMap.get("status");
                } catch (Exception ignored) {}
                // On success it clears the in-memory product, story and follow caches, the
                // Facebook token and profile, the image cache and the shared preferences. Each
                // step is in its own try, so one failure does not stop the rest. Only then does it
                // open the splash screen and finish this activity.
                if (Utilities.checkServerException(context, status) == 1) {
                    try {Dalvenia.clearProductsSave();} catch (Exception ignored) {}
                    try {Dalvenia.clearProductsLikes();} catch (Exception ignored) {}
                    try {Dalvenia.clearProductsStatistics();} catch (Exception ignored) {}
                    try {Dalvenia.clearProductsStatuses();} catch (Exception ignored) {}
                    try {Dalvenia.clearFollowing();} catch (Exception ignored) {}
                    try {Dalvenia.clearStoriesLikes();} catch (Exception ignored) {}
                    try {Dalvenia.clearStoriesStatistics();} catch (Exception ignored) {}
                    try {Dalvenia.clearStoriesSeen();} catch (Exception ignored) {}
                    try {
                        Dalvenia.setColors(null);
                        Dalvenia.setCategories(null);
                        Dalvenia.setCurrencies(null);
                    } catch (Exception ignored) {}
                    try {
                        AccessToken.setCurrentAccessToken(null);
                        Profile.setCurrentProfile(null);
                    } catch (Exception ignored) {}
                    try {Dalvenia.picassoLruCache.clear();} catch (Exception ignored) {}
                    try {MySharedPreferences.clearSharedPreferences(context);} catch (Exception ignored) {}
                    Utilities.openSplash(context);
                    finishMain();
                }
                else {
                    Utilities.serverException(context, status);
                }
            }
            else {
                Utilities.serverException(context, status);
            }
        }
    }

    public void launchLogoutTask(Context context) {
        // Runs on the thread pool, like the other tasks in this class.
        new LogoutTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters the same fifteen receivers that onCreate registered.
            unregisterReceiver(brUpdateLocal);
            unregisterReceiver(brUpdateChat);
            unregisterReceiver(brLogout);
            unregisterReceiver(brMiniNotification);
            unregisterReceiver(brLocationServiceDisable);
            unregisterReceiver(brUpdateProfile);
            unregisterReceiver(brUpdateCurrency);
            unregisterReceiver(brProductSave);
            unregisterReceiver(brProductUpdate);
            unregisterReceiver(brProductLike);
            unregisterReceiver(brOrderPurchaseSuccessful);
            unregisterReceiver(brStories);
            unregisterReceiver(brUpdateBadgeConfig);
            unregisterReceiver(brUpdateMarketplace);
            unregisterReceiver(brAppDialogCallback);
        } catch (Exception e) {}
    }

    /**
     * A badge for the primary page goes to the given sub-tab of Primary. A chat-rooms badge is
     * also drawn by the Primary page, which is told whether it is currently shown. Other parent
     * values change nothing.
     */
    public void updateBadge(int badge, int parentTabPosition, int childTabPosition, int specificTabPosition, int badgeType) {
        try {
            if (mAdapter != null) {
                switch (parentTabPosition) {
                    case TAB_PRIMARY:
                        Primary primary = (Primary)mAdapter.getItem(TAB_PRIMARY);
                        primary.updateBadge(childTabPosition, badge, false, specificTabPosition, badgeType);
                        break;
                    case TAB_CHAT_ROOMS:
                        Primary primaryChat = (Primary)mAdapter.getItem(TAB_PRIMARY);
                        primaryChat.updateChatBadge(badge, (tabPosition == TAB_PRIMARY));
                        break;
                }
            }
        }
        catch (Exception e) {
            Utilities.logCat("updateBadge", e);
        }
    }

    public void updateTab(final Context context, int parentTabPosition, int childTabPosition, boolean local) {
        // Mode -1 is the default mode for every caller that does not pick one.
        updateTab(context, parentTabPosition, childTabPosition, local, -1);
    }

    /**
     * For the primary page, the sub-tab, local flag and mode go to Primary.updateTab. For the chat
     * rooms page, local picks updateLocal over updateServer and childTabPosition is not used;
     * callers pass -1. Errors are swallowed, so a failed refresh leaves the page as it was.
     */
    public void updateTab(final Context context, int parentTabPosition, int childTabPosition, boolean local, int mode) {
        try {
            if (mAdapter != null) {

                switch (parentTabPosition) {
                    case TAB_PRIMARY:
                        Primary primary = (Primary)mAdapter.getItem(parentTabPosition);
                        primary.updateTab(context, childTabPosition, local, mode);
                        break;
                    case TAB_CHAT_ROOMS:
                        ChatRoomTab chatRoomTab = (ChatRoomTab)mAdapter.getItem(parentTabPosition);
                        if (local) {
                            chatRoomTab.updateLocal(context, mode);
                        }
                        else {
                            chatRoomTab.updateServer(context, mode);
                        }
                        break;
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onBackPressed() {
        try {
            // Back on the chat rooms page returns to the primary page. On the primary page, it
            // first returns to the feed sub-tab and only closes the screen from the feed.
            if (tabPosition == TAB_CHAT_ROOMS) {
                mViewPager.setCurrentItem(TAB_PRIMARY);
            }
            else {
                boolean finish = false;
                Primary primary = (Primary)mAdapter.getItem(TAB_PRIMARY);
                if (primary.getTabPosition() == Primary.TAB_FEED) {
                    finish = true;
                }
                else {
                    primary.setTabPosition(Primary.TAB_FEED, true);
                }
                if (finish) {
                    finishMain();
                }
            }
        } catch (Exception e) {
            // Any error while handling back closes the screen, so the user is not stuck.
            finishMain();
        }
    }

    public void finishMain() {
        // Finishes with any shared-element exit transition the activity has.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                int mode = extras.getIntExtra("extraMode", -1);
                long productId = extras.getLongExtra("extraProductId", -1);
            }
        }
        else if (requestCode == 1200) {
            // Request code 1200 passes the returned preferences on as a broadcast when present.
            if (resultCode == RESULT_OK) {
                Preferences preferences = extras.getParcelableExtra("extraPreferences");
                if (preferences != null) {
                    Utilities.broadcastPreferences(this, preferences);
                }
            }
        }
        else if (requestCode == 1400) {
            // Request code 1400 passes the returned place on as a broadcast when present.
            if (resultCode == RESULT_OK) {
                Place place = extras.getParcelableExtra("extraPlace");
                if (place != null) {
                    Utilities.broadcastPlace(this, place);
                }
            }
        }
        else if (requestCode == 2300) {
            // Request code 2300 reloads the feed from the server after an OK result.
            if (resultCode == RESULT_OK) {
                if (mAdapter != null) {
                    updateTab(activity, TAB_PRIMARY, Primary.TAB_FEED, false);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // location permission
            case 1: {
                // Request code 1 is the location request made in onCreate. An empty result array,
                // as on a cancelled dialog, or a denial starts no updates.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationUpdates();
                }
                break;
            }
        }
    }
}
