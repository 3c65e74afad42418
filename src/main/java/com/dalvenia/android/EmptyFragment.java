package com.dalvenia.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment{
	
	/**
	 * Key under which newInstance stores the bar color in the arguments bundle.
	 */
	public static final String EXTRA_COLOR = "extraColor";
    
	//members
	private Context context;
	private Activity activity;
	
	//arguments
	private int color = Color.WHITE;
	
	// This event is fired 1st, before creation of fragment or any views.
    // The onAttach method is called when the Fragment instance is associated with an Activity.
    // This does not mean the Activity is fully initialized.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
	// newInstance constructor for creating fragment with arguments
	public static EmptyFragment newInstance(int barColor) {
		EmptyFragment fragment = new EmptyFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_COLOR, barColor);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout
		View view = inflater.inflate(R.layout.empty_fragment_layout, container, false);
		getArguments();
		//get necessary from activity
		activity = super.getActivity();
		//return inflated view
		return view;
	}
	
}
