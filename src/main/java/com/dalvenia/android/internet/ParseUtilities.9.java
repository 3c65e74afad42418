package com.dalvenia.android.internet;

import android.content.Context;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.bundleshipping.BundleShipping;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.supervisoroption.SupervisorOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Parse json responses into usable data objects. */
public class ParseUtilities {

    /**
     * Never returns null. The map holds "status" (Integer) and "appDialog" only when each was
     * present and parsed, so callers must check for the keys.
     */
    public static Map<String, Object> parseGetAppDialog(Context context, String result) {
        Map<String, Object> data = new HashMap<String, Object>();
        long start = System.currentTimeMillis();
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    // A missing or non-integer status is ignored on purpose, so the appDialog can
                    // still be read.
                    int status = resultObject.getInt("status");
                    data.put("status", status);
                } catch (Exception e) { }
                try {
                    // org.json throws JSONException for a missing key instead of returning null,
                    // so a response without model or appDialog lands in the catch below and the
                    // map gets no appDialog entry.
                    JSONObject model = resultObject.getJSONObject("model");
                    if (model != null) {
                        JSONObject object = model.getJSONObject("appDialog");
                        // If parseAppDialog returns null, the key is still stored with a null
                        // value, since HashMap accepts null.
                        data.put("appDialog", parseAppDialog(context, object));
                    }
                } catch (Exception e) {
                    // model not included
                }
            } catch (Exception e) {
                Utilities.logCat("parseGetAppDialog", e);
            }
        }
        // The timing is logged on every path, including empty input and parse failures.
        Utilities.logCat("parseGetAppDialog time in millis: " + (System.currentTimeMillis() - start));
        return data;
    }

    /**
     * The map is empty when the result fails Utilities.isNotEmpty or is not valid JSON. Otherwise
     * it holds "status" only if present.
     */
    public static Map<String, Object> parseSetAppDialog(Context context, String result) {
        Map<String, Object> data = new HashMap<String, Object>();
        long start = System.currentTimeMillis();
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    int status = resultObject.getInt("status");
                    data.put("status", status);
                } catch (Exception e) { }
            } catch (Exception e) {
                Utilities.logCat("parseGetAppDialog", e);
            }
        }
        Utilities.logCat("parseSetAppDialog time in millis: " + (System.currentTimeMillis() - start));
        return data;
    }

    /**
     * Returns a one-element array whose only slot holds the BundleShipping list. It is null when
     * the result fails Utilities.isNotEmpty, the JSON does not parse, or bundleShippingTypes is
     * missing or empty.
     */
    public static Object[] parseGetBundleShippingTypes(Context context, String result) {
        List<BundleShipping> bundleShippingList = null;
        long start = System.currentTimeMillis();
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    JSONObject model = resultObject.getJSONObject("model");
                    if (model != null) {
                        JSONArray array = model.getJSONArray("bundleShippingTypes");
                        // The list is only created when there is at least one element, so callers
                        // see null rather than an empty list for an empty array.
                        if (array != null && array.length() > 0) {
                            bundleShippingList = new ArrayList<BundleShipping>();
                            for (int i = 0; i < array.length(); i++) {
                                // Each element has its own try, so one malformed or unparseable
                                // entry is dropped and the rest keep their server order.
                                try {
                                    JSONObject object = array.getJSONObject(i);
                                    if (object != null) {
                                        BundleShipping bundleShipping = parseBundleShipping(context, object);
                                        if (bundleShipping != null) {
                                            bundleShippingList.add(bundleShipping);
                                        }
                                    }
                                } catch (Exception e) {
                                    // bundleShipping not included
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetBundleShippingTypes", e);
                }
            } catch (Exception e) {
                Utilities.logCat("parseGetBundleShippingTypes", e);
            }
        }
        Utilities.logCat("parseGetBundleShippingTypes time in millis: " + (System.currentTimeMillis() - start));
        return new Object[]{bundleShippingList};
    }

    /**
     * Same contract as the other setters: an empty map unless status parses, then a single
     * "status" Integer entry.
     */
    public static Map<String, Object> parseSetBundleShipping(Context context, String result) {
        Map<String, Object> data = new HashMap<String, Object>();
        long start = System.currentTimeMillis();
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    int status = resultObject.getInt("status");
                    data.put("status", status);
                } catch (Exception e) { }
            } catch (Exception e) {
                Utilities.logCat("parseSetBundleShipping", e);
            }
        }
        Utilities.logCat("parseSetBundleShipping time in millis: " + (System.currentTimeMillis() - start));
        return data;
    }

    /**
     * Returns a positional array: [0] serverTime as a String or null, [1] the MultiObject list or
     * null, [2] callNextPage, 0 when absent. Callers index by position, so the order must stay
     * fixed.
     */
    public static Object[] parseGetPurchasableProducts(Context context, String result) {
        List<MultiObject> multiObjectList = null;
        String serverTime = null;
        long start = System.currentTimeMillis();
        int callNextPage = 0;
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    // The long is turned into its decimal text, e.g. 1234567890123 becomes
                    // "1234567890123". It stays null when the field is missing or not numeric.
                    serverTime = String.valueOf(resultObject.getLong("serverTime"));
                } catch (Exception e) { }
                try {
                    JSONObject model = resultObject.getJSONObject("model");
                    if (model != null) {
                        // The list stays null when multiObjects is absent or has no elements. It
                        // can still end up empty if every element is skipped.
                        JSONArray array = model.getJSONArray("multiObjects");
                        if (array != null && array.length() > 0) {
                            multiObjectList = new ArrayList<MultiObject>();
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject object = array.getJSONObject(i);
                                    if (object != null) {
                                        MultiObject multiObject = parseMultiObject(context, object);
                                        if (multiObject != null) {
                                            multiObjectList.add(multiObject);
                                        }
                                    }
                                } catch (Exception e) {
                                    // multiObject not included
                                }
                            }
                        }
                        // Only reached when getJSONArray above did not throw, so a response
                        // without multiObjects leaves callNextPage at 0 even if the model carries
                        // it.
                        try {
                            callNextPage = model.getInt("callNextPage");
                        } catch (Exception e) { }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetPurchasableProducts", e);
                }
            } catch (Exception e) {
                Utilities.logCat("parseGetPurchasableProducts", e);
            }
        }
        Utilities.logCat("parseGetPurchasableProducts time in millis: " + (System.currentTimeMillis() - start));
        return new Object[]{serverTime, multiObjectList, callNextPage};
    }

    /**
     * Same parsing and the same positional result as parseGetPurchasableProducts: [serverTime,
     * list, callNextPage].
     */
    public static Object[] parseGetUserProductsFeed(Context context, String result) {
        List<MultiObject> multiObjectList = null;
        String serverTime = null;
        long start = System.currentTimeMillis();
        int callNextPage = 0;
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    serverTime = String.valueOf(resultObject.getLong("serverTime"));
                } catch (Exception e) { }
                try {
                    JSONObject model = resultObject.getJSONObject("model");
                    if (model != null) {
                        JSONArray array = model.getJSONArray("multiObjects");
                        if (array != null && array.length() > 0) {
                            multiObjectList = new ArrayList<MultiObject>();
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject object = array.getJSONObject(i);
                                    if (object != null) {
                                        MultiObject multiObject = parseMultiObject(context, object);
                                        if (multiObject != null) {
                                            multiObjectList.add(multiObject);
                                        }
                                    }
                                } catch (Exception e) {
                                    // multiObject not included
                                }
                            }
                        }
                        try {
                            callNextPage = model.getInt("callNextPage");
                        } catch (Exception e) { }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetUserProductsFeed", e);
                }
            } catch (Exception e) {
                Utilities.logCat("parseGetUserProductsFeed", e);
            }
        }
        Utilities.logCat("parseGetUserProductsFeed time in millis: " + (System.currentTimeMillis() - start));
        return new Object[]{serverTime, multiObjectList, callNextPage};
    }

    /**
     * Returns a one-element array holding the SupervisorOption list. It is null under the same
     * conditions as parseGetBundleShippingTypes.
     */
    public static Object[] parseGetSupervisorOptions(Context context, String result) {
        List<SupervisorOption> supervisorOptionList = null;
        long start = System.currentTimeMillis();
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    JSONObject model = resultObject.getJSONObject("model");
                    if (model != null) {
                        JSONArray array = model.getJSONArray("supervisorOptions");
                        if (array != null && array.length() > 0) {
                            supervisorOptionList = new ArrayList<SupervisorOption>();
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject object = array.getJSONObject(i);
                                    if (object != null) {
                                        SupervisorOption supervisorOption = parseSupervisorOption(context, object);
                                        if (supervisorOption != null) {
                                            supervisorOptionList.add(supervisorOption);
                                        }
                                    }
                                } catch (Exception e) {
                                    // supervisorOption not included
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetSupervisorOptions", e);
                }
            } catch (Exception e) {
                Utilities.logCat("parseGetSupervisorOptions", e);
            }
        }
        Utilities.logCat("parseGetSupervisorOptions time in millis: " + (System.currentTimeMillis() - start));
        return new Object[]{supervisorOptionList};
    }

    /**
     * Same contract as the other setters: an empty map unless status parses, then a single
     * "status" Integer entry.
     */
    public static Map<String, Object> parseSetSupervisorOption(Context context, String result) {
        Map<String, Object> data = new HashMap<String, Object>();
        long start = System.currentTimeMillis();
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    int status = resultObject.getInt("status");
                    data.put("status", status);
                } catch (Exception e) { }
            } catch (Exception e) {
                Utilities.logCat("parseSetSupervisorOption", e);
            }
        }
        Utilities.logCat("parseSetSupervisorOption time in millis: " + (System.currentTimeMillis() - start));
        return data;
    }

}
