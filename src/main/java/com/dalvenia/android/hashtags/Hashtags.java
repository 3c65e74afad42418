/*
 * Shows a searchable, paged list of hashtags fetched from the server and passes the one the user
 * taps to its host through HashtagsInterface. Text changes, swipe-to-refresh and view creation all
 * go through refreshList, which resets paging and launches a page 1 HashtagAutocompleteTask; the
 * endless scroll listener launches later pages with the same search text. Each task fetches and
 * parses one page on a background thread, then on the UI thread replaces or extends the shared
 * data list the adapter shows. A generation counter drops results from superseded searches, and
 * the first unfiltered page is cached so an empty search can skip the server.
 */
package com.dalvenia.android.hashtags;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.dalvenia.android.search.SearchListener;
import com.dalvenia.android.search.SearchReturn;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Hashtags extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SearchListener.SearchInterface {

    /**
     * The same tag is given to both the adapter and the endless scroll listener, so both work on
     * the same group of image requests.
     */
    public static final String PICASSO_TAG_HASHTAGS    = "picassoTagHashtags";

    private SwipeRefreshLayout swipeLayout;
    /**
     * Handed to the adapter at creation; onPostExecute clears and refills this same list instead
     * of assigning a new one, so the adapter's view of it stays current.
     */
    public  ArrayList<MultiObject> data = null;
    private MultiAdapter          adapter = null;
    private ListView             listView = null;
    private EndlessListViewScrollListener endlessListViewScrollListener;
    private View emptyLayout = null;
    private Context context;
    private ProgressWheel progressWheel = null;
    /**
     * Next-page value returned with the cached first load, restored alongside it when the cache is
     * reused.
     */
    private int callNextPageFirstLoad = 0;
    /**
     * Rows of the first page fetched with an empty search phrase; null means nothing is cached
     * yet, and onRefresh resets it to null to force a new server call.
     */
    private ArrayList<MultiObject> multiObjectsFirstLoad = null;
    /**
     * Counts page 1 launches. A task whose count is no longer the current one was overtaken by a
     * newer search, so its rows are dropped.
     */
    private int queryGeneration = 0;

    public SearchListener searchListener = null;

    private HashtagsInterface hashtagsInterface = null;
    public void setHashtagsInterface(HashtagsInterface hashtagsInterface) {
        this.hashtagsInterface = hashtagsInterface;
    }

    private EditText search;
    private ImageView searchClear;
    private View     searchClick;

    private View     searchHeaderLayout;
    private ImageView backButton;
    private RelativeLayout backLayout;

    /**
     * Sent to the server as the "types" parameter; replaced by the "extraTypes" argument when the
     * fragment is created through newInstance.
     */
    private int types = 3;

    public interface HashtagsInterface {
        void finishActivity(Hashtag hashtag);
    }

    /**
     * Stores types under "extraTypes", the key onCreateView reads back from getArguments.
     */
    public static Hashtags newInstance(int types) {
        Hashtags fragment = new Hashtags();
        Bundle args = new Bundle();
        args.putInt("extraTypes", types);
        fragment.setArguments(args);
        return fragment;
    }

    private Activity activity;
    /**
     * Saves the activity as both activity and context; onCreateView may later replace context with
     * the container's context.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.hashtags_layout, container, false);

        // get arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            types = bundle.getInt("extraTypes", 3);
        }

        // If container is null the call throws, the exception is swallowed, and the context saved
        // in onAttach stays in use.
        try {
            context = container.getContext();
        } catch (Exception ignored) {}
        activity = super.getActivity();

        // header
        View headerLayout = view.findViewById(R.id.barHeaderLayout);
        RelativeLayout bottomLayout = headerLayout.findViewById(R.id.bottomLayout);
        bottomLayout.setVisibility(View.GONE);

        backButton = headerLayout.findViewById(R.id.backButton);
        // Tints the left-arrow bitmap with the primary color before setting it as the button
        // background.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(context,
                IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), context, R.drawable.left_arrow_white)));
        backLayout = headerLayout.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null hashtag tells the host that nothing was chosen; HashtagsActivity turns
                // this into RESULT_CANCELED.
                if (hashtagsInterface != null) {
                    hashtagsInterface.finishActivity(null);
                }

            }
        });

        searchHeaderLayout = view.findViewById(R.id.searchHeaderLayout);

        search = searchHeaderLayout.findViewById(R.id.search);
        searchClear = searchHeaderLayout.findViewById(R.id.searchClear);

        // This fragment is the callback, so every text change reaches onTextChanged and starts a
        // new page 1 search.
        searchListener = new SearchListener(context, this, search, getString(R.string.search), searchClear)
                .setCheckNumOfChar(false);
        searchListener.addTextChangedListener();
        searchListener.addClearFeature();

        searchClick = searchHeaderLayout.findViewById(R.id.searchClick);
        searchClick.setVisibility(View.GONE);

        emptyLayout = view.findViewById(R.id.emptyLayout);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Starts disabled; the scroll listener's swipeLayoutEnabled override switches it on and
        // off from then on.
        swipeLayout.setEnabled(false);
        data = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new MultiAdapter(context, data, listView);
        adapter.setPicassoTag(PICASSO_TAG_HASHTAGS);
        adapter.setAdapterDealWithOnClick(false);
        // The adapter was told not to handle clicks, so this listener decides which rows can be
        // picked; only rows of data type 8 return a Hashtag to the host.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    MultiObject multiObject = (MultiObject) parent.getItemAtPosition(position);
                    if (multiObject != null) {
                        int type = multiObject.getDataType();
                        // 8 = hashtag list item
                        if (type == 8) {
                            Hashtag hashtag = (Hashtag) multiObject.getObject();
                            if (hashtag != null && hashtagsInterface != null) {
                                hashtagsInterface.finishActivity(hashtag);
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("onItemClick", e);
                }
            }
        });

        // progress AsyncTask of first post load and then infinite more post calls
        View listFooter = inflater.inflate(R.layout.listview_progress_layout, null);
        // This footer wheel is hidden at the end of every task in onPostExecute.
        progressWheel = listFooter.findViewById(R.id.progressWheel);
        listView.addFooterView(listFooter);

        // endless infinite call more posts setup
        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, EndlessListViewScrollListener.REFRESH_BOTH, true, false) {
            @Override
            public void onLoadMore(int page) {
                try {
                    SearchReturn sr = searchListener.getSearchReturn();
                    if (sr == null) {
                        sr = new SearchReturn();
                    }
                    launchHashtagAutocompleteTask(context, sr.getText(), page);

                } catch (Exception ignored) {}
            }

            @Override
            public void swipeLayoutEnabled(boolean enabled) {
                if (swipeLayout != null) {
                    swipeLayout.setEnabled(enabled);
                }
            }
        };
        endlessListViewScrollListener.setPicassoTag(true, PICASSO_TAG_HASHTAGS);
        // Further loading depends on the next-page value that each finished task passes in through
        // setCallNextPage.
        endlessListViewScrollListener.setContinueLoadingBy(EndlessListViewScrollListener.CONTINUE_LOADING_BY_CALL_NEXT_PAGE);
        listView.setOnScrollListener(endlessListViewScrollListener);
        listView.setAdapter(adapter);

        // Loads page 1 as soon as the view exists, using the search box's current text.
        refreshList(null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clearing the cache first makes a pull-to-refresh with an empty phrase go to the server
     * instead of reusing the saved first page.
     */
    @Override
    public void onRefresh() {
        multiObjectsFirstLoad = null;
        refreshList(null);
    }

    /**
     * Resets the scroll listener so paging starts over, then loads page 1. A null sr means the
     * search box's current state is used; if reading it throws, an empty SearchReturn is used.
     */
    public void refreshList(SearchReturn sr) {

        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.reset();
        }

        if (sr == null) {
            try {
                sr = searchListener.getSearchReturn();
            } catch (Exception e) {
                sr = new SearchReturn();
            }
        }
        launchHashtagAutocompleteTask(context, sr.getText(), 1);
    }

    public void launchHashtagAutocompleteTask(Context context, String hashtag, int page) {

        // Only a new first page starts a new generation. Later pages keep the current one, so they
        // are dropped too if a newer search starts before they return.
        if (page == 1) {
            queryGeneration++;
        }
        HashtagAutocompleteTask hashtagAutocompleteTask = new HashtagAutocompleteTask(context, hashtag, page);
        // The thread pool can run tasks in parallel and finish them out of order, which is why
        // onPostExecute compares generations.
        hashtagAutocompleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setCallNextPage(int callNextPage) {
        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.setCallNextPage(callNextPage);
        }
    }

    /**
     * The empty layout shows only when there are no rows and no task is loading; otherwise it is
     * made INVISIBLE, which keeps its space in the layout.
     */
    public void setEmptyView(boolean isAsyncTaskRunning) {
        try {

            if ((data == null || data.size() == 0) && !isAsyncTaskRunning) {

                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    TextView title = emptyLayout.findViewById(R.id.title);
                    title.setText(getString(R.string.el_hashtags_title));
                    TextView subTitle = emptyLayout.findViewById(R.id.subTitle);
                    subTitle.setText(getString(R.string.el_hashtags_subtitle));
                }
            } else {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
            }

        } catch (Exception ignored) {}
    }

    /**
     * Redraws the list and re-checks the empty view without fetching anything from the server.
     */
    public void updateLocal(Context context) {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            setEmptyView(false);
        } catch (Exception ignored) {}
    }

    public class HashtagAutocompleteTask extends AsyncTask<Void, Void, Object[]> {

        private int page;
        private String hashtag = null;
        private Context context;
        /**
         * Initialized when the task is constructed, after launchHashtagAutocompleteTask has
         * already incremented the counter for page 1. Example: typing "a" gives generation 1 and
         * "ab" gives 2, so when the "a" task finishes later it sees 1 ≠ 2 and returns without
         * touching the list.
         */
        private final int generation = queryGeneration;
        public HashtagAutocompleteTask(Context context, String hashtag, int page) {
            this.context = context;
            this.hashtag = hashtag;
            this.page = page;
        }
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so the Handler posts to that thread's queue; the
            // zero-delay post turns the spinner on during a later pass of the message loop.
            if (swipeLayout != null && !swipeLayout.isRefreshing()) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }, 0);

            }
            // Hides the empty layout while this task loads.
            setEmptyView(true);
        }
        @Override
        protected Object[] doInBackground(Void... params) {

            //================================================
            //   Objects[] : 0 = ArrayList<MultiObjects>
            //               1 = Integer next page number
            //================================================
            Object[] finalObject = new Object[]{null, 0};

            try {

                String response;
                Map<String, String> postDataParams;

                // set up post data
                boolean getServerPosts = true;

                // if the hashtag phrase is empty, reuse the saved first load
                if (!Utilities.isNotEmpty(hashtag) && page == 1) {
                    if (multiObjectsFirstLoad != null && multiObjectsFirstLoad.size() > 0) {
                        finalObject = new Object[]{multiObjectsFirstLoad, callNextPageFirstLoad};
                        getServerPosts = false;
                    }
                }

                // get hashtags from server
                if (getServerPosts) {

                    postDataParams = new HashMap<>();
                    postDataParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                    postDataParams.put("pageNumber", String.valueOf(page));
                    postDataParams.put("from", String.valueOf(3));

                    if (Utilities.isNotEmpty(hashtag)) {
                        postDataParams.put("searchPhrase", String.valueOf(hashtag));
                    } else {
                        postDataParams.put("searchPhrase", "");
                    }

                    postDataParams.put("types", String.valueOf(types));

                    // Call server
                    response = ServerUtilities.callServer("hashtagAutocomplete",
                            "GET", postDataParams, context);
                    // The parser is expected to return the same two-slot layout described above.
                    finalObject = ParseUtilities.parseHashtagAutocomplete(context, response);
                }

            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return finalObject;
        }
        @Override
        protected void onPostExecute(Object[] objects) {
            // A newer page 1 was launched after this task was created, so its rows belong to an
            // old search and are ignored.
            if (generation != queryGeneration) {
                return;
            }
            //================================================
            //   Objects[] : 0 = ArrayList<MultiObjects>
            //               1 = Integer next page number
            //================================================
            ArrayList<MultiObject> multiObjectArrayList = null;
            int callNextPage = 0;
            if (objects != null && objects.length > 0) {

                try {
                    // If slot 1 is not an Integer, the cast throws and the next-page value is left
                    // unchanged.
                    callNextPage = (int) objects[1];
                    setCallNextPage(callNextPage);
                } catch (Exception ignored) {}

                try {
                    multiObjectArrayList = (ArrayList<MultiObject>) objects[0];
                } catch (Exception ignored) {}
            }
            // Keeps a copy of the current rows, then empties the shared list. Page 1 results
            // replace the old rows; for later pages the copy is put back first, so new rows are
            // added after it.
            ArrayList<MultiObject> tempData = new ArrayList<>();
            if (data != null) {
                tempData.addAll(data);
                data.clear();
            }

            if (page == 1 && data == null) {
                data = new ArrayList<>();
            }

            // check if multiObjectArrayList has items
            if (multiObjectArrayList != null && multiObjectArrayList.size() > 0) {
                // Example: the list has 20 rows and page 2 returns 20 more, so the 20 saved rows
                // go back first and the list ends with 40.
                if (page != 1) {
                    if (data != null) {
                        data.addAll(tempData);
                    }
                }
                if (data != null) {
                    data.addAll(multiObjectArrayList);
                }

                // save the first load so that each time the fragment loads or
                // return to fragment, we don't call the server each time but
                // rather save the first load for quick fragment load
                if (!Utilities.isNotEmpty(hashtag) && page == 1 && multiObjectsFirstLoad == null) {
                    multiObjectsFirstLoad = new ArrayList<>();
                    multiObjectsFirstLoad.addAll(multiObjectArrayList);
                    callNextPageFirstLoad = callNextPage;
                }

            } else if (page != 1){
                if (data != null) {
                    data.addAll(tempData);
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            setEmptyView(false);

            // stop swipe layout
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

            // hide progress wheel
            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The type argument is not used; every text change restarts the search from page 1.
     */
    @Override
    public void onTextChanged(SearchReturn sr, int type) {
        refreshList(sr);
    }
}
