package com.dalvenia.android.internet;

import android.content.Context;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.chat.Message;
import com.dalvenia.android.chatroom.ChatRoom;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.review.Review;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Silences the IDE's constant-condition inspection for the defensive null checks on org.json
 * results used throughout this class.
 */
@SuppressWarnings("ConstantConditions")
public class ParseUtilities {

    /**
     * Parses the reviews list response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>String serverTime</li>
     *     <li>List&lt;Review&gt; reviews</li>
     *     <li>int pageSize</li>
     *     <li>int canReview</li>
     *     <li>int totalReviews</li>
     *     <li>double rating</li>
     * </ol>
     *
     * @param context   Context
     * @param response  Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetReviews(Context context, String response) {

        // Start time for the elapsed-time log line below. That line runs on every path, including
        // empty or unparseable input.
        long pre = System.currentTimeMillis();
        String serverTime = null;
        List<Review> reviews = null;
        int pageSize = 10;
        int canReview = 0;
        int totalReviews = 0;
        double rating = 0;

        // An empty response skips parsing entirely, so the array holds only the defaults: null,
        // null, 10, 0, 0, 0.0.
        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                // getLong also accepts a numeric string, so both 1234 and "1234" give "1234". If
                // the key is missing or not numeric, serverTime stays null.
                try { serverTime = String.valueOf(jsonObject.getLong("serverTime")); } catch (Exception ignored) {}

                // getInt truncates a fractional value (12.9 becomes 12). The default of 10 is kept
                // when the key is missing or not numeric.
                try { pageSize = jsonObject.getInt("pageSize"); } catch (Exception ignored) {}

                try {

                    // getJSONObject throws on a missing key rather than returning null. An absent
                    // "model" therefore lands in the catch below and leaves every model field at
                    // its default.
                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        // canReview is carried as an int flag, and it stays 0 when the key is
                        // absent.
                        try { canReview = model.getInt("canReview"); } catch (Exception ignored) {}

                        try { totalReviews = model.getInt("totalReviews"); } catch (Exception ignored) {}

                        try { rating = model.getDouble("rating"); } catch (Exception ignored) {}

                        // This read has no catch of its own, so a missing or non-array "reviews"
                        // jumps to the logging catch below. canReview, totalReviews and rating are
                        // read first so they keep their parsed values when that happens.
                        JSONArray jsonArray = model.getJSONArray("reviews");
                        if (jsonArray != null && jsonArray.length() > 0) {

                            // The list stays null when the array is absent or empty. It is
                            // non-null but possibly empty when every element fails to parse, so
                            // callers must handle both null and empty.
                            reviews = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Each element has its own catch, so one malformed review is
                                // skipped while the rest keep their server order.
                                try {

                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    if (jo != null) {

                                        Review review = parseReview(context, jo);
                                        if (review != null) {

                                            reviews.add(review);
                                        }
                                    }

                                } catch (Exception ignored) {}
                            }
                        }
                    }

                } catch (Exception e) { Utilities.logCat("parseGetReviews", e); }

            } catch (Exception e) { Utilities.logCat("parseGetReviews", e); }
        }

        Utilities.logCat("parseGetReviews time in millis: " + (System.currentTimeMillis() - pre));

        // Callers read this array by position, so the order must match the javadoc list. The
        // primitives are boxed here: pageSize and canReview become Integer, rating becomes Double.
        return new Object[]{serverTime, reviews, pageSize, canReview, totalReviews, rating};
    }

    /**
     * Parses the single review response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>String serverTime</li>
     *     <li>Review review</li>
     * </ol>
     *
     * @param context   Context
     * @param response  Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetReview(Context context, String response) {

        long pre = System.currentTimeMillis();
        String serverTime = null;
        Review review = null;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { serverTime = String.valueOf(jsonObject.getLong("serverTime")); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        try {

                            // Failures in "model" or "review" are swallowed without logging here.
                            // A missing review just returns a null second element, with serverTime
                            // still filled if it was present.
                            JSONObject reviewJSON = model.getJSONObject("review");
                            if (reviewJSON != null) {

                                review = parseReview(context, reviewJSON);
                            }

                        } catch (Exception ignored) {}
                    }

                } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseGetReview", e); }
        }

        Utilities.logCat("parseGetReview time in millis: " + (System.currentTimeMillis() - pre));

        // Second element is null whenever the review could not be read. Callers must check it
        // before use.
        return new Object[]{serverTime, review};
    }

    /**
     * Parses the set review response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status    Integer
     */
    public static Map<String, Object> parseSetReview(Context context, String response) {

        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                // "status" is put only when present and numeric. On an empty or malformed response
                // the map is empty, so get("status") returns null, not 0.
                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSetReview", e); }
        }

        Utilities.logCat("parseSetReview time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the set report response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status    Integer
     */
    public static Map<String, Object> parseSetReport(Context context, String response) {

        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                // As in parseSetReview, an absent key leaves the map without "status" rather than
                // storing a default.
                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSetReport", e); }
        }

        Utilities.logCat("parseSetReport time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the chat room response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>Integer status</li>
     *     <li>ChatRoom chatRoom</li>
     * </ol>
     *
     * @param context   Context
     * @param response  Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetChatRoom(Context context, String response) {

        long pre = System.currentTimeMillis();
        int status = 0;
        ChatRoom chatRoom = null;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                // Here status is a plain int defaulting to 0, unlike the map-returning parsers. A
                // missing status is indistinguishable from a server-sent 0.
                try { status = jsonObject.getInt("status"); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        try {

                            // Any failure reading the chat room leaves it null while status keeps
                            // whatever was parsed above.
                            JSONObject chatRoomJSON = model.getJSONObject("chatRoom");
                            if (chatRoomJSON != null) {

                                chatRoom = parseChatRoom(context, chatRoomJSON);
                            }

                        } catch (Exception ignored) {}
                    }

                } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseGetChatRoom", e); }
        }

        Utilities.logCat("parseGetChatRoom time in millis: " + (System.currentTimeMillis() - pre));

        // Position 0 is a boxed Integer status and position 1 is the ChatRoom or null.
        return new Object[]{status, chatRoom};
    }

    /**
     * Parses the messages list response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>String serverTime</li>
     *     <li>List&lt;Message&gt; messages</li>
     *     <li>int pageSize</li>
     *     <li>long lastSeenMessageId</li>
     * </ol>
     *
     * @param context Context
     * @param response Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetMessages(Context context, String response) {

        long pre = System.currentTimeMillis();
        String serverTime = null;
        List<Message> messages = null;
        int pageSize = 10;
        // -1 marks that no lastSeenMessageId was received, for example when the key or "model" is
        // absent.
        long lastSeenMessageId = -1;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { serverTime = String.valueOf(jsonObject.getLong("serverTime")); } catch (Exception ignored) {}

                try { pageSize = jsonObject.getInt("pageSize"); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        try { lastSeenMessageId = model.getLong("lastSeenMessageId"); } catch (Exception ignored) {}

                        // Unguarded like the reviews array: a missing "messages" is logged below,
                        // but lastSeenMessageId, read just before, is kept.
                        JSONArray jsonArray = model.getJSONArray("messages");
                        if (jsonArray != null && jsonArray.length() > 0) {

                            messages = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // A bad message element is dropped on its own, so the returned
                                // list may be shorter than the server array.
                                try {

                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    if (jo != null) {

                                        Message message = parseMessage(context, jo);
                                        if (message != null) {

                                            messages.add(message);
                                        }
                                    }

                                } catch (Exception ignored) {}
                            }
                        }
                    }

                } catch (Exception e) { Utilities.logCat("parseGetMessages", e); }

            } catch (Exception e) { Utilities.logCat("parseGetMessages", e); }
        }

        Utilities.logCat("parseGetMessages time in millis: " + (System.currentTimeMillis() - pre));

        // lastSeenMessageId is boxed as Long, so callers must cast position 3 to Long, not
        // Integer.
        return new Object[]{serverTime, messages, pageSize, lastSeenMessageId};
    }

    /**
     * Parses the send message response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status    Integer
     */
    public static Map<String, Object> parseSendMessage(Context context, String response) {

        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                // Absent or non-numeric "status" leaves the map empty.
                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSendMessage", e); }
        }

        Utilities.logCat("parseSendMessage time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the set session response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     *     <li>Long sessionId</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status       Integer<br>
     * sessionId    Long
     */
    public static Map<String, Object> parseSetSession(Context context, String response) {

        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                // status is read from the top level and sessionId from inside "model". Either can
                // be present without the other.
                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        // Stored as a boxed Long. A missing "model" or "sessionId" leaves the key
                        // out of the map.
                        try { result.put("sessionId", model.getLong("sessionId")); } catch (Exception ignored) {}
                    }

                } catch (Exception e) { Utilities.logCat("parseSetSession", e); }

            } catch (Exception e) { Utilities.logCat("parseSetSession", e); }
        }

        Utilities.logCat("parseSetSession time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the mutual friends list response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>String serverTime</li>
     *     <li>List&lt;MiniUser&gt; users</li>
     *     <li>int pageSize</li>
     * </ol>
     *
     * @param context Context
     * @param response Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetMutualFriends(Context context, String response) {

        long pre = System.currentTimeMillis();
        String serverTime = null;
        List<MiniUser> users = null;
        int pageSize = 10;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { serverTime = String.valueOf(jsonObject.getLong("serverTime")); } catch (Exception ignored) {}

                try { pageSize = jsonObject.getInt("pageSize"); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        // An absent "users" array is logged by the catch below. serverTime and
                        // pageSize are already set by then.
                        JSONArray jsonArray = model.getJSONArray("users");
                        if (jsonArray != null && jsonArray.length() > 0) {

                            users = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // One malformed user entry is skipped without affecting the
                                // others.
                                try {

                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    if (jo != null) {

                                        MiniUser user = parseMiniUser(context, jo);
                                        if (user != null) {

                                            users.add(user);
                                        }
                                    }

                                } catch (Exception ignored) {}
                            }
                        }
                    }

                } catch (Exception e) { Utilities.logCat("parseGetMutualFriends", e); }

            } catch (Exception e) { Utilities.logCat("parseGetMutualFriends", e); }
        }

        Utilities.logCat("parseGetMutualFriends time in millis: " + (System.currentTimeMillis() - pre));

        // users is null when the array is missing or empty, and pageSize falls back to 10.
        return new Object[]{serverTime, users, pageSize};
    }

    /**
     * Parses the set chat room status response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status    Integer
     */
    public static Map<String, Object> parseSetChatRoomStatus(Context context, String response) {

        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                // An empty map means the response had no usable "status".
                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSetChatRoomStatus", e); }
        }

        Utilities.logCat("parseSetChatRoomStatus time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the can upload response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>Integer status</li>
     *     <li>MiniCrouton miniCrouton</li>
     *     <li>boolean canUpload</li>
     *     <li>int isPaymentAccountExists</li>
     * </ol>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Array of Objects
     */
    public static Object[] parseCanUpload(Context context, String response) {

        long pre = System.currentTimeMillis();
        int status = 0;
        MiniCrouton miniCrouton = null;
        boolean canUpload = false;
        int isPaymentAccountExists = 0;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                // Read before "model" so a response with no model still yields its status.
                try { status = jsonObject.getInt("status"); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        // getBoolean also accepts the strings "true" and "false". Because it is
                        // read before "miniCrouton", canUpload survives a failure there.
                        try { canUpload = model.getBoolean("canUpload"); } catch (Exception ignored) {}

                        try {

                            // A missing "miniCrouton" throws here, so the read below is skipped
                            // and isPaymentAccountExists stays 0 even if the server sent it.
                            JSONObject miniCroutonJSON = model.getJSONObject("miniCrouton");
                            if (miniCroutonJSON != null) {

                                miniCrouton = parseMiniCrouton(context, miniCroutonJSON);
                            }

                            // only read once "miniCrouton" was read without error
                            isPaymentAccountExists = model.getInt("isPaymentAccountExists");

                        } catch (Exception ignored) {}
                    }

                } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseCanUpload", e); }
        }

        Utilities.logCat("parseCanUpload time in millis: " + (System.currentTimeMillis() - pre));

        // Order is status (Integer), miniCrouton (or null), canUpload (Boolean),
        // isPaymentAccountExists (Integer).
        return new Object[]{status, miniCrouton, canUpload, isPaymentAccountExists};
    }

    /**
     * Parses the preferences response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>String serverTime</li>
     *     <li>Preferences preferences</li>
     * </ol>
     *
     * @param context   Context
     * @param response  Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetPreferences(Context context, String response) {

        long pre = System.currentTimeMillis();
        String serverTime = null;
        // Held as Object, so callers cast position 1 to the preferences type.
        Object preferences = null;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { serverTime = String.valueOf(jsonObject.getLong("serverTime")); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        try {

                            // A missing "preferences" is swallowed and leaves position 1 null,
                            // while serverTime is still returned.
                            JSONObject preferencesJSON = model.getJSONObject("preferences");
                            if (preferencesJSON != null) {

                                preferences = parsePreferences(context, preferencesJSON);
                            }

                        } catch (Exception ignored) {}
                    }

                } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseGetPreferences", e); }
        }

        Utilities.logCat("parseGetPreferences time in millis: " + (System.currentTimeMillis() - pre));

        return new Object[]{serverTime, preferences};
    }

    /**
     * Parses the set preferences response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status    Integer
     */
    public static Map<String, Object> parseSetPreferences(Context context, String response) {

        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                // Absent "status" leaves the map empty instead of holding 0.
                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSetPreferences", e); }
        }

        Utilities.logCat("parseSetPreferences time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the logout response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status   Integer
     */
    public static Map<String, Object> parseLogout(Context context, String response) {

        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                // An empty map means the logout response had no readable status.
                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseLogout", e); }
        }

        Utilities.logCat("parseLogout time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the set follow response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server
     * @return Map&lt;Key, Object&gt;<br>
     * status   Integer
     */
    public static Map<String, Object> parseSetFollow(Context context, String response) {

        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                // "status" is added only when it parsed as an int.
                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSetFollow", e); }
        }

        Utilities.logCat("parseSetFollow time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the followers list response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>String serverTime</li>
     *     <li>List&lt;MiniUser&gt; users</li>
     *     <li>int pageSize</li>
     *     <li>int followersCount [total count of followers]</li>
     * </ol>
     *
     * @param context   Context
     * @param response  Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetFollowers(Context context, String response) {

        long pre = System.currentTimeMillis();
        String serverTime = null;
        List<MiniUser> users = null;
        int pageSize = 10;
        int followersCount = 0;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { serverTime = String.valueOf(jsonObject.getLong("serverTime")); } catch (Exception ignored) {}

                try { pageSize = jsonObject.getInt("pageSize"); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        // The total comes from the key "count", not "followersCount". It stays 0
                        // when absent.
                        try { followersCount = model.getInt("count"); } catch (Exception ignored) {}

                        // A missing "users" array is logged below, and followersCount read above
                        // is kept.
                        JSONArray jsonArray = model.getJSONArray("users");
                        if (jsonArray != null && jsonArray.length() > 0) {

                            users = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // A malformed follower entry is skipped, so users.size() can be
                                // smaller than the page returned.
                                try {

                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    if (jo != null) {

                                        MiniUser user = parseMiniUser(context, jo);
                                        if (user != null) {

                                            users.add(user);
                                        }
                                    }

                                } catch (Exception ignored) {}
                            }
                        }
                    }

                } catch (Exception e) { Utilities.logCat("parseGetFollowers", e); }

            } catch (Exception e) { Utilities.logCat("parseGetFollowers", e); }
        }

        Utilities.logCat("parseGetFollowers time in millis: " + (System.currentTimeMillis() - pre));

        // followersCount is the overall total and pageSize is the page length. For example, 25
        // followers with pageSize 10 arrive as three pages of 10, 10 and 5 users.
        return new Object[]{serverTime, users, pageSize, followersCount};
    }

    /**
     * Parses the set language response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status   Integer
     */
    public static Map<String, Object> parseSetLanguage(Context context, String response) {

        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                // The map has no "status" when the response is empty or the field is not numeric.
                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSetLanguage", e); }
        }

        Utilities.logCat("parseSetLanguage time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }
}
