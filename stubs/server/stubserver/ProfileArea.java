// Stands in for the app's backend (https://webapi.example/api/production/<action>): profiles, follows, reviews, my orders.
package stubserver;

import static stubserver.Json.arr;
import static stubserver.Json.obj;
import static stubserver.Json.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * User profiles (getUser, setUser, getUserFeed), follows (setFollow, getFollowers, getFollowing), reviews
 * (getReviews, getReview, setReview, over {@link Store#reviews}), and my orders (getOrders, getBadges, over
 * {@link Store#orders}). Follow flags are per viewer: answers carry copies of the users with isFollowTarget and
 * isFollowMe set for the caller.
 */
public class ProfileArea implements Area {
    /** Rows per page of the page-size lists (followers, reviews, orders). */
    static final int PAGE_SIZE = 10;
    /** Products per row, and rows per page, of the user feed (as in my closet). */
    static final int ROW_PRODUCTS = 3, FEED_ROWS = 4;

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("getUser", this::getUser);
        actions.put("setUser", this::setUser);
        actions.put("getUserFeed", this::getUserFeed);
        actions.put("setFollow", this::setFollow);
        actions.put("getFollowers", request -> followList(request, true));
        actions.put("getFollowing", request -> followList(request, false));
        actions.put("getReviews", this::getReviews);
        actions.put("getReview", this::getReview);
        actions.put("setReview", this::setReview);
        actions.put("getBadges", this::getBadges);
        actions.put("getOrders", this::getOrders);
    }

    /** A copy of a MiniUser whose follow flags say how viewerId and the user follow each other; null if unknown. */
    static JsonObject miniUserFor(long viewerId, long id) {
        JsonObject miniUser = Store.miniUser(id);
        if (miniUser == null) {
            return null;
        }
        miniUser = miniUser.deepCopy();
        JsonObject follow = miniUser.getAsJsonObject("follow");
        follow.addProperty("isFollowTarget", following(viewerId).contains(id) ? 1 : 0);
        follow.addProperty("isFollowMe", following(id).contains(viewerId) ? 1 : 0);
        return miniUser;
    }

    /** A copy of a User with its MiniUser as {@link #miniUserFor} gives it. */
    static JsonObject userFor(long viewerId, long id) {
        JsonObject user = Store.user(id).deepCopy();
        user.add("miniUser", miniUserFor(viewerId, id));
        return user;
    }

    private static Set<Long> following(long id) {
        return Store.following.getOrDefault(id, Set.of());
    }

    /** getUser: the target's User (the caller's own when no targetId). */
    private JsonObject getUser(Request request) {
        long targetId = request.lng("targetId", request.userId());
        return Store.user(targetId) == null ? Json.status(0) : ok("user", userFor(request.userId(), targetId));
    }

    /** setUser (multipart): names, about, birthDate, phone, email, language, gender; the picture is the first file,
     *  or none with deletePicture "1". */
    private JsonObject setUser(Request request) {
        JsonObject user = Store.user(request.userId());
        if (user == null) {
            return Json.status(0);
        }
        JsonObject miniUser = user.getAsJsonObject("miniUser");
        miniUser.addProperty("firstName", request.str("firstName", miniUser.get("firstName").getAsString()));
        miniUser.addProperty("lastName", request.str("lastName", miniUser.get("lastName").getAsString()));
        for (String key : new String[]{"about", "phoneNumber", "email"}) {
            if (request.has(key)) {
                user.addProperty(key, request.str(key, ""));
            }
        }
        for (String key : new String[]{"birthDate", "language", "gender"}) {
            if (request.has(key)) {
                user.addProperty(key, request.lng(key, 0));
            }
        }
        if (request.bool("deletePicture", false)) {
            miniUser.remove("media");
        } else if (!request.files().isEmpty()) {
            miniUser.add("media", Store.media(request.files().get(0), 0));
        }
        return ok("user", userFor(request.userId(), request.userId()));
    }

    /** getUserFeed: page 1 starts with the profile header (dataType 5), then the target's products that are not
     *  deleted, newest first, in grid rows of three as the viewer sees them. */
    private JsonObject getUserFeed(Request request) {
        long viewerId = request.userId(), targetId = request.lng("targetId", -1);
        if (Store.user(targetId) == null) {
            return Json.status(0);
        }
        int page = Math.max(1, request.integer("pageNumber", 1));
        List<JsonObject> products = Store.products.values().stream()
                .filter(product -> product.getAsJsonObject("publisher").get("id").getAsLong() == targetId && product.get("status").getAsInt() != 6)
                .sorted(Comparator.comparingLong((JsonObject product) -> product.get("createdDate").getAsLong()).reversed())
                .collect(Collectors.toList());
        JsonArray rows = new JsonArray();
        if (page == 1) {
            rows.add(obj("type", 0, "dataType", 5, "object", userFor(viewerId, targetId)));
        }
        int from = (page - 1) * ROW_PRODUCTS * FEED_ROWS, to = Math.min(products.size(), from + ROW_PRODUCTS * FEED_ROWS);
        for (int i = from; i < to; i += ROW_PRODUCTS) {
            List<JsonObject> row = new ArrayList<>();
            products.subList(i, Math.min(to, i + ROW_PRODUCTS)).forEach(product -> row.add(ProductArea.productFor(viewerId, product)));
            rows.add(obj("type", 2, "dataType", 1, "dataStyle", 1, "object", arr(row)));
        }
        return ok("multiObjects", rows, "callNextPage", to < products.size() ? 1 : 0);
    }

    /** setFollow: follow "1" sets the edge, "0" clears it (Store.follow updates both users' counts). */
    private JsonObject setFollow(Request request) {
        long targetId = request.lng("targetId", -1);
        if (Store.user(request.userId()) == null || Store.user(targetId) == null || targetId == request.userId()) {
            return Json.status(0);
        }
        Store.follow(request.userId(), targetId, request.bool("follow", false));
        return Json.status(1);
    }

    /** getFollowers / getFollowing of targetId: {count, users} paged by PAGE_SIZE, pageSize at the top level. */
    private JsonObject followList(Request request, boolean followers) {
        long targetId = request.lng("targetId", -1);
        List<Long> ids = followers
                ? Store.users.keySet().stream().filter(id -> following(id).contains(targetId)).collect(Collectors.toList())
                : new ArrayList<>(following(targetId));
        List<JsonObject> users = ids.stream().map(id -> miniUserFor(request.userId(), id)).collect(Collectors.toList());
        JsonObject answer = ok("count", users.size(), "users", arr(page(users, request)));
        answer.addProperty("pageSize", PAGE_SIZE);
        return answer;
    }

    private static <T> List<T> page(List<T> list, Request request) {
        int from = (Math.max(1, request.integer("pageNumber", 1)) - 1) * PAGE_SIZE;
        return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static List<JsonObject> reviewsAbout(long targetId) {
        return Store.reviews.stream().filter(review -> review.get("targetId").getAsLong() == targetId).collect(Collectors.toList());
    }

    private static JsonObject reviewBy(long publisherId, long targetId) {
        for (JsonObject review : reviewsAbout(targetId)) {
            if (review.getAsJsonObject("publisher").get("id").getAsLong() == publisherId) {
                return review;
            }
        }
        return null;
    }

    /** A user may review a seller they bought from. */
    private static boolean canReview(long userId, long targetId) {
        return userId != targetId && Store.orders.values().stream().anyMatch(order ->
                order.getAsJsonObject("buyer").get("id").getAsLong() == userId && order.getAsJsonObject("seller").get("id").getAsLong() == targetId);
    }

    /** getReviews about targetId, newest first: {canReview, totalReviews, rating, reviews}. */
    private JsonObject getReviews(Request request) {
        long targetId = request.lng("targetId", -1);
        JsonObject target = Store.user(targetId);
        if (target == null) {
            return Json.status(0);
        }
        List<JsonObject> reviews = reviewsAbout(targetId);
        reviews.sort(Comparator.comparingLong((JsonObject review) -> review.get("modifiedDate").getAsLong()).reversed());
        JsonObject answer = ok("canReview", canReview(request.userId(), targetId) ? 1 : 0, "totalReviews", target.get("totalReviews"),
                "rating", target.getAsJsonObject("miniUser").get("rating"), "reviews", arr(page(reviews, request)));
        answer.addProperty("pageSize", PAGE_SIZE);
        return answer;
    }

    /** getReview: the caller's review of targetId, if any. */
    private JsonObject getReview(Request request) {
        return ok("review", reviewBy(request.userId(), request.lng("targetId", -1)));
    }

    /** setReview: creates or replaces the caller's review (rating 1..5, text) of a seller they bought from; the
     *  target's rating becomes the mean of the rated reviews, and totalReviews / lastReview follow. */
    private JsonObject setReview(Request request) {
        long userId = request.userId(), targetId = request.lng("targetId", -1);
        int rating = request.integer("rating", 0);
        if (Store.user(userId) == null || !canReview(userId, targetId) || rating < 1 || rating > 5) {
            return Json.status(0);
        }
        long now = System.currentTimeMillis();
        JsonObject review = reviewBy(userId, targetId);
        if (review == null) {
            review = obj("id", Store.nextId(), "targetId", targetId, "targetType", 1, "publisher", Store.miniUser(userId),
                    "createdDate", now, "permission", 1);
            Store.reviews.add(review);
        }
        review.addProperty("rating", rating);
        review.addProperty("text", request.str("text", ""));
        review.addProperty("modifiedDate", now);
        List<JsonObject> reviews = reviewsAbout(targetId);
        JsonObject target = Store.user(targetId);
        target.addProperty("totalReviews", reviews.size());
        target.add("lastReview", review);
        target.getAsJsonObject("miniUser").addProperty("rating", reviews.stream().filter(each -> each.has("rating"))
                .mapToDouble(each -> each.get("rating").getAsDouble()).average().orElse(0));
        Store.event("review", userId, targetId, review);
        return Json.status(1);
    }

    private static boolean isBuyer(JsonObject order, long userId) {
        return order.getAsJsonObject("buyer").get("id").getAsLong() == userId;
    }

    private static List<JsonObject> ordersOf(long userId) {
        return Store.orders.values().stream()
                .filter(order -> isBuyer(order, userId) || order.getAsJsonObject("seller").get("id").getAsLong() == userId)
                .collect(Collectors.toList());
    }

    /** getBadges: type 4 = my purchases and type 5 = my sales that the orders list has not shown me yet. */
    private JsonObject getBadges(Request request) {
        long userId = request.userId();
        Set<Long> seen = Store.ordersSeen.getOrDefault(userId, Set.of());
        List<JsonObject> unseen = ordersOf(userId).stream().filter(order -> !seen.contains(order.get("id").getAsLong())).collect(Collectors.toList());
        long bought = unseen.stream().filter(order -> isBuyer(order, userId)).count();
        return ok("badges", arr(obj("type", 4, "count", bought), obj("type", 5, "count", unseen.size() - bought)));
    }

    /** getOrders: my purchases and sales, newest first, paged by PAGE_SIZE with callNextPage; the page is marked seen. */
    private JsonObject getOrders(Request request) {
        long userId = request.userId();
        List<JsonObject> orders = ordersOf(userId);
        orders.sort(Comparator.comparingLong((JsonObject order) -> order.get("createdDate").getAsLong()).reversed());
        List<JsonObject> page = page(orders, request);
        page.forEach(order -> Store.ordersSeen.computeIfAbsent(userId, id -> new HashSet<>()).add(order.get("id").getAsLong()));
        int pageNumber = Math.max(1, request.integer("pageNumber", 1));
        return ok("orders", arr(page), "callNextPage", pageNumber * PAGE_SIZE < orders.size() ? 1 : 0);
    }
}
