/*
 * Builds the signed-in user's own profile screen: a header with picture, name, an optional seller
 * row, follower counts, share, settings and orders shortcuts, and below it a four-page pager
 * driven by a sideways tab strip. onCreateView finds and wires the views; onResume then runs
 * updateLocal, which reloads the user from shared preferences, refreshes the header, rebuilds the
 * tabs and asks each page to refresh itself. A tab tap goes through onTabSelected, which moves the
 * pager, stores tabPosition, rebuilds the tabs and runs the page's load hook. Every click listener
 * shares one lastClickTime, and a GetStoriesTask fetches story pages in the background and appends
 * the previews to the fragment's lists.
 */
package com.dalvenia.android.profile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.CustomViewPager;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.Main;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.Primary;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.follow.Follow;
import com.dalvenia.android.follow.FollowUtilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.likeditems.LikedItems;
import com.dalvenia.android.objects.Badge;
import com.dalvenia.android.objects.CollectedContent;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.UpdateBadgeConfig;
import com.dalvenia.android.orders.OrdersUtilities;
import com.dalvenia.android.review.Reviews;
import com.dalvenia.android.saveditems.SavedItems;
import com.dalvenia.android.settings.SettingsUtilities;
import com.dalvenia.android.share.ShareUtilities;
import com.dalvenia.android.stories.StoriesPreview;
import com.dalvenia.android.stories.StoriesUtilities;
import com.dalvenia.android.stories.StoryPreview;
import com.dalvenia.android.tabs.CustomTab;
import com.dalvenia.android.tabs.CustomTabAdapter;
import com.dalvenia.android.ui.IconColorChanger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the tab adapter's callback interface, so the adapter can call back generateTabs and
 * onTabSelected on this fragment.
 */
public class Profile extends Fragment implements CustomTabAdapter.CustomTabInterface {

    /**
     * Taken from the container in onCreateView, so it is null until the view exists; the
     * listeners, updateLocal and the stories fetch all use it.
     */
    private Context context;
    private Resources res;
    private FragmentActivity activity;

    private CircleRectView circlePicture = null;
    private TextView name, numOfSellOrders, numOfSellOrdersSecondLine, ordersBadge;
    private TextView followData, shareProfile;
    private ImageView numOfSellOrdersIV, ordersIV, shareProfileArrow, settingsIV;

    private RelativeLayout settingsLayout, profileLayout, numOfSellOrdersLayout, followLayout, ordersLayout, shareProfileLayout;

    private RecyclerView storiesRecyclerView, tabsRecyclerView;
    private ArrayList<StoryPreview> storyPreviews;
    private ArrayList<StoriesPreview> storiesPreviews;
    /**
     * Read only in the no-argument onPageSelectedOptimization; while it is false, that first-page
     * pass fetches no stories.
     */
    private boolean storiesRecyclerViewInitial = false;

    private CustomViewPager mViewPager;
    private ProfileAdapter mAdapter;

    private ArrayList<CustomTab> tabsData = null;
    private CustomTabAdapter customTabAdapter;

    /**
     * Index of the shown page, one of the ProfileAdapter constants. It starts on MY_CLOSET and
     * decides which tab generateTabs marks selected, where the strip scrolls, and which page
     * smoothScrollToTop acts on.
     */
    private int tabPosition = ProfileAdapter.MY_CLOSET;

    private MiniUser miniUser = null;
    /**
     * Shared by every click listener in this fragment, so a tap is ignored unless more than 1000
     * ms have passed since the last accepted tap on any of them. For example, settings accepted at
     * 5000 ms and orders tapped at 5800 ms gives 800, which is not above 1000, so the orders tap
     * is dropped.
     */
    private long lastClickTime = 0L;

    /**
     * Makes the first-page load in onPageSelectedOptimization() run once per fragment instance.
     */
    private boolean onPageSelectedOptimizationOccurred = false;

    /**
     * Width and height in dp for the profile picture; updateLocal turns it into pixels with dpToPx
     * before resizing.
     */
    public static final float PROFILE_PICTURE_SIZE = 80.0f;
    public static final float PROFILE_LAYOUT_HEIGHT_SIZE_DEFAULT = 80.0f;
    /**
     * Header height in dp when the seller row is shown; without that row the header is 80 dp.
     */
    public static final float PROFILE_LAYOUT_HEIGHT_SIZE_WITH_NUM_OF_SELL_ORDERS = 110.0f;

    /**
     * Equals the number of pages ProfileAdapter creates. It sets the pager's offscreen limit and
     * gives the last index (3) that generateTabs scrolls to for the saved tab.
     */
    public static final int TABS_NUMBER = 4;

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.profile_layout, container, false);
        // Uses the container's context, so this fragment expects a non-null container. The layout
        // is inflated without attaching, and the fragment framework adds it later.
        context = container.getContext();

        res = getResources();

        settingsIV = (ImageView) v.findViewById(R.id.settingsIV);
        // Recolours the white settings icon to the primary colour and sets it as the background;
        // the orders and sell-orders icons below are tinted the same way.
        settingsIV.setBackground(IconColorChanger.convertBitmapToDrawable(context, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), context, R.drawable.settings_full_white)));

        settingsLayout = (RelativeLayout) v.findViewById(R.id.settingsLayout);
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime > 1000L) {

                    lastClickTime = clickTime;
                    SettingsUtilities.openSettings(context);

                }
            }
        });

        ordersLayout = (RelativeLayout) v.findViewById(R.id.ordersLayout);
        ordersLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime > 1000L) {

                    lastClickTime = clickTime;
                    OrdersUtilities.openOrdersActivity((Activity) context);
                    // After opening orders, broadcasts a badge count of 0 for the profile tab
                    // under the primary tab, with -1 as the specific position, so the orders badge
                    // is cleared.
                    UpdateBadgeConfig.broadcastUpdateBadgeConfig(context, new UpdateBadgeConfig().setBadge(0).setParentTabPosition(Main.TAB_PRIMARY).setChildTabPosition(Primary.TAB_PROFILE).setSpecificTabPosition(-1).setBadgeType(Badge.TYPE_ORDERS));

                }
            }
        });
        ordersIV = (ImageView) ordersLayout.findViewById(R.id.icon);
        ordersIV.setBackground(IconColorChanger.convertBitmapToDrawable(context, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), context, R.drawable.order_full_white)));
        ordersBadge = (TextView) ordersLayout.findViewById(R.id.badge);

        profileLayout = (RelativeLayout) v.findViewById(R.id.profileLayout);

        circlePicture = (CircleRectView) v.findViewById(R.id.circlePicture);
        name = (TextView) v.findViewById(R.id.name);

        numOfSellOrdersLayout = (RelativeLayout) v.findViewById(R.id.numOfSellOrdersLayout);
        numOfSellOrdersIV = (ImageView) v.findViewById(R.id.numOfSellOrdersIV);
        numOfSellOrdersIV.setBackground(IconColorChanger.convertBitmapToDrawable(context, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), context, R.drawable.price_full_white)));
        numOfSellOrders = (TextView) v.findViewById(R.id.numOfSellOrders);
        numOfSellOrdersSecondLine = (TextView) v.findViewById(R.id.numOfSellOrdersSecondLine);

        followLayout = (RelativeLayout) v.findViewById(R.id.followLayout);
        followLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime > 1000L) {

                    lastClickTime = clickTime;
                    // miniUser is the field that updateLocal fills, so this tap uses the user as
                    // last loaded on resume.
                    Follow follow = miniUser.getFollow();
                    if (follow == null) {

                        follow = new Follow();

                    }
                    FollowUtilities.openFollowers(context, miniUser);

                }
            }
        });
        followData = (TextView) v.findViewById(R.id.followData);

        shareProfile = (TextView) v.findViewById(R.id.shareProfile);
        shareProfileArrow = (ImageView) v.findViewById(R.id.shareProfileArrow);
        shareProfileArrow.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.medium_light_gray), context, R.drawable.arrow_right_full_white));

        shareProfileLayout = (RelativeLayout) v.findViewById(R.id.shareProfileLayout);
        shareProfileLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime > 1000L) {

                    lastClickTime = clickTime;
                    try {

                        // Reads a fresh copy from preferences here instead of using the field;
                        // when no user is stored, no share sheet opens.
                        MiniUser miniUser = MySharedPreferences.getMiniUser(context);
                        if (miniUser != null) {

                            ShareUtilities.openShare(
                                    context,
                                    ProfileUtilities.miniUserToShareObject(context, miniUser),
                                    0L,
                                    0
                            );

                        }
                        // Logged whenever nothing above throws, including the case where no user
                        // was stored; any exception in this block is ignored.
                        AnalyticsUtilities.logEvent(context, "Share Profile");

                    } catch (Exception ex) { }
                }
            }
        });

        storiesRecyclerView = (RecyclerView) v.findViewById(R.id.storiesRecyclerView);
        storiesRecyclerView.setHasFixedSize(false);
        // Horizontal list with 20 dp of left padding. updateStoriesLayout hides the list while it
        // is set up.
        LinearLayoutManager storiesLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        storiesRecyclerView.setLayoutManager(storiesLayoutManager);
        storiesRecyclerView.setNestedScrollingEnabled(false);
        Utilities.setPaddingDP(context, storiesRecyclerView, 20, 0, 0, 0);
        updateStoriesLayout(context);

        tabsRecyclerView = (RecyclerView) v.findViewById(R.id.tabsRecyclerView);
        tabsRecyclerView.setHasFixedSize(false);
        // A one-row horizontal grid, so the four tabs sit in a single line that can scroll
        // sideways.
        GridLayoutManager tabsLayoutManager = new GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false);
        tabsRecyclerView.setLayoutManager(tabsLayoutManager);
        tabsRecyclerView.setNestedScrollingEnabled(true);
        tabsData = new ArrayList<>();
        // The adapter keeps this list reference; generateTabs clears and refills the same list and
        // then calls notifyDataSetChanged, so the adapter sees the new tabs.
        customTabAdapter = new CustomTabAdapter(context, tabsData, this);
        tabsRecyclerView.setAdapter(customTabAdapter);

        // Uses the child fragment manager, so the four pages belong to this fragment and not to
        // the activity.
        mAdapter = new ProfileAdapter(getChildFragmentManager(), context);
        mViewPager = (CustomViewPager) v.findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        // A limit of 4 with four pages keeps every page attached, whichever page is current.
        mViewPager.setOffscreenPageLimit(TABS_NUMBER);
        mViewPager.setCurrentItem(tabPosition);
        // Swiping is off, so the page only changes through setCurrentItem in onTabSelected; this
        // keeps tabPosition in step with the pager.
        mViewPager.setPagingEnabled(false);

        return v;
    }

    /**
     * Optimizes the loading of MyItems,
     * which is the first fragment on the screen.
     */
    public void onPageSelectedOptimization() {
        // Runs once per instance. It may fetch the first stories page, then starts the My Closet
        // page's load, because that page is shown first.
        if (onPageSelectedOptimizationOccurred == false) {

            if (storiesRecyclerViewInitial) {

                launchGetStoriesTask(context, 1);

            }
            onPageSelectedOptimization(ProfileAdapter.MY_CLOSET);

            onPageSelectedOptimizationOccurred = true;

        }
    }

    /**
     * Optimizes the loading of the current page the user is on.
     * This function is also called whenever the user selects a tab.
     * @param position - the tab position for the specific fragment we should load data for.
     */
    public void onPageSelectedOptimization(int position) {
        // Each case casts the adapter's item to the class ProfileAdapter places at that index and
        // calls its load hook. A failed cast or a throwing call is caught and ignored, and a
        // position outside the four constants does nothing.
        switch (position) {
            case ProfileAdapter.MY_CLOSET:
                try {

                    ((MyItems) mAdapter.getItem(position)).onPageSelectedOptimization();

                } catch (Exception ex) { }
                break;
            case ProfileAdapter.LIKED_ITEMS:
                try {

                    ((LikedItems) mAdapter.getItem(position)).onPageSelectedOptimization();

                } catch (Exception ex) { }
                break;

            case ProfileAdapter.SAVED_ITEMS:
                try {

                    ((SavedItems) mAdapter.getItem(position)).onPageSelectedOptimization();

                } catch (Exception ex) { }
                break;

            case ProfileAdapter.REVIEWS:
                try {

                    ((Reviews) mAdapter.getItem(position)).onPageSelectedOptimization();

                } catch (Exception ex) { }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the header and all pages from local data on every resume; any failure leaves
        // the screen as it was.
        try { updateLocal(context); } catch (Exception ex) { }

    }

    /**
     * This is called after a user saves a product.
     */
    public void afterProductSave(Context context, long itemId, int collectionId) {
        // Hands the saved item and its collection id to the SavedItems page; errors are ignored.
        try {

            ((SavedItems) mAdapter.getItem(ProfileAdapter.SAVED_ITEMS)).afterProductSave(context, itemId, collectionId);

        } catch (Exception ex) { }
    }

    /**
     * Falls back to an empty MiniUser and an empty Media when none is stored, so the getters below
     * still have objects to work on.
     */
    public void updateLocal(Context context) {
        try {

            miniUser = MySharedPreferences.getMiniUser(context);
            if (miniUser == null) {

                miniUser = new MiniUser();

            }

            Media miniUserMedia = miniUser.getMedia();
            if (miniUserMedia == null) {

                miniUserMedia = new Media();

            }

            // ImageUtilities decides both the URL and whether cached copies may be used.
            ImageCache imageCache = ImageUtilities.getMediaUrl(context, miniUserMedia);
            // Resizes to an 80 dp square with onlyScaleDown, so smaller images are not enlarged.
            // Placeholder and error drawables cover loading and failure.
            RequestCreator rc =
                    Dalvenia.picasso
                            .load(imageCache.getUrl())
                            .resize(Utilities.dpToPx(context, PROFILE_PICTURE_SIZE), Utilities.dpToPx(context, PROFILE_PICTURE_SIZE))
                            .onlyScaleDown()
                            .centerCrop()
                            .placeholder(R.drawable.place_holder_user)
                            .error(R.drawable.place_holder_user_error);
            // When the cache flag is false, Picasso skips both its disk and memory caches, so a
            // changed picture is downloaded again instead of showing a stale copy.
            if (imageCache.getFromCache() == false) {

                rc.networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE);

            }
            rc.into(circlePicture);

            // Re-set on each refresh. It reads the miniUser field at tap time and opens the user's
            // own profile with -1L and true as the extra arguments.
            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long clickTime = System.currentTimeMillis();
                    if (clickTime - lastClickTime > 1000L) {

                        lastClickTime = clickTime;
                        ProfileUtilities.openViewProfile(context, miniUser, -1L, true);

                    }
                }
            });
            name.setText(Utilities.getFullName(context, miniUser.getFirstName(), miniUser.getLastName()));

            CollectedContent collectedContent = miniUser.getCollectedContent();
            // collectedContent may be null; updateNumOfSellOrders checks for that itself.
            updateNumOfSellOrders(context, collectedContent);

            Follow follow = miniUser.getFollow();
            if (follow == null) {

                follow = new Follow();

            }
            // A missing Follow is replaced by an empty one, so the counts come from its defaults.
            updateFollowData(context, follow.getNumOfFollowers(), follow.getNumOfFollowing());

            shareProfile.setText(getString(R.string.share_your_closet));

            // Rebuilds the tab labels so the current tabPosition stays marked.
            generateTabs();

            // Refreshes all four pages from local data in index order. They share the outer try,
            // so an exception in one page skips the pages after it.
            if (mAdapter != null) {

                ((MyItems) mAdapter.getItem(ProfileAdapter.MY_CLOSET)).updateLocal(context);
                ((LikedItems) mAdapter.getItem(ProfileAdapter.LIKED_ITEMS)).updateLocal(context);
                ((SavedItems) mAdapter.getItem(ProfileAdapter.SAVED_ITEMS)).updateLocal(context);
                ((Reviews) mAdapter.getItem(ProfileAdapter.REVIEWS)).updateLocal(context);

            }

        } catch (Exception ex) { }
    }

    /**
     * Shows the seller row only when all four checks pass: content present, isSeller equal to 1, a
     * count of 0 or more, and the layout found. For example, isSeller 1 with 0 orders shows the
     * row and sets the header to 110 dp. A count of -1 sets the header to 80 dp and leaves the
     * row's visibility as it was.
     */
    public void updateNumOfSellOrders(Context context, CollectedContent collectedContent) {
        boolean isSellerShown = false;
        try {

            if (collectedContent != null &&
                    collectedContent.getIsSeller() == 1 &&
                    collectedContent.getNumOfSellOrders() > -1 &&
                    numOfSellOrdersLayout != null) {

                // Changes the height through the existing layout params object, so nothing else
                // about the header's layout is replaced.
                profileLayout.getLayoutParams().height = Utilities.dpToPx(context, PROFILE_LAYOUT_HEIGHT_SIZE_WITH_NUM_OF_SELL_ORDERS);
                numOfSellOrdersLayout.setVisibility(View.VISIBLE);

                String numOfSellOrdersView =
                        ProfileUtilities.getNumOfSellOrdersView(context, collectedContent, true);

                // An empty formatted value keeps whatever text the view already had.
                if (numOfSellOrders != null && Utilities.isNotEmpty(numOfSellOrdersView)) {

                    numOfSellOrders.setText(numOfSellOrdersView);

                }

                if (numOfSellOrdersSecondLine != null) {

                    numOfSellOrdersSecondLine.setText(getString(R.string.sell_more_to_get_promoted));

                }

                isSellerShown = true;

            }
            // Any case that does not show the seller row, including an exception thrown before the
            // flag is set, ends here with the default 80 dp height.
            if (isSellerShown == false) {

                profileLayout.getLayoutParams().height = Utilities.dpToPx(context, PROFILE_LAYOUT_HEIGHT_SIZE_DEFAULT);

            }

        } catch (Exception ex) { }
    }

    public void updateFollowData(Context context, int numOfFollowers, int numOfFollowing) {
        try {

            // A null span from FollowUtilities hides the follow line completely.
            SpannableStringBuilder followTextSpan = FollowUtilities.getFollowData(context, numOfFollowers, numOfFollowing);
            if (followTextSpan != null) {

                followData.setVisibility(View.VISIBLE);
                followData.setText(followTextSpan);

            } else {

                followData.setVisibility(View.GONE);

            }

        } catch (Exception ex) { }
    }

    /**
     * A tabPosition of -1 asks all four pages to reload from the server, and a page index reloads
     * only that page. Any other value reloads nothing, and the pages share one try, so an
     * exception stops the ones that follow.
     */
    public void updateServer(Context context, int tabPosition) {
        try {

            if (mAdapter != null) {

                if (tabPosition == -1 ||
                        tabPosition == ProfileAdapter.MY_CLOSET) {

                    ((MyItems) mAdapter.getItem(ProfileAdapter.MY_CLOSET)).updateServer(context);

                }
                if (tabPosition == -1 ||
                        tabPosition == ProfileAdapter.LIKED_ITEMS) {

                    ((LikedItems) mAdapter.getItem(ProfileAdapter.LIKED_ITEMS)).updateServer(context);

                }
                if (tabPosition == -1 ||
                        tabPosition == ProfileAdapter.SAVED_ITEMS) {

                    ((SavedItems) mAdapter.getItem(ProfileAdapter.SAVED_ITEMS)).updateServer(context);

                }
                if (tabPosition == -1 ||
                        tabPosition == ProfileAdapter.REVIEWS) {

                    ((Reviews) mAdapter.getItem(ProfileAdapter.REVIEWS)).updateServer(context);

                }

            }

        } catch (Exception ex) { }
    }

    public void updateBadge(int badgeValue, int parentTabPosition, int badgeType) {
        // Acts only when parentTabPosition is -1 or lower, and only for the orders badge type;
        // every other type is ignored.
        if (parentTabPosition <= -1) {

            switch (badgeType) {
                case Badge.TYPE_ORDERS:
                    try {

                        updateOrdersBadge(badgeValue);

                    } catch (Exception ex) { }
                    break;

            }
        }
    }

    public void updateOrdersBadge(int numOfOrders) {
        try {

            if (ordersBadge != null) {

                // A count of 0 or below hides the badge. A positive count is shown through
                // Utilities.limitBadge with a cap of 99.
                if (numOfOrders > 0) {

                    ordersBadge.setVisibility(View.VISIBLE);
                    ordersBadge.setText(Utilities.limitBadge(numOfOrders, 99L));

                } else {

                    ordersBadge.setVisibility(View.GONE);

                }

            }

        } catch (Exception ex) { }
    }

    @Override
    public void generateTabs() {
        // The list is reused rather than replaced, because customTabAdapter holds this same
        // reference.
        if (tabsData != null) {

            tabsData.clear();

        } else {

            tabsData = new ArrayList<>();

        }

        // Tabs are added in index order (0 to 3), so each tab's list position matches its
        // setPosition value and its page in ProfileAdapter.
        tabsData.add(new CustomTab()
                .setSelected(tabPosition == ProfileAdapter.MY_CLOSET)
                .setText(getString(R.string.my_closet))
                .setPosition(ProfileAdapter.MY_CLOSET));

        tabsData.add(new CustomTab()
                .setSelected(tabPosition == ProfileAdapter.LIKED_ITEMS)
                .setText(getString(R.string.liked))
                .setPosition(ProfileAdapter.LIKED_ITEMS));

        tabsData.add(new CustomTab()
                .setSelected(tabPosition == ProfileAdapter.SAVED_ITEMS)
                .setText(getString(R.string.saved))
                .setPosition(ProfileAdapter.SAVED_ITEMS));

        tabsData.add(new CustomTab()
                .setSelected(tabPosition == ProfileAdapter.REVIEWS)
                .setText(getString(R.string.reviews))
                .setPosition(ProfileAdapter.REVIEWS)
                .setWithMargin(true));

        if (customTabAdapter != null) {

            customTabAdapter.notifyDataSetChanged();

        }

        if (tabsRecyclerView != null) {

            // Chooses where the strip scrolls. Liked (1) scrolls to 0 and Saved (2) scrolls to 3,
            // which shows the strip's ends; My Closet (0) and Reviews (3) scroll to their own
            // index.
            if (tabPosition == ProfileAdapter.LIKED_ITEMS) {

                // Scroll all the way to the left!
                tabsRecyclerView.smoothScrollToPosition(0);

            } else if (tabPosition == ProfileAdapter.SAVED_ITEMS) {

                // Scroll all the way to the right!
                tabsRecyclerView.smoothScrollToPosition(TABS_NUMBER - 1);

            } else {

                tabsRecyclerView.smoothScrollToPosition(tabPosition);

            }

        }
    }

    @Override
    public void onTabSelected(int parentPosition, int position) {
        // Only calls with parent position 0 are handled; any other parent position is ignored.
        if (parentPosition == 0) {
            try {

                // Tapping the tab that is already selected skips the pager move and the rebuild,
                // but still runs the page's load hook below.
                if (tabPosition != position) {

                    if (mViewPager != null) {

                        mViewPager.setCurrentItem(position);

                    }
                    tabPosition = position;
                    generateTabs();

                }
                onPageSelectedOptimization(position);

            } catch (Exception ex) { }
        }
    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * Scrolls only the current page's list to the top; unknown positions and errors do nothing.
     */
    public void smoothScrollToTop() {
        try {

            switch (tabPosition) {

                case ProfileAdapter.MY_CLOSET:
                    ((MyItems) mAdapter.getItem(tabPosition)).smoothScrollToTop();
                    break;

                case ProfileAdapter.LIKED_ITEMS:
                    ((LikedItems) mAdapter.getItem(tabPosition)).smoothScrollToTop();
                    break;

                case ProfileAdapter.SAVED_ITEMS:
                    ((SavedItems) mAdapter.getItem(tabPosition)).smoothScrollToTop();
                    break;

                case ProfileAdapter.REVIEWS:
                    ((Reviews) mAdapter.getItem(tabPosition)).smoothScrollToTop();
                    break;

            }

        } catch (Exception ex) { }
    }

    // Stories

    private void updateStoriesLayout(Context context) {
        // Hides the stories list on every call; onCreateView calls it during setup.
        try {

            if (storiesRecyclerView != null) {

                storiesRecyclerView.setVisibility(View.GONE);
            }

            MySharedPreferences.getUser(context);

        } catch (Exception ex) { }
    }

    /**
     * Uses the thread pool executor, so this fetch can run alongside other AsyncTasks instead of
     * waiting in the default serial queue.
     */
    public void launchGetStoriesTask(Context context, int pageNumber) {
        new GetStoriesTask(context, pageNumber)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A non-static inner class, so doInBackground reads the enclosing fragment's storyPreviews to
     * work out the offset.
     */
    public class GetStoriesTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private int pageNumber;

        /**
         * Set in doInBackground and read in onPostExecute; it stays null if the fetch or the
         * conversion fails.
         */
        private Object[] previewsObjects = null;

        public GetStoriesTask(Context context, int pageNumber) {

            this.context = context;
            this.pageNumber = pageNumber;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object[] doInBackground(Void... params) {

            // Default result of null, null and 0. It is returned as-is when the call or the parse
            // throws.
            Object[] storiesData = new Object[]{null, null, 0};
            String response;
            try {

                int skip = 0;
                // The skip value is how many previews are already loaded. For example, with 12
                // previews loaded, a request for page 2 sends skip=12.
                if (storyPreviews != null) {

                    skip = storyPreviews.size();

                }

                Map<String, String> varPairs = new HashMap<>();

                // userId and targetId are both the signed-in user's id, so the request is for the
                // user's own stories.
                varPairs.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                varPairs.put("targetId", String.valueOf(MySharedPreferences.getUserId(context)));

                varPairs.put("pageNumber", String.valueOf(pageNumber));
                varPairs.put("skip", String.valueOf(skip));

                response = ServerUtilities.callServer("getUserStories", "GET", varPairs, context);

                // The parser's array holds the story list at index 0 and the total page count at
                // index 1, as onPostExecute reads them.
                storiesData = ParseUtilities.parseGetStories(context, response);

            } catch (Exception ex) {
                // The error is logged and the default array is returned; previewsObjects stays
                // null, so nothing is appended.
                Utilities.logCat("Exception", ex);
                return storiesData;
            }

            try {

                if (storiesData != null && storiesData[0] != null) {

                    // Splits the stories into two lists, held at indexes 0 and 1 of
                    // previewsObjects.
                    previewsObjects = StoriesUtilities.storiesDataArrayPreviews((ArrayList) storiesData[0]);

                }

            } catch (Exception ex) { }

            return storiesData;
        }

        @Override
        protected void onPostExecute(Object[] storiesData) {
            ArrayList<StoryPreview> storyPreviewList = null;
            ArrayList<StoriesPreview> storiesPreviewList = null;
            // Each cast has its own try, so a failure in one leaves the other list usable; a
            // failure still leaves that list null.
            if (previewsObjects != null && previewsObjects.length > 0) {

                try { storyPreviewList = (ArrayList<StoryPreview>) previewsObjects[0]; } catch (Exception ex) { }
                try { storiesPreviewList = (ArrayList<StoriesPreview>) previewsObjects[1]; } catch (Exception ex) { }

            }
            int totalPages = 0;
            if (storiesData != null && storiesData.length > 0) {

                // Unboxes index 1 as an int; if it is missing or of another type, the value stays
                // 0.
                try { totalPages = (int) storiesData[1]; } catch (Exception ex) { }

            }

            // Appends only when both preview lists exist and are non-empty; an empty page changes
            // nothing.
            if (storyPreviewList != null &&
                    storyPreviewList.size() > 0 &&
                    storiesPreviewList != null &&
                    storiesPreviewList.size() > 0) {

                afterGetStories(storyPreviewList, storiesPreviewList);

            }
        }
    }

    /**
     * Runs on the main thread from onPostExecute and appends both lists to the fragment's lists.
     * The next fetch's skip grows by the number of story previews added.
     */
    public void afterGetStories(ArrayList<StoryPreview> storyPreviewList, ArrayList<StoriesPreview> storiesPreviewList) {

        storyPreviews.addAll(storyPreviewList);
        storiesPreviews.addAll(storiesPreviewList);

        if (storiesRecyclerView != null) {

            storiesRecyclerView.invalidate();

        }
    }
}
