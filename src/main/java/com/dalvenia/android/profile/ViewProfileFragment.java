/*
 * Shows a user's profile as a list: a header row for the user, followed by feed rows fetched page
 * by page from the server's getUserFeed call. onCreateView reads the arguments, seeds the list
 * with the header and wires a MultiAdapter, swipe-to-refresh and an endless scroll listener, then
 * fetches page 1. GetUserFeedTask merges each page into the shared data list. Header button clicks
 * come back through the MultiAdapter listener methods, and pop-up dialog choices come back as
 * messages to ExpandHandler. Following changes the local counts first, then posts setFollow in the
 * background and tells the host.
 */
package com.dalvenia.android.profile;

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

public class ViewProfileFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        MultiAdapter.MultiObjectRegularUserListener {

    /**
     * Picasso tag given to both the adapter and the scroll listener, so image loads for this
     * screen are grouped under one tag.
     */
    public static final String PICASSO_TAG_VIEW_PROFILE = "picassoTagViewProfile";

    private Context context;
    private Activity activity;
    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    private MultiAdapter adapter = null;
    /**
     * Rows shown by the adapter. The fragment changes this list in place and then calls
     * notifyDataSetChanged. It is replaced by a new list only when it is null.
     */
    public ArrayList<MultiObject> data = null;

    private User user = null;
    private MiniUser miniUser = null;
    /**
     * -1 means no user id was supplied. lastTargetId holds the target of the most recent feed
     * request and starts at 0. launchGetUserFeedTask uses it to decide whether a later page may
     * load.
     */
    private long miniUserId = -1L, lastTargetId;

    private View emptyLayout;
    /**
     * Index of the header row in data. It starts at 0 and is updated by onRegularUserUpdate;
     * updateUser writes the current User back at this index.
     */
    private int regularUserViewPosition = 0;

    private ProgressWheel progressWheel = null;
    /**
     * getUserFeedTaskCalled turns true once a feed result has been handled, which unlocks the
     * empty view and local-only refreshes. swipeLayoutEnabled is the host's switch, combined with
     * the scroll listener's own decision. canLaunchTask is false while a feed task runs.
     */
    private boolean getUserFeedTaskCalled = false, canEdit = false, theUserIsMine = false,
            swipeLayoutEnabled = true, canLaunchTask = true;

    private EndlessListViewScrollListener endlessListViewScrollListener;

    private ExpandHandler expandHandler = null;

    private ViewProfileFragmentInterface viewProfileFragmentInterface = null;

    /**
     * Callbacks to the host: one asks it to refresh sibling screens after a follow change, the
     * other asks it to close the screen.
     */
    public interface ViewProfileFragmentInterface {
        void updateFragmentsFromViewProfileFragment(Context context);
        void finishActivity();
    }

    public ViewProfileFragment setViewProfileFragmentInterface(ViewProfileFragmentInterface viewProfileFragmentInterface) {
        this.viewProfileFragmentInterface = viewProfileFragmentInterface;
        return this;
    }

    /**
     * Argument keys written here are read back in onCreateView, with -1 and false as defaults.
     */
    public static ViewProfileFragment newInstance(MiniUser selectedMiniUser,
                                                  long selectedMiniUserId, boolean selectedCanEdit) {
        ViewProfileFragment fragment = new ViewProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("extraMiniUser", selectedMiniUser);
        args.putLong("extraMiniUserId", selectedMiniUserId);
        args.putBoolean("extraCanEdit", selectedCanEdit);
        fragment.setArguments(args);
        return fragment;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity;
    }

    public ViewProfileFragment setSwipeLayoutEnabled(boolean swipeLayoutEnabled) {
        this.swipeLayoutEnabled = swipeLayoutEnabled;
        return this;
    }

    /**
     * Receives dialog choices from Utilities.expandDialog as messages whose data Bundle carries
     * keyCode. The codes match those given to ExpandObject entries in this fragment: 10, 28, 39, 9
     * and 19. The fragment is held weakly, so a pending message does not keep a closed screen
     * alive.
     */
    private static class ExpandHandler extends Handler {
        private final WeakReference<Fragment> fragment;

        public ExpandHandler(Fragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message m) {
            if (m != null) {
                Bundle b = m.getData();
                if (b != null) {
                    // If the fragment has been collected, f is null. Each case then throws inside
                    // its try and the choice is dropped.
                    Fragment f = fragment.get();
                    // A missing keyCode becomes -1, which matches no case, so the message does
                    // nothing.
                    int keyCode = b.getInt("keyCode", -1), keyID = b.getInt("keyID", -1);
                    switch (keyCode) {
                        case 10:// edit profile
                            try {
                                ((ViewProfileFragment) f).openEditProfile(((ViewProfileFragment) f).activity);
                            }
                            catch (Exception e) {}
                            break;
                        case 27:// write review
                            try {
                                ReviewsUtilities.openWriteReview(((ViewProfileFragment) f).activity,
                                        ((ViewProfileFragment) f).miniUser);
                            }
                            catch (Exception e) {}
                            break;
                        case 28:// view profile picture
                            try {
                            ImageUtilities.openExpandMedia(((ViewProfileFragment) f).activity, null, null,
                                    ((ViewProfileFragment) f).miniUser.getMedia(), 0);
                            }
                            catch (Exception e) {}
                            break;
                        case 39:// read reviews
                            try {
                                ReviewsUtilities.openReviewsActivity(((ViewProfileFragment) f).activity,
                                        ((ViewProfileFragment) f).miniUser);
                            }
                            catch (Exception e) {}
                            break;
                        case 9:// report profile
                            try {
                                // Builds a report of type 1 aimed at the shown user's id.
                                ReportUtilities.openReportActivity(((ViewProfileFragment) f).activity, new Report(1,
                                        ((ViewProfileFragment) f).miniUser.getId()));
                            }
                            catch (Exception e) {}
                            break;
                        case 19:// unfollow
                            try {
                                    ((ViewProfileFragment) f).updateFollow(((ViewProfileFragment) f).activity, false, true);
                            }
                            catch (Exception e) {}
                            break;
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.view_profile_layout, container, false);

        // With no arguments, or with neither a usable MiniUser nor an id, the host is asked to
        // finish. Setup still continues, so the code below must tolerate an id of -1.
        Bundle args = getArguments();
        if (args != null) {
            miniUser = args.getParcelable("extraMiniUser");
            miniUserId = args.getLong("extraMiniUserId", -1);
            canEdit = args.getBoolean("extraCanEdit", false);
            if ((miniUser == null || miniUser.getId() == -1L) && miniUserId == -1L) {
                if (viewProfileFragmentInterface != null) {
                    viewProfileFragmentInterface.finishActivity();
                }
            }
        }
        else {
            if (viewProfileFragmentInterface != null) {
                viewProfileFragmentInterface.finishActivity();
            }
        }

        // Prefers the container's context. If container is null the exception is swallowed and the
        // context from onAttach stays.
        try {
            this.context = container.getContext();
        }
        catch (Exception e) {}
        this.activity = super.getActivity();

        user = new User();
        // When only an id was passed, a bare MiniUser carrying that id stands in. Later code can
        // then always read miniUser.getId().
        if (miniUser == null) {
            miniUser = new MiniUser();
            miniUser.setId(miniUserId);
        }
        user.setMiniUser(miniUser);

        // The profile counts as the viewer's own when the stored user id equals the shown id. This
        // gates edit options in the header and the More menu.
        long myId = MySharedPreferences.getUserId(context);
        theUserIsMine = myId == miniUser.getId();

        emptyLayout = view.findViewById(R.id.emptyLayout);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);// UI: the SwipeRefreshLayout
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Swipe-to-refresh starts disabled. The scroll listener's swipeLayoutEnabled callback
        // turns it on later.
        swipeLayout.setEnabled(false);
        data = new ArrayList<>();
        // initialUI runs before the adapter exists, so the header row is present on the first
        // draw.
        initialUI();// add the UI that will not refresh at first

        listView = (ListView) view.findViewById(R.id.listView);// UI: the ListView

        adapter = new MultiAdapter(context, data, listView).setMultiObjectRegularUserListener(this).setCanEdit(canEdit);
        adapter.setPicassoTag(ViewProfileFragment.PICASSO_TAG_VIEW_PROFILE);
        adapter.setCalledFrom(4);
        //progressWheel preparations
        View footerView = inflater.inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) footerView.findViewById(R.id.progressWheel);
        listView.addFooterView(footerView);// add the ProgressBar footer
        // Scrolling near the end requests the next page for the current user. The swipe gesture is
        // enabled only when the list allows it and the host has not turned it off through
        // setSwipeLayoutEnabled.
        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true, false) {
            @Override
            public void onLoadMore(int page) {
                launchGetUserFeedTask(context, page, miniUser.getId());
            }

            @Override
            public void swipeLayoutEnabled(boolean canBeEnabled) {
                if (swipeLayout != null) {
                    swipeLayout.setEnabled(canBeEnabled && swipeLayoutEnabled);
                }
            }
        };
        endlessListViewScrollListener.setPicassoTag(true, ViewProfileFragment.PICASSO_TAG_VIEW_PROFILE);
        endlessListViewScrollListener.setContinueLoadingBy(2);
        listView.setOnScrollListener(endlessListViewScrollListener);// UI: set OnScrollListener
        listView.setAdapter(adapter);

        // Created before refreshList so dialog results have a receiver as soon as the first feed
        // arrives.
        expandHandler = new ExpandHandler(this);

        refreshList(false);

        return view;
    }

    /**
     * Adds the header row only to an empty list: one MultiObject of type 0 and data type 5
     * wrapping the User. Calling it again on a filled list changes nothing.
     */
    public void initialUI() {
        if (data != null && data.size() == 0) {// the UI that will not refresh at first
            if (user != null) {
                data.add(new MultiObject().setType(0).setDataType(5).setObject(user));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        refreshList(false);
    }

    /**
     * Example: refreshList(true) after the first feed has loaded only redraws and updates the
     * empty view. Before that, or with false, the scroll listener is reset and page 1 is fetched
     * again.
     */
    public void refreshList(boolean localOnly) {
        if (localOnly && getUserFeedTaskCalled) {
            updateLocal(context);
        }
        else {
            if (endlessListViewScrollListener != null) {
                endlessListViewScrollListener.reset();
            }
            launchGetUserFeedTask(context, 1, miniUser.getId());
        }
    }

    /**
     * Acts only when the id changes or no feed has loaded yet, so switching to the same loaded
     * user is ignored. The list is emptied and given the new header at once, drawing the new user
     * before any server reply. Any exception, such as a null newUser, is logged and leaves the
     * state as it was.
     */
    public void switchMiniUser(MiniUser newUser, boolean newCanEdit, boolean refreshList) {
        try {
            if (newUser.getId() != miniUser.getId() || !getUserFeedTaskCalled) {
                user = new User();
                user.setMiniUser(newUser);
                miniUser = newUser;
                miniUserId = newUser.getId();
                canEdit = newCanEdit;
                theUserIsMine = MySharedPreferences.getUserId(context) == newUser.getId();
                getUserFeedTaskCalled = false;
                if (data != null) {
                    if (data.size() > 0) {
                        data.clear();
                    }
                }
                else {
                    data = new ArrayList<>();
                }
                initialUI();// add the UI that will not refresh at first
                updateLocal(context);
                if (refreshList) {
                    refreshList(false);
                    if (endlessListViewScrollListener != null) {
                        // Sets the scroll listener's next-page value to 0 right after the page-1
                        // request starts; the feed reply later sets it again through
                        // setCallNextPage.
                        endlessListViewScrollListener.setCallNextPage(0);
                    }
                }
            }
        }
        catch (Exception e) {
            Utilities.logCat("switchMiniUser", e);
        }
    }

    /**
     * Page 1 always loads. A later page loads only if it targets the same user as the previous
     * request. Example: page 1 for user 42 sets lastTargetId to 42, so page 2 for 42 loads. A
     * page-2 request for user 7 is skipped, but lastTargetId still becomes 7.
     */
    public void launchGetUserFeedTask(Context context, int page, long targetId) {
        boolean shouldLoad = page == 1 || targetId == lastTargetId;
        lastTargetId = targetId;
        if (shouldLoad) {
            new GetUserFeedTask(context, page, targetId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Fetches one feed page off the main thread and merges it into data on the main thread. The
     * targetId is captured at launch, so a reply for a user no longer shown can be told apart.
     */
    public class GetUserFeedTask extends AsyncTask<Void, Void, Object[]> {
        private Context context;
        private int page;
        private long targetId;

        public GetUserFeedTask(Context context, int page, long targetId) {
            this.context = context;
            this.page = page;
            this.targetId = targetId;
        }

        protected void onPreExecute() {
            canLaunchTask = false;
            // Page 1 shows the swipe spinner and later pages show the footer wheel. setRefreshing
            // is posted rather than called directly, so it runs after the current main-thread
            // work.
            if (page == 1) {
                if (swipeLayout != null) {
                    if (!swipeLayout.isRefreshing()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeLayout.setRefreshing(true);
                            }
                        }, 0);
                    }
                }
            }
            else {
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }
        }

        protected Object[] doInBackground(Void... params) {
            // Default result when anything fails: no server time, no rows and a next-page value of
            // 0. Callers therefore always get a three-element array.
            Object[] result = {null, null, 0};
            try {
                Map<String, String> p = new HashMap<>();
                long userId = MySharedPreferences.getUserId(context);
                p.put("userId", String.valueOf(userId));// sending this user
                p.put("targetId", String.valueOf(targetId));
                p.put("pageNumber", String.valueOf(page));
                // Sends the viewer's stored location along with the viewer id, the target id and
                // the page number.
                LatLng latLng = MySharedPreferences.getLatLng(context);
                p.put("longitude", String.valueOf(latLng.longitude));// this user's current location (long)
                p.put("latitude", String.valueOf(latLng.latitude));// this user's current location (lat)
                String server = ServerUtilities.callServer("getUserFeed", "GET", p, context);
                result = ParseUtilities.parseGetUserFeed(context, server);
            }
            catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object[] result) {
            ArrayList<MultiObject> newData = null;

            // Reply fields are used only if the shown user is still the one requested. A stale
            // reply leaves newData null. Each field is read in its own try, so one bad entry does
            // not block the others.
            if (result != null && result.length > 0 && miniUser != null && miniUser.getId() == targetId) {
                try {
                    String serverTime = (String) result[0];
                    if (adapter != null) {
                        adapter.setServerTime(serverTime);
                    }
                }
                catch (Exception e) {}
                try {
                    newData = (ArrayList<MultiObject>) result[1];
                }
                catch (Exception e) {}
                try {
                    // Expects an Integer in result[2]. Any other type throws ClassCastException,
                    // which is caught, and the scroll listener keeps its previous value.
                    int tempCallNextPage = (int) result[2];
                    setCallNextPage(tempCallNextPage);
                }
                catch (Exception e) {}
            }

            ArrayList<MultiObject> tempData = new ArrayList<>();
            // Moves the current rows aside only for a matching user. For a stale reply tempData
            // stays empty, so data is left untouched below.
            if (data != null && miniUser != null && miniUser.getId() == targetId) {
                tempData.addAll(data);
                data.clear();
            }
            if (page == 1 && data == null) {
                data = new ArrayList<>();
            }

            // Example: on page 2 with 10 rows and 5 new ones, the 10 rows are restored and the 5
            // appended, giving 15. On page 1 with new rows, the old rows are dropped and replaced
            // by the reply.
            if (newData != null && newData.size() > 0) {
                if (page != 1 && data != null) {
                    data.addAll(tempData);
                }
                if (data != null) {
                    data.addAll(newData);
                }
            }
            else {
                // Page 1 always holds the profile header, so no rows means the fetch failed.
                if ((page != 1 || newData == null) && data != null) {
                    data.addAll(tempData);
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Set even for stale or failed replies, so from here on the empty view may show and
            // refreshList(true) will only redraw.
            getUserFeedTaskCalled = true;
            setEmptyView(context);
            if (swipeLayout != null) {
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }
            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }
            // Spinners are cleared and the flag reset whatever the outcome, so a failed fetch
            // never leaves the screen loading.
            canLaunchTask = true;
        }
    }

    public void setCallNextPage(int tempCallNextPage) {
        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.setCallNextPage(tempCallNextPage);
        }
    }

    /**
     * The empty message shows only after a fetch has finished with no rows. Before that it is
     * INVISIBLE rather than GONE, so its layout space is kept. getString throws if the fragment is
     * detached; that is caught here.
     */
    public void setEmptyView(Context context) {
        try {
            if (data == null || data.size() == 0) {
                if (emptyLayout != null) {
                    if (getUserFeedTaskCalled) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        ((TextView) emptyLayout.findViewById(R.id.title)).setText(getString(R.string.el_view_profile_title));
                        ((TextView) emptyLayout.findViewById(R.id.subTitle)).setText(getString(R.string.el_view_profile_subtitle));
                    }
                    else {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
            else {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Shares the shown user. Any failure while building or opening the share is swallowed.
     */
    public void handleShare() {
        try {
            if (miniUser != null) {
                ShareUtilities.openShare(context, ProfileUtilities.miniUserToShareObject(context, miniUser), 0L, 0);
            }
        }
        catch (Exception e) {}
    }

    /**
     * When a first name is known, the dialog opens with a question line, such as the confirmation
     * text followed by "Anna"?. The only action offered is Unfollow with code 19, which
     * ExpandHandler routes back to updateFollow.
     */
    public void askBeforeUnfollow(Context context) {
        ArrayList<ExpandObject> expandObjectArrayList = new ArrayList<>();
        if (miniUser != null && Utilities.isNotEmpty(miniUser.getFirstName())) {
            String text = context.getString(R.string.sure_you_want_to_unfollow) + " \"" + miniUser.getFirstName() + "\"?";
            expandObjectArrayList.add(new ExpandObject(text, 0, R.color.light_gray, false));
        }
        expandObjectArrayList.add(new ExpandObject(getString(R.string.unfollow), 19));
        Utilities.expandDialog(context, expandHandler, expandObjectArrayList, -1, Gravity.CENTER);
    }

    public void updateFollow(Context context, boolean needToFollow, boolean hasChanges) {
        try {
            // All work depends on hasChanges, including the server call. With false, this method
            // does nothing.
            if (hasChanges && miniUser != null) {
                // Local state changes before the server call, so the header updates at once.
                int followInt = needToFollow ? 1 : 0;
                Follow follow = miniUser.getFollow();
                if (follow != null) {
                    miniUser.getFollow().setIsFollowTarget(followInt);
                    FollowUtilities.updateFollowing(context, miniUser, needToFollow);
                    // Example: 5 followers becomes 6 on follow and 4 on unfollow. From 0, an
                    // unfollow gives -1, which is rejected, so the count stays 0.
                    int numOfFollowers = needToFollow ? follow.getNumOfFollowers() + 1 : follow.getNumOfFollowers() - 1;
                    if (numOfFollowers >= 0) {
                        miniUser.getFollow().setNumOfFollowers(numOfFollowers);
                    }
                    if (user != null) {
                        user.setMiniUser(miniUser);
                    }
                    updateUser(context);
                }
                // The setFollow request is sent even when the user has no Follow object, using
                // target type 1 and 1 or 0 for follow.
                launchSetFollowTask(context, miniUser.getId(), 1, followInt);
                if(viewProfileFragmentInterface!= null) {
                    viewProfileFragmentInterface.updateFragmentsFromViewProfileFragment(context);
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Writes the current User into the header row, but only if that row already holds a User. It
     * then always redraws and updates the empty view.
     */
    public void updateUser(Context context) {
        try {
            if (data != null && data.size() > 0) {
                MultiObject multiObject = data.get(regularUserViewPosition);
                if (multiObject != null) {
                    if (multiObject.getObject() instanceof User) {
                        if (user != null) {
                            multiObject.setObject(user);
                            data.set(regularUserViewPosition, multiObject);
                        }
                    }
                }
            }
            updateLocal(context);
        }
        catch (Exception e) {}
    }

    public void updateLocal(Context context) {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            setEmptyView(context);
        }
        catch (Exception e) {}
    }

    /**
     * Fire-and-forget: nothing in the fragment waits on the result.
     */
    public void launchSetFollowTask(Context context, long newTargetId, int newTargetType, int newFollow) {
        new SetFollowTask(context, newTargetId, newTargetType, newFollow).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts a follow or unfollow to the server. Its result is parsed but not applied, since the
     * local state was changed already.
     */
    public class SetFollowTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context;
        private long targetId;
        private int targetType, follow;

        public SetFollowTask(Context _context, long _targetId, int _targetType, int _follow) {
            this.context = _context;
            this.targetId = _targetId;
            this.targetType = _targetType;
            this.follow = _follow;
        }

        protected void onPreExecute() {
        }

        protected Map<String, Object> doInBackground(Void... voids) {
            Map<String, Object> result = null;
            try {
                Map<String, String> p = new HashMap<>();
                long userId = MySharedPreferences.getUserId(context);
                p.put("userId", String.valueOf(userId));// sending this user
                p.put("targetId", String.valueOf(targetId));
                p.put("targetType", String.valueOf(targetType));
                p.put("follow", String.valueOf(follow));
                String server = ServerUtilities.callServer("setFollow", "POST", p, context);
                result = ParseUtilities.parseSetFollow(context, server);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
                result = null;
            }
            return result;
        }

        protected void onPostExecute(Map<String, Object> result) {
            // The analytics event is logged whether the request succeeded or returned null.
            AnalyticsUtilities.logEvent(context, "Start Follow");
        }
    }

    // react to the regular user header's button clicks
    public void onRegularUserBackClick() {
        if(viewProfileFragmentInterface!=null) {
            viewProfileFragmentInterface.finishActivity();
        }
    }
    public void onRegularUserShareClick() {
        handleShare();
        AnalyticsUtilities.logEvent(context, "Share Profile");
    }
    /**
     * Editing opens only when the profile is the viewer's own and the arguments allow editing;
     * otherwise the click does nothing.
     */
    public void onRegularUserEditClick(Context context) {
        if (theUserIsMine) {// if this user
            if (canEdit) {// if allowed to edit
                openEditProfile(context);
            }
        }
    }

    /**
     * Only the owner with edit rights gets this dialog. Edit profile (code 10) is always listed;
     * View profile picture (code 28) appears only when the user's media URL is valid.
     */
    public void onRegularUserPictureClick(Context context) {
        if (theUserIsMine) {// if this user
            if (canEdit) {// if allowed to edit
                ArrayList<ExpandObject> expandObjectArrayList = new ArrayList<>();
                expandObjectArrayList.add(new ExpandObject(getString(R.string.edit_profile), 10));// edit profile
                if (miniUser != null) {// if there is a mini-user object
                    if (Media.isMediaUrlValid(miniUser.getMedia())) {// if the mini-user's picture is not empty
                        expandObjectArrayList.add(new ExpandObject(getString(R.string.view_profile_picture), 28));// view profile picture
                    }
                }
                Utilities.expandDialog(context, expandHandler, expandObjectArrayList, -1, Gravity.CENTER);
            }
        }
    }

    public void openEditProfile(Context context) {
        ProfileUtilities.openEditProfile(context);
    }

    /**
     * && binds tighter than ||, so the unfollow confirmation shows when the server says followed
     * and the user was not unfollowed locally, or when a local follow is recorded. Any other state
     * follows at once without asking. A missing Follow is replaced by a fresh one, so the check
     * needs no null test.
     */
    public void onRegularUserFollowButtonClick(Context context) {
        if (miniUser != null) {
            Follow f = miniUser.getFollow();
            if (f == null) {
                f = new Follow();
            }
            if (f.getIsFollowTarget() == 1 && !FollowUtilities.didUnfollowLocally(miniUser) ||
                    FollowUtilities.isFollowTargetLocal(miniUser)) {
                askBeforeUnfollow(context);
            }
            else {
                updateFollow(context, true, true);
            }
        }
    }

    public void onRegularUserFollowDataClick(Context context) {
        FollowUtilities.openFollowers(context, miniUser);
    }

    public void onRegularUserReviewsClick(Context context) {
        ReviewsUtilities.openReviewsActivity(context, miniUser);
    }

    /**
     * Own profile with edit rights gets Edit profile; other profiles get Read reviews and Report.
     * Own profile without edit rights leaves the list empty, and then no dialog opens.
     */
    public void onRegularUserMoreClick(Context context) {
        ArrayList<ExpandObject> expandObjectArrayList = new ArrayList<>();
        if (theUserIsMine) {// if this user
            if (canEdit) {// if allowed to edit
                expandObjectArrayList.add(new ExpandObject(getString(R.string.edit_profile), 10));// edit profile
            }
        } else {
            expandObjectArrayList.add(new ExpandObject(getString(R.string.read_reviews), 39));// read reviews
            expandObjectArrayList.add(new ExpandObject(getString(R.string.report_this_profile), 9));// report profile
        }
        if (expandObjectArrayList.size() > 0) {
            Utilities.expandDialog(context, expandHandler, expandObjectArrayList, -1, Gravity.CENTER);
        }
    }

    /**
     * Called by the adapter when it binds the header, keeping the fragment's user, miniUser and
     * header position in step with the row. An id of -1 leaves miniUserId unchanged. The position
     * is stored even when user is null.
     */
    public void onRegularUserUpdate(User user, int regularUserViewPosition) {
        if (user != null) {
            this.user = user;
            MiniUser miniUser = user.getMiniUser();
            if (miniUser != null) {
                this.miniUser = miniUser;
                long id = miniUser.getId();
                if (id != -1) {
                    miniUserId = id;
                }
            }
        }
        this.regularUserViewPosition = regularUserViewPosition;
    }
}
