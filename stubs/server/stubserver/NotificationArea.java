// Stands in for the app's backend (https://webapi.example/api/production/<action>): the notifications list, its badge
// and the push session.
package stubserver;

import static stubserver.Json.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * getNotifications is made from {@link Store#events}: what other users did to the caller, newest first, as the
 * Notification shape ParseUtilities.parseNotification reads (follow → type 7 with a follow-back button, product like
 * → 2 and order → 8 with the item's picture, review → 6, and as general notifications (type 0, with an action) the
 * app's own notes from user 0 (Store.GENERAL_ID) and story likes and comments, whose action is none). Messages are
 * left to the chat rooms. Texts are in the caller's language (User.language 0 Hebrew, else English). The badge is the
 * number of those not yet seen; setBadge sets it. setSession keeps the push token of a session ({@link Store#sessions}).
 */
public class NotificationArea implements Area {
    private static final int PAGE_SIZE = 10;
    private static final Map<String, String[]> TEXTS = Map.of(
            "follow", new String[]{"%s התחיל/ה לעקוב אחריך", "%s started following you"},
            "like", new String[]{"%s אהב/ה את %s שלך", "%s liked your %s"},
            "story", new String[]{"%s אהב/ה את הסטורי שלך", "%s liked your story"},
            "review", new String[]{"%s דירג/ה אותך", "%s rated you"},
            "order", new String[]{"%s קנה/תה את %s", "%s bought your %s"},
            "comment", new String[]{"%s הגיב/ה על הסטורי שלך", "%s commented on your story"},
            "general", new String[]{"טיפים למכירה מהירה", "Tips for selling fast"});

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("getNotifications", this::getNotifications);
        actions.put("setBadge", this::setBadge);
        actions.put("setSession", this::setSession);
    }

    /** The events that make the user's notifications (the kinds with a text, so not messages), oldest first. */
    static List<JsonObject> eventsFor(long userId) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject event : Store.events) {
            if (event.get("toUserId").getAsLong() == userId && event.get("fromUserId").getAsLong() != userId
                    && TEXTS.containsKey(event.get("kind").getAsString())) {
                events.add(event);
            }
        }
        return events;
    }

    /** Request: userId, pageNumber, type ("0"). Page-size paging: {serverTime, pageSize, model:{notifications, badge}}. */
    private JsonObject getNotifications(Request request) {
        long userId = request.userId();
        if (Store.user(userId) == null) {
            return Json.status(0);
        }
        List<JsonObject> events = eventsFor(userId);
        int seen = Math.min(events.size(), Store.notificationsSeen.getOrDefault(userId, 0));
        JsonArray notifications = new JsonArray();
        int from = (Math.max(1, request.integer("pageNumber", 1)) - 1) * PAGE_SIZE;
        for (int i = events.size() - 1 - from; i >= 0 && i > events.size() - 1 - from - PAGE_SIZE; i--) {
            notifications.add(notification(userId, events.get(i), i < seen));
        }
        JsonObject answer = Json.ok("notifications", notifications, "badge", events.size() - seen);
        answer.addProperty("pageSize", PAGE_SIZE);
        return answer;
    }

    private static JsonObject notification(long userId, JsonObject event, boolean viewed) {
        String kind = event.get("kind").getAsString();
        long fromUserId = event.get("fromUserId").getAsLong();
        JsonObject from = fromUserId == Store.GENERAL_ID ? obj("id", Store.GENERAL_ID, "firstName", "Dalvenia", "lastName", "")
                : ProfileArea.miniUserFor(userId, fromUserId);
        JsonObject object = event.has("object") ? event.getAsJsonObject("object") : null;
        JsonObject product = null;
        int type = 0;
        switch (kind) {
            case "follow":
                type = 7;
                break;
            case "like":
                if (object != null && object.has("title")) {
                    type = 2;
                    product = object;
                } else {
                    kind = "story";
                }
                break;
            case "review":
                type = 6;
                break;
            case "order":
                type = 8;
                product = object.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonObject("object");
                break;
            default:
                break;
        }
        String name = from.get("firstName").getAsString() + " " + from.get("lastName").getAsString();
        String[] texts = TEXTS.get(kind);
        String text = String.format(texts[Store.user(userId).get("language").getAsInt() == 0 ? 0 : 1], name,
                product == null ? "" : product.get("title").getAsString());
        return obj("id", Store.events.indexOf(event) + 1, "type", type,
                "clickable", 1, "isButtonVisible", type == 7 ? 1 : 0, "isPictureVisible", product != null ? 1 : 0,
                "isViewed", viewed ? 1 : 0, "multiple", 0, "text", text, "date", event.get("time"), "miniUser", from,
                "media", product == null ? null : product.getAsJsonArray("media").get(0),
                "object", type == 2 ? product.get("id") : type == 8 ? object.get("id")
                        : type == 0 ? (kind.equals("general") ? object : obj("actionType", -1)) : null);
    }

    /** Request: userId, type (0 notifications), badge: the number of notifications left unseen. */
    private JsonObject setBadge(Request request) {
        long userId = request.userId();
        if (Store.user(userId) == null || request.integer("type", -1) != 0) {
            return Json.status(0);
        }
        int total = eventsFor(userId).size();
        Store.notificationsSeen.put(userId, total - Math.max(0, Math.min(total, request.integer("badge", 0))));
        return Json.status(1);
    }

    /** Request: userId, originalKey (FCM token), sessionId ("0" for a new one), pushwooshId. Answers the session id. */
    private JsonObject setSession(Request request) {
        long userId = request.userId();
        if (Store.user(userId) == null) {
            return Json.status(0);
        }
        long sessionId = request.lng("sessionId", 0);
        if (!Store.sessions.containsKey(sessionId)) {
            sessionId = Store.nextId();
        }
        Store.sessions.put(sessionId, obj("userId", userId, "originalKey", request.str("originalKey", null),
                "pushwooshId", request.str("pushwooshId", null), "time", System.currentTimeMillis()));
        return Json.ok("sessionId", sessionId);
    }
}
