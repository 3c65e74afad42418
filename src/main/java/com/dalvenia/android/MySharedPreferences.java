/*
 * Keeps the app's local state in one private SharedPreferences file, exposed as static get/set
 * pairs keyed by the string constants below. Much of that state lives inside a single
 * JSON-serialized User under the USER key. The currency, place, coupon, payment-account and
 * following-count writers each read that JSON, parse it with Gson, change one part, and write the
 * whole user back through setUser. Those writers do nothing until a user has been stored. Other
 * values, such as links, flags, notification keys, location, tips and coupon display state, are
 * separate entries. Objects are written with their own toString and read back with Gson, so the
 * two formats must stay compatible.
 */
package com.dalvenia.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.dalvenia.android.coupon.Coupon;
import com.dalvenia.android.coupon.CouponShow;
import com.dalvenia.android.follow.Follow;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Tips;
import com.dalvenia.android.objects.User;
import com.dalvenia.android.payment.PaymentAccount;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.signup.VerificationObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class MySharedPreferences {
	/**
	 * Name of the preferences file used by every method here; changing it leaves all previously
	 * stored values unreachable.
	 */
	public static final String NAME = "DALVENIA";
	/**
	 * Value getUserId returns when no user is stored, the stored user has no mini user, or parsing
	 * fails.
	 */
	public static final long EMPTY_USER_ID = 0L;

    /**
     * Each key string is the on-disk entry name, so renaming a value loses data saved under the
     * old name; the link keys below fall back to the matching Consts value when absent.
     */
    public static final String TERMS_URL = "TERMS_URL";
    public static final String STORE_URL = "STORE_URL";
    public static final String INFO_EMAIL = "INFO_EMAIL";
    public static final String GETTING_PAID_AND_FEES_URL = "GETTING_PAID_AND_FEES_URL";
    public static final String PRIVACY_POLICY_URL = "PRIVACY_POLICY_URL";
    public static final String FAQ_URL = "FAQ_URL";
    public static final String BECOME_SELLER_URL = "BECOME_SELLER_URL";
    public static final String USER = "USER";
    public static final String CONFIGURATION = "CONFIGURATION";
    public static final String SIGNUP_PROCESS_ENDS = "SIGNUP_PROCESS_ENDS";
    public static final String VERIFICATION_OBJECT = "VERIFICATION_OBJECT";
    public static final String LANGUAGE_MODE = "LANGUAGE_MODE";

    public static final String ORIGINAL_KEY = "ORIGINAL_KEY";
    public static final String AZURE_KEY = "AZURE_KEY";
    public static final String SESSION_ID = "SESSION_ID";
    /**
     * Coordinates are stored as strings because SharedPreferences has no double type; getLatLng
     * parses them back with Double.parseDouble.
     */
    public static final String LONGITUDE = "LONGITUDE";
    public static final String LATITUDE = "LATITUDE";
    public static final String RECEIVE_NOTIFICATIONS_WHILE_APP_IN_BG = "RECEIVE_NOTIFICATIONS_WHILE_APP_IN_BG";
    public static final String APP_IN_FOREGROUND = "APP_IN_FOREGROUND"; // true if app in foreground, false otherwise
    public static final String TIPS = "TIPS";
    public static final String THEME_MODE = "THEME_MODE";
    public static final String IS_CHAT_OPEN = "IS_CHAT_OPEN";
    public static final String IS_CHATROOM_MULTI_OPEN = "IS_CHATROOM_MULTI_OPEN";
    public static final String COUPON_SHOW = "COUPON_SHOW";
    public static final String NEED_TO_REFRESH_LIKED_ITEMS = "NEED_TO_REFRESH_LIKED_ITEMS";

    public static final String VERIFICATION_PROCESS_ENDS = "VERIFICATION_PROCESS_ENDS";

    /**
     * Removes every entry, including the stored user, session id and flags; any exception is
     * swallowed and the commit result is not returned, so callers cannot tell whether the clear
     * happened.
     */
    public static void clearSharedPreferences(Context context) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		} catch (Exception e) {}
	}

	/**
	 * Every entry is read in its own try, so a missing value or a wrong type (a ClassCastException
	 * from the cast) skips only that entry and the rest are still saved.
	 */
	public static void saveFirstParameters(Context context, Map<String, Object> parameters) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
        try {
            String termsUrl = (String) parameters.get("termsUrl");
            // Empty or null strings are not written, so the matching getter keeps returning
            // whatever was stored before, or the Consts default.
            if (Utilities.isNotEmpty(termsUrl)) { editor.putString(TERMS_URL, termsUrl); }
        } catch (Exception e) { Utilities.logCat("saveFirstParameters - termsUrl", e); }
        try {
            String storeUrl = (String) parameters.get("storeUrl");
            if (Utilities.isNotEmpty(storeUrl)) { editor.putString(STORE_URL, storeUrl); }
        } catch (Exception e) { Utilities.logCat("saveFirstParameters - storeUrl", e); }
        try {
            String infoEmail = (String) parameters.get("infoEmail");
            if (Utilities.isNotEmpty(infoEmail)) { editor.putString(INFO_EMAIL, infoEmail); }
        } catch (Exception e) { Utilities.logCat("saveFirstParameters - infoEmail", e); }
        try {
            String gettingPaidAndFeesUrl = (String) parameters.get("gettingPaidAndFeesUrl");
            if (Utilities.isNotEmpty(gettingPaidAndFeesUrl)) { editor.putString(GETTING_PAID_AND_FEES_URL, gettingPaidAndFeesUrl); }
        } catch (Exception e) { Utilities.logCat("saveFirstParameters - gettingPaidAndFeesUrl", e); }
        try {
            String privacyPolicyUrl = (String) parameters.get("privacyPolicyUrl");
            if (Utilities.isNotEmpty(privacyPolicyUrl)) { editor.putString(PRIVACY_POLICY_URL, privacyPolicyUrl); }
        } catch (Exception e) { Utilities.logCat("saveFirstParameters - privacyPolicyUrl", e); }
        try {
            String faqUrl = (String) parameters.get("faqUrl");
            if (Utilities.isNotEmpty(faqUrl)) { editor.putString(FAQ_URL, faqUrl); }
        } catch (Exception e) { Utilities.logCat("saveFirstParameters - faqUrl", e); }
        try {
            String becomeSellerUrl = (String) parameters.get("becomeSellerUrl");
            if (Utilities.isNotEmpty(becomeSellerUrl)) { editor.putString(BECOME_SELLER_URL, becomeSellerUrl); }
        } catch (Exception e) { Utilities.logCat("saveFirstParameters - becomeSellerUrl", e); }
        try {
            Configuration configuration = (Configuration) parameters.get("configuration");
            // Stored as the configuration's own toString output; getConfiguration reads it back
            // with Gson, so that output must be JSON Gson can parse into Configuration.
            if (configuration != null) { String json = configuration.toString(); if (Utilities.isNotEmpty(json)) { editor.putString(CONFIGURATION, json); } }
        } catch (Exception e) { Utilities.logCat("saveFirstParameters - configuration", e); }
        try {
            User user = (User) parameters.get("user");
            // setUser commits through its own editor, so the user is persisted before the links
            // and configuration that this method's editor commits at the end; a null user makes
            // setUser fail quietly and leaves any stored user unchanged.
            try { setUser(context, user); } catch (Exception ignore) {} // set the user
            // Language is only derived from a non-null user, because setLanguageModeByUser is
            // given the user object.
            if (user != null) { try { Utilities.setLanguageModeByUser(context, user); } catch (Exception ignore) {} } // set the language
        } catch (Exception e) { Utilities.logCat("saveFirstParameters - user", e); }
		// This commit covers only the link and configuration entries put above; the user was
		// already saved separately, so either part can persist without the other.
		editor.commit();
	}
	
	/**
	 * Returns the stored link, or the Consts default when saveFirstParameters never stored a
	 * non-empty value.
	 */
	public static String getTermsUrl(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getString(TERMS_URL, Consts.TERMS_URL);
	}
	
	public static String getStoreUrl(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getString(STORE_URL, Consts.STORE_URL);
	}
	
	public static String getInfoEmail(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getString(INFO_EMAIL, Consts.INFO_EMAIL);
	}
	
	public static String getGettingPaidAndFeesUrl(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getString(GETTING_PAID_AND_FEES_URL, Consts.GETTING_PAID_AND_FEES_URL);
	}
	
	public static String getPrivacyPolicyUrl(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getString(PRIVACY_POLICY_URL, Consts.PRIVACY_POLICY_URL);
	}
	
	public static String getFaqUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getString(FAQ_URL, Consts.FAQ_URL);
	}
	
	public static String getBecomeSellerUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getString(BECOME_SELLER_URL, Consts.BECOME_SELLER_URL);
	}
	
	/**
	 * Parses the whole stored user on each call and returns only its mini user; null when no user
	 * is stored or the JSON cannot be parsed.
	 */
	public static MiniUser getMiniUser(Context context) {
		MiniUser mu = null;
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		try {
            String json = prefs.getString(USER, null);
            if (Utilities.isNotEmpty(json)) { User user = new Gson().fromJson(json, User.class); mu = user.getMiniUser(); }
		} catch (Exception e) {}
		return mu;
	}
	
	/**
	 * Serializes with User.toString and returns the commit result; returns false for a null user,
	 * because the resulting NullPointerException is caught.
	 */
	public static boolean setUser(Context context, User user) {
        boolean ans = false;
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		try { editor.putString(USER, user.toString()); ans = editor.commit(); } catch (Exception e) {}
        return ans;
    }
	
	/**
	 * Returns null when nothing is stored, the stored string is empty, or Gson cannot parse it.
	 */
	public static User getUser(Context context) {
		User user = null;
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		try { String json = prefs.getString(USER, null); if (Utilities.isNotEmpty(json)) { user = new Gson().fromJson(json, User.class); } } catch (Exception e) {}
		return user;
	}

    /**
     * Falls back to EMPTY_USER_ID (0) in every case where no id can be read, so callers can
     * compare against that constant to detect "no user".
     */
    public static long getUserId(Context context) {
        long userId = EMPTY_USER_ID;
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        try {
            String json = prefs.getString(USER, null);
            if (Utilities.isNotEmpty(json)) {
                User user = new Gson().fromJson(json, User.class);
                if (user != null && user.getMiniUser() != null) userId = user.getMiniUser().getId();
            }
        } catch (Exception ignore) {}
        return userId;
    }

    /**
     * Returns null until saveFirstParameters has stored a configuration, or if the stored JSON
     * does not parse.
     */
    public static Configuration getConfiguration(Context context) {
        Configuration ans = null;
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        try { String json = prefs.getString(CONFIGURATION, null); if (Utilities.isNotEmpty(json)) ans = new Gson().fromJson(json, Configuration.class); } catch (Exception ignore) {}
        return ans;
    }
	
	/**
	 * Defaults to false, so a fresh install, or one after clearSharedPreferences, counts as not
	 * finished with sign-up.
	 */
	public static boolean isSignUpProcessEnds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(SIGNUP_PROCESS_ENDS, false);
	}
	
	public static void signUpProcessEnds(Context context, boolean ends) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SIGNUP_PROCESS_ENDS, ends);
		editor.commit();
	}

    public static boolean isVerificationProcessEnds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(VERIFICATION_PROCESS_ENDS, false);
    }

    public static void verificationProcessEnds(Context context, boolean ends) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(VERIFICATION_PROCESS_ENDS, ends);
        editor.commit();
    }
    
    public static VerificationObject getVerificationObject(Context context) {
    	VerificationObject vo = null;
    	SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    	try {
    		String json = prefs.getString(VERIFICATION_OBJECT, null);
    		if (Utilities.isNotEmpty(json)) { vo = new Gson().fromJson(json, VerificationObject.class); }
    	} catch (Exception e) {}
    	return vo;
    }
    
    /**
     * Null objects and empty JSON are ignored rather than written, so this method cannot clear a
     * previously stored verification object.
     */
    public static void setVerificationObject(Context context, VerificationObject vo) {
    	if (vo != null) {
    		String json = vo.toString();
    		if (Utilities.isNotEmpty(json)) {
    			SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.putString(VERIFICATION_OBJECT, json);
    			editor.commit();
    		}
    	}
    }
    
    /**
     * When no mode is stored, returns the device locale's language code, for example "en" for an
     * English locale.
     */
    public static String getLanguageMode(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return prefs.getString(LANGUAGE_MODE, Locale.getDefault().getLanguage());
	}
	
	public static void setLanguageMode(Context context, String languageMode) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(LANGUAGE_MODE, languageMode);
		editor.commit();
	}

    /**
     * Never returns null: when there is no user, no currency or a parse error, a new default
     * Currency is returned instead.
     */
    public static Currency getCurrency(Context context) {
        Currency ans = null;
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        try {
            String json = prefs.getString(USER, null);
            if (Utilities.isNotEmpty(json)) { User user = new Gson().fromJson(json, User.class); ans = user.getCurrency(); }
        } catch (Exception e) {}
        if (ans == null) ans = new Currency();
        return ans;
    }

    /**
     * Read-modify-write of the stored user; without a stored user the currency is silently
     * dropped.
     */
    public static void setCurrency(Context context, Currency currency) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        try {
            String json = prefs.getString(USER, null);
            if (Utilities.isNotEmpty(json)) { User user = new Gson().fromJson(json, User.class); if (user != null) { user.setCurrency(currency); setUser(context, user); } }
        } catch (Exception e) {}
    }
	
	/**
	 * Both keys go into one commit, so they are stored together; the getters below return an empty
	 * string when nothing was stored.
	 */
	public static void setNotificationsKeys(Context context, String originalKey, String azureKey) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ORIGINAL_KEY, originalKey);
		editor.putString(AZURE_KEY, azureKey);
		editor.commit();
	}
	
	public static String getOriginalKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getString(ORIGINAL_KEY, "");
	}
	
	public static String getAzureKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getString(AZURE_KEY, "");
	}
	
	public static void setSessionId(Context context, String sessionId) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SESSION_ID, sessionId);
		editor.commit();
	}

    public static String getSessionId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns "0" when no session id has been stored.
        return prefs.getString(SESSION_ID, "0");
    }

	/**
	 * A null latLng throws inside the try before commit, so nothing is stored and the call returns
	 * quietly.
	 */
	public static void setLatLng(Context context, LatLng latLng) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putString(LONGITUDE, String.valueOf(latLng.longitude));
            editor.putString(LATITUDE, String.valueOf(latLng.latitude));
            editor.commit();
        } catch (Exception ignore) {}
	}
	
	/**
	 * Returns (0, 0) both when no location is stored and when a stored string fails to parse.
	 */
	public static LatLng getLatLng(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        try {
            double lat = Double.parseDouble(prefs.getString(LATITUDE, String.valueOf(0.0d)));
            double lng = Double.parseDouble(prefs.getString(LONGITUDE, String.valueOf(0.0d)));
            return new LatLng(lat, lng);
        } catch (Exception ignore) {}
		return new LatLng(0.0d, 0.0d);
	}

	public static boolean getReceiveNotificationsWhileAppInBg(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(RECEIVE_NOTIFICATIONS_WHILE_APP_IN_BG, false);
	}
	
	public static void setReceiveNotificationsWhileAppInBg(Context context, boolean receiveNotificationsWhileAppInBg) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(RECEIVE_NOTIFICATIONS_WHILE_APP_IN_BG, receiveNotificationsWhileAppInBg);
		editor.commit();
	}

	/**
	 * Adjusts the following count inside the stored user: with count 3, a new follow gives 4 and
	 * an unfollow gives 2; with count 0, an unfollow stays at 0 because of the num > 0 check.
	 */
	public static void updateMyFollowing(Context context, boolean newFollow) {
		long startTime = System.currentTimeMillis();
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        try {
            String json = prefs.getString(USER, null);
            if (Utilities.isNotEmpty(json)) {
                User user = new Gson().fromJson(json, User.class);
                if (user != null && user.getMiniUser() != null) {
                    Follow follow = user.getMiniUser().getFollow();
                    // Creates an empty Follow when the user has none, so the first follow starts
                    // from that object's default count.
                    if (follow == null) follow = new Follow();
                    int num = follow.getNumOfFollowing();
                    if (newFollow) { num += 1; } else { if (num > 0) { num -= 1; } }
                    follow.setNumOfFollowing(num);
                    user.getMiniUser().setFollow(follow);
                    setUser(context, user);
                }
            }
        } catch (Exception ignore) {}
		// Logs the elapsed time of the parse-and-rewrite, even when no user was stored or an
		// exception was swallowed.
		Utilities.logCat("updateMyFollowing in: " + (System.currentTimeMillis() - startTime) + " millis");
	}

    /**
     * Returns a new Place only when no user is stored or parsing fails; when a user exists, its
     * own place is returned, which may be null.
     */
    public static Place getPlace(Context context) {
        Place place = new Place();
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        try {
            String json = prefs.getString(USER, null);
            if (Utilities.isNotEmpty(json)) { User user = new Gson().fromJson(json, User.class); place = user.getPlace(); }
        } catch (Exception ignore) {}
        return place;
    }

    /**
     * Like setCurrency, this rewrites the whole stored user and has no effect when no user is
     * stored.
     */
    public static void setPlace(Context context, Place place) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        try {
            String json = prefs.getString(USER, null);
            if (Utilities.isNotEmpty(json)) { User user = new Gson().fromJson(json, User.class); if (user != null) { user.setPlace(place); setUser(context, user); } }
        } catch (Exception ignore) {}
    }

	/**
	 * Every read is logged, so frequent callers add a log line each time.
	 */
	public static boolean isAppInForeground(Context context) {
		boolean isAppInForeground;
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        isAppInForeground = prefs.getBoolean(APP_IN_FOREGROUND, false);
		Utilities.logCat("isAppInForeground: " + isAppInForeground);
		return isAppInForeground;
	}
	
	public static void setAppInForeground(Context context, boolean isAppInForeground) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		Utilities.logCat("setAppInForeground: " + isAppInForeground);
		editor.putBoolean(APP_IN_FOREGROUND, isAppInForeground);
		editor.commit();
	}

	/**
	 * @param type -1 is not set
	 */
	public static String getPaymentAccountByType(Context context, int type) {
        // isSetByUser records that an account of this type exists, even when its identifier is
        // empty, so the fallback below can tell "connected but unnamed" from "not set".
        String ans = null;
        boolean isSetByUser = false;
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		try {
            String json = prefs.getString(USER, null);
            if (Utilities.isNotEmpty(json)) {
                User user = new Gson().fromJson(json, User.class);
                if (user != null) {
                    ArrayList<PaymentAccount> paymentAccounts = user.getPaymentAccounts();
                    if (paymentAccounts != null && paymentAccounts.size() > 0) {
                        for (int i=0; i<paymentAccounts.size(); i++) {
                            PaymentAccount pa = paymentAccounts.get(i);
                            // Only the first account with a matching type is used; later
                            // duplicates of that type are ignored because of the break.
                            if (pa != null && pa.getType() == type) {
                                isSetByUser = true;
                                ans = pa.getIdentifier();
                                // Appends the currency description when both the identifier and
                                // the currency are usable; for example, identifier "abc" with
                                // description "EUR" gives "abc | EUR".
                                if (Utilities.isNotEmpty(ans) && Currency.isValid(pa.getCurrency())) { String code = pa.getCurrency().getDescription(); if (Utilities.isNotEmpty(code)) { ans += " | " + code; } }
                                break;
                            }
                        }
                    }
                }
            }
		} catch (Exception ignore) {}
        // Only type 1 gets the "connected" text when its account exists without an identifier;
        // other types return the empty or null identifier as is.
        if (!Utilities.isNotEmpty(ans) && isSetByUser && type == 1) { ans = context.getString(R.string.connected); }
        return ans;
	}
	
	/**
	 * Accounts with type -1 (meaning not set) and null accounts are ignored, so they are never
	 * written into the user's list.
	 */
	public static void setPaymentAccount(Context context, PaymentAccount paymentAccount) {
        if (paymentAccount != null && paymentAccount.getType() != -1) {
            SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            try {
                boolean updateWasDone = false;
                String json = prefs.getString(USER, null);
                if (Utilities.isNotEmpty(json)) {
                    User user = new Gson().fromJson(json, User.class);
                    if (user != null) {
                        ArrayList<PaymentAccount> paymentAccounts = user.getPaymentAccounts();
                        if (paymentAccounts != null && paymentAccounts.size() > 0) {
                            for (int i=0; i<paymentAccounts.size(); i++) {
                                PaymentAccount pa = paymentAccounts.get(i);
                                // Matching is by type alone, so each type holds at most one
                                // account after this method runs: an existing entry of the same
                                // type is overwritten in place.
                                if (pa != null && pa.getType() == paymentAccount.getType()) {
                                    paymentAccounts.set(i, paymentAccount); // replace
                                    updateWasDone = true;
                                    break;
                                }
                            }
                        }
                        if (!updateWasDone) {
                            // Appends when the list has entries but none of this type; a null or
                            // empty list is replaced by a new list that holds just this account.
                            if (paymentAccounts != null && paymentAccounts.size() > 0) {
                                paymentAccounts.add(paymentAccount);
                            } else {
                                paymentAccounts = new ArrayList<>();
                                paymentAccounts.add(paymentAccount);
                            }
                        }
                        // The list is set back on the user before saving, which matters when a new
                        // list was created above.
                        user.setPaymentAccounts(paymentAccounts);
                        setUser(context, user);
                    }

                }
            } catch (Exception ignore) {}
        }
	}

    /**
     * Returns null until tips have been stored, or if the stored JSON no longer parses into Tips.
     */
    public static Tips getTips(Context context) {
        Tips ans = null;
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        try { String json = prefs.getString(TIPS, null); if (Utilities.isNotEmpty(json)) ans = new Gson().fromJson(json, Tips.class); } catch (Exception ignore) {}
        return ans;
    }

    /**
     * Null tips or an empty serialization are ignored, so stored tips can be replaced but not
     * cleared here.
     */
    public static void setTips(Context context, Tips tips) {
        if (tips != null) {
            String json = tips.toString();
            if (Utilities.isNotEmpty(json)) {
                SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(TIPS, json);
                editor.commit();
            }
        }
    }

	public static int getThemeMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Returns 1 when no theme has been stored.
		return prefs.getInt(THEME_MODE, 1);
	}
	
	public static void setThemeMode(Context context, int theme) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(THEME_MODE, theme);
		editor.commit();
	}

    /**
     * Flag that defaults to false when never set, including after clearSharedPreferences.
     */
    public static boolean getIsChatOpen(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_CHAT_OPEN, false);
    }

    public static void setIsChatOpen(Context context, boolean isChatOpen) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_CHAT_OPEN, isChatOpen);
        editor.commit();
    }

    /**
     * Separate flag from IS_CHAT_OPEN with its own key; it also defaults to false.
     */
    public static boolean getIsChatRoomMultiOpen(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_CHATROOM_MULTI_OPEN, false);
    }

    public static void setIsChatRoomMultiOpen(Context context, boolean isChatRoomMultiOpen) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_CHATROOM_MULTI_OPEN, isChatRoomMultiOpen);
        editor.commit();
    }

    /**
     * The coupon is stored inside the user JSON, not under its own key, so it is lost whenever the
     * user entry is replaced or cleared.
     */
    public static void setCoupon(Context context, Coupon coupon) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        try {
            String json = prefs.getString(USER, null);
            if (Utilities.isNotEmpty(json)) {
                User user = new Gson().fromJson(json, User.class);
                if (user != null) {
                    user.setCoupon(coupon);
                    setUser(context, user);
                }
            }
        } catch (Exception ignore) {}
    }

    /**
     * Returns null when no user is stored, the user has no coupon, or parsing fails.
     */
    public static Coupon getCoupon(Context context) {
        Coupon ans = null;
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        try {
            String json = prefs.getString(USER, null);
            if (Utilities.isNotEmpty(json)) { User user = new Gson().fromJson(json, User.class); ans = user.getCoupon(); }
        } catch (Exception ignore) {}
        return ans;
    }

    /**
     * Returns null when nothing is stored, including after setCouponShow was called with null.
     */
    public static CouponShow getCouponShow(Context context) {
        CouponShow ans = null;
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        try { String json = prefs.getString(COUPON_SHOW, null); if (Utilities.isNotEmpty(json)) { ans = new Gson().fromJson(json, CouponShow.class); } } catch (Exception ignore) {}
        return ans;
    }

    public static void setCouponShow(Context context, CouponShow couponShow) {
        String json = null;
        // A null couponShow leaves json null, and putString with a null value removes the key, so
        // passing null clears the stored value.
        if (couponShow != null) { json = couponShow.toString(); }
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(COUPON_SHOW, json);
        editor.commit();
    }

    /**
     * Defaults to false, so a refresh is only requested after setNeedToRefreshLikedItems(true) has
     * been called.
     */
    public static boolean getNeedToRefreshLikedItems(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(NEED_TO_REFRESH_LIKED_ITEMS, false);
    }

    public static void setNeedToRefreshLikedItems(Context context, boolean toRefresh) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NEED_TO_REFRESH_LIKED_ITEMS, toRefresh);
        editor.commit();
    }
}
