package com.dalvenia.android.internet;

import android.content.Context;
import android.util.Base64;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.Utilities;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Bearer token of authenticated server calls: a compact HS256 JWT carrying the stored user id
 * (userId) and the issue time (iat, seconds).
 */
public class JWT {

    /**
     * Placeholder signing key; it matches no real service.
     */
    private static final String SECRET = "dalvenia-placeholder-jwt-key";

    /**
     * Null when the token cannot be built, which sends the request without Authorization.
     */
    public static String generateJWT(Context context) {
        try {
            JSONObject header = new JSONObject();
            header.put("alg", "HS256");
            header.put("typ", "JWT");
            JSONObject payload = new JSONObject();
            payload.put("userId", MySharedPreferences.getUserId(context));
            payload.put("iat", System.currentTimeMillis() / 1000L);
            String content = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + base64Url(payload.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return content + "." + base64Url(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Utilities.logCat("JWT - generateJWT", e);
            return null;
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
