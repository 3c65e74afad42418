/*
 * Shows one product on a full-screen detail page: a square media pager, the publisher card,
 * prices, description, brand hashtag, shipping icons, similar products and, for viewers who are
 * not the owner, a bottom bar to pre-order or message the seller. Callers enter through one of the
 * navigate overloads, which put the product, its id and a transition flag into the Intent.
 * onCreate renders any passed product at once, then starts GetProductTask and GetProductsTask,
 * whose results go back into updateUIByProduct and the similar-products row. A like or save tap
 * animates the icon, flips membership in the shared Dalvenia sets when the animation ends and
 * sends SetActionTask. Network calls run as AsyncTasks on the thread pool and report back on the
 * UI thread, and a product-update broadcast triggers a fresh fetch while the activity exists.
 */
package com.dalvenia.android.product;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Slide;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.chat.ChatUtilities;
import com.dalvenia.android.chatroom.ChatRoom;
import com.dalvenia.android.follow.Follow;
import com.dalvenia.android.follow.FollowUtilities;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.hashtags.HashtagHelper;
import com.dalvenia.android.hashtags.HashtagUtilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.maps.MapsUtilities;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.objects.Report;
import com.dalvenia.android.objects.Tips;
import com.dalvenia.android.orders.Order;
import com.dalvenia.android.orders.OrdersUtilities;
import com.dalvenia.android.profile.ProfileUtilities;
import com.dalvenia.android.report.ReportUtilities;
import com.dalvenia.android.share.ShareUtilities;
import com.dalvenia.android.shippingoptions.ShippingOption;
import com.dalvenia.android.shippingoptions.ShippingOptionUtilities;
import com.dalvenia.android.supervisoroption.SupervisorOptionUtilities;
import com.dalvenia.android.ui.CircleIndicator;
import com.dalvenia.android.ui.CustomRatingBar;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every view, the current product and the ownership flag are fields, so the inner AsyncTask
 * classes and the click listeners read and change this activity's state directly.
 * updateUIByProduct can run several times for one activity, and each run overwrites the fields it
 * sets.
 */
public class ProductInfo extends FragmentActivity {

    /**
     * Edge length of the publisher avatar in dp. updateUIByProduct converts it to pixels with
     * Utilities.dpToPx for both the width and the height of the Picasso resize.
     */
    public static final float PUBLISHER_PICTURE_SIZE = 40f;

    /**
     * Shared by the like and save pop animations. A tension of 4 makes the icon grow past full
     * size before it settles at scale 1.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

    /**
     * Both aliases point at this activity, so anonymous listeners and inner tasks can use them
     * without writing ProductInfo.this.
     */
    private Activity activity = ProductInfo.this;
    private Context context = ProductInfo.this;
    private Resources res;

    private RelativeLayout background, bottomLayout, barLayout, backLayout, saveLayout, shareLayout, centerLayout, profileLayout, similarLayout, likeLayout, sendMessageLayout, brandHashtagLayout, buyerProtectionLayout, shippingOptionsLayout, reportLayout, deleteLayout, supervisorOptionsLayout;
    private FrameLayout googleMapLayout;
    private ImageView backButton, saveIV, shareIV, likeIV, rightArrow, rightArrowM, rightArrowD, rightArrowR, rightArrowSO, rightArrowSuO, brandHashtagImage, meetInPersonIV, internalShippingIV, internationalShippingIV;

    private CircleIndicator indicator;

    private ViewPager viewPager;
    private ProductMiniAdapterPager productMiniAdapterPager;
    private CircleRectView circlePicture;
    private TextView title, status, name, sellPriceTV, sellPriceExtraTV, sellPriceSaveTV, description, info, followers, numOfLikes, reportTitle, brandHashtagName, shippingOptionsTV, bottomPrice, bottomPriceExtra;
    private CustomRatingBar ratingBar;
    private Button bottomOpenPreOrder, bottomSendMessage;

    private GoogleMap googleMap;

    /**
     * product stays null until a passed or fetched product reaches updateUIByProduct. productId
     * uses -1 as unset, and onCreate finishes the activity when neither the id extra nor the
     * product supplies an id.
     */
    private Product product = null;
    private long productId = -1;
    private MiniUser publisher = null;
    /**
     * Set to true when the publisher id equals the stored user id and never reset afterwards. It
     * hides save and report, skips follow updates and gates the whole bottom bar.
     */
    private boolean theProductIsMine = false;

    /**
     * Index of the page the ViewPager last settled on. onBackPressed reads it to rewind to page 0
     * before leaving.
     */
    private int pagePosition = 0;

    /**
     * One timestamp is shared by every debounced click handler, so an accepted tap on any of them
     * blocks taps on all the others for the next 1000 ms. Example: a tap at 5000 ms is accepted
     * and stores 5000; a tap at 5800 is ignored because 800 is not above 1000; a tap at 6001 is
     * accepted. Because the value starts at 0, the first tap always passes.
     */
    private long lastClickTime = 0;

    private ExpandHandler expandHandler = null;
    private MyProgressDialog myProgressDialog = null;

    /**
     * GetProductsTask clears and refills this list in place; it is the list handed to
     * productHorizontalAdapter in onCreate.
     */
    public ArrayList<Product> productsData = null;
    private ProductHorizontalAdapter productHorizontalAdapter = null;
    private RecyclerView similarRecyclerView = null;

    /**
     * Copy of the media list from the product passed in the Intent. On a later server render, the
     * product is shown with this list and the server list goes to the pager adapter as its
     * better-quality data.
     */
    private ArrayList<Media> localMediaList = null;
    /**
     * Set to true when no product came in the Intent, so no local media list exists. It is passed
     * to every ProductMiniAdapterPager that updateUIByProduct builds.
     */
    private boolean dataBetterQualityAlwaysNull = false;

    private boolean withTransition = false;

    /**
     * Never null once onCreate has run, because onCreate substitutes a default Configuration when
     * none is stored. Its flags decide which message buttons the bottom bar shows.
     */
    private Configuration configuration = null;

    /**
     * Posts the launch through a Handler created on the calling thread, so that thread needs a
     * Looper, and the start happens after the current message finishes. With withTransition on
     * Lollipop or later, transitionPicture is shared under the transition_picture string.
     * Otherwise Lollipop or later gets a plain scene transition and older systems a plain start.
     * An exception thrown while posting is swallowed.
     */
    public static void navigate(final Activity activity, final View transitionPicture, final Product product, final long productId, final boolean withTransition) {
        try {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(activity, ProductInfo.class);
                    intent.putExtra("extraProduct", product);
                    intent.putExtra("extraProductId", productId);
                    intent.putExtra("extraWithTransition", withTransition);

                    if (withTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String transition_picture = activity.getString(R.string.transition_picture);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionPicture, transition_picture);
                        ActivityCompat.startActivity(activity, intent, options.toBundle());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivity(intent, options.toBundle());
                    } else {
                        activity.startActivity(intent);
                    }
                }
            }, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Launches the same way as the first overload, but each shared view uses its own transition
     * name. The status view joins only when the product is non-null and its status text is
     * non-empty, the same test updateUIByProduct uses to show the status label. transitionStatus
     * is not read when that test fails, so it may be null then. transitionPicture is always read
     * on the transition path.
     */
    public static void navigate(final Activity activity, final View transitionPicture, final View transitionStatus, final Product product, final long productId, final boolean withTransition) {
        try {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(activity, ProductInfo.class);
                    intent.putExtra("extraProduct", product);
                    intent.putExtra("extraProductId", productId);
                    intent.putExtra("extraWithTransition", withTransition);

                    if (withTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Pair[] pairs;

                        Pair<View, String> pairPicture = Pair.create(transitionPicture, transitionPicture.getTransitionName());
                        Pair<View, String> pairStatus = null;

                        boolean haveStatus = false;
                        if (product != null && Utilities.isNotEmpty(ProductUtilities.getProductStatusView(activity, product.getStatus()))) {
                            haveStatus = true;

                            pairStatus = Pair.create(transitionStatus, transitionStatus.getTransitionName());
                        }

                        if (!haveStatus) {
                            pairs = new Pair[]{pairPicture};
                        } else {
                            pairs = new Pair[]{pairPicture, pairStatus};
                        }
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);
                        ActivityCompat.startActivity(activity, intent, options.toBundle());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivity(intent, options.toBundle());
                    } else {
                        activity.startActivity(intent);
                    }
                }
            }, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Adds the like icon and the like counter to the previous overload as shared elements, giving
     * three or four pairs. Example: a product with empty status text yields picture, like icon and
     * like count; a product with status text adds the status label as a fourth pair.
     * transitionLikeIV and transitionNumOfLikes are read without checks on this path, so both must
     * be non-null when withTransition is true on Lollipop or later.
     */
    public static void navigate(final Activity activity, final View transitionPicture, final View transitionView, final View transitionLikeIV, final View transitionNumOfLikes, final View transitionStatus, final Product product, final long productId, final boolean withTransition) {
        try {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(activity, ProductInfo.class);
                    intent.putExtra("extraProduct", product);
                    intent.putExtra("extraProductId", productId);
                    intent.putExtra("extraWithTransition", withTransition);

                    if (withTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Pair[] pairs;

                        Pair<View, String> pairPicture = Pair.create(transitionPicture, transitionPicture.getTransitionName());
                        Pair<View, String> likeIV = Pair.create(transitionLikeIV, transitionLikeIV.getTransitionName());
                        Pair<View, String> numOfLikes = Pair.create(transitionNumOfLikes, transitionNumOfLikes.getTransitionName());
                        Pair<View, String> pairStatus = null;

                        boolean haveStatus = false;
                        if (product != null && Utilities.isNotEmpty(ProductUtilities.getProductStatusView(activity, product.getStatus()))) {
                            haveStatus = true;

                            pairStatus = Pair.create(transitionStatus, transitionStatus.getTransitionName());
                        }

                        if (!haveStatus) {
                            pairs = new Pair[]{pairPicture, likeIV, numOfLikes};
                        } else {
                            pairs = new Pair[]{pairPicture, likeIV, numOfLikes, pairStatus};
                        }
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);
                        ActivityCompat.startActivity(activity, intent, options.toBundle());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivity(intent, options.toBundle());
                    } else {
                        activity.startActivity(intent);
                    }
                }
            }, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Must run before setContentView, because Window.requestFeature is rejected once content has
     * been added; onCreate keeps that order. With a transition, the enter and return transitions
     * both inflate the shared_element_transition resource. Without one, the window slides in from
     * the right and has no re-enter transition. Below Lollipop nothing is set, and any failure is
     * ignored.
     */
    private void setupWindowAnimations(boolean withTransition) {
        try {
            // Re-enter transition is executed when returning back to the previous activity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (withTransition) {
                    Slide slide = new Slide();
                    slide.excludeTarget(android.R.id.statusBarBackground, true);
                    slide.excludeTarget(android.R.id.navigationBarBackground, true);
                    slide.setInterpolator(new FastOutSlowInInterpolator());
                    slide.setDuration(300);

                    getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                    getWindow().setEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_element_transition));
                    getWindow().setReturnTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_element_transition));
                } else {
                    Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
                    getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                    getWindow().setEnterTransition(slide);
                    getWindow().setReenterTransition(null);
                }
            }
        } catch (Exception e) {
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the configuration from Utilities.getConfig to the base resources before any
        // layout or string is loaded, so everything inflated afterwards resolves against it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(ProductInfo.this), getBaseContext().getResources().getDisplayMetrics());

        // The product arrives as a Parcelable extra and may be absent. The id extra wins when
        // present; otherwise the product's own id is used. Example: extraProductId -1 with a
        // product of id 42 sets productId to 42. With no product either, the activity finishes and
        // returns before touching any view.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            product = getIntent().getParcelableExtra("extraProduct");

            productId = b.getLong("extraProductId", -1);

            withTransition = getIntent().getBooleanExtra("extraWithTransition", false);

            if (productId == -1) {
                if (product != null) {
                    productId = product.getId();
                } else {
                    finish();
                    return;
                }
            }
        } else {
            finish();
            return;
        }

        // Called before setContentView because it may request FEATURE_CONTENT_TRANSITIONS.
        setupWindowAnimations(withTransition);

        setContentView(R.layout.product_info_layout);

        {
            // A stored configuration is preferred. The fallback keeps the later checks on its
            // flags from ever meeting null.
            configuration = MySharedPreferences.getConfiguration(activity);
            if (configuration == null) {
                configuration = new Configuration();
            }
        }

        res = getResources();

        myProgressDialog = new MyProgressDialog(ProductInfo.this, false);

        background = (RelativeLayout) findViewById(R.id.background);

        barLayout = (RelativeLayout) findViewById(R.id.barLayout);

        // Needs background and barLayout to be found first, because it shifts their margins by the
        // status bar height.
        enableTransparentStatusBar(ProductInfo.this, 1);

        likeIV = (ImageView) findViewById(R.id.likeIV);
        likeLayout = (RelativeLayout) findViewById(R.id.likeLayout);
        // Liking only needs a loaded product, so owners can like their own product, while saving
        // is limited to other users' products.
        likeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (product != null) {
                    updateLike(likeIV, true);
                }
            }
        });

        numOfLikes = (TextView) findViewById(R.id.numOfLikes);

        saveIV = (ImageView) findViewById(R.id.saveIV);
        // The save controls start hidden. updateByTheProductIsMine reveals them once the product
        // is known to belong to someone else.
        saveIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white), context, R.drawable.bookmark_full_white));
        saveIV.setVisibility(View.GONE);

        saveLayout = (RelativeLayout) findViewById(R.id.saveLayout);
        saveLayout.setVisibility(View.GONE);
        saveLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!theProductIsMine) {
                    updateSave(saveIV, true);
                }
            }
        });

        shareIV = (ImageView) findViewById(R.id.shareIV);
        shareIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white), context, R.drawable.share_full_white));

        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleShare();

                AnalyticsUtilities.logEvent(ProductInfo.this, "Share Item");
            }
        });

        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white), this, R.drawable.left_arrow_white)));

        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        centerLayout = (RelativeLayout) findViewById(R.id.centerLayout);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Sets the media area's height to the screen width so the pager is square. A value of -1
        // means the width could not be read, and the inflated height is kept.
        int widthPx = Utilities.getWidthPx(context);
        if (widthPx != -1) {
            RelativeLayout.LayoutParams centerLayoutParams = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
            centerLayoutParams.height = widthPx;
            centerLayout.setLayoutParams(centerLayoutParams);
        }

        status = (TextView) findViewById(R.id.status);

        title = (TextView) findViewById(R.id.title);

        profileLayout = (RelativeLayout) findViewById(R.id.profileLayout);
        // Stays invisible, though still laid out, until updateUIByProduct has a publisher to show.
        profileLayout.setVisibility(View.INVISIBLE);
        profileLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastClickTime > 1000) {
                    lastClickTime = currentClickTime;

                    // A publisher id of -1 marks the empty MiniUser that updateUIByProduct creates
                    // when the product has no publisher, so no profile opens for it.
                    if (publisher != null && publisher.getId() != -1L) {
                        ProfileUtilities.openViewProfile(context, publisher, -1L);
                    } // end if
                } // end if
            } // end onClick
        }); // end setOnClickListener

        circlePicture = (CircleRectView) findViewById(R.id.circlePicture);
        name = (TextView) findViewById(R.id.name);
        followers = (TextView) findViewById(R.id.followers);
        ratingBar = (CustomRatingBar) findViewById(R.id.ratingBar);
        rightArrow = (ImageView) findViewById(R.id.rightArrow);

        sendMessageLayout = (RelativeLayout) findViewById(R.id.sendMessageLayout);
        sendMessageLayout.setVisibility(View.GONE);
        rightArrowM = (ImageView) findViewById(R.id.rightArrowM);

        sellPriceTV = (TextView) findViewById(R.id.sellPriceTV);
        sellPriceExtraTV = (TextView) findViewById(R.id.sellPriceExtraTV);
        sellPriceSaveTV = (TextView) findViewById(R.id.sellPriceSaveTV);

        description = (TextView) findViewById(R.id.description);
        info = (TextView) findViewById(R.id.info);

        brandHashtagLayout = (RelativeLayout) findViewById(R.id.brandHashtagLayout);
        brandHashtagImage = (ImageView) findViewById(R.id.brandHashtagImage);
        brandHashtagName = (TextView) findViewById(R.id.brandHashtagName);

        buyerProtectionLayout = (RelativeLayout) findViewById(R.id.buyerProtectionLayout);

        shippingOptionsLayout = (RelativeLayout) findViewById(R.id.shippingOptionsLayout);
        rightArrowSO = (ImageView) findViewById(R.id.rightArrowSO);

        meetInPersonIV = (ImageView) findViewById(R.id.meetInPersonIV);
        internalShippingIV = (ImageView) findViewById(R.id.internalShippingIV);
        internationalShippingIV = (ImageView) findViewById(R.id.internationalShippingIV);
        shippingOptionsTV = (TextView) findViewById(R.id.shippingOptionsTV);

        googleMapLayout = (FrameLayout) findViewById(R.id.googleMapLayout);

        reportTitle = (TextView) findViewById(R.id.reportTitle);
        // The report row stays hidden and disabled until updateUIByProduct knows the viewer is not
        // the owner.
        reportTitle.setVisibility(View.GONE);
        rightArrowR = (ImageView) findViewById(R.id.rightArrowR);
        rightArrowR.setVisibility(View.GONE);
        reportLayout = (RelativeLayout) findViewById(R.id.reportLayout);
        reportLayout.setEnabled(false);
        reportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastClickTime > 1000) {
                    lastClickTime = currentClickTime;

                    if (!theProductIsMine) {
                        // Target type 0 is the product type used by every action on this screen;
                        // the report carries the current productId.
                        ReportUtilities.openReportActivity(context, new Report(0, productId));
                    } // end if
                } // end if
            } // end onClick
        }); // end setOnClickListener

        rightArrowD = (ImageView) findViewById(R.id.rightArrowD);
        deleteLayout = (RelativeLayout) findViewById(R.id.deleteLayout);
        deleteLayout.setVisibility(View.GONE);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastClickTime > 1000) {
                    lastClickTime = currentClickTime;

                    if (product != null) {
                        // The permission is checked again at tap time, not only when the row is
                        // shown. The deletion itself is sent only after the confirmation dialog
                        // returns code 13 to ExpandHandler.
                        if (isSupervisor(product.getPermission())) {
                            clickOnDeleteProduct(product);
                        } // end if
                    } // end if
                } // end if
            } // end onClick
        }); // end setOnClickListener

        rightArrowSuO = (ImageView) findViewById(R.id.rightArrowSuO);
        supervisorOptionsLayout = (RelativeLayout) findViewById(R.id.supervisorOptionsLayout);
        supervisorOptionsLayout.setVisibility(View.GONE);
        supervisorOptionsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastClickTime > 1000) {
                    lastClickTime = currentClickTime;

                    if (product != null) {
                        if (isSupervisor(product.getPermission())) {
                            // Opens the supervisor tools for this product id with target type 0.
                            SupervisorOptionUtilities.openSupervisorOptions(activity, 0, product.getId());
                        } // end if
                    } // end if
                } // end if
            } // end onClick
        }); // end setOnClickListener

        similarLayout = (RelativeLayout) findViewById(R.id.similarLayout);
        {
            // A single span in horizontal orientation gives one scrolling row. Nested scrolling is
            // disabled, so the row does not take part in the parent's nested scroll.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(ProductInfo.this, 1, GridLayoutManager.HORIZONTAL, false);

            similarRecyclerView = (RecyclerView) findViewById(R.id.similarRecyclerView);
            similarRecyclerView.setHasFixedSize(false);
            similarRecyclerView.setLayoutManager(gridLayoutManager);
            similarRecyclerView.setNestedScrollingEnabled(false);

            productsData = new ArrayList<Product>();

            productHorizontalAdapter = new ProductHorizontalAdapter(ProductInfo.this, productsData);
            // Similar items open without a shared-element transition.
            productHorizontalAdapter.setWithTransition(false);
            similarRecyclerView.setAdapter(productHorizontalAdapter);
        }

        // Must exist before any dialog is shown, because askBeforeUnfollow and
        // clickOnDeleteProduct pass it to Utilities.expandDialog.
        expandHandler = new ExpandHandler(ProductInfo.this);

        // With a passed product, the page renders at once from that copy (isFromLocalSave true,
        // which also records its media list), and then both fetches refresh it. Without one, the
        // page stays mostly empty until GetProductTask returns, and the flag records that no local
        // media list will exist.
        if (product != null) {
            updateUIByProduct(product, true);

            launchGetProductTask(ProductInfo.this, true);

            launchGetProductsTask(ProductInfo.this, productId);
        } else {
            dataBetterQualityAlwaysNull = true;

            launchGetProductTask(ProductInfo.this, true);

            launchGetProductsTask(ProductInfo.this, productId);
        } // end if

        try {
            // Every BROADCAST_PRODUCT_UPDATE received while this activity exists refetches the
            // product; onDestroy unregisters the receiver.
            registerReceiver(brProductUpdate, new IntentFilter("com.dalvenia.android.BROADCAST_PRODUCT_UPDATE"));
        } catch (Exception e) {
        }

        try {
            // The window background stays white while the page is open; onBackPressed turns it
            // transparent before finishing.
            getWindow().getDecorView().setBackgroundResource(R.color.white);
        } catch (Exception e) {
        }
    } // end onCreate

    /**
     * Refetches and re-renders the whole product on each broadcast. The intent's extras are not
     * read, so any broadcast with this action triggers the refetch, whichever product it concerns.
     */
    private final BroadcastReceiver brProductUpdate = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                launchGetProductTask(ProductInfo.this, true);
            } catch (Exception e) {
            }
        } // end onReceive
    }; //end brProductUpdate

    public void onResume() {
        super.onResume();

        try {
            if (!theProductIsMine) {
                updateFollowButton(context);
            } // end if

            // Save and like icons are redrawn on resume because the shared Dalvenia sets may have
            // changed while another screen was in front. This is skipped until a product with a
            // real id is loaded.
            if (product != null && product.getId() != -1L) {
                if (!theProductIsMine) {
                    updateSave(saveIV, false);
                }

                updateLike(likeIV, false);
            } // end if
        } catch (Exception e) {
        }
    } // end onResume

    // ----------------------------------------------------------------------------------------------------

    public void handleShare() {
        try {
            if (product != null) {
                // Nothing happens until a product is loaded. The share object is built from the
                // product the screen currently holds, so a refreshed server copy is shared once it
                // has arrived.
                ShareUtilities.openShare(context, ProductUtilities.productToShareObject(product), 0L, 2);
            } // end if
        } catch (Exception e) {
        }
    } // end handleShare

    /**
     * With setFollowValue false, only the button is refreshed. Otherwise follow maps to 1 or 0,
     * and the publisher's local Follow object and FollowUtilities are updated when that object
     * exists. SetFollowTask sends the value with target type 1 even when the object is missing.
     * Example: confirming an unfollow arrives as follow false and setFollowValue true, so 0 is
     * stored and sent.
     */
    public void updateFollow(Context context, boolean follow, boolean setFollowValue) {
        try {
            if (setFollowValue) {
                if (publisher != null) {
                    int follow_value = 0;
                    if (follow) {
                        follow_value = 1;
                    } // end if

                    if (publisher.getFollow() != null) {
                        publisher.getFollow().setIsFollowTarget(follow_value);

                        FollowUtilities.updateFollowing(context, publisher, follow);
                    } // end if

                    launchSetFollowTask(ProductInfo.this, publisher.getId(), 1, follow_value);
                } // end if
            } // end if

            updateFollowButton(context);
        } catch (Exception e) {
        }
    } // end updateFollow

    // ----------------------------------------------------------------------------------------------------

    public void doNothing(View view) {
        
    }

    // ----------------------------------------------------------------------------------------------------

    public void askBeforeUnfollow(Context context) {
        // The optional header carries key 0, which ExpandHandler does not handle, so tapping it
        // does nothing. The action row carries 19, the unfollow case in ExpandHandler.
        ArrayList<ExpandObject> data = new ArrayList<ExpandObject>();

        if (publisher != null) {
            if (Utilities.isNotEmpty(publisher.getFirstName())) {
                String headerTitle = context.getString(R.string.sure_you_want_to_unfollow) + " \"" + publisher.getFirstName() + "\"?";
                data.add(new ExpandObject(headerTitle, 0, R.color.light_gray, false));
            } // end if
        } // end if

        data.add(new ExpandObject(getString(R.string.unfollow), 19));

        Utilities.expandDialog(context, expandHandler, data, -1, Gravity.CENTER);
    } // end askBeforeUnfollow

    public void updateFollowButton(Context context) {
        
    }

    // ----------------------------------------------------------------------------------------------------

    public void launchSetFollowTask(Context context, long targetId, int targetType, int follow) {
        // THREAD_POOL_EXECUTOR runs this task alongside the other tasks instead of queuing it
        // behind them on AsyncTask's default serial executor.
        SetFollowTask setFollowTask = new SetFollowTask(context, targetId, targetType, follow);
        setFollowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } // end launchSetFollowTask

    // ----------------------------------------------------------------------------------------------------

    private static class ExpandHandler extends Handler {

        /**
         * Receives the choice made in dialogs opened through Utilities.expandDialog, reading the
         * chosen code from keyCode and an id from keyID, both defaulting to -1. Only a weak
         * reference is kept, so a pending message does not keep a finished activity alive. When
         * the activity is gone, the call on the null reference throws inside the try and the
         * message is dropped.
         */
        private final WeakReference<Activity> activity;

        public ExpandHandler(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    Activity innerActivity = this.activity.get();
                    int key = bundle.getInt("keyCode", -1);
                    int keyId = bundle.getInt("keyID", -1);
                    switch (key) {
                        case 19: // unfollow
                            try {
                                ((ProductInfo) innerActivity).updateFollow(innerActivity, false, true);
                            } catch (Exception e) {
                            }
                            break;
                        // Status 6 is the value this screen sends to delete a product.
                        // SetProductStatusTask takes the id it sends from the activity's product.
                        case 13: // delete product
                            try {
                                ((ProductInfo) innerActivity).setProductStatus(innerActivity, ((ProductInfo) innerActivity).product, keyId, 6);
                            } catch (Exception e) {
                            }
                            break;
                    } // end switch
                } // end if
            } // end if
        } // end handleMessage
    }

    // ----------------------------------------------------------------------------------------------------

    public void clickOnDeleteProduct(Product product) {
        // Mirrors askBeforeUnfollow: an optional header with key 0 that names the product, then a
        // delete row with key 13, which ExpandHandler turns into setProductStatus with status 6.
        ArrayList<ExpandObject> data = new ArrayList<ExpandObject>();

        if (Utilities.isNotEmpty(product.getTitle())) {
            String headerTitle = context.getString(R.string.delete_product) + " \"" + product.getTitle() + "\"?";
            data.add(new ExpandObject(headerTitle, 0, R.color.light_gray, false));
        } // end if

        data.add(new ExpandObject(getString(R.string.delete), 13));

        Utilities.expandDialog(context, expandHandler, data, -1, Gravity.CENTER);
    } // end clickOnDeleteProduct

    public void setProductStatus(Context context, final Product product, int productId, int status) {
        launchSetProductStatusTask(context, product, status);
    } // end setProductStatus

    // ----------------------------------------------------------------------------------------------------

    public void launchSetProductStatusTask(Context context, Product product, int status) {
        SetProductStatusTask setProductStatusTask = new SetProductStatusTask(context, product, status);
        setProductStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } // end launchSetProductStatusTask

    /**
     * Sends the status change under a progress dialog and then closes the screen with its exit
     * transition. onPostExecute does not read the parsed result, so the screen closes as soon as
     * the request returns.
     */
    public class SetProductStatusTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context = null;
        private Product product = null;
        private int status = -1;

        public SetProductStatusTask(Context context, Product product, int status) {
            this.context = context;
            this.product = product;
            this.status = status;
        }

        protected void onPreExecute() {
            // show is skipped when the dialog is already up, and onPostExecute likewise dismisses
            // it only while it is showing.
            if (myProgressDialog != null) {
                if (!myProgressDialog.isShowing()) {
                    myProgressDialog.show();
                }
            } // end if
        }

        protected Map<String, Object> doInBackground(Void... args) {
            Map<String, Object> data = null;
            try {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                // targetId comes from the product held by the task, not from the activity's
                // productId field.
                parameters.put("targetId", String.valueOf(product.getId()));
                parameters.put("status", String.valueOf(status));

                String serverResponse = ServerUtilities.callServer("setProductStatus", "POST", parameters, context);
                data = ParseUtilities.parseSetProductStatus(context, serverResponse);
            } catch (Exception e) {
            } // end try

            return data;
        }

        protected void onPostExecute(Map<String, Object> data) {
            if (myProgressDialog != null) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                } // end if
            } // end if

            ActivityCompat.finishAfterTransition(ProductInfo.this);
        }

    }

    // ----------------------------------------------------------------------------------------------------

    public void updateUIByProduct(Product product, boolean isFromLocalSave) {
        // check if product is valid
        if (product != null) {
            // Runs once for a passed product (isFromLocalSave true) and again for each server
            // copy; a null product leaves the screen untouched. Each call replaces the held
            // product, so later calls overwrite what earlier calls showed for the views they set.
            this.product = product;

            try {
                // Any failure here, such as a product without a publisher, leaves theProductIsMine
                // unchanged. Because it is only ever set to true, a later render cannot clear it.
                if ((product.getPublisher().getId() == MySharedPreferences.getUserId(ProductInfo.this))) {
                    theProductIsMine = true;
                }// end if
            } catch (Exception e) {
            }// end try

            updateByTheProductIsMine();

            // Report is offered to non-owners only. For owners the row is disabled and its title
            // emptied; the row itself is not hidden by this branch.
            if (!theProductIsMine) {
                reportTitle.setVisibility(View.VISIBLE);
                rightArrowR.setVisibility(View.VISIBLE);
                rightArrowR.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.medium_light_gray), context, R.drawable.arrow_right_full_white));
                reportLayout.setEnabled(true);
                reportTitle.setText(getString(R.string.report_this_item));
            } else {
                reportLayout.setEnabled(false);
                reportTitle.setText("");
            } // end if

            // The delete and supervisor rows appear only for permission 1. Later renders never
            // hide them again.
            if (isSupervisor(product.getPermission())) {
                deleteLayout.setVisibility(View.VISIBLE);
                rightArrowD.setVisibility(View.VISIBLE);
                rightArrowD.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.medium_light_gray), context, R.drawable.arrow_right_full_white));
                supervisorOptionsLayout.setVisibility(View.VISIBLE);
                rightArrowSuO.setVisibility(View.VISIBLE);
                rightArrowSuO.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.medium_light_gray), context, R.drawable.arrow_right_full_white));
            } // end if

            if (!theProductIsMine) {
                // Drawn without animation, so the icon matches the current membership in the
                // shared set.
                updateSave(saveIV, false);
            } // end if

            updateLike(likeIV, false);

            {
                // The status label shows only when the helper returns non-empty text, the same
                // rule the navigate overloads use to decide whether to share the status view.
                String statusValue = ProductUtilities.getProductStatusView(context, product.getStatus());
                if (Utilities.isNotEmpty(statusValue)) {
                    status.setVisibility(View.VISIBLE);
                    status.setText(statusValue);
                } else {
                    status.setVisibility(View.GONE);
                }
            }

            // viewPager
            {
                // On the local render, the product's media are copied into localMediaList and the
                // pager gets no better-quality list. On a server render with a non-empty local
                // list, the server media go into dataBetterQuality and the product is switched
                // back to the local list. Example: 3 local items and 3 server items give a product
                // holding the local 3, with dataBetterQuality holding the server 3. With no local
                // list, dataBetterQuality stays null and the server media are used as they are.
                ArrayList<Media> tempMediaList = product.getMediaList();

                ArrayList<Media> dataBetterQuality = null;

                if (isFromLocalSave) {
                    localMediaList = new ArrayList<>();
                    localMediaList.addAll(tempMediaList);
                } else {
                    if (localMediaList != null && localMediaList.size() > 0) {
                        dataBetterQuality = new ArrayList<>();
                        dataBetterQuality.addAll(tempMediaList);

                        product.setMediaList(localMediaList);
                    } // end if
                } // end if

                productMiniAdapterPager = new ProductMiniAdapterPager(context, product, true, dataBetterQuality);
                productMiniAdapterPager.setDataBetterQualityAlwaysNull(dataBetterQualityAlwaysNull);

                viewPager.setAdapter(productMiniAdapterPager);

                // The indicator is attached only for two or more items, counted from the list the
                // product had when this method was entered. pagePosition follows the selected page
                // for onBackPressed.
                if (tempMediaList != null && tempMediaList.size() > 1) {
                    indicator = (CircleIndicator) findViewById(R.id.indicator);
                    indicator.setViewPager(viewPager);

                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        public void onPageScrollStateChanged(int i) {
                        }

                        public void onPageScrolled(int i, float v, int i2) {
                        }

                        public void onPageSelected(int i) {
                            pagePosition = i;
                        }
                    });
                }
            }

            {
                if (Utilities.isNotEmpty(product.getTitle())) {
                    try {
                        // Makes hashtags in the title clickable in the primary color; a tap opens
                        // the hashtag screen. If the helper fails, the error is ignored and the
                        // plain text is still set afterwards.
                        HashtagHelper mEditTextHashtagHelper = HashtagHelper.Creator.create(activity, getResources().getColor(R.color.color_primary), new HashtagHelper.OnHashTagClickListener() {
                            @Override
                            public void onHashTagClicked(String hashTag) {
                                if (Utilities.isNotEmpty(hashTag)) {
                                    HashtagUtilities.openViewHashtag(activity, new Hashtag(hashTag), -1);
                                    AnalyticsUtilities.logEvent(activity, "Hashtag Def Click From Text");
                                } // end if
                            } // end onHashTagClicked
                        }); // end Creator.create

                        mEditTextHashtagHelper.handle(title);
                    } catch (Exception e) {
                    }
                    title.setText(product.getTitle());
                } // end if
            }

            // The top price shows the sell price alone, while the bottom bar further down also
            // passes the rent price.
            sellPriceTV.setText(Utilities.getPriceView(activity, product.getSellPrice(), null));
            info.setText(ProductUtilities.getInfoView(activity, product));

            profileLayout.setVisibility(View.VISIBLE);

            // A missing publisher is replaced by an empty MiniUser so the calls that follow can
            // use it without null checks; its Media gets the same treatment.
            publisher = product.getPublisher();
            if (publisher == null) {
                publisher = new MiniUser();
            } // end if

            {
                Media media = publisher.getMedia();
                if (media == null) {
                    media = new Media();
                } // end if

                ImageCache imageCache = ImageUtilities.getMediaUrl(activity, media);
                RequestCreator picassoBuild = Dalvenia.picasso.load(imageCache.getUrl()).resize(Utilities.dpToPx(activity, PUBLISHER_PICTURE_SIZE), Utilities.dpToPx(activity, PUBLISHER_PICTURE_SIZE)).onlyScaleDown().centerCrop().placeholder(R.drawable.place_holder_user).error(R.drawable.place_holder_user_error);
                // When the image cache reports the url should not come from cache, Picasso skips
                // both the disk lookup and the memory cache, so the avatar is fetched again;
                // otherwise normal caching applies. In both cases the image is resized to the
                // avatar size, only ever scaled down, and center-cropped, with separate
                // placeholder and error images.
                if (!imageCache.getFromCache()) {
                    picassoBuild.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(circlePicture);
                } else {
                    picassoBuild.into(circlePicture);
                } // end if
            }

            // The name is set only when it is non-empty, so a later render without a name keeps
            // the earlier one.
            if (Utilities.isNotEmpty(Utilities.getFullName(context, publisher.getFirstName(), publisher.getLastName()))) {
                name.setText(Utilities.getFullName(context, publisher.getFirstName(), publisher.getLastName()));
            } // end if

            {
                Follow follow = publisher.getFollow();
                // A count of 0 is still shown; only negative values leave the text unchanged.
                if (follow != null && follow.getNumOfFollowers() > -1) {
                    followers.setText(follow.getNumOfFollowers() + " " + getString(R.string.followers));
                } // end if
            }

            // Stars appear only for a positive rating, drawn in the tertiary style.
            if (publisher.getRating() > 0) {
                ratingBar.setStyle(CustomRatingBar.STYLE_TERTIARY);
                ratingBar.setScore((float) publisher.getRating());
            } // end if

            if (!theProductIsMine) {
                // Refreshes the follow button without changing or sending any follow value.
                updateFollow(context, false, false);
            } // end if

            rightArrow.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.medium_light_gray), context, R.drawable.arrow_right_full_white));

            if (!theProductIsMine) {
                // Reads a result with three slots: slot 0 decides whether the original price is
                // shown, slot 1 is that price's text and slot 2 is an optional savings text.
                // Example: slot 0 true, a price string in slot 1 and an empty slot 2 show the
                // struck-through price with no savings label. A wrong type or a missing slot
                // throws inside the try and hides the matching view.
                Object[] sellPriceVSOriginalPrice = ProductUtilities.productSellPriceVSOriginalPrice(context, product);
                if (sellPriceVSOriginalPrice != null && sellPriceVSOriginalPrice.length > 0) {
                    if ((boolean) sellPriceVSOriginalPrice[0]) {
                        {
                            try {
                                sellPriceExtraTV.setVisibility(View.VISIBLE);
                                sellPriceExtraTV.setText((String) sellPriceVSOriginalPrice[1]);
                                // The strike-through flag is OR-ed onto the existing paint flags,
                                // so the view keeps its other flags.
                                sellPriceExtraTV.setPaintFlags(sellPriceExtraTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } catch (Exception e) {
                                sellPriceExtraTV.setVisibility(View.GONE);
                            } // end try
                        }

                        {
                            try {
                                if (Utilities.isNotEmpty((String) sellPriceVSOriginalPrice[2])) {
                                    sellPriceSaveTV.setVisibility(View.VISIBLE);
                                    sellPriceSaveTV.setText((String) sellPriceVSOriginalPrice[2]);
                                } // end if
                            } catch (Exception e) {
                                sellPriceSaveTV.setVisibility(View.GONE);
                            } // end try
                        }
                    } // end if
                } // end if

                // The bottom bar and its listeners are set up for non-owners only, and they are
                // bound again on every render.
                bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
                bottomLayout.setVisibility(View.VISIBLE);

                bottomOpenPreOrder = (Button) findViewById(R.id.bottomOpenPreOrder);
                bottomOpenPreOrder.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        long currentClickTime = System.currentTimeMillis();
                        if (currentClickTime - lastClickTime > 1000) {
                            lastClickTime = currentClickTime;

                            OrdersUtilities.openPreOrder(activity, product);
                        }
                    }
                });

                bottomSendMessage = (Button) findViewById(R.id.bottomSendMessage);
                bottomSendMessage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        long currentClickTime = System.currentTimeMillis();
                        if (currentClickTime - lastClickTime > 1000) {
                            lastClickTime = currentClickTime;

                            sendMessage();
                        }
                    }
                });

                RelativeLayout.LayoutParams bottomSendMessageParams = (RelativeLayout.LayoutParams) bottomSendMessage.getLayoutParams();

                // A purchasable product shows buyer protection and the pre-order button, plus a
                // message button to its left with a 10 dp gap, but only when
                // canMessageAsideBuySeller is 1. Otherwise the pre-order button is hidden, and the
                // message button, unless canMessageWakeUpSeller is 0, takes the right edge with a
                // 20 dp gap.
                if (product.getCanPurchase() == 1) {
                    buyerProtectionLayout.setVisibility(View.VISIBLE);

                    bottomOpenPreOrder.setVisibility(View.VISIBLE);

                    if (configuration != null && configuration.getCanMessageAsideBuySeller() == 1) {
                        bottomSendMessage.setVisibility(View.VISIBLE);

                        // A value of 0 removes any right-parent alignment left by an earlier
                        // render before the button is anchored to the left of the pre-order
                        // button.
                        bottomSendMessageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        bottomSendMessageParams.addRule(RelativeLayout.LEFT_OF, R.id.bottomOpenPreOrder);
                        bottomSendMessage.setLayoutParams(bottomSendMessageParams);

                        Utilities.setMarginsDP(context, bottomSendMessage, 0, 0, 10, 0);
                    }// end if
                    else {
                        bottomSendMessage.setVisibility(View.GONE);
                    }// end if
                } else {
                    buyerProtectionLayout.setVisibility(View.GONE);

                    bottomOpenPreOrder.setVisibility(View.GONE);

                    if (configuration != null && configuration.getCanMessageWakeUpSeller() == 0) {
                        bottomSendMessage.setVisibility(View.GONE);
                    }// end if
                    else {
                        bottomSendMessage.setVisibility(View.VISIBLE);

                        bottomSendMessageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        bottomSendMessage.setLayoutParams(bottomSendMessageParams);

                        Utilities.setMarginsDP(context, bottomSendMessage, 0, 0, 20, 0);
                    }// end if
                }// end if

                bottomPrice = (TextView) findViewById(R.id.bottomPrice);
                bottomPriceExtra = (TextView) findViewById(R.id.bottomPriceExtra);

                String publisherFullNameValue = Utilities.getFullName(context, publisher.getFirstName(), publisher.getLastName());
                // The bottom price includes the rent price, and the publisher's full name goes
                // under it when available.
                bottomPrice.setText(Utilities.getPriceView(context, product.getSellPrice(), product.getRentPrice()));
                if (Utilities.isNotEmpty(publisherFullNameValue)) {
                    bottomPriceExtra.setText(publisherFullNameValue);
                } // end if

                // The message row in the page body follows canMessageSeller, independently of the
                // flags that control the bottom bar.
                if (configuration != null && configuration.getCanMessageSeller() == 0) {
                    sendMessageLayout.setVisibility(View.GONE);
                } // end if
                else {
                    sendMessageLayout.setVisibility(View.VISIBLE);
                } // end if

                sendMessageLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        long currentClickTime = System.currentTimeMillis();
                        if (currentClickTime - lastClickTime > 1000) {
                            lastClickTime = currentClickTime;

                            sendMessage();
                        } // end if
                    } // end onClick
                }); // end setOnClickListener

                rightArrowM.setVisibility(View.VISIBLE);
                rightArrowM.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.medium_light_gray), context, R.drawable.arrow_right_full_white));
            }

            if (Utilities.isNotEmpty(product.getDescription())) {
                try {

                    // Uses the same hashtag handling as the title, applied to the description,
                    // which is set after the try even if the helper fails.
                    HashtagHelper mEditTextHashtagHelper = HashtagHelper.Creator.create(activity, getResources().getColor(R.color.color_primary), new HashtagHelper.OnHashTagClickListener() {
                        @Override
                        public void onHashTagClicked(String hashTag) {
                            if (Utilities.isNotEmpty(hashTag)) {
                                HashtagUtilities.openViewHashtag(activity, new Hashtag(hashTag), -1);
                                AnalyticsUtilities.logEvent(activity, "Hashtag Def Click From Text");
                            } // end if
                        } // end onHashTagClicked
                    }); // end Creator.create

                    mEditTextHashtagHelper.handle(description);
                } catch (Exception e) {
                }
                description.setText(product.getDescription());
            } // end if

            {
                final Hashtag brandHashtag = product.getBrandHashtag();
                // The brand row shows only for a hashtag that Hashtag.isValid accepts. Its tap is
                // debounced like the other rows and logs the same event as a hashtag tapped in
                // text.
                if (Hashtag.isValid(brandHashtag)) {
                    brandHashtagLayout.setVisibility(View.VISIBLE);

                    brandHashtagLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            long currentClickTime = System.currentTimeMillis();
                            if (currentClickTime - lastClickTime > 1000) {
                                lastClickTime = currentClickTime;

                                HashtagUtilities.openViewHashtag(activity, brandHashtag, -1);
                                AnalyticsUtilities.logEvent(activity, "Hashtag Def Click From Text");
                            } // end if
                        } // end onClick
                    }); // end setOnClickListener

                    brandHashtagImage.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.hashtag_full_white));

                    brandHashtagName.setText(brandHashtag.getName());
                } else {
                    brandHashtagLayout.setVisibility(View.GONE);
                } // end if
            }

            {
                shippingOptionsLayout = (RelativeLayout) findViewById(R.id.shippingOptionsLayout);

                final ArrayList<ShippingOption> shippingOptions = product.getShippingOptions();
                if (shippingOptions != null && shippingOptions.size() > 0) {
                    shippingOptionsLayout.setVisibility(View.VISIBLE);

                    shippingOptionsLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            long currentClickTime = System.currentTimeMillis();

                            if (currentClickTime - lastClickTime > 1000) {
                                lastClickTime = currentClickTime;

                                ShippingOptionUtilities.openViewShippingOptions(context, product);
                                AnalyticsUtilities.logEvent(context, "Open Shipping Options");
                            }
                        }
                    });

                    shippingOptionsTV.setVisibility(View.VISIBLE);
                    rightArrowSO.setVisibility(View.VISIBLE);
                    rightArrowSO.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.medium_light_gray), context, R.drawable.arrow_right_full_white));

                    // An option of type 1 turns on the internal shipping icon and type 2 the
                    // international one, but only when its price exists with an amount other than
                    // -1; other types are ignored. Example: type 1 with amount 5 and type 2 with
                    // amount -1 show only the internal icon. This loop only ever makes icons
                    // visible and never hides them.
                    for (int i = 0; i < shippingOptions.size(); ++i) {
                        ShippingOption shippingOption = shippingOptions.get(i);

                        Price shippingOptionPrice = shippingOption.getPrice();

                        if (shippingOption != null && shippingOption.getType() != -1) {
                            switch (shippingOption.getType()) {
                                case 1: // internal shipping
                                    if (shippingOptionPrice != null && shippingOptionPrice.getAmount() != -1) {
                                        internalShippingIV.setVisibility(View.VISIBLE);
                                        internalShippingIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.internal_shipping_hollow_white));
                                    } // end if
                                    break;
                                case 2: // international shipping
                                    if (shippingOptionPrice != null && shippingOptionPrice.getAmount() != -1) {
                                        internationalShippingIV.setVisibility(View.VISIBLE);
                                        internationalShippingIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.international_shipping_hollow_white));
                                    } // end if
                                    break;
                            } // end switch
                        } // end if
                    } // end for
                } else {
                    shippingOptionsLayout.setVisibility(View.GONE);
                } // end if
            }

            // Offers the save tip to non-owners who have not yet dismissed it.
            showTip(activity);

            // -------------- log event -----------------------------------

            if (!isFromLocalSave) {
                // Logged only for server renders. Opening with a passed product therefore logs
                // once, when its fresh copy arrives, and each refetch triggered by a broadcast
                // logs again. contentId and content are left out when the id is -1 or the title is
                // empty.
                Map<String, Object> eventMap = new HashMap<String, Object>();

                if (product.getId() != -1L) {
                    eventMap.put("contentId", product.getId());
                }

                if (Utilities.isNotEmpty(product.getTitle())) {
                    eventMap.put("content", product.getTitle());
                }

                eventMap.put("contentType", "product");

                AnalyticsUtilities.logEvent(context, "Product Click View", eventMap);
            } // end if

            // ------------------------------------------------------------

        } // end if
    } // end updateUIByProduct

    public void sendMessage() {
        if (context != null && product != null) {
            // The chat room is built from the product itself; nothing happens before a product is
            // loaded.
            ChatUtilities.openChat(context, new ChatRoom(context, product));

            AnalyticsUtilities.logEvent(context, "Start New Chat");
        } // end if
    } // end sendMessage

    public boolean isSupervisor(int permission) {
        // Only permission 1 counts as supervisor; every other value, including 0 and -1, does not.
        if (permission == 1) {
            return true;
        } else {
            return false;
        }// end if
    }

    public void updateByTheProductIsMine() {
        // Reveals the save controls for non-owners. It never hides them, so for owners they stay
        // as onCreate left them.
        if (!theProductIsMine) {
            saveIV.setVisibility(View.VISIBLE);
            saveLayout.setVisibility(View.VISIBLE);
        } // end if
    } // end updateByTheProductIsMine

    /**
     * type 1 is the normal page style and type 2 the overlay style used while the tip is visible.
     * Both make the status bar transparent and translucent and clear the light-status-bar flag,
     * which gives light status icons. On Android O or later, type 1 also requests dark navigation
     * icons on a white navigation bar, while type 2 clears all system UI flags and uses a black
     * bar. Any failure is ignored.
     */
    public void enableTransparentStatusBar(Context context, int type) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(0);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                try {
                    int flags = getWindow().getDecorView().getSystemUiVisibility();
                    flags = flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    getWindow().getDecorView().setSystemUiVisibility(flags);
                } catch (Exception e) {
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int flags = getWindow().getDecorView().getSystemUiVisibility();
                    if (type != 2) {
                        flags = flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        flags = flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                        getWindow().getDecorView().setSystemUiVisibility(flags);

                        getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.white));
                    } else {
                        getWindow().getDecorView().setSystemUiVisibility(0);

                        getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.black));
                    } // end if
                } // end if

                // The page background is pulled up under the status bar by a negative top margin,
                // while the top bar is pushed down by the same amount, so the media reach the top
                // of the screen but the buttons stay below the status bar. Example: a 72 px status
                // bar gives background a top margin of -72 and barLayout a top margin of 72.
                // Repeated calls set the same values, so the margins do not accumulate.
                int statusBarHeightPx = Utilities.getStatusBarHeight(context);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) background.getLayoutParams();
                layoutParams.topMargin = -statusBarHeightPx;
                background.requestLayout();

                RelativeLayout.LayoutParams barLayoutLayoutParams = (RelativeLayout.LayoutParams) barLayout.getLayoutParams();
                barLayoutLayoutParams.setMargins(0, statusBarHeightPx, 0, 0);
                barLayout.setLayoutParams(barLayoutLayoutParams);
            } // end if
        } catch (Exception e) {
        } // end try
    } // end enableTransparentStatusBar

    // ----------------------------------------------------------------------------------------------------

    private void initializeMap(double lon, double lat) {
        // The arguments are longitude then latitude, but LatLng takes latitude first. The map
        // appears only for coordinates that Utilities.checkLonAndLat accepts, with gestures and
        // controls off, zoom 15 and a 250 m circle in the primary color. A tap, debounced like the
        // other rows, opens the location screen with these coordinates.
        if (Utilities.checkLonAndLat(lon, lat)) {
            googleMapLayout.setVisibility(View.VISIBLE);

            if (googleMap == null) {
                MapFragment mapFragment = ((MapFragment) this.getFragmentManager().findFragmentById(R.id.googleMap));

                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap googleMapLocal) {
                        // check if map is created successfully or not
                        if (googleMapLocal == null) {
                            Utilities.logCat("Unable to create maps");
                        } else {
                            googleMapLocal.getUiSettings().setAllGesturesEnabled(false);
                            googleMapLocal.getUiSettings().setCompassEnabled(false);
                            googleMapLocal.getUiSettings().setZoomControlsEnabled(false);
                            googleMapLocal.getUiSettings().setMapToolbarEnabled(false);

                            LatLng latlng = new LatLng(lat, lon);
                            googleMapLocal.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));

                            Resources res = getResources();
                            googleMapLocal.addCircle(new CircleOptions().center(latlng).radius(250).strokeWidth(4).strokeColor(res.getColor(R.color.color_primary)).fillColor(res.getColor(R.color.color_primary_transparent_05)));

                            googleMapLocal.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                public void onMapClick(LatLng latlng) {
                                    long currentClickTime = System.currentTimeMillis();
                                    if (currentClickTime - lastClickTime > 1000) {
                                        lastClickTime = currentClickTime;

                                        MapsUtilities.openSelectLocation(ProductInfo.this, 1, lon, lat);
                                    }
                                }
                            });
                        } // end if
                    } // end onMapReady
                }); // end getMapAsync
            } // end if
        } // end if
    } // end initializeMap

    // ----------------------------------------------------------------------------------------------------

    private void updateSave(final ImageView imageView, boolean animate) {
        // With animate, the icon pops from 20 % to full size over 300 ms; the new color is drawn
        // when the animation starts, and the saved state changes only when it ends. Without
        // animate, the icon just shows the current state: tertiary when saved, white when not.
        if (animate) {
            AnimatorSet animatorSet = new AnimatorSet();

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.2f, 1f);
            animatorX.setDuration(300);
            animatorX.setInterpolator(OVERSHOOT_INTERPOLATOR);

            ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.2f, 1f);
            animatorY.setDuration(300);
            animatorY.setInterpolator(OVERSHOOT_INTERPOLATOR);

            animatorY.addListener(new AnimatorListenerAdapter() {
                // Draws the color the icon will have after the flip: a saved product turns white
                // and an unsaved one tertiary, the reverse of the branch without animation.
                public void onAnimationStart(Animator animation) {
                    if (Dalvenia.productsSave.contains(product.getId())) {
                        imageView.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white), context, R.drawable.bookmark_full_white));
                    } else {
                        imageView.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_tertiary), context, R.drawable.bookmark_full_white));
                    } // end if
                } // end onAnimationStart
            }); // end animatorY.addListener

            // X and Y scale together. The start listener is attached to the Y animator only, which
            // begins at the same moment as X.
            animatorSet.play(animatorX).with(animatorY);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    resetSaveAnimationState();
                } // end onAnimationEnd
            }); // end animatorSet.addListener

            animatorSet.start();
        } else {
            if (Dalvenia.productsSave.contains(product.getId())) {
                imageView.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_tertiary), context, R.drawable.bookmark_full_white));
            } else {
                imageView.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white), context, R.drawable.bookmark_full_white));
            } // end if
        } // end if
    } // end updateSave

    /**
     * Runs when the save pop animation ends, so this is where the save state actually flips.
     * Membership in Dalvenia.productsSave is the source of truth. If the id was present it is
     * removed and 0 is sent; otherwise it is added and 1 is sent. Each tap flips the state once,
     * at the end of its own animation.
     */
    private void resetSaveAnimationState() {
        try {
            int save = 1;
            if (Dalvenia.productsSave.contains(product.getId())) {
                save = 0;

                Dalvenia.productsSave.remove(product.getId());
            } else {
                Dalvenia.productsSave.add(product.getId());
            } // end if

            product.setSave(save);
            // target type 0 = product, action type 1 = save
            launchSetActionTask(context, 0, product.getId(), 1, save);
        } catch (Exception e) {
        } // end try
    } // end resetSaveAnimationState

    // ----------------------------------------------------------------------------------------------------

    private void updateLike(final ImageView imageView, boolean animate) {
        // Runs the same animation as updateSave, with secondary for liked and white for not liked.
        // The branch without animation also refreshes the like counter.
        if (animate) {
            AnimatorSet animatorSet = new AnimatorSet();

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.2f, 1f);
            animatorX.setDuration(300);
            animatorX.setInterpolator(OVERSHOOT_INTERPOLATOR);

            ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.2f, 1f);
            animatorY.setDuration(300);
            animatorY.setInterpolator(OVERSHOOT_INTERPOLATOR);

            // Same preview rule as for save. A liked product turns white (unliking) and an unliked
            // one turns secondary (liking), before resetLikeAnimationState flips
            // Dalvenia.productsLikes.
            animatorY.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(Animator animation) {
                    if (Dalvenia.productsLikes.contains(product.getId())) {
                        imageView.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white), context, R.drawable.heart_full_white));
                    } else {
                        imageView.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary), context, R.drawable.heart_full_white));
                    } // end if
                } // end onAnimationStart
            }); // end animatorY.addListener

            animatorSet.play(animatorX).with(animatorY);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    resetLikeAnimationState();
                } // end onAnimationEnd
            }); // end animatorSet.addListener

            animatorSet.start();
        } else {
            if (Dalvenia.productsLikes.contains(product.getId())) {
                imageView.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary), context, R.drawable.heart_full_white));
            } else {
                imageView.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white), context, R.drawable.heart_full_white));
            } // end if

            updateNumOfLikes();
        } // end if
    } // end updateLike

    /**
     * Flips like membership in Dalvenia.productsLikes, then updates the product's like flag and
     * its statistics through ProductUtilities, redraws the counter and sends the action. Example:
     * an unliked product gives like 1, its id is added to the set and the counter is refreshed
     * from the updated statistics. Unlike save, the like broadcast goes out from
     * SetActionTask.onPreExecute, before the server answers. Any failure, such as a null product,
     * is swallowed.
     */
    private void resetLikeAnimationState() {
        try {
            int like = 1;
            if (Dalvenia.productsLikes.contains(product.getId())) {
                like = 0;

                Dalvenia.productsLikes.remove(product.getId());
            } else {
                Dalvenia.productsLikes.add(product.getId());
            } // end if

            product.setLike(like);

            ProductUtilities.updateProductStatistics(product.getId(), product.getStatistics(), 0, like);
            updateNumOfLikes();

            // target type 0 = product, action type 0 = like
            launchSetActionTask(context, 0, product.getId(), 0, like);
        } catch (Exception e) {
        } // end try
    } // end resetLikeAnimationState

    public void updateNumOfLikes() {
        try {
            // Statistic type 0 is the one resetLikeAnimationState updates. A failure leaves the
            // text as it was.
            numOfLikes.setText(ProductUtilities.getProductStatisticsViewByType(product.getId(), product.getStatistics(), 0));
        } catch (Exception e) {
        } // end try
    } // end updateNumOfLikes

    // ----------------------------------------------------------------------------------------------------

    public void launchSetActionTask(Context context, int targetType, long targetId, int actionType, int actionOperation) {
        SetActionTask setActionTask = new SetActionTask(context, targetType, targetId, actionType, actionOperation);
        setActionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } // end launchSetActionTask

    public void launchGetProductTask(Context context, boolean updateUIByProduct) {
        // The flag lets a caller fetch without re-rendering; every caller here passes true.
        GetProductTask getProductTask = new GetProductTask(context, updateUIByProduct);
        getProductTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } // end launchGetProductTask

    public void launchGetProductsTask(Context context, long targetId) {
        GetProductsTask getProductsTask = new GetProductsTask(context, targetId);
        getProductsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } // end launchGetProductsTask

    // ----------------------------------------------------------------------------------------------------

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 300 returns a page index in extraPagePosition, and the pager jumps there without
        // animation; negative values are ignored. Request 2100 follows a successful purchase: the
        // product is refetched, the order screen opens with the returned order and a purchase
        // broadcast is sent.
        switch (requestCode) {
            case 300:
                if (resultCode == Activity.RESULT_OK) {
                    int pagePositionRes = data.getIntExtra("extraPagePosition", 0);
                    if (pagePositionRes >= 0) {
                        try {
                            viewPager.setCurrentItem(pagePositionRes, false);
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            case 2100: // purchase product
                if (resultCode == Activity.RESULT_OK) {
                    launchGetProductTask(activity, true);

                    Order order = data.getParcelableExtra("extraOrder");

                    OrdersUtilities.openOrderPurchaseSuccessful(activity, order, -1L);

                    Utilities.broadcast(context, "com.dalvenia.android.BROADCAST_ORDER_PURCHASE_SUCCESSFUL");
                }
                break;
        }
    }

    // ----------------------------------------------------------------------------------------------------

    public void onDestroy() {
        super.onDestroy();

        try {
            // Pairs with the registration in onCreate. An exception, as when onCreate finished
            // early and never registered the receiver, is ignored.
            unregisterReceiver(brProductUpdate);
        } catch (Exception e) {
        }
    } // end onDestroy

    // ----------------------------------------------------------------------------------------------------

    public void onBackPressed() {
        // From any page but the first, back only rewinds the pager to page 0 with animation, so a
        // second back is needed to leave. On page 0 the window turns transparent and the indicator
        // is hidden before finishing with the return transition, so the shared picture moves back
        // over the previous screen instead of over the white background.
        if (pagePosition == 0) {
            try {
                getWindow().getDecorView().setBackgroundResource(R.color.transparent);
            } catch (Exception e) {
            }

            if (indicator != null) {
                indicator.setVisibility(View.GONE);
            }

            ActivityCompat.finishAfterTransition(ProductInfo.this);
        } else {
            viewPager.setCurrentItem(0);
        }
    } // end onBackPressed

    // ----------------------------------------------------------------------------------------------------

    public class GetProductsTask extends AsyncTask<Void, Void, Object[]> {

        private Context context = null;
        private long targetId = -1L;

        public GetProductsTask(Context context, long targetId) {
            this.context = context;
            this.targetId = targetId;
        }

        protected void onPreExecute() {
        }

        protected Object[] doInBackground(Void... args) {
            // Asks for page 1 of the products similar to targetId, with slot 1 of the result read
            // as the product list. If the call throws, the default array keeps slot 1 null and
            // onPostExecute hides the row.
            Object[] data = new Object[]{null, null, 10};
            try {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parameters.put("targetId", String.valueOf(targetId));
                parameters.put("pageNumber", String.valueOf(1));

                String serverResponse = ServerUtilities.callServer("getSimilarProducts", "GET", parameters, context);
                data = ParseUtilities.parseGetProducts(context, serverResponse);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            } // end try

            return data;
        }

        protected void onPostExecute(Object[] data) {
            ArrayList<Product> products = null;
            if (data != null && data.length > 0) {
                try {
                    // A slot 1 that is not a list throws here and is treated as no products.
                    products = (ArrayList<Product>) data[1];
                } catch (Exception e) {
                }
            } // end if

            // The list is cleared and refilled in place rather than replaced.
            if (productsData == null) {
                productsData = new ArrayList<Product>();
            } else {
                productsData.clear();
            } // end if

            if (products != null && products.size() > 0) {
                try {
                    // Descendant focus is blocked while the row becomes visible and restored
                    // afterwards; if that fails, the row is still made visible.
                    similarLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    similarLayout.setVisibility(View.VISIBLE);
                    similarLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                } catch (Exception e) {
                    similarLayout.setVisibility(View.VISIBLE);
                }

                if (productsData != null) {
                    productsData.addAll(products);
                }

                if (productHorizontalAdapter != null) {
                    productHorizontalAdapter.notifyDataSetChanged();
                }

            } else {
                similarLayout.setVisibility(View.GONE);
            } // end if
        }
    }

    // ----------------------------------------------------------------------------------------------------

    public class SetActionTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context = null;
        private int targetType = -1;
        private long targetId = -1L;
        private int actionType = -1;
        private int actionOperation = -1;

        public SetActionTask(Context context, int targetType, long targetId, int actionType, int actionOperation) {
            this.context = context;
            this.targetType = targetType;
            this.targetId = targetId;
            this.actionType = actionType;
            this.actionOperation = actionOperation;
        }

        /**
         * A like action (target type 0, action type 0) broadcasts the new state before the request
         * runs and logs only a like, not an unlike. The broadcast reads the activity's current
         * product id rather than targetId.
         */
        protected void onPreExecute() {
            // product like
            if (targetType == 0 && actionType == 0) {
                Utilities.broadcastProductLike(ProductInfo.this, product.getId(), actionOperation, 1);

                try {
                    Map<String, Object> eventMap = new HashMap<String, Object>();

                    if (targetId != -1L) {
                        eventMap.put("contentId", targetId);
                    }

                    eventMap.put("contentType", "product");

                    if (actionOperation != 0) {
                        AnalyticsUtilities.logEvent(context, "Liked Item", eventMap);
                    }
                } catch (Exception e) {
                }
            } // end if
        }

        protected Map<String, Object> doInBackground(Void... args) {
            Map<String, Object> data = null;
            try {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parameters.put("targetType", String.valueOf(targetType));
                parameters.put("targetId", String.valueOf(targetId));
                parameters.put("actionType", String.valueOf(actionType));
                parameters.put("actionOperation", String.valueOf(actionOperation));

                String serverResponse = ServerUtilities.callServer("setAction", "POST", parameters, context);
                data = ParseUtilities.parseSetAction(context, serverResponse);
            } catch (Exception e) {
            }
            return data;
        }

        protected void onPostExecute(Map<String, Object> data) {
            if (data != null && data.size() > 0) {
                // The status is read from the parsed map and defaults to 0 when it is absent or
                // not an Integer. Only when Utilities.checkServerException returns 1 for it does a
                // save action (action type 1) broadcast and log; likes need nothing here because
                // they broadcast in onPreExecute.
                int status = 0;
                try {
                    status = (Integer) data.get("status");
                } catch (Exception e) {
                }

                if (Utilities.checkServerException(context, status) == 1) {
                    // product save
                    if (targetType == 0) {
                        if (actionType == 1) {
                            Utilities.broadcastProductSave(ProductInfo.this, product.getId(), actionOperation);

                            // ----------- log event ----------------------------------------------------------------------------------------------------

                            AnalyticsUtilities.logEvent(context, "Saved Item Clicked");
                        } // end if
                    } // end if
                } // end if
            } // end if
        }

    }

    // ----------------------------------------------------------------------------------------------------

    public class GetProductTask extends AsyncTask<Void, Void, Object[]> {

        private Context context = null;
        private boolean updateUIByProduct = true;

        public GetProductTask(Context context, boolean updateUIByProduct) {
            this.context = context;
            this.updateUIByProduct = updateUIByProduct;
        }

        protected void onPreExecute() {
        }

        protected Object[] doInBackground(Void... args) {
            Object[] data = new Object[]{null, null};
            try {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                // productId is read from the activity when the task runs; it is only assigned in
                // onCreate, so every refetch targets the same id.
                parameters.put("targetId", String.valueOf(productId));

                String serverResponse = ServerUtilities.callServer("getProduct", "GET", parameters, context);
                data = ParseUtilities.parseGetProduct(context, serverResponse);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            } // end try

            return data;
        }

        protected void onPostExecute(Object[] data) {
            if (data != null && data.length > 0) {
                try {
                    String message = (String) data[0];
                } catch (Exception e) {
                }

                try {
                    if (updateUIByProduct) {
                        // Slot 1 is taken as the product and rendered as a server copy. A null
                        // product is dropped by updateUIByProduct's own check, and a cast failure
                        // is swallowed.
                        Product product = (Product) data[1];
                        updateUIByProduct(product, false);
                    }
                } catch (Exception e) {
                }
            } // end if
        }
    }

    // ----------------------------------------------------------------------------------------------------

    public class SetFollowTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context = null;
        private long targetId = -1L;
        private int targetType = -1;
        private int follow = -1;

        public SetFollowTask(Context context, long targetId, int targetType, int follow) {
            this.context = context;
            this.targetId = targetId;
            this.targetType = targetType;
            this.follow = follow;
        }

        protected void onPreExecute() {
        }

        protected Map<String, Object> doInBackground(Void... args) {
            Map<String, Object> data = null;
            try {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parameters.put("targetId", String.valueOf(targetId));
                // targetType is 1 for every follow sent from this screen, and follow is 1 or 0.
                parameters.put("targetType", String.valueOf(targetType));
                parameters.put("follow", String.valueOf(follow));

                String serverResponse = ServerUtilities.callServer("setFollow", "POST", parameters, context);
                data = ParseUtilities.parseSetFollow(context, serverResponse);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            } // end try

            return data;
        }

        protected void onPostExecute(final Map<String, Object> data) {
            // Logs once the request returns, without reading the response or the follow direction.
            AnalyticsUtilities.logEvent(context, "Start Follow");
        }
    }


    // ----------------------------------------------------------------------------------------------------

    public void showTip(final Context context) {
        try {
            // Only non-owners see the tip, and only while the stored Tips record has saveProduct
            // 0. The overlay fades in 300 ms after the render that calls this.
            if (!theProductIsMine) {
                Tips tips = MySharedPreferences.getTips(context);
                if (tips == null) {
                    tips = new Tips();
                } // end if

                if (tips.getSaveProduct() != 0) {
                    return;
                } // end if

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        animateTip(context, true);
                    }
                }, 300);
            } // end if
        } catch (Exception e) {
        } // end try
    }

    /**
     * show true shows the tip and false hides it. Showing switches the bars to the overlay style
     * and places the tip bar below the status bar. Hiding restores the normal style only after the
     * fade-out ends.
     */
    public void animateTip(final Context context, boolean show) {
        try {
            final RelativeLayout tipLayout = (RelativeLayout) findViewById(R.id.tipLayout);
            if (show) {
                enableTransparentStatusBar(context, 2);

                int statusBarHeightPx = Utilities.getStatusBarHeight(context);
                RelativeLayout tipBarLayout = (RelativeLayout) findViewById(R.id.tipBarLayout);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tipBarLayout.getLayoutParams();
                // Uses the same status-bar height as enableTransparentStatusBar, so the tip bar
                // starts just below the status bar.
                layoutParams.topMargin = statusBarHeightPx;
                tipBarLayout.requestLayout();

                ImageView tipSaveIV = (ImageView) findViewById(R.id.tipSaveIV);
                tipSaveIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_tertiary), context, R.drawable.bookmark_full_white));

                tipLayout.setVisibility(View.VISIBLE);
                // Fades in over 700 ms, and the end action sets alpha to exactly 1.
                tipLayout.animate().alpha(1.0f).setDuration(700).setInterpolator(new FastOutSlowInInterpolator()).withEndAction(new Runnable() {
                    public void run() {
                        tipLayout.setAlpha(1.0f);
                    }
                });

                Button tipSaveButton = (Button) findViewById(R.id.tipSaveButton);
                tipSaveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        animateTip(context, false);
                    }
                });
            } else {
                tipLayout.animate().alpha(0.0f).setDuration(700).setInterpolator(new FastOutSlowInInterpolator()).withEndAction(new Runnable() {
                    public void run() {
                        tipLayout.setAlpha(0.0f);
                        tipLayout.setVisibility(View.GONE);

                        enableTransparentStatusBar(context, 1);
                    }
                });

                // Dismissing stores saveProduct 1 at once, before the fade-out ends, so showTip
                // will not offer the tip again.
                Tips tips = MySharedPreferences.getTips(context);
                if (tips == null) {
                    tips = new Tips();
                } // end if
                tips.setSaveProduct(1);
                MySharedPreferences.setTips(context, tips);
            } // end if
        } catch (Exception e) {
        } // end try
    } // end animateTip

    // ----------------------------------------------------------------------------------------------------

}
