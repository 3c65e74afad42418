/*
 * Shows one hashtag's feed as a paginated list inside a fragment, headed by a cover row built from
 * the Hashtag passed in the arguments. onCreateView checks the arguments, wires up the swipe
 * layout, adapter, footer loader and endless scroll listener, then starts a page 1 fetch through
 * refreshList. Each fetch runs a GetHashtagFeedTask, whose onPostExecute merges the parsed rows
 * into the shared data list, stores the next page on the scroll listener and updates the empty
 * layout. The cover's back and more buttons call back into the fragment, and the more menu's
 * choice returns through ExpandHandler to open a report screen.
 */
package com.dalvenia.android.hashtags;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.Report;
import com.dalvenia.android.report.ReportUtilities;
import com.dalvenia.android.ui.ProgressWheel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewHashtag extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MultiAdapter.MultiObjectHashtagCoverListener {
    public static final String PICASSO_TAG_VIEW_HASHTAG = "picassoTagViewHashtag";
    private Activity activity;
    private Context context;
    private View emptyLayout;
    // list
    private EndlessListViewScrollListener endlessListViewScrollListener;
    private ListView listView;
    private MultiAdapter adapter = null;
    /**
     * Later loads clear this list and refill it in place rather than reassigning it, then call
     * notifyDataSetChanged on the adapter that was built with it.
     */
    public ArrayList<MultiObject> data = null;
    private ProgressWheel progressWheel = null;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Stays false until the first feed task finishes; until then setEmptyView keeps the empty
     * layout hidden and refreshList(true) fetches instead of only redrawing.
     */
    private boolean getHashtagFeedTaskCalled = false;
    private Hashtag hashtag;
    // upper framelayout interface
    private ViewHashtagInterface viewHashtagInterface = null;
    private ExpandHandler expandHandler = null;
    /**
     * Read from the "extraCalledFrom" argument and -1 when absent; the value 5 forces the default
     * hashtag type before any request.
     */
    private int calledFrom = -1;

    public interface ViewHashtagInterface {
        public void finishActivity();
    }

    /**
     * Must be set before onCreateView runs, or an invalid hashtag cannot close the host and the
     * back button on the cover does nothing.
     */
    public void setViewHashtagInterface(ViewHashtagInterface viewHashtagInterface) {
        this.viewHashtagInterface = viewHashtagInterface;
    }

    // empty constructor
    public ViewHashtag() {
    }

    /**
     * Stores the hashtag and caller code under "extraHashtag" and "extraCalledFrom", the keys
     * onCreateView reads back.
     */
    public static ViewHashtag newInstance(Hashtag hashtag, int calledFrom) {
        ViewHashtag fragment = new ViewHashtag();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extraHashtag", hashtag);
        bundle.putInt("extraCalledFrom", calledFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_hashtag_layout, container, false);

        // get extras
        Bundle bundle = getArguments();
        if (bundle != null) {
            hashtag = bundle.getParcelable("extraHashtag");
            // return if no hashtag or invalid hashtag details
            if (hashtag == null || (hashtag.getId() == -1 && !Utilities.isNotEmpty(hashtag.getName()))) {
                // finish activity
                if (viewHashtagInterface != null) {
                    viewHashtagInterface.finishActivity();
                }
            }
            calledFrom = bundle.getInt("extraCalledFrom", -1);
        } else {
            // finish activity
            if (viewHashtagInterface != null) {
                viewHashtagInterface.finishActivity();
            }
        }

        // Falls back to an empty Hashtag because requesting finishActivity does not stop this
        // method, and the cover row and feed request below still dereference it.
        if (hashtag == null) {
            hashtag = new Hashtag();
        }
        // reset hashtag type for this caller
        if (calledFrom == 5) {
            // Runs before the first request, so for this caller every feed request sends
            // hashtagType 0 (TYPE_DEFAULT).
            hashtag.setType(Hashtag.TYPE_DEFAULT);
        }

        // Prefers the container's context; if container is null the call throws and the context
        // from onAttach is kept.
        try {
            context = container.getContext();
        } catch (Exception e) {
            // ignore
        }
        activity = super.getActivity();

        emptyLayout = rootView.findViewById(R.id.emptyLayout);

        // swipe refresh
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Starts disabled; the scroll listener turns pull-to-refresh on through its
        // swipeLayoutEnabled callback.
        swipeLayout.setEnabled(false);

        // list
        data = new ArrayList<>();

        // populate data with first items
        initialUI();

        // set up list
        listView = (ListView) rootView.findViewById(R.id.listView);

        // The adapter receives the same list that every task later rebuilds.
        adapter = new MultiAdapter(context, data, listView);
        adapter.setPicassoTag(PICASSO_TAG_VIEW_HASHTAG);
        adapter.setMultiObjectHashtagCoverListener(this);

        // add listview footer for pagination loading
        View footerView = inflater.inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) footerView.findViewById(R.id.progressWheel);
        listView.addFooterView(footerView);

        // onLoadMore receives the page to fetch and starts a task for it; the page after that is
        // supplied by each task through setCallNextPage.
        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, EndlessListViewScrollListener.REFRESH_BOTH, true, false) {
            @Override
            public void onLoadMore(int page) {
                launchGetHashtagFeedTask(context, page, hashtag);
            }

            @Override
            public void swipeLayoutEnabled(boolean enabled) {
                if (swipeLayout != null) {
                    swipeLayout.setEnabled(enabled);
                }
            }
        };
        // set Picasso
        endlessListViewScrollListener.setPicassoTag(true, PICASSO_TAG_VIEW_HASHTAG);

        endlessListViewScrollListener.setContinueLoadingBy(EndlessListViewScrollListener.CONTINUE_LOADING_BY_CALL_NEXT_PAGE);
        listView.setOnScrollListener(endlessListViewScrollListener);
        listView.setAdapter(adapter);

        expandHandler = new ExpandHandler(this);

        // Starts the first fetch only after the adapter is attached, so the task's results land in
        // a list that is already showing.
        refreshList(false);

        return rootView;
    }

    /**
     * Adds the cover row only when the list is empty, so a repeated call does not duplicate it;
     * the row carries the Hashtag object itself.
     */
    public void initialUI() {
        // add placeholder row for cover
        if (data != null && data.size() == 0 && hashtag != null) {
            data.add(new MultiObject().setType(0).setDataType(8).setDataStyle(3).setObject(hashtag));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // update adapter
        if (adapter != null) {
            // Redraws the rows on return to the screen without fetching again.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        refreshList(false);
    }

    /**
     * With local true and a fetch already finished, only redraws the current rows and empty view;
     * otherwise it resets the scroll listener's paging state and refetches page 1, which replaces
     * the rows when the server returns any.
     */
    public void refreshList(boolean local) {
        if (local && getHashtagFeedTaskCalled) {
            updateLocal(context);
        } else {
            if (endlessListViewScrollListener != null) {
                endlessListViewScrollListener.reset();
            }
            launchGetHashtagFeedTask(context, 1, hashtag);
        }
    }

    // get hashtag feed task

    public void launchGetHashtagFeedTask(Context context, int page, Hashtag hashtag) {
        // THREAD_POOL_EXECUTOR lets requests for different pages run in parallel rather than
        // queueing on AsyncTask's serial default, so results are merged in whatever order they
        // finish.
        new GetHashtagFeedTask(context, page, hashtag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setCallNextPage(int page) {
        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.setCallNextPage(page);
        }
    }

    /**
     * Shows the empty message only once a fetch has finished and the list holds no rows; getString
     * throws when the fragment is detached, and the catch absorbs it.
     */
    public void setEmptyView(Context context) {
        try {
            if (data == null || data.size() == 0) {
                if (emptyLayout != null) {
                    // check update task has been called yet
                    if (getHashtagFeedTaskCalled) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        TextView title = (TextView) emptyLayout.findViewById(R.id.title);
                        title.setText(getString(R.string.el_view_hashtag_title));
                        TextView subTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
                        subTitle.setText(getString(R.string.el_view_hashtag_subtitle));
                    } else {
                        // listener hasn't refreshed yet, probably init loading
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                } // end emptyLayout null check
            } else {
                // hide if data found
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    public void updateLocal(Context context) {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            setEmptyView(context);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onHashtagCoverBackClick() {
        if (viewHashtagInterface != null) {
            viewHashtagInterface.finishActivity();
        }
    }

    @Override
    public void onHashtagCoverMoreClick(Context context) {
        ArrayList<ExpandObject> expandList = new ArrayList<>();
        // Id 9 is the keyCode ExpandHandler matches to open the report screen.
        expandList.add(new ExpandObject(getString(R.string.report_this_hashtag), 9));

        if (expandList.size() > 0) {
            Utilities.expandDialog(context, expandHandler, expandList, -1, Gravity.CENTER);
        }
    }

    // messages sent from Utilities expandDialog
    private static class ExpandHandler extends Handler {
        private final WeakReference<Fragment> fragment;

        public ExpandHandler(Fragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle data = msg.getData();
                if (data != null) {
                    Fragment fragment = this.fragment.get();
                    int keyCode = data.getInt("keyCode", -1);
                    int keyId = data.getInt("keyID", -1);
                    if (keyCode == 9) {
                        try {
                            // Uses the fragment's activity and the id of its current hashtag.
                            ReportUtilities.openReportActivity(((ViewHashtag) fragment).activity, new Report(3, ((ViewHashtag) fragment).hashtag.getId()));
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            }
        }
    }

    // async tasks

    public class GetHashtagFeedTask extends AsyncTask <Void, Void, Object[]> {
        /**
         * Non-static so it reads and writes the fragment's list, adapter, swipe layout and footer,
         * while its own context, page and hashtag fields keep the values captured at launch.
         */
        private Context context;
        private int page;
        private Hashtag hashtag;
        /**
         * Set when the server reply is empty or an exception occurs; for page 1 it decides whether
         * the old rows are kept.
         */
        private boolean failed = false;

        public GetHashtagFeedTask(Context context, int page, Hashtag hashtag) {
            super();
            this.context = context;
            this.page = page;
            this.hashtag = hashtag;
        }

        @Override
        protected void onPreExecute() {
            if (page == 1) {
                // startup load
                if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                    // Posting defers setRefreshing to a later pass of the main thread's message
                    // queue rather than calling it inside onPreExecute.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            } else {
                // show pagination loader
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Object[] doInBackground(Void... voids) {
            // Default result when the request throws: no server time, no rows and next page 0,
            // which onPostExecute still applies.
            Object[] returnData = new Object[]{null, null, 0};
            try {
                Map<String, String> map= new HashMap<>();
                map.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                map.put("hashtagId", String.valueOf(hashtag.getId()));
                map.put("hashtagName", Utilities.isNotEmpty(hashtag.getName()) ? hashtag.getName() : "");
                map.put("hashtagType", String.valueOf(hashtag.getType()));
                map.put("pageNumber", String.valueOf(page));
                String serverReply = ServerUtilities.callServer("getHashtagFeed", "GET", map, context);
                // An empty reply is marked as failed but still passed to the parser, whose result
                // is used as is.
                failed = !Utilities.isNotEmpty(serverReply);
                returnData = ParseUtilities.parseGetHashtagFeed(context, serverReply);
            } catch (Exception e) {
                failed = true;
                Utilities.logCat("Exception", e);
            }
            return returnData;
        }

        @Override
        protected void onPostExecute(Object[] resultObjects) {
            ArrayList<MultiObject> newObjects = null;

            // Each slot is read in its own try so a bad type in one slot does not lose the others:
            // slot 0 is the server time, slot 1 the new rows and slot 2 the next page.
            if (resultObjects != null && resultObjects.length > 0) {
                // server time
                try {
                    String serverTime = (String) resultObjects[0];
                    if (adapter != null) {
                        adapter.setServerTime(serverTime);
                    }
                } catch (Exception e) {
                    // ignore
                }
                // newObjects = data to load
                try {
                    newObjects = (ArrayList<MultiObject>) resultObjects[1];
                } catch (Exception e) {
                    // ignore
                }
                // set next page from current page
                try {
                    int nextPage = (int) resultObjects[2];
                    setCallNextPage(nextPage);
                } catch (Exception e) {
                    // ignore
                }
            }

            // add in current data if loading more than page 1
            ArrayList<MultiObject> tmpData  = new ArrayList<>();
            // Rows are copied out and the list is cleared, then rebuilt. Page 2 with 10 old and 5
            // new rows gives 15; page 1 with 7 new rows gives just those 7; page 1 with no rows
            // and no failure leaves the list empty; any page with no rows after a failure keeps
            // the old 10.
            if (data != null) {
                tmpData.addAll(data);
                data.clear();
            }

            // ensure list initialised if page 1
            if (page == 1 && data == null) {
                data = new ArrayList<>();
            }

            if (newObjects != null && newObjects.size() > 0) {
                if (page != 1 && data != null) {
                    // must not be a new request, so add previous data first
                    data.addAll(tmpData);
                }
                if (data != null) {
                    data.addAll(newObjects);
                }
            } else {
                // no more data to load, so add back in what was data already loaded (which is currently cleared data)
                // A failed request keeps the old rows for page 1 too.
                if ((page != 1 || failed) && data != null) {
                    data.addAll(tmpData);
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // mark task as called
            getHashtagFeedTaskCalled = true;
            // Runs after getHashtagFeedTaskCalled is set, so an empty result now shows the empty
            // message instead of staying hidden.
            setEmptyView(context);
            // disable loader
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            // hide pagination loading after page new data added
            if (progressWheel != null) {
                // Hidden after every page, including page 1, where onPreExecute never showed it.
                progressWheel.setVisibility(View.GONE);
            }
        } // end onPostExecute
    } // end class
}
