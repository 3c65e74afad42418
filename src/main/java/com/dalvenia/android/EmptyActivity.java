/*
 * Shows an empty layout with the shared window setup, and overrides back handling with an empty
 * method so the back key never closes it.
 */
package com.dalvenia.android;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class EmptyActivity extends AppCompatActivity{
	
	private Activity activity = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_activity_layout);
		Utilities.handleWindow(activity, getWindow());
	}
	
	@Override
	public void onBackPressed(){}
}
