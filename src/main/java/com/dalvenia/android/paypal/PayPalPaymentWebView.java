/*
 * Runs a PayPal payment flow in a WebView, configured by the PayPalWebConfig parcel in
 * extraPayPalWebConfig. Its URL is loaded first, and its success and error addresses decide how
 * the flow ends. When a finished page's address begins with one of those addresses, compared
 * ignoring case, the activity closes with RESULT_OK and an extraPaymentSuccess flag of true or
 * false. Going back, or a missing config or URL, closes it with RESULT_CANCELED and no flag.
 * PayPalUtilities.openPayPalPaymentWebView starts it under request 2700.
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

public class PayPalPaymentWebView extends Activity 
{
	private Activity activity = this;
	
	private PayPalWebConfig payPalWebConfig = null;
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
    	
		setContentView(R.layout.paypal_payment_webview_layout);
		
		Utilities.handleWindow(activity, getWindow());
    	
		Intent intent = getIntent();
		// Without a config or its URL there is nothing to load, so the activity ends before the
		// WebView is touched; the code after this relies on payPalWebConfig being non-null.
		if(intent != null)
		{
			payPalWebConfig = intent.getParcelableExtra("extraPayPalWebConfig");
			if(payPalWebConfig == null || !Utilities.isNotEmpty(payPalWebConfig.getUrl()))
			{
				finishPayPalPaymentWebView(false, false);
				return;
			}
		}
		else
		{
			finishPayPalPaymentWebView(false, false);
			return;
		}
		
		webView = (WebView) findViewById(R.id.webview);
		
		getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

		// Scale 1 with overview mode and a wide viewport opens the page zoomed out to its full
		// width. Pinch zoom works without on-screen buttons, and clearCache(true) drops
		// disk-cached files as well.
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
		webView.setWebViewClient(new WebViewClient() 
		{
		    // Keeps every navigation, including redirects to the success or error address, inside
		    // this WebView so onPageFinished sees it; each URL is also logged.
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) 
		    {
		    	Utilities.logCat("shouldOverrideUrlLoading - url: " + url);
		    	
		        view.loadUrl(url);
		        return true;
		    }

		    @Override          
		    public void onPageFinished(WebView view, String url) 
		    {
		    	Utilities.logCat("onPageFinished - url: " + url);
		    	
		    	// The wheel is shown only in onCreate, so it covers just the first page load.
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
		
		webView.loadUrl(payPalWebConfig.getUrl());
		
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
	 * The success address is checked before the error address. Each test is a case-insensitive
	 * prefix match, so the finished address may carry an extra path or query, and an empty success
	 * or error address never matches.
	 */
	public void onPageFinishedLocal(String url)
	{
		if(Utilities.isNotEmpty(url))
		{
			if(Utilities.isNotEmpty(payPalWebConfig.getSuccessUrl()) && url.toLowerCase().startsWith(payPalWebConfig.getSuccessUrl().toLowerCase()))
			{
				finishPayPalPaymentWebView(true, true);
			}
			if(Utilities.isNotEmpty(payPalWebConfig.getErrorUrl()) && url.toLowerCase().startsWith(payPalWebConfig.getErrorUrl().toLowerCase()))
			{
				finishPayPalPaymentWebView(true, false);
			}
		}
	}
	
	@Override
	public void onBackPressed() 
	{   
		finishPayPalPaymentWebView(false, false);
	}   
	
	/**
	 * RESULT_OK means the flow reached one of the two end addresses, and extraPaymentSuccess says
	 * which one. RESULT_CANCELED means the user left or nothing could be loaded.
	 */
	public void finishPayPalPaymentWebView(boolean okResult, boolean paymentSuccess)
	{
		Intent returnIntent = new Intent();
    	
		if(okResult)
		{
			returnIntent.putExtra("extraPaymentSuccess", paymentSuccess);
			setResult(Activity.RESULT_OK, returnIntent);
		}
		else
		{
			setResult(Activity.RESULT_CANCELED, returnIntent);
		}
    	
        ActivityCompat.finishAfterTransition(this);
	}
}
