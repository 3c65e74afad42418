/*
 * Shows a paged list of users returned by the server's "getFollowers" call for the stored user,
 * with a header row, a footer progress wheel and pull-to-refresh. onCreate wires the list, adapter
 * and an endless scroll listener. Both refreshList and the listener's onLoadMore go through
 * launchGetFollowers, which starts a GetFollowersTask. The task sends the request in the
 * background, then on the main thread merges the parsed rows into the shared data list the adapter
 * reads and updates the empty view and loading indicators. listGeneration, raised on each refresh,
 * lets a finishing task tell whether a newer refresh has started since it began.
 */
package com.dalvenia.android.follow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FollowingSuggestion extends FragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Activity activity = this;
    private Context context = this;
    /**
     * The task clears and refills this list in place rather than assigning a new one, then calls
     * adapter.notifyDataSetChanged().
     */
    public ArrayList<MiniUser> data = null;
    private FollowAdapter adapter = null;
    private long lastClickTime = 0;
    /**
     * Incremented by each refreshList call; every GetFollowersTask records the value when it is
     * constructed, and onPostExecute discards later-page results whose recorded value no longer
     * matches.
     */
    private int listGeneration = 0;

    private SwipeRefreshLayout swipeLayout = null;
    private ListView listView = null;
    private EndlessListViewScrollListener endlessListViewScrollListener = null;
    private RelativeLayout backLayout;
    private ImageView backButton;

    private TextView maybeLater;
    private Button followAll;


    private View emptyLayout = null;

    private ProgressWheel progressWheel = null;

    /**
     * Set up the Transition to be used to transition to and from this activity.
     */
    private void setupWindowAnimations() {
        /*
         * First set up the slide we will be using for the transition to this activity
         *
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // requestFeature must run before setContentView, which is why onCreate calls this
            // method first; any failure here is swallowed and the default window transitions stay.
            try {
                // setup to slide whenever new activity is entered
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the configuration from Utilities.getConfig before any layout is inflated, so the
        // strings and resources loaded below use it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this),
                getBaseContext().getResources().getDisplayMetrics());

        // set up Tansitions when this activity is opened
        setupWindowAnimations();

        //set view
        setContentView(R.layout.following_suggestion_layout);
        Utilities.handleWindow(activity, getWindow());

        // bar header and back icon

        View barHeaderLayout = getLayoutInflater().inflate(R.layout.bar_header_layout, null);

        // The header is inflated without a parent and later added as a ListView header, so it
        // scrolls with the rows; that is why the scroll listener is told a header is present.
        TextView title = (TextView) barHeaderLayout.findViewById(R.id.title);
        title.setText(getString(R.string.fs_facebook_title));

        TextView subTitle = (TextView) barHeaderLayout.findViewById(R.id.subTitle);
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setText(getString(R.string.fs_facebook_subtitle));

        //backbutton
        backButton = (ImageView) barHeaderLayout.findViewById(R.id.backButton);
        // The white close drawable is recolored to the primary color before being set as the back
        // button background.
        Bitmap exit = IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this,
                R.drawable.x_hollow_white);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, exit));

        backLayout = (RelativeLayout) barHeaderLayout.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        // Tapping the back area closes the screen the same way as the system back button, through
        // finishAfterTransition.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFollowingSuggestion();
            }
        });

        //button
        followAll = (Button) findViewById(R.id.followAll);
        followAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtilities.logEvent(context, "Following Suggestions Maybe Later");
            }
        });

        maybeLater = (TextView) findViewById(R.id.maybeLater);
        maybeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtilities.logEvent(context, "Following Suggestions Maybe Later");
                finishFollowingSuggestion();
            }
        });

        // swipe layout
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Pull-to-refresh starts disabled; the scroll listener's swipeLayoutEnabled callback turns
        // it on only while the list is scrolled to its top.
        swipeLayout.setEnabled(false);

        // adapter
        data = new ArrayList();
        // The adapter reads the same list object that GetFollowersTask later fills.
        adapter = new FollowAdapter(context, data)
                .setStyle(FollowAdapter.STYLE_SMALL)
                .setBackgroundEnabled(false);

        listView = (ListView) findViewById(R.id.listView);
        listView.addHeaderView(barHeaderLayout);

        // bottom progress wheel
        View viewFooter = getLayoutInflater().inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) viewFooter.findViewById(R.id.progressWheel);
        // The footer holds the progress wheel that onPreExecute shows while a page after the first
        // is loading.
        listView.addFooterView(viewFooter);

        // endless scroll listener
        endlessListViewScrollListener = new EndlessListViewScrollListener(listView,
                EndlessListViewScrollListener.REFRESH_BOTH, true, true) {
            @Override
            public void onLoadMore(int page) {
                // Page numbers arriving here start at 2, the listener's counter after reset,
                // because page 1 always comes from refreshList.
                launchGetFollowers(context, page, true);
            }

            @Override
            public void swipeLayoutEnabled(boolean isEnabled) {
                if (swipeLayout != null) {
                    swipeLayout.setEnabled(isEnabled);
                }
            }
        };
        listView.setOnScrollListener(endlessListViewScrollListener);

        // Download data
        listView.setAdapter(adapter);
        emptyLayout = findViewById(R.id.emptyLayout);
        // The first load requests page 1 with the pull-to-refresh spinner shown.
        refreshList(true);
    }

    @Override
    public void onRefresh() {
        refreshList(true);
    }

    /**
     * Resets the listener first, so it counts pages from 2 again and waits for new rows before
     * loading more. Then it raises listGeneration, so any later-page task still running is
     * discarded when it finishes.
     */
    public void refreshList(boolean withRefresh) {
        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.reset();
        }
        listGeneration++;
        launchGetFollowers(context, 1, withRefresh);
    }

    public void launchGetFollowers(Context context, int page, boolean withRefresh) {
        // Runs on the parallel pool rather than AsyncTask's serial default. A pull refresh and a
        // load-more can therefore overlap, and their results are applied in the order they finish,
        // except that a later page started before the latest refresh is dropped.
        new GetFollowersTask(context, page, withRefresh).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Get data from server
    public class GetFollowersTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private int page;
        boolean withRefresh = true;
        /**
         * Field initializers run in the constructor, so this captures listGeneration at launch
         * time; refreshList increments it before launching, so a page-1 task carries the new
         * value.
         */
        private int generation = listGeneration;
        private boolean failed = false;

        public GetFollowersTask(Context context, int page, boolean withRefresh) {
            this.context = context;
            this.page = page;
            this.withRefresh = withRefresh;
        }

        @Override
        protected void onPreExecute() {
            if (page == 1) {
                // Page 1 shows the swipe spinner only when asked to and not already spinning. The
                // Handler is created on the main thread in onPreExecute, so the zero-delay post
                // runs after the current main-thread work.
                if (withRefresh && swipeLayout != null && !swipeLayout.isRefreshing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            } else {
                // Pages after the first show the footer wheel instead of the swipe spinner.
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {

            // Default result, kept if the request throws before parsing returns: no server time,
            // no rows, page size 10.
            Object[] responses = new Object[]{null, null, 10};
            try {
                // parameters
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parameters.put("pageNumber", String.valueOf(page));

                // Any exception while building or sending the request lands in the catch below,
                // marks the task failed and returns the default array.
                MiniUser miniUser = MySharedPreferences.getMiniUser(context);
                parameters.put("targetId", String.valueOf(miniUser.getId()));
                parameters.put("targetType", String.valueOf(miniUser.getType()));

                // server call
                String json = ServerUtilities.callServer("getFollowers", "GET", parameters, context);
                // An empty response marks the task failed, but it is still passed to the parser.
                failed = !Utilities.isNotEmpty(json);

                // load data
                responses = ParseUtilities.parseGetFollowers(context, json);

            } catch (Exception e) {
                failed = true;
                Utilities.logCat("Exception", e);
            }
            return responses;
        }

        @Override
        protected void onPostExecute(Object[] result) {

            // Later pages started before the latest refresh are ignored; page-1 results are always
            // applied. Example: page 3 starts at generation 1, a pull refresh raises it to 2, and
            // page 3's result is dropped when it arrives.
            if (page != 1 && generation != listGeneration) {
                return;
            }

            // load variables
            ArrayList newData = null;
            // Each slot is read in its own try, so a missing or wrongly typed entry skips only
            // that field.
            if (result != null && result.length > 0) {
                // server time
                try {
                    String serverTime = (String) result[0];
                    if (adapter != null) adapter.setServerTime(serverTime);
                } catch (Exception e) {
                }

                // page size
                try {
                    int pageSize = (Integer) result[2];
                    // setPageSize ignores values of zero or less, leaving the listener's previous
                    // size.
                    setPageSize(pageSize);
                } catch (Exception e) {
                }

                // next page evaluate
                try {
                    int nextPage = (Integer) result[3];
                } catch (Exception e) {
                }

                // set data
                try {
                    newData = (ArrayList) result[1];
                } catch (Exception e) {
                }
            }

            // cache old data
            ArrayList oldData = new ArrayList();
            // Snapshots the current rows and empties the list, which is then rebuilt below.
            if (data != null) {
                oldData.addAll(data);
                data.clear();
            }

            // detect the latest list
            if (page == 1 && data == null) {
                data = new ArrayList();
            }

            // set the data
            if (newData != null && newData.size() > 0) {
                // add old list
                if (page != 1 && data != null) {
                    // For later pages the old rows go first and the new page is appended; for page
                    // 1 the old rows are dropped and replaced by the new ones.
                    data.addAll(oldData);
                }
                // add new list
                if (data != null) {
                    data.addAll(newData);
                }
            }

            // check again
            else {
                // add old list
                if ((page != 1 || failed) && data != null) {
                    // An empty later page or a failed page leaves the earlier rows in place. An
                    // empty page 1 leaves the list empty, so the empty view shows.
                    data.addAll(oldData);
                }
            }

            // refresh list
            if (adapter != null) adapter.notifyDataSetChanged();

            // set empty view
            setEmptyView(context);

            // update ui
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                // Both indicators are cleared whatever page finished, since either one may have
                // been shown.
                swipeLayout.setRefreshing(false);
            }

            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The listener uses this size to decide whether the last page was full. Counts exclude the
     * header and footer: with size 10, 20 rows allow another load, and 17 rows stop further loads.
     */
    public void setPageSize(int pageSize) {
        if (pageSize > 0 && endlessListViewScrollListener != null) {
            endlessListViewScrollListener.setPageSize(pageSize);
        }
    }

    /**
     * The empty view shows when the list has no rows. Otherwise it is set to INVISIBLE, so it
     * keeps its place in the layout. Any exception is swallowed.
     */
    public void setEmptyView(Context context) {
        try {
            if (data == null || data.size() == 0) {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    TextView title = (TextView) emptyLayout.findViewById(R.id.title);
                    TextView subTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
                }
            } else {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Routes the back button through finishAfterTransition, so the exit transition plays.
     */
    @Override
    public void onBackPressed() {
        finishFollowingSuggestion();
    }

    public void finishFollowingSuggestion() {
        ActivityCompat.finishAfterTransition(this);
    }
}
