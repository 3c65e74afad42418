// Stands in for the app's backend (https://webapi.example/api/production/<action>): shipping addresses and bundle shipping.
package stubserver;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * getShippingAddresses / setShippingAddress over the "addresses" of the Store user (the User shape's
 * own list, so onStartUp hands them back too), and getBundleShippingTypes / setBundleShipping over
 * {@link Store#bundleShipping}.
 */
public class ShippingArea implements Area {
    private static final int PAGE_SIZE = 10;
    private static final String[][] BUNDLE_TYPES = {
            {"No shipping discount", "The buyer pays the shipping of every item in the bundle."},
            {"Highest shipping price", "The buyer pays only the highest shipping price in the bundle."},
            {"Free shipping", "The buyer pays no shipping for a bundle."}};

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("getShippingAddresses", this::getShippingAddresses);
        actions.put("setShippingAddress", this::setShippingAddress);
        actions.put("getBundleShippingTypes", this::getBundleShippingTypes);
        actions.put("setBundleShipping", this::setBundleShipping);
    }

    /** The user's addresses (Address shape), created empty on first use. */
    static JsonArray addresses(long userId) {
        JsonObject user = Store.user(userId);
        if (!user.has("addresses")) {
            user.add("addresses", new JsonArray());
        }
        return user.getAsJsonArray("addresses");
    }

    /** The user's address with primary 1, or null. */
    static JsonObject primaryAddress(long userId) {
        return find(addresses(userId), "primary", 1);
    }

    static JsonObject find(JsonArray list, String key, long value) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get(key).getAsLong() == value) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Request: userId, pageNumber (1-based). callNextPage 1 while more addresses follow. */
    private JsonObject getShippingAddresses(Request request) {
        JsonArray all = addresses(request.userId()), page = new JsonArray();
        int from = (request.integer("pageNumber", 1) - 1) * PAGE_SIZE;
        for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, all.size()); i++) {
            page.add(all.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("model", obj("addresses", page, "callNextPage", from + PAGE_SIZE < all.size() ? 1 : 0));
        return answer;
    }

    /**
     * Request: userId, address (Address Gson), actionType 1 (a new address (id -1) is added; either way the address
     * becomes the primary one), 2 (edit the fields) or 4 (delete; the first one left becomes primary). Status 0 for
     * an unknown address, country or action.
     */
    private JsonObject setShippingAddress(Request request) {
        JsonArray addresses = addresses(request.userId());
        JsonObject sent = request.obj("address");
        long id = sent == null ? -1 : sent.get("id").getAsLong();
        JsonObject address = find(addresses, "id", id);
        int actionType = request.integer("actionType", 0);
        if (sent == null || (address == null && !(actionType == 1 && id == -1))) {
            return Json.status(0);
        }
        if (actionType == 1) {
            if (address == null) {
                address = obj("id", Store.nextId(), "type", 0);
                if (!copyFields(sent, address)) {
                    return Json.status(0);
                }
                addresses.add(address);
            }
            for (JsonElement other : addresses) {
                other.getAsJsonObject().addProperty("primary", other == address ? 1 : 0);
            }
        } else if (actionType == 2) {
            if (!copyFields(sent, address)) {
                return Json.status(0);
            }
        } else if (actionType == 4) {
            addresses.remove(address);
            if (addresses.size() > 0 && primaryAddress(request.userId()) == null) {
                addresses.get(0).getAsJsonObject().addProperty("primary", 1);
            }
        } else {
            return Json.status(0);
        }
        return Json.status(1);
    }

    /** Copies the editable fields; the country is the Store's by id. False when the country is unknown. */
    private static boolean copyFields(JsonObject from, JsonObject to) {
        JsonObject country = from.has("country") ? Store.find(Store.countries, "id", from.getAsJsonObject("country").get("id").getAsLong()) : null;
        if (country == null) {
            return false;
        }
        for (String key : new String[]{"firstName", "lastName", "phone", "address", "city", "state", "postalCode"}) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            } else {
                to.remove(key);
            }
        }
        to.add("country", country);
        return true;
    }

    /** Request: userId. The three types, the user's choice marked selected 1. */
    private JsonObject getBundleShippingTypes(Request request) {
        int chosen = Store.bundleShipping.getOrDefault(request.userId(), 1);
        JsonArray types = arr();
        for (int type = 1; type <= BUNDLE_TYPES.length; type++) {
            types.add(obj("type", type, "selected", type == chosen ? 1 : 0, "title", BUNDLE_TYPES[type - 1][0],
                    "description", BUNDLE_TYPES[type - 1][1]));
        }
        JsonObject answer = new JsonObject();
        answer.add("model", obj("bundleShippingTypes", types));
        return answer;
    }

    /** Request: userId, type (1..3). */
    private JsonObject setBundleShipping(Request request) {
        int type = request.integer("type", 0);
        if (type < 1 || type > BUNDLE_TYPES.length) {
            return Json.status(0);
        }
        Store.bundleShipping.put(request.userId(), type);
        return Json.status(1);
    }
}
