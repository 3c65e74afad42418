/*
 * Hosts the app's five main tabs in a ViewPager and pairs it with a SlidingTabLayout strip that
 * switches between them. PrimaryTabAdapter holds the tab fragments and the badge counts. This
 * fragment routes refresh, scroll-to-top, badge, tooltip and product-save calls to the fragment at
 * a given index, casting it to that tab's concrete class. Selecting a page updates tabPosition,
 * clears the notifications badge on that tab and closes the chat tooltip on any tab but the feed.
 * Tapping the upload tab opens the upload screen instead of showing its page. Badge changes redraw
 * the strip on the UI thread and can report the notifications count to the server in a background
 * task.
 */
package com.dalvenia.android;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.explore.Explore;
import com.dalvenia.android.feed.Feed;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.notifications.Notifications;
import com.dalvenia.android.objects.Badge;
import com.dalvenia.android.profile.Profile;
import com.dalvenia.android.tabs.SlidingTabLayout;
import com.dalvenia.android.upload.UploadUtilities;

import java.util.HashMap;
import java.util.Map;

public class Primary extends Fragment {
    /**
     * Equals the number of fragments PrimaryTabAdapter builds. Used as the offscreen page limit,
     * so every page is kept once it has been created.
     */
    public static final int TABS_NUMBER				= 5;

    // tabs order
    public static final int TAB_FEED				= 0;
    public static final int TAB_EXPLORE				= 1;
    /**
     * This index holds an empty placeholder page; the tab strip is told not to select it, and its
     * tap opens the upload screen.
     */
    public static final int TAB_UPLOAD				= 2;
    public static final int TAB_NOTIFICATIONS		= 3;
    public static final int TAB_PROFILE				= 4;

    /**
     * Chooses which tab layout initViews installs; onCreateView always passes TAB_IMAGE.
     */
    public static enum MENU_TYPE {				// type of traditional Android menu around the app
        TAB_IMAGE,
        TAB_TEXT
    }

    // variables
    private int tabPosition							= TAB_FEED;
    /**
     * Epoch milliseconds of the last accepted upload-tab tap; it starts at 0, so the first tap
     * always passes the one-second check.
     */
    private long lastClickTime						= 0;

    // components
    private FragmentActivity activity;
    private Context context;

    /**
     * Every tab call below reaches its tab through getItem, which returns the instance kept in the
     * adapter's own list.
     */
    private PrimaryTabAdapter mAdapter;
    private CustomViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View rootView				= inflater.inflate(R.layout.primary_layout, container, false);

        getArguments();
        context						= container.getContext();
        activity					= super.getActivity();

        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment.
        mAdapter					= new PrimaryTabAdapter(getChildFragmentManager());
        mViewPager					= (CustomViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        // With a limit of 5 and five pages, no page is dropped after it is first built; the
        // default limit of 1 would drop pages more than one step away.
        mViewPager.setOffscreenPageLimit(TABS_NUMBER);
        // If setTabPosition ran before the pager existed, the position it stored is applied here.
        mViewPager.setCurrentItem(tabPosition);
        mViewPager.setPagingEnabled(false);

        MENU_TYPE menuType			= MENU_TYPE.TAB_IMAGE;
        // Must run after the adapter and pager are created, since it sets the adapter's menu type
        // and attaches the strip to mViewPager.
        initViews(activity, menuType, rootView);

        return rootView;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * The field is assigned before the pager is touched, so the position is kept even if the pager
     * is not built yet and the resulting exception is swallowed. With setItem false, only the
     * field changes.
     */
    public void setTabPosition(int tabPosition, boolean setItem) {
        try {
            this.tabPosition		= tabPosition;

            if (setItem) {
                mViewPager.setCurrentItem(tabPosition);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The host activity must be Main. Any other host, or a detached fragment with no activity,
     * turns the call into a silent no-op.
     */
    public void setParentTabPosition(int tabPosition, boolean setItem) {
        try {
            ((Main)activity).setTabPosition(tabPosition, setItem);
        } catch (Exception e) {
        }
    }

    public void updateTab(Context context, int position, boolean fromLocal) {
        // -1 is the subPosition used when no sub-position applies.
        updateTab(context, position, fromLocal, -1);
    }

    /**
     * fromLocal picks each tab's updateLocal or updateServer. subPosition reaches Feed on both
     * paths but Profile only on the server path. The upload tab and unknown positions do nothing.
     * Exceptions thrown by a tab's update are not caught here and reach the caller.
     */
    public void updateTab(Context context, int position, boolean fromLocal, int subPosition) {
        if (mAdapter != null) {
            switch (position) {
                case TAB_FEED:
                    Feed feedFragment		= (Feed) mAdapter.getItem(position);

                    if (fromLocal) {
                        feedFragment.updateLocal(context, subPosition);
                    } else {
                        feedFragment.updateServer(context, subPosition);
                    }

                    break;
                case TAB_EXPLORE:
                    Explore exploreFragment	= (Explore) mAdapter.getItem(position);

                    if (fromLocal) {
                        exploreFragment.updateLocal(context);
                    } else {
                        exploreFragment.updateServer(context);
                    }

                    break;
                case TAB_UPLOAD:
                    break;
                case TAB_NOTIFICATIONS:
                    Notifications notificationsFragment		= (Notifications) mAdapter.getItem(position);

                    if (fromLocal) {
                        notificationsFragment.updateLocal(context);
                    } else {
                        notificationsFragment.updateServer(context);
                    }

                    break;
                case TAB_PROFILE:
                    Profile profileFragment					= (Profile) mAdapter.getItem(position);

                    if (fromLocal) {
                        profileFragment.updateLocal(context);
                    } else {
                        profileFragment.updateServer(context, subPosition);
                    }

                    break;
                default:
                    break;
            }
        }

        // Runs even when the adapter is not built yet; updateSlidingTabLayout does its own null
        // check.
        updateSlidingTabLayout();
    }

    private void initViews(Activity act, MENU_TYPE menuType, View view) {
        mAdapter.setMenuType(menuType);

        mSlidingTabLayout			= (SlidingTabLayout) view.findViewById(R.id.tabs);
        mSlidingTabLayout.setContext(act);
        mSlidingTabLayout.setBadgeWithText(false);

        // The image layout passes extra circle view ids besides the name and badge ids; the text
        // layout passes only the name and badge ids.
        if (menuType == MENU_TYPE.TAB_IMAGE) {	// image tab
            mSlidingTabLayout.setCustomTabView(R.layout.tab_img_layout, R.id.tab_name_img, R.id.badge, R.id.circleImage, R.id.circleView, R.id.circleStroke);
        } else if (menuType == MENU_TYPE.TAB_TEXT) {	// text tab
            mSlidingTabLayout.setCustomTabView(R.layout.tab_txt_layout, R.id.tab_name_txt, R.id.badge);
        }

        // A transparent indicator color for every position hides the selected-tab indicator.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.transparent);
            }
        });

        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the field in step with the pager, so onTabClick can tell a repeat tap on
                // the shown tab from a switch.
                tabPosition						= position;

                if (position == TAB_NOTIFICATIONS) {
                    try {
                        // Selecting notifications sets its badge to 0. Because updateFromRemote is
                        // true, a count that was above 0 is also reported as 0 to the server.
                        updateBadge(position, 0, true, -1, -1);
                    } catch (Exception e) {
                    }
                }

                if (position != TAB_FEED) {
                    closeChatTooltip();
                }

                // Only Explore and Profile react to this hook.
                onPageSelectedOptimization(position);
            }
        });
        // Registers the upload index with the strip's do-not-select handling; the callback below
        // handles the tap instead.
        mSlidingTabLayout.setDontSetCurrentItem(TAB_UPLOAD);
        mSlidingTabLayout.setDontSetCurrentItemListener(new SlidingTabLayout.DontSetCurrentItemListener() {
            @Override
            public void dontSetCurrentItem() {
                // Example: taps at 10,000 ms and 10,800 ms open upload once, since 800 is not over
                // 1000. lastClickTime stays at 10,000, so a tap at 11,100 ms (1,100 later) opens
                // it again.
                long currentTime = System.currentTimeMillis();

                // ignore repeated clicks within one second
                if (currentTime - lastClickTime > 1000L) {
                    lastClickTime = currentTime;
                    UploadUtilities.openUpload(activity, 0, null);
                }
            }

            @Override
            public void onTabClick(int position) {
                // A tap on the tab already shown scrolls that tab to the top instead of switching.
                if (tabPosition == position) {
                    smoothScrollToTop(tabPosition);
                }
            }
        });
    }

    /**
     * Only Explore and Profile have a hook. Their failures are swallowed, so a page switch never
     * throws from here.
     */
    public void onPageSelectedOptimization(int position) {
        switch (position) {
            case TAB_FEED:
                break;
            case TAB_EXPLORE:
                try {
                    Explore exploreFragment	= (Explore) mAdapter.getItem(position);
                    exploreFragment.onPageSelectedOptimization();
                } catch (Exception e) {
                }

                break;
            case TAB_UPLOAD:
                break;
            case TAB_NOTIFICATIONS:
                break;
            case TAB_PROFILE:
                try {
                    Profile profileFragment	= (Profile) mAdapter.getItem(position);
                    profileFragment.onPageSelectedOptimization();
                } catch (Exception e) {
                }

                break;
            default:
                break;
        }
    }

    /**
     * Each tab's call has its own try, so a failure in one tab's scroll is swallowed. The upload
     * page has nothing to scroll.
     */
    public void smoothScrollToTop(int position) {
        switch (position) {
            case TAB_FEED:
                try {
                    Feed feedFragment	= (Feed) mAdapter.getItem(position);
                    feedFragment.smoothScrollToTop();
                } catch (Exception e) {
                }

                break;
            case TAB_EXPLORE:
                try {
                    Explore exploreFragment	= (Explore) mAdapter.getItem(position);
                    exploreFragment.smoothScrollToTop();
                } catch (Exception e) {
                }

                break;
            case TAB_UPLOAD:
                break;
            case TAB_NOTIFICATIONS:
                try {
                    Notifications notificationsFragment	= (Notifications) mAdapter.getItem(position);
                    notificationsFragment.smoothScrollToTop();
                } catch (Exception e) {
                }

                break;
            case TAB_PROFILE:
                try {
                    Profile profileFragment	= (Profile) mAdapter.getItem(position);
                    profileFragment.smoothScrollToTop();
                } catch (Exception e) {
                }

                break;
            default:
                break;
        }
    }

    public void updateChatBadge(int newValue, boolean checkTooltip) {
        try {
            if (mAdapter != null) {
                Feed feedFragment = (Feed)mAdapter.getItem(TAB_FEED);
                // The tooltip check is passed on only while the feed tab is the current tab, so an
                // update made while another tab is shown never asks Feed to check the tooltip.
                feedFragment.updateChatLayout(newValue, checkTooltip && tabPosition == TAB_FEED);
            }
        } catch (Exception e) {
            Utilities.logCat("updateBadge", e);
        }
    }

    /**
     * Ignores an out-of-range position and a negative value. The strip refresh and the Profile
     * call happen only when the value actually changes; specificTabPosition and badgeType go
     * only to Profile.
     */
    public void updateBadge(int position, int newValue, boolean updateFromRemote, int specificTabPosition, int badgeType) {
        try {
            if (mAdapter != null && mAdapter.badges != null
                    && position < mAdapter.badges.length && position >= 0 && newValue >= 0) {
                // The old count is read before setBadge changes it, because the remote check below
                // depends on the old count.
                int currentValue		= mAdapter.badges[position];

                if (currentValue != newValue) {
                    mAdapter.setBadge(position, newValue);
                    updateSlidingTabLayout();

                    if (position == TAB_PROFILE) {
                        Profile profileFragment	= (Profile) mAdapter.getItem(position);
                        profileFragment.updateBadge(newValue, specificTabPosition, badgeType);
                    }
                }

                // The server call follows the old count. Clearing notifications from 3 to 0 sends
                // 0. A second clear, from 0 to 0, sends nothing. No other tab reports.
                if (updateFromRemote) {
                    if (currentValue > 0 && position == TAB_NOTIFICATIONS) {
                        launchSetBadgeTask(context, Badge.TYPE_NOTIFICATIONS, newValue);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void closeChatTooltip() {
        try {
            if (mAdapter != null) {
                Feed feedFragment = (Feed)mAdapter.getItem(TAB_FEED);
                feedFragment.closeChatTooltip();
            }
        } catch (Exception e) {
            Utilities.logCat("closeChatTooltip", e);
        }
    }

    /**
     * The refresh is posted to the UI thread so this can be called from any thread. A detached
     * fragment with no activity makes it a silent no-op.
     */
    public void updateSlidingTabLayout() {
        if (mSlidingTabLayout != null) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        mSlidingTabLayout.refresh();
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the shared thread pool rather than the serial AsyncTask queue.
     */
    public void launchSetBadgeTask(Context context, int type, int badge) {
        new SetBadgeTask(context, type, badge).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts userId, the badge type and the count to the setBadge endpoint. Any error leaves the
     * result null, and onPostExecute does nothing with the result either way.
     */
    public class SetBadgeTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context;
        private int type;
        private int badge						= 0;

        public SetBadgeTask(Context context, int type, int badge) {
            this.context						= context;
            this.type							= type;
            this.badge							= badge;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> resultObjects	= null;

            try {
                Map<String, String> parameters	= new HashMap<String, String>();
                // All parameters are sent as strings, including the numeric user id, type and
                // count.
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parameters.put("type", String.valueOf(type));
                parameters.put("badge", String.valueOf(badge));

                String result					= ServerUtilities.callServer("setBadge", "POST", parameters, context);
                resultObjects					= ParseUtilities.parseSetBadge(context, result);
            } catch (Exception e) {
            }

            return resultObjects;
        }

        @Override
        protected void onPostExecute(Map<String, Object> resultObjects) {
        }
    }

    /**
     * Passes save results on to Profile. Any error, including a missing adapter, is swallowed.
     */
    public void afterProductSave(Context context, long productId, int mode) {
        try {
            Profile profileFragment	= (Profile) mAdapter.getItem(TAB_PROFILE);
            profileFragment.afterProductSave(context, productId, mode);
        } catch (Exception e) {
        }
    }

    /**
     * Switches to the profile tab, then refreshes Profile from the server with subPosition 0.
     */
    public void onProductUpdate(Context context) {
        try {
            if (mAdapter != null) {
                // The inner try keeps a pager failure from skipping the refresh below.
                try {
                    mViewPager.setCurrentItem(TAB_PROFILE);
                } catch (Exception e) {
                }

                updateTab(context, TAB_PROFILE, false, 0);
            }
        } catch (Exception e) {
        }
    }
}
