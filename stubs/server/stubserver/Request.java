// Stands in for the app's backend (https://webapi.example/api/production/<action>): one call as the server reads it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parameters of one call, in any of the five request styles the app sends: Q (URL-encoded query), Q-raw (query
 * read with {@link #raw}), J (flat JSON object of strings), G (Gson JSON, typed and nested) and M (multipart: part
 * "viewModel" is the JSON, the "files" parts are kept with their bytes and content type). Body values win over
 * query values. The typed accessors accept numbers sent as strings and strings sent as numbers.
 */
public final class Request {
    /** One uploaded file part. */
    public static final class Part {
        public final String contentType;
        public final byte[] bytes;

        public Part(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String action;
    private final Map<String, String> query = new LinkedHashMap<>();
    private final Map<String, String> rawQuery = new LinkedHashMap<>();
    private JsonObject json = new JsonObject();
    private final List<Part> files = new ArrayList<>();

    public Request(String action, String rawQueryString, String contentType, byte[] body) {
        this.action = action;
        if (rawQueryString != null) {
            for (String pair : rawQueryString.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    String key = pair.substring(0, equals), value = pair.substring(equals + 1);
                    rawQuery.put(key, value);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }
        Matcher boundary = Pattern.compile("boundary=(.+)").matcher(contentType == null ? "" : contentType);
        if (contentType != null && contentType.startsWith("multipart/form-data") && boundary.find()) {
            readMultipart(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        } else if (body.length > 0) {
            json = parseObject(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** Splits the body at the boundary lines; each part is headers, a blank line, then its content. */
    private void readMultipart(byte[] body, byte[] delimiter) {
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;               // past "--boundary\r\n"
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);   // minus the "\r\n" before the boundary
            String name = header(headers, "name=\"([^\"]*)\"");
            if ("viewModel".equals(name)) {
                json = parseObject(new String(content, StandardCharsets.UTF_8));
            } else {
                files.add(new Part(header(headers, "(?i)Content-Type:\\s*(\\S+)"), content));
            }
            start = next;
        }
    }

    private static String header(String headers, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /** The whole JSON body (J, G, or the viewModel of M); empty for GETs. */
    public JsonObject body() {
        return json;
    }

    public List<Part> files() {
        return files;
    }

    public boolean has(String key) {
        return (json.has(key) && !json.get(key).isJsonNull()) || query.containsKey(key);
    }

    /** A query value exactly as sent, not URL-decoded (Q-raw, e.g. getDeepLink's Base64 "link"). */
    public String raw(String key) {
        return rawQuery.get(key);
    }

    public String str(String key, String defaultValue) {
        JsonElement element = json.get(key);
        if (element != null && !element.isJsonNull()) {
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        return query.getOrDefault(key, defaultValue);
    }

    public long lng(String key, long defaultValue) {
        String value = str(key, null);
        try {
            return Long.parseLong(value.trim());
        } catch (Exception notALong) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    public int integer(String key, int defaultValue) {
        return (int) lng(key, defaultValue);
    }

    public double dbl(String key, double defaultValue) {
        try {
            return Double.parseDouble(str(key, null).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** "1"/"true" is true, "0"/"false" is false. */
    public boolean bool(String key, boolean defaultValue) {
        String value = str(key, "");
        return value.equals("1") || value.equalsIgnoreCase("true") || (!value.equals("0") && !value.equalsIgnoreCase("false") && defaultValue);
    }

    /** A nested object, also when it was sent as JSON text (e.g. a serverCallback); null if absent. */
    public JsonObject obj(String key) {
        JsonElement element = element(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /** A nested array, also when it was sent as JSON text; null if absent. */
    public JsonArray array(String key) {
        JsonElement element = element(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    private JsonElement element(String key) {
        JsonElement element = json.get(key);
        if (element == null || (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString())) {
            try {
                element = JsonParser.parseString(str(key, ""));
            } catch (Exception e) {
                return null;
            }
        }
        return element;
    }

    /** The caller's user id (the app names its user by this parameter alone); 0 when not signed in or absent. */
    public long userId() {
        return lng("userId", 0);
    }

    /** The parameters for the log line, long values shortened. */
    @Override
    public String toString() {
        Map<String, String> shown = new LinkedHashMap<>(query);
        json.entrySet().forEach(entry -> shown.put(entry.getKey(), str(entry.getKey(), "")));
        shown.replaceAll((key, value) -> value.length() > 80 ? value.substring(0, 77) + "..." : value);
        return shown + (files.isEmpty() ? "" : " files=" + files.size());
    }
}
