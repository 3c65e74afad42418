/*
 * Supplies the profile pager's four pages: My Closet, Liked, Saved and Reviews. The constructor
 * creates each page once and keeps it in a list whose order matches the index constants, and
 * getItem returns those same instances. That is why Profile can cast getItem results to call
 * refresh methods on the pages.
 */
package com.dalvenia.android.profile;

import android.content.Context;
import android.database.DataSetObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalvenia.android.likeditems.LikedItems;
import com.dalvenia.android.review.Reviews;
import com.dalvenia.android.saveditems.SavedItems;

import java.util.ArrayList;

public class ProfileAdapter extends FragmentPagerAdapter {

    /**
     * Consecutive indexes 0 to 3; they must match the list order in the constructor and the tab
     * positions in Profile.generateTabs.
     */
    public static final int MY_CLOSET = 0;
    public static final int LIKED_ITEMS = MY_CLOSET + 1;
    public static final int SAVED_ITEMS = LIKED_ITEMS + 1;
    public static final int REVIEWS = SAVED_ITEMS + 1;

    private Context context = null;
    private ArrayList<Fragment> fragments = null;

    public ProfileAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);

        this.context = context;

        fragments = new ArrayList<>();
        // Created in advance, in index order, so each index maps to one fixed fragment object for
        // the adapter's whole life.
        fragments.add(MyItems.newInstance(MY_CLOSET));
        fragments.add(new LikedItems());
        fragments.add(new SavedItems());
        fragments.add(new Reviews());

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance; an index outside 0 to 3 throws IndexOutOfBoundsException
        // from the list, and Profile's callers catch that.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Always 4 here, the same as Profile.TABS_NUMBER.
        return fragments.size();
    }
}
