/*
 * Keeps the user on a prompt until fine location permission is granted and the location service is
 * on, then closes itself. onCreate requests the permission and registers for the app's
 * location-enabled broadcast. The permission result, onResume and that broadcast all run
 * checkAndFinish, which refreshes the prompt and finishes once both conditions hold. The single
 * button sends the user to app settings while the permission is missing, and otherwise to enabling
 * the location service.
 */
package com.dalvenia.android;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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

public class LocationChecker extends Activity{
	
	public static String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
	
    private Activity activity = this;
    
    //Members
    private ImageView picture;
    private TextView title;
    private TextView text;
    private Button operationButton;
    private long lastClickTime = 0;
    
	/**
	 * requestFeature must run before setContentView, which onCreate keeps by calling this before
	 * setting the layout. Exceptions are ignored so the prompt opens without the slide.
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
    	
        super.onCreate(savedInstanceState);
        
        //Set Locale
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        
        //animation
        setupWindowAnimations();
        
        //Screen
        setContentView(R.layout.dialog_alert_layout);
        
        //window
        Utilities.handleWindow(activity, getWindow());
        
        //find all views by their id's
        picture = (ImageView)findViewById(R.id.picture);
        title = (TextView) findViewById(R.id.title);
        text = (TextView) findViewById(R.id.text);
        operationButton = (Button) findViewById(R.id.operationButton);
        operationButton.setOnClickListener (new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis();
    			// Taps less than 1000 ms after the last accepted one are dropped; for example,
    			// taps at 2000 and 2500 ms run the action once.
    			if (now - lastClickTime > 1000L) {
					lastClickTime = now;
					clickOnButtonOperation();
    			}
			}
        });
        
        //register
        try {
			// The ENABLE action is sent by LocationServiceChangedReceiver when providers change.
			// Registration failures are ignored, which is why onDestroy also guards
			// unregisterReceiver.
			registerReceiver(brLocationServiceEnable, new IntentFilter("com.dalvenia.android.BROADCAST_LOCATION_SERVICE_ENABLE"));
		} catch (Exception e) {
		}

        //request permission
        ActivityCompat.requestPermissions(activity, new String[]{PERMISSION}, 1);
	}
	
	@Override
	public void onBackPressed(){
		// Back always closes the prompt, even while the permission or the service is still off.
		finishLocationChecker();
	}
	
	public void updateUI(){
    	
    	//get resources
    	Resources resources = getResources();
    	
    	//check location service and permission
    	boolean[] status = checkLocationServiceAndPermissionLocal(activity);
    	
    	// Permission is checked before the service, so with both off the prompt asks for
    	// permission first. With both on, neither branch runs and the texts stay as they were.
    	if(!status[0]){
    		
    		picture.setBackgroundResource(R.drawable.server_status_location);
    		title.setText(resources.getString(R.string.server_status_location_permission_disable_title));
    		text.setText(resources.getString(R.string.server_status_location_permission_disable_message));
    		operationButton.setText(resources.getString(R.string.enable_location_permission));
    		
		}else if(!status[1]){
    		
    		picture.setBackgroundResource(R.drawable.server_status_location);
    		title.setText(resources.getString(R.string.server_status_location_service_disable_title));
    		text.setText(resources.getString(R.string.server_status_location_service_disable_message));
    		operationButton.setText(resources.getString(R.string.enable_location_service));
		}
	}
	
	public void clickOnButtonOperation(){
		
    	//check location service and permission
    	boolean[] status = checkLocationServiceAndPermissionLocal(activity);
		
    	// Follows the same order as updateUI, so the button does what its current label says.
    	if(!status[0]){
    		
    		Utilities.openApplicationSettings(activity);
    		
		}else if(!status[1]){
    		
			Utilities.enableLocationService(activity);
		}
	}
	
	public void clickOnButtonSubOperation(){
		Utilities.enableLocationService(activity);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks on every return to the screen, such as coming back from app or location
		// settings.
		checkAndFinish();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		try {
			unregisterReceiver(brLocationServiceEnable);
		} catch (Exception e) {
		}
	}

	/**
	 * Only the enable broadcast is registered, so the service being switched off while the prompt
	 * is open updates nothing until onResume.
	 */
	private final BroadcastReceiver brLocationServiceEnable = new BroadcastReceiver(){
          @Override
          public void onReceive(Context context, Intent intent){
        	  checkAndFinish();
          }
    };
	
	public void checkAndFinish(){
		updateUI();
		// Finishing depends on Utilities.checkLocationServiceAndPermission, not on the local
		// status array used for the texts.
		if(Utilities.checkLocationServiceAndPermission(activity)){
    		finishLocationChecker();
		}
	}
    
    public static boolean[] checkLocationServiceAndPermissionLocal(Activity activity){
    	// Index 0 holds the permission state and index 1 the service state. Permission counts as
    	// granted only when it is granted and no rationale is pending, and it is forced true below
    	// API 23, where runtime permissions do not exist.
    	boolean[] status = {false, false};
    	
    	//check location permission
        if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSION) && ActivityCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED){
        	//permission granted
        	status[0] = true;
        }
        //older and low API levels don't need Runtime permission all permissions are granted if they are declared in manifest
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
        	status[0] = true;
    	}
    	
    	//check location service
    	status[1]= Utilities.isLocationServiceEnabled(activity);
    	
    	return status;
	}
    
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode != 1) {
			return;
		}
		checkAndFinish();
	}
	
	public void finishLocationChecker(){
		ActivityCompat.finishAfterTransition(activity);
	}

}
