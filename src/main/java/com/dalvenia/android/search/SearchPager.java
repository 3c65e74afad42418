package com.dalvenia.android.search;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.dalvenia.android.BaseTabAdapter;

/**
 * The three search pages, one SearchTab per SearchUtilities tab (tags, brands, people). The
 * activity must be a FragmentActivity; its fragment manager holds the pages. getItem returns the
 * fragment the pager shows, so Search can hand the query to it.
 */
public class SearchPager extends BaseTabAdapter {

    public SearchPager(Activity activity) {
        super(((FragmentActivity) activity).getSupportFragmentManager(), SearchTab.newInstance(SearchUtilities.TAB_TAGS_DEFAULT),
                SearchTab.newInstance(SearchUtilities.TAB_TAGS_BRANDS), SearchTab.newInstance(SearchUtilities.TAB_USERS));
    }
}
