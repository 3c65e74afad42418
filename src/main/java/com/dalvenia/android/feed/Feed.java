/*
 * Fragment that holds the home feed: a two-page pager, Following and For You, with swiping turned
 * off so the tab strip above it is the only way to switch pages, plus a chat shortcut with an
 * unread badge and a place button showing the chosen place's picture. tabPosition is shared by the
 * pager listener, the tab strip listener and setTabPosition, and decides which page
 * smoothScrollToTop acts on. Refreshes from the host arrive through updateLocal and updateServer,
 * which reset the tab titles and pass the call to one or both child pages through the adapter. A
 * place broadcast receiver is registered on the first onResume and unregistered in onDestroy, and
 * each broadcast carrying a place redraws the place badge.
 */
package com.dalvenia.android.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.CustomViewPager;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.Main;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.Primary;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.places.PlaceUtilities;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.NavigationTabStrip;
import com.dalvenia.android.ui.NavigationTabStripUtilities;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

public class Feed extends Fragment {
    /**
     * Also used as the pager's offscreen limit: with only two pages, a limit of 2 keeps the hidden
     * page from being torn down while the other is shown.
     */
    public static final int TABS_NUMBER = 2;

    /**
     * These indices must match the adapter's page order, because updateLocal, updateServer,
     * smoothScrollToTop and onPageSelectedOptimization cast the adapter's items by them.
     */
    public static final int TAB_FEED_FOLLOWING = 0;
    public static final int TAB_FEED_FOR_YOU = 1;

    public static final int PLACE_BADGE_PIC_SIZE = 14;

    private Context context;
    private FragmentActivity activity;

    private FeedTabAdapter mAdapter;
    private CustomViewPager mViewPager;
    /**
     * Starts on For You; onCreateView applies the same value to both the pager and the tab strip,
     * so they agree on first show.
     */
    private int tabPosition = TAB_FEED_FOR_YOU;
    /**
     * Stops onResume from registering brPlace again on later resumes.
     */
    private boolean placeRegistered = false;

    private NavigationTabStrip navigationTabStrip;

    private View feedFollowingBadge;

    private RelativeLayout chatLayout;
    private ImageView chatIcon;
    private TextView chatBadge;

    private RelativeLayout placeLayout;
    private ImageView placeIcon;
    private RelativeLayout placeBadgeLayout;
    private CircleRectView placeBadge;

    /**
     * Time of the last accepted place-button click, used for the one-second debounce.
     */
    private long lastClickTime = 0L;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feed_layout, container, false);

        getArguments();
        // Taken from container, so the view must be inflated into a parent; a null container
        // throws here.
        context = container.getContext();
        activity = super.getActivity();

        // The child fragment manager makes the tab pages belong to this fragment rather than to
        // the activity.
        mAdapter = new FeedTabAdapter(getChildFragmentManager());
        mViewPager = (CustomViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(TABS_NUMBER);
        mViewPager.setCurrentItem(tabPosition);

        mViewPager.setPagingEnabled(false); // disable paging

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps tabPosition right when the page is changed by setCurrentItem from
                // setTabPosition rather than from the strip.
                tabPosition = position;
            }
        });

        navigationTabStrip = rootView.findViewById(R.id.navigationTabStrip);
        navigationTabStrip = NavigationTabStripUtilities.configNavigationTabStrip(context, navigationTabStrip, R.string.following, R.string.for_you);
        navigationTabStrip.setTabIndex(tabPosition, true);
        navigationTabStrip.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {
                try {
                    // The pager moves only when the index differs, but onPageSelectedOptimization
                    // runs even when the current tab is tapped again.
                    if (tabPosition != index) {
                        if (mViewPager != null)
                            mViewPager.setCurrentItem(index);
                        tabPosition = index;
                    }
                    onPageSelectedOptimization(index);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onEndTabSelected(String title, int index) {
            }
        });

        chatLayout = (RelativeLayout) rootView.findViewById(R.id.chatLayout);
        chatIcon = (ImageView) chatLayout.findViewById(R.id.icon);
        chatIcon.setBackground(IconColorChanger.convertBitmapToDrawable(context, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.light_gray), context, R.drawable.send_italic_full_white)));
        chatBadge = (TextView) chatLayout.findViewById(R.id.badge);
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This works only when the parent fragment is a Primary; any other parent throws
                // ClassCastException, which is ignored, so the click does nothing.
                try {
                    ((Primary) getParentFragment()).setParentTabPosition(Main.TAB_CHAT_ROOMS, true);
                    closeChatTooltip();
                } catch (Exception ignored) {
                }
            }
        });

        placeLayout = (RelativeLayout) rootView.findViewById(R.id.placeLayout);
        placeIcon = (ImageView) placeLayout.findViewById(R.id.icon);
        placeIcon.setBackground(IconColorChanger.convertBitmapToDrawable(context, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.light_gray), context, R.drawable.earth_full_white)));
        placeBadgeLayout = (RelativeLayout) placeLayout.findViewById(R.id.badgeLayout);
        placeBadge = (CircleRectView) placeLayout.findViewById(R.id.badge);
        updatePlaceBadge();
        placeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    long now = System.currentTimeMillis();
                    // Strict debounce: a click at 0 ms opens the picker, clicks at 600 ms and at
                    // exactly 1000 ms are dropped, and one at 1001 ms opens it again.
                    if (now - lastClickTime > 1000) {
                        lastClickTime = now;
                        PlaceUtilities.openPickPlace(activity, 1400);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        feedFollowingBadge = rootView.findViewById(R.id.feedFollowingBadge);

        return rootView;
    }

    /**
     * Shows the stored place's image in the small badge when its media URL is valid. It never
     * hides the badge, so with no place or no valid media the earlier state stays. The null checks
     * let it run before onCreateView has built the views, as brPlace may call it.
     */
    public void updatePlaceBadge() {
        try {
            if (placeBadgeLayout != null && placeBadge != null) {
                Place place = MySharedPreferences.getPlace(activity);
                if (place != null) {
                    Media placeBadgeMedia = place.getMedia();
                    if (Media.isMediaUrlValid(placeBadgeMedia)) {
                        placeBadgeLayout.setVisibility(View.VISIBLE);
                        ImageCache placeBadgeCache = ImageUtilities.getMediaUrl(context, placeBadgeMedia);
                        // Resized to PLACE_BADGE_PIC_SIZE dp on both sides; onlyScaleDown leaves
                        // smaller images at their own size, centerCrop fills the square, and the
                        // placeholder shows while loading and on error.
                        RequestCreator placeBadgeCreator = Dalvenia.picasso
                                .load(placeBadgeCache.getUrl())
                                .resize(Utilities.dpToPx(context, PLACE_BADGE_PIC_SIZE), Utilities.dpToPx(context, PLACE_BADGE_PIC_SIZE))
                                .onlyScaleDown()
                                .centerCrop()
                                .placeholder(R.drawable.place_holder_general)
                                .error(R.drawable.place_holder_general);
                        // When the cache entry says not to use cache, both the HTTP cache and
                        // Picasso's memory cache are skipped, so the image is fetched again.
                        if (!placeBadgeCache.getFromCache())
                            placeBadgeCreator = placeBadgeCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                        placeBadgeCreator.into(placeBadge);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Re-reads both titles from resources on every local or server refresh, so a change in string
     * resources such as a locale switch shows on the strip.
     */
    public void updateNavigationTab() {
        try {
            if (navigationTabStrip != null) {
                String[] newTitles = new String[]{
                        context.getString(R.string.following),
                        context.getString(R.string.for_you)
                };
                navigationTabStrip.setTitles(newTitles);
                navigationTabStrip.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Shows the unread count when it is above zero, with an optional one-line tooltip; zero or a
     * negative count hides the badge. The chat views come from onCreateView, so a call before that
     * throws and is ignored.
     */
    public void updateChatLayout(int newBadge, boolean showTooltip) {
        try {
            if (newBadge > 0) {
                chatBadge.setVisibility(View.VISIBLE);
                chatBadge.setText(Utilities.limitBadge(newBadge, 9L));

                if (showTooltip) {
                    // Example: 1 gives "1 " plus new_message, while 3 gives "3 " plus
                    // new_messages.
                    String message = newBadge + " " + ((newBadge == 1) ? getString(R.string.new_message) : getString(R.string.new_messages));
                    showChatTooltip(message);
                }
            } else
                chatBadge.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each resume reloads both pages from local data, since -1 means all tabs.
            updateLocal(context, -1);
            try {
                // The receiver is registered on the first resume and unregistered in onDestroy.
                // Registration failures are logged, not thrown.
                if (!placeRegistered) {
                    activity.registerReceiver(brPlace, new IntentFilter("com.dalvenia.android.BROADCAST_PLACE"));
                    placeRegistered = true;
                }
            } catch (Exception e) {
                Utilities.logCat("BROADCAST_PLACE", e);
            }
        } catch (Exception ignored) {
        }
    }


    public int getTabPosition() {
        return this.tabPosition;
    }

    /**
     * With effectVP false only the stored position changes and the pager stays where it is, though
     * smoothScrollToTop already follows the new value.
     */
    public void setTabPosition(final int pos, boolean effectVP) {
        try {
            this.tabPosition = pos;
            if (effectVP)
                mViewPager.setCurrentItem(pos);
        } catch (Exception ignored) {
        }
    }


    /**
     * targetPos -1 updates both pages, TAB_FEED_FOLLOWING or TAB_FEED_FOR_YOU only that one, and
     * any other value only the titles. Both pages share one try, so a failure in the first skips
     * the second.
     */
    public void updateLocal(final Context context, int targetPos) {
        try {
            updateNavigationTab();
            if (mAdapter != null) {
                if (targetPos == -1 || targetPos == TAB_FEED_FOLLOWING) {
                    FeedFollowing f = (FeedFollowing) mAdapter.getItem(TAB_FEED_FOLLOWING);
                    f.updateLocal(context);
                }
                if (targetPos == -1 || targetPos == TAB_FEED_FOR_YOU) {
                    FeedForYou f = (FeedForYou) mAdapter.getItem(TAB_FEED_FOR_YOU);
                    f.updateLocal(context);
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Same fan-out and targetPos rules as updateLocal, but it calls the pages' updateServer and
     * logs a failure instead of dropping it silently.
     */
    public void updateServer(final Context context, int targetPos) {
        try {
            updateNavigationTab();
            if (mAdapter != null) {
                if (targetPos == -1 || targetPos == TAB_FEED_FOLLOWING) {
                    FeedFollowing f = (FeedFollowing) mAdapter.getItem(TAB_FEED_FOLLOWING);
                    f.updateServer(context);
                }
                if (targetPos == -1 || targetPos == TAB_FEED_FOR_YOU) {
                    FeedForYou f = (FeedForYou) mAdapter.getItem(TAB_FEED_FOR_YOU);
                    f.updateServer(context);
                }
            }
        } catch (Exception e) {
            Utilities.logCat("updateServer", e);
        }
    }

    /**
     * Only the visible page, as given by tabPosition, is scrolled.
     */
    public void smoothScrollToTop() {
        try {
            switch (tabPosition) {
                case TAB_FEED_FOLLOWING:
                    FeedFollowing fFeedFollowing = (FeedFollowing) mAdapter.getItem(TAB_FEED_FOLLOWING);
                    fFeedFollowing.smoothScrollToTop();
                    break;

                case TAB_FEED_FOR_YOU:
                    FeedForYou fFeedForYou = (FeedForYou) mAdapter.getItem(TAB_FEED_FOR_YOU);
                    fFeedForYou.smoothScrollToTop();
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the Following page has this hook, so selecting For You does nothing here.
     */
    public void onPageSelectedOptimization(final int pos) { // Auto Update Optimization
        if (pos == TAB_FEED_FOLLOWING) {
            try {
                FeedFollowing f = (FeedFollowing) mAdapter.getItem(TAB_FEED_FOLLOWING);
                f.onPageSelectedOptimization();
            } catch (Exception ignored) {
            }
        }
    }

    public void showChatTooltip(String tooltip) {
        try {
            if (Utilities.isNotEmpty(tooltip)) {
                // Shown only for non-empty text, as a one-line tooltip in the primary color on
                // white; a failing elevation lookup is skipped without losing the tooltip.
                MiniCrouton crouton = new MiniCrouton()
                        .setStyle(2)
                        .setDuration(MiniCrouton.DURATION_DEFAULT)
                        .setText(tooltip)
                        .setTextSize(12)
                        .setMaxLines(1);
                String textColor = getResources().getString(R.color.color_primary);
                if (Utilities.isNotEmpty(textColor))
                    crouton.setTextColor(textColor);
                try {
                    crouton.setElevation(context.getResources().getDimensionPixelSize(R.dimen.elevation_crouton_normal));
                } catch (Exception ignored) {
                }
                String backgroundColor = getResources().getString(R.color.white);
                if (Utilities.isNotEmpty(backgroundColor))
                    crouton.setBackgroundColor(backgroundColor);
                Utilities.showCroutonAlert(activity, crouton);
            }
        } catch (Exception ignored) {
        }
    }

    public void closeChatTooltip() {

    }

    /**
     * A dot, not a count: any positive value shows it, and zero or less hides it.
     */
    public void updateFeedFollowingBadge(int newBadge) {
        try {
            if (feedFollowingBadge != null) {
                if (newBadge > 0)
                    feedFollowingBadge.setVisibility(View.VISIBLE);
                else
                    feedFollowingBadge.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is logged here, for example when the fragment is destroyed before its first
            // resume.
            activity.unregisterReceiver(brPlace);
        } catch (Exception e) {
            Utilities.logCat("BROADCAST_PLACE", e);
        }
    }

    /**
     * Reacts only to intents carrying a Place under "extraPlace". The badge is redrawn from the
     * place stored in preferences, not from the extra, and a marketplace update broadcast is sent.
     */
    private final BroadcastReceiver brPlace = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Place place = intent.getParcelableExtra("extraPlace");
                if (place != null) {
                    updatePlaceBadge();
                    Utilities.broadcastUpdateMarketplace(context);
                }
            } catch (Exception e) {
                Utilities.logCat("brPlace - onReceive", e);
            }
        }
    };
}
