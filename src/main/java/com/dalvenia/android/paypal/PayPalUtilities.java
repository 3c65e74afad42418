/*
 * Starts the three PayPal activities for a result: PayPalConnect under request 2000,
 * PayPalConnectWebView under 2400 with its URL and callback URL, and PayPalPaymentWebView under
 * 2700 with a PayPalWebConfig. Each start is posted to a Handler with no delay, so it runs after
 * the current message on the calling thread's looper rather than inline. On API 21 and up it
 * passes scene-transition options, so the started activity's enter slide plays.
 */
package com.dalvenia.android.paypal;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.Utilities;

public class PayPalUtilities 
{
	public static String CREDIT_CARD = "creditCard";
	public static String EXPIRATION_MONTH = "expirationMonth";
	
	/**
	 * new Handler() needs a looper on the calling thread and throws without one; that exception is
	 * caught and logged, and no activity starts. Exceptions thrown later inside run() are not
	 * caught here.
	 */
	public static void openPayPalConnect(final Activity activity)
	{
		try
		{
	        new Handler().postDelayed(new Runnable() 
	    	{
	    		public void run() 
	    		{
	    			Intent intent = new Intent(activity, PayPalConnect.class);
	    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
	    			{ 
	    				ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
	    				activity.startActivityForResult(intent, 2000, options.toBundle()); 
	    			}
	    			else 
	    			{ 
	    				activity.startActivityForResult(intent, 2000); 
	    			}
	    		}
	    	}, 0);
		}
		catch(Exception ex)
		{
			Utilities.logCat("openPayPalConnect", ex);
		}
	}
	
	/**
	 * url and callbackUrl go in under extraUrl and extraCallbackUrl, the keys PayPalConnectWebView
	 * reads; 2400 is the code PayPalConnect.onActivityResult waits for.
	 */
	public static void openPayPalConnectWebView(final Activity activity, final String url, final String callbackUrl)
	{
		try
		{
	        new Handler().postDelayed(new Runnable() 
	    	{
	    		public void run() 
	    		{
	    			Intent intent = new Intent(activity, PayPalConnectWebView.class);
	    			intent.putExtra("extraUrl", url);
	    			intent.putExtra("extraCallbackUrl", callbackUrl);
	    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
	    			{ 
	    				ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
	    				activity.startActivityForResult(intent, 2400, options.toBundle()); 
	    			}
	    			else 
	    			{ 
	    				activity.startActivityForResult(intent, 2400); 
	    			}
	    		}
	    	}, 0);
		}
		catch(Exception ex)
		{
			Utilities.logCat("openPayPalConnectWebView", ex);
		}
	}
	
	/**
	 * The config travels as a parcelable under extraPayPalWebConfig, which PayPalPaymentWebView
	 * reads back; a null config makes that activity close at once with RESULT_CANCELED.
	 */
	public static void openPayPalPaymentWebView(final Activity activity, final PayPalWebConfig payPalWebConfig)
	{
		try
		{
			new Handler().postDelayed(new Runnable() 
			{
				public void run() 
				{
					Intent intent = new Intent(activity, PayPalPaymentWebView.class);
					intent.putExtra("extraPayPalWebConfig", payPalWebConfig);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
					{ 
						ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
						activity.startActivityForResult(intent, 2700, options.toBundle()); 
					}
					else 
					{ 
						activity.startActivityForResult(intent, 2700); 
					}
				}
			}, 0);
		}
		catch(Exception ex)
		{
			Utilities.logCat("PayPalPaymentWebView", ex);
		}		
	}
}
