package com.dalvenia.android.search;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The three search pages, one SearchTab per SearchUtilities tab (tags, brands, people). The
 * activity must be a FragmentActivity; its fragment manager holds the pages. getItem returns the
 * fragment the pager shows, so Search can hand the query to it.
 */
public class SearchPager extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = null;

    public SearchPager(Activity activity) {
        super(((FragmentActivity) activity).getSupportFragmentManager());
        fragments = new ArrayList<Fragment>();
        fragments.add(SearchTab.newInstance(SearchUtilities.TAB_TAGS_DEFAULT));
        fragments.add(SearchTab.newInstance(SearchUtilities.TAB_TAGS_BRANDS));
        fragments.add(SearchTab.newInstance(SearchUtilities.TAB_USERS));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * A page the fragment manager restored replaces the one created in the constructor.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
