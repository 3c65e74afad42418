package com.dalvenia.android.internet;

import android.content.Context;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.deeplink.DeepLink;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.objects.Currency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns raw server response strings into values for callers. Every method catches parse failures
 * and falls back to defaults, so a malformed, empty or partial response gives a result with
 * missing or default fields instead of an org.json exception reaching the caller.
 */
public class ParseUtilities {

    /**
     * Returns a map that holds "status" only when the response parses as JSON and carries an
     * integer "status". Otherwise the map is empty, so callers must test for the key rather than
     * assume it.
     */
    public static Map<String,Object> parseSetBadge(Context parContext, String parServerResponse) {
        Map<String,Object> toReturn = new HashMap<String,Object>();
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        // getInt throws when "status" is absent or not numeric. The inner catch
                        // drops only this field and returns the empty map.
                        int status = response.getInt("status");
                        toReturn.put("status",status);
                    } catch(Exception e) {
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseSetBadge",e);
            }
        }
        // Logged on every path, including an empty response that was never parsed.
        Utilities.logCat("parseSetBadge time in millis: " + (System.currentTimeMillis() - startTime));
        return toReturn;
    }

    /**
     * Returns a positional array: [0] serverTime as a String or null, [1] the parsed items or
     * null, [2] callNextPage, which is 0 when absent. Callers cast by index, so the order and
     * types here must stay in step with them.
     */
    public static Object[] parseGetExploreFeed(Context parContext, String parServerResponse) {
        String serverTime = null;
        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        // The long is turned into its decimal text, so 12345 becomes "12345". A
                        // missing or non-numeric value leaves serverTime null.
                        serverTime = String.valueOf(response.getLong("serverTime"));
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            // getJSONArray throws when "multiObjects" is missing or is not an
                            // array. Control then jumps to the outer catch and also skips the
                            // callNextPage read below, so callNextPage stays 0.
                            JSONArray multiObjectsJSONArray = model.getJSONArray("multiObjects");
                            if(multiObjectsJSONArray != null) {
                                // An empty array leaves multiObjects null rather than an empty
                                // list, so callers must treat null as "no items".
                                if(multiObjectsJSONArray.length() > 0) {
                                    multiObjects = new ArrayList<MultiObject>();
                                    for(int i = 0; i < multiObjectsJSONArray.length(); i++) {
                                        // A bad element is skipped on its own. The list can then
                                        // be shorter than the array, and list positions need not
                                        // match response positions.
                                        try {
                                            JSONObject multiObjectJSONObject = multiObjectsJSONArray.getJSONObject(i);
                                            if(multiObjectJSONObject != null) {
                                                MultiObject multiObject = parseMultiObject(parContext,multiObjectJSONObject);
                                                if(multiObject != null) multiObjects.add(multiObject);
                                            }
                                        } catch(Exception e) {
                                        }
                                    }
                                }
                            }
                            // An absent or non-integer value keeps the default 0.
                            try {
                                callNextPage = model.getInt("callNextPage");
                            } catch(Exception e) {
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetExploreFeed",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetExploreFeed",e);
            }
        }
        Utilities.logCat("parseGetExploreFeed time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { serverTime, multiObjects, callNextPage };
    }

    /**
     * Returns a one-element array holding the currency list. It is null when the response, "model"
     * or "currencies" is missing or the array is empty.
     */
    public static Object[] parseGetCurrencies(Context parContext, String parServerResponse) {
        ArrayList<Currency> currencies = null;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            JSONArray currenciesJSONArray = model.getJSONArray("currencies");
                            if(currenciesJSONArray != null) {
                                if(currenciesJSONArray.length() > 0) {
                                    currencies = new ArrayList<Currency>();
                                    for(int i = 0; i < currenciesJSONArray.length(); i++) {
                                        // Same per-element rule as the feeds: a failing entry is
                                        // dropped silently and the rest are kept.
                                        try {
                                            JSONObject currencyRemoteJSONObject = currenciesJSONArray.getJSONObject(i);
                                            if(currencyRemoteJSONObject != null) {
                                                Currency currencyRemote = parseCurrency(parContext,currencyRemoteJSONObject);
                                                if(currencyRemote != null) currencies.add(currencyRemote);
                                            }
                                        } catch(Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetCurrencies",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetCurrencies",e);
            }
        }
        Utilities.logCat("parseGetCurrencies time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { currencies };
    }

    /**
     * Same contract as parseSetBadge: "status" is present only when it could be read, otherwise
     * the map is empty.
     */
    public static Map<String,Object> parseSetCurrency(Context parContext, String parServerResponse) {
        Map<String,Object> toReturn = new HashMap<String,Object>();
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        int status = response.getInt("status");
                        toReturn.put("status",status);
                    } catch(Exception e) {
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseSetCurrency",e);
            }
        }
        Utilities.logCat("parseSetCurrency time in millis: " + (System.currentTimeMillis() - startTime));
        return toReturn;
    }

    /**
     * Same contract as parseSetBadge: "status" is present only when it could be read, otherwise
     * the map is empty.
     */
    public static Map<String,Object> parseSetPlace(Context parContext, String parServerResponse) {
        Map<String,Object> toReturn = new HashMap<String,Object>();
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        int status = response.getInt("status");
                        toReturn.put("status",status);
                    } catch(Exception e) {
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseSetPlace",e);
            }
        }
        Utilities.logCat("parseSetPlace time in millis: " + (System.currentTimeMillis() - startTime));
        return toReturn;
    }

    /**
     * Returns a one-element array of items, or null under the same rules as the feeds. It reads no
     * serverTime or callNextPage.
     */
    public static Object[] parseGetPlaces(Context parContext, String parServerResponse) {
        ArrayList<MultiObject> multiObjects = null;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            JSONArray multiObjectsJSONArray = model.getJSONArray("multiObjects");
                            if(multiObjectsJSONArray != null) {
                                if(multiObjectsJSONArray.length() > 0) {
                                    multiObjects = new ArrayList<MultiObject>();
                                    for(int i = 0; i < multiObjectsJSONArray.length(); i++) {
                                        try {
                                            JSONObject multiObjectJSONObject = multiObjectsJSONArray.getJSONObject(i);
                                            if(multiObjectJSONObject != null) {
                                                MultiObject multiObject = parseMultiObject(parContext,multiObjectJSONObject);
                                                if(multiObject != null) multiObjects.add(multiObject);
                                            }
                                        } catch(Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetPlaces",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetPlaces",e);
            }
        }
        Utilities.logCat("parseGetPlaces time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { multiObjects };
    }

    /**
     * The map may hold "status", "clientToken", both or neither. Each is read in its own try, so a
     * missing one does not block the other.
     */
    public static Map<String,Object> parseGetPayPalClientToken(Context parContext, String parServerResponse) {
        Map<String,Object> toReturn = new HashMap<String,Object>();
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        int status = response.getInt("status");
                        toReturn.put("status",status);
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            // A "model" without "clientToken" leaves the key absent, not mapped to
                            // null.
                            String clientToken = model.getString("clientToken");
                            toReturn.put("clientToken",clientToken);
                        }
                    } catch(Exception e) {
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetPayPalClientToken",e);
            }
        }
        Utilities.logCat("parseGetPayPalClientToken time in millis: " + (System.currentTimeMillis() - startTime));
        return toReturn;
    }

    /**
     * Returns [0] status, which is 0 when absent or unparsable, and [1] the parsed DeepLink or
     * null. A status can come back without a deep link, so callers check both slots.
     */
    public static Object[] parseGetDeepLink(Context parContext, String parServerResponse) {
        int status = 0;
        DeepLink deepLink = null;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        status = response.getInt("status");
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            try {
                                // A missing "deepLink" or "model" is ignored silently. Only a
                                // response that is not valid JSON reaches the logged outer catch.
                                JSONObject deepLinkJSONObject = model.getJSONObject("deepLink");
                                if(deepLinkJSONObject != null) {
                                    deepLink = parseDeepLink(parContext,deepLinkJSONObject);
                                }
                            } catch(Exception e) {
                            }
                        }
                    } catch(Exception e) {
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetDeepLink",e);
            }
        }
        Utilities.logCat("parseGetDeepLink time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { status, deepLink };
    }

    /**
     * Returns [0] serverTime, [1] items or null, [2] pageSize, [3] callNextPage. Index 2 holds
     * pageSize here but callNextPage in the three-slot feeds, so callers must not share unpacking
     * code.
     */
    public static Object[] parseGetFollowingFeed(Context parContext, String parServerResponse) {
        String serverTime = null;
        ArrayList<MultiObject> multiObjects = null;
        // Used when the response has no usable "pageSize". The value is read from the top level,
        // not from "model".
        int pageSize = 10;
        int callNextPage = 0;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        serverTime = String.valueOf(response.getLong("serverTime"));
                    } catch(Exception e) {
                    }
                    try {
                        // Read before "model", so it is kept even when "model" or its array is
                        // missing or malformed.
                        pageSize = response.getInt("pageSize");
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            JSONArray multiObjectsJSONArray = model.getJSONArray("multiObjects");
                            if(multiObjectsJSONArray != null) {
                                if(multiObjectsJSONArray.length() > 0) {
                                    multiObjects = new ArrayList<MultiObject>();
                                    for(int i = 0; i < multiObjectsJSONArray.length(); i++) {
                                        try {
                                            JSONObject multiObjectJSONObject = multiObjectsJSONArray.getJSONObject(i);
                                            if(multiObjectJSONObject != null) {
                                                MultiObject multiObject = parseMultiObject(parContext,multiObjectJSONObject);
                                                if(multiObject != null) multiObjects.add(multiObject);
                                            }
                                        } catch(Exception e) {
                                        }
                                    }
                                }
                            }
                            try {
                                callNextPage = model.getInt("callNextPage");
                            } catch(Exception e) {
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetFollowingFeed",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetFollowingFeed",e);
            }
        }
        Utilities.logCat("parseGetFollowingFeed time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { serverTime, multiObjects, pageSize, callNextPage };
    }

    /**
     * Same shape and rules as parseGetExploreFeed, except that per-element failures are logged.
     */
    public static Object[] parseGetLobbyFeed(Context parContext, String parServerResponse) {
        String serverTime = null;
        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        serverTime = String.valueOf(response.getLong("serverTime"));
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            JSONArray multiObjectsJSONArray = model.getJSONArray("multiObjects");
                            if(multiObjectsJSONArray != null) {
                                if(multiObjectsJSONArray.length() > 0) {
                                    multiObjects = new ArrayList<MultiObject>();
                                    for(int i = 0; i < multiObjectsJSONArray.length(); i++) {
                                        try {
                                            JSONObject multiObjectJSONObject = multiObjectsJSONArray.getJSONObject(i);
                                            if(multiObjectJSONObject != null) {
                                                MultiObject multiObject = parseMultiObject(parContext,multiObjectJSONObject);
                                                if(multiObject != null) multiObjects.add(multiObject);
                                            }
                                        } catch(Exception e) {
                                            // One log line per failed element, so a response with
                                            // many bad items logs many times.
                                            Utilities.logCat("parseGetLobbyFeed",e);
                                        }
                                    }
                                }
                            }
                            try {
                                callNextPage = model.getInt("callNextPage");
                            } catch(Exception e) {
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetLobbyFeed",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetLobbyFeed",e);
            }
        }
        Utilities.logCat("parseGetLobbyFeed time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { serverTime, multiObjects, callNextPage };
    }

    /**
     * Returns [0] serverTime, [1] items or null, [2] callNextPage, [3] isFilterActive. Both ints
     * are 0 when absent.
     */
    public static Object[] parseGetProductsFeed(Context parContext, String parServerResponse) {
        String serverTime = null;
        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0;
        int isFilterActive = 0;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        serverTime = String.valueOf(response.getLong("serverTime"));
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            JSONArray multiObjectsJSONArray = model.getJSONArray("multiObjects");
                            if(multiObjectsJSONArray != null) {
                                if(multiObjectsJSONArray.length() > 0) {
                                    multiObjects = new ArrayList<MultiObject>();
                                    for(int i = 0; i < multiObjectsJSONArray.length(); i++) {
                                        try {
                                            JSONObject multiObjectJSONObject = multiObjectsJSONArray.getJSONObject(i);
                                            if(multiObjectJSONObject != null) {
                                                MultiObject multiObject = parseMultiObject(parContext,multiObjectJSONObject);
                                                if(multiObject != null) multiObjects.add(multiObject);
                                            }
                                        } catch(Exception e) {
                                            Utilities.logCat("parseGetProductsFeed",e);
                                        }
                                    }
                                }
                            }
                            // This read and the isFilterActive read are both skipped when
                            // "multiObjects" is missing, because getJSONArray throws first.
                            try {
                                callNextPage = model.getInt("callNextPage");
                            } catch(Exception e) {
                            }
                            try {
                                isFilterActive = model.getInt("isFilterActive");
                            } catch(Exception e) {
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetProductsFeed",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetProductsFeed",e);
            }
        }
        Utilities.logCat("parseGetProductsFeed time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { serverTime, multiObjects, callNextPage, isFilterActive };
    }

    /**
     * Same shape and rules as parseGetExploreFeed. Per-element failures are dropped without
     * logging.
     */
    public static Object[] parseGetUserFeed(Context parContext, String parServerResponse) {
        String serverTime = null;
        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        serverTime = String.valueOf(response.getLong("serverTime"));
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            JSONArray multiObjectsJSONArray = model.getJSONArray("multiObjects");
                            if(multiObjectsJSONArray != null) {
                                if(multiObjectsJSONArray.length() > 0) {
                                    multiObjects = new ArrayList<MultiObject>();
                                    for(int i = 0; i < multiObjectsJSONArray.length(); i++) {
                                        try {
                                            JSONObject multiObjectJSONObject = multiObjectsJSONArray.getJSONObject(i);
                                            if(multiObjectJSONObject != null) {
                                                MultiObject multiObject = parseMultiObject(parContext,multiObjectJSONObject);
                                                if(multiObject != null) multiObjects.add(multiObject);
                                            }
                                        } catch(Exception e) {
                                        }
                                    }
                                }
                            }
                            try {
                                callNextPage = model.getInt("callNextPage");
                            } catch(Exception e) {
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetUserFeed",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetUserFeed",e);
            }
        }
        Utilities.logCat("parseGetUserFeed time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { serverTime, multiObjects, callNextPage };
    }

}
