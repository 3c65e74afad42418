// Stands in for the app's backend (https://webapi.example/api/production/<action>): products, likes and saves,
// selling and editing an item, its status, reports and the supervisor tools.
package stubserver;

import static stubserver.Json.arr;
import static stubserver.Json.obj;
import static stubserver.Json.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Product pages (getProduct, getSimilarProducts), likes and saves (setAction over {@link Store#actions}, with the
 * products' like and save counts), selling (canUpload, setProduct with its photos kept as Store media), status
 * (setProductStatus: 5 sold, 6 deleted), the closet and the liked/saved lists (getUserProductsFeed,
 * getProductsByActionType), reports (setReport into {@link Store#reports}) and the supervisor tools
 * (getSupervisorOptions, setSupervisorOption, for the users in {@link Store#supervisors}). Answers carry copies
 * of the products with the caller's liked, saved and permission flags.
 */
public class ProductArea implements Area {
    /** Rows per page of the page-size lists (liked, saved, similar). */
    static final int PAGE_SIZE = 10;
    /** Products per row, and rows per page, of my closet. */
    static final int ROW_PRODUCTS = 3, FEED_ROWS = 4;
    static final int SOLD = 5, DELETED = 6;

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("getProduct", this::getProduct);
        actions.put("getSimilarProducts", this::getSimilarProducts);
        Action other = actions.get("setAction");   // StoryArea's, for story likes, when registered first
        actions.put("setAction", request -> request.integer("targetType", -1) != 0 && other != null ? other.handle(request) : setAction(request));
        actions.put("canUpload", this::canUpload);
        actions.put("setProduct", this::setProduct);
        actions.put("setProductStatus", this::setProductStatus);
        actions.put("setReport", this::setReport);
        actions.put("getSupervisorOptions", this::getSupervisorOptions);
        actions.put("setSupervisorOption", this::setSupervisorOption);
        actions.put("getUserProductsFeed", this::getUserProductsFeed);
        actions.put("getProductsByActionType", this::getProductsByActionType);
    }

    /** A copy of the product as userId sees it: liked, saved, permission (1 for a supervisor) and follow flags. */
    public static JsonObject productFor(long userId, JsonObject product) {
        JsonObject copy = product.deepCopy();
        long id = product.get("id").getAsLong(), publisherId = publisherId(product);
        copy.addProperty("liked", action(userId, 0, id, 0) != null ? 1 : 0);
        copy.addProperty("saved", action(userId, 0, id, 1) != null ? 1 : 0);
        copy.addProperty("permission", Store.supervisors.contains(userId) ? 1 : 0);
        JsonObject viewer = Store.user(userId);
        if (viewer != null && viewer.has("currency")) {  // prices show in the currency the viewer chose
            for (String key : new String[] {"sellPrice", "originalPrice"}) {
                if (copy.has(key) && copy.get(key).isJsonObject()) {
                    copy.add(key, Store.price(copy.getAsJsonObject(key), viewer.getAsJsonObject("currency")));
                }
            }
        }
        JsonObject follow = copy.getAsJsonObject("publisher").getAsJsonObject("follow");
        follow.addProperty("isFollowTarget", Store.following.getOrDefault(userId, Set.of()).contains(publisherId) ? 1 : 0);
        follow.addProperty("isFollowMe", Store.following.getOrDefault(publisherId, Set.of()).contains(userId) ? 1 : 0);
        return copy;
    }

    static long publisherId(JsonObject product) {
        return product.getAsJsonObject("publisher").get("id").getAsLong();
    }

    static int status(JsonObject product) {
        return product.get("status").getAsInt();
    }

    /** The recorded action of the user on the target, or null. */
    static JsonObject action(long userId, int targetType, long targetId, int actionType) {
        for (JsonObject action : Store.actions) {
            if (action.get("userId").getAsLong() == userId && action.get("targetType").getAsInt() == targetType
                    && action.get("targetId").getAsLong() == targetId && action.get("actionType").getAsInt() == actionType) {
                return action;
            }
        }
        return null;
    }

    private static List<JsonObject> newestFirst(Stream<JsonObject> products) {
        return products.sorted(Comparator.comparingLong((JsonObject product) -> product.get("createdDate").getAsLong()).reversed())
                .collect(Collectors.toList());
    }

    /** Request: userId, targetId. The product, deleted ones too (the page shows their status). */
    private JsonObject getProduct(Request request) {
        JsonObject product = Store.product(request.lng("targetId", -1));
        return product == null ? Json.status(0) : ok("product", productFor(request.userId(), product));
    }

    /** Request: userId, targetId, pageNumber (only 1). Other items for sale of the same category, then of the same
     *  publisher. */
    private JsonObject getSimilarProducts(Request request) {
        JsonObject product = Store.product(request.lng("targetId", -1));
        if (product == null) {
            return Json.status(0);
        }
        long id = product.get("id").getAsLong();
        List<JsonObject> similar = Store.products.values().stream()
                .filter(other -> other.get("id").getAsLong() != id && status(other) != SOLD && status(other) != DELETED
                        && (other.get("category").equals(product.get("category")) || publisherId(other) == publisherId(product)))
                .sorted(Comparator.comparing((JsonObject other) -> !other.get("category").equals(product.get("category"))))
                .limit(PAGE_SIZE).map(other -> productFor(request.userId(), other)).collect(Collectors.toList());
        return productsPage(similar);
    }

    private static JsonObject productsPage(List<JsonObject> products) {
        JsonObject answer = ok("products", arr(products), "isFilterActive", 0);
        answer.addProperty("pageSize", PAGE_SIZE);
        return answer;
    }

    /** Request: userId, targetType (0 product, 3 story), targetId, actionType (0 like, 1 save), actionOperation (1 set,
     *  0 unset). Idempotent; a product's numOfLikes / numOfSaves follow, and a new like is an event for its seller. */
    private JsonObject setAction(Request request) {
        long userId = request.userId(), targetId = request.lng("targetId", -1);
        int targetType = request.integer("targetType", -1), actionType = request.integer("actionType", -1);
        JsonObject product = targetType == 0 ? Store.product(targetId) : null;
        if (Store.user(userId) == null || (actionType != 0 && actionType != 1) || (targetType == 0 && product == null)) {
            return Json.status(0);
        }
        JsonObject existing = action(userId, targetType, targetId, actionType);
        boolean set = request.integer("actionOperation", 0) == 1;
        if (set && existing == null) {
            Store.actions.add(obj("userId", userId, "targetType", targetType, "targetId", targetId, "actionType", actionType,
                    "time", System.currentTimeMillis()));
        } else if (!set && existing != null) {
            Store.actions.remove(existing);
        } else {
            return Json.status(1);
        }
        if (product != null) {
            JsonObject statistics = product.getAsJsonObject("statistics");
            String count = actionType == 0 ? "numOfLikes" : "numOfSaves";
            statistics.addProperty(count, Math.max(0, statistics.get(count).getAsLong() + (set ? 1 : -1)));
            if (set && actionType == 0) {
                Store.event("like", userId, publisherId(product), product);
            }
        }
        return Json.status(1);
    }

    /** Request: userId, productId (-1 for a new item). A blocked user, or an edit of someone else's item, may not
     *  upload; isPaymentAccountExists is 1 when the user has a payment account. The miniCrouton is always sent. */
    private JsonObject canUpload(Request request) {
        JsonObject user = Store.user(request.userId());
        if (user == null) {
            return Json.status(0);
        }
        long productId = request.lng("productId", -1);
        JsonObject product = Store.product(productId);
        boolean blocked = user.get("isBlocked").getAsInt() == 1;
        boolean canUpload = !blocked && (productId == -1 || (product != null && publisherId(product) == request.userId()));
        JsonArray accounts = user.has("paymentAccounts") ? user.getAsJsonArray("paymentAccounts") : new JsonArray();
        String text = blocked ? "Your account can't list items right now. Please contact us."
                : canUpload ? "You can list this item." : "You can edit only your own items.";
        return ok("canUpload", canUpload, "miniCrouton", obj("duration", 3000, "text", text),
                "isPaymentAccountExists", accounts.size() > 0 ? 1 : 0);
    }

    /** Multipart viewModel: userId, id (edit only), title, description, sellPrice / rentPrice / originalPrice,
     *  location, size, category, condition, type, colors, shippingOptions, brandHashtag; the "files" parts are the
     *  photos, which replace the item's media. Answers the item's productId. */
    private JsonObject setProduct(Request request) {
        long userId = request.userId();
        JsonObject user = Store.user(userId);
        if (user == null || user.get("isBlocked").getAsInt() == 1 || request.files().isEmpty()) {
            return Json.status(0);
        }
        JsonObject product;
        if (request.has("id")) {
            product = Store.product(request.lng("id", -1));
            if (product == null || publisherId(product) != userId) {
                return Json.status(0);
            }
        } else {
            long now = System.currentTimeMillis();
            long id = Store.nextId();
            product = obj("id", id, "status", 1, "createdDate", now, "liked", 0, "saved", 0, "chatRoomId", -1, "permission", 0,
                    "deepLink", Store.SITE + "p/" + id, "canPurchase", 1, "publisher", user.get("miniUser"),
                    "statistics", obj("numOfLikes", 0, "numOfSaves", 0, "numOfViews", 0, "numOfComments", 0));
            Store.products.put(id, product);
            user.getAsJsonObject("miniUser").getAsJsonObject("collectedContent").addProperty("isSeller", 1);
        }
        product.addProperty("modifiedDate", System.currentTimeMillis());
        for (String key : new String[]{"title", "description"}) {
            product.addProperty(key, request.str(key, ""));
        }
        for (String key : new String[]{"type", "category", "size", "condition"}) {
            product.addProperty(key, request.integer(key, -1));
        }
        JsonObject location = request.obj("location");
        product.add("location", obj("longitude", location.get("longitude"), "latitude", location.get("latitude")));
        for (String key : new String[]{"sellPrice", "rentPrice", "originalPrice"}) {
            product.remove(key);
            JsonObject price = price(request.obj(key));
            if (price != null) {
                product.add(key, price);
            }
        }
        JsonArray colors = request.array("colors");
        product.add("colors", colors == null ? new JsonArray() : colors);
        JsonArray shippingOptions = new JsonArray();
        JsonArray sent = request.array("shippingOptions");
        for (JsonElement option : sent == null ? new JsonArray() : sent) {
            JsonObject price = price(option.getAsJsonObject().getAsJsonObject("price"));
            shippingOptions.add(obj("type", option.getAsJsonObject().get("type"), "price", price));
        }
        product.add("shippingOptions", shippingOptions);
        product.remove("brandHashtag");
        JsonObject brand = request.obj("brandHashtag");
        if (brand != null) {
            JsonObject known = Store.find(Store.hashtags, "id", brand.get("id").getAsLong());
            product.add("brandHashtag", known != null ? known : obj("id", brand.get("id"), "numOfUses", 1, "isOfficial", 0,
                    "type", 1, "action", 1, "name", brand.get("name")));
        }
        JsonArray media = new JsonArray();
        request.files().forEach(file -> media.add(Store.media(file, 1)));
        product.add("media", media);
        return ok("productId", product.get("id").getAsLong());
    }

    /** A Price the app sent ({amount, currencyObject:{id}}) with the Store's currency; null when unset (amount -1). */
    private static JsonObject price(JsonObject sent) {
        if (sent == null || !sent.has("amount") || sent.get("amount").getAsInt() < 0 || !sent.has("currencyObject")) {
            return null;
        }
        JsonObject currency = Store.find(Store.currencies, "id", sent.getAsJsonObject("currencyObject").get("id").getAsInt());
        return currency == null ? null : Store.price(sent.get("amount").getAsInt(), currency);
    }

    /** Request: userId, targetId, status (5 sold, 6 deleted). The seller or a supervisor may change it. */
    private JsonObject setProductStatus(Request request) {
        JsonObject product = Store.product(request.lng("targetId", -1));
        int status = request.integer("status", -1);
        return Json.status(changeStatus(request.userId(), product, status) ? 1 : 0);
    }

    private static boolean changeStatus(long userId, JsonObject product, int status) {
        if (product == null || (status != SOLD && status != DELETED)
                || (publisherId(product) != userId && !Store.supervisors.contains(userId))) {
            return false;
        }
        if (status == SOLD && status(product) != SOLD) {
            JsonObject collected = Store.miniUser(publisherId(product)).getAsJsonObject("collectedContent");
            collected.addProperty("numOfSellOrders", collected.get("numOfSellOrders").getAsInt() + 1);
        }
        product.addProperty("status", status);
        product.addProperty("canPurchase", 0);
        return true;
    }

    /** Request: userId, targetId, targetType (0 product, 1 user, 2 review), text. */
    private JsonObject setReport(Request request) {
        long targetId = request.lng("targetId", -1);
        int targetType = request.integer("targetType", -1);
        String text = request.str("text", "");
        boolean known = targetType == 0 ? Store.product(targetId) != null : targetType == 1 ? Store.user(targetId) != null : targetType == 2;
        if (Store.user(request.userId()) == null || !known || text.trim().isEmpty()) {
            return Json.status(0);
        }
        Store.reports.add(obj("userId", request.userId(), "targetType", targetType, "targetId", targetId, "text", text,
                "time", System.currentTimeMillis()));
        return Json.status(1);
    }

    /** Request: userId, targetType (0 product), targetId. A supervisor may mark the item sold or delete it; others
     *  get no options. */
    private JsonObject getSupervisorOptions(Request request) {
        long targetId = request.lng("targetId", -1);
        JsonArray options = new JsonArray();
        if (Store.supervisors.contains(request.userId()) && request.integer("targetType", -1) == 0 && Store.product(targetId) != null) {
            options.add(option("Mark this item as sold", SOLD, targetId));
            options.add(option("Remove this item from the marketplace", DELETED, targetId));
        }
        return ok("supervisorOptions", options);
    }

    private static JsonObject option(String text, int status, long productId) {
        return obj("text", text, "serverCallback", obj("targetType", 0, "targetId", productId, "status", status).toString());
    }

    /** Request: userId, serverCallback (the option's {targetType, targetId, status}), applied for a supervisor. */
    private JsonObject setSupervisorOption(Request request) {
        JsonObject callback = request.obj("serverCallback");
        if (!Store.supervisors.contains(request.userId()) || callback == null) {
            return Json.status(0);
        }
        JsonObject product = Store.product(callback.get("targetId").getAsLong());
        return Json.status(changeStatus(request.userId(), product, callback.get("status").getAsInt()) ? 1 : 0);
    }

    /** Request: userId, targetId (the owner), pageNumber, longitude, latitude. The owner's items, sold ones too,
     *  newest first, in grid rows that hand a tap to MyItems' menu (dataStyle 1). */
    private JsonObject getUserProductsFeed(Request request) {
        long userId = request.userId(), targetId = request.lng("targetId", -1);
        int page = Math.max(1, request.integer("pageNumber", 1));
        List<JsonObject> products = newestFirst(Store.products.values().stream()
                .filter(product -> publisherId(product) == targetId && status(product) != DELETED));
        JsonArray rows = new JsonArray();
        int from = Math.min(products.size(), (page - 1) * ROW_PRODUCTS * FEED_ROWS), to = Math.min(products.size(), from + ROW_PRODUCTS * FEED_ROWS);
        for (int i = from; i < to; i += ROW_PRODUCTS) {
            List<JsonObject> row = new ArrayList<>();
            products.subList(i, Math.min(to, i + ROW_PRODUCTS)).forEach(product -> row.add(productFor(userId, product)));
            rows.add(obj("type", 2, "dataType", 1, "dataStyle", 1, "object", arr(row)));
        }
        return ok("multiObjects", rows, "callNextPage", to < products.size() ? 1 : 0);
    }

    /** Request: userId, actionType (0 liked, 1 saved), longitude, latitude, pageNumber. The user's liked or saved
     *  items that are not deleted, newest action first. */
    private JsonObject getProductsByActionType(Request request) {
        long userId = request.userId();
        int actionType = request.integer("actionType", -1), page = Math.max(1, request.integer("pageNumber", 1));
        List<JsonObject> products = new ArrayList<>();
        for (int i = Store.actions.size() - 1; i >= 0; i--) {
            JsonObject action = Store.actions.get(i);
            JsonObject product = Store.product(action.get("targetId").getAsLong());
            if (action.get("userId").getAsLong() == userId && action.get("targetType").getAsInt() == 0
                    && action.get("actionType").getAsInt() == actionType && product != null && status(product) != DELETED) {
                products.add(productFor(userId, product));
            }
        }
        int from = Math.min(products.size(), (page - 1) * PAGE_SIZE);
        return productsPage(products.subList(from, Math.min(products.size(), from + PAGE_SIZE)));
    }
}
