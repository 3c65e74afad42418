/*
 * Runs one chat screen. It reads a room and an optional target id from the intent, fetches the
 * full room, and only when a room with a usable id comes back does it enable the compose box and
 * load messages. GetChatRoomTask hands its result to updateChatRoom, which starts GetMessagesTask.
 * That task adds date headers off the main thread and puts each page at the front of the shared
 * data list the ChatAdapter shows. Scrolling to the top raises globalPage and fetches an older
 * page, sending adds a local row and posts it with SendMessageTask, and a broadcast for the open
 * room reloads from page 1.
 */
package com.dalvenia.android.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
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
import com.dalvenia.android.chatroom.ChatRoom;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.notifications.MiniNotification;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.product.ProductInfo;
import com.dalvenia.android.profile.ProfileUtilities;
import com.dalvenia.android.ui.IconColorChanger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Implements ChatAdapterCallBack so the adapter can pass row long clicks to onMessageLongClick.
 */
public class Chat extends Activity implements ChatAdapter.ChatAdapterCallBack {

    /**
     * Kept so the anonymous listeners can pass the activity itself rather than the listener
     * object.
     */
    private Activity activity = this;

    // 2- Variables
    public static final float CHAT_ROOM_MEDIA_SIZE = 35f;
    private RelativeLayout barLayout , backLayout,moreLayout;
    private CircleRectView picture;
    private TextView firstLine,secondLine;

    /**
     * True while a page request is outstanding. onScroll starts no new page while it is set, and
     * clears it only once the adjusted row count grows past previousTotal to a whole multiple of
     * pageSize.
     */
    private boolean loading = false;
    /**
     * Page numbers start at 1, and page 1 means a full reload: the tasks clear data and headers
     * when a page 1 result arrives.
     */
    private int globalPage = 1;
    private int visibleThreshold = 0;
    /**
     * Adjusted row count at which loading was last cleared; refreshList puts it back to 0 so the
     * count can climb again from an empty list.
     */
    private int previousTotal = 0;
    /**
     * Messages per server page, replaced by each GetMessagesTask result through setPageSize.
     * onScroll asks for more only when the adjusted count divides evenly by it, so a short page
     * ends further requests.
     */
    private int pageSize = 10;
    /**
     * Lets only the first page 1 request show the spinner; later page 1 reloads started by
     * refreshList run without it.
     */
    private boolean getMessagesAlreadyCalled = false;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Rows shown by the adapter. GetMessagesTask inserts each page at index 0 and clickOnSend adds
     * at the end, so older rows sit above newer ones.
     */
    private ArrayList<Message> data;
    private ListView listView;
    /**
     * Header texts already in the list. Pages after the first copy them so an older page does not
     * repeat a date header, and their count is left out of the paging count.
     */
    private TreeSet<String> headers;
    private ImageView backButton,moreIV,sendIV;
    private EditText inputMessage;

    private ChatAdapter adapter;
    private ChatRoom chatRoom = null;
    /**
     * Id from the intent, -1 when absent. It is sent to getChatRoom, and when positive it wins
     * over the room's own user id in openViewProfile.
     */
    private long targetId = -1;
    private MiniUser myMiniUser = null;

    /**
     * One time stamp shared by the bar and the more button, so a tap on either ignores taps on
     * both for the next 1000 ms.
     */
    private long lastClickTime = 0;

    /**
     * Receives the choices made in the copy dialog and in the more-menu dialog.
     */
    private ExpandHandler expandHandler = null;

    /**
     * Messages sent on this screen since the last refreshList. They are in data but in no server
     * page, so onScroll subtracts them.
     */
    private int numOfMessagesISent = 0;

    /**
     * Opens the product page for the room's parent, passing the header picture as the view.
     * Nothing happens when there is no room or the parent id is -1, and errors are swallowed.
     */
    public void openProductInfo(){
        try{
            if(chatRoom!=null && chatRoom.getParentId()!=-1){
                ProductInfo.navigate(this,picture,null,chatRoom.getParentId(),false);
            }
        }catch (Exception e){}
    }

    public void openViewProfile(){
        try{
            // The intent's targetId is used when positive, else the room's user id; -1 from both
            // means no profile is opened.
            long miniUserId = targetId>0 ? targetId : (chatRoom!=null && chatRoom.getMiniUserId()!=-1 ? chatRoom.getMiniUserId() : -1);
            if(miniUserId!=-1){
                ProfileUtilities.openViewProfile(this,null,miniUserId);
            }
        }catch (Exception e){}
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig to the base resources before the
        // layout is inflated, so the views are built with it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        // Android requires window features to be requested before setContentView, which is why the
        // transition setup runs first.
        setupWindowAnimations();
        setContentView(R.layout.chat_layout);

        Utilities.handleWindow(activity, getWindow());

        // When there are no extras, finishChat starts the exit and onCreate stops there.
        if(getIntent().getExtras()!=null){
            chatRoom = getIntent().getParcelableExtra("extraChatRoom");

            // A missing room extra becomes a new ChatRoom, so the code below can read its fields
            // without null checks.
            if(chatRoom==null){
                chatRoom = new ChatRoom();
            }

            targetId = getIntent().getLongExtra("extraTargetId",-1);
        }
        else {
            finishChat();
            return;
        }

        myMiniUser = MySharedPreferences.getMiniUser(this);

        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Pull to refresh is off; the tasks use the layout only as a progress spinner.
        swipeLayout.setEnabled(false);


        backButton = findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));

        backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        picture = findViewById(R.id.picture);

        barLayout = findViewById(R.id.barLayout);

        barLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long timeStamp = System.currentTimeMillis();
                // Debounce: a second tap within 1000 ms of the last accepted tap on the bar or the
                // more button is dropped.
                if(timeStamp-lastClickTime>1000){
                    lastClickTime = timeStamp;
                    openViewProfile();
                }
            }
        });

        moreIV = findViewById(R.id.moreIV);
        moreIV.setBackground(IconColorChanger.convertBitmapToDrawable(this,IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary),this, R.drawable.three_dots_vertical_full_white)));

        moreLayout = findViewById(R.id.moreLayout);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long timeStamp = System.currentTimeMillis();
                if(timeStamp-lastClickTime>1000){
                    lastClickTime = timeStamp;
                    onMoreClick(activity);
                }
            }
        });

        /** Load ChatRoom Media */
        Media media = chatRoom.getMedia();
        // A room without media still passes a Media object to getMediaUrl, so the load below
        // always has an ImageCache to read.
        if(media==null){
            media = new Media();
        }
        ImageCache local = ImageUtilities.getMediaUrl(this,media);
        // Loads the room picture into a square of CHAT_ROOM_MEDIA_SIZE dp, only ever shrinking and
        // center cropping. Placeholder and error drawables cover loading and failure.
        RequestCreator rc = Dalvenia.picasso
                .load(local.getUrl())
                .resize(Utilities.dpToPx(this, CHAT_ROOM_MEDIA_SIZE), Utilities.dpToPx(this, CHAT_ROOM_MEDIA_SIZE)).onlyScaleDown().centerCrop()
                .placeholder(R.drawable.place_holder_user)
                .error(R.drawable.place_holder_user_error);
        // skip caches when the image is not served from cache
        if (!local.getFromCache())
            rc = rc.networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE);
        rc.into(picture);

        /** Load ChatRoom Texts */
        firstLine = findViewById(R.id.firstLine);
        // Title and details replace the layout text only when not empty.
        if (Utilities.isNotEmpty(chatRoom.getTitle())) {
            firstLine.setText(chatRoom.getTitle());
        }
        secondLine = findViewById(R.id.secondLine);
        if(Utilities.isNotEmpty(chatRoom.getDetails())){
            secondLine.setText(chatRoom.getDetails());
        }


        sendIV = findViewById(R.id.sendIV);
        sendIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the input text at tap time and hands it to clickOnSend, which trims and
                // clears it.
                clickOnSend(activity, inputMessage.getText().toString());
            }
        });

        inputMessage = findViewById(R.id.inputMessage);

        // Sending stays off until updateChatRoom accepts a room, because buildMessage stamps every
        // message with chatRoom.getId().
        unlockUI(false);

        data = new ArrayList<>();
        headers = new TreeSet<>();

        listView = findViewById(R.id.listView);
        // The last argument is true exactly when the intent carried no positive target id.
        adapter = new ChatAdapter(activity,data,this,targetId<=0);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Worked case with pageSize 10. Page 1 brings 10 messages and 2 headers, and the
                // user has sent 1, so there are 13 rows and 3 extra items, giving 10. With loading
                // true from updateChatRoom, 10 > previousTotal 0 and 10 % 10 == 0 clear it and set
                // previousTotal to 10. Scrolling to the top then requests page 2. If page 2 brings
                // 4 messages the count is 14, not a multiple of 10, so no further page is asked
                // for.
                if (listView != null && listView.getChildCount() > 0) {
                    // check if we reached the top of the list
                    boolean loadMore = ((listView.getFirstVisiblePosition()==0)? true : false) &&
                            ((listView.getChildAt(0).getTop()==0)?true : false);
                    // leave out own sent messages and date headers from the paging count
                    int extraItems = numOfMessagesISent+headers.size();
                    // The subtraction only happens when rows exceed the extras, so the count never
                    // goes to zero or below here.
                    if (totalItemCount > extraItems) {
                        totalItemCount -= extraItems;
                    }
                    if (loading) {
                        if (totalItemCount > previousTotal && totalItemCount%pageSize==0) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (loadMore && !loading && totalItemCount % pageSize == 0) {
                        loading = true;
                        globalPage++;
                        launchGetMessagesTask(activity);
                    }
                }
            }
        });

        listView.setAdapter(adapter);

        try {
            // The white background set here is switched to transparent in finishChat before the
            // exit transition.
            getWindow().getDecorView().setBackgroundResource(R.color.white);
        } catch (Exception ignore) {}

        /** Receiver */
        try{
            // Room updates arrive through this receiver for as long as the activity lives;
            // onDestroy unregisters it.
            registerReceiver(brMiniNotification,  new IntentFilter("com.dalvenia.android.BROADCAST_MINI_NOTIFICATION"));
        }catch (Exception ignore){}

        expandHandler = new ExpandHandler(this);
        // Starts the chain: room fetch, then updateChatRoom, then the first message page.
        launchGetChatRoomTask(this,chatRoom);

        // Shared preference flags: the chat is marked open and background notification receipt is
        // turned off; finishChat clears the open flag.
        MySharedPreferences.setReceiveNotificationsWhileAppInBg(this,false);
        MySharedPreferences.setIsChatOpen(this,true);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Copies the message text as plain text labelled "text" and shows a toast; any failure, such
     * as a null message, is swallowed.
     */
    public void copyToClipboard(Context context, Message message){
        try{
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text",message.getText());
            clipboard.setPrimaryClip(clip);
            Utilities.toast(context,context.getString(R.string.copied),true);
        }catch (Exception ignore){}
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        try{
            // When onCreate returned early through finishChat the receiver was never registered,
            // and the exception from unregistering is caught here.
            unregisterReceiver(brMiniNotification);
        }catch (Exception ignore){}

    }

    /**
     * Reload from page 1. loading is set so onScroll asks for no older page until page 1 lands,
     * and a successful page 1 clears data and headers before its rows are added.
     */
    public void refreshList(){
        numOfMessagesISent = 0;
        previousTotal = 0;
        globalPage = 1;
        loading = true;
        launchGetMessagesTask(this);
    }


    /**
     * Tints the send icon in the primary color when enabled and light gray when not, and turns
     * both the icon and the input on or off.
     */
    public void unlockUI(boolean enabled){
        if(enabled){
            sendIV.setBackground(IconColorChanger.convertBitmapToDrawable(this,IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary),this, R.drawable.send_full_white)));
        }
        else {
            sendIV.setBackground(IconColorChanger.convertBitmapToDrawable(this,IconColorChanger.getBitmapByColor(getResources().getColor(R.color.light_gray),this, R.drawable.send_full_white)));
        }

        sendIV.setEnabled(enabled);
        inputMessage.setEnabled(enabled);
    }

    /**
     * Sets stack-from-bottom only when the content overflows. It measures each row unconstrained
     * and sums heights until they pass the screen height minus the top row and compose area. With
     * 1600 px free and 200 px rows, the ninth row reaches 1800 px and sets it true. Fewer rows
     * leave the list stacked from the top.
     */
    public void updateStackFromBottom(ListView listView) {
        try{

            int listViewHeight = Utilities.getHeightPx(this) - (getResources().getDimensionPixelOffset(R.dimen.row_top_size) + getResources().getDimensionPixelOffset(R.dimen.message_compose_size));

            boolean stackFromBottom = false;
            if (adapter != null) {
                int totalHeight = 0;
                for (int i = 0; i < adapter.getCount(); i++) {
                    View listItem = adapter.getView(i, null, listView);
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalHeight += listItem.getMeasuredHeight();
                    if (totalHeight > listViewHeight) {
                        stackFromBottom = true;
                        break;
                    }
                }
            }
            if (listView != null) {
                listView.setStackFromBottom(stackFromBottom);
            }
        }catch (Exception ignored){}
    }

    public void launchGetChatRoomTask(Context context, ChatRoom chatRoom){
        GetChatRoomTask task = new GetChatRoomTask(context,chatRoom);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public void updateChatRoom(Context context, ChatRoom chatRoom){
        // A null room or id -1 means nothing usable came back: only the spinner is stopped and the
        // screen stays locked.
        if(chatRoom==null || chatRoom.getId()==-1){
            if(swipeLayout!=null && swipeLayout.isRefreshing()){
                swipeLayout.setRefreshing(false);
            }
        }
        else {
            this.chatRoom = chatRoom;

            unlockUI(true);
            try{
                // Gives the adapter the fetched room in place of the one from the intent.
                adapter.setChatRoom(this.chatRoom);
            }catch (Exception ignore){}

            // Messages are fetched only after a valid room is known, because GetMessagesTask reads
            // chatRoom.getId(). As in refreshList, loading is set so onScroll waits for page 1.
            loading = true;
            launchGetMessagesTask(context);
        }
    }

    public void launchGetMessagesTask(Context context){
        // A new task each time. It captures globalPage when constructed, so later changes to
        // globalPage do not alter the page it fetches.
        GetMessagesTask task = new GetMessagesTask(context);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setPageSize(int pageSize){
        // Values of 0 or less are ignored; onScroll takes a remainder by pageSize, which would
        // throw on zero.
        if(pageSize > 0){
            this.pageSize = pageSize;
        }
    }

    public void clickOnSend(Context context, String text){

        // The emptiness check runs on the raw text, and the trimmed text is what is shown and
        // sent.
        if(Utilities.isNotEmpty(text)){

            text = text.trim();

            Message message = buildMessage(text);

            if(adapter!=null && data!=null){

                // The message is shown before the server answers. SendMessageTask only reports
                // failures, so the row stays either way.
                data.add(message);
                updateStackFromBottom(listView);

                adapter.setAnimationsLocked(false);
                adapter.notifyDataSetChanged();

            }
            if(message!=null){
                launchSendMessageTask(context,message);
            }
            if(inputMessage!=null){
                inputMessage.setText("");
            }
            // Counted so onScroll keeps this row out of the paging count until the next
            // refreshList.
            numOfMessagesISent++;

        }

    }

    /**
     * Uses the current room id, the regular type, the current time in milliseconds as a string,
     * and the user stored in shared preferences.
     */
    public Message buildMessage(String text){
        Message tmp = new Message();
        tmp.setChatRoomId(chatRoom.getId());
        tmp.setType(Message.TYPE_REGULAR);
        tmp.setDate(String.valueOf(System.currentTimeMillis()));
        tmp.setText(text);
        tmp.setMiniUser(myMiniUser);

        return tmp;
    }

    public void launchSendMessageTask(Context context, Message message){
        SendMessageTask task = new SendMessageTask(context,message);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onMessageLongClick(Context context,Message message,int position){
        ArrayList<ExpandObject> list = new ArrayList<>();
        list.add(new ExpandObject(getString(R.string.copy),18));

        Utilities.expandDialog(context,expandHandler,list,position,17);
    }

    /**
     * Codes 40 and 21 match the profile and product cases in ExpandHandler; position -1 because no
     * row is involved.
     */
    public void onMoreClick(Context context ){
        ArrayList<ExpandObject> list = new ArrayList<>();

        list.add(new ExpandObject(getString(R.string.view_profile),40));
        list.add(new ExpandObject(getString(R.string.view_product),21));

        Utilities.expandDialog(context,expandHandler,list,-1,17);
    }

    @Override
    public void onBackPressed(){
        finishChat();
    }

    /**
     * Shared exit path for back presses and a missing intent. It makes the window transparent,
     * clears the chat-open flag, broadcasts the update-chat action with 4, and finishes after any
     * transition.
     */
    public void finishChat(){

        try {
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        } catch (Exception ignore) {}

        MySharedPreferences.setIsChatOpen(this,false);
        Utilities.broadcastUpdateChat(this,"com.dalvenia.android.BROADCAST_UPDATE_CHAT",4);
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Static, holding the activity through a WeakReference, so queued dialog results do not keep a
     * closed Chat in memory.
     */
    private static class ExpandHandler extends android.os.Handler {
        private final WeakReference<Activity> activity;

        public ExpandHandler(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg != null) {
                Bundle bundle = msg.getData();
                if(bundle!=null) {
                    Activity activity = this.activity.get();
                    // keyCode picks the action; keyID is the row position from onMessageLongClick,
                    // or -1 from the more menu.
                    int resultCode = bundle.getInt("keyCode", -1);
                    int position = bundle.getInt("keyID", -1);
                    try {
                        switch (resultCode) {
                            case 18:
                                try{
                                    // The position indexes data directly, header rows included; an
                                    // out-of-range index or a cleared reference throws and is
                                    // swallowed.
                                    Message message = ((Chat)activity).data.get(position);
                                    ((Chat)activity).copyToClipboard(activity,message);
                                }catch (Exception ignore){}
                                break;
                            case 40:
                                try{
                                    ((Chat)activity).openViewProfile();
                                }catch (Exception ignore){}
                                break;
                            case 21:
                                try{
                                    ((Chat)activity).openProductInfo();
                                }catch (Exception ignore){}
                                break;
                        }
                    } catch (Exception ignore) {}
                }
            }
        }
    }

    /*
    ************************************************************************************
    * CallBacks from internet
    * ************************************************************************************
    * ************************************************************************************
    * ************************************************************************************
    * ********************************************************************************************
    * ********************************************************************************************
    * ********************************************************************************************
    */

    public class GetChatRoomTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private ChatRoom chatRoom;
        public GetChatRoomTask(Context context , ChatRoom chatRoom){
            this.context = context;
            this.chatRoom = chatRoom;
        }

        @Override
        protected void onPreExecute() {
            if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                // Posting with no delay defers setRefreshing to a later pass of the main looper
                // instead of calling it inside onPreExecute.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }, 0);
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {

            // If the call or parse throws, result[1] stays null. onPostExecute then passes null to
            // updateChatRoom, which stops the spinner.
            Object[] result = new Object[]{1,null};
            try {

                Map<String, String> parameters = new HashMap<>();
                // All five values go as strings, -1 ones included.
                parameters.put("id", String.valueOf(chatRoom.getId()));
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parameters.put("targetId", String.valueOf(targetId));
                parameters.put("parentId", String.valueOf(chatRoom.getParentId()));
                parameters.put("parentType", String.valueOf(chatRoom.getParentType()));

                String json = null;
                json = ServerUtilities.callServer("getChatRoom", "POST", parameters, context);
                result = ParseUtilities.parseGetChatRoom(context, json);

            } catch (Exception ignored) {
            }

            return result;

        }

        @Override
        protected void onPostExecute(Object[] result) {

            // Any non-empty result passes spinner handling to updateChatRoom. It stops the spinner
            // when no room came back, or leaves it running for GetMessagesTask.
            boolean needToStopProgress = true;
            if (result != null && result.length > 0) {
                try{
                    int status = -1;
                    status = (Integer) result[0];
                }catch (Exception ignore){}

                try{
                    // If result[1] is not a ChatRoom the cast throws, needToStopProgress stays
                    // true, and the spinner is stopped below.
                    ChatRoom chatRoom = (ChatRoom) result[1];
                    updateChatRoom(context,chatRoom);
                    needToStopProgress = false;
                }catch (Exception ignore){}
            }

            if(needToStopProgress){
                if (swipeLayout != null && swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }

        }
    }

    public class GetMessagesTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        /**
         * Index of the last row of the fetched page; after the rows are inserted at the front, it
         * is used to scroll back to where the reader was.
         */
        private int position = 0;
        private final int page;
        private final TreeSet<String> pageHeaders;
        private boolean failed = false;


        public GetMessagesTask(Context context){
            this.context = context;
            this.page = globalPage;
            // Page 1 starts with an empty header set because a successful reload replaces
            // everything. Later pages copy the shared set so headers already on screen are not
            // repeated.
            this.pageHeaders = (page==1 || headers==null) ? new TreeSet<String>() : new TreeSet<>(headers);
        }

        @Override
        protected void onPreExecute() {

            // The spinner shows for the first page 1 request and for every older page, but not for
            // page 1 reloads after that.
            if ((!getMessagesAlreadyCalled && globalPage == 1) || globalPage != 1) {

                if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            }
            getMessagesAlreadyCalled = true;
        }

        @Override
        protected Object[] doInBackground(Void... params) {

            // Defaults used if the call throws before parsing: no server time, no messages, page
            // size 10 and last-seen id -1.
            Object[] result = new Object[]{null,null,10,-1L};
            try {

                Map<String, String> parameters = new HashMap<>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parameters.put("chatRoomId", String.valueOf(chatRoom.getId()));
                parameters.put("pageNumber", String.valueOf(page));

                String json = null;
                json = ServerUtilities.callServer("getMessages", "GET", parameters, context);
                // An empty response is marked failed even though parsing still runs below.
                failed = !Utilities.isNotEmpty(json);
                result = ParseUtilities.parseGetMessages(context, json);

                /** Insert date headers between messages */

                if(result!=null && result.length>0){
                    ArrayList<Message> messages = (ArrayList<Message>) result[1];
                    if(messages!=null && messages.size()>0){

                        // Worked case: messages A on one day, then B. At i=0, header H1 goes in
                        // and the list is H1, A, B. At i=1, A is visited again with H1 as its
                        // predecessor, but H1's text is already in pageHeaders, so nothing is
                        // added. At i=2, if isMessageNeedHeader says B needs one, H2 goes in,
                        // giving H1, A, H2, B. Then i=3 revisits B.
                        for(int i=0;i<messages.size();i++){
                            Message mm = messages.get(i);
                            // type 2 is the last-seen marker
                            if(mm!=null && mm.getType()!=2){
                                boolean needToAddHeader = false;
                                if(i>0){
                                    Message before = messages.get(i-1);
                                    needToAddHeader = ChatUtilities.isMessageNeedHeader(context,before.getDate(),mm.getDate(),before.getType());
                                }
                                if(i==0 || needToAddHeader){
                                    String header = ChatUtilities.getHeaderView(context,mm.getDate(),(String)result[0]);
                                    if(!pageHeaders.contains(header)){
                                        pageHeaders.add(header);
                                        Message tempHeader = new Message();
                                        tempHeader.setType(Message.TYPE_HEADER);
                                        tempHeader.setDate(mm.getDate());
                                        messages.add(i,tempHeader);
                                    }
                                }
                            }
                        }

                        // Writes the list back; the headers were inserted into the same object.
                        result[1] = messages;
                    }
                }

            } catch (Exception ignored) {
                // Any exception, including a bad cast of result[1], marks the page as failed so
                // onPostExecute keeps the current rows.
                failed = true;
            }

            return result;

        }

        @Override
        protected void onPostExecute(Object[] result) {

            String time = null;
            if(result!=null && result.length>0) {

                try {
                    time = (String) result[0];
                    if(adapter!=null){
                        adapter.setServerTime(time);
                    }
                } catch (Exception ignore) {
                }

                try {
                    // The server's page size replaces the default; a missing or non-int value
                    // throws and leaves pageSize unchanged.
                    int pageSize = (int) result[2];
                    setPageSize(pageSize);
                } catch (Exception ignore) {
                }
            }

            ArrayList<Message> list = null;
            if(result!=null && result.length>0) {
                try {
                    list = (ArrayList<Message>) result[1];
                } catch (Exception ignore) {
                }
                try {
                    long lastSeenMessageId = (long) result[3];
                    if(adapter!=null){
                        adapter.setLastSeenMessageId(lastSeenMessageId);
                    }
                } catch (Exception ignore) {}
            }

            // Only a successful page 1 clears data and headers, so a failed reload keeps the rows
            // already on screen.
            if(page==1 && !failed){
                if(data==null){
                    data = new ArrayList<>();
                }
                else {
                    data.clear();
                }
                if(headers==null){
                    headers = new TreeSet<>();
                }
                else {
                    headers.clear();
                }
            }
            // Headers from a failed page are not merged, so they cannot block the same headers
            // when the page is fetched again.
            if(!failed && headers!=null){
                headers.addAll(pageHeaders);
            }

            if(list!=null && list.size()>0){
                // Each page, older than everything shown, is inserted at index 0. Its last row
                // then sits just above the rows that were on top.
                position = list.size()-1;

                if(data!=null){
                    data.addAll(0,list);
                }
            }
            if(failed && page!=1){
                // The older page did not arrive: step back so the next scroll to the top asks for it again.
                if(page==globalPage){
                    globalPage--;
                    loading = false;
                }
            }
            else if(listView!=null && page!=1){

                // Posted to the list's queue so the refresh and the scroll run together.
                // setSelectionFromTop(position, 0) puts the newest row of the older page at the
                // top edge, keeping the earlier top row just below it.
                listView.post(new Runnable() {

                    @Override
                    public void run() {
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                        listView.setSelectionFromTop(position, 0);
                    }
                });

            }
            else if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            // After page 1 the content height has changed, so the stacking choice is worked out
            // again.
            if(page==1){
                updateStackFromBottom(listView);
            }
            // Every outcome stops the spinner here, whichever branch ran above.
            if(swipeLayout!=null && swipeLayout.isRefreshing()){
                swipeLayout.setRefreshing(false);
            }
        }
    }

    public class SendMessageTask extends AsyncTask<Void, Void, Map<String,Object>> {

        private Context context;
        private Message message;

        public SendMessageTask(Context context, Message message){
            this.context = context;
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Map<String,Object> doInBackground(Void... params) {
            /**
             * Process data
             */
            Map<String,Object> result = null;
            try {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parameters.put("chatRoomId", String.valueOf(message.getChatRoomId()));
                parameters.put("type", String.valueOf(message.getType()));
                parameters.put("text", String.valueOf(message.getText()));

                // Sends over callServerSSL with the extra arguments as given, and turns the reply
                // into a map parsed by ParseUtilities.
                String jsonString = ServerUtilities.callServerSSL("sendMessage", "POST", parameters, context,true,null);
                result = ParseUtilities.parseSendMessage(context,jsonString);

            } catch (Exception ignore) {}

            return result;
        }

        @Override
        protected void onPostExecute(Map<String,Object> result){

            // A missing or non-int status counts as 0. Any status that checkServerException does
            // not map to 1 is reported, and an empty or null result is reported as status 0.
            if(result!=null && result.size()>0) {
                int status = 0;
                try {
                    status = (int) result.get("status");
                }catch (Exception ignore){}
                if(Utilities.checkServerException(context,status)!=1){
                    Utilities.serverException(context,status);
                }
            }
            else {
                Utilities.serverException(context,0);
            }

        }
    }

    /**************************************************************************************************
     * Chat Listener
     * ****************************************************************************************************
     * ****************************************************************************************************
     * ****************************************************************************************************
     */
    private final BroadcastReceiver brMiniNotification = new BroadcastReceiver() {
        // Only type 1 notifications carrying a ChatRoom whose id equals the open room trigger
        // refreshList. Other types, other rooms or a bad cast are ignored.
        public void onReceive(Context context, final Intent intent) {
            try{
                MiniNotification miniNotification = intent.getParcelableExtra("extraMiniNotification");
                if(miniNotification!=null && miniNotification.getType()>-1){
                    if(miniNotification.getType()==1){
                        try{
                            ChatRoom cm = (ChatRoom) miniNotification.getObject();
                            if(cm!=null && cm.getId()==chatRoom.getId()){
                                refreshList();
                            }
                        }catch (Exception ignore){}
                    }
                }
            }catch (Exception e){
                Utilities.logCat("handleBroadcastMessage",e);
            }
        }
    };

    /*
    ************************************************************************************
    * set UI
    * ************************************************************************************
    * ************************************************************************************
    * ************************************************************************************
    * ********************************************************************************************
    * ********************************************************************************************
    * ********************************************************************************************
    */
    private void setupWindowAnimations() {
        // On Lollipop and later, a slide from the right is the enter transition and no reenter
        // transition is set; failures leave the default window animation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try{
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            }catch (Exception ignore){}
        }
    }
}
