/*
 * Shows one page of chat rooms, buy (type 0) or sell (type 1), chosen by the extraType argument.
 * GetChatRoomsTask fetches pages from the server in the background. Page 1 is requested on
 * creation, on pull-to-refresh and by updateServer, and later pages by the endless-scroll
 * listener. Each answer is merged into the shared data list and its count is reported upward as a
 * badge. A generation counter drops answers overtaken by a newer page-1 request. On buy pages, a
 * long press starts a two-dialog delete flow through the two handlers, which ends in local removal
 * and a status call to the server.
 */
package com.dalvenia.android.chatroom;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.chat.ChatUtilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.ui.ProgressWheel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatRooms extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View emptyLayout = null;
    private Context context = null;
    private FragmentActivity activity = null;
    private ListView listView = null;
    public ArrayList<ChatRoom> data = null;
    private ChatRoomAdapter adapter = null;
    private SwipeRefreshLayout swipeLayout = null;
    private EndlessListViewScrollListener endlessListViewScrollListener = null;
    /**
     * Stays -1 until onCreateView reads the argument; the tasks, the click handling and the empty
     * text all branch on it.
     */
    private int type = -1;
    private ExpandHandler expandHandler = null;
    private SecondExpandHandler secondExpandHandler = null;
    /**
     * Room chosen by the last long press; both dialog handlers act on this room rather than on
     * whatever row now sits at the reported position.
     */
    private ChatRoom pendingDeleteChatRoom = null;
    private UpdateBadgeInterface updateBadgeInterface = null;
    private ProgressWheel progressWheel = null;
    /**
     * Time of the last accepted row click, used by the one-second guard against double taps.
     */
    private long lastClickTime = 0L;
    /**
     * Becomes true once the first load finishes, so the empty message is not shown before any
     * answer has arrived.
     */
    private boolean getChatRoomsTaskCalled = false;
    /**
     * Increased on every page-1 request. Each GetChatRoomsTask keeps the value it saw, and its
     * answer is dropped if the counter has moved on.
     */
    private int requestGeneration = 0;

    /**
     * Create a new chat room list fragment for the given type
     * (0 = buy, 1 = sell).
     */
    public static ChatRooms newInstance(int type) {
        ChatRooms f = new ChatRooms();

        // Supply the type as an argument.
        Bundle args = new Bundle();
        // Read back in onCreateView, which falls back to 0 (buy) if the argument is missing.
        args.putInt("extraType", type);
        f.setArguments(args);

        return f;
    }

    public interface UpdateBadgeInterface {
        public void updateBadge(int type, int badge);
    }

    public void setUpdateBadgeInterface(UpdateBadgeInterface updateBadgeInterface) {
        this.updateBadgeInterface = updateBadgeInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_rooms_layout, container, false);
        type = getArguments().getInt("extraType", 0);
        context = container.getContext();
        activity = super.getActivity();
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Starts disabled; the scroll listener turns it on and off through swipeLayoutEnabled.
        swipeLayout.setEnabled(false);

        data = new ArrayList<ChatRoom>();
        adapter = new ChatRoomAdapter(activity, data);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                long clickTime = System.currentTimeMillis();
                // A click is accepted only if more than 1000 ms have passed since the last
                // accepted one. Example: after a click accepted at 5000, a click at 5600 is
                // ignored and one at 6100 is accepted.
                if (clickTime - lastClickTime > 1000l) {
                    lastClickTime = clickTime;
                } else { return; }
                ChatRoom chatRoom = (ChatRoom) arg0.getItemAtPosition(position);
                // The progress footer added below has no item, so a click on it yields null and is
                // ignored. Type 0 opens a one-to-one chat and type 1 the multi-user room.
                if (chatRoom != null) {
                    if (type == 0) {
                        ChatUtilities.openChat(context, chatRoom);
                    } else if (type == 1) {
                        ChatRoomUtilities.openChatRoomMulti(context, chatRoom);
                    }
                }
            }
        });
        // Only buy pages offer the delete menu.
        if (type == 0) {
            listView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    if(adapter.getItem(position) != null) {
                        onLongClick(position, adapter.getItem(position));
                    }
                    // Returning true consumes the press, so no ordinary click follows it.
                    return true;
                }
            });
        }
        // Footer holding the progress wheel that is shown while a later page loads.
        View footer = inflater.inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) footer.findViewById(R.id.progressWheel);
        listView.addFooterView(footer);

        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true) {

            @Override
            public void onLoadMore(int pageNumber) {
                // Later pages keep the current generation, so if a refresh starts in the meantime,
                // their answers are discarded.
                launchGetChatRoomsTask(activity, pageNumber, true);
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
        // Created here on the main thread, so their messages are handled there.
        expandHandler = new ExpandHandler(ChatRooms.this);
        secondExpandHandler = new SecondExpandHandler(ChatRooms.this);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        // First load: page 1, with the refresh spinner.
        refreshList(true);
        return view;
    }

    /**
     * Receives the choice made in the long-press menu. It holds the fragment only weakly, so a
     * pending message does not keep a closed fragment in memory.
     */
    private static class ExpandHandler extends Handler {

        private final WeakReference<Fragment> fragment;

        public ExpandHandler(Fragment fragment) {
            super();
            this.fragment = new WeakReference<Fragment>(fragment);
        }

        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    Fragment fragment = this.fragment.get();
                    int keyCode = bundle.getInt("keyCode", -1);
                    int keyId = bundle.getInt("keyID", -1);
                    // keyID is the list position passed to expandDialog. keyCode 11 is the delete
                    // entry added in onLongClick and clickOnDeleteChat. The room is the one stored
                    // by onLongClick, since a refresh may have moved the rows.
                    ChatRoom chatRoom = ((ChatRooms) fragment).pendingDeleteChatRoom;
                    // Only key 11 acts; every other entry is ignored.
                    if (keyCode == 11) {
                        try {
                            ((ChatRooms) fragment).clickOnDeleteChat(keyId, chatRoom);
                        }
                        catch (Exception e) { }
                    }
                }
            }
        }
    }

    /**
     * Receives the answer from the confirmation menu opened by clickOnDeleteChat; key 11 there
     * deletes the pending room.
     */
    private static class SecondExpandHandler extends Handler {

        private final WeakReference<Fragment> fragment;

        public SecondExpandHandler(Fragment fragment) {
            super();
            this.fragment = new WeakReference<Fragment>(fragment);
        }

        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    Fragment fragment = this.fragment.get();
                    int keyCode = bundle.getInt("keyCode", -1);
                    int keyId = bundle.getInt("keyID", -1);
                    ChatRoom chatRoom = ((ChatRooms) fragment).pendingDeleteChatRoom;
                    if (keyCode == 11) {
                        try {
                            ((ChatRooms) fragment).deleteChat(fragment.getContext(), chatRoom, keyId);
                        }
                        catch (Exception e) { }
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshList(true);
    }

    /**
     * Resets the endless-scroll listener, then loads page 1; withRefresh decides whether the swipe
     * spinner is shown.
     */
    public void refreshList(boolean withRefresh) {
        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.reset();
        }
        launchGetChatRoomsTask(activity, 1, withRefresh);
    }

    public void launchGetChatRoomsTask(Context context, int pageNumber, boolean withRefresh) {
        // Only page-1 requests start a new generation, so two later-page loads in the same
        // generation are both applied.
        if (pageNumber == 1) {
            requestGeneration++;
        }
        // Runs on the thread pool, so several loads can be in flight at once; the generation check
        // decides which answers count.
        new GetChatRoomsTask(context, pageNumber, withRefresh).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetChatRoomsTask extends AsyncTask<Void, Void, Object[]> {

        private int pageNumber;
        private Context context;
        boolean withRefresh = true;
        private int generation;
        private boolean failed = false;

        public GetChatRoomsTask(Context context, int pageNumber, boolean withRefresh) {
            this.context = context;
            this.pageNumber = pageNumber;
            this.withRefresh = withRefresh;
            // Captured when the task is built, then compared in onPostExecute.
            this.generation = requestGeneration;
        }

        @Override
        protected void onPreExecute() {
            if (pageNumber == 1) {
                // Page 1 shows the swipe spinner only when asked to and when it is not already
                // spinning; later pages show the footer wheel instead. The spinner is switched on
                // from a posted runnable rather than directly.
                if (withRefresh) {
                    if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                        final ChatRooms self = ChatRooms.this;
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                self.swipeLayout.setRefreshing(true);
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

        @Override
        protected Object[] doInBackground(Void... nothing) {
            // {server time, chat rooms, badge, page size}
            Object[] lastArray = {null, null, 0, 10};
            // If an exception is thrown, these defaults are returned, and onPostExecute then
            // reports a badge of 0 and a page size of 10.
            try {
                Map<String, String> param = new HashMap<String, String>();
                param.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                param.put("pageNumber", String.valueOf(pageNumber));
                param.put("type", String.valueOf(type));
                // parentId and parentType are always sent as 0.
                param.put("parentId", String.valueOf(0L));
                param.put("parentType", String.valueOf(0L));

                String json = ServerUtilities.callServer("getChatRooms", "GET", param, context);
                // An empty answer marks the load as failed, which makes onPostExecute keep the old
                // rows; the answer is still handed to the parser.
                failed = !Utilities.isNotEmpty(json);
                lastArray = ParseUtilities.parseChatRooms(context, json);
            } catch (Exception e) {
                failed = true;
                Utilities.logCat("Exception", e);
            }
            return lastArray;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            // Drops answers from loads overtaken by a newer page-1 request. Example: refresh A
            // takes generation 4, then refresh B raises it to 5; when A finishes later it returns
            // here, so its rows and badge are skipped and B clears the spinner.
            if (generation != requestGeneration) {
                return;
            }
            ArrayList<ChatRoom> resultData = null;
            String newServerTimeStamp = null;
            // Each slot is cast inside its own try, so one bad slot does not stop the others from
            // being used.
            if (result != null && result.length > 0) {
                try { newServerTimeStamp = (String) result[0]; if (adapter != null) { adapter.setServerTime(newServerTimeStamp); } } catch (Exception e) { }
                // setPageSize ignores values of 0 or less.
                try { int pageSize = (int) result[3]; setPageSize(pageSize); } catch (Exception e) { }
                try {
                    int badge = (int) result[2];
                    if (updateBadgeInterface != null) {
                        // Reported with every accepted answer, whether for page 1 or a later page.
                        updateBadgeInterface.updateBadge(type, badge);
                    }
                }
                catch (Exception e) { }
                try { resultData = (ArrayList<ChatRoom>) result[1]; } catch (Exception e) { }

            }
            // Existing rows are copied aside and data is refilled in place, because the adapter
            // holds this same list. Page 1 replaces the contents, and later pages keep the old
            // rows and append. Example: 10 rows plus a 10-row page 2 gives 20 rows, while a 4-row
            // page 1 gives 4. If page 1 comes back empty, the list ends up empty, while a failed
            // request keeps the old rows.
            ArrayList<ChatRoom> temp = new ArrayList<ChatRoom>();
            if (data != null) {
                temp.addAll(data);
                data.clear();
            }
            if (pageNumber == 1 && data == null) {
                data = new ArrayList<ChatRoom>();
            }
            if (resultData != null && resultData.size() > 0) {
                if (pageNumber != 1 && data != null) {
                    data.addAll(temp);
                }
                if (data != null) {
                    data.addAll(resultData);
                }
            }
            else {
                if ((pageNumber != 1 || failed) && data != null) {
                    data.addAll(temp);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Records that an answer has arrived, which enables the empty message.
            getChatRoomsTaskCalled = true;
            setEmptyView();
            // Both loading indicators are cleared, whichever kind of load this was.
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
        if (pageSize > 0) {
            if (endlessListViewScrollListener != null) {
                endlessListViewScrollListener.setPageSize(pageSize);
            }
        }
    }

    /**
     * Shows this type's empty message only when the list is empty and a load has finished; in
     * every other case the empty layout stays invisible.
     */
    public void setEmptyView() {
        try {
            if (data == null || data.size() == 0) {
                if (emptyLayout != null) {
                    if (getChatRoomsTaskCalled) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        TextView title = (TextView) emptyLayout.findViewById(R.id.title);
                        TextView subTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
                        if (type == 0) {
                            title.setText(getString(R.string.el_chat_rooms_buy_title));
                            subTitle.setText(getString(R.string.el_chat_rooms_buy_subtitle));
                        }
                        else {
                            title.setText(getString(R.string.el_chat_rooms_sell_title));
                            subTitle.setText(getString(R.string.el_chat_rooms_sell_subtitle));
                        }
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
        } catch (Exception e) { }
    }

    /**
     * Passes a non-negative count to the listener under this page's type; failures are only
     * logged.
     */
    public void updateBadge(int badge) {
        try {
            if (badge >= 0) {
                if (updateBadgeInterface != null) {
                    updateBadgeInterface.updateBadge(type, badge);
                }
            }
        } catch (Exception e) {
            Utilities.logCat("updateBadge", e);
        }
    }

    /**
     * Redraws the current rows and the empty state without contacting the server.
     */
    public void updateLocal(Context context) {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            setEmptyView();
        }
        catch (Exception e) { }
    }

    public void updateServer(Context context) {
        try {
            // Reloads page 1 without showing the swipe spinner.
            refreshList(false);
        }
        catch (Exception e) { }
    }

    /**
     * Builds a menu with the room title as its first entry, when the title is not empty, followed
     * by a delete entry with key 11. The room is stored before the dialog opens so that the
     * handler can find it.
     */
    public void onLongClick(int position, ChatRoom item) {
        ArrayList<ExpandObject> expandObjects = new ArrayList<ExpandObject>();
        if (Utilities.isNotEmpty(item.getTitle())) {
            expandObjects.add(new ExpandObject(item.getTitle(), 0, R.color.light_gray, false));
        }
        expandObjects.add(new ExpandObject(getString(R.string.delete_chat), 11));
        pendingDeleteChatRoom = item;
        Utilities.expandDialog(context, expandHandler, expandObjects, position, Gravity.CENTER);
    }

    /**
     * Second step: a confirmation menu whose first entry asks about deleting all messages of the
     * room. Its key-11 entry is routed to secondExpandHandler.
     */
    public void clickOnDeleteChat(int position, ChatRoom item) {
        ArrayList<ExpandObject> expandObjects = new ArrayList<ExpandObject>();
        if (Utilities.isNotEmpty(item.getTitle())) {
            String title = context.getString(R.string.delete_all_messages_from) + " \"" + item.getTitle() + "\"?";
            expandObjects.add(new ExpandObject(title, 0, R.color.light_gray, false));
        }
        expandObjects.add(new ExpandObject(getString(R.string.delete), 11));
        Utilities.expandDialog(context, secondExpandHandler, expandObjects, position, Gravity.CENTER);
    }

    /**
     * Removes the room from the list and redraws at once, then tells the server; the server call
     * runs even if the local removal throws.
     */
    public void deleteChat(Context context, ChatRoom item, int position) {
        try {
            if (data != null) {
                ChatRoomUtilities.removeChatRoom(data, item);
            }
            updateLocal(context);
        }
        catch (Exception e) { }
        launchSetChatRoomParticipantStatusTask(context, item);
    }

    public void launchSetChatRoomParticipantStatusTask(Context context, ChatRoom chatRoom) {
        SetChatRoomParticipantStatusTask setChatRoomParticipantStatusTask = new SetChatRoomParticipantStatusTask(context, chatRoom);
        setChatRoomParticipantStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class SetChatRoomParticipantStatusTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context;
        private ChatRoom chatRoom;

        public SetChatRoomParticipantStatusTask(Context context, ChatRoom chatRoom) {
            this.context = context;
            this.chatRoom = chatRoom;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Map<String, Object> doInBackground(Void... nothing) {
            Map<String, Object> result = null;
            try {
                Map<String, String> param = new HashMap<String, String>();
                param.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                param.put("chatRoomId", String.valueOf(chatRoom.getId()));
                // Sends status 0 for this user in this chat room. onPostExecute reloads the list
                // unless the server answers status 1.
                param.put("status", String.valueOf(0));

                String serverJson = ServerUtilities.callServer("setChatRoomParticipantStatus", "POST", param, context);
                result = ParseUtilities.parseSetChatRoomStatus(context, serverJson);
            } catch (Exception e) { }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            // A null result, which any exception in doInBackground leaves behind, also triggers
            // the reload, so the list is fetched again from the server.
            if (result == null || !Integer.valueOf(1).equals(result.get("status"))) {
                refreshList(false);
            }
        }

    }
    
}
