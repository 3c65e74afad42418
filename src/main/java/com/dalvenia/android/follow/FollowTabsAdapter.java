package com.dalvenia.android.follow;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalvenia.android.objects.MiniUser;

import java.util.ArrayList;

/**
 * The followers (Followers.TAB_FOLLOWERS, type 0) and following (Followers.TAB_FOLLOWING, type 1)
 * lists of one user. The hosting activity shows its own tab titles, so no page titles are kept.
 */
public class FollowTabsAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = null;

    public FollowTabsAdapter(FragmentManager fm, Followers followers, MiniUser miniUser) {
        super(fm);
        fragments = new ArrayList<Fragment>();
        fragments.add(FollowersFragment.newInstance(Followers.TAB_FOLLOWERS, miniUser));
        fragments.add(FollowersFragment.newInstance(Followers.TAB_FOLLOWING, miniUser));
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
