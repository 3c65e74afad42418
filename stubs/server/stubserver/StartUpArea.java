// Stands in for the app's backend (https://webapi.example/api/production/<action>): the start-up action onStartUp.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/** onStartUp, called by Splash on every cold start. Its test hooks are Store.startUpStatus,
 *  Store.unsignedAgreements and Store.appDialogCallbacks. */
public class StartUpArea implements Area {

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("onStartUp", this::onStartUp);
    }

    /** Request: userId ("0" before sign-up), version, machineType, build. The stored user comes back for a known
     *  userId, except with status -9 (the app then wipes its preferences and signs up again). */
    private JsonObject onStartUp(Request request) {
        long userId = request.userId();
        JsonObject model = Json.obj("configuration", Store.configuration, "country", Store.defaultCountry,
                "user", Store.startUpStatus == -9 ? null : Store.user(userId), "unsignedAgreements", Store.unsignedAgreements.get(userId));
        Store.links.entrySet().forEach(link -> model.add(link.getKey(), link.getValue()));
        JsonObject answer = Json.status(Store.startUpStatus);
        answer.add("model", model);
        if (Store.appDialogCallbacks.containsKey(userId)) {
            answer.addProperty("appDialogCallback", Store.appDialogCallbacks.get(userId));
        }
        return answer;
    }
}
