/*
 * Shows an explore feed: a list with a search header and a sideways strip of category tabs above a
 * paged list of results. Feed pages come from GetExploreTask, started by the endless scroll
 * listener, by swipe-to-refresh or by refreshList. Each page is merged into data, the same list
 * the MultiAdapter displays, and canLaunchTask keeps at most one feed task running at a time. Tabs
 * are rebuilt by generateTabs from the shared global category list, which GetCategoriesTask fills
 * when it is empty; tapping a tab opens a feed for that one category. The toolbar follows list
 * scrolling, and a broadcast receiver opens a feed filtered by preferences.
 */
package com.dalvenia.android.explore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.maps.model.LatLng;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.feed.FeedUtilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Category;
import com.dalvenia.android.objects.Filter;
import com.dalvenia.android.objects.Header;
import com.dalvenia.android.objects.MyColor;
import com.dalvenia.android.preferences.Preferences;
import com.dalvenia.android.preferences.PreferencesUtilities;
import com.dalvenia.android.search.SearchUtilities;
import com.dalvenia.android.tabs.CustomTab;
import com.dalvenia.android.tabs.CustomTabAdapter;
import com.dalvenia.android.ui.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Acts as its own swipe-refresh listener (reloads page 1), tab listener (opens a category feed)
 * and scroll callback (moves the toolbar with the list).
 */
public class Explore extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CustomTabAdapter.CustomTabInterface, ObservableScrollViewCallbacks {
    private Context context;
    private Activity activity;

    /**
     * Given to both the adapter and the scroll listener, so every image request from this screen
     * carries the same tag.
     */
    public static final String PICASSO_TAG_EXPLORE = "picassoTagExplore";

    private RelativeLayout toolbar;
    private View searchHeaderContainer;
    private View searchHeaderLayout;
    private TextView search;
    private View searchClick;
    private View emptyLayout;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Scroll offset where the current drag began moving the toolbar; the translation is measured
     * from it, and it is reset to 0 when the finger lifts.
     */
    private int mBaseTranslationY;
    private ObservableListView listView;
    private RelativeLayout preferencesLayout;

    private MultiAdapter adapter = null;
    /**
     * Built once in onCreateView and then only cleared and refilled, because the adapter holds
     * this same list.
     */
    public ArrayList<MultiObject> data = null;

    private EndlessListViewScrollListener endlessListViewScrollListener;
    private ProgressWheel progressWheel = null;
    /**
     * False from a GetExploreTask's onPreExecute until its onPostExecute; while false,
     * launchGetExploreTask drops requests rather than queueing them.
     */
    private boolean canLaunchTask = true;
    /**
     * Keeps the receiver from being registered again on later resumes.
     */
    private boolean preferencesRegistered = false;

    private RecyclerView tabsRecyclerView;

    private boolean getExploreTaskCalled = false; //set to true when task is called once, doesn't reset, used to determine whether to display empty layout
    private CustomTabAdapter customTabAdapter;
    private ArrayList<CustomTab> tabsData = null;
    /**
     * Lets onPageSelectedOptimization do its first load only once, even if those loads fail.
     */
    private boolean onPageSelectedOptimizationOccurred = false;
    private boolean getCategoriesTaskCalled = false; //set to true when task is called once, doesn't reset
    /**
     * Time of the last accepted tap on the preferences button, used for a one-second debounce.
     */
    private long lastClickTime = 0L;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.explore_layout, container, false);
        // Takes the context from the parent container, so this needs a non-null container.
        context = container.getContext();
        activity = super.getActivity();

        toolbar = (RelativeLayout) rootView.findViewById(R.id.toolbar);
        searchHeaderContainer = (RelativeLayout) rootView.findViewById(R.id.searchHeaderContainer);

        searchHeaderLayout = rootView.findViewById(R.id.searchHeaderLayout);
        search = (TextView) searchHeaderLayout.findViewById(R.id.search);
        // The text field itself takes no input; taps are caught by the searchClick view on top of
        // it, which opens the search screen.
        search.setEnabled(false);
        updateSearch();
        searchClick = searchHeaderLayout.findViewById(R.id.searchClick);
        searchClick.setVisibility(View.VISIBLE);
        searchClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchUtilities.openSearch(context);
            }
        });

        emptyLayout = rootView.findViewById(R.id.emptyLayout);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Stays off until the scroll listener's swipeLayoutEnabled callback below turns it on.
        swipeLayout.setEnabled(false);

        data = new ArrayList<MultiObject>();
        listView = (ObservableListView) rootView.findViewById(R.id.listView);
        listView.setScrollViewCallbacks(this);
        // The two headers take the first two list positions, ahead of every adapter row.
        listView.addHeaderView(inflater.inflate(R.layout.sticky_search_header_layout, listView, false));
        listView.addHeaderView(inflater.inflate(R.layout.sticky_tabs_header_layout, listView, false));
        adapter = new MultiAdapter(activity, data, listView);
        adapter.setPicassoTag(PICASSO_TAG_EXPLORE);
        adapter.setCalledFrom(2);

        View footerView = inflater.inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) footerView.findViewById(R.id.progressWheel);
        listView.addFooterView(footerView);

        // onLoadMore asks for the next page through launchGetExploreTask, so a page requested
        // while another load runs is dropped.
        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true, false) {
            @Override
            public void onLoadMore(int page) {
                launchGetExploreTask(activity, page);
            }

            @Override
            public void swipeLayoutEnabled(boolean isEnable) {
                if (swipeLayout != null) {
                    swipeLayout.setEnabled(isEnable);
                }
            }
        };
        endlessListViewScrollListener.setPicassoTag(true, PICASSO_TAG_EXPLORE);
        // Works together with setCallNextPage, which each GetExploreTask response feeds with its
        // third result slot.
        endlessListViewScrollListener.setContinueLoadingBy(EndlessListViewScrollListener.CONTINUE_LOADING_BY_CALL_NEXT_PAGE);
        listView.setOnScrollListener(endlessListViewScrollListener);
        listView.setAdapter(adapter);

        preferencesLayout = (RelativeLayout) rootView.findViewById(R.id.preferencesLayout);
        preferencesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 1000 ms of the last accepted tap is ignored and does not move the
                // timer. Example: taps at 5000, 5600 and 6100 ms open the screen at 5000 and 6100
                // (6100 - 5000 = 1100), but not at 5600.
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000L) {
                    lastClickTime = now;

                    PreferencesUtilities.openPreferencesActivity(activity, null, 1200);
                }
            }
        });

        tabsRecyclerView = (RecyclerView) rootView.findViewById(R.id.tabsRecyclerView);
        tabsRecyclerView.setHasFixedSize(false);
        // A one-row grid laid out horizontally puts the tabs in a single line that scrolls
        // sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,1,RecyclerView.HORIZONTAL,false);
        tabsRecyclerView.setLayoutManager(gridLayoutManager);
        tabsRecyclerView.setNestedScrollingEnabled(true);
        tabsData = new ArrayList<CustomTab>();
        customTabAdapter = new CustomTabAdapter(context,tabsData,this);
        tabsRecyclerView.setAdapter(customTabAdapter);

        return rootView;
    }

    /**
     * Does the first load when the page is shown: tabs from the cached categories (or a category
     * fetch if there are none), plus feed page 1. Later calls do nothing because of the flag.
     */
    public void onPageSelectedOptimization() {
        if (!onPageSelectedOptimizationOccurred) {
            if (Dalvenia.globalCategories != null && Dalvenia.globalCategories.size() > 0) {
                generateTabs();
            } else {
                launchGetCategoriesTask(context);
            }

            refreshList();

            onPageSelectedOptimizationOccurred = true;
        }
    }

    /**
     * Only tabId 0 is handled. pos indexes the global category list directly, matching the
     * setPosition(i) value given in generateTabs, and a category with id -1 opens nothing. Any
     * exception, such as pos falling outside a list that has changed, is swallowed, so the tap
     * does nothing.
     */
    @Override
    public void onTabSelected(int tabId, int pos) {
        try {
            if (tabId == 0) {
                if (Dalvenia.globalCategories != null && Dalvenia.globalCategories.size() > 0) {
                    Category category = Dalvenia.globalCategories.get(pos);
                    if (category != null && category.getId() != -1) {
                        Filter filter = new Filter();
                        Preferences preferences = new Preferences();
                        TreeSet<Integer> catSet = new TreeSet<Integer>();
                        catSet.add(category.getId());
                        preferences.setCategories(catSet);
                        filter.setPreferences(preferences);
                        // The header is left null when the category has no name, so the opened
                        // feed gets no title.
                        Header header = null;
                        if (Utilities.isNotEmpty(category.getName())) {
                            header = new Header();
                            header.setTitle(category.getName());
                        }

                        FeedUtilities.startFeedMultiObjectActivity(context, 2, filter, header);
                    }
                }
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Refills tabsData in place because customTabAdapter holds that same list. Null categories are
     * skipped, but each tab keeps its category index as its position. Example: categories [A,
     * null, C] give two tabs, with positions 0 and 2, so onTabSelected still finds the right
     * category.
     */
    @Override
    public void generateTabs() {
        if (tabsData != null) {
            tabsData.clear();
        } else {
            tabsData = new ArrayList<CustomTab>();
        }

        if (Dalvenia.globalCategories != null && Dalvenia.globalCategories.size() > 0) {
            for (int i = 0; i < Dalvenia.globalCategories.size(); i++) {
                Category category = Dalvenia.globalCategories.get(i);
                if (category != null) {
                    CustomTab customTab = new CustomTab()
                            .setSelected(true)
                            .setText(category.getName())
                            .setPosition(i)
                            .setWithMargin(true);
                    MyColor myColor = category.getColor();
                    // The tab takes the category's color only when one is set; otherwise it keeps
                    // the CustomTab default.
                    if (myColor != null && Utilities.isNotEmpty(myColor.getColor())) {
                        customTab.setBackgroundColor(myColor.getColor());
                    }
                    tabsData.add(customTab);
                }
            }
        }

        if (customTabAdapter != null) {
            customTabAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Redraws the rows on every resume, so changes made while another screen was in front are
        // shown.
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        try {
            // Registered on the first resume only and unregistered in onDestroy, both inside a
            // catch that logs any failure. It stays registered while paused, because Main sends
            // the broadcast from onActivityResult, before the fragments resume.
            if (!preferencesRegistered) {
                IntentFilter intentFilter = new IntentFilter("com.dalvenia.android.BROADCAST_PREFERENCES");
                activity.registerReceiver(brPreferences, intentFilter);
                preferencesRegistered = true;
            }
        } catch (Exception e) {
            Utilities.logCat("BROADCAST_PREFERENCES", e);
        }
    }

    /**
     * Refreshes the screen without reloading the feed. It redraws rows and the search hint,
     * fetches categories only if none are cached (else rebuilds the tabs), and recomputes the
     * empty view.
     */
    public void updateLocal(Context context) {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            updateSearch();
            if (Dalvenia.globalCategories == null || Dalvenia.globalCategories.size() == 0) {
                launchGetCategoriesTask(context);
            } else {
                generateTabs();
            }

            setEmptyView(context);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Reloads the feed from page 1 and resets the search hint; any exception is swallowed.
     */
    public void updateServer(Context context) {
        try {
            refreshList();
            updateSearch();
        } catch (Exception e) {
            //do nothing
        }
    }

    public void updateSearch() {
        if (search != null) {
            search.setHint(getString(R.string.search_all));
        }
    }


    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * The scroll listener's paging is reset only when no load is running. If one is running, the
     * page-1 request below is dropped as well, so the running load is not disturbed.
     */
    public void refreshList() {
        if (canLaunchTask && endlessListViewScrollListener != null) {
            endlessListViewScrollListener.reset();
        }
        launchGetExploreTask(activity, 1);
    }

    /**
     * Page 1 replaces the list, and any higher page is appended in onPostExecute.
     */
    public void launchGetExploreTask(Context context, int page) {
        if (canLaunchTask) {
            new GetExploreTask(context, page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void setCallNextPage(int callNextPage) {
        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.setCallNextPage(callNextPage);
        }
    }

    /**
     * With no rows, the empty layout shows only after at least one feed load has finished. Before
     * that it stays INVISIBLE, so it does not flash during the first load. Its title is hidden and
     * the subtitle gets the explore text.
     */
    public void setEmptyView(Context context) {
        try {
            if (data == null || data.size() == 0) {
                if (emptyLayout != null) {
                    if (getExploreTaskCalled) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        TextView title = (TextView) emptyLayout.findViewById(R.id.title);
                        title.setVisibility(View.GONE);
                        TextView subTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
                        subTitle.setText(getString(R.string.el_explore_subtitle));
                    } else {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    public void launchGetCategoriesTask(Context context) {
        new GetCategoriesTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing when the list is empty. Otherwise the scroll is posted so it runs after pending
     * layout work.
     */
    public void smoothScrollToTop() {
        if (listView != null && data != null && data.size() > 0) {
            try {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            // Near the top (last position under 5) it scrolls smoothly. Further
                            // down it first jumps to row 5 and then scrolls smoothly from there,
                            // so the animation covers only a few rows.
                            if (adapter.getLastPosition() < 5) {
                                listView.smoothScrollToPosition(0);
                            } else {
                                listView.setSelection(5);
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.smoothScrollToPosition(0);
                                    }
                                });
                            }
                        } else {
                            listView.setSelection(0);
                        }
                    }
                });
                // Brings the search toolbar back so it is in view at the top.
                showToolbar();
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (dragging) {
            try {
                int toolbarHeight = searchHeaderContainer.getHeight();
                if (firstScroll) {
                    // A new drag re-bases only while the toolbar is not fully hidden, so a hidden
                    // toolbar starts to return as soon as the user scrolls back.
                    if (-toolbarHeight < toolbar.getTranslationY()) {
                        mBaseTranslationY = scrollY;
                    }
                }
                float ty = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
                // Cancels any running show or hide animation so it cannot fight the finger-driven
                // translation.
                toolbar.animate().cancel();
                toolbar.setTranslationY(ty);
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        try {
            mBaseTranslationY = 0;

            if (scrollState == ScrollState.DOWN) {
                showToolbar();
            } else if (scrollState == ScrollState.UP) {
                int toolbarHeight = searchHeaderContainer.getHeight();
                int scrollY = listView.getCurrentScrollY();
                if (toolbarHeight <= scrollY) {
                    hideToolbar();
                } else {
                    showToolbar();
                }
            } else {
                if (!toolbarIsShown() && !toolbarIsHidden()) {
                    // Toolbar is between shown and hidden: show it
                    showToolbar();
                }
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * If the views cannot be read this answers true, so the release handler does not try to
     * animate.
     */
    private boolean toolbarIsShown() {
        try {
            return toolbar.getTranslationY() == 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Fully hidden means moved up by exactly the header container's height; if the views cannot be
     * read this answers false.
     */
    private boolean toolbarIsHidden() {
        try {
            return toolbar.getTranslationY() == -searchHeaderContainer.getHeight();
        } catch (Exception e) {
            return false;
        }
    }

    private void showToolbar() {
        try {
            float headerTranslationY = toolbar.getTranslationY();
            // Skips the animation when the toolbar is already in place, so a running animation is
            // not restarted.
            if (headerTranslationY != 0) {
                toolbar.animate().cancel();
                toolbar.animate().translationY(0).setDuration(200).start();
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    private void hideToolbar() {
        try {
            float headerTranslationY = toolbar.getTranslationY();
            int toolbarHeight = searchHeaderContainer.getHeight();

            // Animates only when the toolbar is not already at -toolbarHeight.
            if (headerTranslationY != -toolbarHeight) {
                toolbar.animate().cancel();
                toolbar.animate().translationY(-toolbarHeight).setDuration(200).start();
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Loads one feed page. The result array holds the server time, the list of rows and the
     * callNextPage value, in slots 0, 1 and 2.
     */
    public class GetExploreTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private int page;

        public GetExploreTask(Context context, int page) {
            this.context = context;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            canLaunchTask = false;
            // Page 1 shows the pull-to-refresh spinner, unless the user's pull has already shown
            // it; later pages show the footer wheel instead.
            if (page == 1) {
                if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            } else {
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // These defaults are returned when anything below throws, so onPostExecute sees no
            // rows and a callNextPage of 0.
            Object[] result = {null, null, 0};
            try {
                Map<String, Object> params_post = new HashMap<String, Object>();
                params_post.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                params_post.put("pageNumber", String.valueOf(page));

                // The location is read from stored preferences; if reading it throws, the default
                // result is kept.
                LatLng latLng = MySharedPreferences.getLatLng(context);
                params_post.put("longitude", String.valueOf(latLng.longitude));
                params_post.put("latitude", String.valueOf(latLng.latitude));

                Filter filter = new Filter();
                filter.setQuery(1);
                params_post.put("filter", filter);

                String responseString = ServerUtilities.callServer("getExploreFeed", "POST", null, context, true, params_post);
                result = ParseUtilities.parseGetExploreFeed(context, responseString);

                // If a category fetch has already finished and the list is still empty, every feed
                // load tries to fetch categories again.
                if (getCategoriesTaskCalled && (Dalvenia.globalCategories == null || Dalvenia.globalCategories.size() == 0)) {
                    launchGetCategoriesTask(context);
                }
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            // Each slot is cast in its own try, so one bad slot does not discard the others.
            ArrayList<MultiObject> latestData = null;
            if (result != null && result.length > 0) {
                try {
                    String serverTime = (String) result[0];
                    if (adapter != null) {
                        adapter.setServerTime(serverTime);
                    }
                } catch (Exception e) {
                    //do nothing
                }
                try {
                    latestData = (ArrayList<MultiObject>) result[1];
                } catch (Exception e) {
                    //do nothing
                }
                try {
                    int callNextPage = (int) result[2];
                    setCallNextPage(callNextPage);
                } catch (Exception e) {
                    //do nothing
                }
            }

            // Copies the current rows aside and clears data. For pages after 1 the old rows go
            // back in before the new ones; page 1 keeps only the new rows. Example: 20 rows plus
            // page 2 with 10 rows gives 30, and page 1 with 10 rows gives 10. Page 1 with nothing
            // empties the list, while page 2 with nothing restores the 20.
            ArrayList<MultiObject> bottomData = new ArrayList<MultiObject>();
            if (data != null) {
                bottomData.addAll(data);
                data.clear();
            }

            if (page == 1 && data == null) {
                data = new ArrayList<MultiObject>();
            }

            if (latestData == null || latestData.size() <= 0) {
                if (page != 1) {
                    if (data != null) {
                        data.addAll(bottomData);
                    }
                }
            } else {
                if (page != 1) {
                    if (data != null) {
                        data.addAll(bottomData);
                    }
                }
                if (data != null) {
                    data.addAll(latestData);
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Marks that a load has finished, so setEmptyView may now show the empty layout.
            getExploreTaskCalled = true;
            setEmptyView(context);

            // Clears whichever loading indicator was shown for this page.
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }

            // Loading is allowed again after the screen is updated, even when the request failed.
            canLaunchTask = true;
        }
    }

    /**
     * Fetches the category list and, when it is not empty, stores it globally and rebuilds the
     * tabs. An empty or failed result leaves the stored list as it was.
     */
    public class GetCategoriesTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;

        public GetCategoriesTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object[] doInBackground(Void... params) {
            Object[] result = {null};
            try {
                Map<String, String> params_post = new HashMap<String, String>();
                params_post.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                String responseString = ServerUtilities.callServer("getCategories", "GET", params_post, context);
                result = ParseUtilities.parseGetCategories(context, responseString);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            ArrayList<Category> latestData = null;
            if (result != null && result.length > 0) {
                try {
                    latestData = (ArrayList<Category>) result[0];
                } catch (Exception e) {
                    //do nothing
                }
            }

            if (latestData != null && latestData.size() > 0) {
                try {
                    Dalvenia.setCategories(latestData);
                    generateTabs();
                } catch (Exception e) {
                    //do nothing
                }
            }

            // Set whether or not the fetch worked, so later feed loads retry when the list is
            // still empty.
            getCategoriesTaskCalled = true;
        }
    }

    /**
     * Opens a feed filtered by the Preferences in the broadcast's extra, and does nothing when the
     * extra is missing.
     */
    private final BroadcastReceiver brPreferences = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Preferences preferences = intent.getParcelableExtra("extraPreferences");
                if (preferences != null) {
                    Filter filter = new Filter();
                    filter.setPreferences(preferences);
                    FeedUtilities.startFeedMultiObjectActivity(context, 1, filter);
                }
            } catch (Exception e) {
                Utilities.logCat("brPreferences - onReceive", e);
            }
        }
    };

    /**
     * Unregisters the receiver. If it was never registered, Android throws on unregister, and the
     * error is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            activity.unregisterReceiver(brPreferences);
        } catch (Exception e) {
            Utilities.logCat("BROADCAST_PREFERENCES", e);
        }
    }
}
