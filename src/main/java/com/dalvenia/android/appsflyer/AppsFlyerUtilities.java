/*
 * Sends analytics events to the AppsFlyer SDK, catching and logging any Exception so event logging
 * does not throw to the caller. Before each send, fixAppsFlyerParam copies the amount and currency
 * of a "Payment Purchase Success" event into the SDK's standard revenue and currency keys.
 */
package com.dalvenia.android.appsflyer;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.dalvenia.android.Utilities;

import java.util.Map;

public class AppsFlyerUtilities {
	
	public static void logEvent(Context context, String eventName) {
		try {
			// A null map passes through fixAppsFlyerParam unchanged, so the event is sent with no
			// values.
			logEvent(context, eventName, null);
			
		} catch (Exception e) {
			Utilities.logCat("AppsFlyerUtilities - logEvent", e);
		}
	}
	
	public static void logEvent(Context context, String eventName, Map<String, Object> eventValue) {
		try {
			// The map is changed in place and the same object is returned, so the caller's map
			// also gains the added keys.
			eventValue = fixAppsFlyerParam(eventName, eventValue);
			AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), eventName, eventValue);
			
		} catch (Exception e) {
			Utilities.logCat("AppsFlyerUtilities - logEvent", e);
		}
	}
	
	public static Map<String, Object> fixAppsFlyerParam(String eventName, Map<String, Object> eventValue) {
		try {
			if (eventValue != null && eventValue.size() > 0) {
				// The name is matched ignoring case.
				if (eventName.equalsIgnoreCase("Payment Purchase Success")) {
					if (eventValue.containsKey("sellPriceAmount")) {
						try {
							// The cast fails for a value that is not an Integer, such as a Double,
							// and the inner catch then skips only the revenue key.
							eventValue.put(AFInAppEventParameterName.REVENUE, ((Integer) eventValue.get("sellPriceAmount")).intValue());
						} catch (Exception e) {}
					}
					
					if (eventValue.containsKey("sellPriceCurrency")) {
						try {
							eventValue.put(AFInAppEventParameterName.CURRENCY, (String) eventValue.get("sellPriceCurrency"));
							
						} catch (Exception e) {}
					}
				}
			}
			
		} catch (Exception e) {
			Utilities.logCat("AppsFlyerUtilities - fixAppsFlyerParam", e);
		}
		
		return eventValue;
	}
}
