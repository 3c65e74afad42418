/*
 * Shows a list of StoriesData as horizontally paged, cube-transformed pages in a ViewPager2 built
 * from the fragment arguments, and forwards page, scroll and overscroll events to the adapter and
 * to an optional StoriesFragmentListener. The pager's inner RecyclerView carries two extras: an
 * endless scroll listener, which loads more pages through GetStoriesTask into the shared
 * storiesDataArrayList, and a bounce decorator, which ends the stories on a strong overscroll. The
 * adapter calls back into this fragment for the current tab, page moves, finishing, profile
 * navigation and story status changes. SetStoryStatusTask posts status changes to the server
 * behind a progress dialog. Finishing, profile navigation and publisher tracking reach the host
 * only after setStoriesFragmentListener has been called.
 */
package com.dalvenia.android.stories;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.EndlessRecyclerViewScrollListener;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.ui.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.everything.android.ui.overscroll.HorizontalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

public class StoriesFragment extends Fragment implements StoriesFragmentAdapter.StoriesFragmentAdapterListener{

    // region Variables
    private ViewPager2 viewPager;
    /**
     * tabPosition tracks the selected page; lastScrollTabPosition stores it when a drag starts, so
     * onPageScrollStateChangedLocal can tell whether the drag changed page.
     */
    private int tabPosition = 0, lastScrollTabPosition = 0;
    private ViewPager2.OnPageChangeCallback onPageChangeCallback;
    /**
     * Optional host callback; every use checks it for null, so its events are dropped silently
     * until it is set.
     */
    private StoriesFragmentListener storiesFragmentListener;

    private StoriesFragmentAdapter storiesFragmentAdapter;


    /**
     * Captured in onAttach and used in onCreateView for the progress dialog, the adapter and page
     * loads, so it is set before the view exists.
     */
    private Activity activity;

    /**
     * Number of pages ViewPager2 keeps alive on each side of the current one.
     */
    public static final int OFF_SCREEN_PAGE_LIMIT = 3;

    /**
     * Passed to the endless scroll listener as its visible threshold.
     */
    public static final int RECYCLER_VIEW_VISIBLE_THRESHOLD = 3;
    /**
     * List shared with the adapter; GetStoriesTask reads its size as the skip count, and
     * afterGetStories appends to it and notifies the adapter of the inserted range.
     */
    private ArrayList<StoriesData> storiesDataArrayList = null;
    private int startPosition = 0;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    /**
     * Only DRAGGING and the IDLE that follows a drag are stored here, so -1 means no drag has
     * started yet.
     */
    private int lastScrollState = -1;
    /**
     * Latches once an overscroll has ended the stories, so the rest of the same gesture does not
     * call finishStories again; cleared when the offset returns to 0.
     */
    private boolean overScrollFinished = false;
    private boolean firstOnResume = true;
    /**
     * Created in onCreateView and shared by every SetStoryStatusTask.
     */
    private MyProgressDialog myProgressDialog = null;
    /**
     * Caller code read from the arguments, -1 when absent; GetStoriesTask picks its endpoint and
     * targetId from it.
     */
    private int calledFrom = -1;
    // endregion

    // region Listeners
    public interface StoriesFragmentListener {
        void finishStories(boolean fromBack);

        void moveToViewProfile();

        MiniUser getCurrentMiniUser();

        void setCurrentMiniUser(MiniUser miniUser);
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public StoriesFragment setStoriesFragmentListener(StoriesFragmentListener storiesFragmentListener) {
        this.storiesFragmentListener = storiesFragmentListener;
        return this;
    }
    // endregion

    // region Constructors
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    /**
     * Packs the stories, the page to open on and the caller code into the arguments, so they
     * survive fragment re-creation; onCreateView reads them back under the same keys.
     */
    public static StoriesFragment newInstance(ArrayList<StoriesData> data, int startPosition, int calledFrom) {
        StoriesFragment fragment = new StoriesFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("extraStoriesData", data);
        args.putInt("extraStartPosition", startPosition);
        args.putInt("extraCalledFrom", calledFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stories_fragment_layout, container, false);
        Bundle args = getArguments();
        myProgressDialog = new MyProgressDialog(activity, false);

        // A missing list becomes an empty one, so the adapter and later appends always have a list
        // to work on.
        this.storiesDataArrayList = args.getParcelableArrayList("extraStoriesData");
        if (this.storiesDataArrayList == null) {
            this.storiesDataArrayList = new ArrayList<>();
        }

        this.startPosition = args.getInt("extraStartPosition", 0);
        // Seeding tabPosition with the start page keeps getTabPosition correct before any
        // selection event arrives.
        this.tabPosition = this.startPosition;

        this.calledFrom = args.getInt("extraCalledFrom", -1);

        // region ViewPager2

        viewPager = view.findViewById(R.id.viewPager);

        viewPager.setPageTransformer(new CubeTransformer());
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);

        storiesFragmentAdapter = new StoriesFragmentAdapter(activity, this, activity, storiesDataArrayList)
                .setStoriesFragmentAdapterListener(this);

        viewPager.setAdapter(storiesFragmentAdapter);
        // Jumps to the start page without animation.
        viewPager.setCurrentItem(tabPosition, false);
        viewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);

        onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Saves the previous page before updating tabPosition, so the adapter is told both
                // the page left and the page entered.
                int oldTabPosition = tabPosition;
                tabPosition = position;
                onPageSelectedLocal(tabPosition, oldTabPosition);
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                onPageScrollStateChangedLocal(state);
            }
        };

        viewPager.registerOnPageChangeCallback(onPageChangeCallback);


        // region Over Scroll

        try {
            // ViewPager2 holds its pages in an inner RecyclerView as its first child. If the cast
            // or anything below fails, the outer catch leaves paging working but without endless
            // loading or the bounce effect.
            RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
            // Turns off the platform edge glow, so the bounce decorator alone shows overscroll.
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            try {
                // When the user pages near the end of the list, the listener calls onLoadMore with
                // its own page number, which starts a GetStoriesTask.
                this.endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
                    @Override
                    public void onLoadMore(int page) {
                        launchGetStoriesTask(activity, page);
                    }
                };
                // Starts with the flag at 1; each GetStoriesTask response later replaces it
                // through setCallNextPage.
                this.endlessRecyclerViewScrollListener.setCallNextPage(1);

                this.endlessRecyclerViewScrollListener.setVisibleThreshold(RECYCLER_VIEW_VISIBLE_THRESHOLD);
                recyclerView.addOnScrollListener(this.endlessRecyclerViewScrollListener);
            } catch (Exception e) {

            }

            // Wraps the RecyclerView so that dragging past the first or last page bounces and
            // reports the offset below.
            HorizontalOverScrollBounceEffectDecorator decorator = new HorizontalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(recyclerView));
            decorator.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
                @Override
                public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                    // Offsets of 100 or more in either direction end the stories once per
                    // gesture through finishStories(), which passes fromBack = false. An offset of exactly 0
                    // means the bounce has settled, so playback resumes.
                    final float THRESHOLD = 100;
                    float absoluteOffset = Math.abs(offset);
                    if (offset > 0) {
                        // end to start
                        if (absoluteOffset >= THRESHOLD && !overScrollFinished) {
                            overScrollFinished = true;
                            finishStories();
                        }
                    } else if (offset < 0) {
                        // start to end
                        if (absoluteOffset >= THRESHOLD && !overScrollFinished) {
                            overScrollFinished = true;
                            finishStories();
                        }
                    } else {
                        overScrollFinished = false;
                        resumeStories();
                    }
                }
            });
        } catch (Exception e) {

        }

        // endregion

        // endregion

        return view;
    }
    // endregion

    // region Over Scroll Interface Implementation

    @Override
    public int getTabPosition() {
        // Holds the last page reported by onPageSelected, or the start page before any has been
        // reported.
        return tabPosition;
    }

    @Override
    public void finishStories() {
        finishStories(false);
    }

    @Override
    public void setCurrentItemLocal(int position) {
        try {
            // Posts the move so it runs after the current call returns. new Handler() binds to the
            // calling thread's Looper; on a thread without one it throws, and the catch drops the
            // move.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // A move to a different page goes through onPageSelected like a swipe,
                    // updating tabPosition and the host's current user.
                    viewPager.setCurrentItem(position, true);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Every caller in this class passes false, including the adapter path, the overscroll path and
     * a deletion.
     */
    public void finishStories(boolean fromBack) {
        if (storiesFragmentListener != null) {
            storiesFragmentListener.finishStories(fromBack);
        }
    }

    @Override
    public void moveToViewProfile() {
        if (storiesFragmentListener != null) {
            storiesFragmentListener.moveToViewProfile();
        }
    }

    /**
     * Tells the adapter first, then reports the new page's publisher to the host. A position
     * beyond the list, a null entry or a null publisher leaves the host's current user unchanged,
     * and GetStoriesTask reads that user when calledFrom is 4.
     */
    public void onPageSelectedLocal(int pos, int oldTabPosition) {
        if (storiesFragmentAdapter != null) {
            storiesFragmentAdapter.onPageSelectedLocal(pos, oldTabPosition);
        }

        if (storiesFragmentListener != null) {
            if (this.storiesDataArrayList != null && this.storiesDataArrayList.size() > pos) {
                StoriesData data = this.storiesDataArrayList.get(pos);
                if (data != null) {
                    MiniUser miniUser = data.getPublisher();
                    if (miniUser != null) {
                        storiesFragmentListener.setCurrentMiniUser(miniUser);
                    }
                }
            }
        }
    }

    /**
     * Example: a drag begins on page 2, so lastScrollTabPosition is 2. If the pager settles back
     * on 2 the stories resume; settling on 3 does not resume here. An IDLE that does not follow a
     * drag does nothing, because lastScrollState is reset to IDLE.
     */
    public void onPageScrollStateChangedLocal(int state) {
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            this.lastScrollState = state;
            this.lastScrollTabPosition = this.tabPosition;
        }

        if (state == ViewPager2.SCROLL_STATE_IDLE && this.lastScrollState == ViewPager2.SCROLL_STATE_DRAGGING) {
            this.lastScrollState = state;

            if (this.lastScrollTabPosition == this.tabPosition) {
                // the drag did not move to the next/previous page
                resumeStories();
            }

        }
    }

    public void pauseStories() {
        try {
            // Any exception, including one from a null adapter before onCreateView, is swallowed.
            storiesFragmentAdapter.pauseStoriesAutomatic();
        } catch (Exception e) {

        }

    }

    public void resumeStories() {
        try {
            // Called after a settled overscroll, after a drag back onto the same page and after a
            // failed status change.
            storiesFragmentAdapter.resumeStoriesAutomatic(true);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.firstOnResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // viewPager is null if no view was ever created; the resulting exception is ignored.
            viewPager.unregisterOnPageChangeCallback(onPageChangeCallback);
        } catch (Exception e) {

        }
    }

    // endregion

    // region Tasks

    // SetStoryStatus
    @Override
    public void launchSetStoryStatusTask(Context context, Story story, int status) {
        // Runs on the thread pool rather than the default serial executor, so it does not queue
        // behind other AsyncTasks.
        SetStoryStatusTask setStoryStatusTask = new SetStoryStatusTask(context, story, status);
        setStoryStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // SetStoryStatus
    public class SetStoryStatusTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context;
        private Story story;
        private int status;

        public SetStoryStatusTask(Context context, Story story, int status) {
            this.context = context;
            this.story = story;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            // Shown only if not already visible, since all status tasks share the one dialog.
            if (myProgressDialog != null) {
                if (!myProgressDialog.isShowing()) {
                    myProgressDialog.show();
                }
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            // Stays null on any network or parse exception, which onPostExecute treats as failure
            // with code 0.
            Map<String, Object> result = null;
            try {
                Map<String, String> postData = new HashMap<String, String>();
                // Every value is sent as a string: the signed-in user id from preferences, the
                // story id and the requested status.
                postData.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                postData.put("storyId", String.valueOf(this.story.getId()));
                postData.put("status", String.valueOf(this.status));

                String rawResult = ServerUtilities.callServer("setStoryStatus", "POST", postData, this.context);
                result = ParseUtilities.parseSetStoryStatus(this.context, rawResult);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {

            if (myProgressDialog != null) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
            }

            boolean success = false;

            // A null or empty map reports server error 0 and resumes the stories.
            if (result != null && result.size() > 0) {
                // A missing or non-Integer status throws on the cast or unboxing, which leaves
                // resultFlag at 0 for checkServerException.
                int resultFlag = 0;
                try {
                    resultFlag = (Integer) result.get("status");
                } catch (Exception e) {

                }

                // Only a return of 1 counts as success; any other value goes to serverException,
                // and the stories resume.
                boolean statusFlag = Utilities.checkServerException(this.context, resultFlag) == 1;
                if (statusFlag) {
                    // status 2 deletes the story
                    if (this.status == Story.STORY_STATUS_DELETED) {
                        // After a deletion, code 30 is broadcast and the viewer is asked to
                        // finish.
                        Utilities.broadcastStories(this.context, 30);
                        finishStories(false);
                    }

                    success = true;
                } else {
                    Utilities.serverException(this.context, resultFlag);
                }

            } else {
                Utilities.serverException(this.context, 0);
            }


            // Only failures call resumeStories here.
            if (!success) {
                resumeStories();
            }
        }
    }
    // endregion

    // region Get Stories
    public void launchGetStoriesTask(Context context, int pageNumber){
        // Called from the endless scroll listener with its page number, and runs on the thread
        // pool executor.
        GetStoriesTask getStoriesTask = new GetStoriesTask(context, pageNumber);
        getStoriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetStoriesTask extends  AsyncTask<Void, Void, Object[]>{

        private Context context;
        private int page = 1;

        public GetStoriesTask(Context context, int page){
            this.context = context;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {



        }

        @Override
        protected Object[] doInBackground(Void... voids) {
            // Default result with no list and no next-page flag. Any exception returns it
            // unchanged, so onPostExecute appends nothing, and the unboxing of the null flag fails
            // inside its catch.
            Object[] result = {null, null, 0};
            try{

                // skip counts the stories already held, read on the worker thread.
                int skip = 0;
                if(storiesDataArrayList != null){
                    skip = storiesDataArrayList.size();
                }

                String url;
                long targetId = -1;

                // When calledFrom is 4, getUserStories is called with the host's current user id
                // as targetId. With no listener, no user or an id of -1, targetId stays -1, and
                // skip is always the full list size.
                if(calledFrom == 4){
                    url = "getUserStories";
                    if(storiesFragmentListener != null) {
                        MiniUser miniUser = storiesFragmentListener.getCurrentMiniUser();
                        if(miniUser != null) {
                            if (miniUser.getId() != -1) {
                                targetId = miniUser.getId();
                            }
                        }
                    }
                }else{
                    url = "getStories";
                    // calledFrom 8 switches to getFollowStories; every other value uses
                    // getStories. Both keep targetId at -1.
                    if(calledFrom == 8){
                        url = "getFollowStories";
                    }
                    // Example: with 11 stories loaded and the signed-in user as publisher of the
                    // first, skip is sent as 10; with another publisher first it stays 11.
                    if(skip > 0){
                        // the user's own stories at the first position are not counted as skipped
                        try{
                            StoriesData data = storiesDataArrayList.get(0);
                            if(data != null){
                                MiniUser miniUser = data.getPublisher();
                                if(miniUser != null){
                                    if(miniUser.getId() == MySharedPreferences.getUserId(this.context)){
                                        skip = skip - 1;
                                    }
                                }
                            }
                        }catch (Exception e){

                        }
                    }
                }


                Map<String, String> postData = new HashMap<String, String>();
                postData.put("userId", String.valueOf(MySharedPreferences.getUserId(this.context)));
                postData.put("targetId", String.valueOf(targetId));
                // Both pageNumber and skip are sent, and skip reflects the stories already loaded.
                postData.put("pageNumber", String.valueOf(this.page));
                postData.put("skip", String.valueOf(skip));


                String resultRaw = ServerUtilities.callServer(url, "GET", postData, this.context);
                result = ParseUtilities.parseGetStories(this.context, resultRaw);
            }catch (Exception e){
                Utilities.logCat("Exception", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {

            ArrayList<StoriesData> arrayListResults = null;

            // result[0] should be the new list and result[1] the next-page flag. A failed cast
            // leaves the list null or the flag unchanged, independently of each other.
            if (result != null && result.length > 0) {

                try {
                    arrayListResults = (ArrayList<StoriesData>) result[0];
                } catch (Exception e) {
                }


                try {
                    int callNextPage = (Integer) result[1];
                    setCallNextPage(callNextPage);
                } catch (Exception e) {

                }

            }


            // A missing or empty list changes nothing.
            if (arrayListResults != null && arrayListResults.size() > 0) {
                afterGetStories(arrayListResults);
            }

        }


    }

    /**
     * Appends after the existing items and notifies only the inserted range. Example: with 10
     * stories held and 5 received, the adapter gets notifyItemRangeInserted(10, 5).
     */
    public void afterGetStories(ArrayList<StoriesData> arrayList){

        if(arrayList != null && arrayList.size() > 0){
            if(storiesDataArrayList != null){
                int startSize = storiesDataArrayList.size();
                storiesDataArrayList.addAll(arrayList);
                if(storiesFragmentAdapter != null){
                    storiesFragmentAdapter.notifyItemRangeInserted(startSize, arrayList.size());
                }
            }
        }
    }

    /**
     * Forwards the server's next-page flag to the scroll listener, and does nothing if the
     * listener was never created.
     */
    public void setCallNextPage(int callNextPage){
        if(this.endlessRecyclerViewScrollListener != null){
            this.endlessRecyclerViewScrollListener.setCallNextPage(callNextPage);
        }
    }
    // endregion

}
