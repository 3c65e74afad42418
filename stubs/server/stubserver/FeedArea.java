// Stands in for the app's backend (https://webapi.example/api/production/<action>): the feeds, explore, categories,
// colours, search preferences, search, hashtag feeds and reports, places and the products map; and for Google's Places
// web service (https://maps.googleapis.com/maps/api/place/...), answered from the Store's places.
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
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Feeds are MultiObject rows paged by pageNumber, with model.callNextPage 1 while more follow: For You
 * (getLobbyFeed: the stories row, then large product cards), Following (getFollowingFeed: the same, of the users
 * followed only), Explore (getExploreFeed with filter.query 1: brands, a filter row, then per category a header whose
 * button opens all its items and a row of them) and the filtered lists (getProductsFeed, and getExploreFeed with any
 * other filter: product grids matching the Filter's preferences). Product lists show the items for sale, newest first,
 * near the place that applies (the filter's, else the user's; "anywhere" sets no limit). Also search
 * (hashtagAutocomplete, userAutocomplete), hashtag feeds and reports ({@link Store#hashtagReports}), preferences
 * ({@link Store#preferences}), places (getPlaces; setPlace sets the User's place) and the map's products (getProducts).
 * {@link Store#pagesAsked} records the pages asked of each action.
 */
public class FeedArea implements Area {
    /** Products per page of the product lists (few, so that the seed's items already take two pages). */
    static final int PAGE_PRODUCTS = 2;
    /** Categories per page of the explore feed; rows per page of the search lists and of the map. */
    static final int PAGE_CATEGORIES = 2, PAGE_ROWS = 10;
    /** How far from a place (km) its items lie. */
    static final double RADIUS_KM = 50;
    static final int SOLD = 5, DELETED = 6;
    private static final String GOOGLE = "/maps/api/place/";

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("getLobbyFeed", this::getLobbyFeed);
        actions.put("getFollowingFeed", this::getFollowingFeed);
        actions.put("getExploreFeed", this::getExploreFeed);
        actions.put("getProductsFeed", request -> filtered(request, true));
        actions.put("getCategories", request -> ok("categories", arr(Store.categories)));
        actions.put("getColors", request -> ok("colors", arr(Store.colors)));
        actions.put("getPreferences", request -> ok("preferences", Store.preferences.get(request.userId())));
        actions.put("setPreferences", this::setPreferences);
        actions.put("hashtagAutocomplete", this::hashtagAutocomplete);
        actions.put("userAutocomplete", this::userAutocomplete);
        actions.put("getHashtagFeed", this::getHashtagFeed);
        actions.put("setHashtagReport", this::setHashtagReport);
        actions.put("getPlaces", this::getPlaces);
        actions.put("setPlace", this::setPlace);
        actions.put("getProducts", this::getProducts);
        // StubServer hands a path outside /api/production/ to the action of that name.
        actions.put(GOOGLE + "autocomplete/json", this::googleAutocomplete);
        actions.put(GOOGLE + "details/json", this::googleDetails);
    }

    // ---- paging, matching ----

    /** The 1-based page asked, recorded in Store.pagesAsked. */
    private static int page(Request request) {
        int page = Math.max(1, request.integer("pageNumber", 1));
        Store.pagesAsked.computeIfAbsent(request.action, name -> new ArrayList<>()).add(page);
        return page;
    }

    private static <T> List<T> slice(List<T> list, int page, int size) {
        int from = Math.min(list.size(), (page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** {serverTime, model:{multiObjects, callNextPage}}: callNextPage 1 while the list goes on past this page. */
    private static JsonObject rows(JsonArray rows, List<?> list, int page, int size) {
        return ok("multiObjects", rows, "callNextPage", page * size < list.size() ? 1 : 0);
    }

    private static JsonObject row(int type, int dataType, int dataStyle, Object object) {
        return obj("type", type, "dataType", dataType, "dataStyle", dataStyle, "object", object);
    }

    /** A grid row of the products as the user sees them (none for an empty page). */
    private static JsonArray grid(long userId, List<JsonObject> products) {
        return products.isEmpty() ? new JsonArray() : arr(row(2, 1, 1, arr(seenBy(userId, products))));
    }

    private static List<JsonObject> seenBy(long userId, List<JsonObject> products) {
        return products.stream().map(product -> ProductArea.productFor(userId, product)).collect(Collectors.toList());
    }

    /** The items for sale that match, newest first. */
    private static List<JsonObject> forSale(Predicate<JsonObject> matches) {
        return Store.products.values().stream()
                .filter(product -> product.get("status").getAsInt() != SOLD && product.get("status").getAsInt() != DELETED)
                .filter(matches)
                .sorted(Comparator.comparingLong((JsonObject product) -> product.get("createdDate").getAsLong()).reversed())
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private static JsonObject object(JsonObject parent, String key) {
        JsonElement element = parent == null ? null : parent.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static int number(JsonObject object, String key, int defaultValue) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsInt() : defaultValue;
    }

    /** {longitude, latitude} of the place a list keeps to: the filter's if it names one (1 nearby, 2 listed, 3 from
     *  Google), else the user's; nearby is where the device is. Null for anywhere. */
    private static double[] near(Request request, JsonObject filterPlace) {
        JsonObject place = number(filterPlace, "type", 0) > 0 ? filterPlace : object(Store.user(request.userId()), "place");
        int type = number(place, "type", 0);
        if (type == 1) {
            return new double[]{request.dbl("longitude", 0), request.dbl("latitude", 0)};
        }
        return type > 1 ? new double[]{place.get("longitude").getAsDouble(), place.get("latitude").getAsDouble()} : null;
    }

    private static boolean within(JsonObject product, double[] near) {
        JsonObject location = product.getAsJsonObject("location");
        return near == null || km(near, location.get("longitude").getAsDouble(), location.get("latitude").getAsDouble()) <= RADIUS_KM;
    }

    private static double km(double[] from, double longitude, double latitude) {
        double a = Math.pow(Math.sin(Math.toRadians(latitude - from[1]) / 2), 2) + Math.cos(Math.toRadians(from[1]))
                * Math.cos(Math.toRadians(latitude)) * Math.pow(Math.sin(Math.toRadians(longitude - from[0]) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** Whether the set named key of the Preferences is absent, empty, or holds one of the values. */
    private static boolean any(JsonObject preferences, String key, JsonElement values) {
        JsonElement set = preferences.get(key);
        if (set == null || !set.isJsonArray() || set.getAsJsonArray().size() == 0) {
            return true;
        }
        for (JsonElement value : values.isJsonArray() ? values.getAsJsonArray() : arr(values)) {
            if (set.getAsJsonArray().contains(value)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the item suits the Preferences (as the app's Gson sends them; null matches all): price range, sizes,
     *  categories, colours, conditions, and for sale or for rent when either is asked. */
    private static boolean matches(JsonObject product, JsonObject preferences) {
        if (preferences == null) {
            return true;
        }
        int price = number(object(product, "sellPrice"), "amount", 0);
        boolean sell = number(preferences, "isSell", 0) == 1, rent = number(preferences, "isRent", 0) == 1;
        return price >= number(preferences, "minPrice", 0) && price <= number(preferences, "maxPrice", Integer.MAX_VALUE)
                && any(preferences, "sizes", product.get("size")) && any(preferences, "categories", product.get("category"))
                && any(preferences, "colors", product.get("colors")) && any(preferences, "conditions", product.get("condition"))
                && (!sell && !rent || sell && product.has("sellPrice") || rent && product.has("rentPrice"));
    }

    /** Whether the Preferences narrow the list (the filter badge). */
    private static boolean narrows(JsonObject preferences) {
        if (preferences == null) {
            return false;
        }
        for (String set : new String[]{"sizes", "categories", "colors", "conditions"}) {
            if (!any(preferences, set, new JsonArray())) {
                return true;
            }
        }
        return number(preferences, "isSell", 0) == 1 || number(preferences, "isRent", 0) == 1
                || number(preferences, "minPrice", 0) > Store.configuration.get("preferencesMinPrice").getAsInt()
                || number(preferences, "maxPrice", Integer.MAX_VALUE) < Store.configuration.get("preferencesMaxPrice").getAsInt();
    }

    // ---- feeds ----

    /** getLobbyFeed (userId, pageNumber, longitude, latitude): page 1 starts with the stories row, then come the items
     *  for sale near the user's place as large cards. */
    private JsonObject getLobbyFeed(Request request) {
        int page = page(request);
        double[] near = near(request, null);
        List<JsonObject> products = forSale(product -> within(product, near));
        return cards(request.userId(), page, page == 1 ? StoryArea.storiesRow(request.userId(), false) : null, products);
    }

    /** getFollowingFeed (userId, pageNumber): as getLobbyFeed, of the users followed only (stories and items), anywhere. */
    private JsonObject getFollowingFeed(Request request) {
        int page = page(request);
        Set<Long> followed = Store.following.getOrDefault(request.userId(), Set.of());
        List<JsonObject> products = forSale(product -> followed.contains(product.getAsJsonObject("publisher").get("id").getAsLong()));
        return cards(request.userId(), page, page == 1 ? StoryArea.storiesRow(request.userId(), true) : null, products);
    }

    private static JsonObject cards(long userId, int page, JsonObject first, List<JsonObject> products) {
        JsonArray rows = first == null ? new JsonArray() : arr(first);
        seenBy(userId, slice(products, page, PAGE_PRODUCTS)).forEach(product -> rows.add(row(0, 1, 2, product)));
        return rows(rows, products, page, PAGE_PRODUCTS);
    }

    /**
     * getExploreFeed (POST: userId, pageNumber, longitude, latitude, filter). With filter.query 1, Explore's feed: page 1
     * starts with the brands (a header and a row of the brand hashtags) and a filter row of the cheaper items; then,
     * PAGE_CATEGORIES a page, each category with items for sale near the user: a header whose "see all" button opens
     * them all, and a row of them. Any other filter (a category, a "see all", a filter row) gives the filtered list.
     */
    private JsonObject getExploreFeed(Request request) {
        if (number(request.obj("filter"), "query", -1) != 1) {
            return filtered(request, false);
        }
        int page = page(request);
        double[] near = near(request, null);
        List<JsonObject> categories = new ArrayList<>();
        List<List<JsonObject>> items = new ArrayList<>();
        for (JsonObject category : Store.categories) {
            List<JsonObject> products = forSale(product -> product.get("category").equals(category.get("id")) && within(product, near));
            if (!products.isEmpty()) {
                categories.add(category);
                items.add(products);
            }
        }
        JsonArray rows = new JsonArray();
        if (page == 1) {
            rows.add(row(0, 2, 0, obj("title", "Brands", "subTitle", "The labels our sellers love")));
            rows.add(row(1, 8, 4, arr(Store.hashtags.stream().filter(hashtag -> hashtag.get("type").getAsInt() == 1).collect(Collectors.toList()))));
            rows.add(row(0, 4, 0, obj("title", "Items under 100", "productPreferences", obj("maxPrice", 100))));
        }
        for (JsonObject category : slice(categories, page, PAGE_CATEGORIES)) {
            rows.add(row(0, 2, 0, obj("title", category.get("name"), "filter",
                    obj("title", "See all", "productPreferences", obj("categories", arr(category.get("id")))))));
            rows.add(row(1, 1, 0, arr(seenBy(request.userId(), items.get(categories.indexOf(category))))));
        }
        return rows(rows, categories, page, PAGE_CATEGORIES);
    }

    /** getProductsFeed, and getExploreFeed with a filter of its own (POST: userId, pageNumber, longitude, latitude,
     *  filter {preferences, place}): the items matching the filter, as one grid row a page; getProductsFeed also says
     *  isFilterActive (1 when the preferences narrow the list). */
    private static JsonObject filtered(Request request, boolean productsFeed) {
        int page = page(request);
        JsonObject filter = request.obj("filter"), preferences = object(filter, "preferences");
        double[] near = near(request, object(filter, "place"));
        List<JsonObject> products = forSale(product -> matches(product, preferences) && within(product, near));
        JsonObject answer = rows(grid(request.userId(), slice(products, page, PAGE_PRODUCTS)), products, page, PAGE_PRODUCTS);
        if (productsFeed) {
            answer.getAsJsonObject("model").addProperty("isFilterActive", narrows(preferences) ? 1 : 0);
        }
        return answer;
    }

    /** setPreferences (POST: userId as a number, minPrice, maxPrice, sizes, categories, colors, conditions, isSell,
     *  isRent): kept for the user (getPreferences gives them back). */
    private JsonObject setPreferences(Request request) {
        if (Store.user(request.userId()) == null) {
            return Json.status(0);
        }
        JsonObject preferences = request.body().deepCopy();
        preferences.remove("userId");
        Store.preferences.put(request.userId(), preferences);
        return Json.status(1);
    }

    // ---- search, hashtags ----

    /** hashtagAutocomplete (userId, pageNumber, from (1 text box, 2 search, 3 pick or create), searchPhrase ("" for
     *  all), types (bits: 1 tags, 2 brands)): the hashtags of those types whose name holds the phrase, most used first;
     *  when picking (from 3), a phrase that is no hashtag's name is offered first, to create (action 2). */
    private JsonObject hashtagAutocomplete(Request request) {
        int page = page(request), types = request.integer("types", 3);
        String phrase = request.str("searchPhrase", "").replace("#", "").trim(), lower = phrase.toLowerCase(Locale.ROOT);
        List<JsonObject> found = Store.hashtags.stream()
                .filter(hashtag -> (types & (hashtag.get("type").getAsInt() == 1 ? 2 : 1)) != 0)
                .filter(hashtag -> hashtag.get("name").getAsString().toLowerCase(Locale.ROOT).contains(lower))
                .sorted(Comparator.comparingLong((JsonObject hashtag) -> hashtag.get("numOfUses").getAsLong()).reversed())
                .collect(Collectors.toCollection(ArrayList::new));
        if (request.integer("from", 0) == 3 && !phrase.isEmpty() && found.stream().noneMatch(hashtag -> hashtag.get("name").getAsString().equalsIgnoreCase(phrase))) {
            found.add(0, obj("id", -1, "numOfUses", 0, "isOfficial", 0, "type", types == 2 ? 1 : 0, "action", 2, "name", phrase));
        }
        JsonArray rows = new JsonArray();
        slice(found, page, PAGE_ROWS).forEach(hashtag -> rows.add(row(0, 8, 0, hashtag)));
        return rows(rows, found, page, PAGE_ROWS);
    }

    /** userAutocomplete (userId, pageNumber, type 2, from, text ("" for all)): the other users whose name holds the text. */
    private JsonObject userAutocomplete(Request request) {
        int page = page(request);
        long userId = request.userId();
        String text = request.str("text", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = Store.users.keySet().stream().filter(id -> id != userId).map(id -> ProfileArea.miniUserFor(userId, id))
                .filter(miniUser -> (miniUser.get("firstName").getAsString() + " " + miniUser.get("lastName").getAsString()).toLowerCase(Locale.ROOT).contains(text))
                .collect(Collectors.toList());
        JsonArray rows = new JsonArray();
        slice(found, page, PAGE_ROWS).forEach(miniUser -> rows.add(row(0, 0, 0, miniUser)));
        return rows(rows, found, page, PAGE_ROWS);
    }

    /** getHashtagFeed (userId, hashtagId (-1 when only the name is known), hashtagName, hashtagType, pageNumber): page 1
     *  starts with the hashtag's cover, then come the items for sale that use it (as their brand, or "#name" in their
     *  title or description) in grid rows. An unknown hashtag has no rows. */
    private JsonObject getHashtagFeed(Request request) {
        int page = page(request);
        String name = request.str("hashtagName", "");
        JsonObject hashtag = Store.find(Store.hashtags, "id", request.lng("hashtagId", -1));
        if (hashtag == null) {
            hashtag = Store.hashtags.stream().filter(tag -> tag.get("name").getAsString().equalsIgnoreCase(name)
                    && tag.get("type").getAsInt() == request.integer("hashtagType", 0)).findFirst().orElse(null);
        }
        if (hashtag == null) {
            return rows(new JsonArray(), List.of(), page, PAGE_PRODUCTS);
        }
        int id = hashtag.get("id").getAsInt();
        String mark = "#" + hashtag.get("name").getAsString().toLowerCase(Locale.ROOT);
        List<JsonObject> products = forSale(product -> number(object(product, "brandHashtag"), "id", -1) == id
                || (product.get("title").getAsString() + " " + product.get("description").getAsString()).toLowerCase(Locale.ROOT).contains(mark));
        JsonArray rows = page == 1 ? arr(row(0, 8, 3, hashtag)) : new JsonArray();
        rows.addAll(grid(request.userId(), slice(products, page, PAGE_PRODUCTS)));
        return rows(rows, products, page, PAGE_PRODUCTS);
    }

    /** setHashtagReport (userId, targetId = the hashtag, targetType 3, text): recorded in Store.hashtagReports. */
    private JsonObject setHashtagReport(Request request) {
        JsonObject hashtag = Store.find(Store.hashtags, "id", request.lng("targetId", -1));
        if (Store.user(request.userId()) == null || hashtag == null) {
            return Json.status(0);
        }
        Store.hashtagReports.add(obj("userId", request.userId(), "targetId", hashtag.get("id"), "text", request.str("text", ""),
                "time", System.currentTimeMillis()));
        return Json.status(1);
    }

    // ---- places, map ----

    /** getPlaces (userId, longitude, latitude): anywhere, nearby (where the device is), then the Store's places, each
     *  with a picture (the Feed's place badge shows it). */
    private JsonObject getPlaces(Request request) {
        JsonArray rows = new JsonArray();
        rows.add(placeRow(obj("id", 0, "type", 0, "shortDescription", "Anywhere", "longDescription", "Anywhere")));
        rows.add(placeRow(obj("id", 0, "type", 1, "shortDescription", "Nearby", "longDescription", "Near me",
                "longitude", request.dbl("longitude", 0), "latitude", request.dbl("latitude", 0))));
        Store.places.forEach(place -> rows.add(placeRow(place)));
        return ok("multiObjects", rows);
    }

    private static JsonObject placeRow(JsonObject place) {
        JsonObject copy = place.deepCopy();
        if (!copy.has("media")) {
            copy.add("media", Store.media("place-" + place.get("type") + "-" + place.get("id") + ".png", "#26A69A", 0));
        }
        return row(0, 3, 0, copy);
    }

    /** setPlace (POST: userId as a number, place): the user's place from now on (User.place; the feeds keep to it). */
    private JsonObject setPlace(Request request) {
        JsonObject user = Store.user(request.userId()), place = request.obj("place");
        if (user == null || place == null) {
            return Json.status(0);
        }
        user.add("place", place);
        return Json.status(1);
    }

    /** getProducts (userId, pageNumber, longitude, latitude): the items for sale, the nearest first, PAGE_ROWS a page
     *  (pageSize at the top level). */
    private JsonObject getProducts(Request request) {
        int page = page(request);
        double[] device = {request.dbl("longitude", 0), request.dbl("latitude", 0)};
        List<JsonObject> products = forSale(product -> true);
        products.sort(Comparator.comparingDouble(product -> km(device, product.getAsJsonObject("location").get("longitude").getAsDouble(),
                product.getAsJsonObject("location").get("latitude").getAsDouble())));
        JsonObject answer = ok("products", arr(seenBy(request.userId(), slice(products, page, PAGE_ROWS))), "isFilterActive", 0);
        answer.addProperty("pageSize", PAGE_ROWS);
        return answer;
    }

    /** Google's place autocomplete (input, key): the Store's places whose name or address holds the input. */
    private JsonObject googleAutocomplete(Request request) {
        String input = request.str("input", "").toLowerCase(Locale.ROOT);
        JsonArray predictions = new JsonArray();
        for (JsonObject place : Store.places) {
            if ((place.get("shortDescription").getAsString() + " " + place.get("longDescription").getAsString()).toLowerCase(Locale.ROOT).contains(input)) {
                predictions.add(obj("description", place.get("longDescription"), "place_id", "place-" + place.get("id").getAsString()));
            }
        }
        return obj("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS", "predictions", predictions);
    }

    /** Google's place details (placeid, key): where the place is. */
    private JsonObject googleDetails(Request request) {
        JsonObject place = Store.find(Store.places, "id", request.str("placeid", "").replace("place-", ""));
        if (place == null) {
            return obj("status", "NOT_FOUND");
        }
        return obj("status", "OK", "result", obj("place_id", request.str("placeid", ""), "name", place.get("shortDescription"),
                "formatted_address", place.get("longDescription"),
                "geometry", obj("location", obj("lat", place.get("latitude"), "lng", place.get("longitude")))));
    }
}
