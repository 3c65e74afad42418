package com.dalvenia.android.feed;

import androidx.fragment.app.FragmentManager;

import com.dalvenia.android.BaseTabAdapter;

/**
 * Feed's two pages: FeedFollowing (Feed.TAB_FEED_FOLLOWING) and FeedForYou (Feed.TAB_FEED_FOR_YOU). Feed builds
 * a new adapter each time its view is created, while the child fragment manager keeps the old pages; getItem
 * returns the live one.
 */
public class FeedTabAdapter extends BaseTabAdapter {

    public FeedTabAdapter(FragmentManager fm) {
        super(fm, new FeedFollowing(), FeedForYou.newInstance());
    }
}
