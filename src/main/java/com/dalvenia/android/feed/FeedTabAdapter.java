package com.dalvenia.android.feed;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Feed's two pages: FeedFollowing (Feed.TAB_FEED_FOLLOWING) and FeedForYou
 * (Feed.TAB_FEED_FOR_YOU). getItem returns the fragment the pager shows, so Feed can cast it and
 * call into it.
 */
public class FeedTabAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = null;

    public FeedTabAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<Fragment>();
        fragments.add(new FeedFollowing());
        fragments.add(FeedForYou.newInstance());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Feed builds a new adapter each time its view is created, while the child fragment manager
     * keeps the old pages. The page the manager hands back replaces the one created in the
     * constructor, so getItem keeps returning the live fragment.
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
