/*
 * Hosts the search screen: a search box, a one-row horizontal tab strip with three tabs, and a
 * pager whose pages receive the query. Text edits reach this activity through the SearchListener
 * callback, which passes each query to the page at tabPosition. Picking another tab moves the
 * pager, rebuilds the tab list so the highlight follows, and re-sends the current query to the
 * page now shown. tabPosition is the shared state that ties the strip, the pager and the query
 * routing together, and both the back button and the back arrow leave through finishSearch.
 */
package com.dalvenia.android.search;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.CustomViewPager;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.tabs.CustomTab;
import com.dalvenia.android.tabs.CustomTabAdapter;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;

public class Search extends AppCompatActivity implements CustomTabAdapter.CustomTabInterface, SearchListener.SearchInterface {

    private Activity activity = Search.this;
    private ImageView backButton;
    private RelativeLayout backLayout;
    private View searchClick;
    private EditText search;
    private ImageView searchClear;
    private RecyclerView tabsSearchRecyclerView;
    private CustomTabAdapter customTabAdapter;
    private SearchPager pager;
    private CustomViewPager mViewPager;
    private View searchHeaderLayout;

    private ArrayList<CustomTab> tabsData = null;
    public SearchListener searchListener = null;

    /**
     * Index of the selected tab and pager page; it starts at 0 and only onTabSelected changes it.
     */
    private int tabPosition = 0;

    /**
     * On Lollipop and later, slides the screen in from the right on entry and clears the reenter
     * transition; any failure is ignored.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.setEnterTransition(Utilities.getSlideForActivity(Gravity.RIGHT));
                window.setReenterTransition(null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the configuration from Utilities.getConfig to the base resources before any
        // layout or string is loaded, so the inflation and getString calls below use it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        setupWindowAnimations();
        setContentView(R.layout.search_layout);
        Utilities.handleWindow(activity, getWindow());

        View barHeaderLayout = findViewById(R.id.barHeaderLayout);
        RelativeLayout bottomLayout = barHeaderLayout.findViewById(R.id.bottomLayout);
        bottomLayout.setVisibility(View.GONE);

        backButton = barHeaderLayout.findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(activity, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), activity, R.drawable.left_arrow_white)));
        backLayout = barHeaderLayout.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSearch();
            }
        });

        searchHeaderLayout = findViewById(R.id.searchHeaderLayout);
        search = searchHeaderLayout.findViewById(R.id.search);
        searchClear = searchHeaderLayout.findViewById(R.id.searchClear);

        // Passing false lets one-character queries through; by default SearchListener drops them.
        searchListener = new SearchListener(activity, this, search, getString(R.string.search), searchClear).setCheckNumOfChar(false);
        searchListener.addTextChangedListener();
        searchListener.addClearFeature();

        searchClick = searchHeaderLayout.findViewById(R.id.searchClick);
        searchClick.setVisibility(View.GONE);

        tabsSearchRecyclerView = findViewById(R.id.tabsSearchRecyclerView);
        tabsSearchRecyclerView.setHasFixedSize(false);
        // A span count of 1 with horizontal orientation lays the tabs out in a single scrolling
        // row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 1, LinearLayoutManager.HORIZONTAL, false);
        tabsSearchRecyclerView.setLayoutManager(mLayoutManager);
        tabsSearchRecyclerView.setNestedScrollingEnabled(true);
        // The adapter keeps this list, and generateTabs clears and refills it in place, so the
        // list must exist before the adapter is built.
        tabsData = new ArrayList<>();
        customTabAdapter = new CustomTabAdapter(activity, tabsData, this);
        tabsSearchRecyclerView.setAdapter(customTabAdapter);
        generateTabs();

        pager = new SearchPager(activity);
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(pager);
        // Keeps up to TABS_NUMBER pages on each side of the current one alive, so switching tabs
        // reuses their pages instead of rebuilding them.
        mViewPager.setOffscreenPageLimit(SearchUtilities.TABS_NUMBER);
        mViewPager.setCurrentItem(tabPosition);
        mViewPager.setPagingEnabled(false);

        try {
            // The background stays white while the screen is open; finishSearch switches it back
            // to transparent before the exit transition.
            getWindow().getDecorView().setBackgroundResource(R.color.white);
        } catch (Exception e) {
        }
    }

    @Override
    public void onTextChanged(SearchReturn searchReturn, int from) {
        // Until onCreate creates the pager there is nowhere to route the query; a page that is not
        // a SearchTab, or any other failure, is silently ignored.
        try {
            if (pager != null) {
                SearchTab searchTab = (SearchTab) pager.getItem(tabPosition);
                searchTab.onTextChanged(searchReturn, from);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only TAB_ACTION_DEFAULT is handled. Picking the already selected tab does nothing.
     */
    @Override
    public void onTabSelected(int action, int position) {
        try {
            if (action == CustomTab.TAB_ACTION_DEFAULT) {
                if (tabPosition != position) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(position);
                    }
                    // tabPosition is updated before generateTabs and the re-sent query, so the
                    // highlight and the routing both use the new tab. Example: on tab 0 with
                    // "shoe" typed, picking 2 shows page 2, marks only tab 2 selected and hands
                    // "shoe" to page 2 with FROM_TAB_SELECTED.
                    tabPosition = position;
                    generateTabs();
                    onTextChanged(searchListener.getSearchReturn(), SearchUtilities.FROM_TAB_SELECTED);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void generateTabs() {
        // The list is rebuilt from scratch each time: three tabs in the order tags, brands,
        // people. A tab is marked selected only when its position constant equals tabPosition.
        if (tabsData != null) {
            tabsData.clear();
        } else {
            tabsData = new ArrayList<>();
        }

        tabsData.add(new CustomTab().setSelected(tabPosition == SearchUtilities.TAB_TAGS_DEFAULT).setText(getString(R.string.tags)).setPosition(SearchUtilities.TAB_TAGS_DEFAULT));
        tabsData.add(new CustomTab().setSelected(tabPosition == SearchUtilities.TAB_TAGS_BRANDS).setText(getString(R.string.brands)).setPosition(SearchUtilities.TAB_TAGS_BRANDS));
        tabsData.add(new CustomTab().setSelected(tabPosition == SearchUtilities.TAB_USERS).setText(getString(R.string.people)).setPosition(SearchUtilities.TAB_USERS));

        // Guards calls made before the adapter exists.
        if (customTabAdapter != null) {
            customTabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the system back button through the same exit as the header's back arrow.
     */
    @Override
    public void onBackPressed() {
        finishSearch();
    }

    public void finishSearch() {
        try {
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        } catch (Exception e) {
        }
        // Finishes with the activity's exit transition where the platform supports it, and
        // otherwise finishes at once.
        ActivityCompat.finishAfterTransition(this);
    }
}
