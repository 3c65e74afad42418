package com.dalvenia.android.follow;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.profile.ProfileUtilities;
import com.dalvenia.android.ui.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment listing the followers or the followed users of a user.
 */
public class FollowersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    //UI components
    private View emptyLayout;
    private ListView listView;
    private SwipeRefreshLayout swipeLayout;

    //general
    private Context context;
    public ArrayList<MiniUser> data = null;
    private FollowAdapter adapter = null;
    private long lastClickTime = 0;
    private EndlessListViewScrollListener endlessListViewScrollListener;
    private FragmentActivity activity;
    private ProgressWheel progressWheel = null;
    private int type = -1;
    private MiniUser miniUser = null;

    /**
     * Get new instance of the fragment to be displayed in the follow pager.
     *
     * @param type     Followers.TAB_FOLLOWERS for followers, otherwise following
     * @param miniUser user whose follow list is displayed
     * @return fragment instance
     */
    public static FollowersFragment newInstance(int type, MiniUser miniUser) {
        FollowersFragment followersFragment = new FollowersFragment();

        //Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("extraType", type);
        args.putParcelable("extraMiniUser", miniUser);
        followersFragment.setArguments(args);

        return followersFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.default_listview_layout, container, false);

        Bundle bundle = this.getArguments();
        // A missing type defaults to 0, which lists followers.
        this.type = bundle.getInt("extraType", 0);
        this.miniUser = bundle.getParcelable("extraMiniUser");
        if (miniUser == null)
            miniUser = new MiniUser();

        this.context = container.getContext();
        this.activity = super.getActivity();

        //init swipe container
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Swiping starts disabled. The endless scroll listener enables or disables it through
        // swipeLayoutEnabled.
        swipeLayout.setEnabled(false);

        //initialize data collection and adapter
        data = new ArrayList<>();
        adapter = new FollowAdapter(activity, data);

        //set adapter and on click listener for the item in the list
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long clickTime = System.currentTimeMillis();
                // Taps within 1000 ms of the last accepted tap are dropped. This prevents opening
                // the same profile twice. The first tap always passes, since lastClickTime starts
                // at 0.
                if (clickTime - lastClickTime > 1000L) {
                    lastClickTime = clickTime;
                    MiniUser miniUser = (MiniUser) parent.getItemAtPosition(position);
                    // The footer row has no item data, so tapping it returns null here and is
                    // ignored. Rows with id -1 are ignored too.
                    if (miniUser != null && miniUser.getId() != -1) {
                        ProfileUtilities.openViewProfile(context, miniUser, -1L);
                    }
                }
            }
        });

        //footer with the paging progress wheel
        View footerView = inflater.inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) footerView.findViewById(R.id.progressWheel);
        // The footer is added before setAdapter, which older platform versions require for
        // footers.
        listView.addFooterView(footerView);

        //pagination
        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true) {
            @Override
            public void onLoadMore(final int page) {
                launchGetFollowers(activity, page, true);
            }

            @Override
            public void swipeLayoutEnabled(boolean enable) {
                if (swipeLayout != null)
                    swipeLayout.setEnabled(enable);
            }
        };
        listView.setOnScrollListener(endlessListViewScrollListener);
        listView.setAdapter(adapter);

        //empty layout
        emptyLayout = view.findViewById(R.id.emptyLayout);

        refreshList(true);

        return view;
    }

    @Override
    public void onRefresh() {
        refreshList(true);
    }

    /**
     * Refresh list by launching network call and resetting the endless scroll listener.
     *
     * @param showProgress true to show the refresh indicator while loading
     */
    public void refreshList(boolean showProgress) {
        // The scroll listener is reset before reloading page 1, so later pages are counted again
        // from the start.
        if (endlessListViewScrollListener != null)
            endlessListViewScrollListener.reset();
        launchGetFollowers(activity, 1, showProgress);
    }

    /**
     * Launch get followers network call.
     *
     * @param activity     the activity to be passed to the task class
     * @param page         number of the page
     * @param withDialog   true to show the refresh indicator while loading the first page
     */
    public void launchGetFollowers(final Context activity, final int page, final boolean withDialog) {
        GetFollowersTask getFollowersTask = new GetFollowersTask(activity,
                page,
                withDialog);

        // The thread pool lets the followers and following tasks run in parallel. Plain execute()
        // would queue them on the serial executor.
        getFollowersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Set page size and check whether the adapted is set or not.
     * In case it's set, the method will also set the page size to the endless list view listener.
     *
     * @param pageSize given page size
     */
    public void setPageSize(int pageSize) {
        if (pageSize > 0)
            if (endlessListViewScrollListener != null)
                endlessListViewScrollListener.setPageSize(pageSize);
    }

    /**
     * Show or hide the empty view layout based on the number of listed users.
     */
    public void setEmptyView(Context context) {
        try {
            if (data == null || data.size() == 0) {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    //title and subtitle of the empty view
                    TextView txtTitle = (TextView) emptyLayout.findViewById(R.id.title);
                    TextView txtSubTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
                    //depending on the type proceed
                    boolean isSender = MySharedPreferences.getUserId(context) == miniUser.getId();
                    if (isSender) {
                        if (type == Followers.TAB_FOLLOWERS) { //Followers Empty Layout
                            txtTitle.setText(getString(R.string.el_followers_me_title));
                            txtSubTitle.setText(getString(R.string.el_followers_me_subtitle));
                        } else { //Following Empty Layout
                            txtTitle.setText(getString(R.string.el_following_me_title));
                            txtSubTitle.setText(getString(R.string.el_following_me_subtitle));
                        }
                    } else {
                        if (Utilities.isNotEmpty(miniUser.getFirstName())) {
                            if (type == Followers.TAB_FOLLOWERS) //Followers Empty Layout
                                txtSubTitle.setText(getString(R.string.el_followers_not_me_subtitle_first) + miniUser.getFirstName() + " " + getString(R.string.el_followers_not_me_subtitle_second));
                            else //Following Empty Layout
                                txtSubTitle.setText(miniUser.getFirstName() + " " + getString(R.string.still_not_following_other_users));
                        }
                    }
                }
            } else {
                // INVISIBLE hides the empty layout but keeps its space in the layout.
                if (emptyLayout != null)
                    emptyLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Update the adapter locally with changes done in other fragments related to the mini profile object.
     *
     * @param context application's context
     */
    public void updateLocal(final Context context) {
        try {
            if (adapter != null)
                adapter.notifyDataSetChanged();
            setEmptyView(context);
        } catch (Exception ignored) {
        }
    }

    /**
     * Update the adapter with server changes by reloading the list from the server.
     *
     * @param context application's context
     */
    public void updateServer(final Context context) {
        try {
            // This reloads page 1 without showing the refresh indicator.
            refreshList(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Async task for getting followers of a particular user.
     */
    public class GetFollowersTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private int page;
        /**
         * The flag only matters for page 1. Later pages always show the footer wheel.
         */
        boolean withRefresh = true;

        public GetFollowersTask(final Context context,
                                final int page,
                                final boolean withRefresh) {
            this.context = context;
            this.page = page;
            this.withRefresh = withRefresh;
        }

        @Override
        protected void onPreExecute() {
            //show the swipe refresh indicator if page 1 otherwise use the progress wheel
            if (page == 1) {
                if (withRefresh && swipeLayout != null && !swipeLayout.isRefreshing()) {
                    // Posting defers setRefreshing(true) until the current message finishes, for
                    // example after the view is first laid out. The isRefreshing check avoids
                    // restarting an indicator that is already showing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            } else if (progressWheel != null)
                progressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // These are the defaults used when the call or parsing throws: no server time, no
            // list, and a page size of 10. With only three entries, reading result[3] fails, and
            // the catch leaves the header counts unchanged.
            Object[] output = new Object[]{null, null, 10};
            try {
                //add parameters
                Map<String, String> map = new HashMap<>();
                map.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                map.put("pageNumber", String.valueOf(page));

                map.put("targetId", String.valueOf(miniUser.getId()));
                map.put("targetType", String.valueOf(miniUser.getType()));

                // TAB_FOLLOWERS requests followers and any other value requests following.
                String url = type == Followers.TAB_FOLLOWERS ? "getFollowers" : "getFollowing";

                //call server
                String json = ServerUtilities.callServer(url, "GET", map, context);

                //read output
                output = ParseUtilities.parseGetFollowers(context, json);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return output;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            ArrayList<MiniUser> tmpList = null;

            if (result != null && result.length > 0) {
                //initialize server time and pass it to the adapter
                try {
                    String serverTime = (String) result[0];
                    if (adapter != null)
                        adapter.setServerTime(serverTime);
                } catch (Exception ignored) {
                }

                //initialize page size
                try {
                    // The cast requires an Integer in result[2]. Values of zero or less are
                    // ignored by setPageSize.
                    int pageSize = (int) result[2];
                    setPageSize(pageSize);
                } catch (Exception ignored) {
                }

                //initialize total number of followers
                try {
                    // The header is updated only when the task's context is a Followers activity
                    // and result[3] is an Integer. Otherwise the cast throws and is ignored.
                    int numOfFollows = (int) result[3];
                    if (type == Followers.TAB_FOLLOWERS)
                        ((Followers) context).updateNumOfFollowers(numOfFollows);
                    else
                        ((Followers) context).updateNumOfFollowing(numOfFollows);
                } catch (Exception ignored) {
                }

                //initialize the array list from the server response
                try {
                    tmpList = (ArrayList<MiniUser>) result[1];
                } catch (Exception ignored) {
                }
            }

            //refresh list and update it with the additional page results
            ArrayList<MiniUser> tmpArray = new ArrayList<>();
            // Data is snapshotted and emptied, then rebuilt. Page 1 keeps only the new rows. A
            // later page appends its rows after the old ones, so 20 rows shown plus a 10-row page
            // 3 gives 30. An empty later page restores the old rows unchanged. An empty or failed
            // page 1 leaves the list empty.
            if (data != null) {
                tmpArray.addAll(data);
                data.clear();
            }

            // Data can only be null here if onCreateView never ran. In that case only page 1
            // creates it.
            if (page == 1 && data == null)
                data = new ArrayList<>();

            if (tmpList != null && tmpList.size() > 0) {
                if (page != 1 && data != null)
                    data.addAll(tmpArray);
                if (data != null)
                    data.addAll(tmpList);
            } else {
                if (page != 1 && data != null)
                    data.addAll(tmpArray);
            }

            //Notify adapter of the change in the list
            if (adapter != null)
                adapter.notifyDataSetChanged();

            //empty layout if no users exist
            setEmptyView(context);

            //progress wheel
            if (swipeLayout != null) {
                // The indicator and the paging wheel are both hidden whatever page was loaded.
                if (swipeLayout.isRefreshing())
                    swipeLayout.setRefreshing(false);
            }
            if (progressWheel != null)
                progressWheel.setVisibility(View.GONE);
        }
    }
}
