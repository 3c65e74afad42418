/*
 * Pager adapter for the two chat-room pages, which the constructor builds once (type 0, then type
 * 1). getItem therefore returns the same instances that ChatRoomTab casts and calls, and the
 * adapter also keeps each page's badge count indexed by type.
 */
package com.dalvenia.android.chatroom;

import android.content.Context;
import android.database.DataSetObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ChatRoomTabAdapter extends FragmentPagerAdapter {

    public int[] badges = {0, 0};
    private ArrayList<Fragment> fragments = null;
    private Context context = null;

    public ChatRoomTabAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        fragments = new ArrayList<Fragment>();
        fragments.add(ChatRooms.newInstance(0));
        fragments.add(ChatRooms.newInstance(1));
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public int getBadge(int index) {
        return badges[index];
    }

    /**
     * Out-of-range indexes and negative counts are ignored, so the stored value stays as it was.
     */
    public void setBadge(int index, int badge) {
        if (index < badges.length && index >= 0 && badge >= 0) {
            badges[index] = badge;
        }
    }

}
