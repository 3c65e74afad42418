/*
 * Shows a full-screen alert chosen by a numeric server status passed in the launching intent, then
 * reacts to its two buttons. onCreate reads the status into serverStatus, updateUI picks the
 * picture and texts for it, and the click handlers switch on the same field to open the store,
 * start an email or close. Codes -8 and -4 can be dismissed with the back key or the secondary
 * action, while -3 and -2 offer only the main action. Both buttons share one click timer.
 */
package com.dalvenia.android;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

public class DialogAlert extends Activity{
	
    private Activity activity = this;
    /**
     * -1 means no status was delivered, and onCreate closes the screen when it stays -1.
     */
    private int serverStatus = -1;
    private int subStatus = -1;
    
    //Members
    private ImageView picture;
    private TextView title;
    private TextView text;
    private Button operationButton;
    private TextView subOperation;
    private long lastClickTime = 0;
    
	/**
	 * Window content transitions must be requested before setContentView, which is why onCreate
	 * calls this first. Failures are ignored so the screen still opens without the slide-up
	 * animation.
	 */
	private void setupWindowAnimations() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
				getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
				getWindow().setEnterTransition(slide);
				getWindow().setReenterTransition(null);
			} catch (Exception e) {
			}
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	setupWindowAnimations();
    	
        super.onCreate(savedInstanceState);
        
        //Set Locale
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        
        //Screen
        setContentView(R.layout.dialog_alert_layout);
        
        //window
        Utilities.handleWindow(activity, getWindow());
        
        //get data from launcher activity
    	Bundle savedData = getIntent().getExtras();
        if (savedData != null) {
        	// The status is read only when this key exists; otherwise serverStatus keeps -1 and
        	// the check below closes the screen.
        	if(savedData.containsKey("extraServerStatus")){
            	serverStatus = savedData.getInt("extraServerStatus", -1);
            	subStatus = savedData.getInt("extraSubStatus", -1);
        	}
    		if(serverStatus==-1){
    			//something is wrong
        		finishDialogAlert();
    		}
    	}else{
    		//something is wrong
    		finishDialogAlert();
    	}
        
        //find all views by their id's
        picture = (ImageView)findViewById(R.id.picture);
        title = (TextView) findViewById(R.id.title);
        text = (TextView) findViewById(R.id.text);
        operationButton = (Button) findViewById(R.id.operationButton);
        operationButton.setOnClickListener (new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis();
    			// lastClickTime is shared with the sub-operation handler. For example, a tap at
    			// 5000 ms sets it to 5000, and any tap on either button before 6001 ms is then
    			// ignored.
    			if (now - lastClickTime > 1000L) {
					lastClickTime = now;
					clickOnButtonOperation();
    			}
			}
        });
        subOperation = (TextView) findViewById(R.id.subOperation);
        subOperation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis();
    			if (now - lastClickTime > 1000L) {
					lastClickTime = now;
					clickOnButtonSubOperation();
    			}
			}
        });
        
        //update UI as per view status
        updateUI();
	}
	
	@Override
	public void onBackPressed(){
		// Only codes -8 and -4 may be left with the back key; for -3 and -2 the key does nothing
		// and the user stays on the alert.
		if(serverStatus==-8 || serverStatus==-4){
			finishDialogAlert();
		}
	}
	
	public void updateUI(){
    	//get resources
    	Resources resources = getResources();
    	
    	// Codes other than -8, -4, -3 and -2 leave the layout's default content untouched, and
    	// only -8 and -4 make the secondary text visible.
    	switch (serverStatus) {
    	case -8:
        	picture.setBackgroundResource(R.drawable.server_status_rate_us);
        	title.setText(resources.getString(R.string.server_status_rate_us_title));
        	text.setText(resources.getString(R.string.server_status_rate_us_message));
        	operationButton.setText(resources.getString(R.string.rate_now));
        	subOperation.setVisibility(View.VISIBLE);
        	subOperation.setText(resources.getString(R.string.maybe_later));
			break;	
		case -4:
        	picture.setBackgroundResource(R.drawable.server_status_version);
        	title.setText(resources.getString(R.string.server_status_new_version_title));
        	text.setText(resources.getString(R.string.server_status_new_version_message));
        	operationButton.setText(resources.getString(R.string.upgrade_now));
        	subOperation.setVisibility(View.VISIBLE);
        	subOperation.setText(resources.getString(R.string.maybe_later));
			break;	
		case -3:
        	picture.setBackgroundResource(R.drawable.server_status_version);
        	title.setText(resources.getString(R.string.server_status_force_upgrade_title));
        	text.setText(resources.getString(R.string.server_status_force_upgrade_message));
        	operationButton.setText(resources.getString(R.string.update_now));
			break;
		case -2:
        	picture.setBackgroundResource(R.drawable.server_status_user_inactive);
        	title.setText(resources.getString(R.string.server_status_user_inactive_title));
        	text.setText(resources.getString(R.string.server_status_user_inactive_message));
        	operationButton.setText(resources.getString(R.string.send_us_a_message));
			break;
		default:
			break;
		}
	}
	
	public void clickOnButtonOperation(){
		// Codes -8, -4 and -3 all open the store via openMarket, and -2 mails the address stored
		// in preferences.
		switch (serverStatus) {
		case -8:
		case -4:
		case -3:
			Utilities.openMarket(activity);
			break;
		case -2:
			String email = MySharedPreferences.getInfoEmail(activity);
			Utilities.mailTo(activity, email, null, null);
			break;
		default:
			break;
		}
	}
	
	public void clickOnButtonSubOperation(){
		// Only -8 and -4 close the alert from the secondary action, matching the codes whose
		// updateUI branch makes that text visible.
		switch (serverStatus) {
		case -8:
		case -4:
			finishDialogAlert();
			break;
		default:
			break;
		}
	}
	
	public void finishDialogAlert(){
		// finishAfterTransition plays the exit transition where the platform supports it before
		// finishing.
		ActivityCompat.finishAfterTransition(activity);
	}

}
