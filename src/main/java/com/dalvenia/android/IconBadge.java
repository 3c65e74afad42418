/*
 * Sets the launcher icon badge count and can optionally clear posted notifications, logging rather
 * than throwing any failure.
 */
package com.dalvenia.android;

import android.content.Context;

import com.dalvenia.android.pushnotifications.PushNotificationsUtilities;

import me.leolin.shortcutbadger.ShortcutBadger;

public class IconBadge {
	
	public static final int ICON_BADGE_CLEAN = 0;
	
	public static void setIconBadge(Context context, int iconBadgeCount, boolean removeAllNotifications) {
		try{
			// Zero or negative counts clear the badge, and if applyCount throws, notifications are
			// left in place.
			if(iconBadgeCount>0){
				ShortcutBadger.applyCount(context, iconBadgeCount);
			}else{
				ShortcutBadger.applyCount(context, ICON_BADGE_CLEAN);
			}
			if(removeAllNotifications){
				PushNotificationsUtilities.cancelAllNotifications(context);
			}
		}catch(Exception e){
			Utilities.logCat("setIconBadge", e);
		}
	}
	
}
