package com.dalvenia.android.internet;

import android.content.Context;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.agreements.Agreement;
import com.dalvenia.android.appdialog.AppDialog;
import com.dalvenia.android.bundleshipping.BundleShipping;
import com.dalvenia.android.deeplink.DeepLink;
import com.dalvenia.android.objects.Badge;
import com.dalvenia.android.objects.Category;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MyColor;
import com.dalvenia.android.payment.PaymentMethodConfig;
import com.dalvenia.android.paypal.PayPalWebConfig;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.supervisoroption.SupervisorOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns server JSON into app objects. Every field is read in its own try, so a missing or mistyped
 * field keeps the object's own default and never stops the other fields from being read.
 */
public class ParseUtilities
{
    /**
     * Flags such as isButtonVisible arrive as ints, not booleans. getInt also accepts a numeric
     * string, so "1" is read as 1.
     */
    public static AppDialog parseAppDialog(Context context, JSONObject object)
    {
        AppDialog dialog = new AppDialog();

        try { dialog.setIsButtonVisible(object.getInt("isButtonVisible")); } catch (Exception e){}
        try { dialog.setIsCheckboxVisible(object.getInt("isCheckboxVisible")); } catch (Exception e){}
        try { dialog.setCanCloseDialog(object.getInt("canCloseDialog")); } catch (Exception e){}
        try { dialog.setButtonStyle(object.getInt("buttonStyle")); } catch (Exception e){}
        try { dialog.setCallServer(object.getInt("callServer")); } catch (Exception e){}
        try { dialog.setGravity(object.getInt("gravity")); } catch (Exception e){}
        try { dialog.setTitle(object.getString("title")); } catch (Exception e){}
        try { dialog.setDescription(object.getString("description")); } catch (Exception e){}
        try { dialog.setButtonText(object.getString("buttonText")); } catch (Exception e){}
        try { dialog.setCheckboxText(object.getString("checkboxText")); } catch (Exception e){}
        try { dialog.setServerCallback(object.getString("serverCallback")); } catch (Exception e){}
        // Media has its own try so a bad media object leaves the text fields already set in place.
        try
        {
            JSONObject jsonObject = object.getJSONObject("media");
            if (jsonObject != null)
            {
                Media media = parseMedia(context, jsonObject);
                // Media is only kept when it has a url
                if (media != null && Utilities.isNotEmpty(media.getUrl()))
                {
                    dialog.setMedia(media);
                }
            }
        }
        catch (Exception e){}

        return dialog;
    }

    public static Currency parseCurrency(Context context, JSONObject object)
    {
        Currency currency = new Currency();

        try { currency.setId(object.getInt("id")); } catch (Exception e){}
        // rate is read as a double. getDouble also accepts an integer or a numeric string, so 3
        // gives 3.0.
        try { currency.setRate(object.getDouble("rate")); } catch (Exception e){}
        try { currency.setDescription(object.getString("description")); } catch (Exception e){}
        try { currency.setSign(object.getString("sign")); } catch (Exception e){}
        // Same rule as in parseAppDialog: media without a url is not kept.
        try
        {
            JSONObject jsonObject = object.getJSONObject("media");
            if (jsonObject != null)
            {
                Media media = parseMedia(context, jsonObject);
                if (media != null && Utilities.isNotEmpty(media.getUrl()))
                {
                    currency.setMedia(media);
                }
            }
        }
        catch (Exception e){}

        return currency;
    }

    public static DeepLink parseDeepLink(Context context, JSONObject object)
    {
        DeepLink link = new DeepLink();

        try { link.setActionType(object.getInt("actionType")); } catch (Exception e){}
        try { link.setTargetType(object.getInt("targetType")); } catch (Exception e){}
        try { link.setTargetId(object.getInt("targetId")); } catch (Exception e){}
        try { link.setLink(object.getString("link")); } catch (Exception e){}

        return link;
    }

    public static Agreement parseAgreement(Context context, JSONObject object)
    {
        Agreement agreement = new Agreement();

        try { agreement.setType(object.getInt("type")); } catch (Exception e){}
        try { agreement.setUrl(object.getString("url")); } catch (Exception e){}
        try { agreement.setName(object.getString("name")); } catch (Exception e){}
        try { agreement.setDescription(object.getString("description")); } catch (Exception e){}
        try { agreement.setLastUpdated(object.getInt("lastUpdated")); } catch (Exception e){}

        return agreement;
    }

    public static Badge parseBadge(Context context, JSONObject object)
    {
        Badge badge = new Badge();

        try { badge.setType(object.getInt("type")); } catch (Exception e){}
        try { badge.setCount(object.getInt("count")); } catch (Exception e){}

        return badge;
    }

    public static PaymentMethodConfig parsePaymentMethodConfig(Context context, JSONObject object)
    {
        PaymentMethodConfig config = new PaymentMethodConfig();

        // type is read first because the nested object below is chosen by it.
        try { config.setType(object.getInt("type")); } catch (Exception e){}
        try
        {
            // Type 2 carries a PayPal web configuration
            if (config.getType() == 2)
            {
                // Only the PayPal part is handled here. For any other type the "object" field is
                // ignored and setObject is never called.
                JSONObject jsonObject = object.getJSONObject("object");
                if (jsonObject != null)
                {
                    PayPalWebConfig payPalWebConfig = parsePayPalWebConfig(context, jsonObject);
                    if (payPalWebConfig != null)
                    {
                        config.setObject(payPalWebConfig);
                    }
                }
            }
        }
        catch (Exception e){}

        return config;
    }

    public static PayPalWebConfig parsePayPalWebConfig(Context context, JSONObject object)
    {
        PayPalWebConfig config = new PayPalWebConfig();

        try { config.setUrl(object.getString("url")); } catch (Exception e){}
        try { config.setSuccessUrl(object.getString("successUrl")); } catch (Exception e){}
        try { config.setErrorUrl(object.getString("errorUrl")); } catch (Exception e){}
        try { config.setTempOrderId(object.getString("tempOrderId")); } catch (Exception e){}

        return config;
    }

    public static BundleShipping parseBundleShipping(Context context, JSONObject object)
    {
        BundleShipping shipping = new BundleShipping();

        try { shipping.setType(object.getInt("type")); } catch (Exception e){}
        try { shipping.setSelected(object.getInt("selected")); } catch (Exception e){}
        try { shipping.setTitle(object.getString("title")); } catch (Exception e){}
        try { shipping.setDescription(object.getString("description")); } catch (Exception e){}

        return shipping;
    }

    public static SupervisorOption parseSupervisorOption(Context context, JSONObject object)
    {
        SupervisorOption option = new SupervisorOption();

        try { option.setText(object.getString("text")); } catch (Exception e){}
        try { option.setServerCallback(object.getString("serverCallback")); } catch (Exception e){}

        return option;
    }

    /**
     * Returns a map with keys only for the fields that were read. "status" is an Integer, the url
     * and email entries are Strings, and "unsignedAgreements" is a List of Agreement.
     * "configuration", "user" and "country" hold whatever their parsers return.
     */
    public static Map<String, Object> parseOnStartUp(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();
        Map<String, Object> map = new HashMap<String, Object>();

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseOnStartUp", e); }

            // When the result is not valid JSON, object stays null. This lookup and every later
            // one then throws inside its own try, so the caller gets an empty map instead of an
            // exception.
            try { map.put("status", object.getInt("status")); } catch (Exception e) {}
            try { map.put("appDialogCallback", object.getString("appDialogCallback")); } catch (Exception e) {}

            try
            {
                JSONObject jsonObj = object.getJSONObject("model");
                if (jsonObj != null)
                {
                    try { map.put("termsUrl", jsonObj.getString("termsUrl")); } catch (Exception e) {}
                    try { map.put("storeUrl", jsonObj.getString("storeUrl")); } catch (Exception e) {}
                    try { map.put("infoEmail", jsonObj.getString("infoEmail")); } catch (Exception e) {}
                    try { map.put("gettingPaidAndFeesUrl", jsonObj.getString("gettingPaidAndFeesUrl")); } catch (Exception e) {}
                    try { map.put("privacyPolicyUrl", jsonObj.getString("privacyPolicyUrl")); } catch (Exception e) {}
                    try { map.put("faqUrl", jsonObj.getString("faqUrl")); } catch (Exception e) {}
                    try { map.put("becomeSellerUrl", jsonObj.getString("becomeSellerUrl")); } catch (Exception e) {}
                    try
                    {
                        JSONArray jsonArray = jsonObj.getJSONArray("unsignedAgreements");
                        // The key is put only for a non-empty array, so callers see no
                        // "unsignedAgreements" entry whether the array is missing or empty.
                        if (jsonArray != null && jsonArray.length() > 0)
                        {
                            List<Agreement> list = new ArrayList<Agreement>();
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                // A malformed element is skipped on its own, and the rest are kept
                                // in server order.
                                try
                                {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    if (obj != null)
                                    {
                                        Agreement agreement = parseAgreement(context, obj);
                                        if (agreement != null)
                                        {
                                            list.add(agreement);
                                        }
                                    }
                                }
                                catch (Exception e){}
                            }
                            map.put("unsignedAgreements", list);
                        }
                    }
                    catch (Exception e) {}
                    try
                    {
                        // configuration, user and country are each tried separately, so one
                        // failing still leaves the others in the map.
                        JSONObject jObj = jsonObj.getJSONObject("configuration");
                        if (jObj != null)
                        {
                            map.put("configuration", parseConfiguration(context, jObj));
                        }
                    }
                    catch (Exception e) {}
                    try
                    {
                        JSONObject jObj = jsonObj.getJSONObject("user");
                        if (jObj != null)
                        {
                            map.put("user", parseUser(context, jObj));
                        }
                    }
                    catch (Exception e) {}
                    try
                    {
                        JSONObject jObj = jsonObj.getJSONObject("country");
                        if (jObj != null)
                        {
                            map.put("country", parseCountry(context, jObj));
                        }
                    }
                    catch (Exception e) {}

                }
            }
            catch (Exception e) {}
        }

        // Logs wall-clock parsing time in milliseconds. It is also logged when the result is
        // empty.
        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseOnStartUp time in millis: " + (finishTime - startTime));
        return map;
    }

    /**
     * Reads "status" and the user under "model". If the model or user is missing, only "status" is
     * left.
     */
    public static Map<String, Object> parseSetUser(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        Map<String, Object> map = new HashMap<String, Object>();

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseSetUser", e); }

            try { map.put("status", object.getInt("status")); } catch (Exception e) {}

            try
            {
                JSONObject jsonObj = object.getJSONObject("model");
                if (jsonObj != null)
                {
                    // A missing "user" throws here and is caught below, so the "status" already
                    // put stays in the map.
                    JSONObject jObj = jsonObj.getJSONObject("user");
                    if (jObj != null)
                    {
                        map.put("user", parseUser(context, jObj));
                    }
                }
            }
            catch (Exception e) {}
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseSetUser time in millis: " + (finishTime - startTime));
        return map;
    }

    /**
     * Returns {serverTime as String or null, products list or null, pageSize, isFilterActive}.
     * Callers read the array by position, so this order must not change.
     */
    public static Object[] parseGetProducts(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        String serverTime = null;
        List<Product> products = null;
        // These defaults are returned when the response leaves out the fields or cannot be parsed.
        int pageSize = 10;
        int isFilterActive = 0;

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseGetProducts", e); }

            // serverTime is read as a long and kept as its decimal text, so 1234 becomes "1234".
            try { serverTime = String.valueOf(object.getLong("serverTime")); } catch (Exception e) {}
            try { pageSize = object.getInt("pageSize"); } catch (Exception e) {}

            // Guards the model lookup. The two fields above rely on their own catch instead.
            if (object != null)
            {
                try
                {
                    JSONObject jsonObject = object.getJSONObject("model");
                    if (jsonObject != null)
                    {
                        try { isFilterActive = jsonObject.getInt("isFilterActive"); } catch (Exception e) {}
                        try
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("products");
                            // products stays null, not an empty list, when the array is missing or
                            // empty.
                            if (jsonArray != null && jsonArray.length() > 0)
                            {
                                products = new ArrayList<Product>();
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    try
                                    {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        if (obj != null)
                                        {
                                            Product product = parseProduct(context, obj);
                                            if (product != null)
                                            {
                                                products.add(product);
                                            }
                                        }
                                    }
                                    catch (Exception e){}
                                }
                            }
                        }
                        catch (Exception e) { Utilities.logCat("parseGetProducts", e); }
                    }
                }
                catch (Exception e) { Utilities.logCat("parseGetProducts", e); }
            }
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseGetProducts time in millis: " + (finishTime - startTime));
        return new Object[]{serverTime, products, pageSize, isFilterActive};
    }

    /**
     * Keys are present only when read: "status" as Integer and "productId" as Long.
     */
    public static Map<String, Object> parseSetProduct(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        Map<String, Object> map = new HashMap<String, Object>();

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseSetProduct", e); }

            try
            {
                map.put("status", object.getInt("status"));
            }
            catch (Exception e) {}

            try
            {
                JSONObject jsonObject = object.getJSONObject("model");
                if (jsonObject != null)
                {
                    // getLong drops any fraction toward zero, so 12.9 would be stored as 12.
                    map.put("productId", jsonObject.getLong("productId"));
                }
            }
            catch (Exception e) {}
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseSetProduct time in millis: " + (finishTime - startTime));
        return map;
    }



    /**
     * Returns a one-element array holding the category list. The list is null when the response,
     * the model or the array is missing, or when the array is empty.
     */
    public static Object[] parseGetCategories(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        List<Category> categories = null;

        if (Utilities.isNotEmpty(result))
        {
            try
            {
                // Here a parse failure is caught by the outermost try and logged, which leaves
                // categories null.
                JSONObject object = new JSONObject(result);

                try
                {
                    JSONObject jsonObject = object.getJSONObject("model");
                    if (jsonObject != null)
                    {
                        try
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("categories");
                            if (jsonArray != null && jsonArray.length() > 0)
                            {
                                categories = new ArrayList<Category>();
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    try
                                    {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        if (obj != null)
                                        {
                                            Category category = parseCategory(context, obj);
                                            if (category != null)
                                            {
                                                categories.add(category);
                                            }
                                        }
                                    }
                                    catch (Exception e) {}
                                }
                            }
                        }
                        catch (Exception e) { Utilities.logCat("parseGetCategories", e); }
                    }
                }
                catch (Exception e) { Utilities.logCat("parseGetCategories", e); }
            }
            catch (Exception e) { Utilities.logCat("parseGetCategories", e); }
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseGetCategories time in millis: " + (finishTime - startTime));
        return new Object[]{categories};
    }

    /**
     * Same shape as parseGetCategories, but for the "colors" array: a one-element array holding
     * the list or null.
     */
    public static Object[] parseGetColors(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        List<MyColor> colors = null;

        if (Utilities.isNotEmpty(result))
        {
            try
            {
                JSONObject object = new JSONObject(result);

                try
                {
                    JSONObject jsonObject = object.getJSONObject("model");
                    if (jsonObject != null)
                    {
                        try
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("colors");
                            if (jsonArray != null && jsonArray.length() > 0)
                            {
                                colors = new ArrayList<MyColor>();
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    try
                                    {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        if (obj != null)
                                        {
                                            MyColor color = parseMyColor(context, obj);
                                            if (color != null)
                                            {
                                                colors.add(color);
                                            }
                                        }
                                    }
                                    catch (Exception e) {}
                                }
                            }
                        }
                        catch (Exception e) { Utilities.logCat("parseGetColors", e); }
                    }
                }
                catch (Exception e) { Utilities.logCat("parseGetColors", e); }
            }
            catch (Exception e) { Utilities.logCat("parseGetColors", e); }
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseGetColors time in millis: " + (finishTime - startTime));
        return new Object[]{colors};
    }

    /**
     * Returns {serverTime as String or null, product or null}.
     */
    public static Object[] parseGetProduct(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        String serverTime = null;
        Product product = null;

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseGetProduct", e); }

            try
            {
                serverTime = String.valueOf(object.getLong("serverTime"));
            }
            catch (Exception e) {}

            try
            {
                JSONObject jsonObj = object.getJSONObject("model");
                if (jsonObj != null)
                {
                    JSONObject jsonObject = jsonObj.getJSONObject("product");
                    if (jsonObject != null)
                    {
                        product = parseProduct(context, jsonObject);
                    }
                }
            }
            catch (Exception e) {}
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseGetProduct time in millis: " + (finishTime - startTime));
        return new Object[]{serverTime, product};
    }

    /**
     * Only "status" is read. The map is empty when the result is empty, not JSON, or has no
     * status.
     */
    public static Map<String, Object> parseSetAction(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        Map<String, Object> map = new HashMap<String, Object>();

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseSetAction", e); }

            try
            {
                map.put("status", object.getInt("status"));
            }
            catch (Exception e) {}
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseSetAction time in millis: " + (finishTime - startTime));
        return map;
    }

    /**
     * Only "status" is read. The map is empty when the result is empty, not JSON, or has no
     * status.
     */
    public static Map<String, Object> parseSetProductStatus(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        Map<String, Object> map = new HashMap<String, Object>();

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseSetProductStatus", e); }

            try
            {
                map.put("status", object.getInt("status"));
            }
            catch (Exception e) {}
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseSetProductStatus time in millis: " + (finishTime - startTime));
        return map;
    }

    /**
     * Returns {serverTime as String or null, user or null}.
     */
    public static Object[] parseGetUser(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        String serverTime = null;
        Object user = null;

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseGetUser", e); }

            try
            {
                serverTime = String.valueOf(object.getLong("serverTime"));
            }
            catch (Exception e) {}

            try
            {
                JSONObject jsonObject = object.getJSONObject("model");
                if (jsonObject != null)
                {
                    JSONObject jObj = jsonObject.getJSONObject("user");
                    if (jObj != null)
                    {
                        user = parseUser(context, jObj);
                    }
                }
            }
            catch (Exception e) {}
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseGetUser time in millis: " + (finishTime - startTime));
        return new Object[]{serverTime, user};
    }
}
