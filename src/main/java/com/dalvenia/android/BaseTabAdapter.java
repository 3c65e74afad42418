package com.dalvenia.android;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalvenia.android.chatroom.ChatRoomTab;

import java.util.ArrayList;

/**
 * Main's two pages: Primary (Main.TAB_PRIMARY) and ChatRoomTab (Main.TAB_CHAT_ROOMS). getItem
 * returns the fragment the pager shows, so Main can cast it and call into it.
 */
public class BaseTabAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = null;

    public BaseTabAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        fragments = new ArrayList<Fragment>();
        fragments.add(new Primary());
        fragments.add(new ChatRoomTab());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * A page the fragment manager restored (after a recreation) replaces the one created in the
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
