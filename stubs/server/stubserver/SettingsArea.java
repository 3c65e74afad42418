// Stands in for the app's backend (https://webapi.example/api/production/<action>): language, currency and shared
// links.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * setLanguage and setCurrency change the stored User (onStartUp hands it back, so the choice holds on the next
 * start); getCurrencies lists {@link Store#currencies}; getDeepLink resolves a share link (the "deepLink" a product
 * or a user carries) to what it opens.
 */
public class SettingsArea implements Area {

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("setLanguage", this::setLanguage);
        actions.put("getCurrencies", request -> Json.ok("currencies", Json.arr(Store.currencies)));
        actions.put("setCurrency", this::setCurrency);
        actions.put("getDeepLink", this::getDeepLink);
    }

    /** Request: userId, language (index into the app's LANGUAGES: 0 Hebrew, 1 English). */
    private JsonObject setLanguage(Request request) {
        JsonObject user = Store.user(request.userId());
        int language = request.integer("language", -1);
        if (user == null || language < 0 || language > 1) {
            return Json.status(0);
        }
        user.addProperty("language", language);
        return Json.status(1);
    }

    /** Request: userId, currency (a currency id). */
    private JsonObject setCurrency(Request request) {
        JsonObject user = Store.user(request.userId());
        JsonObject currency = Store.find(Store.currencies, "id", request.lng("currency", -1));
        if (user == null || currency == null) {
            return Json.status(0);
        }
        user.add("currency", currency);
        return Json.status(1);
    }

    /**
     * Request: userId, link (Base64.DEFAULT of the link, sent raw: '+' literal, the line break as %0A). A product's
     * link opens it (targetType 0), a user's their profile (targetType 1); an unknown link opens nothing (actionType 0).
     */
    private JsonObject getDeepLink(Request request) {
        String raw = request.raw("link");
        if (Store.user(request.userId()) == null || raw == null) {
            return Json.status(0);
        }
        String link = new String(Base64.getMimeDecoder().decode(raw.replaceAll("(?i)%0A|%0D|%20|\\s", "")), StandardCharsets.UTF_8).trim();
        JsonObject deepLink = Json.obj("actionType", 0, "targetType", -1, "targetId", -1, "link", link);
        for (JsonObject product : Store.products.values()) {
            if (link.equals(product.get("deepLink").getAsString())) {
                deepLink = Json.obj("actionType", 1, "targetType", 0, "targetId", product.get("id"), "link", link);
            }
        }
        for (Map.Entry<Long, JsonObject> user : Store.users.entrySet()) {
            if (link.equals(user.getValue().getAsJsonObject("miniUser").get("deepLink").getAsString())) {
                deepLink = Json.obj("actionType", 1, "targetType", 1, "targetId", user.getKey(), "link", link);
            }
        }
        return Json.ok("deepLink", deepLink);
    }
}
