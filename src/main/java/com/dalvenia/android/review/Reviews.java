/*
 * Shows, inside a fragment, a paged list of reviews fetched from the server, with the logged-in
 * user's id as the target. Each fetch runs as a GetReviewsTask on the thread-pool executor. Page 1
 * comes from a swipe refresh or refreshList, and later pages come from the endless scroll
 * listener's onLoadMore. The task's onPostExecute rebuilds the shared data list, notifies the
 * adapter, shows or hides the empty layout and stops the spinner that onPreExecute started.
 * onCreateView starts no fetch; the first one comes from onPageSelectedOptimization, updateServer,
 * refreshList or a swipe.
 */
package com.dalvenia.android.review;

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
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.ui.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Reviews extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private FragmentActivity activity;
    private ListView listView;
    private ReviewAdapter adapter = null;
    private SwipeRefreshLayout swipeLayout;
    private EndlessListViewScrollListener endlessListViewScrollListener;
    /**
     * Filled only by GetReviewsTask.onPostExecute, which clears and refills the list created in
     * onCreateView in place instead of assigning a new one.
     */
    public ArrayList<Review> data = null;
    private View emptyLayout;

    private ProgressWheel progressWheel = null;

    /**
     * Set once the first fetch has finished, so setEmptyView can tell "not loaded yet" apart from
     * "loaded, nothing found".
     */
    private boolean getReviewsTaskCalled = false;

    /**
     * Makes onPageSelectedOptimization trigger a load only once per fragment instance.
     */
    private boolean onPageSelectedOptimizationOccurred = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.default_listview_layout, container, false);
        context = container.getContext();
        activity = super.getActivity();

        emptyLayout = view.findViewById(R.id.emptyLayout);

        swipeLayout = view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Starts disabled; only the scroll listener's swipeLayoutEnabled callback turns
        // pull-to-refresh on or off.
        swipeLayout.setEnabled(false);

        data = new ArrayList<>();
        adapter = new ReviewAdapter(activity,data,true,true);
        listView = (ListView) view.findViewById(R.id.listView);

        // This footer holds the progress wheel that is shown while a page after the first is
        // loading.
        View footerView = inflater.inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel)footerView.findViewById(R.id.progressWheel);

        listView.addFooterView(footerView);

        endlessListViewScrollListener = new EndlessListViewScrollListener(listView,0,true) {
            @Override
            public void onLoadMore(int page) {
                // The listener supplies the page number; only page 1 replaces the list, and every
                // other page is appended.
                launchGetReviewsTask(activity,page);
            }
            @Override
            public void swipeLayoutEnabled(boolean bool){
                if(swipeLayout!=null)
                    swipeLayout.setEnabled(bool);
            }
        };

        listView.setOnScrollListener(endlessListViewScrollListener);
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * The first call loads page 1 and every later call does nothing, because the flag stays true
     * for the life of the fragment.
     */
    public void onPageSelectedOptimization(){

        if(!onPageSelectedOptimizationOccurred){
            refreshList();
            onPageSelectedOptimizationOccurred = true;
        }
    }

    /**
     * Redraws from the data already held and updates the empty view without any network call;
     * exceptions are swallowed.
     */
    public void updateLocal(Context context){

        try {
            if(adapter!=null)
                adapter.notifyDataSetChanged();
            setEmptyView();
        }catch (Exception e){}
    }

    public void updateServer(Context context){

        try {
            refreshList();
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(){
        refreshList();
    }

    /**
     * Resets the scroll listener and then requests page 1, whose result replaces the current rows
     * when it arrives.
     */
    public void refreshList(){

        if(endlessListViewScrollListener!=null)
            endlessListViewScrollListener.reset();
        launchGetReviewsTask(activity, 1);
    }

    /**
     * Each call starts a new task on the shared thread pool, so two fetches can be in flight at
     * once, and their results apply in whichever order they finish.
     */
    public void launchGetReviewsTask(Context context, int page){

        new GetReviewsTask(context, page)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Zero or negative sizes are ignored, so such a value from the server keeps the listener's
     * current page size.
     */
    public void setPageSize(int pageSize){

        if(pageSize>0 && endlessListViewScrollListener!=null)
            endlessListViewScrollListener.setPageSize(pageSize);
    }

    public void setEmptyView() {

        try {
            // Example: while the list is empty and no fetch has returned, the layout stays
            // invisible; after a fetch that returns no reviews, it becomes visible with the
            // reviews title.
            if (data == null || data.size() == 0) {

                if (emptyLayout != null) {
                    if(getReviewsTaskCalled) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        TextView title = (TextView) emptyLayout.findViewById(R.id.title);
                        title.setText(getString(R.string.el_reviews_title));
                    }else {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (emptyLayout != null)
                    emptyLayout.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
        }
    }

    public void smoothScrollToTop(){

        // Does nothing when there are no rows to scroll.
        if(listView!=null && data!=null && data.size()>0) {
            try {
                new Handler().post(new Runnable() {
                	@Override
                    public void run() {
                        if(adapter!=null) {
                            // Near the top (adapter last position below 5), an animated scroll is
                            // enough. Otherwise the list jumps to row 5 and posts the animated
                            // scroll for the next message-loop pass, so the animation covers at
                            // most five rows instead of the whole list.
                            if (adapter.getLastPosition() < 5)
                                listView.smoothScrollToPosition(0);
                            else {
                                listView.setSelection(5);
                                new Handler().post(new Runnable() {
                                	@Override
	                                public void run() {
                                        listView.smoothScrollToPosition(0);
                                    }
                                });
                            }
                        }else{
                            // Without an adapter, the list jumps straight to the top without
                            // animation.
                            listView.setSelection(0);
                        }
                    }
                });
            }catch (Exception e){}
        }
    }

    public class GetReviewsTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private int page;

        public GetReviewsTask(Context context, int page) {
            this.context = context;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {

            // Page 1 uses the pull-to-refresh spinner and later pages use the footer wheel;
            // onPostExecute hides both.
            if(page==1) {

                if(swipeLayout!=null && !swipeLayout.isRefreshing()){
                    //show the refresh indicator on the next pass of the message loop
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            }else {
                if(progressWheel!=null)
                    progressWheel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {

            // Returned as-is when the call or parsing throws: no server time, no reviews, page
            // size 10. A failed page therefore keeps the current list, which is empty on the first
            // load.
            Object[] responseArray = new Object[]{
                    null, null, 10
            };
            try {

                Map<String, String> request = new HashMap<>();
                // userId and targetId both carry the logged-in user's id, so that user is both the
                // requester and the target.
                request.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                request.put("targetId", String.valueOf(MySharedPreferences.getUserId(context)));
                request.put("targetType", String.valueOf(1));
                request.put("pageNumber", String.valueOf(page));

                String response = ServerUtilities.callServer("getReviews", "GET", request, context);

                // onPostExecute expects the server time at index 0, the review list at index 1 and
                // the page size at index 2.
                responseArray = ParseUtilities.parseGetReviews(context, response);

            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return responseArray;
        }

        @Override
        protected void onPostExecute(Object[] params) {

            ArrayList<Review> response = null;
            if(params!=null && params.length>0) {

                // Each field is read in its own try block, so a missing or wrongly typed entry
                // skips only that field; a null list leaves response null, and the old rows are
                // then kept.
                try {
                    String systemTime = (String) params[0];
                    if(adapter!=null)
                        adapter.setServerTime(systemTime);
                }catch (Exception e){}

                try {
                    response = (ArrayList<Review>) params[1];
                }catch (Exception e){}

                try {
                    int pageSize = (int) params[2];
                    setPageSize(pageSize);
                }catch (Exception e){}
            }

            //Rebuild the list; the first page replaces the data, later pages are appended to it
            ArrayList<Review> tempDataOld = new ArrayList<>();
            if(data!=null) {
                tempDataOld.addAll(data);
                data.clear();
            }
            if(page==1 && data == null)
                data = new ArrayList<>();
            // Example: with 10 rows shown, page 2 returning 10 gives 20 rows; page 1 returning 4
            // gives 4; page 1 returning an empty list gives 0; a null list on any page restores
            // the 10.
            if(response!=null &&response.size()>0){
                if(page!=1 && data!=null)
                    data.addAll(tempDataOld);
                if(data!=null)
                    data.addAll(response);
            }else{
                if((page!=1 || response==null) && data!=null)
                    data.addAll(tempDataOld);
            }

            if(adapter!=null)
                adapter.notifyDataSetChanged();

            // Set before setEmptyView, so an empty first result already shows the empty layout.
            getReviewsTaskCalled = true;
            setEmptyView();

            // Both indicators are cleared whatever the page, since onPreExecute may have started
            // either one.
            if(swipeLayout!=null && swipeLayout.isRefreshing())
                swipeLayout.setRefreshing(false);
            if(progressWheel!=null)
                progressWheel.setVisibility(View.GONE);
        }
    }
}
