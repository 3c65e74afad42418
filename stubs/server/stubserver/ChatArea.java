// Stands in for the app's backend (https://webapi.example/api/production/<action>): the chat actions.
package stubserver;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat over {@link Store#chatRooms}: getChatRooms, getChatRoom, getMessages, sendMessage and
 * setChatRoomParticipantStatus. A room joins a buyer and the seller of one product. A participant who hides a room
 * leaves it out of their lists and no longer sees its messages so far; the next message brings it back to both.
 */
public class ChatArea implements Area {
    static final int PAGE_SIZE = 10;

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("getChatRooms", this::getChatRooms);
        actions.put("getChatRoom", this::getChatRoom);
        actions.put("getMessages", this::getMessages);
        actions.put("sendMessage", this::sendMessage);
        actions.put("setChatRoomParticipantStatus", this::setChatRoomParticipantStatus);
    }

    /** Request: userId, pageNumber, type (0 buy, 1 sell), parentId/parentType (0 = all). Buy: my rooms as a buyer.
     *  Sell without a parent: one row per product of mine that buyers wrote about; with a parent: its buyers' rooms.
     *  Newest message first; badge = the unread messages of all the rows. */
    private JsonObject getChatRooms(Request request) {
        long userId = request.userId(), parentId = request.lng("parentId", 0);
        boolean sell = request.integer("type", 0) == 1;
        List<JsonObject> rows = new ArrayList<>();
        Map<Long, JsonObject> productRows = new LinkedHashMap<>();
        List<JsonObject> rooms = new ArrayList<>(Store.chatRooms.values());
        rooms.sort(Comparator.comparingLong(room -> -lastId(room)));
        for (JsonObject room : rooms) {
            JsonObject participant = participant(room, userId);
            if (room.get(sell ? "sellerId" : "buyerId").getAsLong() != userId || participant.get("status").getAsInt() != 1
                    || shown(room, userId).isEmpty() || (parentId > 0 && room.get("parentId").getAsLong() != parentId)) {
                continue;
            }
            JsonObject row = view(room, userId);
            if (sell && parentId <= 0) {
                JsonObject productRow = productRows.get(room.get("parentId").getAsLong());
                if (productRow != null) {
                    productRow.addProperty("unreadMessages", productRow.get("unreadMessages").getAsInt() + row.get("unreadMessages").getAsInt());
                    continue;
                }
                JsonObject product = Store.product(room.get("parentId").getAsLong());
                row = obj("media", product.getAsJsonArray("media").get(0), "title", product.get("title"), "hideDetails", 1, "isMultiChatRoom", 1,
                        "lastMessage", row.get("lastMessage"), "unreadMessages", row.get("unreadMessages"), "parentId", product.get("id"), "parentType", 0);
                productRows.put(room.get("parentId").getAsLong(), row);
            }
            rows.add(row);
        }
        int badge = rows.stream().mapToInt(row -> row.get("unreadMessages").getAsInt()).sum();
        int from = Math.min(rows.size(), (request.integer("pageNumber", 1) - 1) * PAGE_SIZE);
        JsonObject answer = Json.ok("chatRooms", arr(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))), "badge", badge);
        answer.addProperty("pageSize", PAGE_SIZE);
        return answer;
    }

    /** Request: id (the room, or -1 from a product without one), userId, targetId (the other user, or -1 for the
     *  product's seller), parentId (product), parentType. Finds or creates the room of that buyer and product. */
    private JsonObject getChatRoom(Request request) {
        long userId = request.userId();
        JsonObject room = Store.chatRooms.get(request.lng("id", -1));
        if (room == null || participant(room, userId) == null) {
            JsonObject product = Store.product(request.lng("parentId", -1));
            if (product == null) {
                return Json.status(0);
            }
            long sellerId = product.getAsJsonObject("publisher").get("id").getAsLong();
            long buyerId = sellerId == userId ? request.lng("targetId", -1) : userId;
            if (buyerId == sellerId || Store.user(buyerId) == null) {
                return Json.status(0);
            }
            room = room(product.get("id").getAsLong(), buyerId);
        }
        return Json.ok("chatRoom", view(room, userId));
    }

    /** Request: userId, chatRoomId, pageNumber. Page 1 is the newest PAGE_SIZE messages, each page oldest first. The
     *  caller has now read the room; lastSeenMessageId is the last message the other user has seen. */
    private JsonObject getMessages(Request request) {
        long userId = request.userId();
        JsonObject room = Store.chatRooms.get(request.lng("chatRoomId", -1));
        JsonObject participant = room == null ? null : participant(room, userId);
        if (participant == null) {
            return Json.status(0);
        }
        int page = request.integer("pageNumber", 1);
        room.getAsJsonArray("pagesAsked").add(page);
        List<JsonElement> shown = shown(room, userId);
        int to = Math.max(0, shown.size() - (page - 1) * PAGE_SIZE);
        participant.addProperty("unread", 0);
        participant.addProperty("lastSeenMessageId", lastId(room));
        JsonObject answer = Json.ok("messages", arr(shown.subList(Math.max(0, to - PAGE_SIZE), to)),
                "lastSeenMessageId", participant(room, otherId(room, userId)).get("lastSeenMessageId"));
        answer.addProperty("pageSize", PAGE_SIZE);
        return answer;
    }

    /** Request: userId, chatRoomId, type, text. */
    private JsonObject sendMessage(Request request) {
        JsonObject room = Store.chatRooms.get(request.lng("chatRoomId", -1));
        if (room == null || participant(room, request.userId()) == null) {
            return Json.status(0);
        }
        send(room, request.userId(), request.str("text", ""), System.currentTimeMillis());
        return Json.status(1);
    }

    /** Request: userId, chatRoomId, status (0 hides the room and its messages so far from the caller). */
    private JsonObject setChatRoomParticipantStatus(Request request) {
        JsonObject room = Store.chatRooms.get(request.lng("chatRoomId", -1));
        JsonObject participant = room == null ? null : participant(room, request.userId());
        if (participant == null) {
            return Json.status(0);
        }
        int status = request.integer("status", 1);
        participant.addProperty("status", status);
        if (status == 0) {
            participant.addProperty("unread", 0);
            participant.addProperty("deletedUpTo", lastId(room));
        }
        return Json.status(1);
    }

    /** The room of this buyer about this product, created (without messages) if there is none. Like every helper
     *  here it holds the Store's lock, so tests may call it while the app runs. */
    public static JsonObject room(long productId, long buyerId) {
        synchronized (Store.class) {
            for (JsonObject room : Store.chatRooms.values()) {
                if (room.get("parentId").getAsLong() == productId && room.get("buyerId").getAsLong() == buyerId) {
                    return room;
                }
            }
            long sellerId = Store.product(productId).getAsJsonObject("publisher").get("id").getAsLong();
            JsonObject participants = new JsonObject();
            for (long id : new long[]{buyerId, sellerId}) {
                participants.add(String.valueOf(id), obj("status", 1, "unread", 0, "lastSeenMessageId", -1, "deletedUpTo", 0));
            }
            long id = Store.nextId();
            JsonObject room = obj("id", id, "parentId", productId, "parentType", 0, "buyerId", buyerId, "sellerId", sellerId,
                    "messages", new JsonArray(), "participants", participants, "pagesAsked", new JsonArray());
            Store.chatRooms.put(id, room);
            return room;
        }
    }

    /** Adds a message from a participant, lists the room again for both, and counts it unread for the other. */
    public static JsonObject send(JsonObject room, long fromUserId, String text, long date) {
        synchronized (Store.class) {
            long id = Store.nextId(), toUserId = otherId(room, fromUserId);
            JsonObject message = obj("id", id, "status", 1, "chatRoomId", room.get("id"), "type", 0, "text", text, "date", date,
                    "miniUser", Store.miniUser(fromUserId));
            room.getAsJsonArray("messages").add(message);
            participant(room, fromUserId).addProperty("status", 1);
            participant(room, fromUserId).addProperty("lastSeenMessageId", id);
            JsonObject to = participant(room, toUserId);
            to.addProperty("status", 1);
            to.addProperty("unread", to.get("unread").getAsInt() + 1);
            Store.event("message", fromUserId, toUserId, view(room, toUserId));
            return message;
        }
    }

    /** The room as the ChatRoom shape one participant sees: titled with the other user, about the product. */
    public static JsonObject view(JsonObject room, long viewerId) {
        synchronized (Store.class) {
            long otherId = otherId(room, viewerId);
            JsonObject other = Store.miniUser(otherId);
            List<JsonElement> shown = shown(room, viewerId);
            return obj("id", room.get("id"), "media", other.get("media"),
                    "title", other.get("firstName").getAsString() + " " + other.get("lastName").getAsString(),
                    "details", Store.product(room.get("parentId").getAsLong()).get("title"), "hideDetails", 0, "isMultiChatRoom", 0,
                    "miniUserId", otherId, "lastMessage", shown.isEmpty() ? null : shown.get(shown.size() - 1),
                    "unreadMessages", participant(room, viewerId).get("unread"), "parentId", room.get("parentId"), "parentType", 0);
        }
    }

    private static JsonObject participant(JsonObject room, long userId) {
        return room.getAsJsonObject("participants").getAsJsonObject(String.valueOf(userId));
    }

    private static long otherId(JsonObject room, long userId) {
        return room.get("buyerId").getAsLong() == userId ? room.get("sellerId").getAsLong() : room.get("buyerId").getAsLong();
    }

    /** The messages this participant sees: those after the last one they hid the room at. */
    private static List<JsonElement> shown(JsonObject room, long userId) {
        long deletedUpTo = participant(room, userId).get("deletedUpTo").getAsLong();
        List<JsonElement> shown = new ArrayList<>();
        room.getAsJsonArray("messages").forEach(message -> {
            if (message.getAsJsonObject().get("id").getAsLong() > deletedUpTo) {
                shown.add(message);
            }
        });
        return shown;
    }

    private static long lastId(JsonObject room) {
        JsonArray messages = room.getAsJsonArray("messages");
        return messages.size() == 0 ? -1 : messages.get(messages.size() - 1).getAsJsonObject().get("id").getAsLong();
    }
}
