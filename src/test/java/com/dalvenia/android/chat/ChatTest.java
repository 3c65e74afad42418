/*
 * Drives the chat screens against the stub server. Each test seeds a room in ChatArea with
 * messages timed relative to now(), then opens Main's chat page, a thread or a product as one
 * user. It then waits for text on screen and asserts what the stub Store recorded. openChatPage,
 * chatRooms and list find the conversation lists among ChatRoomTab's child fragments by their
 * extraType argument: 0 for the list the tests call Buy and 1 for Sell. chatRoom and push turn a
 * room's JSON, as one participant sees it, into the app's own ChatRoom or into an FCM message.
 */
package com.dalvenia.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.R;
import com.dalvenia.android.chatroom.ChatRoomMulti;
import com.dalvenia.android.chatroom.ChatRoomTab;
import com.dalvenia.android.chatroom.ChatRooms;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.product.ProductInfo;
import com.dalvenia.android.pushnotifications.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.ChatArea;
import stubserver.Json;
import stubserver.Store;

/** Conversations (Buy / Sell) with the Feed's unread count, hiding one, a product's buyers' chats, the
 *  chat thread, and chat pushes — between the Store's seller (Noa) and buyers (Dan, Emma) about product 101. */
public class ChatTest extends AppTest {
    /**
     * One hour in milliseconds; because it is a long, offsets such as now() - 50 * HOUR are
     * computed in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    @Test
    public void feedChatIconOpensConversationsWithTheUnreadCount() {
        // One question from the buyer and two replies from the seller; the "2" later asserted on
        // the Feed badge matches those two replies.
        JsonObject room = ChatArea.room(101, Store.BUYER_ID);
        ChatArea.send(room, Store.BUYER_ID, "Is it still available?", now() - 3 * HOUR);
        ChatArea.send(room, Store.SELLER_ID, "Yes", now() - 2 * HOUR);
        ChatArea.send(room, Store.SELLER_ID, "Want to see it?", now() - HOUR);

        Activity main = openChatPage(Store.BUYER_ID);
        ListView buy = list(main, 0);
        // The row shows the room's newest message, so this text appearing means the Buy list has
        // loaded.
        waitUntil(() -> text(main, "Want to see it?") != null);
        assertNotNull(text(main, "Noa Levi"));
        assertNotNull(text(main, "Red summer dress"));
        assertEquals(View.VISIBLE, buy.getChildAt(0).findViewById(R.id.badge).getVisibility());
        TextView feedBadge = main.findViewById(R.id.chatLayout).findViewById(R.id.badge);
        // The Feed's badge sits inside the chat icon layout and is not filled by the list, so it
        // gets its own wait.
        waitUntil(() -> feedBadge.getVisibility() == View.VISIBLE);
        assertEquals("2", feedBadge.getText().toString());
        // The buyer sells nothing here, so the Sell list (type 1) stays empty.
        assertTrue(chatRooms(main, 1).data.isEmpty());
    }

    @Test
    public void longPressHidesConversationUntilTheOtherUserWritesAgain() {
        JsonObject room = ChatArea.room(101, Store.BUYER_ID);
        ChatArea.send(room, Store.BUYER_ID, "Is it still available?", now() - 2 * HOUR);
        ChatArea.send(room, Store.SELLER_ID, "Yes", now() - HOUR);

        Activity main = openChatPage(Store.BUYER_ID);
        ListView buy = list(main, 0);
        waitUntil(() -> text(main, "Yes") != null);
        // Calls the long-click listener directly on row 0; the first choice picks the delete
        // option and the second confirms it.
        buy.getOnItemLongClickListener().onItemLongClick(buy, buy.getChildAt(0), 0, 0);
        choose(main.getString(R.string.delete_chat));
        choose(main.getString(R.string.delete));
        // Hiding must both clear the row and set the buyer's participant status on the server to
        // 0.
        waitUntil(() -> text(main, "Yes") == null && status(room, Store.BUYER_ID) == 0);

        // A new message from the seller brings the hidden room back once the list is refreshed.
        ChatArea.send(room, Store.SELLER_ID, "The price dropped to 100", now());
        chatRooms(main, 0).onRefresh();
        waitUntil(() -> text(main, "The price dropped to 100") != null);
        buy.performItemClick(buy.getChildAt(0), 0, 0);
        Activity chat = next(main);
        waitUntil(() -> text(chat, "The price dropped to 100") != null);
        // Only what was written after the room was hidden is shown; the two earlier messages stay
        // out of the thread.
        assertNull(text(chat, "Yes"));
        assertNull(text(chat, "Is it still available?"));
    }

    @Test
    public void sellRowListsEachBuyersChatAboutTheItem() {
        // Two buyers ask about the same product 101, and the abroad buyer's message is the newer
        // one.
        ChatArea.send(ChatArea.room(101, Store.BUYER_ID), Store.BUYER_ID, "Is it still available?", now() - HOUR);
        JsonObject abroad = ChatArea.room(101, Store.ABROAD_ID);
        ChatArea.send(abroad, Store.ABROAD_ID, "Do you ship abroad?", now());

        Activity main = openChatPage(Store.SELLER_ID);
        // The tab chips live in the parent fragment of the conversation lists; chip 1 switches to
        // the Sell list.
        RecyclerView tabs = chatRooms(main, 0).getParentFragment().getView().findViewById(R.id.tabsRecyclerView);
        waitUntil(() -> tabs.findViewHolderForAdapterPosition(1) != null);
        tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row).performClick();
        ListView sell = list(main, 1);
        drawUntil(main, () -> onScreen(sell) && text(main, "Red summer dress") != null);
        // Both buyers' chats about product 101 fold into a single Sell row.
        assertEquals(1, chatRooms(main, 1).data.size());
        sell.performItemClick(sell.getChildAt(0), 0, 0);

        // Tapping that row opens ChatRoomMulti, which lists each buyer's chat separately.
        ChatRoomMulti multi = (ChatRoomMulti) next(main);
        waitUntil(() -> text(multi, "Dan Cohen") != null && text(multi, "Emma Smith") != null);
        ListView buyers = multi.findViewById(R.id.listView);
        buyers.getOnItemLongClickListener().onItemLongClick(buyers, buyers.getChildAt(0), 0, 0);   // Emma's, the newest
        choose(multi.getString(R.string.delete_chat));
        choose(multi.getString(R.string.delete));
        // Deleting hides the abroad room for the seller only: the seller's status in it becomes 0,
        // while Dan's chat stays listed.
        waitUntil(() -> text(multi, "Emma Smith") == null && status(abroad, Store.SELLER_ID) == 0);
        assertNotNull(text(multi, "Dan Cohen"));

        // Tapping the title opens the product page for the room's product, which is passed as
        // extraProductId.
        multi.findViewById(R.id.titleLayout).performClick();
        Intent product = started(multi);
        assertEquals(ProductInfo.class.getName(), product.getComponent().getClassName());
        assertEquals(101, product.getLongExtra("extraProductId", -1));
    }

    @Test
    public void chatShowsThreadWithDateHeadersAndSendsToTheOtherUser() {
        JsonObject room = ChatArea.room(101, Store.BUYER_ID);
        // Putting the first message 50 hours before the reply places the two on different days,
        // hence the two date headers asserted below.
        ChatArea.send(room, Store.BUYER_ID, "Is it still available?", now() - 50 * HOUR);
        ChatArea.send(room, Store.SELLER_ID, "Yes, it is", now() - HOUR);

        Activity main = openChatPage(Store.BUYER_ID);
        ListView buy = list(main, 0);
        waitUntil(() -> text(main, "Yes, it is") != null);
        buy.performItemClick(buy.getChildAt(0), 0, 0);
        Activity chat = next(main);
        waitUntil(() -> text(chat, "Is it still available?") != null && text(chat, "Yes, it is") != null);
        assertEquals(2, views(chat.findViewById(R.id.listView), TextView.class).stream().filter(view -> view.getId() == R.id.header).count());

        EditText input = chat.findViewById(R.id.inputMessage);
        // Input made only of whitespace is not sent, so the field keeps its text.
        input.setText("   ");
        chat.findViewById(R.id.sendIV).performClick();
        assertEquals("   ", input.getText().toString());                 // not sent: the text stays
        input.setText("Great, I'll take it");
        chat.findViewById(R.id.sendIV).performClick();
        // The send is checked on both ends: the thread shows it, and the seller's view of the room
        // on the server has it as lastMessage.
        waitUntil(() -> text(chat, "Great, I'll take it") != null && ChatArea.view(room, Store.SELLER_ID).getAsJsonObject("lastMessage").get("text").getAsString().equals("Great, I'll take it"));
        // The two seeded messages plus the one just sent.
        assertEquals(3, room.getAsJsonArray("messages").size());
        assertEquals(2, ChatArea.view(room, Store.SELLER_ID).get("unreadMessages").getAsInt());
    }

    @Test
    public void productPageMessagesTheSellerWhereTheConfigurationAllows() {
        synchronized (Store.class) {
            // Set before startMain, so the configuration the app receives already carries this
            // value.
            Store.configuration.addProperty("canMessageAsideBuySeller", 0);
        }
        ProductInfo page = openProduct(startMain(Store.BUYER_ID), 101);
        View sendMessage = page.findViewById(R.id.sendMessageLayout);
        waitUntil(() -> sendMessage.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.bottomSendMessage).getVisibility());   // beside Buy: switched off
        tap(sendMessage);

        Activity chat = next(page);
        EditText input = chat.findViewById(R.id.inputMessage);
        waitUntil(input::isEnabled);                                   // getChatRoom created the room
        input.setText("Does it run small?");
        chat.findViewById(R.id.sendIV).performClick();
        // The room for product 101 and this buyer, as the stub server holds it once the chat has
        // opened.
        JsonObject room = ChatArea.room(101, Store.BUYER_ID);
        waitUntil(() -> ChatArea.view(room, Store.SELLER_ID).has("lastMessage"));
        assertEquals("Does it run small?", ChatArea.view(room, Store.SELLER_ID).getAsJsonObject("lastMessage").get("text").getAsString());
    }

    @Test
    public void chatStopsPagingAfterAShortPage() {
        JsonObject room = ChatArea.room(101, Store.BUYER_ID);
        // Twelve messages alternate between the users: odd numbers come from the buyer, even
        // numbers from the seller, one hour apart. For i = 1 the offset is (13 - 1) * HOUR, so
        // Message 1 is 12 hours old and Message 12 is one hour old.
        for (int i = 1; i <= 12; i++) {
            ChatArea.send(room, i % 2 == 0 ? Store.SELLER_ID : Store.BUYER_ID, "Message " + i, now() - (13 - i) * HOUR);
        }
        // Opens Chat directly, without Main, on the room as the buyer sees it.
        signUp(Store.user(Store.BUYER_ID));
        Activity chat = start(Chat.class, new Intent(context(), Chat.class)
                .putExtra("extraChatRoom", chatRoom(room, Store.BUYER_ID)).putExtra("extraTargetId", -1L));
        waitUntil(() -> text(chat, "Message 12") != null);
        ListView list = chat.findViewById(R.id.listView);
        list.setSelection(0);                                          // to the top: page 2, the 2 oldest
        waitUntil(() -> text(chat, "Message 1") != null || text(chat, "Message 2") != null);
        list.setSelection(0);                                          // the top again: the page was short, no page 3
        // Waiting a further second after the second scroll to the top gives any third page request
        // time to reach the Store before pagesAsked is checked.
        long settled = now() + 1000;
        waitUntil(() -> text(chat, "Message 1") != null && now() > settled);
        synchronized (Store.class) {
            // Exactly two pages were requested, in this order.
            assertEquals("[1,2]", room.getAsJsonArray("pagesAsked").toString());
        }
    }

    @Test
    public void chatPushRefreshesTheRoomListAndTheOpenThread() {
        JsonObject room = ChatArea.room(101, Store.BUYER_ID);
        ChatArea.send(room, Store.BUYER_ID, "Is it still available?", now() - HOUR);

        Activity main = openChatPage(Store.BUYER_ID);
        ListView buy = list(main, 0);
        waitUntil(() -> text(main, "Is it still available?") != null);
        // The seller's message is stored first, and the push then tells the buyer's app; the room
        // list must show it without a manual refresh.
        ChatArea.send(room, Store.SELLER_ID, "Yes!", now());
        push(room, Store.BUYER_ID);
        waitUntil(() -> text(main, "Yes!") != null);

        buy.performItemClick(buy.getChildAt(0), 0, 0);
        Activity chat = next(main);
        waitUntil(() -> text(chat, "Yes!") != null);
        // With the thread open, the same kind of push must add the message to the thread.
        ChatArea.send(room, Store.SELLER_ID, "When can you come?", now());
        push(room, Store.BUYER_ID);
        waitUntil(() -> text(chat, "When can you come?") != null);
    }

    // ---- helpers ----

    private static long now() {
        return System.currentTimeMillis();
    }

    /** Signs the user in, runs Splash to Main and taps the Feed's chat icon (Main's page 1, ChatRoomTab). */
    private static Activity openChatPage(long userId) {
        // Waits for the chat icon and for the Sell list fragment to have a view, so the chat page
        // exists before the icon is tapped.
        Activity main = startMain(userId);
        waitUntil(() -> main.findViewById(R.id.chatLayout) != null && chatRooms(main, 1) != null);
        main.findViewById(R.id.chatLayout).performClick();
        // Returns only once the Buy list is drawn on screen.
        drawUntil(main, () -> onScreen(list(main, 0)));
        return main;
    }

    private static ChatRooms chatRooms(Activity main, int type) {
        // Searches each ChatRoomTab's child fragments for the list of the requested type. A
        // fragment without a view is skipped, and null means no such list is ready yet, which is
        // what openChatPage waits on.
        for (Fragment page : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (page instanceof ChatRoomTab) {
                for (Fragment list : page.getChildFragmentManager().getFragments()) {
                    if (list instanceof ChatRooms && list.getArguments().getInt("extraType") == type && list.getView() != null) {
                        return (ChatRooms) list;
                    }
                }
            }
        }
        return null;
    }

    private static ListView list(Activity main, int type) {
        return chatRooms(main, type).getView().findViewById(R.id.listView);
    }

    /** The participant's status in the room on the server (1 listed, 0 hidden). */
    private static int status(JsonObject room, long userId) {
        synchronized (Store.class) {
            // Participants are keyed by the user id as a string.
            return room.getAsJsonObject("participants").getAsJsonObject(String.valueOf(userId)).get("status").getAsInt();
        }
    }

    private static com.dalvenia.android.chatroom.ChatRoom chatRoom(JsonObject room, long viewerId) {
        try {
            // Round-trips the room JSON through org.json so the app's own parser builds the
            // ChatRoom that Chat receives as extraChatRoom; any parse failure fails the test.
            return ParseUtilities.parseChatRoom(context(), new JSONObject(ChatArea.view(room, viewerId).toString()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A chat push (type 1, the room as the receiver sees it) through the app's FCM service. */
    private static void push(JsonObject room, long toUserId) {
        // Type 1 marks a chat push, and object carries the room as the receiving user sees it.
        JsonObject payload = Json.obj("title", "New message", "body", "", "type", 1, "subType", 0, "badge", 1, "object", ChatArea.view(room, toUserId));
        // The service is built by Robolectric and called directly, with the whole payload as a
        // JSON string under the data key "message".
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).get();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("message", payload.toString()).build());
    }
}
