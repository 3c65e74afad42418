/*
 * Opens a screen that loads a URL from the launching intent into a WebView, with an optional
 * title, a spinning progress wheel and a back control. onCreate checks and normalizes the URL,
 * configures the WebView and starts loading. The WebViewClient keeps every link inside this view
 * and hides the wheel when a page finishes. Back steps through the WebView history before closing
 * the screen.
 */
package com.dalvenia.android;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;

public class LoadWebView extends Activity{
	
    private Activity activity = this;
    /**
     * Stays empty when no extras arrive and becomes null when the extras lack extraTitle; the
     * isNotEmpty check covers both cases.
     */
    private String title = "";
    private String url;
    
    //Members
    private WebView webView;
    private ImageView backButton;
    private RelativeLayout backLayout;
    private TextView screenName;
    private ProgressWheel progressWheel;
    
	/**
	 * Slides the screen in from the right on Lollipop and later, and any failure is swallowed so
	 * the page still opens without animation.
	 */
	private void setupWindowAnimations() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Transition transition = Utilities.getSlideForActivity(Gravity.RIGHT);
				getWindow().setEnterTransition(transition);
				getWindow().setReenterTransition(null);
			} catch (Exception e) {
			}
		}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Set Locale
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        
        setupWindowAnimations();
        
        //Screen
        setContentView(R.layout.load_webview_layout);
        
        //window
        Utilities.handleWindow(activity, getWindow());
        
        //get data from launcher activity
    	Bundle savedData = getIntent().getExtras();
        if (savedData != null) {
        	url = savedData.getString("extraUrl", null);
    		// A missing or empty extraUrl requests that the screen close; the URL is then passed
    		// through fixUrlLight before use.
    		if(!Utilities.isNotEmpty(url)){
        		finishLoadWebView();
    		}
    		url = UrlUtilities.fixUrlLight(url);
        	title = savedData.getString("extraTitle", null);
    	}else{
    		finishLoadWebView();
    	}
        
        //Screen
        webView = (WebView) findViewById(R.id.webview);
        
        //Screen name
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        screenName = (TextView) findViewById(R.id.screenName);
        if(Utilities.isNotEmpty(title)){
        	screenName.setText(title);
        }
        
        // The smallest initial scale, combined with overview mode and a wide viewport, lets the
        // page open zoomed out to fit the screen width.
        webView.setInitialScale(1);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Passing true clears the disk cache as well, so each opening fetches fresh content.
        webView.clearCache(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        //progress wheel
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
        progressWheel.setVisibility(View.VISIBLE);
        // The wheel spins from creation until the first onPageFinished, and nothing here restarts
        // it for later navigation.
        if (!progressWheel.isSpinning()) {
        	progressWheel.spin();
        }
        
        webView.setWebViewClient(new WebViewClient(){
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Utilities.logCat("shouldOverrideUrlLoading - url: " + url);
            	view.loadUrl(url);
            	return true;
            }
            @Override
            public void onLoadResource(WebView view, String url) {}
            @Override
            public void onPageFinished(WebView view, String url) {
    			if (progressWheel.isSpinning()) {
    				progressWheel.stopSpinning();
    			}
            	progressWheel.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors are only logged, and no message is shown to the user.
                super.onReceivedError(view, errorCode, description, failingUrl);
                Utilities.logCat("onReceivedError - errorCode: " + errorCode);
                Utilities.logCat("onReceivedError - description: " + description);
                Utilities.logCat("onReceivedError - failingUrl: " + failingUrl);            
            }
        });
        
        Utilities.logCat("LoadWebView - url: " + url);
        webView.loadUrl(url);
        
        backButton = (ImageView)findViewById(R.id.backButton);
        // Tints the white arrow drawable with color_primary before using it as the back icon.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(LoadWebView.this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), LoadWebView.this, R.drawable.left_arrow_white)));
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Routes the on-screen back control through onBackPressed so it follows the same
				// history rules.
				onBackPressed();
			}
        });
    }
    
    @Override
    public void onBackPressed() {
    	// Walks back through pages visited in the WebView first and closes only when there is no
    	// history; any exception also closes the screen.
    	try{
    		if (webView.canGoBack()) {
                webView.goBack();
            } else {
    			finishLoadWebView();
            }
    	}catch(Exception e){
			finishLoadWebView();
    	}
    }
    
    public void finishLoadWebView(){
		ActivityCompat.finishAfterTransition(activity);
	}
}
