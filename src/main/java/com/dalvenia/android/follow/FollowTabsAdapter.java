package com.dalvenia.android.follow;

import androidx.fragment.app.FragmentManager;

import com.dalvenia.android.BaseTabAdapter;
import com.dalvenia.android.objects.MiniUser;

/**
 * The followers (Followers.TAB_FOLLOWERS, type 0) and following (Followers.TAB_FOLLOWING, type 1)
 * lists of one user. The hosting activity shows its own tab titles, so no page titles are kept.
 */
public class FollowTabsAdapter extends BaseTabAdapter {

    public FollowTabsAdapter(FragmentManager fm, Followers followers, MiniUser miniUser) {
        super(fm, FollowersFragment.newInstance(Followers.TAB_FOLLOWERS, miniUser),
                FollowersFragment.newInstance(Followers.TAB_FOLLOWING, miniUser));
    }
}
