package com.dalvenia.android.googleapis;

import com.dalvenia.android.Utilities;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * Blocking calls to the Google Places web service (run them off the main thread).
 */
public class MyGoogleApis {

    private static final String PLACES_URL = "https://maps.googleapis.com/maps/api/place";
    /**
     * Placeholder key; it opens no real account.
     */
    private static final String API_KEY = "AIzaSy000000000000000000000000000000000";
    private static final int TIMEOUT = 15000;

    /**
     * Predictions for the typed text, in Google's order; null when the call fails.
     */
    public static ArrayList<GooglePlaceObject> autoComplete(String input) {
        ArrayList<GooglePlaceObject> result = null;
        try {
            JSONObject response = get(PLACES_URL + "/autocomplete/json?input="
                    + URLEncoder.encode(input, "UTF-8") + "&key=" + API_KEY);
            result = new ArrayList<>();
            JSONArray predictions = response.optJSONArray("predictions");
            if (predictions != null) {
                for (int i = 0; i < predictions.length(); i++) {
                    JSONObject prediction = predictions.getJSONObject(i);
                    result.add(new GooglePlaceObject(prediction.optString("description"), prediction.optString("place_id")));
                }
            }
        } catch (Exception e) {
            Utilities.logCat("MyGoogleApis - autoComplete", e);
        }
        return result;
    }

    /**
     * Coordinates of a place id; null when the call fails or the place has no location.
     */
    public static LatLng placeDetail(String placeId) {
        LatLng result = null;
        try {
            JSONObject response = get(PLACES_URL + "/details/json?placeid="
                    + URLEncoder.encode(placeId, "UTF-8") + "&key=" + API_KEY);
            JSONObject location = response.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
            result = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
        } catch (Exception e) {
            Utilities.logCat("MyGoogleApis - placeDetail", e);
        }
        return result;
    }

    private static JSONObject get(String url) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            if (code != HttpsURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            return new JSONObject(body.toString());
        } finally {
            connection.disconnect();
        }
    }
}
