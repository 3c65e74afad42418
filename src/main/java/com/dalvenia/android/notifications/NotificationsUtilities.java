/*
 * Turns taps on notifications into navigation, choosing the screen by notification type and by the
 * notification's object. clickOnNotification handles a tap on the row itself and sends general
 * notifications to clickOnGeneralNotification, which reads a NotificationAction and opens
 * settings, the share sheet, a store page or a web page. clickOnPictureNotification handles the
 * attached picture. The object's class depends on the type: a Long product or order id for the
 * product and purchase types, and a NotificationAction for general ones. Any exception, including
 * a cast failure from an object of the wrong class, is caught, and only the picture-tap path logs
 * it.
 */
package com.dalvenia.android.notifications;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.follow.FollowUtilities;
import com.dalvenia.android.orders.OrdersUtilities;
import com.dalvenia.android.product.ProductInfo;
import com.dalvenia.android.profile.ProfileUtilities;
import com.dalvenia.android.review.ReviewsUtilities;
import com.dalvenia.android.settings.SettingsUtilities;

public class NotificationsUtilities {

	public static final int TYPE_NONE = -1;
	public static final int TYPE_GENERAL = 0;
	public static final int TYPE_NEW_MESSAGE = 1;
	public static final int TYPE_USER_LIKE_YOUR_PRODUCT = 2;
	public static final int TYPE_FRIEND_JOIN_FROM_FB = 3;
	public static final int TYPE_FRIEND_FROM_FB_UPLOAD_PRODUCT = 4;
	public static final int TYPE_FOLLOWING_UPLOAD_PRODUCT = 5;
	public static final int TYPE_USER_RATE_YOU = 6;
	public static final int TYPE_FOLLOW_YOU = 7;
	public static final int TYPE_USER_PURCHASE_YOUR_ITEM = 8;

	public static final int STYLE_BIG_TEXT = 0;
	public static final int STYLE_BIG_PICTURE = 1;

	public static final int SUB_TYPE_DEFAULT = 0;
	public static final int SUB_TYPE_DEEPLINK = 1;

	public static final int ACTION_TYPE_NONE = -1;
	public static final int ACTION_TYPE_OPEN_DEVICE_SETTINGS = 0;
	public static final int ACTION_TYPE_OPEN_APP_SETTINGS = 1;
	public static final int ACTION_TYPE_SHARE_APP = 2;
	public static final int ACTION_TYPE_OPEN_STORE = 3;
	public static final int ACTION_TYPE_OPEN_URL = 4;

	public static void clickOnNotification(Context context, Notification notification) {
		if (notification != null) {
			try {

				// Types not listed here, such as TYPE_NEW_MESSAGE, do nothing.
				switch(notification.getType()) {
					case TYPE_GENERAL:
						clickOnGeneralNotification(context, notification);
						break;
					case TYPE_USER_LIKE_YOUR_PRODUCT:
						ProfileUtilities.openViewProfile(context, notification.getMiniUser(), -1);
						break;
					case TYPE_FRIEND_JOIN_FROM_FB:
						ProfileUtilities.openViewProfile(context, notification.getMiniUser(), -1);
						break;
					case TYPE_FOLLOWING_UPLOAD_PRODUCT:
						ProfileUtilities.openViewProfile(context, notification.getMiniUser(), -1);
						break;
					case TYPE_FRIEND_FROM_FB_UPLOAD_PRODUCT:
						ProfileUtilities.openViewProfile(context, notification.getMiniUser(), -1);
						break;
					case TYPE_USER_RATE_YOU:
						// This opens the reviews of the current user rather than the sender's.
						ReviewsUtilities.openReviewsActivity(context, MySharedPreferences.getMiniUser(context));
						break;
					case TYPE_FOLLOW_YOU:
						// A single follower opens that follower's profile, and a grouped
						// notification opens the follower list.
						if (notification.getMultiple() == 0) {
							ProfileUtilities.openViewProfile(context, notification.getMiniUser(), -1);
						} else {
							FollowUtilities.openFollowers(context, notification.getMiniUser());
						}
						break;
					case TYPE_USER_PURCHASE_YOUR_ITEM: {
						// The object is unboxed as a Long, and -1 means there is no order; a null
						// object or one of another class throws, and the exception is swallowed by
						// the outer catch.
						long orderId = (Long) notification.getObject();
						if (orderId != -1) {
							// The context is cast to Activity, so a non-Activity caller ends in
							// the swallowed exception.
							OrdersUtilities.openOrderView((Activity) context, null, orderId);
						}
						break;
					}
					default: break;
				}

			} catch (Exception e) {
			}
		}
	}


	public static void clickOnPictureNotification(Activity activity, Notification notification, View view) {

		if (notification != null) {
			try {

				switch(notification.getType()) {
					case TYPE_USER_LIKE_YOUR_PRODUCT:
						// For the three product types the object is the product id, and the tapped
						// picture view is passed along to ProductInfo.navigate.
						ProductInfo.navigate(activity, view, null, ((Long) notification.getObject()).longValue(), false);
						break;
					case TYPE_FRIEND_FROM_FB_UPLOAD_PRODUCT:
						ProductInfo.navigate(activity, view, null, ((Long) notification.getObject()).longValue(), false);
						break;
					case TYPE_FOLLOWING_UPLOAD_PRODUCT:
						ProductInfo.navigate(activity, view, null, ((Long) notification.getObject()).longValue(), false);
						break;
					case TYPE_USER_PURCHASE_YOUR_ITEM:
						// This inner try swallows errors for the purchase type without logging,
						// unlike errors on the other types, which reach the logging catch below.
						try {
							long orderId = (Long) notification.getObject();
							if (orderId != -1) {
								OrdersUtilities.openOrderView(activity, null, orderId);
							}
						} catch (Exception e) {
						}
						break;
					default: break;
				}

			} catch (Exception e) {
				Utilities.logCat("clickOnPictureNotification", e);
			}
		}
	}

	public static void clickOnGeneralNotification(Context context, Notification notification) {
		if (notification != null) {

			try {

				// A non-action object throws ClassCastException, which is swallowed; a null action
				// or ACTION_TYPE_NONE does nothing.
				NotificationAction action = (NotificationAction) notification.getObject();

				if (action != null && action.getActionType() != ACTION_TYPE_NONE) {

					int actionType = action.getActionType();

					switch(actionType) {
						case ACTION_TYPE_OPEN_DEVICE_SETTINGS: Utilities.openApplicationSettings(context); break;
						case ACTION_TYPE_OPEN_APP_SETTINGS: SettingsUtilities.openSettings(context); break;
						case ACTION_TYPE_SHARE_APP: Utilities.share(context, context.getString(R.string.app_name), Utilities.getShareText(context)); break;
						case ACTION_TYPE_OPEN_STORE: 
							// For the store action the url field is passed to
							// openMarketByPackageName together with the catch URL, and it is
							// skipped when empty.
							if (Utilities.isNotEmpty(action.getUrl())) {
								Utilities.openMarketByPackageName(context, action.getUrl(), action.getCatchUrl());
							}
							break;
						case ACTION_TYPE_OPEN_URL: 
							if (Utilities.isNotEmpty(action.getUrl())) {
								Utilities.openLoadWebView(context, null, action.getUrl());
							}
							break;
						default: break;
					}

				}

			} catch (Exception e) {
			}
		}
	}
	
	public static void showNotificationWindow(MiniNotification miniNotification) {
	}
	
	

}
