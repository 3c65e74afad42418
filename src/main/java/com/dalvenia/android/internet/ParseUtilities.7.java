package com.dalvenia.android.internet;

import android.content.Context;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.objects.Address;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.orders.Order;
import com.dalvenia.android.orders.OrderItem;
import com.dalvenia.android.payment.PaymentMethodConfig;
import com.dalvenia.android.shippingoptions.ShippingOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns server JSON responses into model objects. Each method reads only the keys it needs, and
 * any key that is missing or of the wrong type is skipped without failing the call. Every method
 * returns a value even when the input is null, empty or not valid JSON.
 */
public class ParseUtilities {

    /**
     * Returns {serverTime, orders, callNextPage}, and callers read these by position, so the order
     * of the array must not change. serverTime is null when absent. orders is null when the
     * "orders" array is absent or empty. callNextPage defaults to 0.
     */
    public static Object[] parseGetOrders (Context context, String is) {
        long pTime = System.currentTimeMillis();
        String serverTime = null;
        ArrayList<Order> ret = null;
        int callNextPage = 0;

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    // getLong throws when the key is missing or not numeric, and the empty catch
                    // leaves serverTime null. The long is kept as a decimal string, so
                    // 1234567890123 becomes "1234567890123".
                    serverTime = String.valueOf(responseObj.getLong("serverTime"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        try {
                            callNextPage = modelObj.getInt("callNextPage");
                        } catch (Exception e) {
                        }
                        try {
                            JSONArray ordersArr = modelObj.getJSONArray("orders");
                            if (ordersArr != null && ordersArr.length () > 0) {
                                ret = new ArrayList<Order>();
                                for (int i = 0; i < ordersArr.length (); i++) {
                                    // Each order has its own try, so a malformed entry or a
                                    // failing parseOrder drops only that order. If every entry
                                    // fails, the list is empty rather than null.
                                    try {
                                        JSONObject orderObj = ordersArr.getJSONObject(i);
                                        if (orderObj != null) {
                                            Order order = parseOrder (context, orderObj);
                                            if (order != null) {
                                                ret.add(order);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Utilities.logCat ("parseGetOrders", e);
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat ("parseGetOrders", e);
                }
            } catch (Exception e) {
                Utilities.logCat ("parseGetOrders", e);
            }
        }
        // Logs the elapsed parse time in milliseconds. It runs on every path, including empty or
        // invalid input.
        Utilities.logCat ("parseGetOrders time in millis: "+ (System.currentTimeMillis() - pTime));
        return new Object [] {serverTime, ret, callNextPage};
    }

    /**
     * Returns {serverTime, orderItems, address, shippingOptions, shipmentStatus, coupon}, read by
     * position. Each section sits in its own try, so a failure in one leaves the others intact.
     */
    public static Object[] parseGetPreOrder (Context context, String is) {
        long pTime = System.currentTimeMillis();
        String serverTime = null;
        ArrayList<OrderItem> orderItems = null;
        Address address = null;
        ArrayList<ShippingOption> shippingOptions = null;
        // -1 means "shipmentStatus" was absent or not an int. A value the server sent is never
        // replaced by this default.
        int shipmentStatus = -1;
        Object coupon = null;

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    serverTime = String.valueOf(responseObj.getLong("serverTime"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        try {
                            JSONObject adrObj = modelObj.getJSONObject("shippingAddress");
                            if (adrObj != null) {
                                address = parseAddress (context, adrObj);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            JSONArray optsArr = modelObj.getJSONArray("shippingOptions");
                            // Unlike the orders loop, these elements share one try. A bad element
                            // at index i stops the loop, and the list keeps only the options
                            // parsed before it.
                            if (optsArr != null && optsArr.length () > 0) {
                                shippingOptions = new ArrayList<ShippingOption>();
                                for (int i = 0; i < optsArr.length (); i++) {
                                    ShippingOption opt = parseShippingOption (context, optsArr.getJSONObject(i));
                                    if (opt != null) {
                                        shippingOptions.add(opt);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            JSONArray itemsArr = modelObj.getJSONArray("items");
                            // The same partial-list behaviour applies here: the first element that
                            // fails ends the loop, and the items already added stay in the list.
                            if (itemsArr != null && itemsArr.length () > 0) {
                                orderItems = new ArrayList<OrderItem>();
                                for (int j = 0; j < itemsArr.length (); j++) {
                                    OrderItem item = parseOrderItem(context, itemsArr.getJSONObject(j));
                                    if (item != null) {
                                        orderItems.add(item);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            shipmentStatus = modelObj.getInt("shipmentStatus");
                        } catch (Exception e) {
                        }
                        try {
                            JSONObject couponObj = modelObj.getJSONObject("coupon");
                            if (couponObj != null) {
                                coupon = parseCoupon(context, couponObj);
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseGetPreOrder", e);
            }
        }
        Utilities.logCat ("parseGetPreOrder time in millis: "+ (System.currentTimeMillis() - pTime));
        return new Object [] {serverTime, orderItems, address, shippingOptions, shipmentStatus, coupon};
    }

    /**
     * Returns {serverTime, order}, read by position. order is null when "model" or "order" is
     * missing or parseOrder fails.
     */
    public static Object[] parseGetOrder (Context context, String is) {
        long pTime = System.currentTimeMillis();
        String serverTime = null;
        Order order = null;

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    serverTime = String.valueOf(responseObj.getLong("serverTime"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        try {
                            JSONObject orderObj = modelObj.getJSONObject("order");
                            if (orderObj != null) {
                                order = parseOrder (context, orderObj);
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseGetOrder", e);
            }
        }
        Utilities.logCat ("parseGetOrder time in millis: "+ (System.currentTimeMillis() - pTime));
        return new Object [] {serverTime, order};
    }

    /**
     * Returns {addresses, callNextPage}, read by position. This response carries no serverTime.
     */
    public static Object[] parseGetShippingAddresses (Context context, String is) {
        long pTime = System.currentTimeMillis();
        ArrayList<Address> ret = null;
        int callNextPage = 0;

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        // This read is outside an inner try. A missing "addresses" array jumps to
                        // the outer catch and skips the callNextPage read below, so callNextPage
                        // stays 0.
                        JSONArray addressesArr = modelObj.getJSONArray("addresses");
                        if (addressesArr != null && addressesArr.length () > 0) {
                            ret = new ArrayList<Address>();
                            for (int i = 0; i < addressesArr.length (); i++) {
                                try {
                                    JSONObject adrObj = addressesArr.getJSONObject(i);
                                    if (adrObj != null) {
                                        Address address = parseAddress (context, adrObj);
                                        if (address != null) {
                                            ret.add(address);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        try {
                            callNextPage = modelObj.getInt("callNextPage");
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat ("parseGetShippingAddresses", e);
                }
            } catch (Exception e) {
                Utilities.logCat ("parseGetShippingAddresses", e);
            }
        }
        Utilities.logCat ("parseGetShippingAddresses time in millis: "+ (System.currentTimeMillis() - pTime));
        return new Object [] {ret, callNextPage};
    }

    /**
     * The map holds "status" as an Integer only when the response has an int status. Otherwise the
     * map is empty, so callers must check for the key rather than assume a default.
     */
    public static Map<String, Object> parseSetShippingAddress (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseSetShippingAddress", e);
            }
        }
        Utilities.logCat ("parseSetShippingAddress time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }

    /**
     * Returns {countries, callNextPage}, read by position.
     */
    public static Object[] parseGetCountries (Context context, String is) {
        long pTime = System.currentTimeMillis();
        ArrayList<Country> ret = null;
        int callNextPage = 0;

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        // A missing "countries" array jumps to the outer catch, which also skips
                        // the callNextPage read, so it stays 0.
                        JSONArray countriesArr = modelObj.getJSONArray("countries");
                        if (countriesArr != null && countriesArr.length () > 0) {
                            ret = new ArrayList<Country>();
                            for (int i = 0; i < countriesArr.length (); i++) {
                                try {
                                    JSONObject countryObj = countriesArr.getJSONObject(i);
                                    if (countryObj != null) {
                                        Country country = parseCountry (context, countryObj);
                                        if (country != null) {
                                            ret.add(country);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        try {
                            callNextPage = modelObj.getInt("callNextPage");
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat ("parseGetCountries", e);
                }
            } catch (Exception e) {
                Utilities.logCat ("parseGetCountries", e);
            }
        }
        Utilities.logCat ("parseGetCountries time in millis: "+ (System.currentTimeMillis() - pTime));
        return new Object [] {ret, callNextPage};
    }

    /**
     * Possible keys are "status" (Integer), "totalPriceUsd" (Price) and "paymentMethodConfig".
     * Each key is present only when its value parsed to non-null, so an absent key means "not
     * available".
     */
    public static Map<String, Object> parseValidateOrder (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        try {
                            JSONObject totalObj = modelObj.getJSONObject("totalPriceUsd");
                            if (totalObj != null) {
                                Price price = parsePrice(context, totalObj);
                                if (price != null) {
                                    ret.put("totalPriceUsd", price);
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            JSONObject paymentObj = modelObj.getJSONObject("paymentMethodConfig");
                            if (paymentObj != null) {
                                PaymentMethodConfig config = parsePaymentMethodConfig (context, paymentObj);
                                if (config != null) {
                                    ret.put("paymentMethodConfig", config);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseValidateOrder", e);
            }
        }
        Utilities.logCat ("parseValidateOrder time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }

    /**
     * Keys are "status" and "paymentAccount". Unlike parseValidateOrder, "paymentAccount" is
     * stored even when parsePaymentAccount returns null, so the key can be present with a null
     * value.
     */
    public static Map<String, Object> parseSetPayPalPaymentAccount (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        try {
                            JSONObject paymentObj = modelObj.getJSONObject("paymentAccount");
                            if (paymentObj != null) {
                                Object account = parsePaymentAccount (context, paymentObj);
                                ret.put("paymentAccount", account);
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseSetPayPalPaymentAccount", e);
            }
        }
        Utilities.logCat ("parseSetPayPalPaymentAccount time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }

    /**
     * Keys are "status" and "order". "order" is stored even when parseOrder returns null, so
     * containsKey("order") does not guarantee a usable Order.
     */
    public static Map<String, Object> parseCreatePayPalOrder (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        try {
                            JSONObject orderObj = modelObj.getJSONObject("order");
                            if (orderObj != null) {
                                Order order = parseOrder (context, orderObj);
                                ret.put("order", order);
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseCreatePayPalOrder", e);
            }
        }
        Utilities.logCat ("parseCreatePayPalOrder time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }

    /**
     * Holds only "status" as an Integer, and the map is empty when status is absent or the input
     * cannot be parsed.
     */
    public static Map<String, Object> parseSetStory (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseSetStory", e);
            }
        }
        Utilities.logCat ("parseSetStory time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }

    /**
     * Returns {serverTime, comments, callNextPage, numOfComments}, read by position. Counters
     * default to 0.
     */
    public static Object[] parseGetStoryComments (Context context, String is) {
        long pTime = System.currentTimeMillis();
        String serverTime = null;
        ArrayList<MultiObject> ret = null;
        int callNextPage = 0, numOfComments = 0;

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    serverTime = String.valueOf(responseObj.getLong("serverTime"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        // A missing "multiObjects" array jumps to the outer catch. That skips both
                        // callNextPage and numOfComments, so both stay 0 even if the server sent
                        // them.
                        JSONArray commentsArr = modelObj.getJSONArray("multiObjects");
                        if (commentsArr != null && commentsArr.length () > 0) {
                            ret = new ArrayList<MultiObject>();
                            for (int i = 0; i < commentsArr.length (); i++) {
                                // Unlike the other list loops, a failing comment entry is logged
                                // before it is skipped.
                                try {
                                    JSONObject commentObj = commentsArr.getJSONObject(i);
                                    if (commentObj != null) {
                                        MultiObject comment = parseMultiObject(context, commentObj);
                                        if (comment != null) {
                                            ret.add(comment);
                                        }
                                    }
                                } catch (Exception e) {
                                    Utilities.logCat ("parseGetStoryComments", e);
                                }
                            }
                        }
                        try {
                            callNextPage = modelObj.getInt("callNextPage");
                        } catch (Exception e) {
                        }
                        try {
                            numOfComments = modelObj.getInt("numOfComments");
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat ("parseGetStoryComments", e);
                }
            } catch (Exception e) {
                Utilities.logCat ("parseGetStoryComments", e);
            }
        }
        Utilities.logCat ("parseGetStoryComments time in millis: "+ (System.currentTimeMillis() - pTime));
        return new Object [] {serverTime, ret, callNextPage, numOfComments};
    }

    /**
     * Holds only "status" as an Integer, and the map is empty when status is absent or the input
     * cannot be parsed.
     */
    public static Map<String, Object> parseSetStoryComment (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseSetStoryComment", e);
            }
        }
        Utilities.logCat ("parseSetStoryComment time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }

    /**
     * Holds only "status" as an Integer, and the map is empty when status is absent or the input
     * cannot be parsed.
     */
    public static Map<String, Object> parseSetStoryStatus (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseSetStoryStatus", e);
            }
        }
        Utilities.logCat ("parseSetStoryStatus time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }

}
