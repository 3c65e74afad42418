/*
 * Shows one search tab's results as an endlessly scrolling list, loading hashtag or user
 * autocomplete pages from the server on background tasks. The host activity, cast to Search,
 * supplies the current query through its searchListener. refreshList starts page 1, and the scroll
 * listener asks for later pages. Each task's onPostExecute merges rows into data, passes the
 * paging value to the scroll listener, updates the empty view and stops the spinners. The first
 * empty-query page is cached until a swipe refresh clears it. The text of the last finished load
 * is kept, so reselecting a tab with the same text does not reload.
 */
package com.dalvenia.android.search;

import android.app.Activity;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.GsonBuilder;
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

public class SearchTab extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Copy of the first page returned for an empty query, with its paging value in
     * callNextPageFirstLoad. It is filled only while null and cleared by onRefresh. Both tasks
     * reuse it for page 1 of an empty query.
     */
    private ArrayList<MultiObject> multiObjectsFirstLoad;
    private int callNextPageFirstLoad=0;
    private SwipeRefreshLayout swipeLayout;
    /**
     * The list backing the adapter. Tasks clear and refill this same list in place rather than
     * replacing it, so the adapter sees new rows after notifyDataSetChanged.
     */
    public ArrayList<MultiObject> data = null;
    private MultiAdapter adapter=null;
    private EndlessListViewScrollListener endlessListViewScrollListener;
    private Context context;
    private ProgressWheel progressWheel=null;
    /**
     * Stays -1 until onCreateView reads the argument. It chooses which task runs and which request
     * parameters are sent.
     */
    private int tab =-1;
    /**
     * Holds the text of the last finished load and stays null until the first task completes.
     * onTextChanged compares against it.
     */
    private SearchSaveState searchSaveState=null;
    private Activity activity;
    /**
     * False until the first task finishes, which keeps the empty view hidden before any result has
     * arrived.
     */
    private boolean getFunctionCalled=false;
    private ListView listView;
    private View emptyLayout;

    public SearchTab() {
        multiObjectsFirstLoad=null;
        searchSaveState=null;
    }

    /**
     * Stores the tab index under "extraTab", which onCreateView reads back.
     */
    public static SearchTab newInstance(int tab) {
        Bundle args;
        SearchTab fragment=new SearchTab();
        args = new Bundle();
        args.putInt("extraTab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.default_listview_layout, container, false);

        // A missing argument falls back to 0, which is TAB_TAGS_DEFAULT.
        tab=this.getArguments().getInt("extraTab",0);
        context=container.getContext();
        // Later cast to Search to reach its searchListener; every such cast sits inside a try
        // block.
        activity = super.getActivity();

        emptyLayout=(View)view.findViewById(R.id.emptyLayout);


        swipeLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(SearchTab.this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Swipe-to-refresh starts disabled, and the scroll listener's swipeLayoutEnabled callback
        // turns it on and off.
        swipeLayout.setEnabled(false);

        data=new ArrayList<MultiObject>();
        listView=(ListView)view.findViewById(R.id.listView);
        adapter=new MultiAdapter(activity,data ,listView);
        // Only the two tag tabs set a calledFrom value on the adapter; the users tab leaves it
        // untouched.
        switch (tab){
            case SearchUtilities.TAB_TAGS_DEFAULT:
                adapter.setCalledFrom(5);
                break;
            case SearchUtilities.TAB_TAGS_BRANDS:
                adapter.setCalledFrom(6);
                break;
        }

        // The footer holds the progress wheel that the user task shows while it loads pages after
        // the first.
        View listviewProgress = inflater.inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel)listviewProgress.findViewById(R.id.progressWheel);
        listView.addFooterView(listviewProgress);

        // onLoadMore reads the current query from the host on each call. Any exception, such as
        // the host not being a Search, is swallowed, and then no page is requested.
        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0,true,false) {
            @Override public void onLoadMore(int page) {
                try{
                    SearchReturn searchReturn=((Search)activity).searchListener.getSearchReturn();
                    switch (tab){
                        case SearchUtilities.TAB_TAGS_DEFAULT:
                        case SearchUtilities.TAB_TAGS_BRANDS:
                            launchHashtagAutocompleteTask(activity,searchReturn.getText(),page);
                            break;
                        case SearchUtilities.TAB_USERS:
                            launchUserAutocompleteTask(activity,searchReturn.getText(),page);
                            break;
                    }
                }catch (Exception e){}
            }

            @Override public void swipeLayoutEnabled(boolean enabled) {
                if(swipeLayout!=null) {
                    swipeLayout.setEnabled(enabled);
                }
            }
        };
        endlessListViewScrollListener.setContinueLoadingBy(2);
        listView.setOnScrollListener(endlessListViewScrollListener);
        listView.setAdapter(adapter);

        // Only the default tags tab loads when its view is created; the other tabs load on a later
        // onTextChanged or refreshList call.
        if (tab == SearchUtilities.TAB_TAGS_DEFAULT) {
            refreshList(null);
        }

        return view;
    }

    /**
     * With FROM_TAB_SELECTED, the reload is skipped when the query text equals, ignoring case, the
     * text of the last finished load. For example, after a load of "Shoes", reselecting the tab
     * with "shoes" keeps the list. Any other from value always reloads, and so does a null saved
     * state or null text. A null searchReturn is passed on, and refreshList resolves it.
     */
    public void onTextChanged(SearchReturn searchReturn,int from){
        boolean refreshList=true;
        if(from ==SearchUtilities.FROM_TAB_SELECTED) {
            if(searchReturn ==null){
                try {
                    searchReturn = ((Search) activity).searchListener.getSearchReturn();
                } catch (Exception e) {}
            }
            if(searchReturn ==null) {
                searchReturn = new SearchReturn();
            }
            //check if search is no more valid or is a new search
            if(searchSaveState!=null && searchReturn.getText()!=null && searchSaveState.getText()!=null){
                if(searchReturn.getText().equalsIgnoreCase(searchSaveState.getText())){
                    refreshList = false;
                }
            }
        }

        if(refreshList==true) {
            refreshList(searchReturn);
        }
    }

    @Override public void onResume() {
        super.onResume();
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clearing the cache makes the empty-query first page hit the server again instead of reusing
     * the stored copy.
     */
    @Override
    public void onRefresh() {
        multiObjectsFirstLoad=null;
        refreshList(null);
    }


    /**
     * Resets the scroll listener's paging first, so later onLoadMore pages count from page 1
     * again. If the host cannot supply a query because of an exception, an empty SearchReturn is
     * used. Either way, a page-1 task starts for this tab.
     */
    public void refreshList(SearchReturn searchReturn){
        if(endlessListViewScrollListener!=null){
            endlessListViewScrollListener.reset();
        }
        if(searchReturn ==null) {
            try{
                searchReturn = ((Search) activity).searchListener.getSearchReturn();
            }catch (Exception e){
                searchReturn = new SearchReturn();
            }
        }
        switch (tab){
            case SearchUtilities.TAB_TAGS_DEFAULT:
            case SearchUtilities.TAB_TAGS_BRANDS:
                launchHashtagAutocompleteTask(activity,searchReturn.getText(),1);
                break;
            case SearchUtilities.TAB_USERS:
                launchUserAutocompleteTask(activity,searchReturn.getText(),1);
                break;
        }
    }


    /**
     * Forwards the paging value parsed from the server response (result[1]) to the scroll
     * listener.
     */
    public void setCallNextPage(int callNextPage){
        if(endlessListViewScrollListener!=null) {
            endlessListViewScrollListener.setCallNextPage(callNextPage);
        }
    }

    /**
     * When rows exist or a load is running, the empty view is hidden. With no rows, it stays
     * hidden until some load has finished; after that, it shows a tab-specific subtitle and hides
     * the title. Exceptions are swallowed, including the IllegalStateException that getString
     * throws when the fragment is detached.
     */
    public void setEmptyView(boolean someLoading) {
        try{
            if((data!=null && data.size()!=0) || someLoading){
                if (emptyLayout!=null) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
            }else{
                if (emptyLayout!=null) {
                    if (getFunctionCalled == true) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        ((TextView)emptyLayout.findViewById(R.id.title)).setVisibility(View.GONE);
                        switch (tab){
                            case SearchUtilities.TAB_TAGS_DEFAULT:
                                ((TextView)emptyLayout.findViewById(R.id.subTitle)).setText(getString(R.string.el_search_tags_default_subtitle));
                                break;
                            case SearchUtilities.TAB_TAGS_BRANDS:
                                ((TextView)emptyLayout.findViewById(R.id.subTitle)).setText(getString(R.string.el_search_tags_brands_subtitle));
                                break;
                            case SearchUtilities.TAB_USERS:
                                ((TextView)emptyLayout.findViewById(R.id.subTitle)).setText(getString(R.string.el_search_people_subtitle));
                                break;
                        }
                    } else {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }catch (Exception e){}
    }



    /**
     * Uses the thread pool executor, so overlapping requests can run in parallel, and each merges
     * into data when it completes.
     */
    public void launchUserAutocompleteTask(Context context,String text,int page) {
        UserAutocompleteTask userAutocompleteTask=new UserAutocompleteTask(context,text,page);
        userAutocompleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public class UserAutocompleteTask extends AsyncTask<Void, Void, Object[]> {
        private Context context;
        private String text = null;
        private int page=0;

        public UserAutocompleteTask(Context context,String text,int page) {
            this.context = context;
            this.text=text;
            this.page=page;
        }

        @Override protected void onPreExecute() {
            // Page 1 uses the swipe spinner and later pages use the footer wheel. setRefreshing is
            // posted through a Handler, so it runs on a later pass of the main loop.
            if (page==1) {
                if(swipeLayout!=null && swipeLayout.isRefreshing()==false){
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            }else{
                if (progressWheel!=null) {
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }

            setEmptyView(true);
        }

        @Override protected Object[] doInBackground(Void... params) {
            // The default of a null list and paging 0 is what onPostExecute receives when the
            // request or parsing throws.
            Object[] array={null,0};
            try {
                // With empty text, page 1 reuses the first empty-text result cached in this
                // fragment without a server call.
                if(page==1 && Utilities.isNotEmpty(text)==false && multiObjectsFirstLoad!=null && multiObjectsFirstLoad.size()>0) {
                    array[0] = multiObjectsFirstLoad;
                    array[1] = callNextPageFirstLoad;
                }else {
                    Map<String, String> requestData = new HashMap<String, String>();
                    // The type parameter comes from getSearchTypeByTab. A null or empty query is
                    // sent as an empty "text" value.
                    requestData.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                    requestData.put("pageNumber", String.valueOf(page));
                    requestData.put("type", String.valueOf(SearchUtilities.getSearchTypeByTab(tab)));
                    requestData.put("from", String.valueOf(2));
                    if (Utilities.isNotEmpty(text)) {
                        requestData.put("text", String.valueOf(text));
                    }else{
                        requestData.put("text", "");
                    }
                    String urlServer = "userAutocomplete";
                    String method = "GET";
                    String contentResponse = ServerUtilities.callServer(urlServer, method, requestData, context);
                    // The parser's array is read as the list at index 0 and the paging value at
                    // index 1.
                    array=ParseUtilities.parseUserAutocomplete(context, contentResponse);
                }
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }

            return array;
        }

        /**
         * data is first copied and cleared. If rows arrive, page 1 replaces the old contents,
         * while later pages keep the old rows and add the new ones after them. If nothing arrives,
         * later pages restore the old rows and page 1 leaves the list empty. For example, 20 rows
         * plus a page 2 of 10 gives 30 rows, while a page 1 of 10 gives 10 rows.
         */
        @Override protected void onPostExecute(Object[] result) {
            ArrayList<MultiObject> list=null;
            int callNextPage=0;
            if(result!=null && result.length>0) {
                try{
                    // The paging cast and the list cast are caught separately, so a bad paging
                    // value does not stop the list from being read.
                    callNextPage=(Integer)result[1];
                    try{
                        setCallNextPage(callNextPage);
                    }catch(Exception e){}
                }catch(Exception e){}

                try{
                    list=(ArrayList<MultiObject>)result[0];
                }catch(Exception e){}
            }

            ArrayList<MultiObject> tmp= new ArrayList<>();
            //save previous data
            if (data!=null) {
                tmp.addAll(data);
                data.clear();
            }

            if (page==1 && data==null) {
                data=new ArrayList<MultiObject>();
            }

            if (list!=null && list.size()>0) {
                if (page != 1 && data!=null) {
                    data.addAll(tmp);
                }
                if (data!=null) {
                    data.addAll(list);
                }
                // Only a non-empty page 1 for an empty query is cached, and only while no cache
                // exists.
                if(page==1 && Utilities.isNotEmpty(text)==false && multiObjectsFirstLoad==null){
                    multiObjectsFirstLoad=new ArrayList<>();
                    multiObjectsFirstLoad.addAll(list);
                    callNextPageFirstLoad=callNextPage;
                }
            }else{
                //couldn't load the last page, but we have old pages
                if (page != 1 && data!=null) {
                    data.addAll(tmp);
                }
            }


            if(adapter!=null) {
                adapter.notifyDataSetChanged();
            }

            // Set before setEmptyView so that a finished load with no rows can show the empty
            // state.
            getFunctionCalled=true;
            setEmptyView(false);

            if(swipeLayout!=null && swipeLayout.isRefreshing()==true) {
                swipeLayout.setRefreshing(false);
            }
            if (progressWheel!=null) {
                progressWheel.setVisibility(View.GONE);
            }

            //save last search text
            if(searchSaveState==null){
                searchSaveState=new SearchSaveState();
            }
            // Saves the query this task ran with (null becomes "") for onTextChanged's comparison.
            searchSaveState.setText(text);
        }
    }

    public void launchHashtagAutocompleteTask(Context context,String hashtag,int page) {
        HashtagAutocompleteTask hashtagAutocompleteTask=new HashtagAutocompleteTask(context,hashtag,page);
        hashtagAutocompleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Works like UserAutocompleteTask, but sends the query as "searchPhrase", adds a "types" value
     * chosen by tab, and parses with parseHashtagAutocomplete.
     */
    public class HashtagAutocompleteTask extends AsyncTask<Void, Void, Object[]> {
        private Context context;
        private String hashtag = null;
        private int page=0;

        public HashtagAutocompleteTask(Context context,String hashtag,int page) {
            this.context = context;
            this.hashtag=hashtag;
            this.page=page;
        }

        /**
         * Unlike the user task, this shows the swipe spinner for every page and never shows the
         * footer wheel; onPostExecute still hides the wheel.
         */
        @Override protected void onPreExecute() {
            if(swipeLayout!=null && swipeLayout.isRefreshing()==false){
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }, 0);
            }
            setEmptyView(true);
        }

        @Override protected Object[] doInBackground(Void... params) {
            Object[] array={null,0};
            try {
                if(page==1 && Utilities.isNotEmpty(hashtag)==false && multiObjectsFirstLoad!=null && multiObjectsFirstLoad.size()>0) {
                    array[0] = multiObjectsFirstLoad;
                    array[1] = callNextPageFirstLoad;
                }else {
                    Map<String, String> requestData = new HashMap<String, String>();
                    requestData.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                    requestData.put("pageNumber", String.valueOf(page));
                    requestData.put("from", String.valueOf(2));
                    if (Utilities.isNotEmpty(hashtag)) {
                        requestData.put("searchPhrase", String.valueOf(hashtag));
                    }else{
                        requestData.put("searchPhrase", "");
                    }
                    // Only the two tag tabs set "types"; in the code shown, the users tab never
                    // launches this task.
                    switch (tab){
                        case SearchUtilities.TAB_TAGS_DEFAULT:
                            requestData.put("types", String.valueOf(3));
                            break;
                        case SearchUtilities.TAB_TAGS_BRANDS:
                            requestData.put("types", String.valueOf(2));
                            break;
                    }
                    String urlServer = "hashtagAutocomplete";
                    String method = "GET";
                    String contentResponse = ServerUtilities.callServer(urlServer, method, requestData, context);
                    array=ParseUtilities.parseHashtagAutocomplete(context, contentResponse);
                }
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }

            return array;
        }

        /**
         * Merges results exactly as the user task does: page 1 replaces the old rows, later pages
         * append, and failed later pages restore the old rows.
         */
        @Override protected void onPostExecute(Object[] result) {
            ArrayList<MultiObject> list=null;
            int callNextPage=0;
            if(result!=null && result.length>0) {
                try{
                    callNextPage=(Integer)result[1];
                    try{
                        setCallNextPage(callNextPage);
                    }catch(Exception e){}
                }catch(Exception e){}

                try{
                    list=(ArrayList<MultiObject>)result[0];
                }catch(Exception e){}
            }

            ArrayList<MultiObject> tmp= new ArrayList<>();
            //save previous data
            if (data!=null) {
                tmp.addAll(data);
                data.clear();
            }

            if (page==1 && data==null) {
                data=new ArrayList<MultiObject>();
            }

            if (list!=null && list.size()>0) {
                if (page != 1 && data!=null) {
                    data.addAll(tmp);
                }
                if (data!=null) {
                    data.addAll(list);
                }
                if(page==1 && Utilities.isNotEmpty(hashtag)==false && multiObjectsFirstLoad==null){
                    multiObjectsFirstLoad=new ArrayList<>();
                    multiObjectsFirstLoad.addAll(list);
                    callNextPageFirstLoad=callNextPage;
                }
            }else{
                //couldn't load the last page, but we have old pages
                if (page != 1 && data!=null) {
                    data.addAll(tmp);
                }
            }


            if(adapter!=null) {
                adapter.notifyDataSetChanged();
            }

            getFunctionCalled=true;
            setEmptyView(false);

            if(swipeLayout!=null && swipeLayout.isRefreshing()==true) {
                swipeLayout.setRefreshing(false);
            }
            if (progressWheel!=null) {
                progressWheel.setVisibility(View.GONE);
            }

            //save last search text
            if(searchSaveState==null){
                searchSaveState=new SearchSaveState();
            }
            searchSaveState.setText(hashtag);
        }
    }


    //obj to save search bar data state
    public class SearchSaveState {
        /**
         * Starts as "", and setText maps null to "", so getText never returns null.
         */
        private String text="";

        /**
         * Serializes this object to JSON with Gson and returns null if that throws.
         */
        public String toString() {
            String json = null;
            try {
                json = (new GsonBuilder()).create().toJson(this, SearchSaveState.class);
            } catch (Exception e) {}
            return json;
        }
        public String getText() {
            return text;
        }
        /**
         * Returns this, so calls can be chained.
         */
        public SearchSaveState setText(String str) {
            if(str!=null){
                this.text=str;
            }else{
                this.text="";
            }
            return this;
        }
    }

}
