// Stands in for the app's backend (https://webapi.example/api/production/<action>): JSON builders for its answers.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;

/**
 * Short builders for Gson trees: {@code obj("id", 1, "name", "Tops")}, {@code arr(a, b)}, and the answer envelope
 * that ParseUtilities reads: {@code ok("user", user)} = {"status":1,"serverTime":now,"model":{"user":…}}.
 */
public final class Json {
    private static final Gson GSON = new Gson();

    private Json() {
    }

    /** An object from key/value pairs; a null value leaves its key out. */
    public static JsonObject obj(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                object.add((String) keyValues[i], tree(keyValues[i + 1]));
            }
        }
        return object;
    }

    /** An array of the values; a single Collection argument gives an array of its elements. */
    public static JsonArray arr(Object... values) {
        JsonArray array = new JsonArray();
        Iterable<?> items = values.length == 1 && values[0] instanceof Collection ? (Collection<?>) values[0] : java.util.Arrays.asList(values);
        for (Object value : items) {
            array.add(tree(value));
        }
        return array;
    }

    /** Gson elements stay as they are (shared, not copied); anything else goes through Gson. */
    public static JsonElement tree(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
    }

    /** {"status":1,"serverTime":now,"model":{keyValues}}. */
    public static JsonObject ok(Object... modelKeyValues) {
        JsonObject answer = status(1);
        answer.add("model", obj(modelKeyValues));
        return answer;
    }

    /** {"status":status,"serverTime":now}. */
    public static JsonObject status(int status) {
        return obj("status", status, "serverTime", System.currentTimeMillis());
    }
}
