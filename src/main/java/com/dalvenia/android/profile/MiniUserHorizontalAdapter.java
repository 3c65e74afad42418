/*
 * Shows a horizontal row of users from a list in one of two layouts, a small one with first name
 * and an in-app badge, or a big one with full name, follower count and a follow button. The style
 * field picks the layout and is also returned as the view type, so creation and binding stay in
 * step. Follow taps change the item's follow flag and local follow record, redraw the list, and
 * send the change to the server on a background task. Unfollowing first asks in a dialog whose
 * answer comes back through ExpandHandler, which calls updateFollow again.
 */
package com.dalvenia.android.profile;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.follow.Follow;
import com.dalvenia.android.follow.FollowUtilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MiniUserHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //Settings for the big style
    public static final double NUM_OF_ITEMS_FACTOR_BIG = 0.3;
    public static final int NUM_OF_ITEMS_TO_VIEW_BIG = 3;
    /**
     * Picture edge in dp for the big style, turned into pixels for the Picasso resize on each
     * bind.
     */
    public static final float PICTURE_SIZE_BIG = 80;

    //Settings for the mini style
    public static final double NUM_OF_ITEMS_FACTOR_MINI = 0.4;
    public static final int NUM_OF_ITEMS_TO_VIEW_MINI = 5;
    /**
     * Picture edge in dp for the mini style, used like PICTURE_SIZE_BIG.
     */
    public static final float PICTURE_SIZE_MINI = 50;

    /**
     * Passed to ImageUtilities.getMediaUrl on every bind, where it helps decide the URL and
     * whether the image may come from cache.
     */
    private boolean withInvalidate = true;

    //The styles of horizontally viewing users
    public static final int STYLE_SMALL = 0;
    public static final int STYLE_BIG = 1;

    /**
     * Shared by every row and by both the row and follow-button listeners, so a tap anywhere
     * within 1000 ms of the last accepted tap is ignored.
     */
    private long lastClickTime = 0;

    /**
     * Kept for strings, preferences, opening profiles, and for updateFollow calls made from
     * ExpandHandler, which reads this field directly.
     */
    private Context context;
    private Resources res;

    /**
     * The caller's list itself, not a copy; updateFollow changes items in it in place.
     */
    private ArrayList<MiniUser> data;
    private int style = STYLE_SMALL;

    /**
     * Receives the unfollow dialog's answer and holds the adapter only weakly.
     */
    private ExpandHandler expandHandler = null;

    public MiniUserHorizontalAdapter(Context context, ArrayList<MiniUser> data, boolean withInvalidate){
        this.context = context;
        this.data = data;
        this.withInvalidate = withInvalidate;
        res = context.getResources();
        expandHandler = new ExpandHandler(this);
    }

    /**
     * Call before the RecyclerView creates holders; holders already made keep their layout, while
     * getItemViewType reports the new style.
     */
    public void setStyle(int style){
        this.style = style;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // create a new view
        RecyclerView.ViewHolder viewHolder = null;

        // STYLE_BIG gets the big layout; any other value falls to the mini layout.
        switch (style){
            case STYLE_BIG:
                View bigView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_object_big_horizontal_item_layout, parent, false);

                viewHolder = new ViewHolderBig(bigView);
                break;
            default:
                View smallView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.profile_object_mini_horizontal_item_layout, parent, false);
                viewHolder = new ViewHolderMini(smallView);
                break;
        }
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Both styles read fields of this item without checking it for null.
        final MiniUser miniUser = getItem(position);
        Media media = null;

        switch (holder.getItemViewType()){
            case STYLE_BIG:

                ViewHolderBig bigViewHolder = (ViewHolderBig)holder;

                // Opens the profile only for users with a real id (not -1) who have the app.
                // Example: a tap at 5000 ms is accepted, one at 5800 is dropped (800 is not over
                // 1000), one at 6100 is accepted.
                bigViewHolder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (miniUser != null && miniUser.getId() != -1 && miniUser.getHaveApp() == 1) {
                            long clickTime = System.currentTimeMillis();
                            if ((clickTime - lastClickTime) > 1000) {
                                lastClickTime = clickTime;
                                ProfileUtilities.openViewProfile(context, miniUser, -1);
                            }
                        }
                    }
                });

                if (miniUser != null && miniUser.getMedia() != null) {
                    media = miniUser.getMedia();
                    // Picks the URL and whether cached copies may be used for this media.
                    ImageCache imageCache = ImageUtilities.getMediaUrl(context, media, withInvalidate);
                    RequestCreator rc = Dalvenia.picasso.
                            load(imageCache.getUrl()).
                            resize(Utilities.dpToPx(context, PICTURE_SIZE_BIG), Utilities.dpToPx(context, PICTURE_SIZE_BIG)).
                            onlyScaleDown().
                            centerCrop().
                            placeholder(R.drawable.place_holder_user).
                            error(R.drawable.place_holder_user_error);
                    // When a cached copy is not allowed, Picasso skips both its disk/network cache
                    // and its memory cache, so the image is fetched again.
                    if (!imageCache.getFromCache()) {
                        rc.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                    }
                    rc.into(bigViewHolder.picture);
                } else {
                    // Cancelling matters because holders are recycled: an earlier load for another
                    // user could otherwise finish later and replace the placeholder.
                    Dalvenia.picasso.cancelRequest(bigViewHolder.picture);
                    bigViewHolder.picture.setImageResource(R.drawable.place_holder_user);
                }

                bigViewHolder.name.setText(Utilities.getFullName(context, miniUser.getFirstName(), miniUser.getLastName()));

                //Here we deal with followers
                Follow follow = miniUser.getFollow();
                // A missing follow record is treated as a fresh Follow so the count and button
                // logic below still run.
                if (follow == null){
                    follow = new Follow();
                }
                bigViewHolder.numOfFollowers.setText(FollowUtilities.getNumOfFollowersView(context, follow));

                //Here we deal with the follow button
                boolean isMyProfile = (MySharedPreferences.getUserId(context) == miniUser.getId());
                boolean canFollow = (follow.getCanFollow() != 0);
                // The button is removed entirely for the user's own profile or when the server
                // says following is not allowed.
                if (isMyProfile || !canFollow){
                    //Don't have rights to follow the other profile, so view it without the button
                    bigViewHolder.followButton.setVisibility(View.GONE);
                }
                else{
                    //Have rights to follow the other profile
                    bigViewHolder.followButton.setVisibility(View.VISIBLE);

                    //First we check the local update of follow
                    if ((follow.getIsFollowTarget() == 1 && !FollowUtilities.didUnfollowLocally(miniUser)) || FollowUtilities.isFollowTargetLocal(miniUser)){
                        //We are following, show the following button
                        bigViewHolder.followButton.setText(context.getString(R.string.me_following));
                        bigViewHolder.followButton.setTextColor(res.getColor(R.color.light_gray));
                        bigViewHolder.followButton.setBackgroundResource(R.drawable.unselected_hollow_rectangle_small_button_off);
                    }
                    else {
                        //We don't follow, show the follow key
                        bigViewHolder.followButton.setText(context.getString(R.string.follow));
                        bigViewHolder.followButton.setTextColor(res.getColor(R.color.white));
                        bigViewHolder.followButton.setBackgroundResource(R.drawable.color_secondary_full_rectangle_small_button_off);
                    }

                    bigViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Uses the same shared 1000 ms throttle as the row taps.
                            long clickTime = System.currentTimeMillis();
                            if ((clickTime - lastClickTime) > 1000) {
                                //We will not allow multiple clicks that fast
                                lastClickTime = clickTime;

                                if (miniUser != null && miniUser.getId() != -1) {

                                    // The follow state is read again at tap time, since it may
                                    // have changed locally after this row was bound.
                                    Follow follow = miniUser.getFollow();
                                    if (follow == null){
                                        follow = new Follow();
                                    }
                                    if ((follow.getIsFollowTarget() == 1 && !FollowUtilities.didUnfollowLocally(miniUser)) || FollowUtilities.isFollowTargetLocal(miniUser)){
                                        //We are following, ask before unfollow
                                        askBeforeUnfollow(context, miniUser, position);
                                    }
                                    else {
                                        //We don't follow, so bring us in
                                        updateFollow(context, true, position);
                                    }
                                }
                            }
                        }
                    });
                }
                // The mini branch below has no follow button and shows only the first name.
                break;
            case STYLE_SMALL:

                ViewHolderMini smallViewHolder = (ViewHolderMini)holder;

                smallViewHolder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (miniUser != null && miniUser.getId() != -1 && miniUser.getHaveApp() == 1) {
                            long clickTime = System.currentTimeMillis();
                            if ((clickTime - lastClickTime) > 1000) {
                                lastClickTime = clickTime;
                                ProfileUtilities.openViewProfile(context, miniUser, -1);
                            }
                        }
                    }
                });

                // INVISIBLE keeps the badge's space so names stay aligned whether or not the user
                // has the app.
                if (miniUser.getHaveApp() == 1) {
                    smallViewHolder.inAppIndicator.setVisibility(View.VISIBLE);
                } else {
                    smallViewHolder.inAppIndicator.setVisibility(View.INVISIBLE);
                }
                if (miniUser != null && miniUser.getMedia() != null) {
                    media = miniUser.getMedia();
                    ImageCache imageCache = ImageUtilities.getMediaUrl(context, media, withInvalidate);
                    RequestCreator rc = Dalvenia.picasso.
                            load(imageCache.getUrl()).
                            resize(Utilities.dpToPx(context, PICTURE_SIZE_MINI), Utilities.dpToPx(context, PICTURE_SIZE_MINI)).
                            onlyScaleDown().
                            centerCrop().
                            placeholder(R.drawable.place_holder_user).
                            error(R.drawable.place_holder_user_error);
                    if (!imageCache.getFromCache()) {
                        rc.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                    }
                    rc.into(smallViewHolder.picture);
                } else {
                    Dalvenia.picasso.cancelRequest(smallViewHolder.picture);
                    smallViewHolder.picture.setImageResource(R.drawable.place_holder_user);
                }
                // Passing null for the last name gives the first name only.
                smallViewHolder.name.setText(Utilities.getFullName(context, miniUser.getFirstName(), null));
                break;
        }
    }

    // Return the size of your data (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, the current style, which is what the switch in
        // onBindViewHolder reads.
        return style;
    }

    public MiniUser getItem(int i) {
        return data.get(i);
    }


    //Following
    public class SetFollowTask extends AsyncTask<Void, Void, Map<String, Object>> {

        /**
         * Sends one follow or unfollow request for a target and logs an analytics event when done.
         */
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
        protected Map<String, Object> doInBackground(Void... params) {

            // Stays null when the call or parsing throws, since the exception is only logged.
            Map<String, Object> resultMap = null;
            try {

                Map<String, String> sendArguments = new HashMap<>();
                // The current user comes from stored preferences at run time, not from the
                // adapter.
                sendArguments.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                sendArguments.put("targetId", String.valueOf(targetId));
                sendArguments.put("targetType", String.valueOf(targetType));
                sendArguments.put("follow", String.valueOf(follow));

                String functionName = "setFollow";
                String postType = "POST";
                String result = ServerUtilities.callServer(functionName, postType, sendArguments, context);
                // The parsed result is passed to onPostExecute but is not read there.
                resultMap = ParseUtilities.parseSetFollow(context, result);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }

            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> resultMap) {

            // Logged whether the request succeeded or not, including when resultMap is null.
            AnalyticsUtilities.logEvent(context, "Start Follow");
        }
    }

    /**
     * Sets the item's follow flag to 1 or 0, updates the local follow record, redraws, then tells
     * the server. If the item has no Follow object, the local steps are skipped but the server
     * request is still sent. Exceptions, such as a position outside the list, are caught and
     * dropped.
     */
    public void updateFollow(Context context, boolean shouldFollow, int position){
        try {
            MiniUser miniUser = data.get(position);
            if (miniUser != null) {
                int follow = 0;
                if (shouldFollow) {
                    follow = 1;
                }
                if (miniUser.getFollow() != null) {
                    miniUser.getFollow().setIsFollowTarget(follow);
                    // Writes the same object back at its position; the flag was already changed in
                    // place.
                    data.set(position, miniUser);

                    FollowUtilities.updateFollowing(context, miniUser, shouldFollow);
                    // Redraws the whole list so the button text and color follow the new flag.
                    notifyDataSetChanged();
                }
                // Target type 1 is used for every user row here.
                launchSetFollowTask(context, miniUser.getId(), 1, follow); //Sending a request to server
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the dialog options: a grey question naming the user when a first name exists, then an
     * Unfollow option with key code 19, which ExpandHandler listens for. The position is handed to
     * the dialog with the options.
     */
    public void askBeforeUnfollow(Context context, MiniUser miniUser, int position){

        ArrayList<ExpandObject> expandObjects = new ArrayList<>();
        if (miniUser != null && Utilities.isNotEmpty(miniUser.getFirstName())) {
            String str = context.getString(R.string.sure_you_want_to_unfollow) + " \"" + miniUser.getFirstName() + "\"?";
            expandObjects.add(new ExpandObject(str, 0, R.color.light_gray, false));
        }
        expandObjects.add(new ExpandObject(context.getString(R.string.unfollow), 19));

        Utilities.expandDialog(context, expandHandler, expandObjects, position, Gravity.CENTER);
    }

    /**
     * Runs on the shared thread pool so several follow requests can run at the same time instead
     * of queuing behind other AsyncTasks.
     */
    public void launchSetFollowTask(Context context, long targetId, int targetType, int follow){
        SetFollowTask setFollowTask = new SetFollowTask(context, targetId, targetType, follow);
        setFollowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static with a weak reference, so a pending dialog message does not keep the adapter and its
     * context alive.
     */
    private static class ExpandHandler extends Handler {

        private final WeakReference<RecyclerView.Adapter> baseAdapter;

        public ExpandHandler(RecyclerView.Adapter baseAdapter) {
            this.baseAdapter = new WeakReference<RecyclerView.Adapter>(baseAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only key code 19, the Unfollow option from askBeforeUnfollow, triggers an unfollow;
            // keyID is used as the list position. If the adapter was already collected, the call
            // throws and the exception is caught, so the message is ignored.
            if (msg != null) {
                Bundle b = msg.getData();
                if (b != null) {

                    RecyclerView.Adapter adapter = baseAdapter.get();

                    //Reading which Key has been pressed
                    int keyCode = b.getInt("keyCode", -1);
                    // Defaults of -1 mean a missing key does nothing for keyCode, and a missing
                    // keyID would make updateFollow fail inside its own catch.
                    int keyID = b.getInt("keyID", -1);
                    if (keyCode == 19) {
                        try {
                            ((MiniUserHorizontalAdapter)adapter).updateFollow(((MiniUserHorizontalAdapter)adapter).context, false, keyID);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the views of the big layout, looked up once by id so binding does not search the view
     * tree again.
     */
    public class ViewHolderBig extends RecyclerView.ViewHolder {

        public RelativeLayout row;
        public View border;
        public CircleRectView picture;
        public TextView name;
        public TextView numOfFollowers;
        public TextView followButton;

        public ViewHolderBig(View view){

            super(view);

            row = (RelativeLayout)view.findViewById(R.id.row);
            border = (View)view.findViewById(R.id.border);
            picture = (CircleRectView)view.findViewById(R.id.picture);
            name = (TextView)view.findViewById(R.id.name);
            numOfFollowers = (TextView)view.findViewById(R.id.numOfFollowers);
            followButton = (TextView)view.findViewById(R.id.followButton);
        }
    }

    /**
     * Holds the views of the mini layout, including the in-app badge shown only for users who have
     * the app.
     */
    public class ViewHolderMini extends RecyclerView.ViewHolder {

        public RelativeLayout row;
        public View border;
        public RelativeLayout inAppIndicator;
        public CircleRectView picture;
        public TextView name;

        public ViewHolderMini(View view){

            super(view);

            row = (RelativeLayout)view.findViewById(R.id.row);
            border = (View)view.findViewById(R.id.border);
            inAppIndicator = (RelativeLayout) view.findViewById(R.id.inAppIndicator);
            picture = (CircleRectView)view.findViewById(R.id.picture);
            name = (TextView)view.findViewById(R.id.name);
        }
    }
}
