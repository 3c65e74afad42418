/*
 * Supplies a two-page vertical ViewPager2 in Stories with a stories page and a profile page, both
 * built once in the constructor and held in a list indexed by the tab constants. createFragment
 * hands back those same instances rather than new ones, so Stories also calls it to reach the live
 * fragments to pause, resume or switch the user.
 */
package com.dalvenia.android.stories;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.profile.ViewProfileFragment;

import java.util.ArrayList;

public class StoriesAdapter extends FragmentStateAdapter {
    // Tabs.
    public static final int TAB_STORIES = 0;
    public static final int TAB_VIEW_PROFILE = 1;

    // Tabs number.
    public static final int TABS_NUMBER = 2;

    // Fragments.
    public ArrayList<Fragment> fragments;

    /*
     * CONSTRUCTOR.
     */
    public StoriesAdapter(FragmentActivity fa, ArrayList<StoriesData> storiesDataList, int startPosition, ViewProfileFragment.ViewProfileFragmentInterface viewProfileFragmentInterface, StoriesFragment.StoriesFragmentListener storiesFragmentListener, MiniUser miniUser, int storiesCalledFrom) {
        super(fa);

        // Init fragments.
        fragments = new ArrayList<>();
        // Each add uses the tab constant as its index, so the constants must stay 0 and 1 in this
        // order; adding at index 1 into an empty list would throw.
        fragments.add(TAB_STORIES, StoriesFragment.newInstance(storiesDataList, startPosition, storiesCalledFrom).setStoriesFragmentListener(storiesFragmentListener));
        fragments.add(TAB_VIEW_PROFILE, ViewProfileFragment.newInstance(miniUser, -1L, false).setSwipeLayoutEnabled(false).setViewProfileFragmentInterface(viewProfileFragmentInterface));
    }

    /*
     * CREATE FRAGMENT METHOD. THIS IS USED BOTH AS A CREATOR AND AS A GETTER FOR FRAGMENT.
     */
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case TAB_STORIES:
                return fragments.get(TAB_STORIES);
            case TAB_VIEW_PROFILE:
                return fragments.get(TAB_VIEW_PROFILE);
            // Any position other than the two tabs gives null; getItemCount keeps the pager to
            // those two.
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return TABS_NUMBER;
    }
}
