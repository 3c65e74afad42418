package com.dalvenia.android;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalvenia.android.chatroom.ChatRoomTab;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Main's two pages: Primary (Main.TAB_PRIMARY) and ChatRoomTab (Main.TAB_CHAT_ROOMS), and the base of the other
 * pagers whose pages are made once (Feed's, Followers', Search's). getItem returns the fragment the pager shows,
 * so the host can cast it and call into it.
 */
public class BaseTabAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = null;

    public BaseTabAdapter(FragmentActivity activity) {
        this(activity.getSupportFragmentManager(), new Primary(), new ChatRoomTab());
    }

    protected BaseTabAdapter(FragmentManager fm, Fragment... pages) {
        super(fm);
        fragments = new ArrayList<Fragment>(Arrays.asList(pages));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * A page the fragment manager restored (after a recreation, or kept while the host built a new adapter)
     * replaces the one created in the constructor, so getItem keeps returning the live fragment.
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
