/*
 * Sends app analytics events to several tracking services at once: Facebook, AppsFlyer and
 * Pushwoosh, plus Google for name-only events. Both logEvent overloads give each service call its
 * own try/catch and report failures through Utilities.logCat, so a failing service never stops the
 * rest and never reaches the caller. The tagged overload makes string copies of the values in two
 * formats: a Bundle for Facebook and a Pushwoosh TagsBundle built from a JSONObject. AppsFlyer
 * gets the caller's map as it is. setUserId goes to Google only.
 */
package com.dalvenia.android.analytics;

import android.content.Context;
import android.os.Bundle;

import com.dalvenia.android.Utilities;
import com.dalvenia.android.appsflyer.AppsFlyerUtilities;
import com.dalvenia.android.facebook.FacebookUtilities;
import com.dalvenia.android.googleapis.GoogleUtilities;
import com.dalvenia.android.pushnotifications.PushwooshUtilities;
import com.pushwoosh.tags.TagsBundle;

import java.util.Map;

import org.json.JSONObject;

public class AnalyticsUtilities {

	/* Public constants */
	public static final String EVENT_PARAM_CONTENT = "content";
	public static final String EVENT_PARAM_CONTENT_ID = "contentId";
	public static final String EVENT_PARAM_CONTENT_TYPE = "contentType";
	public static final String EVENT_PARAM_COUNTRY_ISO = "countryIso";
	public static final String EVENT_PARAM_SELL_PRICE_AMOUNT = "sellPriceAmount";
	public static final String EVENT_PARAM_SELL_PRICE_CURRENCY = "sellPriceCurrency";
	public static final String EVENT_PARAM_LINK = "link";
	public static final String EVENT_PARAM_TYPE = "type";

	/**
	 * Event names are passed through unchanged as eventName, so the string value, not the
	 * constant's name, is what each service records; editing a value starts a new event name in
	 * every service.
	 */
	public static final String EVENT_SHARE_ITEM = "Share Item";
	public static final String EVENT_NEW_ITEM_UPLOADED = "New Item Uploaded";
	public static final String EVENT_NEW_USER_REVIEW = "New User Review";
	public static final String EVENT_PRODUCT_CLICK_VIEW = "Product Click View";
	public static final String EVENT_LIKED_ITEM = "Liked Item";
	public static final String EVENT_HASHTAG_BRAND_CLICK_FROM_SEARCH = "Hashtag Brand Click From Search";
	public static final String EVENT_HASHTAG_DEF_CLICK_FROM_SEARCH = "Hashtag Def Click From Search";
	public static final String EVENT_HASHTAG_DEF_CLICK_FROM_TEXT = "Hashtag Def Click From Text";
	public static final String EVENT_SHARE_PROFILE = "Share Profile";
	public static final String EVENT_EDIT_ITEM_SUCCESSFUL = "Edit Item Successful";
	public static final String EVENT_WHERE_FROM = "Where From";
	public static final String EVENT_PAYMENT_CONNECT_WITH_PAYPAL_PRODUCT_UPLOAD = "Payment Connect With PayPal Product Upl";
	public static final String EVENT_PAYMENT_PAYPAL_CONNECT_SUCCESS = "Payment PayPal Connect Success";
	public static final String EVENT_PAYMENT_OPEN_PREORDER = "Payment Open PreOrder";
	public static final String EVENT_PAYMENT_PURCHASE_SUCCESS = "Payment Purchase Success";
	public static final String EVENT_PAYMENT_PURCHASE_BUTTON_CLICKED = "Payment Purchase Button Clicked";
	public static final String EVENT_TIP_UPLOAD_PRODUCT_DESC = "Tip Upload Product Desc";
	public static final String EVENT_PAYMENT_CONNECT_WITH_PAYPAL_ACCOUNT = "Payment Connect With PayPal Account";
	public static final String EVENT_CHANGE_LANGUAGE = "Change Language";
	public static final String EVENT_PROMOTE_PROFILE_CLICKED = "Promote Profile Clicked";
	public static final String EVENT_PROMOTE_PROFILE_COPY_DEEPLINK = "Promote Profile Copy Deeplink";
	public static final String EVENT_SHARE_ITEM_SCREEN_OK = "Share Item Screen Ok";
	public static final String EVENT_COUPON_SHOW_PRE_ORDER = "Coupon Show Pre Order";
	public static final String EVENT_COUPON_SHOW_APP_LAUNCH = "Coupon Show App Launch";
	public static final String EVENT_PRODUCT_MARK_AS_SOLD = "Product Mark As Sold";
	public static final String EVENT_START_FOLLOW = "Start Follow";
	public static final String EVENT_START_FOLLOW_ALL = "Start Follow All";
	public static final String EVENT_CHANGE_CURRENCY = "Change Currency";
	public static final String EVENT_AGREEMENTS_USER_SIGNED = "Agreements User Signed";
	public static final String EVENT_SET_SESSION_FCM = "Set Session FCM";
	public static final String EVENT_SET_SESSION_MAIN = "Set Session Main";
	public static final String EVENT_FIND_ITEMS_CLICKED = "Find Items Clicked";
	public static final String EVENT_SET_PLACE_FROM_CLIENT = "Set Place From Client";
	public static final String EVENT_SET_PLACE_FROM_SERVER = "Set Place From Server";
	public static final String EVENT_SET_PLACE_NEARBY = "Set Place Nearby";
	public static final String EVENT_SET_PLACE_ANYWHERE = "Set Place Anywhere";
	public static final String EVENT_SET_APP_DIALOG = "Set App Dialog";
	public static final String EVENT_GET_APP_DIALOG = "Get App Dialog";
	public static final String EVENT_SAVED_ITEM_CLICKED = "Saved Item Clicked";
	public static final String EVENT_SIGN_UP_CLICK = "Sign Up Click";
	public static final String EVENT_SIGN_UP_OPEN_COUNTRIES = "Sign Up Open Countries";
	public static final String EVENT_SIGN_UP_CONTINUE_SIGN_UP = "Sign Up Continue SignUp";
	public static final String EVENT_SIGN_UP_CONTINUE_VERIFICATION = "Sign Up Continue Verification";
	public static final String EVENT_SIGN_UP_CONTINUE_IDENTIFICATION = "Sign Up Continue Identification";
	public static final String EVENT_SIGN_UP_COMPLETED = "Sign Up Completed";
	public static final String EVENT_VERIFICATION_COMPLETED = "Verification Completed";
	public static final String EVENT_COUPON_REDEEMED = "Coupon Redeemed";
	public static final String EVENT_SHARE_ITEM_SCREEN_NOT_OK = "Share Item Screen Not Ok";
	public static final String EVENT_DEEPLINK_CLICK = "Deeplink Click";
	public static final String EVENT_OPEN_SHIPPING_OPTIONS = "Open Shipping Options";
	public static final String EVENT_START_NEW_CHAT = "Start New Chat";
	public static final String EVENT_HASHTAG_DEF_CLICK_FROM_HORIZONTAL = "Hashtag Click From Horizontal";
	public static final String EVENT_FOLLOWING_SUGGESTIONS_MAYBE_LATER = "Following Suggestions Maybe Later";
	public static final String EVENT_OPEN_SHOOTING_TIPS = "Open Shooting Tips";
	public static final String EVENT_STORY_LIKE_CLICKED = "Story Like Clicked";
	public static final String EVENT_STORY_NEW_COMMENT = "Story New Comment";
	public static final String EVENT_STORY_START_FOLLOW = "Story Start Follow";
	public static final String EVENT_TIP_UPLOAD_USER_ABOUT = "Tip Upload User About";
	public static final String EVENT_STORY_VIEW = "Story View";
	public static final String EVENT_STORY_NEW = "Story New";
	public static final String EVENT_STORY_SWIPE_UP = "Story Swipe Up";

	/**
	 * Sends a bare event name in a fixed order: Facebook, AppsFlyer, Pushwoosh, Google. Each call
	 * has its own try/catch, so an exception in one is logged and the next still runs, and the
	 * method itself never throws from these calls.
	 */
	public static void logEvent(final Context context, final String eventName) {

		try {
			FacebookUtilities.logEvent(context, eventName);
		}
		catch (final Exception e) {
			Utilities.logCat("AnalyticsUtilities - logEvent", e);
		}

		try {
			AppsFlyerUtilities.logEvent(context, eventName);
		}
		catch (final Exception e) {
			Utilities.logCat("AnalyticsUtilities - logEvent", e);
		}

		try {
			PushwooshUtilities.logEvent(context, eventName);
		}
		catch (final Exception e) {
			Utilities.logCat("AnalyticsUtilities - logEvent", e);
		}

		try {
			GoogleUtilities.logEvent(context, eventName);
		}
		catch (final Exception e) {
			Utilities.logCat("AnalyticsUtilities - logEvent", e);
		}
	}

	/**
	 * Tagged variant, which does not call GoogleUtilities. For example, tags {"contentId" -> 42}
	 * reach Facebook as the Bundle string "42" and Pushwoosh as the JSON string "42". AppsFlyer
	 * gets the same map with the Integer 42 unchanged.
	 */
	public static void logEvent(final Context context, final String eventName, final Map<String, Object>tags) {

		try {
			// When tags is null or empty, Facebook gets no call at all, not even a name-only
			// event. The same check guards Pushwoosh further down.
			if (tags != null && tags.size() > 0) {
				final Bundle bundle = new Bundle();
				for (final Map.Entry<String, Object> entry : tags.entrySet()) {
						// String.valueOf turns a null value into the text "null". The per-entry
						// catch drops only the entry that fails, so the other entries still reach
						// the Bundle.
						try { bundle.putString(entry.getKey(), String.valueOf(entry.getValue())); } catch (final Exception ignored) { }
				}
				FacebookUtilities.logEvent(context, eventName, bundle);
			}
		}
		catch (final Exception e) {
			Utilities.logCat("AnalyticsUtilities - logEvent", e);
		}

		try {
			// Not guarded by the null or empty check, so AppsFlyer gets a call even when tags is
			// null or has no entries.
			AppsFlyerUtilities.logEvent(context, eventName, tags);
		}
		catch (final Exception e) {
			Utilities.logCat("AnalyticsUtilities - logEvent", e);
		}

		try {
			if (tags != null && tags.size() > 0) {
				final JSONObject jsonObject = new JSONObject();
				for (final Map.Entry<String, Object> entry : tags.entrySet()) {
					// Same string conversion as for Facebook. A put that throws for an entry skips
					// only that entry and leaves the JSONObject usable.
					try { jsonObject.put(entry.getKey(), String.valueOf(entry.getValue())); } catch (final Exception ignored) { }
				}
				// The Pushwoosh tag bundle is built from the JSONObject's entries, so every value
				// here is a string.
				PushwooshUtilities.logEvent(context, eventName, new TagsBundle.Builder().putAll(jsonObject).build());
			}
		}
		catch (final Exception e) {
			Utilities.logCat("AnalyticsUtilities - logEvent", e);
		}
	}

	/**
	 * The user id is passed only to Google; an exception is logged and not rethrown.
	 */
	public static void setUserId(final Context context, final String userId) {
		try {
			GoogleUtilities.setUserId(context, userId);
		}
		catch (final Exception e) {
			Utilities.logCat("AnalyticsUtilities - setUserId", e);
		}
	}

}
