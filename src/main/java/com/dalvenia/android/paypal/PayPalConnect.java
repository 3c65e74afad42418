/*
 * Shows whether the user's PayPal payment account is connected and leads the user through
 * connecting it. On create it fetches the account in STATE_ON_CREATE_ACTIVITY and draws the screen
 * from the answer. While not connected, the main button calls
 * PaymentUtilities.openPaymentAccountCurrencies; a RESULT_OK under request 2800 that carries an
 * extraCurrency starts GetPayPalLoginInfoTask, which opens PayPalConnectWebView with the server's
 * link. When that web view returns RESULT_OK under request 2400, the account is fetched again in
 * STATE_AFTER_PAYPAL_CONNECT_WEBVIEW_OK, stored, and the screen switches to connected. The
 * payPalConnected flag set by updateUI decides both what the main button does and whether leaving
 * returns RESULT_OK or RESULT_CANCELED.
 */
package com.dalvenia.android.paypal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.payment.PaymentAccount;
import com.dalvenia.android.payment.PaymentUtilities;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class PayPalConnect extends Activity 
{
	/**
	 * Aliases of this, so the inner task classes and anonymous listeners can pass the activity
	 * without writing PayPalConnect.this.
	 */
	private Activity activity = this;
	private Context context = this;
	
	/**
	 * Passed as the task state. ON_CREATE only paints the screen and shows no server errors.
	 * AFTER_PAYPAL_CONNECT_WEBVIEW_OK reports errors and marks the account connected only when one
	 * comes back.
	 */
	public static final int STATE_ON_CREATE_ACTIVITY = 0;
	public static final int STATE_AFTER_PAYPAL_CONNECT_WEBVIEW_OK = 1;
	
	/**
	 * Shared by both tasks: each one shows the dialog in onPreExecute only if it is not already
	 * showing, and dismisses it in onPostExecute.
	 */
	private MyProgressDialog myProgressDialog = null;
	
	private ImageView backButton;
	private RelativeLayout backLayout;
	
	private Button operationButton;
	private ImageView picture;
	private TextView title;
	private TextView text;
	
	/**
	 * Time of the last accepted tap, shared by operationButton and subOperation, so a tap on
	 * either one blocks taps on both for the next second.
	 */
	private long lastClickTime = 0;
	
	/**
	 * True once updateUI has drawn the connected state; read by the main button and by
	 * onBackPressed.
	 */
	private boolean payPalConnected = false;
	
    /**
     * requestFeature must be called before setContentView, so onCreate calls this method first.
     * Content transitions exist only on API 21 and up, and any exception here just leaves the
     * activity without the bottom slide.
     */
    private void setupWindowAnimations() 
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
        	try
        	{
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
        	}
        	catch(Exception ex)
        	{
        		
        	}
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	// Applied before the layout is inflated, so its resources are resolved with the
    	// configuration from Utilities.getConfig.
    	getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
    	
    	setupWindowAnimations();
    	
        setContentView(R.layout.paypal_connect_layout);
        
        Utilities.handleWindow(activity, getWindow());
        
        backButton = (ImageView) findViewById(R.id.backButton);    	
        
    	// The close icon is tinted to color_primary by redrawing the white drawable's bitmap in
    	// that color.
    	backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(this.getResources().getColor(R.color.color_primary), this, R.drawable.x_hollow_white)));
    	
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
        });
        
		myProgressDialog = new MyProgressDialog(this, false);
        
        operationButton = (Button) findViewById(R.id.operationButton);
        operationButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				long thisClickTime = System.currentTimeMillis();
                long diff = thisClickTime - lastClickTime;
                
                // A tap counts only if more than 1000 ms have passed since the last accepted one.
                // With lastClickTime at 5000, a tap at 5800 gives a diff of 800 and is dropped; a
                // tap at 6100 is taken and becomes the new mark.
                if(diff > 1000)
                {
                	lastClickTime = thisClickTime;
                	
                	// Once connected, the button reads done and closes the screen with RESULT_OK;
                	// otherwise it starts the currency choice that leads to the login link.
                	if(payPalConnected)
                	{
                		finishPayPalConnect(true);
                	}
                	else
                	{
                		PaymentUtilities.openPaymentAccountCurrencies(activity, PaymentAccount.TYPE_PAYPAL);
                	}
                }
			}
        });
        
        TextView subOperation = (TextView) findViewById(R.id.subOperation);
        subOperation.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
			{
				long thisClickTime = System.currentTimeMillis();
                long diff = thisClickTime - lastClickTime;
                
                if(diff > 1000)
                {
                	lastClickTime = thisClickTime;
                	
                	Utilities.openLoadWebView(activity, getString(R.string.payment_policy_and_fees), MySharedPreferences.getGettingPaidAndFeesUrl(activity));
                }
			}        	
        });
        
        picture = (ImageView) findViewById(R.id.picture);
        title = (TextView) findViewById(R.id.title);
        text = (TextView) findViewById(R.id.text);
        
        // This first fetch only decides how the screen looks. The views above must already be
        // found, because the task's onPostExecute calls updateUI.
        launchGetPayPalPaymentAccountTask(activity, STATE_ON_CREATE_ACTIVITY);
    }
    
    /**
     * Sets payPalConnected and redraws the picture, title, text and button label. When not
     * connected, a non-empty message from the server replaces the default explanation text; a null
     * or empty one falls back to server_status_paypal_message.
     */
    public void updateUI(boolean connected, String message, PaymentAccount paymentAccount)
    {
    	payPalConnected = connected;
    	
    	if(connected)
    	{
        	picture.setBackgroundResource(R.drawable.server_status_paypal_connected);
        	title.setText(getString(R.string.server_status_paypal_connected_title));
        	text.setText(getString(R.string.server_status_paypal_connected_message));
        	
        	operationButton.setText(getString(R.string.done));
    	}
    	else
    	{
        	picture.setBackgroundResource(R.drawable.server_status_paypal);
        	title.setText(getString(R.string.server_status_paypal_title));
        	if(Utilities.isNotEmpty(message))
        	{
        		text.setText(message);
        	}
        	else
        	{
            	text.setText(getString(R.string.server_status_paypal_message));
        	}
        	
        	operationButton.setText(getString(R.string.connect_paypal_account));
    	}
    }
    
	/**
	 * Launches GetPayPalLoginInfoTask for the given currency
	 */
	public void launchGetPayPalLoginInfoTask(Context context, int currencyId)
	{
		// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing on
		// the default serial executor.
		new GetPayPalLoginInfoTask(context, currencyId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    
    /**
     * Asks the server for a PayPal login link for this user and the chosen currency, then opens
     * PayPalConnectWebView with that link and its callback link; the web view answers under
     * request 2400.
     */
    public class GetPayPalLoginInfoTask extends AsyncTask<Void, Void, Map<String, Object>>
    {
    	private Context context = null;
    	private int currencyId = -1;
    	
    	public GetPayPalLoginInfoTask(Context context, int currencyId)
    	{
    		this.context = context;
    		this.currencyId = currencyId;
    	}
    	
    	@Override
    	protected void onPreExecute()
    	{
    		if(myProgressDialog != null && !myProgressDialog.isShowing())
    		{
    			myProgressDialog.show();
    		}
    	}
    	
		@Override
		protected Map<String, Object> doInBackground(Void... params)
		{
			// Any exception in the call or the parse leaves resultMap null, and onPostExecute then
			// reports a server error with status 0.
			Map<String, Object> resultMap = null;

    		String operation = "getPayPalLoginInfo";
    		String requestMethod = "GET";

    		try
    		{
    			Map<String, String> parameters = new HashMap<String, String>();
    			parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
    			parameters.put("currencyId", String.valueOf(currencyId));

    			String serverResponse = ServerUtilities.callServer(operation, requestMethod, parameters, context);

    			resultMap = ParseUtilities.parseGetPayPalLoginInfo(context, serverResponse);
    		}
    		catch(Exception ex)
    		{

    		}

			return resultMap;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result)
		{
    		if(myProgressDialog != null && myProgressDialog.isShowing())
    		{
    			myProgressDialog.dismiss();
    		}

			// status stays 0 if the map has no Integer under status, and that 0 is what
			// checkServerException or serverException receives.
			int status = 0;
			String link = null;
			String callbackLink = null;
			
			if(result != null && result.size() > 0)
			{
				try
				{
					status = (Integer)result.get("status");
				}
				catch(Exception ex)
				{

				}

				// Only a return of 1 counts as success. An empty link then does nothing and shows
				// no message.
				if(Utilities.checkServerException(context, status) == 1)
				{
					try
					{
						link = (String) result.get("link");
					}
					catch(Exception ex)
					{

					}
					if(Utilities.isNotEmpty(link))
					{
						try
						{
							callbackLink = (String) result.get("callbackLink");
						}
						catch(Exception ex)
						{

						}
						
						// callbackLink may be null. In that case the web view never closes on its
						// own and can only end with RESULT_CANCELED when the user goes back.
						PayPalUtilities.openPayPalConnectWebView(activity, link, callbackLink);
					}
				}
				else
				{
					Utilities.serverException(context, status);
				}
			}
			else
			{
				Utilities.serverException(context, status);
			}
		}
    }
    
	/**
	 * Launches GetPayPalPaymentAccountTask for the given state
	 */
	public void launchGetPayPalPaymentAccountTask(Context context, int state)
	{
		new GetPayPalPaymentAccountTask(context, state).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    
    /**
     * Fetches the user's PayPal payment account and a description text; what it does with the
     * answer depends on state.
     */
    public class GetPayPalPaymentAccountTask extends AsyncTask<Void, Void, Map<String, Object>>
    {
    	private Context context = null;
    	private int state;
    	
    	public GetPayPalPaymentAccountTask(Context context, int state)
    	{
    		this.context = context;
    		this.state = state;
    	}
    	
    	@Override
    	protected void onPreExecute()
    	{
    		if(myProgressDialog != null && !myProgressDialog.isShowing())
    		{
    			myProgressDialog.show();
    		}
    	}
    	
		@Override
		protected Map<String, Object> doInBackground(Void... params)
		{
			Map<String, Object> resultMap = null;

    		String operation = "getPayPalPaymentAccount";
    		String requestMethod = "GET";

    		try
    		{
    			Map<String, String> parameters = new HashMap<String, String>();
    			parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));

    			String serverResponse = ServerUtilities.callServer(operation, requestMethod, parameters, context);

    			resultMap = ParseUtilities.parseGetPayPalPaymentAccount(context, serverResponse);
    		}
    		catch(Exception ex)
    		{

    		}

			return resultMap;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result)
		{
    		if(myProgressDialog != null && myProgressDialog.isShowing())
    		{
    			myProgressDialog.dismiss();
    		}

			int status = 0;
			PaymentAccount paymentAccount = null;
			String description = null;
			
			if(result != null && result.size() > 0)
			{
				try
				{
					status = (Integer)result.get("status");
				}
				catch(Exception ex)
				{

				}

				// Follows the same status rules as GetPayPalLoginInfoTask. The account and the
				// description are read separately, so a bad description still leaves the account
				// in place.
				if(Utilities.checkServerException(context, status) == 1)
				{
					try
					{
						paymentAccount = (PaymentAccount) result.get("paymentAccount");
					}
					catch(Exception ex)
					{

					}
					try
					{
						description = (String) result.get("description");
					}
					catch(Exception ex)
					{

					}
					
					try
					{
						// After the web view, a returned account is saved to MySharedPreferences
						// before the screen turns connected and the success event is logged.
						// Without an account nothing changes and no error is shown.
						if(state == STATE_AFTER_PAYPAL_CONNECT_WEBVIEW_OK && paymentAccount != null)
						{
							MySharedPreferences.setPaymentAccount(context, paymentAccount);
							updateUI(true, null, null);
							AnalyticsUtilities.logEvent(context, "Payment PayPal Connect Success");
						}
					}
					catch(Exception ex)
					{
						
					}
				}
				else
				{
					// Errors are shown only after the web view. On create, a failure falls through
					// to updateUI with no account and no description, which gives the default
					// not-connected text.
					if(state == STATE_AFTER_PAYPAL_CONNECT_WEBVIEW_OK)
					{
						Utilities.serverException(context, status);
					}
				}
			}
			else
			{
				if(state == STATE_AFTER_PAYPAL_CONNECT_WEBVIEW_OK)
				{
					Utilities.serverException(context, status);
				}
			}
			
			// On create the screen shows the account the server sent as connected; without one it
			// is not connected, using the server's description as the text when one came back.
			if(state == STATE_ON_CREATE_ACTIVITY)
			{
				updateUI(paymentAccount != null, description, paymentAccount);
			}
		}
    }
    
    /**
     * Request 2800 returns the chosen currency in extraCurrency; a missing currency or an id of -1
     * is ignored. Request 2400 comes from openPayPalConnectWebView, whose activity returns
     * RESULT_OK only after reaching the callback address. Any other code, and any non-OK result,
     * does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {   
    	switch(requestCode)
		{
			// payment account currencies
			case 2800:
				if(resultCode == Activity.RESULT_OK) 
				{ 
					Currency currency = data.getParcelableExtra("extraCurrency");
		    		if(currency != null && currency.getId() != -1)
		    		{
		    			launchGetPayPalLoginInfoTask(activity, currency.getId());
		    		}
				} 
				break;
			// PayPal connect web view
			case 2400:
				if(resultCode == Activity.RESULT_OK) 
				{ 
					launchGetPayPalPaymentAccountTask(activity, STATE_AFTER_PAYPAL_CONNECT_WEBVIEW_OK);
				} 
				break;
		}
    }
    
	@Override
	public void onBackPressed() 
	{   
		// Leaving reports RESULT_OK only when the connected state is shown; otherwise it reports
		// RESULT_CANCELED.
		if(payPalConnected)
		{
			finishPayPalConnect(true);
		}
		else
		{
			finishPayPalConnect(false);
		}   
	}   
	
	/**
	 * The returned intent has no extras. ActivityCompat.finishAfterTransition plays the exit
	 * transition on API 21 and up and simply finishes on older versions.
	 */
	public void finishPayPalConnect(boolean okResult)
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
