package com.dalvenia.android.internet;

import android.content.Context;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.objects.Badge;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.signup.SignUpObject;
import com.dalvenia.android.stories.StoriesData;
import com.dalvenia.android.stories.StoriesPreview;
import com.dalvenia.android.stories.Story;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// Parses JSON server responses into maps and object arrays.
public class ParseUtilities {

    /**
     * Returns {status, miniCrouton, canUpload} by position, and callers index into the array, so
     * the order must not change. On empty input or broken JSON the defaults 0, null and false come
     * back, which cannot be told apart from a real status of 0.
     */
    public static Object[] parseCanUploadStory(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        int status = 0;
        MiniCrouton miniCrouton = null;
        boolean canUpload = false;

        // When this check fails, nothing is parsed and the defaults above are returned unchanged.
        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    // getInt throws on a missing key or a non-numeric value, and the catch keeps
                    // the default 0.
                    status = jObj.getInt("status");
                } catch (Exception e) {
                    // status null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    // getJSONObject throws rather than returning null for a missing or non-object
                    // model, so the catch below handles that case.
                    if (innerJObj != null) {

                        // can upload
                        try {
                            canUpload = innerJObj.getBoolean("canUpload");
                        } catch (Exception e) {
                            // can upload null
                        }

                        try {
                            // mini croutons
                            JSONObject miniCroutonJObj = innerJObj.getJSONObject("miniCrouton");
                            // A failed miniCrouton lookup is caught here and does not undo
                            // canUpload, which was read first. miniCrouton is only replaced when
                            // the parse yields a non-null value.
                            if (miniCroutonJObj != null) {
                                MiniCrouton mc = parseMiniCrouton(context, miniCroutonJObj);
                                if (mc != null) {
                                    miniCrouton = mc;
                                }
                            }
                        } catch (Exception e) {
                            // mini crouton null
                        }
                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseCanUploadStory", e);
            }
        }

        // Measures only the parsing done in this method.
        Utilities.logCat("parseCanUploadStory time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                status,
                miniCrouton,
                canUpload
        };
    }

    /**
     * Only status is read. The map stays empty when the response is empty, unparsable or has no
     * numeric status, so callers must handle a missing "status" key.
     */
    public static Map<String, Object> parseUpdateStoriesSeen(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

            } catch (Exception e) {
                Utilities.logCat("parseUpdateStoriesSeen", e);
            }
        }

        Utilities.logCat("parseUpdateStoriesSeen time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    public static Object[] parseGetStories(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        ArrayList<StoriesData> result = null;
        int callNextPage = 0; // default, no next page

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // parse stories previews
                        JSONArray storiesPreviewsJArray = innerJObj.getJSONArray("storiesPreviews");
                        // The storiesPreviews lookup just above has no try of its own. A missing
                        // or non-array value throws to the catch below, which skips the
                        // callNextPage read and leaves it at 0. result stays null when the array
                        // is empty, and becomes an empty list when every entry fails to parse.
                        if (storiesPreviewsJArray != null && storiesPreviewsJArray.length() > 0) {
                            result = new ArrayList<>();
                            for (int i = 0; i < storiesPreviewsJArray.length(); i++) {
                                // Each entry has its own try, so one malformed preview is dropped
                                // and the loop goes on. Positions in result then no longer match
                                // indexes in the JSON array.
                                try {
                                    JSONObject pjObj = storiesPreviewsJArray.getJSONObject(i);
                                    if (pjObj != null) {
                                        StoriesPreview sp = parseStoriesPreview(context, pjObj);
                                        if (sp != null) {
                                            // The publisher defaults to an empty MiniUser, so
                                            // setPublisher never receives null. Only the first
                                            // story's publisher is used for the whole preview;
                                            // later stories are not consulted.
                                            MiniUser publisher = new MiniUser();
                                            ArrayList<Story> stories = sp.getStories();
                                            if (stories != null && stories.size() > 0) {
                                                Story story = stories.get(0);
                                                if (story != null) {
                                                    MiniUser p = story.getPublisher();
                                                    if (p != null) {
                                                        publisher = p;
                                                    }
                                                }
                                            }
                                            StoriesData sd = new StoriesData();
                                            sd.setStartPosition(sp.getStartPosition());
                                            // stories may be null or empty here and is passed
                                            // through as is.
                                            sd.setStories(stories);
                                            sd.setPublisher(publisher);
                                            result.add(sd);
                                        }
                                    }
                                } catch (Exception e) {
                                    // json array parse fails
                                }
                            }
                        }

                        // call next page
                        try {
                            // getInt truncates fractional numbers, so 2.9 gives 2. Callers see 0
                            // both when the server sends 0 and when the key is absent or not
                            // numeric.
                            callNextPage = innerJObj.getInt("callNextPage");
                        } catch (Exception e) {
                            // callNextPage null (assume false)
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetStories", e);
                }

            } catch (Exception e) {
                Utilities.logCat("parseGetStories", e);
            }
        }

        Utilities.logCat("parseGetStories time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                result,
                callNextPage
        };
    }

    /**
     * Each key is added only when its value was read, so callers must check status, link,
     * base64Link and callbackLink for absence one by one.
     */
    public static Map<String, Object> parseGetPayPalLoginInfo(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // link
                        try {
                            String link = innerJObj.getString("link");
                            objectData.put("link", link);
                        } catch (Exception e) {
                            // link null
                        }

                        // base64Link
                        try {
                            String base64Link = innerJObj.getString("base64Link");
                            objectData.put("base64Link", base64Link);
                        } catch (Exception e) {
                            // base64Link null
                        }

                        // callbackLink
                        String callbackLink = innerJObj.getString("callbackLink");
                        // The callbackLink lookup just above has no try of its own. It is the last
                        // read in model, so a missing value only leaves this key out. link and
                        // base64Link are already stored.
                        objectData.put("callbackLink", callbackLink);
                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseGetPayPalLoginInfo", e);
            }
        }

        Utilities.logCat("parseGetPayPalLoginInfo time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    public static Map<String, Object> parseGetPayPalPaymentAccount(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // paymentAccount
                        try {
                            JSONObject paymentAccountJObj = innerJObj.getJSONObject("paymentAccount");
                            if (paymentAccountJObj != null) {
                                // The parsed account is stored as returned, with no null check.
                                objectData.put("paymentAccount", parsePaymentAccount(context, paymentAccountJObj));
                            }
                        } catch (Exception e) {
                            // paymentAccount null
                        }

                        // description
                        String description = innerJObj.getString("description");
                        // Read without its own try, after paymentAccount. A missing description
                        // only leaves this key out, because nothing else in model is read after
                        // it.
                        objectData.put("description", description);

                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseGetPayPalPaymentAccount", e);
            }
        }

        Utilities.logCat("parseGetPayPalPaymentAccount time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    /**
     * Returns {multiObjects, callNextPage} by position. multiObjects is null when the array is
     * missing or empty, and may be an empty list when every entry fails to parse.
     */
    public static Object[] parseHashtagAutocomplete(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0; // 0 is default, no next page

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // Wrapped separately so that a missing or non-array multiObjects still
                        // lets callNextPage be read below.
                        try {
                            JSONArray multiObjectJArray = innerJObj.getJSONArray("multiObjects");
                            if (multiObjectJArray != null && multiObjectJArray.length() > 0) {
                                multiObjects = new ArrayList<>();
                                for (int i = 0; i < multiObjectJArray.length(); i++) {
                                    try {
                                        JSONObject wjObj = multiObjectJArray.getJSONObject(i);
                                        if (wjObj != null) {
                                            MultiObject mo = parseMultiObject(context, wjObj);
                                            if (mo != null) {
                                                multiObjects.add(mo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // multi objects json array parse fails
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // multi objects null
                        }

                        // call next page
                        try {
                            callNextPage = innerJObj.getInt("callNextPage");
                        } catch (Exception e) {
                            // callNextPage null (assume false)
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseHashtagAutocomplete", e);
                }

            } catch (Exception e) {
                Utilities.logCat("parseHashtagAutocomplete", e);
            }
        }

        Utilities.logCat("parseHashtagAutocomplete time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                multiObjects,
                callNextPage
        };
    }

    /**
     * Returns {serverTime, multiObjects, callNextPage} by position, with defaults null, null and
     * 0.
     */
    public static Object[] parseGetHashtagFeed(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        String serverTime = null;
        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0; // 0 is default, no next page

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // server time
                try {
                    // Read as a long and turned into its decimal string, so 1500 becomes "1500".
                    // It stays null when absent or not numeric.
                    long st = jObj.getLong("serverTime");
                    serverTime = String.valueOf(st);
                } catch (Exception e) {
                    // server time null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // Unlike parseHashtagAutocomplete, this lookup is not wrapped. A missing
                        // multiObjects throws to the catch below, so callNextPage stays 0 even
                        // when the server sent it. serverTime has already been read by then and is
                        // kept.
                        JSONArray multiObjectJArray = innerJObj.getJSONArray("multiObjects");
                        if (multiObjectJArray != null && multiObjectJArray.length() > 0) {
                            multiObjects = new ArrayList<>();
                            for (int i = 0; i < multiObjectJArray.length(); i++) {
                                try {
                                    JSONObject wjObj = multiObjectJArray.getJSONObject(i);
                                    if (wjObj != null) {
                                        MultiObject mo = parseMultiObject(context, wjObj);
                                        if (mo != null) {
                                            multiObjects.add(mo);
                                        }
                                    }
                                } catch (Exception e) {
                                    // multi objects json array parse fails
                                }
                            }
                        }

                        // call next page
                        try {
                            callNextPage = innerJObj.getInt("callNextPage");
                        } catch (Exception e) {
                            // callNextPage null (assume false)
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetHashtagFeed", e);
                }

            } catch (Exception e) {
                Utilities.logCat("parseGetHashtagFeed", e);
            }
        }

        Utilities.logCat("parseGetHashtagFeed time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                serverTime,
                multiObjects,
                callNextPage
        };
    }

    /**
     * Same shape and fallbacks as parseHashtagAutocomplete: {multiObjects, callNextPage}, and
     * callNextPage is still read when multiObjects is missing.
     */
    public static Object[] parseUserAutocomplete(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0; // 0 is default, no next page

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        try {
                            JSONArray multiObjectJArray = innerJObj.getJSONArray("multiObjects");
                            if (multiObjectJArray != null && multiObjectJArray.length() > 0) {
                                multiObjects = new ArrayList<>();
                                for (int i = 0; i < multiObjectJArray.length(); i++) {
                                    try {
                                        JSONObject wjObj = multiObjectJArray.getJSONObject(i);
                                        if (wjObj != null) {
                                            MultiObject mo = parseMultiObject(context, wjObj);
                                            if (mo != null) {
                                                multiObjects.add(mo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // multi objects json array parse fails
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // multi objects null
                        }

                        // call next page
                        try {
                            callNextPage = innerJObj.getInt("callNextPage");
                        } catch (Exception e) {
                            // callNextPage null (assume false)
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseUserAutocomplete", e);
                }

            } catch (Exception e) {
                Utilities.logCat("parseUserAutocomplete", e);
            }
        }

        Utilities.logCat("parseUserAutocomplete time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                multiObjects,
                callNextPage
        };
    }

    public static Map<String, Object> parseSetHashtagReport(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

            } catch (Exception e) {
                Utilities.logCat("parseSetHashtagReport", e);
            }
        }

        Utilities.logCat("parseSetHashtagReport time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    public static Map<String, Object> parseSignAgreements(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

            } catch (Exception e) {
                Utilities.logCat("parseSignAgreements", e);
            }

        }

        Utilities.logCat("parseSignAgreements time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    /**
     * Returns a one-element array. It holds null when the input is empty, the JSON is broken, or
     * the currencies array is missing or empty.
     */
    public static Object[] parseGetPaymentAccountCurrencies(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        ArrayList<Currency> currencies = null;

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                try {

                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // A missing currencies array throws to the catch below and is logged. An
                        // empty one leaves the list null.
                        JSONArray currencyJArray = innerJObj.getJSONArray("currencies");
                        if (currencyJArray != null && currencyJArray.length() > 0) {
                            currencies = new ArrayList<>();
                            for (int i = 0; i < currencyJArray.length(); i++) {
                                try {
                                    JSONObject cjObj = currencyJArray.getJSONObject(i);
                                    if (cjObj != null) {
                                        Currency c = parseCurrency(context, cjObj);
                                        if (c != null) {
                                            currencies.add(c);
                                        }
                                    }
                                } catch (Exception e) {
                                    // currency json array parse fails
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetPaymentAccountCurrencies", e);
                }

            } catch (Exception e) {
                Utilities.logCat("parseGetPaymentAccountCurrencies", e);
            }
        }

        Utilities.logCat("parseGetPaymentAccountCurrencies time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                currencies
        };
    }

    /**
     * Returns {status, badges} by position. status is read before model, so it survives a missing
     * or broken badges array.
     */
    public static Object[] parseGetBadges(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        int status = 0;
        ArrayList<Badge> badges = null;

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    status = jObj.getInt("status");
                } catch (Exception e) {
                    // status null
                }

                try {

                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // A missing badges array throws to the "model null" catch and leaves
                        // badges null, while the status read above is kept.
                        JSONArray badgeJArray = innerJObj.getJSONArray("badges");
                        if (badgeJArray != null && badgeJArray.length() > 0) {
                            badges = new ArrayList<>();
                            for (int i = 0; i < badgeJArray.length(); i++) {
                                try {
                                    JSONObject bjObj = badgeJArray.getJSONObject(i);
                                    if (bjObj != null) {
                                        Badge b = parseBadge(context, bjObj);
                                        if (b != null) {
                                            badges.add(b);
                                        }
                                    }
                                } catch (Exception e) {
                                    // badge json array parse fails
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseGetBadges", e);
            }
        }

        Utilities.logCat("parseGetBadges time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                status,
                badges
        };
    }

    /**
     * userStatus, user and signUpObject are each optional in the returned map, so callers must
     * check each key for presence.
     */
    public static Map<String, Object> parseVerification(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // user status
                        try {
                            int userStatus = innerJObj.getInt("userStatus");
                            objectData.put("userStatus", userStatus);
                        } catch (Exception e) {
                            // user status null
                        }

                        // user
                        try {
                            // Unlike signUpObject below, the parsed user is stored without a null
                            // check.
                            objectData.put("user", parseUser(context, innerJObj.getJSONObject("user")));
                        } catch (Exception e) {
                            // user null
                        }

                        // sign up object
                        JSONObject suJObj = innerJObj.getJSONObject("signUpObject");
                        // signUpObject is read last and without its own try, so its absence leaves
                        // userStatus and user already stored.
                        if (suJObj != null) {
                            SignUpObject suo = parseSignUpObject(context, suJObj);
                            if (suo != null) {
                                objectData.put("signUpObject", suo);
                            }
                        }
                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseVerification", e);
            }
        }

        Utilities.logCat("parseVerification time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    /**
     * Returns at most status and user. A missing model leaves only status.
     */
    public static Map<String, Object> parseSignUp(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // user
                        try {
                            objectData.put("user", parseUser(context, innerJObj.getJSONObject("user")));
                        } catch (Exception e) {
                            // user null
                        }
                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseSignUp", e);
            }
        }

        Utilities.logCat("parseSignUp time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    /**
     * Returns at most status and identificationStatus. Both are absent when the response was empty
     * or unparsable, or lacked them.
     */
    public static Map<String, Object> parseIdentification(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // identification status
                        try {
                            int identificationStatus = innerJObj.getInt("identificationStatus");
                            objectData.put("identificationStatus", identificationStatus);
                        } catch (Exception e) {
                            // identification status null
                        }
                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseIdentification", e);
            }
        }

        Utilities.logCat("parseIdentification time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }
}
