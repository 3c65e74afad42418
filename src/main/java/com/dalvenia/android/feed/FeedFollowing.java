/*
 * Shows the user's following feed as an endlessly scrolling list. A swipe refresh loads page 1,
 * and the scroll listener asks for later pages. Each page is fetched by GetFollowingFeedTask,
 * which calls the getFollowingFeed endpoint on a worker thread. Back on the main thread, the task
 * merges the parsed rows into data, refreshes the adapter and shows or hides the empty layout.
 * While a fetch runs, the canLaunchTask flag drops any other launch. onCreateView starts no fetch
 * itself; onPageSelectedOptimization runs the first refresh, once.
 */
package com.dalvenia.android.feed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.ui.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedFollowing extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public final static String PICASSO_TAG_FEED_FOLLOWING = "picassoTagFeedFollowing";
    /**
     * Set false in onPreExecute and back to true at the end of onPostExecute. Both run on the main
     * thread, so UI callers see a settled value. While it is false, refreshes and page loads are
     * dropped, not queued.
     */
    private boolean canLaunchTask = true;
    private MultiAdapter adapter   = null;
    /**
     * Rows handed to the adapter. While it is non-null, each task clears and refills this same
     * list in place rather than assigning a new one.
     */
    public ArrayList<MultiObject> data  = null;
    private ProgressWheel progressWheel = null;
    private Context               context;
    private ListView              listView;
    private EndlessListViewScrollListener endlessListViewScrollListener;
    private View                          emptyLayout;
    private SwipeRefreshLayout            swipeLayout;
    private FragmentActivity              activity;
    /**
     * Stays false until the first task finishes. Until then setEmptyView keeps the empty layout
     * hidden instead of showing the no-content message.
     */
    private boolean                       getFollowingFeedTaskCalled      = false;
    /**
     * Makes onPageSelectedOptimization call refreshList only on its first call.
     */
    private boolean                       onPageSelectedOptimizationOccurred = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feed_following_layout, container, false);

        context       = container.getContext();
        activity      = getActivity();

        emptyLayout   = rootView.findViewById(R.id.emptyLayout);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Swipe starts disabled. The scroll listener's swipeLayoutEnabled callback below turns it
        // on and off.
        swipeLayout.setEnabled(false);

        data = new ArrayList<MultiObject>();
        listView = (ListView) rootView.findViewById(R.id.listView);

        adapter  = new MultiAdapter(activity, data, listView);
        adapter.setCalledFrom(8);

        adapter.setPicassoTag(PICASSO_TAG_FEED_FOLLOWING);

        View view = inflater.inflate(R.layout.listview_progress_layout, null);
        progressWheel = view.findViewById(R.id.progressWheel);
        // The footer stays in the list for good. Only the wheel's visibility changes: it is shown
        // for pages after 1 and hidden when a task ends.
        listView.addFooterView(view);

        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true, false) {
            @Override
            public void onLoadMore(int page) {
                // The listener supplies the page number. The page is fetched only if no task is
                // running; otherwise the request is dropped.
                launchGetFollowingFeedTask(activity, page);
            }
            @Override
            public void swipeLayoutEnabled(boolean isEnabled) {
                if (swipeLayout!=null){swipeLayout.setEnabled(isEnabled);}
            }
        };
        endlessListViewScrollListener.setPicassoTag(true,PICASSO_TAG_FEED_FOLLOWING);
        endlessListViewScrollListener.setContinueLoadingBy(2);
        listView.setOnScrollListener(endlessListViewScrollListener);

        listView.setAdapter(adapter);
        return rootView;
    }

    /****************************************************************************************************************/
    /************************************************ ENDLESS SCROLL ************************************************/
    /****************************************************************************************************************/

    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * Resets the listener's paging and fetches page 1. While a task is running, both steps are
     * skipped and the refresh is lost. The reset has its own guard so that the listener is never
     * reset for a fetch that will not start.
     */
    public void refreshList() {
        if (canLaunchTask && endlessListViewScrollListener != null) {endlessListViewScrollListener.reset();}
        launchGetFollowingFeedTask(activity, 1);
    }

    public void launchGetFollowingFeedTask(Context context, int page) {
        if (canLaunchTask) {
            // THREAD_POOL_EXECUTOR runs this task in parallel with other AsyncTasks instead of
            // queuing it behind them on the default serial executor.
            new GetFollowingFeedTask(context, page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Fetches one page. doInBackground builds the request and parses the reply; onPostExecute
     * merges the rows on the main thread. failed is set on an empty response or an exception, and
     * it decides whether the old rows survive an empty result.
     */
    public class GetFollowingFeedTask extends AsyncTask<Void, Void, Object[]> {
        private Context context;
        private int page;
        private boolean failed = false;
        public GetFollowingFeedTask(Context context, int page) {
            this.context     = context;
            this.page        = page;
        }
        @Override
        protected void onPreExecute() {
            canLaunchTask = false;
            // Page 1 shows the swipe spinner; later pages show the footer wheel instead.
            if (page == 1) {
                if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                    // setRefreshing is posted rather than called directly, so it runs on a later
                    // pass of the main looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            }
            else {if (progressWheel!=null){progressWheel.setVisibility(View.VISIBLE);}}
        }
        @Override
        protected Object[] doInBackground(Void... arg0) {
            String[] strArrOrNull = null;
            int nextPage = 10;
            // Default result if the call or the parsing throws: no server time and no list.
            // onPostExecute then keeps the old rows.
            Object[] objArr = {strArrOrNull, strArrOrNull, nextPage};

            try {
                // Preparing request parameters
                Map<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                params.put("pageNumber", String.valueOf(page));

                MySharedPreferences.getLatLng(context);

                // Blocking network call. It is allowed here because doInBackground runs off the
                // main thread.
                String urlString = ServerUtilities.callServer("getFollowingFeed", "GET", params, context);
                // An empty response marks the task as failed but still goes to the parser. If no
                // list comes back, failed makes onPostExecute keep the old rows.
                if (!Utilities.isNotEmpty(urlString)) {failed = true;}
                objArr = ParseUtilities.parseGetFollowingFeed(context, urlString);
            } catch (Exception e) {failed = true; Utilities.logCat("Exception", e);}
            return objArr;
        }
        @Override
        protected void onPostExecute(Object[] objArr) {
            ArrayList<MultiObject> serverFeedList = null;
            // Each element is read in its own try block, so a missing or mistyped entry skips only
            // that step. Element 0 is the server time given to the adapter; element 1 is the row
            // list.
            if (objArr != null && objArr.length > 0) {
                try {
                    String serverTimeEpoch = (String) objArr[0];
                    if (adapter!=null){adapter.setServerTime(serverTimeEpoch);}
                }catch (Exception e) {}
                try {serverFeedList = (ArrayList<MultiObject>) objArr[1];}catch (Exception e){}
                try{
                    int nextPage = (int) objArr[3];
                    setCallNextPage(nextPage);
                }catch (Exception e){}
            }
            // Example: with 20 rows shown, a page 2 result of 10 rows gives 30, old ones first. A
            // page 1 result of 10 rows gives just those 10. A page 1 result of no rows from a call
            // that did not fail leaves 0 rows and the empty message.
            ArrayList<MultiObject> localOldList = new ArrayList<>();
            if (data!=null){localOldList.addAll(data);data.clear();}//old data
            if (page == 1) {
                if (data == null){data = new ArrayList<MultiObject>();}
            }
            if (serverFeedList != null && serverFeedList.size() > 0) {
                if (page != 1 && data!=null) {
                    data.addAll(localOldList);//add oldData first
                }
                if (data!=null){data.addAll(serverFeedList);}
            }
            else {
                // On an empty result, later pages keep what was shown, and page 1 leaves the list
                // empty. A failed fetch keeps what was shown.
                if ((page != 1 || failed) && data!=null) {data.addAll(localOldList);}
            }
            if (adapter!=null){adapter.notifyDataSetChanged();}

            // Set before setEmptyView so that the no-content message can show from this point on.
            getFollowingFeedTaskCalled = true;
            setEmptyView(context);
            if (swipeLayout != null && swipeLayout.isRefreshing()) {swipeLayout.setRefreshing(false);}
            if (progressWheel!=null) {progressWheel.setVisibility(View.GONE);}
            // Released only after the list, empty layout and spinners are updated, so the next
            // refresh or page load can start.
            canLaunchTask = true;
        }
    }

    public void setCallNextPage(int nextPage) {
        if (endlessListViewScrollListener!=null){endlessListViewScrollListener.setCallNextPage(nextPage);}
    }

    /**
     * Shows the empty layout with this feed's title and subtitle only when there are no rows and
     * at least one task has finished. Otherwise the layout is INVISIBLE and still takes its space.
     * Any exception is swallowed, including the one getString throws when the fragment is
     * detached.
     */
    public void setEmptyView(Context context) {
        try {
            if (data==null || data.size()==0) {
                if (emptyLayout!=null) {
                    if (getFollowingFeedTaskCalled){
                        emptyLayout.setVisibility(View.VISIBLE);
                        TextView title = (TextView) emptyLayout.findViewById(R.id.title);
                        title.setText(getString(R.string.el_feed_following_title));
                        TextView subTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
                        subTitle.setText(getString(R.string.el_feed_following_subtitle));
                    }
                    else {emptyLayout.setVisibility(View.INVISIBLE);}
                }
            } else if (emptyLayout!=null) {emptyLayout.setVisibility(View.INVISIBLE);}
        }catch (Exception e){}
    }

    /**
     * Scrolls back to the top. If the adapter's last position is 5 or more, the list first jumps
     * to row 5 and then smooth-scrolls, so the animation covers at most 5 rows. Example: last
     * position 40 jumps to 5, then glides to 0. The second post runs the smooth scroll in a later
     * message, after the jump.
     */
    public void smoothScrollToTop() {
        if (listView!=null && data!=null && data.size()>0){
            try {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            int lastPosition = adapter.getLastPosition();
                            if (lastPosition < 5) {listView.smoothScrollToPosition(0);}
                            else {
                                listView.setSelection(5);
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {listView.smoothScrollToPosition(0);}
                                });
                            }
                        }
                        else {listView.setSelection(0);}
                    }
                });
            }catch (Exception e){}
        }
    }

    public void onPageSelectedOptimization() {
        if (!onPageSelectedOptimizationOccurred) {
            refreshList();
            onPageSelectedOptimizationOccurred = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the existing rows on return without fetching anything.
        if (adapter!=null){adapter.notifyDataSetChanged();}
    }

    /**
     * Re-renders from data without a network call and re-checks whether the empty layout should
     * show.
     */
    public void updateLocal(Context context) {
        try {
            if (adapter != null) {adapter.notifyDataSetChanged();}
            setEmptyView(context);
        }catch (Exception e){}
    }

    /**
     * Fetches page 1 again through refreshList; any exception is swallowed.
     */
    public void updateServer(Context context) {
        try {
            refreshList();
        }catch (Exception e){}
    }
}
