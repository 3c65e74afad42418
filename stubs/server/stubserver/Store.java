// Stands in for the app's backend (https://webapi.example/api/production/<action>): its data, in memory, seeded by code.
package stubserver;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * The backend's state. Entities are Gson objects in exactly the shapes the app's parsers (ParseUtilities) read, so
 * handlers return them as they are and change them in place. Nested entities are shared, not copied (a product's
 * "publisher" is its seller's "miniUser", a price's "currencyObject" is the currency), so one change shows
 * everywhere. Handlers run under the Store's lock; a test changing the Store while the app runs should hold it too
 * ({@code synchronized (Store.class)}).
 * <p>
 * Seed: three users (a seller with four products, a buyer, a buyer abroad), five categories with colours and media,
 * seven colours, three currencies, three countries, four hashtags (two brands), four places, two agreements, a
 * Configuration and the URLs onStartUp hands out, a social sign-in identity per user, a general notification
 * (selling tips) per user and two app dialogs. Pictures are solid-colour PNGs served by the stub itself.
 */
public final class Store {
    public static final String MEDIA_URL = "https://webapi.example/media/";
    public static final String SITE = "https://dalvenia.example/";
    public static final long SELLER_ID = 1, BUYER_ID = 2, ABROAD_ID = 3;
    /** The sender of the app's own (general) notifications. */
    public static final long GENERAL_ID = 0;
    private static final long DAY = 24 * 3600 * 1000L;

    public static JsonObject configuration;
    /** onStartUp's model strings: termsUrl, storeUrl, infoEmail, gettingPaidAndFeesUrl, privacyPolicyUrl, faqUrl, becomeSellerUrl. */
    public static JsonObject links;
    /** The country onStartUp proposes for sign-up. */
    public static JsonObject defaultCountry;
    /** User shape by miniUser.id. */
    public static final Map<Long, JsonObject> users = new LinkedHashMap<>();
    /** Product shape by id. */
    public static final Map<Long, JsonObject> products = new LinkedHashMap<>();
    public static final List<JsonObject> categories = new ArrayList<>(), colors = new ArrayList<>(), currencies = new ArrayList<>(),
            countries = new ArrayList<>(), hashtags = new ArrayList<>(), places = new ArrayList<>(), agreements = new ArrayList<>();
    /** Follower id to the ids of the users they follow. */
    public static final Map<Long, Set<Long>> following = new HashMap<>();
    /** What happened between users, newest last: {kind ("follow", "like", "review", "order", ...), fromUserId,
     *  toUserId, object (the product, review or order, or null), time}. Notifications are made from it. */
    public static final List<JsonObject> events = new ArrayList<>();
    /** setReport records: {userId, targetType (0 product, 1 user, 2 review), targetId, text, time}. */
    public static final List<JsonObject> reports = new ArrayList<>();
    /** Ids of the users who get the supervisor tools (product permission 1). */
    public static final Set<Long> supervisors = new HashSet<>();
    /** Reviews (parseReview shape), oldest first; one per publisher and reviewed user. */
    public static final List<JsonObject> reviews = new ArrayList<>();
    /** Order shape (parseOrder) by id. */
    public static final Map<Long, JsonObject> orders = new LinkedHashMap<>();
    /** User id to the ids of the orders that user has seen in the orders list (getBadges counts the others). */
    public static final Map<Long, Set<Long>> ordersSeen = new HashMap<>();
    /** Orders validateOrder priced, by their tempOrderId, until getOrder finds them paid (then also in {@link #orders}). */
    public static final Map<String, JsonObject> pendingOrders = new HashMap<>();
    /** User id to the BundleShipping type chosen in setBundleShipping (default 1, no shipping discount). */
    public static final Map<Long, Integer> bundleShipping = new HashMap<>();
    /** Chat rooms by id (ChatArea): {id, parentId (product), parentType 0, buyerId, sellerId, messages:[Message shape,
     *  oldest first], participants:{"<userId>":{status (1 listed, 0 hidden), unread, lastSeenMessageId, deletedUpTo}},
     *  pagesAsked:[the getMessages page numbers asked for, in order]}. */
    public static final Map<Long, JsonObject> chatRooms = new LinkedHashMap<>();
    /** setAction records, oldest first: {userId, targetType (0 product, 3 story), targetId, actionType (0 like, 1 save), time}. */
    public static final List<JsonObject> actions = new ArrayList<>();
    /** Stories (Story shape, "publisher" the user's shared miniUser), oldest first; status 2 = deleted. The per-viewer
     *  fields (liked, isSeen, permission, statistics, follow flags) are filled in by StoryArea, whose storiesRow gives
     *  the feeds' stories row. */
    public static final List<JsonObject> stories = new ArrayList<>();
    /** Comments on stories (Comment shape, targetType 3, targetId the story id), oldest first. */
    public static final List<JsonObject> storyComments = new ArrayList<>();
    /** Story id to the ids of the users who have seen it (updateStoriesSeen). */
    public static final Map<Long, Set<Long>> storyViews = new HashMap<>();
    /** Test hook: publishers per page of the story lists (StoryArea); reset() restores 10. */
    public static int storiesPerPage;
    /** User id to how many of the user's notifications (NotificationArea.eventsFor) are seen; the rest make the badge. */
    public static final Map<Long, Integer> notificationsSeen = new HashMap<>();
    /** Push sessions by id (setSession): {userId, originalKey (FCM token), pushwooshId, time}. */
    public static final Map<Long, JsonObject> sessions = new HashMap<>();
    /** Saved search preferences (Preferences shape) by user id (FeedArea). */
    public static final Map<Long, JsonObject> preferences = new HashMap<>();
    /** setHashtagReport records: {userId, targetId (the hashtag), text, time}. */
    public static final List<JsonObject> hashtagReports = new ArrayList<>();
    /** Action name to the page numbers asked of it, in order (FeedArea's paged lists). */
    public static final Map<String, List<Integer>> pagesAsked = new HashMap<>();
    /** Files served at MEDIA_URL + name: the seed's pictures and uploads. */
    public static final Map<String, Request.Part> files = new HashMap<>();

    // Test hooks, read by onStartUp (StartUpArea); reset() restores them.
    /** Status onStartUp answers: 1, or -2 blocked user, -3 forced upgrade, -4 new version, -8 rate us, -9 wipe (then without user). */
    public static int startUpStatus;
    /** Agreements (e.g. entries of {@link #agreements}) onStartUp reports as unsigned for a user id. */
    public static final Map<Long, JsonArray> unsignedAgreements = new HashMap<>();
    /** appDialogCallback (JSON-object text, e.g. {"type":3,"id":7}) onStartUp hands a user id. */
    public static final Map<Long, String> appDialogCallbacks = new HashMap<>();
    /** appDialogCallback the next answer of any action carries (then null again): a dialog raised by any response. */
    public static String nextAppDialogCallback;
    /** Social sign-in identities, "type:id" (1 Facebook, 5 Google, 6 Twitter) to the user id (AuthArea). */
    public static final Map<String, Long> identities = new HashMap<>();
    /** Phone sign-in by "phoneCode-number": {phoneNumber, code (the one sent, until used), sends, tries, verified}. */
    public static final Map<String, JsonObject> phoneCodes = new HashMap<>();
    /** Server-driven dialogs (AppDialog shape, without serverCallback) by the type of their callback. */
    public static final Map<Integer, JsonObject> appDialogs = new HashMap<>();
    /** setAppDialog records: {userId, serverCallback, time}. */
    public static final List<JsonObject> appDialogAnswers = new ArrayList<>();
    /** tempOrderIds whose payment the PayPal stand-in page approves (OrderArea); every other payment is unpaid. */
    public static final Set<String> payPalPaid = new HashSet<>();
    /** User id to the PayPal account (e.g. an email) the PayPal sign-in stand-in connects; for others it fails. */
    public static final Map<Long, String> payPalLogins = new HashMap<>();

    private static final Map<String, byte[]> pngs = new HashMap<>();
    private static long lastId;
    private static long now;

    private Store() {
    }

    /** Back to the seed. */
    public static synchronized void reset() {
        for (Map<?, ?> map : Arrays.asList(users, products, following, files, unsignedAgreements, appDialogCallbacks)) {
            map.clear();
        }
        for (List<?> list : Arrays.asList(categories, colors, currencies, countries, hashtags, places, agreements, events)) {
            list.clear();
        }
        reviews.clear();
        notificationsSeen.clear();
        sessions.clear();
        reports.clear();
        supervisors.clear();
        orders.clear();
        ordersSeen.clear();
        pendingOrders.clear();
        bundleShipping.clear();
        payPalPaid.clear();
        payPalLogins.clear();
        chatRooms.clear();
        actions.clear();
        stories.clear();
        storyComments.clear();
        storyViews.clear();
        storiesPerPage = 10;
        preferences.clear();
        hashtagReports.clear();
        pagesAsked.clear();
        lastId = 1000;
        now = System.currentTimeMillis();
        startUpStatus = 1;
        nextAppDialogCallback = null;
        identities.clear();
        phoneCodes.clear();
        appDialogs.clear();
        appDialogAnswers.clear();

        JsonObject ils = add(currencies, obj("id", 1, "rate", 0.27, "description", "ILS", "sign", "₪"));
        JsonObject usd = add(currencies, obj("id", 2, "rate", 1.0, "description", "USD", "sign", "$"));
        add(currencies, obj("id", 3, "rate", 1.08, "description", "EUR", "sign", "€"));
        JsonObject israel = add(countries, obj("id", 1, "iso", "IL", "name", "Israel", "phoneCode", "972"));
        JsonObject unitedStates = add(countries, obj("id", 2, "iso", "US", "name", "United States", "phoneCode", "1"));
        add(countries, obj("id", 3, "iso", "GB", "name", "United Kingdom", "phoneCode", "44"));
        defaultCountry = israel;

        String[][] colorSeed = {{"Black", "#212121"}, {"White", "#FAFAFA"}, {"Red", "#E53935"}, {"Blue", "#1E88E5"},
                {"Green", "#43A047"}, {"Beige", "#D7C4A3"}, {"Pink", "#F48FB1"}};
        for (int i = 0; i < colorSeed.length; i++) {
            add(colors, obj("id", i + 1, "colorHex", colorSeed[i][1], "name", colorSeed[i][0]));
        }
        String[] categorySeed = {"Dresses", "Tops", "Shoes", "Bags", "Jackets"};
        int[] categoryColor = {7, 4, 1, 6, 5};
        for (int i = 0; i < categorySeed.length; i++) {
            JsonObject color = find(colors, "id", categoryColor[i]);
            add(categories, obj("id", i + 1, "name", categorySeed[i], "color", color,
                    "media", media("category-" + (i + 1) + ".png", color.get("colorHex").getAsString(), 1)));
        }
        add(hashtags, obj("id", 1, "numOfUses", 14, "isOfficial", 1, "type", 0, "action", 1, "name", "vintage"));
        add(hashtags, obj("id", 2, "numOfUses", 9, "isOfficial", 0, "type", 0, "action", 1, "name", "summer"));
        JsonObject northwind = add(hashtags, obj("id", 3, "numOfUses", 6, "isOfficial", 1, "type", 1, "action", 1, "name", "Northwind"));
        add(hashtags, obj("id", 4, "numOfUses", 3, "isOfficial", 1, "type", 1, "action", 1, "name", "Olive & Oak"));
        JsonObject telAviv = add(places, place(1, "Tel Aviv", "Tel Aviv-Yafo, Israel", 34.7818, 32.0853));
        add(places, place(2, "Jerusalem", "Jerusalem, Israel", 35.2137, 31.7683));
        add(places, place(3, "Haifa", "Haifa, Israel", 34.9896, 32.7940));
        JsonObject newYork = add(places, place(4, "New York", "New York, NY, United States", -74.0060, 40.7128));
        add(agreements, obj("type", 1, "url", SITE + "terms", "name", "Terms of use", "description", "We have updated our terms of use.", "lastUpdated", 2));
        add(agreements, obj("type", 2, "url", SITE + "privacy", "name", "Privacy policy", "description", "We have updated our privacy policy.", "lastUpdated", 2));

        configuration = obj("titleLength", 40, "descriptionLength", 500, "aboutMeLength", 300, "reviewLength", 300,
                "minTitleLength", 5, "minDescriptionLength", 20, "minAboutMeLength", 0, "minReviewLength", 10,
                "useFacebookImageUrl", 0, "facebookImageUrlLeft", "https://graph.facebook.com/", "facebookImageUrlRight", "/picture?type=large",
                "imageSizeKBCeiling", 1572864, "scales", 26, "multiplying", 10, "preferencesMinPrice", 0, "preferencesMaxPrice", 2000,
                "maxHeightPx", 1080, "maxWidthPx", 1080, "maxSquarePx", 1080, "shootingTipsUrl", SITE + "shooting-tips",
                "minRadiusFix", 10, "maxRadiusFix", 60, "maxCustomTabLength", 28, "maxHashtagsInTextBox", 30,
                "canMessageSeller", 1, "canMessageAsideBuySeller", 1, "canMessageWakeUpSeller", 1,
                "phoneNumberRegex", "^[0-9]{7,12}$", "smsCodeRegex", "^[0-9]{4}$",
                "firstNameRegex", "^\\p{L}[\\p{L} '-]{1,29}$", "lastNameRegex", "^\\p{L}[\\p{L} '-]{1,29}$",
                "emailRegex", "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$", "requiredUserImage", 1, "numOfCouponShows", 3,
                "payPalMinPurchasePrice", price(5, usd), "payPalMaxPurchasePrice", price(2000, usd));
        links = obj("termsUrl", SITE + "terms", "storeUrl", SITE + "app", "infoEmail", "info@dalvenia.example",
                "gettingPaidAndFeesUrl", SITE + "fees", "privacyPolicyUrl", SITE + "privacy", "faqUrl", SITE + "faq",
                "becomeSellerUrl", SITE + "become-a-seller");

        user(SELLER_ID, "Noa", "Levi", 1, "noa.levi@mail.example", "0501234567", israel, ils, telAviv, "#8E24AA",
                "Selling the clothes I no longer wear. Quick replies, shipping all over Israel.");
        user(BUYER_ID, "Dan", "Cohen", 0, "dan.cohen@mail.example", "0527654321", israel, ils, telAviv, "#00897B", "");
        user(ABROAD_ID, "Emma", "Smith", 1, "emma.smith@mail.example", "2125550123", unitedStates, usd, newYork, "#FB8C00", "Vintage lover.");
        miniUser(SELLER_ID).getAsJsonObject("collectedContent").addProperty("isSeller", 1);
        miniUser(SELLER_ID).getAsJsonObject("collectedContent").addProperty("numOfSellOrders", 1);   // product 104 is sold
        follow(BUYER_ID, SELLER_ID, true);
        follow(ABROAD_ID, SELLER_ID, true);
        follow(SELLER_ID, BUYER_ID, true);
        for (long id : users.keySet()) {
            event("general", GENERAL_ID, id, obj("actionType", 4, "url", SITE + "selling-tips"));
        }
        identities.put("6:44001", SELLER_ID);
        identities.put("5:108000000000000000002", BUYER_ID);
        identities.put("1:10000003", ABROAD_ID);
        appDialogs.put(1, obj("isButtonVisible", 1, "isCheckboxVisible", 1, "canCloseDialog", 0, "buttonStyle", 1, "callServer", 1,
                "gravity", 1, "title", "New selling rules", "description", "From next month every item needs at least two photos.",
                "buttonText", "Got it", "checkboxText", "I have read the new rules", "media", media("app-dialog-1.png", "#8E24AA", 1)));
        appDialogs.put(2, obj("isButtonVisible", 1, "isCheckboxVisible", 0, "canCloseDialog", 1, "buttonStyle", 3, "callServer", 0,
                "gravity", 1, "title", "Summer sale", "description", "Sellers near you cut their prices this week.", "buttonText", "Close"));

        product(101, "Red summer dress", "Light cotton dress, worn twice. Fits true to size.", 1, -4, 1, 120, 350, 3, northwind, 1, 2);
        product(102, "Denim jacket", "Classic blue denim jacket, a little faded on the sleeves.", 5, -5, 2, 90, 0, 4, null, 1, 5);
        product(103, "White sneakers", "Leather sneakers, size 39, worn a few times.", 3, 39, 1, 150, 420, 2, null, 1, 9);
        product(104, "Beige leather bag", "Roomy shoulder bag, new with tag.", 4, -9, 0, 200, 600, 6, northwind, 5, 20);

        story(201, SELLER_ID, media("story-1.png", "#F48FB1", 1), "New in: summer dresses", now - 5 * 3600 * 1000L);
        story(202, SELLER_ID, media("story-2.png", "#FFD54F", 1), "", now - 3 * 3600 * 1000L);
        story(203, ABROAD_ID, media("story-3.png", "#4FC3F7", 1), "Vintage finds from the flea market", now - 4 * 3600 * 1000L);
        story(204, ABROAD_ID, media("story-4.png", "#9575CD", 1), "", now - 2 * 3600 * 1000L);
        story(205, BUYER_ID, media("story-5.png", "#AED581", 1), "My new sneakers", now - 3600 * 1000L);
    }

    // ---- finders and inserters for the areas ----

    /** A new id, unique among everything the Store creates. */
    public static synchronized long nextId() {
        return ++lastId;
    }

    public static synchronized JsonObject user(long id) {
        return users.get(id);
    }

    public static synchronized JsonObject miniUser(long id) {
        JsonObject user = users.get(id);
        return user == null ? null : user.getAsJsonObject("miniUser");
    }

    public static synchronized JsonObject product(long id) {
        return products.get(id);
    }

    /** The first entry whose key has this value (compared as text), e.g. find(currencies, "description", "USD"); or null. */
    public static synchronized JsonObject find(List<JsonObject> list, String key, Object value) {
        for (JsonObject entry : list) {
            if (entry.has(key) && entry.get(key).getAsString().equals(String.valueOf(value))) {
                return entry;
            }
        }
        return null;
    }

    /** Stores a user or product under a new id (written to "id", or to "miniUser"."id" for a user) and returns the id. */
    public static synchronized long insert(Map<Long, JsonObject> table, JsonObject entity) {
        long id = nextId();
        (entity.has("miniUser") ? entity.getAsJsonObject("miniUser") : entity).addProperty("id", id);
        table.put(id, entity);
        return id;
    }

    /** Sets or clears a follow edge and updates both users' follow counts. */
    public static synchronized void follow(long followerId, long targetId, boolean follows) {
        Set<Long> targets = following.computeIfAbsent(followerId, id -> new TreeSet<>());
        if (follows) {
            if (targets.add(targetId)) {
                event("follow", followerId, targetId, null);
            }
        } else {
            targets.remove(targetId);
        }
        for (Map.Entry<Long, JsonObject> entry : users.entrySet()) {
            long id = entry.getKey();
            JsonObject follow = entry.getValue().getAsJsonObject("miniUser").getAsJsonObject("follow");
            follow.addProperty("numOfFollowing", following.getOrDefault(id, Set.of()).size());
            follow.addProperty("numOfFollowers", following.values().stream().filter(set -> set.contains(id)).count());
        }
    }

    /** Adds a story (online, 5 s) of the publisher with this picture and returns it. */
    public static synchronized JsonObject story(long id, long publisherId, JsonObject media, String description, long createdDate) {
        return add(stories, obj("id", id, "createdDate", createdDate, "duration", 5000, "description", description,
                "deepLink", SITE + "s/" + id, "publisher", miniUser(publisherId), "status", 1, "action", 1, "media", media));
    }

    /** Records that fromUserId did something to toUserId (see {@link #events}). */
    public static synchronized void event(String kind, long fromUserId, long toUserId, JsonObject object) {
        events.add(obj("kind", kind, "fromUserId", fromUserId, "toUserId", toUserId, "object", object, "time", System.currentTimeMillis()));
    }

    /** {amount, currencyObject}. */
    public static JsonObject price(Number amount, JsonObject currency) {
        return obj("amount", amount, "currencyObject", currency);
    }

    /** The price in the currency (each currency's rate is its worth in dollars), or the price itself when it is in
     *  that currency already or either is unknown. */
    public static JsonObject price(JsonObject price, JsonObject currency) {
        if (currency == null || !price.has("currencyObject")) {
            return price;
        }
        JsonObject from = price.getAsJsonObject("currencyObject");
        if (from.get("id").equals(currency.get("id"))) {
            return price;
        }
        return price(Math.round(price.get("amount").getAsDouble() * from.get("rate").getAsDouble() / currency.get("rate").getAsDouble()), currency);
    }

    /** A Media (shape 0 circle, 1 square) whose url serves a solid-colour PNG from this stub. */
    public static synchronized JsonObject media(String name, String colorHex, int shape) {
        files.put(name, new Request.Part("image/png", pngs.computeIfAbsent(colorHex, Store::png)));
        return obj("url", MEDIA_URL + name, "type", 0, "lastUpdated", now, "shape", shape);
    }

    /** Keeps an uploaded file and returns a Media (shape 0 circle, 1 square) whose url serves it. */
    public static synchronized JsonObject media(Request.Part upload, int shape) {
        String name = "upload-" + nextId() + (Objects.toString(upload.contentType).contains("png") ? ".png" : ".jpg");
        files.put(name, upload);
        return obj("url", MEDIA_URL + name, "type", 0, "lastUpdated", System.currentTimeMillis(), "shape", shape);
    }

    // ---- seed helpers ----

    private static JsonObject add(List<JsonObject> list, JsonObject entry) {
        list.add(entry);
        return entry;
    }

    private static JsonObject place(long id, String name, String description, double longitude, double latitude) {
        return obj("id", id, "type", 2, "shortDescription", name, "longDescription", description, "longitude", longitude, "latitude", latitude);
    }

    static void user(long id, String firstName, String lastName, int gender, String email, String phoneNumber, JsonObject country,
                             JsonObject currency, JsonObject place, String pictureColor, String about) {
        JsonObject miniUser = obj("id", id, "type", 1, "firstName", firstName, "lastName", lastName, "haveApp", 1,
                "deepLink", SITE + "u/" + id, "rating", 4.5, "media", media("user-" + id + ".png", pictureColor, 0),
                "follow", obj("canFollow", 1, "isFollowTarget", 0, "isFollowMe", 0, "numOfFollowers", 0, "numOfFollowing", 0),
                "collectedContent", obj("numOfSellOrders", 0, "isBuyer", 1, "isSeller", 0));
        users.put(id, obj("miniUser", miniUser, "gender", gender, "email", email, "isBlocked", 0, "createdDate", now - 200 * DAY,
                "phoneNumber", phoneNumber, "language", 1, "about", about, "totalReviews", 0, "currency", currency, "place", place,
                "originCountry", country));
    }

    /** A product of the seller; status 5 = sold. */
    private static void product(long id, String title, String description, int category, int size, int condition, int price,
                                int originalPrice, int colorId, JsonObject brand, int status, int daysAgo) {
        JsonObject seller = users.get(SELLER_ID);
        JsonObject currency = seller.getAsJsonObject("currency");
        JsonObject place = seller.getAsJsonObject("place");
        String colorHex = find(colors, "id", colorId).get("colorHex").getAsString();
        products.put(id, obj("id", id, "type", 0, "status", status, "createdDate", now - daysAgo * DAY, "modifiedDate", now - daysAgo * DAY,
                "title", title, "description", description, "category", category, "size", size, "condition", condition,
                "liked", 0, "saved", 0, "chatRoomId", -1, "permission", 0, "deepLink", SITE + "p/" + id, "canPurchase", status == 5 ? 0 : 1,
                "location", obj("longitude", place.get("longitude"), "latitude", place.get("latitude")),
                "sellPrice", price(price, currency), "originalPrice", originalPrice > 0 ? price(originalPrice, currency) : null,
                "publisher", seller.get("miniUser"),
                "statistics", obj("numOfLikes", 3, "numOfSaves", 1, "numOfViews", 40, "numOfComments", 0),
                "media", arr(media("product-" + id + "-1.png", colorHex, 1), media("product-" + id + "-2.png", "#BDBDBD", 1)),
                "colors", arr(colorId),
                "shippingOptions", arr(obj("type", 0, "price", price(0, currency)), obj("type", 1, "price", price(20, currency))),
                "brandHashtag", brand));
    }

    /** A 64x64 PNG of one colour. */
    private static byte[] png(String colorHex) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, Integer.parseInt(colorHex.substring(1), 16));
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
