// Stands in for the app's backend (https://webapi.example/api/production/<action>): sign-up, sign-in, agreements,
// app dialogs and log-out.
package stubserver;

import static stubserver.Json.arr;
import static stubserver.Json.obj;
import static stubserver.Json.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Phone identification with a code the stub makes up and prints to its log (identification, verification),
 * social sign-in by provider id over {@link Store#identities}, sign-up (signUp), the country list (getCountries),
 * agreements (signAgreements over {@link Store#unsignedAgreements}), server-driven dialogs (getAppDialog,
 * setAppDialog over {@link Store#appDialogs}) and log-out.
 */
public class AuthArea implements Area {
    /** Codes one phone may be sent, and wrong codes it may type, before the answer is -12. */
    static final int MAX_SENDS = 5, MAX_TRIES = 3;
    static final int TYPE_PHONE_NUMBER = 3;
    static final int COUNTRIES_PAGE_SIZE = 20;
    private static final Random random = new Random();

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("identification", this::identification);
        actions.put("verification", this::verification);
        actions.put("signUp", this::signUp);
        actions.put("getCountries", this::getCountries);
        actions.put("signAgreements", this::signAgreements);
        actions.put("getAppDialog", this::getAppDialog);
        actions.put("setAppDialog", this::setAppDialog);
        actions.put("logout", this::logout);
    }

    /** The key of a phone in {@link Store#phoneCodes}: "phoneCode-number", e.g. "972-0501234567"; null if not a
     *  known country and a number the Configuration accepts. */
    static String phoneKey(JsonObject phone) {
        JsonObject country = phone == null ? null : phone.getAsJsonObject("country");
        JsonObject known = country == null || !country.has("id") ? null : Store.find(Store.countries, "id", country.get("id").getAsString());
        String number = phone == null || !phone.has("phoneNumber") ? "" : phone.get("phoneNumber").getAsString();
        return known != null && number.matches(Store.configuration.get("phoneNumberRegex").getAsString())
                ? known.get("phoneCode").getAsString() + "-" + number : null;
    }

    /** identification: {identification: {type 3, object: {phoneNumber, country}}}. Makes a new code for the phone
     *  (resend included) and logs it; identificationStatus 1 sends the app on to Verification. */
    private JsonObject identification(Request request) {
        JsonObject identification = request.obj("identification");
        JsonObject phone = identification == null ? null : identification.getAsJsonObject("object");
        String key = identification != null && identification.get("type").getAsInt() == TYPE_PHONE_NUMBER ? phoneKey(phone) : null;
        if (key == null) {
            return ok("identificationStatus", 0);
        }
        JsonObject entry = Store.phoneCodes.computeIfAbsent(key, k -> obj("phoneNumber", phone.get("phoneNumber"), "sends", 0));
        if (entry.get("sends").getAsInt() >= MAX_SENDS) {
            return Json.status(-12);
        }
        entry.addProperty("code", String.format("%04d", random.nextInt(10000)));
        entry.addProperty("sends", entry.get("sends").getAsInt() + 1);
        entry.addProperty("tries", 0);
        entry.addProperty("verified", false);
        StubServer.log("code for " + key + ": " + entry.get("code").getAsString());
        return ok("identificationStatus", 1);
    }

    /** verification: {verification: {type, id}} for a social account, or {type 3, object: {phoneNumber, code,
     *  country}}. A known account answers userStatus 1 with its User; otherwise userStatus 0 with the signUpObject
     *  to sign up with (for a phone, its id is the phone's key). A wrong code is -11, too many of them -12. */
    private JsonObject verification(Request request) {
        JsonObject verification = request.obj("verification");
        if (verification == null || !verification.has("type")) {
            return Json.status(0);
        }
        int type = verification.get("type").getAsInt();
        JsonObject signUpObject = obj("verification", obj("type", type, "id", verification.get("id")));
        Long userId;
        if (type == TYPE_PHONE_NUMBER) {
            JsonObject phone = verification.getAsJsonObject("object");
            String key = phoneKey(phone);
            JsonObject entry = key == null ? null : Store.phoneCodes.get(key);
            if (entry == null || !entry.has("code")) {
                return Json.status(-11);
            }
            if (entry.get("tries").getAsInt() >= MAX_TRIES) {
                return Json.status(-12);
            }
            if (!entry.get("code").getAsString().equals(phone.has("code") ? phone.get("code").getAsString() : "")) {
                entry.addProperty("tries", entry.get("tries").getAsInt() + 1);
                return Json.status(-11);
            }
            entry.addProperty("verified", true);
            entry.remove("code");
            long countryId = phone.getAsJsonObject("country").get("id").getAsLong();
            userId = Store.users.entrySet().stream()
                    .filter(user -> user.getValue().get("phoneNumber").getAsString().equals(entry.get("phoneNumber").getAsString())
                            && user.getValue().getAsJsonObject("originCountry").get("id").getAsLong() == countryId)
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            signUpObject = obj("verification", obj("type", type, "id", key), "country", Store.find(Store.countries, "id", countryId));
        } else {
            userId = verification.has("id") ? Store.identities.get(type + ":" + verification.get("id").getAsString()) : null;
        }
        return userId != null ? ok("userStatus", 1, "user", Store.user(userId)) : ok("userStatus", 0, "signUpObject", signUpObject);
    }

    /** signUp (multipart): firstName, lastName, email, gender, originCountryId, verification; the picture is the
     *  first file. Creates the User and links the verified identity to it. */
    private JsonObject signUp(Request request) {
        JsonObject verification = request.obj("verification");
        String id = verification == null || !verification.has("id") ? null : verification.get("id").getAsString();
        JsonObject phone = id == null ? null : Store.phoneCodes.get(id);
        boolean phoneVerified = phone != null && phone.get("verified").getAsBoolean();
        if (id == null || !request.has("firstName") || !request.has("lastName") || !request.has("email")
                || (verification.get("type").getAsInt() == TYPE_PHONE_NUMBER && !phoneVerified)) {
            return Json.status(0);
        }
        JsonObject country = Store.find(Store.countries, "id", request.lng("originCountryId", Store.defaultCountry.get("id").getAsLong()));
        JsonObject currency = Store.find(Store.currencies, "description", "IL".equals(country.get("iso").getAsString()) ? "ILS" : "USD");
        long userId = Store.nextId();
        Store.user(userId, request.str("firstName", ""), request.str("lastName", ""), request.integer("gender", 1), request.str("email", ""),
                phoneVerified ? phone.get("phoneNumber").getAsString() : "", country, currency, null, "#9E9E9E", "");
        if (!request.files().isEmpty()) {
            Store.miniUser(userId).add("media", Store.media(request.files().get(0), 0));
        }
        if (verification.get("type").getAsInt() != TYPE_PHONE_NUMBER) {
            Store.identities.put(verification.get("type").getAsInt() + ":" + id, userId);
        }
        return ok("user", Store.user(userId));
    }

    /** getCountries: one page (pageNumber, from 1) of the countries. */
    private JsonObject getCountries(Request request) {
        List<JsonObject> countries = Store.countries;
        int from = Math.max(0, (request.integer("pageNumber", 1) - 1) * COUNTRIES_PAGE_SIZE);
        int to = Math.min(countries.size(), from + COUNTRIES_PAGE_SIZE);
        return ok("countries", arr(countries.subList(Math.min(from, to), to)), "callNextPage", to < countries.size() ? 1 : 0);
    }

    /** signAgreements: {userId, agreements: [{type}]}. Those types are no longer reported unsigned by onStartUp. */
    private JsonObject signAgreements(Request request) {
        long userId = request.userId();
        JsonArray signed = request.array("agreements");
        if (Store.user(userId) == null || signed == null) {
            return Json.status(0);
        }
        Set<Integer> types = new HashSet<>();
        signed.forEach(agreement -> types.add(agreement.getAsJsonObject().get("type").getAsInt()));
        JsonArray unsigned = Store.unsignedAgreements.getOrDefault(userId, new JsonArray());
        for (int i = unsigned.size() - 1; i >= 0; i--) {
            if (types.contains(unsigned.get(i).getAsJsonObject().get("type").getAsInt())) {
                unsigned.remove(i);
            }
        }
        if (unsigned.isEmpty()) {
            Store.unsignedAgreements.remove(userId);
        }
        return Json.status(1);
    }

    /** getAppDialog: {userId, serverCallback: {type, ...}}. The dialog of that type, carrying the callback back as
     *  its serverCallback text; without one the model has no appDialog (the app closes the screen). */
    private JsonObject getAppDialog(Request request) {
        JsonObject callback = request.obj("serverCallback");
        JsonElement type = callback == null ? null : callback.get("type");
        JsonObject dialog = type == null ? null : Store.appDialogs.get(type.getAsInt());
        if (dialog == null) {
            return ok();
        }
        dialog = dialog.deepCopy();
        dialog.addProperty("serverCallback", callback.toString());
        return ok("appDialog", dialog);
    }

    /** setAppDialog: {userId, serverCallback}. Records the answer; the user's pending callback is answered. */
    private JsonObject setAppDialog(Request request) {
        JsonObject callback = request.obj("serverCallback");
        if (callback == null) {
            return Json.status(0);
        }
        Store.appDialogAnswers.add(obj("userId", request.userId(), "serverCallback", callback, "time", System.currentTimeMillis()));
        Store.appDialogCallbacks.remove(request.userId());
        return Json.status(1);
    }

    /** logout: userId, sessionId, originalKey. */
    private JsonObject logout(Request request) {
        return Json.status(Store.user(request.userId()) != null ? 1 : 0);
    }
}
