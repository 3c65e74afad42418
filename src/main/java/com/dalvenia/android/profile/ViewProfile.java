/*
 * Shows one user's profile as a scrolling list: a header row for the user, followed by feed items
 * fetched page by page from the getUserFeed server call. onCreate reads the target user from the
 * intent extras, wires the list adapter, an endless-scroll listener and pull-to-refresh, then
 * loads page 1. The adapter reports taps on the header through the MultiObjectRegularUserListener
 * methods, and these open dialogs whose choices come back to ExpandHandler as key codes. The
 * canLaunchTask flag, set and cleared by GetUserFeedTask, stops a new feed load from starting
 * while one is running. SetFollowTask posts follow changes after the local follower counts have
 * been updated.
 */
package com.dalvenia.android.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.follow.Follow;
import com.dalvenia.android.follow.FollowUtilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Report;
import com.dalvenia.android.objects.User;
import com.dalvenia.android.report.ReportUtilities;
import com.dalvenia.android.review.ReviewsUtilities;
import com.dalvenia.android.share.ShareUtilities;
import com.dalvenia.android.ui.ProgressWheel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewProfile extends Activity implements SwipeRefreshLayout.OnRefreshListener, MultiAdapter.MultiObjectRegularUserListener {

    /**
     * Tag handed to both the adapter and the scroll listener, so image loads for this screen share
     * one tag.
     */
    public static final String PICASSO_TAG_VIEW_PROFILE = "picassoTagViewProfile";

    private Activity activity = this;
    private Context context = this;

    private int themeMode;
    private RelativeLayout background;
    private View emptyLayout;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Set to false by a feed task's onPreExecute and back to true by its onPostExecute. While it
     * is false, launchGetUserFeedTask does nothing and refreshList skips resetting the scroll
     * listener.
     */
    private boolean canLaunchTask = true;
    private ListView listView;

    private MultiAdapter adapter = null;
    /**
     * This is the same list instance that is passed to MultiAdapter. GetUserFeedTask clears and
     * refills it in place, so the adapter keeps reading it.
     */
    public ArrayList<MultiObject> data = null;
    private EndlessListViewScrollListener endlessListViewScrollListener;

    private User user = null;

    private MiniUser miniUser = null;
    /**
     * Fallback id read from the extraMiniUserId extra, used when no MiniUser parcel was sent; -1
     * means it is absent.
     */
    private long miniUserId = -1;

    /**
     * Index of the header row in data, as last reported by the adapter through
     * onRegularUserUpdate; updateUser writes the refreshed User there.
     */
    private int regularUserViewPosition = 0;

    private ProgressWheel progressWheel = null;
    /**
     * Set once the first feed response has been handled, so setEmptyView can tell an empty result
     * apart from a load that has not finished yet.
     */
    private boolean getUserFeedTaskCalled = false;

    private boolean canEdit = false;
    private boolean theUserIsMine = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the configuration from Utilities to the base resources before the layout is
        // inflated, so the inflated strings and views use it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this),
                getBaseContext().getResources().getDisplayMetrics());

        // Must run before setContentView, because Window.requestFeature is rejected once content
        // has been added.
        setupWindowAnimations();
        setContentView(R.layout.view_profile_layout);

        themeMode = MySharedPreferences.getThemeMode(activity);
        Utilities.handleWindowByThemeMode(activity, getWindow(), themeMode);

        if (getIntent().getExtras() != null) {
            miniUser = getIntent().getParcelableExtra("extraMiniUser");
            miniUserId = getIntent().getLongExtra("extraMiniUserId", -1);
            canEdit = getIntent().getBooleanExtra("extraCanEdit", false);
            // The screen needs an id from either the parcel or the long extra; with neither, the
            // activity is finished.
            if ((miniUser == null || miniUser.getId() == -1) && miniUserId == -1) {
                finish();
            }
        } else {
            finish();
        }

        user = new User();
        // When only an id arrived, a MiniUser holding just that id is built, so later calls can
        // read miniUser.getId().
        if (miniUser == null) {
            miniUser = new MiniUser();
            miniUser.setId(miniUserId);
        }
        user.setMiniUser(miniUser);

        // The edit actions below require this match with the signed-in user's stored id, and also
        // the extraCanEdit flag.
        theUserIsMine = MySharedPreferences.getUserId(context) == miniUser.getId();

        background = (RelativeLayout) findViewById(R.id.background);
        background.setBackgroundColor(Utilities.getThemeColorByMode(activity, themeMode, 1));

        emptyLayout = findViewById(R.id.emptyLayout);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Pull-to-refresh starts disabled; the scroll listener's swipeLayoutEnabled callback turns
        // it on and off.
        swipeLayout.setEnabled(false);

        data = new ArrayList<>();
        // Seeds the list with the header row before the adapter is built, so the profile header
        // shows while page 1 loads.
        initialUI();
        listView = (ListView) findViewById(R.id.listView);
        // The adapter gets this activity as its header listener and gets the edit flag, so header
        // buttons route to the onRegularUser methods below.
        adapter = new MultiAdapter(context, data, listView)
                .setMultiObjectRegularUserListener(this)
                .setCanEdit(canEdit);
        adapter.setPicassoTag(PICASSO_TAG_VIEW_PROFILE);
        adapter.setCalledFrom(4);

        // Footer progress wheel; GetUserFeedTask shows it only for pages after the first.
        View moreView = getLayoutInflater().inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) moreView.findViewById(R.id.progressWheel);
        listView.addFooterView(moreView);

        (endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true, false) {
            @Override
            public void onLoadMore(int page) {
                // Loads the requested page for the profile's id; the call is dropped if a load is
                // already running.
                launchGetUserFeedTask(ViewProfile.this.context, page, miniUser.getId());
            }

            @Override
            public void swipeLayoutEnabled(boolean canEnabled) {
                if (swipeLayout != null) {
                    swipeLayout.setEnabled(canEnabled);
                }
            }
        }).setPicassoTag(true, PICASSO_TAG_VIEW_PROFILE);
        endlessListViewScrollListener.setContinueLoadingBy(2);
        listView.setOnScrollListener(endlessListViewScrollListener);

        listView.setAdapter(adapter);

        // Created before any dialog can open, since every dialog below posts its choice to this
        // handler.
        expandHandler = new ExpandHandler(ViewProfile.this);

        // Any BROADCAST_UPDATE_PROFILE broadcast reloads the feed from page 1 through
        // brUpdateProfile; the receiver is removed again in onDestroy.
        try {
            IntentFilter it = new IntentFilter("com.dalvenia.android.BROADCAST_UPDATE_PROFILE");
            registerReceiver(brUpdateProfile, it);
        } catch (Exception e) {
        }

        refreshList();
    }

    /**
     * Adds the header row, a MultiObject wrapping user, only when the list is empty, so a second
     * call does not duplicate it.
     */
    public void initialUI() {
        if (data != null && data.size() == 0 && user != null) {
            data.add(new MultiObject().setType(0)
                    .setDataType(5).setObject(user));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows each time the screen returns to the foreground.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * Restarts paging. The scroll listener is reset only when no load is running, and then page 1
     * is requested. While a load is running, both steps are skipped, so the request is dropped
     * rather than queued.
     */
    public void refreshList() {
        if (canLaunchTask && endlessListViewScrollListener != null) {
            endlessListViewScrollListener.reset();
        }
        launchGetUserFeedTask(context, 1, miniUser.getId());
    }

    public void launchGetUserFeedTask(Context context, int page, long targetId) {
        if (canLaunchTask) new GetUserFeedTask(context, page, targetId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Passes the next-page value parsed from a feed response on to the scroll listener.
     */
    public void setCallNextPage(int callNextPage) {
        if (endlessListViewScrollListener != null) endlessListViewScrollListener.setCallNextPage(callNextPage);
    }

    /**
     * The empty layout shows only when the list has no rows and at least one feed response has
     * been handled. Before the first response it stays invisible.
     */
    public void setEmptyView(Context context) {
        try {
            if (data == null || data.size() == 0) {
                if (emptyLayout != null) {
                    if (getUserFeedTaskCalled) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        ((TextView) emptyLayout.findViewById(R.id.title)).setText(getString(R.string.el_view_profile_title));
                        ((TextView) emptyLayout.findViewById(R.id.subTitle)).setText(getString(R.string.el_view_profile_subtitle));
                    } else {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    public void handleShare() {
        try {
            if (miniUser != null) {
                ShareUtilities.openShare(context, ProfileUtilities.miniUserToShareObject(context, miniUser), 0L, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a confirm dialog. An optional message row names the user and carries key code 0,
     * which ExpandHandler ignores. It is followed by the unfollow entry with key code 19, which
     * ExpandHandler turns into updateFollow(context, false, true).
     */
    public void askBeforeUnfollow(Context context) {
        ArrayList<ExpandObject> expandObjects = new ArrayList<>();
        if (miniUser != null && Utilities.isNotEmpty(miniUser.getFirstName())) {
            String message = context.getString(R.string.sure_you_want_to_unfollow) + " \"" +
                    miniUser.getFirstName() + "\"?";
            expandObjects.add(new ExpandObject(message,
                    0, R.color.light_gray, false));
        }
        expandObjects.add(new ExpandObject(getString(R.string.unfollow),
                19));
        Utilities.expandDialog(context, expandHandler, expandObjects, -1, Gravity.CENTER);
    }

    /**
     * Updates the local follow state first and then posts it. For example, with 5 followers a
     * follow sets the flag to 1 and the count to 6, while an unfollow sets the flag to 0 and the
     * count to 4. An unfollow at 0 gives -1, which is not stored, so the count stays 0.
     */
    public void updateFollow(Context context, boolean isBigHeart, boolean hasChanges) {
        try {
            if (hasChanges && miniUser != null) {
                int follow = isBigHeart ? 1 : 0;
                Follow followObject = miniUser.getFollow();
                if (followObject != null) {
                    miniUser.getFollow().setIsFollowTarget(follow);
                    FollowUtilities.updateFollowing(context, miniUser, isBigHeart);
                    int numOfFollowers = isBigHeart ?
                            followObject.getNumOfFollowers() + 1 :
                            followObject.getNumOfFollowers() - 1;
                    if (numOfFollowers >= 0) {
                        miniUser.getFollow().setNumOfFollowers(numOfFollowers);
                    }
                    if (user != null) {
                        user.setMiniUser(miniUser);
                    }
                    // Pushes the changed user into the header row and redraws the list.
                    updateUser(context);
                }
                // The server call is made even when miniUser has no Follow object and nothing
                // local was changed.
                launchSetFollowTask(context, miniUser.getId(), 1, follow);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the row's object only when the row at regularUserViewPosition already holds a User,
     * so a feed item at that index is never overwritten. The redraw in updateLocal happens either
     * way.
     */
    public void updateUser(Context context) {
        try {
            if (data != null && data.size() > 0) {
                MultiObject multiObject = data.get(regularUserViewPosition);
                if (multiObject != null && multiObject.getObject() instanceof User) {
                    if (user != null) {
                        multiObject.setObject(user);
                        data.set(regularUserViewPosition, multiObject);
                    }
                }
            }
            updateLocal(context);
        } catch (Exception e) {
        }
    }

    public void updateLocal(Context context) {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            setEmptyView(context);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the thread pool. The parsed response is not used; onPostExecute only logs an
     * analytics event.
     */
    public void launchSetFollowTask(Context context, long targetId, int targetType, int follow) {
        new SetFollowTask(context, targetId, targetType, follow).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        finishViewProfile();
    }

    public void finishViewProfile() {
        // ActivityCompat plays the reverse window transition where the platform supports it, and
        // otherwise simply finishes.
        ActivityCompat.finishAfterTransition(this);
    }

    private void setupWindowAnimations() {
        // On Lollipop and later, sets a right-side Slide as the enter transition and clears the
        // reenter transition; older versions keep the default window animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRegularUserBackClick() {
        finishViewProfile();
    }

    @Override
    public void onRegularUserShareClick() {
        handleShare();
        AnalyticsUtilities.logEvent(context, "Share Profile");
    }

    @Override
    public void onRegularUserEditClick(Context context) {
        // Only the owner, when opened with extraCanEdit, can reach the edit screen.
        if (theUserIsMine && canEdit) {
            openEditProfile(context);
        }
    }

    @Override
    public void onRegularUserPictureClick(Context context) {
        // Owner-only dialog: edit profile (key 10) and, when the picture URL is valid, view
        // picture (key 28).
        if (theUserIsMine && canEdit) {
            ArrayList<ExpandObject> expandObjects = new ArrayList<>();
            expandObjects.add(new ExpandObject(getString(R.string.edit_profile),
                    10));
            if (miniUser != null && Media.isMediaUrlValid(miniUser.getMedia())) {
                expandObjects.add(new ExpandObject(getString(R.string.view_profile_picture),
                        28));
            }
            Utilities.expandDialog(context, expandHandler, expandObjects, -1, Gravity.CENTER);
        }
    }

    public void openEditProfile(Context context) {
        ProfileUtilities.openEditProfile(context);
    }

    @Override
    public void onRegularUserFollowButtonClick(Context context) {
        if (miniUser != null) {
            Follow follow = miniUser.getFollow();
            // A missing Follow is replaced by a new one, so the flag check below can still run.
            if (follow == null) follow = new Follow();
            // The user counts as followed when the server flag is 1 and no local unfollow is
            // recorded, or when a local follow is recorded. A followed user gets a confirm dialog;
            // otherwise the follow is applied at once, without asking.
            if ((follow.getIsFollowTarget() == 1 &&
                    !FollowUtilities.didUnfollowLocally(miniUser)) ||
                    FollowUtilities.isFollowTargetLocal(miniUser)) {
                askBeforeUnfollow(context);
            } else {
                updateFollow(context, true, true);
            }
        }
    }

    @Override
    public void onRegularUserFollowDataClick(Context context) {
        FollowUtilities.openFollowers(context, miniUser);
    }

    @Override
    public void onRegularUserReviewsClick(Context context) {
        ReviewsUtilities.openReviewsActivity(context, miniUser);
    }

    @Override
    public void onRegularUserMoreClick(Context context) {
        // An owner with edit rights gets the edit entry (10), and any other viewer gets read
        // reviews (39) and report (9). An owner without edit rights gets no entries, so no dialog
        // opens.
        ArrayList<ExpandObject> expandObjects = new ArrayList<>();
        if (theUserIsMine) {
            if (canEdit) {
                expandObjects.add(new ExpandObject(getString(R.string.edit_profile),
                        10));
            }
        } else {
            expandObjects.add(new ExpandObject(getString(R.string.read_reviews),
                    39));
            expandObjects.add(new ExpandObject(getString(R.string.report_this_profile),
                    9));
        }
        if (expandObjects.size() > 0) {
            Utilities.expandDialog(context, expandHandler, expandObjects, -1, Gravity.CENTER);
        }
    }

    @Override
    public void onRegularUserUpdate(User user, int regularUserViewPosition) {
        if (user != null) {
            this.user = user;
            MiniUser miniUser = user.getMiniUser();
            if (miniUser != null) {
                this.miniUser = miniUser;
                if (miniUser.getId() != -1) miniUserId = miniUser.getId();
            }
        }
        this.regularUserViewPosition = regularUserViewPosition;
    }

    //Expand
    private ExpandHandler expandHandler = null;
    /**
     * Holds the activity weakly, so a queued message does not keep the screen reachable. Each key
     * code runs its action inside its own try, so a cleared reference or a failed cast is
     * swallowed instead of ending the handler.
     */
    private static class ExpandHandler extends Handler {
        private final WeakReference<Activity> activity;

        public ExpandHandler(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    Activity activity = this.activity.get();
                    int keyCode = bundle.getInt("keyCode", -1);
                    bundle.getInt("keyID", -1);
                    // The cases match the key codes the dialog builders attach to their entries.
                    // Any other code, including the 0 of message rows, falls through to default.
                    switch (keyCode) {
                        case 10:
                            try {
                                ((ViewProfile) activity).openEditProfile(activity);
                            } catch (Exception e) {}
                            break;
                        case 28:
                            try {
                                ImageUtilities.openExpandMedia(activity, null, null,
                                        ((ViewProfile) activity).miniUser.getMedia(), 0);
                            } catch (Exception e) {}
                            break;
                        case 19:
                            try {
                                ((ViewProfile) activity).updateFollow(activity, false, true);
                            } catch (Exception e) {}
                            break;
                        case 39:
                            try {
                                ReviewsUtilities.openReviewsActivity(activity,
                                        ((ViewProfile) activity).miniUser);
                            } catch (Exception e) {}
                            break;
                        // Opens the write-review screen for the shown user.
                        case 27:
                            try {
                                ReviewsUtilities.openWriteReview(activity,
                                        ((ViewProfile) activity).miniUser);
                            } catch (Exception e) {}
                            break;
                        case 9:
                            try {
                                ReportUtilities.openReportActivity(activity, new Report(1,
                                        ((ViewProfile) activity).miniUser.getId()));
                            } catch (Exception e) {}
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    //----GetUserFeedTask----
    public class GetUserFeedTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;

        private int page;
        private long targetId;

        public GetUserFeedTask(Context context, int page, long targetId) {
            this.context = context;
            this.page = page;
            this.targetId = targetId;
        }

        @Override
        protected void onPreExecute() {
            // Cleared again in onPostExecute; this flag is what makes launchGetUserFeedTask ignore
            // calls while this task runs.
            canLaunchTask = false;
            if (page == 1) {
                if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                    // Page 1 shows the pull-to-refresh spinner, posted to the current looper so it
                    // is set after the current message finishes. Later pages show the footer wheel
                    // instead.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0L);
                }
            } else if (progressWheel != null) {
                progressWheel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object[] doInBackground(Void... voids) {
            // Same layout the parser returns. If the request or the parsing throws, these defaults
            // reach onPostExecute as no time, no items and a next page of 0.
            Object[] parsingData = { null, null, 0 };
            try {
                Map<String, String> params = new HashMap<String, String>();
                // The viewer id, target id, page number and stored location are sent as parameters
                // of a GET request.
                params.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                params.put("targetId", String.valueOf(targetId));
                params.put("pageNumber", String.valueOf(page));
                LatLng latLng = MySharedPreferences.getLatLng(context);
                params.put("longitude", String.valueOf(latLng.longitude));
                params.put("latitude", String.valueOf(latLng.latitude));
                String stringJSON = ServerUtilities.callServer("getUserFeed", "GET", params, context);
                parsingData = ParseUtilities.parseGetUserFeed(context, stringJSON);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return parsingData;
        }

        @Override
        protected void onPostExecute(Object[] parsingData) {
            String serverTime = "";
            ArrayList<MultiObject> multiObjects = null;
            int nextPage = 0;

            // Result layout: [0] server time, [1] feed items, [2] next page flag
            if (parsingData != null && parsingData.length > 0) {
                // Each entry is read in its own try, so one bad entry leaves the others usable.
                try {
                    serverTime = (String) parsingData[0];
                    if (adapter != null) adapter.setServerTime(serverTime);
                } catch (Exception e) {}

                try {
                    multiObjects = (ArrayList<MultiObject>) parsingData[1];
                } catch (Exception e) {}

                try {
                    nextPage = (int) parsingData[2];
                    setCallNextPage(nextPage);
                } catch (Exception e) {}
            }

            // The fetched page is merged into the same list instance the adapter was built with.
            // The list is cleared and refilled in place. A non-empty page 1 keeps only the new items
            // and drops every old row. A later page re-adds the old rows and then appends the new
            // ones. An empty page leaves the old rows as they were.
            ArrayList<MultiObject> tempData = new ArrayList<MultiObject>();
            // For example, with 10 rows shown: page 1 returning 3 items leaves 3 rows, page 2
            // returning 4 items leaves 14 rows, and any page returning none leaves the 10 rows.
            if (data != null) {
                tempData.addAll(data);
                data.clear();
            }

            if (page == 1 && data == null) {
                data = new ArrayList<MultiObject>();
            }

            if (multiObjects != null && multiObjects.size() > 0) {
                if (page != 1 && data != null) {
                    data.addAll(tempData);
                }
                if (data != null) {
                    data.addAll(multiObjects);
                }
            } else {
                if (data != null) {
                    data.addAll(tempData);
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Marked only after the list has settled, so setEmptyView can now show the empty
            // layout for a truly empty result.
            getUserFeedTaskCalled = true;
            setEmptyView(context);

            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            if (progressWheel != null) progressWheel.setVisibility(View.GONE);
            // Reopens feed loading last, after the spinner and the footer have been hidden.
            canLaunchTask = true;
        }
    }
    //----------------------------------------

    //----BroadcastReceivers----
    private final BroadcastReceiver brUpdateProfile = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refreshList();
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the registration in onCreate; the catch also covers a receiver that was
            // never registered.
            unregisterReceiver(brUpdateProfile);
        } catch (Exception e) {
        }
    }
    //--------------------------

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // A result with request code 1100 and RESULT_OK reloads the feed from page 1.
        if (requestCode == 1100 && resultCode == RESULT_OK ) {
            refreshList();
        }
    }

    //----SetFollowTask----
    public class SetFollowTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context;

        private long targetId;
        private int targetType;
        private int follow;

        public SetFollowTask(Context context, long targetId, int targetType, int follow) {
            this.context = context;
            this.targetId = targetId;
            this.targetType = targetType;
            this.follow = follow;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            Map<String, Object> map = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                // The viewer id, target id, target type and follow value (1 to follow, 0 to
                // unfollow) are sent as POST parameters.
                params.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                params.put("targetId", String.valueOf(targetId));
                params.put("targetType", String.valueOf(targetType));
                params.put("follow", String.valueOf(follow));
                String stringJSON = ServerUtilities.callServer("setFollow", "POST", params, context);
                map = ParseUtilities.parseSetFollow(context, stringJSON);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            // Logs the event whatever the response was, including when map is null.
            AnalyticsUtilities.logEvent(context, "Start Follow");
        }
    }
    //---------------------
}
