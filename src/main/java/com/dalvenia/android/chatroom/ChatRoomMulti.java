/*
 * Shows the chat rooms that share one parent, taken from the ChatRoom passed in the launching
 * intent, and loads them page by page from the server's getChatRooms call. onCreate builds the
 * header and the list, and the endless scroll listener and both broadcast receivers feed into
 * launchGetChatRoomsTask. The shared requestGeneration counter lets GetChatRoomsTask drop
 * responses that a newer first-page request has replaced. Deleting takes two dialogs: onLongClick,
 * then ExpandHandler, then clickOnDeleteChat, then SecondExpandHandler, then deleteChat, with
 * pendingDeleteChatRoom holding the room between steps. After that,
 * SetChatRoomParticipantStatusTask reports the change and reloads the list if the server does not
 * confirm it.
 */
package com.dalvenia.android.chatroom;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.chat.ChatUtilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.notifications.MiniNotification;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.product.ProductInfo;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatRoomMulti extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Used for both the width and the height of the header picture's Picasso resize, after
     * conversion with Utilities.dpToPx.
     */
    public final static float CHAT_ROOM_MEDIA_SIZE = 35;//in dp

    private Activity activity = this;
    private SwipeRefreshLayout swipeLayout;
    /**
     * The adapter is built on this same list instance, and GetChatRoomsTask clears and refills it
     * in place, so notifyDataSetChanged is enough to show new contents.
     */
    public ArrayList<ChatRoom> data = null;
    private ChatRoomAdapter adapter = null;
    private ListView listView;
    private ImageView backButton;
    private RelativeLayout backLayout;
    private RelativeLayout titleLayout;
    private CircleRectView picture;
    private TextView firstLine;
    /**
     * The room received in the intent. Its parentId and parentType choose which rooms the server
     * returns, and the mini-notification receiver compares incoming rooms against its parentId.
     */
    private ChatRoom chatRoom = null;
    private EndlessListViewScrollListener endlessListViewScrollListener;
    private ProgressWheel progressWheel = null;

    private ExpandHandler expandHandler = null;
    private SecondExpandHandler secondExpandHandler = null;
    /**
     * Written by onLongClick and again by clickOnDeleteChat, and read by both handlers, because
     * the dialog messages carry only a key code and an id, not the room itself.
     */
    private ChatRoom pendingDeleteChatRoom = null;
    /**
     * Incremented only when page 1 is requested, and copied into each task when it is built. For
     * example, if a refresh starts at generation 3 and a second refresh raises it to 4, the
     * generation-3 result is ignored when it arrives, and so is any page-2 task that was started
     * at generation 3.
     */
    private int requestGeneration = 0;

    /**
     * Shared by the title click and the list item click, so the 1000 ms debounce spans both
     * targets.
     */
    private long lastClickTime = 0;

    //region onCreate

    private void setupWindowAnimations() {
        // The Window.FEATURE_CONTENT_TRANSITIONS request only works before content is set, which
        // is why onCreate calls this before setContentView. Any failure is swallowed, and the
        // screen then opens without the slide.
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

    /**
     * Sets up the header, the list, paging and the receivers, then loads page 1 with the swipe
     * indicator showing. The activity is marked open in preferences only once all of this has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView, so the layout inflated below resolves its resources with
        // this configuration.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        setupWindowAnimations();

        setContentView(R.layout.chat_room_multi_layout);
        Utilities.handleWindow(activity, getWindow());

        // With no extras at all the activity finishes at once. With extras but no parcelable room,
        // an empty ChatRoom is used instead, because the code below dereferences chatRoom without
        // null checks.
        if (getIntent().getExtras() != null) {
            chatRoom = getIntent().getParcelableExtra("extraChatRoom");
            if (chatRoom == null) {
                chatRoom = new ChatRoom();
            }
        } else {
            // Returning here skips receiver registration, so the matching unregisterReceiver calls
            // in onDestroy throw, and that exception is caught there.
            finish();
            return;
        }

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Starts disabled. The scroll listener turns it on and off later through
        // swipeLayoutEnabled.
        swipeLayout.setEnabled(false);

        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this,
                IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));

        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        picture = (CircleRectView) findViewById(R.id.picture);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                long currentTime = System.currentTimeMillis();
                // A click is accepted only if more than 1000 ms have passed since the last
                // accepted click. For example, clicks at 5000, 5600 and 6100 ms: the first is
                // accepted, the second is ignored, and the third is accepted.
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    if (chatRoom != null) {
                        // Navigation is skipped when parentId is -1.
                        if (chatRoom.getParentId() != -1) {
                            ProductInfo.navigate(ChatRoomMulti.this, picture, null, chatRoom.getParentId(), false);
                        }
                    }
                }
            }
        });

        Media storeMedia = chatRoom.getMedia();
        // A null media is replaced by an empty Media so that getMediaUrl always receives an
        // object.
        if (storeMedia == null) {
            storeMedia = new Media();
        }

        ImageCache imageCache = ImageUtilities.getMediaUrl(this, storeMedia);
        RequestCreator requestCreator = Dalvenia.picasso
                .load(imageCache.getUrl())
                .resize(Utilities.dpToPx(this, CHAT_ROOM_MEDIA_SIZE), Utilities.dpToPx(this, CHAT_ROOM_MEDIA_SIZE))
                .onlyScaleDown()
                .centerCrop()
                .placeholder(R.drawable.place_holder_user)
                .error(R.drawable.place_holder_user_error);
        // When the image cache reports the URL is not cached, Picasso is told to bypass both its
        // network cache and its memory cache for this load.
        if (!imageCache.getFromCache()) {
            requestCreator = requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
        }
        requestCreator.into(picture);

        firstLine = (TextView) findViewById(R.id.firstLine);
        String title = chatRoom.getTitle();
        // An empty title leaves whatever text the layout already holds.
        if (Utilities.isNotEmpty(title)) {
            firstLine.setText(title);
        }

        data = new ArrayList<ChatRoom>();
        adapter = new ChatRoomAdapter(this, data);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View row, int position, long arg3) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    // This local variable shadows the chatRoom field. The tapped row's room is
                    // opened, not the parent room.
                    ChatRoom chatRoom = (ChatRoom) a.getItemAtPosition(position);
                    if (chatRoom != null) {
                        ChatUtilities.openChat(ChatRoomMulti.this, chatRoom);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onLongClick(ChatRoomMulti.this, position, adapter.getItem(position));
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

        // The progress wheel in this footer is shown only while pages after the first are loading,
        // and GetChatRoomsTask hides it again when it finishes.
        View footerView = getLayoutInflater().inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) footerView.findViewById(R.id.progressWheel);

        // Added before setAdapter, which ListView requires on older platform versions.
        listView.addFooterView(footerView);

        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true) {
            @Override
            public void onLoadMore(int page) {
                // Page numbers come from the scroll listener. These loads do not bump
                // requestGeneration, so a refresh started meanwhile makes them stale.
                launchGetChatRoomsTask(ChatRoomMulti.this, page, true);
            }

            @Override
            public void swipeLayoutEnabled(boolean enabled) {
                if (swipeLayout != null) {
                    swipeLayout.setEnabled(enabled);
                }
            }
        };
        listView.setOnScrollListener(endlessListViewScrollListener);

        listView.setAdapter(adapter);

        try {
            // Registered here and unregistered in onDestroy, so updates arrive for the whole life
            // of the activity, even while it is in the background.
            registerReceiver(brMiniNotification, new IntentFilter("com.dalvenia.android.BROADCAST_MINI_NOTIFICATION"));
            registerReceiver(brUpdateChat, new IntentFilter("com.dalvenia.android.BROADCAST_UPDATE_CHAT"));
        } catch (Exception e) {
        }

        expandHandler = new ExpandHandler(this);
        secondExpandHandler = new SecondExpandHandler(this);

        refreshList(true);
        MySharedPreferences.setIsChatRoomMultiOpen(this, true);
    }

    //endregion

    //region broadcast messages
    private final BroadcastReceiver brMiniNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only notifications of type 1 are acted on. The list reloads without the swipe
                // indicator, and only when no single chat is open and the notified room has the
                // same parentId as this screen's room.
                MiniNotification xMiniNotification = intent.getParcelableExtra("extraMiniNotification");
                if (xMiniNotification != null) {
                    if (xMiniNotification.getType() > -1) {
                        int msgId = xMiniNotification.getType();

                        //message
                        if (msgId == 1) {
                            try {
                                //refresh only when no chat is open
                                if (!MySharedPreferences.getIsChatOpen(context)) {
                                    ChatRoom chatRoomTrans = (ChatRoom) xMiniNotification.getObject();
                                    if (chatRoomTrans != null) {
                                        //only refresh list if in the same group as the current chatRoom
                                        if (chatRoomTrans.getParentId() == chatRoom.getParentId()) {
                                            refreshList(false);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Utilities.logCat("handleBroadcastMessage", e);
            }
        }
    };

    private final BroadcastReceiver brUpdateChat = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Id 5 is the value finishChatRoomMulti broadcasts, so this screen ignores its own
                // closing broadcast. A broadcast without the extra reads as -1 and still causes a
                // refresh.
                int activityId = intent.getIntExtra("extraWhoFiredBroadcast", -1);
                if (activityId != 5) {
                    refreshList(false);
                }
            } catch (Exception e) {
            }
        }
    };

    //endregion

    //region refreshList
    @Override
    public void onRefresh() {
        // Called by a pull-to-refresh gesture, and reloads from page 1 with the indicator showing.
        refreshList(true);
    }

    /**
     * Resets the scroll listener's paging state before asking for page 1. withRefresh only decides
     * whether the swipe indicator is shown.
     */
    public void refreshList(boolean withRefresh) {
        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.reset();
        }
        launchGetChatRoomsTask(this, 1, withRefresh);
    }

    public void launchGetChatRoomsTask(Context context, int pageNumber, boolean withRefresh) {
        // Only a page-1 request starts a new generation, which marks every task already in flight
        // as stale.
        if (pageNumber == 1) {
            requestGeneration++;
        }
        GetChatRoomsTask getChatRoomsTask = new GetChatRoomsTask(context, pageNumber, withRefresh);
        // The thread pool lets several tasks run at once, so results can arrive out of order, and
        // the generation check in onPostExecute handles that.
        getChatRoomsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A non-static inner task that reads and writes the activity's fields (data, adapter,
     * swipeLayout, progressWheel) directly from onPostExecute.
     */
    public class GetChatRoomsTask extends AsyncTask<Void, Void, Object[]> {
        private Context context;
        private int page;
        boolean withRefresh = true;
        private int generation;

        public GetChatRoomsTask(Context aContext, int pageNumber, boolean aWithRefresh) {
            context = aContext;
            page = pageNumber;
            withRefresh = aWithRefresh;
            generation = requestGeneration;
        }

        @Override
        protected void onPreExecute() {
            if (page == 1) {
                //the swipe refresh indicator is only shown for the first page
                if (withRefresh) {
                    // Posting through a Handler with zero delay runs setRefreshing on a later pass
                    // of the main looper instead of inside onPreExecute.
                    if (swipeLayout != null) {
                        if (!swipeLayout.isRefreshing()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    swipeLayout.setRefreshing(true);
                                }
                            }, 0);
                        }
                    }
                }
            } else {
                // Pages after the first show the footer progress wheel instead of the swipe
                // indicator.
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // This default is returned if the call or the parse throws: no server time, no rooms
            // and a page size of 10. onPostExecute then keeps the old rows and sets the page size
            // to 10.
            Object[] objects = new Object[] {null, null, 0, 10 };
            try {
                //fill parameters
                Map<String, String> parameters = new HashMap<String, String>();
                // The server filters by the current user, the page, a fixed type of 1, and this
                // screen's parentId and parentType.
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parameters.put("pageNumber", String.valueOf(page));
                parameters.put("type", String.valueOf(1));
                parameters.put("parentId", String.valueOf(chatRoom.getParentId()));
                parameters.put("parentType", String.valueOf(chatRoom.getParentType()));

                //submit to server
                String serverResponse;
                serverResponse = ServerUtilities.callServer("getChatRooms", "GET", parameters, context);
                objects = ParseUtilities.parseChatRooms(context, serverResponse);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return objects;
        }

        @Override
        protected void onPostExecute(Object[] object) {
            // A stale result is dropped without touching the list, the indicator or the wheel. The
            // newer task that replaced it resets them.
            if (generation != requestGeneration) {
                return;
            }
            String serverTime = null;
            try {
                if (object != null) {
                    if (object.length > 0) {
                        serverTime = (String) object[0];
                        if (adapter != null) {
                            adapter.setServerTime(serverTime);
                        }
                    }
                }
            } catch (Exception e) {
            }

            int pageSize = 0;
            try {
                // If the result is null or its entry is not an Integer, the exception is swallowed
                // and the page size stays unchanged. setPageSize also ignores values that are not
                // positive.
                pageSize = (Integer) object[3];
                setPageSize(pageSize);
            } catch (Exception e) {
            }

            ArrayList<ChatRoom> chatRooms = null;
            try {
                chatRooms = (ArrayList<ChatRoom>) object[1];
            } catch (Exception e) {
            }

            // The current rows are copied aside and data is cleared, then rebuilt. For example,
            // with 10 rows, a page-2 result of 10 gives 20 rows, a page-1 result of 8 gives 8
            // rows, and a null or empty result of any page restores the same 10 rows.
            ArrayList<ChatRoom> oldChatRooms = new ArrayList<ChatRoom>();

            if (data != null) {
                oldChatRooms.addAll(data);
                data.clear();
            }

            if (page == 1) {
                if (data == null) {
                    data = new ArrayList<ChatRoom>();
                }
            }

            if (chatRooms != null) {
                if (chatRooms.size() > 0) {
                    // Only later pages keep the old rows ahead of the new ones. A non-empty page 1
                    // replaces the list.
                    if (page != 1) {
                        if (data != null) {
                            data.addAll(oldChatRooms);
                        }
                    }

                    if (data != null) {
                        data.addAll(chatRooms);
                    }
                } else {
                    if (data != null) {
                        data.addAll(oldChatRooms);
                    }
                }
            } else {
                if (data != null) {
                    data.addAll(oldChatRooms);
                }
            }

            // Notified only after data is fully rebuilt, so the adapter never shows the cleared
            // intermediate state.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (swipeLayout != null) {
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }

            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }
        }
    }

    public void setPageSize(int pageSize) {
        // A page size of zero or less is ignored, which keeps the listener's current value.
        if (pageSize > 0) {
            if (endlessListViewScrollListener != null) {
                endlessListViewScrollListener.setPageSize(pageSize);
            }
        }
    }

    //endregion

    //region expand functions
    public void onLongClick(final Context context, final int position, ChatRoom selectedChatRoom) {
        // Builds the first dialog: an optional gray header holding the title (code 0) and a delete
        // entry with code 11. The room is stored in pendingDeleteChatRoom because expandHandler
        // receives only the code and the position.
        ArrayList<ExpandObject> expandObjects = new ArrayList<ExpandObject>();

        String title = selectedChatRoom.getTitle();
        if (Utilities.isNotEmpty(title)) {
            expandObjects.add(new ExpandObject(title, 0, R.color.light_gray, false));
        }
        expandObjects.add(new ExpandObject(getString(R.string.delete_chat), 11));
        pendingDeleteChatRoom = selectedChatRoom;

        Utilities.expandDialog(context, expandHandler, expandObjects, position, Gravity.CENTER);
    }

    public void clickOnDeleteChat(final Context context, final int position, ChatRoom selectedChatRoom) {
        // Builds the confirmation dialog. With a title such as Team A, the header reads the
        // delete_all_messages_from text followed by the quoted title and a question mark.
        // Confirming sends code 11 to secondExpandHandler.
        ArrayList<ExpandObject> expandObjects = new ArrayList<ExpandObject>();

        String title = selectedChatRoom.getTitle();
        if (Utilities.isNotEmpty(title)) {
            String strPart1 = context.getString(R.string.delete_all_messages_from);
            String newTitle = strPart1 + " \"" + title + "\"?";
            expandObjects.add(new ExpandObject(newTitle, 0, R.color.light_gray, false));
        }
        expandObjects.add(new ExpandObject(getString(R.string.delete), 11));
        pendingDeleteChatRoom = selectedChatRoom;
        Utilities.expandDialog(context, secondExpandHandler, expandObjects, position, Gravity.CENTER);
    }

    public void updateLocal(Context context) {
        try {
            if (adapter != null) {
                // Only redraws the list from data. Nothing is reloaded from the server.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    public void deleteChat(Context context, ChatRoom selectedChatRoom, int position) {
        // The room is removed locally before the server is told. If the list ends up empty, the
        // screen closes through finishChatRoomMulti, which also broadcasts the update.
        try {
            if (data != null) {
                ChatRoomUtilities.removeChatRoom(data, selectedChatRoom);
            }

            if (data != null && data.size() == 0) {
                finishChatRoomMulti();
            } else {
                updateLocal(context);
            }
        } catch(Exception ex) {
        }

        // Runs even when local removal threw, so the server call is always attempted.
        launchSetChatRoomParticipantStatusTask(context, selectedChatRoom);
    }

    public void launchSetChatRoomParticipantStatusTask(Context context, ChatRoom chatRoom) {
        SetChatRoomParticipantStatusTask setChatRoomParticipantStatusTask = new SetChatRoomParticipantStatusTask(context, chatRoom);
        setChatRoomParticipantStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets the current user's participant status to 0 for one room on the server, and reloads the
     * list when the server does not confirm.
     */
    public class SetChatRoomParticipantStatusTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private ChatRoom chatRoom;
        private Context context;

        public SetChatRoomParticipantStatusTask(Context aContext, ChatRoom aChatRoom) {
            context = aContext;
            chatRoom = aChatRoom;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> objects = null;
            try {
                //fill parameters
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parameters.put("chatRoomId", String.valueOf(chatRoom.getId()));
                parameters.put("status", String.valueOf(0));

                //submit to server
                String serverResponse;
                serverResponse = ServerUtilities.callServer("setChatRoomParticipantStatus", "POST", parameters, context);
                objects = ParseUtilities.parseSetChatRoomStatus(context, serverResponse);
            } catch (Exception e) {
            }
            return objects;
        }

        @Override
        protected void onPostExecute(final Map<String, Object> object) {
            // The check reloads the list when the call failed (null) or the status is not the
            // Integer 1, bringing back any row deleteChat removed locally.
            // Integer.valueOf(1).equals also handles a missing or non-Integer status without
            // throwing.
            if (object == null || !Integer.valueOf(1).equals(object.get("status"))) {
                refreshList(false);
            }
        }
    }

    //endregion

    //region handlers
    private static class ExpandHandler extends Handler {
        /**
         * Held through a WeakReference so that queued dialog messages do not keep the activity
         * alive. The handler receives the first dialog's choice and forwards keyID as the
         * position.
         */
        private final WeakReference<Activity> activity;

        public ExpandHandler(Activity activityWR) {
            activity = new WeakReference<Activity>(activityWR);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle data = msg.getData();
                if (data != null) {
                    Activity fromActivity = activity.get();
                    int keyCode = data.getInt("keyCode", -1);
                    int keyID = data.getInt("keyID", -1);

                    // Uses the room stored by onLongClick; keyCode 11 matches the delete entry added
                    // in onLongClick.
                    ChatRoom selectedChatRoom = ((ChatRoomMulti) fromActivity).pendingDeleteChatRoom;

                    // The header entry uses code 0, so it falls through the switch and does
                    // nothing.
                    switch (keyCode) {
                        case 11:
                            try {
                                ((ChatRoomMulti) fromActivity).clickOnDeleteChat(fromActivity, keyID, selectedChatRoom);
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            }
        }
    }

    private static class SecondExpandHandler extends Handler {
        /**
         * Held weakly like ExpandHandler. This handler receives the confirmation dialog's choice
         * and forwards keyID as the position.
         */
        private final WeakReference<Activity> activity;

        public SecondExpandHandler(Activity activityWR) {
            activity = new WeakReference<Activity>(activityWR);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle data = msg.getData();
                if (data != null) {
                    Activity fromActivity = activity.get();
                    int keyCode = data.getInt("keyCode", -1);
                    int keyID = data.getInt("keyID", -1);

                    // Uses the room stored by clickOnDeleteChat; here code 11 is the confirm button
                    // added in clickOnDeleteChat.
                    ChatRoom selectedChatRoom = ((ChatRoomMulti) fromActivity).pendingDeleteChatRoom;

                    // Only code 11, the confirm entry, acts, and it hands the stored room to
                    // deleteChat.
                    switch (keyCode) {
                        case 11:
                            try {
                                ((ChatRoomMulti) fromActivity).deleteChat(fromActivity, selectedChatRoom, keyID);
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            }
        }
    }

    //endregion

    @Override
    public void onDestroy() {
        // Unregistration failures are swallowed, which covers the early finish in onCreate, where
        // the receivers were never registered.
        super.onDestroy();

        try {
            unregisterReceiver(brMiniNotification);
            unregisterReceiver(brUpdateChat);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is routed through finishChatRoomMulti so the open flag is cleared and the
        // update broadcast is sent.
        finishChatRoomMulti();
    }

    public void finishChatRoomMulti() {
        // Clears the flag that onCreate set, then broadcasts an update tagged 5. Other listeners
        // refresh, while this activity's own receiver ignores that id. finishAfterTransition plays
        // the exit transition where the platform supports it.
        MySharedPreferences.setIsChatRoomMultiOpen(this, false);
        Utilities.broadcastUpdateChat(this, "com.dalvenia.android.BROADCAST_UPDATE_CHAT", 5);

        ActivityCompat.finishAfterTransition(this);
    }
}
