// Stands in for the app's backend (https://webapi.example/api/production/<action>): connecting a PayPal account to get
// paid, and a plain stand-in for PayPal's sign-in pages (PayPal itself is not rebuilt).
package stubserver;

import static stubserver.Json.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * getPaymentAccountCurrencies, getPayPalLoginInfo and getPayPalPaymentAccount. The accounts are the
 * "paymentAccounts" of the Store user (the User shape's own list). The sign-in page /paypal/login connects an
 * account only for a user a test put in {@link Store#payPalLogins} (then it leads on to the callback URL); for
 * anyone else it reports that sign-in failed and goes nowhere.
 */
public class PayPalArea implements Area {
    static final String SITE = "https://webapi.example";
    private static final String LOGIN = "/paypal/login", CALLBACK = "/paypal/login/callback";

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("getPaymentAccountCurrencies", this::getPaymentAccountCurrencies);
        actions.put("getPayPalLoginInfo", this::getPayPalLoginInfo);
        actions.put("getPayPalPaymentAccount", this::getPayPalPaymentAccount);
    }

    @Override
    public void registerPages(Map<String, Page> pages) {
        pages.put(LOGIN, this::loginPage);
        pages.put(CALLBACK, request -> page("PayPal account connected. You can go back to the app.", null));
    }

    /** A plain page with the text; with a next URL it leads there at once (as PayPal's redirects do). */
    static String page(String text, String next) {
        return "<html><head>" + (next == null ? "" : "<meta http-equiv=\"refresh\" content=\"0; url=" + next + "\">")
                + "</head><body><p>" + text + "</p>" + (next == null ? "" : "<a href=\"" + next + "\">Continue</a>") + "</body></html>";
    }

    /** Request: userId, type (1 PayPal). Every currency of the Store. */
    private JsonObject getPaymentAccountCurrencies(Request request) {
        JsonObject answer = new JsonObject();
        answer.add("model", obj("currencies", Json.arr(Store.currencies)));
        return answer;
    }

    /** Request: userId, currencyId. The stand-in sign-in page for that currency and the callback it ends at. */
    private JsonObject getPayPalLoginInfo(Request request) {
        if (Store.find(Store.currencies, "id", request.lng("currencyId", -1)) == null) {
            return Json.status(0);
        }
        String link = SITE + LOGIN + "?userId=" + request.userId() + "&currencyId=" + request.lng("currencyId", -1);
        return Json.ok("link", link, "base64Link", Base64.getEncoder().encodeToString(link.getBytes(StandardCharsets.UTF_8)),
                "callbackLink", SITE + CALLBACK);
    }

    /** Request: userId. The user's PayPal account (type 1), if any, and the text the connect screen shows. */
    private JsonObject getPayPalPaymentAccount(Request request) {
        JsonObject account = account(request.userId());
        return Json.ok("paymentAccount", account, "description", account == null
                ? "Connect your PayPal account to get paid for the items you sell."
                : "Your PayPal account " + account.get("identifier").getAsString() + " is connected. Connect again to change it.");
    }

    static JsonObject account(long userId) {
        JsonObject user = Store.user(userId);
        return user != null && user.has("paymentAccounts") ? ShippingArea.find(user.getAsJsonArray("paymentAccounts"), "type", 1) : null;
    }

    /** /paypal/login?userId&currencyId: signs in (and connects) only a user a test handed a session. */
    private String loginPage(Request request) {
        long userId = request.userId();
        JsonObject currency = Store.find(Store.currencies, "id", request.lng("currencyId", -1));
        if (!Store.payPalLogins.containsKey(userId) || Store.user(userId) == null || currency == null) {
            return page("PayPal sign-in failed.", null);
        }
        JsonObject user = Store.user(userId);
        if (!user.has("paymentAccounts")) {
            user.add("paymentAccounts", new JsonArray());
        }
        JsonArray accounts = user.getAsJsonArray("paymentAccounts");
        JsonElement old = account(userId);
        if (old != null) {
            accounts.remove(old);
        }
        accounts.add(obj("id", Store.nextId(), "type", 1, "identifier", Store.payPalLogins.get(userId), "currency", currency));
        return page("Signed in to PayPal.", SITE + CALLBACK + "?code=" + Store.nextId());
    }
}
