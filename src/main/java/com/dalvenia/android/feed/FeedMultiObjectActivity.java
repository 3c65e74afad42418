/*
 * Hosts one FeedMultiObject fragment, built from the filter, caller code and header passed in the
 * starting intent, and passes results from screens it started on to that fragment. onCreate must
 * request the content-transition window feature before setContentView, then creates the fragment
 * and puts it in the frame container. onActivityResult later hands a returned Preferences or Place
 * to the same fragment through updatePreferences or updatePlace, and back presses finish through
 * the transition path so the exit animation can play.
 */
package com.dalvenia.android.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Filter;
import com.dalvenia.android.objects.Header;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.preferences.Preferences;

public class FeedMultiObjectActivity extends AppCompatActivity
{
	private Activity activity = this;
	private Filter filter = null;
	/**
	 * Stays -1 when the intent has no extras or no extraCalledFrom value, and goes to
	 * FeedMultiObject.newInstance as is.
	 */
	private int calledFrom = -1;
	private Header header = null;
	private FeedMultiObject feedMultiObject;
	
	private void setupWindowAnimations()
	{
		// Content transitions exist only from Lollipop, so older versions open without them; any
		// failure here is swallowed and onCreate carries on without the animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			try
			{
				Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
				getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
				getWindow().setEnterTransition(slide);
				// A null reenter transition means no animation when this activity comes back to
				// the front from one it launched.
				getWindow().setReenterTransition(null);
			}
			catch (Exception e)
			{
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupWindowAnimations();
		
		setContentView(R.layout.frame_in_activity_layout);
		
		Utilities.handleWindow(activity, getWindow());
		
		// Without extras all three fields keep their defaults (null, -1, null) and the fragment is
		// still built from them.
		if (getIntent().getExtras() != null)
		{
			filter = getIntent().getParcelableExtra("extraFilter");
			calledFrom = getIntent().getIntExtra("extraCalledFrom", -1);
			header = getIntent().getParcelableExtra("extraHeader");
		}
		
		feedMultiObject = FeedMultiObject.newInstance(calledFrom, filter, header);
		replaceFragment(feedMultiObject);
	}
	
	public void replaceFragment(Fragment replaceFragment)
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frameContainer, replaceFragment);
		transaction.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1500 expects a Preferences result and 1600 a Place result; other codes and
		// non-OK results are ignored.
		if (requestCode == 1500)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				Preferences preferences = data.getParcelableExtra("extraPreferences");
				
				if (preferences != null)
				{
					updatePreferences(preferences);
				}
			}
		}
		else if (requestCode == 1600)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				Place place = data.getParcelableExtra("extraPlace");
				
				if (place != null)
				{
					updatePlace(place);
				}
			}
		}
	}
	
	/**
	 * Does nothing until onCreate has created the fragment; exceptions thrown by the fragment are
	 * swallowed, as in updatePreferences.
	 */
	public void updatePlace(Place place)
	{
		try
		{
			if (feedMultiObject != null)
			{
				feedMultiObject.updatePlace(place);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public void updatePreferences(Preferences preferences)
	{
		try
		{
			if (feedMultiObject != null)
			{
				feedMultiObject.updatePreferences(preferences);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	@Override
	public void onBackPressed()
	{
		finishFeedMultiObjectActivity();
	}
	
	public void finishFeedMultiObjectActivity()
	{
		// finishAfterTransition plays the exit transition where the platform supports it and
		// otherwise simply finishes.
		ActivityCompat.finishAfterTransition(FeedMultiObjectActivity.this);
	}
}
