/*
 * A fragment that shows one paged list of MultiObject rows loaded from the server, either from the
 * products feed or, when calledFrom is 2, from the explore feed. onCreateView reads the arguments,
 * builds the back bar, the swipe-to-refresh layout, the optional filter tab strip and quick-return
 * bar, and a list with a progress footer and an endless scroll listener, then loads page 1. Both
 * AsyncTasks share the canLaunchTask flag, so only one load runs at a time. Each task rebuilds the
 * shared data list in place, notifies the adapter and sets the empty view. Place or preference
 * changes rewrite the filter and reload page 1.
 */
package com.dalvenia.android.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.maps.model.LatLng;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Filter;
import com.dalvenia.android.objects.Header;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.places.PlaceUtilities;
import com.dalvenia.android.preferences.Preferences;
import com.dalvenia.android.preferences.PreferencesUtilities;
import com.dalvenia.android.tabs.CustomTab;
import com.dalvenia.android.tabs.CustomTabAdapter;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own refresh listener, tab-click callback and list scroll callback, so the layouts
 * built in onCreateView call straight back into this class.
 */
public class FeedMultiObject extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener,
        CustomTabAdapter.CustomTabInterface,
        ObservableScrollViewCallbacks{

    /**
     * The same tag is given to the adapter and to the scroll listener, so image loads started by
     * this list share one Picasso tag.
     */
    public static final String PICASSO_TAG_FEED_MULTI_OBJECT = "picassoTagFeedMultiObject";
    private Context context;
    private FragmentActivity activity;
    /**
     * Cleared in each task's onPreExecute and set again at the end of onPostExecute. While it is
     * false, both launch methods ignore calls and refreshList does not reset the scroll listener.
     */
    private boolean canLaunchTask = true;
    /**
     * A value of 2 selects the explore feed, and any other value selects the products feed. It
     * stays -1 when the argument is missing.
     */
    private int calledFrom = -1;
    private MultiAdapter adapter = null;
    /**
     * This is the same list instance the MultiAdapter was built with. The tasks clear and refill
     * it in place, so the adapter sees each change once it is notified.
     */
    public ArrayList<MultiObject> data = null;
    private View emptyLayout;
    private SwipeRefreshLayout swipeLayout;
    private ObservableListView listView;
    private EndlessListViewScrollListener endlessListViewScrollListener;

    private RelativeLayout backLayout;
    private ImageView backButton;

    /**
     * Changed only in the animation end actions, so while a slide is running it still holds the
     * previous state.
     */
    private boolean isQuickReturnViewShowing = true;
    private View mHeader;
    private RelativeLayout mQuickReturnView;

    private ArrayList<CustomTab> tabsData = null;
    private CustomTabAdapter customTabAdapter;
    private RecyclerView tabsRecyclerView;
    /**
     * Used as the badge number on the filter tab and as the switch for its style. Zero means no
     * filter is active. It is updated only from the products response.
     */
    private int isFilterActive = 0;

    private ProgressWheel progressWheel = null;

    private Filter filter = null;
    /**
     * Both flags are overwritten in onCreateView from calledFrom, so these initial values never
     * take effect.
     */
    private boolean useGenerateTabs = true;
    private boolean useQuickReturnView = true;

    private Header header = null;

    /**
     * The bundle keys here must match the ones onCreateView reads. A fragment created without this
     * method has no arguments, and onCreateView would fail on the null bundle.
     */
    public static FeedMultiObject newInstance(int calledFrom, Filter filter, Header header) {
        FeedMultiObject feedMultiObject = new FeedMultiObject();
        Bundle args = new Bundle();
        args.putParcelable("extraFilter", filter);
        args.putInt("extraCalledFrom", calledFrom);
        args.putParcelable("extraHeader", header);
        feedMultiObject.setArguments(args);
        return feedMultiObject;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.feed_multi_object_layout, container, false);
        Bundle bundle = getArguments();
        // The context is taken from the container, so this view must be inflated with a non-null
        // parent.
        this.context = container.getContext();
        this.activity = getActivity();
        filter = bundle.getParcelable("extraFilter");
        this.calledFrom = bundle.getInt("extraCalledFrom", -1);
        header = bundle.getParcelable("extraHeader");

        // The explore feed (calledFrom == 2) shows neither the filter tabs nor the quick return view
        if(calledFrom != 2){
            useGenerateTabs = true;
            useQuickReturnView = true;
        }else {
            useGenerateTabs = false;
            useQuickReturnView = false;
        }

        // The shared bar header shows only the back control: the bottom part is hidden and the
        // back arrow is tinted with the primary color. A tap closes the hosting activity.
        RelativeLayout bottomLayout = (RelativeLayout) v.findViewById(R.id.barHeaderLayout)
                .findViewById(R.id.bottomLayout);
        bottomLayout.setVisibility(View.GONE);
        backButton = (ImageView) v.findViewById(R.id.barHeaderLayout).findViewById(
                R.id.backButton);
        Bitmap backBitmap = IconColorChanger.getBitmapByColor(
                getResources().getColor(R.color.color_primary), context, R.drawable.left_arrow_white);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(context, backBitmap));
        backLayout = (RelativeLayout) v.findViewById(R.id.barHeaderLayout)
                .findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFeedMultiObjectActivity();
            }
        });


        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Refresh starts disabled. The scroll listener later turns it on or off through its
        // swipeLayoutEnabled callback.
        swipeLayout.setEnabled(false);

        // The tabs form a single-row horizontal grid. generateTabs fills tabsData before
        // customTabAdapter exists, so on this first call its notify step is skipped.
        if(useGenerateTabs) {
            tabsRecyclerView = (RecyclerView) swipeLayout.findViewById(R.id.tabsRecyclerView);
            tabsRecyclerView.setHasFixedSize(false);
            LinearLayoutManager mLayoutManager = new GridLayoutManager(context, 1,
                    LinearLayoutManager.HORIZONTAL, false);
            tabsRecyclerView.setLayoutManager(mLayoutManager);
            tabsRecyclerView.setNestedScrollingEnabled(true);
            tabsData = new ArrayList<>();
            generateTabs();
            customTabAdapter = new CustomTabAdapter(context, tabsData, this);
            customTabAdapter.setAllowFastClick(false);
            tabsRecyclerView.setAdapter(customTabAdapter);
        }

        emptyLayout = v.findViewById(R.id.emptyLayout);

        data = new ArrayList<>();
        listView = (ObservableListView) v.findViewById(R.id.listView);

        // The sticky bar lies outside the list. Scroll callbacks are registered only in this
        // branch, so onUpOrCancelMotionEvent fires only when the quick-return view is in use.
        mQuickReturnView = (RelativeLayout) v.findViewById(R.id.sticky);
        if(useQuickReturnView){
            listView.setScrollViewCallbacks(this);
            mHeader = inflater.inflate(R.layout.sticky_tabs_header_layout, null);
            listView.addHeaderView(mHeader);
            mQuickReturnView.setVisibility(View.VISIBLE);
        }else {
            mQuickReturnView.setVisibility(View.GONE);
        }

        adapter = new MultiAdapter(activity, data, listView);
        adapter.setPicassoTag(PICASSO_TAG_FEED_MULTI_OBJECT);

        // The footer wheel is the loading indicator for page 2 onward. Page 1 uses the swipe
        // spinner instead.
        View footerView = inflater.inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) footerView.findViewById(R.id.progressWheel);
        listView.addFooterView(footerView);

        // The listener starts at page 0 and is told whether the quick-return header is present.
        // Each onLoadMore is routed through onLoadMoreLocal to the same task that refreshList
        // uses. The page the server reports as next is passed back later through setCallNextPage.
        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true, useQuickReturnView) {
            @Override
            public void onLoadMore(int page) {
                onLoadMoreLocal(page);
            }

            @Override
            public void swipeLayoutEnabled(boolean enabled) {
                if(swipeLayout != null) {
                    swipeLayout.setEnabled(enabled);
                }
            }
        };
        endlessListViewScrollListener.setPicassoTag(true, PICASSO_TAG_FEED_MULTI_OBJECT);
        endlessListViewScrollListener.setContinueLoadingBy(2);
        listView.setOnScrollListener(endlessListViewScrollListener);

        // The header and footer views are added before setAdapter, which older ListView versions
        // require.
        listView.setAdapter(adapter);

        // Loads page 1 immediately, so the spinner shows as soon as the view is created.
        refreshList();
        return v;
    }

    /**
     * Returns null when header is null or when both its title and subtitle are empty. Otherwise it
     * wraps the header in a MultiObject with type 0 and data type 2. Only the explore task uses
     * it, to put the header first on page 1. An exception inside the setters is swallowed, and the
     * partly filled object is still returned.
     */
    public MultiObject generateMultiObjectHeader(Header header) {
        MultiObject mo = null;
        try{
            if(header != null){
                if(Utilities.isNotEmpty(header.getTitle()) || Utilities.isNotEmpty(header.getSubTitle())){
                    mo = new MultiObject();
                    try{
                        mo.setType(0);
                        mo.setDataType(2);
                        mo.setObject(header);
                    }catch (Exception e){}
                }
            }
        }catch (Exception e){}
        return mo;
    }

    /**
     * Picks the task by calledFrom in the same way as refreshList, so paging always uses the feed
     * that loaded page 1.
     */
    public void onLoadMoreLocal(int page){
        if(calledFrom != 2) {
            launchGetProductsFeedTask(activity, page);
        }else{
            launchGetExploreTask(activity, page);
        }
    }

    @Override
    public void generateTabs() {
        if(useGenerateTabs) {
            if (tabsData != null) {
                tabsData.clear();
            } else {
                tabsData = new ArrayList<>();
            }

            tabsData.add(new CustomTab()
                    .setSelected(true)
                    .setText(getString(R.string.filter))
                    .setAction(CustomTab.TAB_ACTION_OPEN_PREFERENCES)
                    .setBadge(isFilterActive)
                    .setSelectedType(
                            isFilterActive == 0 ?
                                    CustomTab.SELECTED_TYPE_DEFAULT_CLICKABLE
                                    :
                                    CustomTab.SELECTED_TYPE_TERTIARY));

            if (customTabAdapter != null) {
                customTabAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTabSelected(int action, int position) {
        switch (action){
            case CustomTab.TAB_ACTION_OPEN_PREFERENCES:{
                Preferences preferences = null;
                if(filter != null){
                    if(filter.getPreferences() != null){
                        preferences = filter.getPreferences();
                    }
                }
                PreferencesUtilities.openPreferencesActivity(
                        activity, preferences, 1500);
            }break;
            case CustomTab.TAB_ACTION_OPEN_PICK_PLACE:{
                PlaceUtilities.openPickPlace(activity, 1600);
            }break;
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if(useQuickReturnView) {
            if (scrollState == ScrollState.UP) {
                if (isQuickReturnViewShowing) {
                    showQuickReturnView(false);
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (isQuickReturnViewShowing == false) {
                    showQuickReturnView(true);
                }
            }
        }
    }

    /**
     * Slides the bar over 200 ms: to translationY 0 to show it, or up by its own bottom coordinate
     * to hide it. For example, a bottom of 120 px gives a translation of -120. Exceptions are
     * swallowed.
     */
    public void showQuickReturnView(boolean show){
        try {
            if (show) {
                mQuickReturnView.animate()
                        .translationY(0)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                isQuickReturnViewShowing = true;
                            }
                        })
                        .start();
            } else {
                mQuickReturnView.animate()
                        .translationY(-mQuickReturnView.getBottom())
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                isQuickReturnViewShowing = false;
                            }
                        })
                        .start();
            }
        }catch (Exception e){}
    }

    @Override
    public void onScrollChanged(int i, boolean b, boolean b1) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the list, tabs and empty view from the data already held, with no server call.
     */
    public void updateLocal(Context context){
        try {
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
            generateTabs();
            setEmptyView(context);
        }catch (Exception e){}
    }

    /**
     * Rebuilds the tabs and then reloads page 1 from the server. The reload is skipped if a task
     * is already running.
     */
    public void updateServer(){
        try{
            generateTabs();
            refreshList();
        }catch (Exception e){}
    }

    /**
     * Creates a filter if there is none, stores the place, sets the query to -1 and reloads page
     * 1.
     */
    public void updatePlace(Place place){
        try{
            if(filter == null){
                filter = new Filter();
            }
            filter.setPlace(place);
            filter.setQuery(-1);
            updateServer();
        }catch (Exception e){}
    }

    /**
     * Works like updatePlace, but stores the preferences instead of the place.
     */
    public void updatePreferences(Preferences preferences){
        try{
            if(filter == null){
                filter = new Filter();
            }
            filter.setPreferences(preferences);
            filter.setQuery(-1);
            updateServer();
        }catch (Exception e){}
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * The scroll listener is reset only when no task is running. The page 1 launch after it is
     * then ignored by the guard if a load is in flight. In that case a pull-to-refresh just waits
     * for the running task, whose onPostExecute stops the spinner.
     */
    public void refreshList(){
        if(canLaunchTask && endlessListViewScrollListener != null){
            endlessListViewScrollListener.reset();
        }
        if(calledFrom != 2) {
            launchGetProductsFeedTask(activity, 1);
        }else{
            launchGetExploreTask(activity, 1);
        }
    }

    /**
     * executeOnExecutor with the thread pool lets this run beside other AsyncTasks instead of
     * queuing on the serial default. onPreExecute runs inside this call on the main thread, so a
     * second call made right after it already sees the flag cleared.
     */
    public void launchGetProductsFeedTask(Context context, int page) {
        if (canLaunchTask) {
            new GetProductsFeedTask(context, page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A non-static inner class: it reads and writes the fragment's fields, including data, filter,
     * canLaunchTask and the views.
     */
    public class GetProductsFeedTask extends AsyncTask<Void, Void, Object[]> {
        private Context context;
        private int page;

        public GetProductsFeedTask(Context context, int page) {
            this.context = context;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            // Cleared first, so any launch made while this task is pending is ignored.
            canLaunchTask = false;

            // Page 1 shows the swipe spinner, and later pages show the footer wheel. The spinner
            // is posted with zero delay, so it starts on a later main-loop turn rather than inside
            // this call.
            if(page == 1){
                if(swipeLayout != null && swipeLayout.isRefreshing() == false){
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            }else {
                if(progressWheel != null){
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // This is the result returned when anything below throws: null time, null list and
            // next page 0. onPostExecute then treats a failure like an empty response, and it has
            // no index 3, so isFilterActive is not updated.
            Object[] objects = new Object[]{null, null, 0};
            try {
                Map pairs = new HashMap();

                // The request carries the user id, the page number, the device location stored in
                // shared preferences, and the filter.
                pairs.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                pairs.put("pageNumber", String.valueOf(page));
                LatLng latLng = MySharedPreferences.getLatLng(context);
                pairs.put("longitude", String.valueOf(latLng.longitude));
                pairs.put("latitude", String.valueOf(latLng.latitude));
                if(filter != null){
                    Place p = filter.getPlace();
                    if(p != null) {
                        // Place type 1 follows the user's current location
                        if (p.getType() == 1) {
                            // This changes the fragment's own Place object, so the filter keeps
                            // these coordinates after the call.
                            p.setLatitude(latLng.latitude);
                            p.setLongitude(latLng.longitude);
                        }
                    }
                    pairs.put("filter", filter);
                }else{
                    // Without a filter, a fresh temporary Filter is sent and the fragment's filter
                    // stays null.
                    pairs.put("filter", new Filter());
                }

                String json = ServerUtilities.callServer(
                        "getProductsFeed",
                        "POST",
                        null,
                        context,
                        true,
                        pairs
                );

                objects = ParseUtilities.parseGetProductsFeed(context, json);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return objects;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            String serverTime = null;
            ArrayList<MultiObject> data = null;
            // The next page reported by the server, while this.page is the page that was
            // requested.
            int nextPage = 0;
            int isFilterActive = 0;
            if(result != null) {
                if (result.length > 0) {
                    try {
                        serverTime = (String) result[0];
                        if(adapter != null){
                            adapter.setServerTime(serverTime);
                        }
                    } catch (Exception e) {}

                    try {
                        data = (ArrayList<MultiObject>) result[1];
                    } catch (Exception e) {}

                    try {
                        nextPage = (int) result[2];
                        setCallNextPage(nextPage);
                    } catch (Exception e) {}

                    try {
                        isFilterActive = (int) result[3];
                        updateIsFilterActive(isFilterActive);
                    } catch (Exception e) {}
                }
            }

            // Merging works as follows: the current rows are copied out, the shared list is
            // cleared in place, and on later pages the old rows are put back before the new ones
            // are appended. Page 1 therefore replaces everything. For example, 20 rows shown plus
            // page 2 with 10 rows gives 30 rows. A page 1 with no rows gives 0 rows and shows the
            // empty layout. A later page with no rows leaves the 20 rows unchanged.
            ArrayList<MultiObject> tempData = new ArrayList<>();
            if (FeedMultiObject.this.data != null) {
                tempData.addAll(FeedMultiObject.this.data);
                FeedMultiObject.this.data.clear();
            }

            if(this.page == 1) {
                if (FeedMultiObject.this.data == null) {
                    FeedMultiObject.this.data = new ArrayList<>();
                }
            }

            if (data != null) {
                if (data.size() > 0) {
                    if (this.page != 1) {
                        if (FeedMultiObject.this.data != null) {
                            FeedMultiObject.this.data.addAll(tempData);
                        }
                    }

                    if (FeedMultiObject.this.data != null) {
                        FeedMultiObject.this.data.addAll(data);
                    }
                } else {
                    if (this.page != 1) {
                        if (FeedMultiObject.this.data != null) {
                            FeedMultiObject.this.data.addAll(tempData);
                        }
                    }
                }
            } else {
                if (this.page != 1) {
                    if (FeedMultiObject.this.data != null) {
                        FeedMultiObject.this.data.addAll(tempData);
                    }
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Runs after the list is rebuilt, so visibility follows the new row count.
            setEmptyView(context);

            if (swipeLayout != null) {
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }

            if(progressWheel != null){
                progressWheel.setVisibility(View.GONE);
            }

            // Released last, so the next load can start only after the list and indicators are
            // updated.
            canLaunchTask = true;
        }
    }

    /**
     * Uses the same canLaunchTask flag as the products task, so the two loads cannot overlap.
     */
    public void launchGetExploreTask(Context context, int page) {
        if (canLaunchTask) {
            new GetExploreTask(context, page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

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

            if(page == 1){
                if(swipeLayout != null && swipeLayout.isRefreshing() == false){
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            }else {
                if(progressWheel != null){
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        protected Object[] doInBackground(Void... params) {
            Object[] objects = new Object[]{null, null, 0};
            try {
                Map pairs = new HashMap();

                pairs.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                pairs.put("pageNumber", String.valueOf(page));
                LatLng latLng = MySharedPreferences.getLatLng(context);
                pairs.put("longitude", String.valueOf(latLng.longitude));
                pairs.put("latitude", String.valueOf(latLng.latitude));
                // Unlike the products task, this stores a new Filter on the fragment when there is
                // none, so later place or preference updates modify this same object.
                if(filter == null){
                    filter = new Filter();
                }
                pairs.put("filter", filter);

                String json = ServerUtilities.callServer(
                        "getExploreFeed",
                        "POST",
                        null,
                        context,
                        true,
                        pairs
                );

                objects = ParseUtilities.parseGetExploreFeed(context, json);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return objects;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            String serverTime = null;
            ArrayList<MultiObject> data = null;
            int nextPage = 0;
            if(result != null) {
                if (result.length > 0) {
                    try {
                        serverTime = (String) result[0];
                        if(adapter != null){
                            adapter.setServerTime(serverTime);
                        }
                    } catch (Exception e) {}

                    try {
                        data = (ArrayList<MultiObject>) result[1];
                    } catch (Exception e) {}

                    try {
                        nextPage = (int) result[2];
                        setCallNextPage(nextPage);
                    } catch (Exception e) {}
                }
            }

            ArrayList<MultiObject> tempData = new ArrayList<>();
            if (FeedMultiObject.this.data != null) {
                tempData.addAll(FeedMultiObject.this.data);
                FeedMultiObject.this.data.clear();
            }

            if(this.page == 1) {
                if (FeedMultiObject.this.data == null) {
                    FeedMultiObject.this.data = new ArrayList<>();
                }

                // On page 1 the optional header row goes in before the new rows, so it sits at
                // position 0. If the server sends no rows, the list still holds the header, and
                // setEmptyView keeps the empty layout hidden.
                MultiObject mo = generateMultiObjectHeader(header);
                if(mo != null){
                    FeedMultiObject.this.data.add(mo);
                }
            }

            if (data != null) {
                if (data.size() > 0) {
                    if (this.page != 1) {
                        if (FeedMultiObject.this.data != null) {
                            FeedMultiObject.this.data.addAll(tempData);
                        }
                    }

                    if (FeedMultiObject.this.data != null) {
                        FeedMultiObject.this.data.addAll(data);
                    }
                } else {
                    if (this.page != 1) {
                        if (FeedMultiObject.this.data != null) {
                            FeedMultiObject.this.data.addAll(tempData);
                        }
                    }
                }
            } else {
                if (this.page != 1) {
                    if (FeedMultiObject.this.data != null) {
                        FeedMultiObject.this.data.addAll(tempData);
                    }
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            setEmptyView(context);

            if (swipeLayout != null) {
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }

            if(progressWheel != null){
                progressWheel.setVisibility(View.GONE);
            }

            canLaunchTask = true;
        }
    }


    /**
     * Passes the server's next page to the scroll listener, which controls further onLoadMore
     * calls.
     */
    public void setCallNextPage(int page) {
        if(endlessListViewScrollListener != null){
            endlessListViewScrollListener.setCallNextPage(page);
        }
    }

    /**
     * Stores the count and rebuilds the tab, so its badge and style follow the latest response.
     */
    public void updateIsFilterActive(int isFilterActive){
        try {
            this.isFilterActive = isFilterActive;
            generateTabs();
        }catch (Exception e){}
    }

    /**
     * The empty layout is shown with its title and subtitle when the list is null or empty.
     * Otherwise it is set INVISIBLE, which keeps its space in the layout.
     */
    public void setEmptyView(Context context){
        try{
            if(data != null){
                if(data.size() != 0){
                    if(emptyLayout != null){
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }else{
                    if(emptyLayout != null){
                        emptyLayout.setVisibility(View.VISIBLE);
                        TextView txtTitle = (TextView) emptyLayout.findViewById(R.id.title);
                        txtTitle.setText(getString(R.string.el_feed_multi_object_title));
                        TextView txtSubTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
                        txtSubTitle.setText(getString(R.string.el_feed_multi_object_subtitle));
                    }
                }
            }else{
                if(emptyLayout != null){
                    emptyLayout.setVisibility(View.VISIBLE);
                    TextView txtTitle = (TextView) emptyLayout.findViewById(R.id.title);
                    txtTitle.setText(getString(R.string.el_feed_multi_object_title));
                    TextView txtSubTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
                    txtSubTitle.setText(getString(R.string.el_feed_multi_object_subtitle));
                }
            }
        }catch (Exception e){}
    }

    /**
     * Only acts when the list has rows. When the adapter's last position is below 5, the list
     * scrolls smoothly to 0. Otherwise it first jumps to row 5 and posts the smooth scroll
     * afterwards, so that from row 40 only five rows animate. The quick-return bar is shown right
     * away and does not wait for the scroll.
     */
    public void smoothScrollToTop() {
        if (listView != null) {
            if (data != null) {
                if (data.size() > 0) {
                    try {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    // Far down the list: jump near the top first, then scroll smoothly the rest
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
                        showQuickReturnView(true);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Works only when the host activity is a FeedMultiObjectActivity. In any other host the cast
     * fails, the exception is swallowed and nothing happens.
     */
    public void finishFeedMultiObjectActivity(){
        try{
            ((FeedMultiObjectActivity) activity).finishFeedMultiObjectActivity();
        }catch (Exception e){}
    }
}
