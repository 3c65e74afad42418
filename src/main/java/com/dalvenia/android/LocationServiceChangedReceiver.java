/*
 * Turns system location provider changes into one of two app broadcasts, one for service disabled
 * and one for enabled, based on the state after the change.
 */
package com.dalvenia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class LocationServiceChangedReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
		if(intent!=null){
			// Null intents and any other action are ignored, and the action match is
			// case-insensitive.
			if(Utilities.isNotEmpty(intent.getAction()) && intent.getAction().equalsIgnoreCase(LocationManager.PROVIDERS_CHANGED_ACTION)){
				if(!Utilities.isLocationServiceEnabled(context)){
					Utilities.broadcast(context, "com.dalvenia.android.BROADCAST_LOCATION_SERVICE_DISABLE");
				}else{
					Utilities.broadcast(context, "com.dalvenia.android.BROADCAST_LOCATION_SERVICE_ENABLE");
				}
			}
		}
	}
}
