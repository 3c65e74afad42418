/*
 * Supplies the tab fragments, each built once in the constructor and returned by index, together
 * with the icons, titles and badge counts the sliding tab strip reads. The list order (feed,
 * explore, empty page, notifications, profile) must match Primary's TAB_ indices. Badge counts
 * live in a public array that Primary reads directly and changes through setBadge.
 */
package com.dalvenia.android;

import android.database.DataSetObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalvenia.android.explore.Explore;
import com.dalvenia.android.feed.Feed;
import com.dalvenia.android.notifications.Notifications;
import com.dalvenia.android.profile.Profile;
import com.dalvenia.android.tabs.SlidingTabLayout;

import java.util.ArrayList;

public class PrimaryTabAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabIconProvider, SlidingTabLayout.TabBadge {
    // image tab
    private final static int[] iconRes = {
            R.drawable.feed_tab_full_white,
            R.drawable.explore_tab_full_white,
            R.drawable.camera_tab_hollow_white,
            R.drawable.bell_tab_full_white,
            R.drawable.profile_tab_hollow_white
    };

    /**
     * Returned by getPageIconFullResId, one entry per tab in the same order as iconRes.
     */
    private final static int[] iconResFull = {
            R.drawable.feed_tab_full_white,
            R.drawable.explore_tab_full_white,
            R.drawable.camera_tab_hollow_white,
            R.drawable.bell_tab_full_white,
            R.drawable.profile_tab_hollow_white
    };

    /**
     * One count per tab, indexed like the fragment list. getBadge does no bounds check, while
     * setBadge ignores out-of-range positions and negative counts.
     */
    public int[] badges						= {0, 0, 0, 0, 0};
    private String[] iconTxt				= null;

    private ArrayList<Fragment> fragments	= null;
    private Primary.MENU_TYPE menuType;

    public PrimaryTabAdapter(FragmentManager fm) {
        super(fm);
        // Every title is null, so getPageTitle returns null for every tab.
        iconTxt								= new String[] {null, null, null, null, null};
        fragments							= new ArrayList<Fragment>();

        fragments.add(new Feed());
        fragments.add(new Explore());
        // Placeholder page for the upload index; Primary opens the upload screen instead of
        // showing it.
        fragments.add(new EmptyFragment());
        fragments.add(new Notifications());
        fragments.add(new Profile());
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same stored instance on every call, which lets Primary call methods on any
        // tab at any time.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Both arrays hold five entries, so the count is 5 for either menu type. A null menuType
        // falls to the text branch.
        if (menuType == Primary.MENU_TYPE.TAB_IMAGE)
            return iconRes.length;
        else
            return iconTxt.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return iconTxt[position];
    }

    @Override
    public int getPageIconResId(int position) {
        return iconRes[position];
    }

    @Override
    public int getPageIconFullResId(int position) {
        return iconResFull[position];
    }

    @Override
    public int getBadge(int position) {
        return badges[position];
    }

    public void setBadge(int position, int badge) {
        if (position < badges.length && position >= 0 && badge >= 0)
            this.badges[position]		= badge;
    }

    public void setMenuType(Primary.MENU_TYPE menuType) {
        this.menuType					= menuType;
    }
}
