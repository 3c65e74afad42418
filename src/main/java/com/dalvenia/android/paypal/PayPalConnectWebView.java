/*
 * Loads the PayPal connect link passed in extraUrl inside a WebView. It closes with RESULT_OK as
 * soon as a page finishes loading at an address that begins with extraCallbackUrl, compared
 * ignoring case. Every navigation is kept inside the WebView, so each page goes through
 * onPageFinished and then onPageFinishedLocal. Going back, or a missing or empty URL, closes it
 * with RESULT_CANCELED; PayPalConnect reads the result under request 2400.
 */
package com.dalvenia.android.paypal;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;

public class PayPalConnectWebView extends Activity 
{
	private Activity activity = this;
	
	private String url;
	private String callbackUrl;
	private WebView webView;
	private ImageView backButton;
	private RelativeLayout backLayout;
	private ProgressWheel progressWheel;
	
    /**
     * Slides in from the right on API 21 and up; any exception just leaves the default animation.
     */
    private void setupWindowAnimations() 
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
        	try
        	{
	            Window window = getWindow();
		        window.setEnterTransition(Utilities.getSlideForActivity(Gravity.RIGHT));
		        window.setReenterTransition(null);	        	
        	}
        	catch(Exception ex)
        	{
        		
        	}
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	
    	getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
    	
    	setupWindowAnimations();
    	
		setContentView(R.layout.paypal_connect_webview_layout);
		
		Utilities.handleWindow(activity, getWindow());
    	
		Bundle extras = getIntent().getExtras();
		// With no extras or an empty extraUrl the activity ends at once; the return stops the rest
		// of onCreate from setting up views on a finishing activity.
		if(extras != null)
		{
			url = extras.getString("extraUrl", null);
			if(!Utilities.isNotEmpty(url))
			{
				finishPayPalConnectWebView(false);
				return;
			}
			// May stay null, and then no page ever counts as the callback.
			callbackUrl = extras.getString("extraCallbackUrl", null);
		}
		else
		{
			finishPayPalConnectWebView(false);
			return;
		}
		
		webView = (WebView) findViewById(R.id.webview);
		
		getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

		// Scale 1 together with overview mode and a wide viewport opens the page zoomed out to its
		// full width. Pinch zoom works, but the on-screen zoom buttons are hidden;
		// clearCache(true) also drops disk-cached files, so each connection loads fresh.
		webView.setInitialScale(1);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.clearCache(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		progressWheel.setVisibility(ProgressWheel.VISIBLE);
		if(!progressWheel.isSpinning())
		{
			progressWheel.spin();
		}
		// Loading every link in this same view and returning true keeps redirects, including the
		// one to the callback address, inside the WebView where onPageFinished can see them.
		webView.setWebViewClient(new WebViewClient() 
		{
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) 
		    {
		        view.loadUrl(url);
		        return true;
		    }

		    @Override          
		    public void onPageFinished(WebView view, String url) 
		    {
		    	// The wheel is made visible only in onCreate, so it covers the first load only;
		    	// later pages load without it.
		    	if(progressWheel.isSpinning())
				{
		    		progressWheel.stopSpinning();
				}
		    	progressWheel.setVisibility(ProgressWheel.INVISIBLE);
		    	
		    	onPageFinishedLocal(url);
		    }
		    
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		    {
		    	super.onReceivedError(view, errorCode, description, failingUrl);
		    }
		    
		    @Override
		    public void onLoadResource (WebView view, String url)
		    {
		    }
		});
		
		Utilities.logCat("PayPalConnectWebView - url: " + url);
		
		webView.loadUrl(url);
		
		backButton = (ImageView) findViewById(R.id.backButton);    	
        
    	backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(this.getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));
    	
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
        });
	}
	
	/**
	 * This is a prefix test, so a callback address followed by a path or query still matches; an
	 * empty url or callbackUrl never matches.
	 */
	public void onPageFinishedLocal(String url)
	{
		if(Utilities.isNotEmpty(url) && Utilities.isNotEmpty(callbackUrl) && url.toLowerCase().startsWith(callbackUrl.toLowerCase()))
		{
			finishPayPalConnectWebView(true);
		}
	}
	
	@Override
	public void onBackPressed() 
	{   
		finishPayPalConnectWebView(false);
	}   
	
	/**
	 * RESULT_OK here means only that the callback address was reached; the intent carries no
	 * extras either way.
	 */
	public void finishPayPalConnectWebView(boolean okResult)
	{
		Intent returnIntent = new Intent();
    	
		if(okResult)
		{
			setResult(Activity.RESULT_OK, returnIntent);
		}
		else
		{
			setResult(Activity.RESULT_CANCELED, returnIntent);
		}
    	
        ActivityCompat.finishAfterTransition(this);
	}
}
