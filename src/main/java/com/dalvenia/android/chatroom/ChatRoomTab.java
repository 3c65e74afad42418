/*
 * Hosts the messages screen: a horizontal strip of two tabs (buy and sell) above a pager with
 * swiping turned off, so pages change only through onTabSelected. Both pages are ChatRooms
 * fragments held by ChatRoomTabAdapter, and this fragment registers itself as their badge
 * listener. Counts come back through updateBadge, are stored in the adapter and redrawn by
 * generateTabs. Once both pages have reported, their sum is passed to Main. updateLocal and
 * updateServer forward refresh requests to one page or to both.
 */
package com.dalvenia.android.chatroom;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.CustomViewPager;
import com.dalvenia.android.Main;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.tabs.CustomTab;
import com.dalvenia.android.tabs.CustomTabAdapter;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;

public class ChatRoomTab extends Fragment implements ChatRooms.UpdateBadgeInterface, CustomTabAdapter.CustomTabInterface {

    public static final int TABS_NUMBER = 2;

    /**
     * One flag per page type, set to 1 when that page reports its first badge; updateBadge sends
     * no total until both are 1.
     */
    public int[] alreadySetBadges = {0, 0};

    private RecyclerView tabsRecyclerView = null;
    private CustomTabAdapter customTabAdapter = null;
    private CustomViewPager mViewPager = null;
    private ChatRoomTabAdapter mAdapter = null;
    private Context context = null;
    private FragmentActivity activity = null;
    /**
     * Index of the shown page, 0 for buy and 1 for sell; generateTabs uses it to mark the selected
     * tab.
     */
    private int tabPosition = 0;
    private ArrayList<CustomTab> tabsData = null;

    private TextView barTitle = null;
    private RelativeLayout backLayout = null;
    private ImageView backButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_room_tab_layout, container, false);
        context = container.getContext();
        activity = super.getActivity();

        backButton = (ImageView) view.findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(context,
                IconColorChanger.getBitmapByColor(
                        getResources().getColor(R.color.color_primary),
                        context,
                        R.drawable.left_arrow_white
                )));
        backLayout = (RelativeLayout) view.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Returns to Main's primary tab; if the host activity is not Main, the exception
                // is swallowed and nothing happens.
                try {
                    ((Main)activity).setTabPosition(Main.TAB_PRIMARY, true);
                }
                catch (Exception e) { }
            }

        });

        barTitle = (TextView) view.findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.messages));

        tabsRecyclerView = (RecyclerView) view.findViewById(R.id.tabsRecyclerView);
        tabsRecyclerView.setHasFixedSize(false);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false);
        tabsRecyclerView.setLayoutManager(layoutManager);
        tabsRecyclerView.setNestedScrollingEnabled(true);

        tabsData = new ArrayList<CustomTab>();
        // Runs before mAdapter and customTabAdapter exist, so the first tabs carry badge 0 and no
        // redraw is signalled.
        generateTabs();
        customTabAdapter = new CustomTabAdapter(context, tabsData, this);
        tabsRecyclerView.setAdapter(customTabAdapter);

        mAdapter = new ChatRoomTabAdapter(getChildFragmentManager(), context);

        mViewPager = (CustomViewPager) view.findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        // With only two pages, this keeps both ChatRooms fragments alive, so the hidden one also
        // loads and reports its badge.
        mViewPager.setOffscreenPageLimit(TABS_NUMBER);
        mViewPager.setCurrentItem(tabPosition);
        mViewPager.setPagingEnabled(false);

        // Must come after mAdapter is created, because it does nothing while mAdapter is null.
        registerUpdateBadgeInterface();

        return view;
    }

    @Override
    public void generateTabs() {
        // The list is refilled in place because customTabAdapter was given this same list object.
        if(tabsData != null) {
            tabsData.clear();
        }
        else {
            tabsData = new ArrayList<CustomTab>();
        }
        int badge = 0;
        // Badges are read from the adapter, where updateBadge stores them; any failure leaves that
        // tab at 0.
        try {
            if (mAdapter != null) {
                badge = mAdapter.getBadge(0);
            }
        }
        catch (Exception e) {}
        tabsData.add(new CustomTab().setSelected(tabPosition == 0).setText(getString(R.string.buy)).setPosition(0).setBadge(badge));
        badge = 0;
        try {
            if (mAdapter != null) {
                badge = mAdapter.getBadge(1);
            }
        }
        catch (Exception e) {}
        tabsData.add(new CustomTab().setSelected(tabPosition == 1).setText(getString(R.string.sell)).setPosition(1).setBadge(badge));
        if (customTabAdapter != null) {
            customTabAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTabSelected(int who, int position) {
        try {
            // Only calls with who 0 change the page, and a tap on the tab already shown does
            // nothing. Example: on tab 0, a tap on position 1 moves the pager to page 1, stores 1
            // and redraws with sell selected.
            if (who == 0 && tabPosition != position) {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position);
                }
                tabPosition = position;
                generateTabs();
            }
        }
        catch (Exception e) { }
    }

    public void updateLocal(Context context, int type) {
        try {
            if (mAdapter != null) {
                // type -1 updates both pages, 0 only buy and 1 only sell; any other value skips
                // both pages but still resets the title and redraws the tabs.
                if (type == -1 || type == 0) {
                    ((ChatRooms)mAdapter.getItem(0)).updateLocal(context);
                }
                if (type == -1 || type == 1) {
                    ((ChatRooms)mAdapter.getItem(1)).updateLocal(context);
                }
            }
            if(barTitle != null) {
                barTitle.setText(getString(R.string.messages));
            }
            generateTabs();
        }
        catch (Exception e) { }
    }

    public void updateServer(Context context, int type) {
        try {
            if (mAdapter != null) {
                // Same type rule as updateLocal: -1 reloads both pages from the server.
                if (type == -1 || type == 0) {
                    ((ChatRooms)mAdapter.getItem(0)).updateServer(context);
                }
                if (type == -1 || type == 1) {
                    ((ChatRooms)mAdapter.getItem(1)).updateServer(context);
                }
            }
        }
        catch (Exception e) { }
    }

    public void registerUpdateBadgeInterface() {
        try {
            if (mAdapter != null) {
                ((ChatRooms)mAdapter.getItem(0)).setUpdateBadgeInterface(this);
                ((ChatRooms)mAdapter.getItem(1)).setUpdateBadgeInterface(this);
            }
        }
        catch (Exception e) {}
    }

    @Override
    public void updateBadge(int type, int count) {
        try {
            // Reports for an unknown type or with a negative count are ignored. The tabs are
            // redrawn only when the stored count actually changes.
            if (mAdapter != null && mAdapter.badges != null && type < mAdapter.badges.length && type>=0 && count>=0) {
                if (mAdapter.badges[type] != count) {
                    mAdapter.setBadge(type, count);
                    generateTabs();
                }
                // Report the total only once both tabs have delivered their badge
                alreadySetBadges[type] = 1;
                // Example: buy reports 3 before sell has reported, so nothing is sent; sell then
                // reports 2 and Main receives 5. Every later report resends the total, even when
                // it is unchanged.
                if (alreadySetBadges[0] == 1 && alreadySetBadges[1] == 1) {
                    int total = mAdapter.getBadge(0) + mAdapter.getBadge(1);
                    ((Main) activity).updateBadge(total, Main.TAB_CHAT_ROOMS, -1, -1, -1);
                }
            }
        }
        catch (Exception e) { }
    }

}
