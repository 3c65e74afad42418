/*
 * An AutoCompleteTextView that draws its text in a regular font loaded from the app's bundled
 * assets, and whose empty replaceText override keeps the typed text when a suggestion is chosen.
 */
package com.dalvenia.android.hashtags;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.dalvenia.android.R;

public class HashtagAutoCompleteTextView extends AutoCompleteTextView {
	
	private Typeface regularTypeface = null;
	
	
	public HashtagAutoCompleteTextView(Context context) {

		this(context, null);
		
		init(context);
	}
	
	public HashtagAutoCompleteTextView(Context context, AttributeSet attrs) {

		// Passes the autoCompleteTextViewStyle theme attribute as the default style for this view.
		this(context, attrs, R.attr.autoCompleteTextViewStyle);
		
		init(context);
	}

	public HashtagAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	private void init(Context context) {
		regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/opensans-regular.ttf");

		setTypeface(regularTypeface);
	}
	
	@Override
	protected void replaceText(CharSequence text) {
		// Selecting a suggestion leaves the typed text untouched
	}
}
