/*
 * Lets the user enter a sell price and an original price as whole numbers in the stored currency,
 * and returns both to the calling activity. onCreate loads the configuration and currency from
 * shared preferences and works out the rounded-up minimum sell amount. It then seeds both Price
 * objects from any intent extras and fills the fields through updateUI. onResume focuses one
 * field, once. The Save button runs clickSave, which checks the sell field and only on success
 * calls finishPrices; that method parses both fields back into the Price objects and sets them as
 * the OK result under the same extra keys that onCreate reads.
 */
package com.dalvenia.android.upload;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.ui.IconColorChanger;

public class Prices extends Activity
{
	//region Private Fields
	private Activity activity = this;
	private EditText sell, original;
	private TextView save;
	private TextView sellCurrency, originalCurrency;
	/**
	 * Starts as an empty Price, may be replaced by an intent extra in onCreate, and is the object
	 * returned by finishPrices.
	 */
	private Price sellPrice = new Price();
	private Price originalPrice = new Price();
	/**
	 * Cleared on the first onResume so the field focus and keyboard happen only once.
	 */
	private boolean firstTime = true;
	/**
	 * Set false by updateUI when a passed price has an amount other than -1; onResume uses both
	 * flags to choose which field to focus.
	 */
	private boolean sellEmpty = true;
	private boolean originalEmpty = true;
	private long lastClickTime = 0;
	private Configuration configuration = null;
	private Currency currency;
	/**
	 * Stays 0 unless both the currency and the minimum purchase price validate; it is used only in
	 * the hint text of clickSave. For example, a converted minimum of 4.2 becomes 5.
	 */
	private int minAmountPriceByCurrencyCeil = 0;
	private RelativeLayout backLayout;
	private ImageView backButton;
	//endregion

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Applies the configuration from Utilities.getConfig to the base resources before
		// setContentView, so the layout and strings loaded afterwards use it.
		this.getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), this.getBaseContext().getResources().getDisplayMetrics());
		// Must run before setContentView, because Window.requestFeature fails once content has
		// been added.
		setupWindowAnimations();
		setContentView(R.layout.prices_layout);
		Utilities.handleWindow(activity, getWindow());
		configuration = MySharedPreferences.getConfiguration(this);
		// Falls back to an empty Configuration so the later getPayPalMinPurchasePrice calls have
		// an object to use.
		if (configuration == null)
			configuration = new Configuration();
		currency = MySharedPreferences.getCurrency(this);
		if (Utilities.validateCurrency(currency) && Utilities.validatePrice(configuration.getPayPalMinPurchasePrice()))
		{
			minAmountPriceByCurrencyCeil = (int) Math.ceil(Utilities.getMinAmountPriceByCurrency(currency, configuration.getPayPalMinPurchasePrice()));
			Utilities.logCat("minAmountPriceByCurrencyCeil: " + minAmountPriceByCurrencyCeil);
		}

		// The currency is set only on the default prices; a Price taken from the extras below
		// keeps whatever currency it carries.
		sellPrice.setCurrencyObject(currency);
		originalPrice.setCurrencyObject(currency);

		// Each extra is read in its own try, so a failure or null on one leaves that price as the
		// default and does not affect the other.
		if (getIntent().getExtras() != null)
		{
			try
			{
				Price sp = getIntent().getParcelableExtra("extraSellPrice");
				if (sp != null)
					sellPrice = sp;
			}
			catch (Exception e) {}

			try
			{
				Price op = getIntent().getParcelableExtra("extraOriginalPrice");
				if (op != null)
					originalPrice = op;
			}
			catch (Exception e) {}

		}

		View headerView = findViewById(R.id.barHeaderLayout);
		TextView title = ((TextView) headerView.findViewById(R.id.title));
		title.setText(getString(R.string.price_and_offer));
		backButton = (ImageView) headerView.findViewById(R.id.backButton);
		backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(this.getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));
		// show back arrow
		backLayout = (RelativeLayout) headerView.findViewById(R.id.backLayout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
		// show save button
		save = ((TextView) headerView.findViewById(R.id.barButton));
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickSave();
			}
		});

		// A zero-amount price used only to draw the currency label; updateUI replaces the label
		// when the passed price has its own currency.
		Price price = new Price(0, currency);

		sellCurrency = ((TextView) findViewById(R.id.sellCurrency));
		sellCurrency.setText(Utilities.getCurrencyView(price));
		originalCurrency = ((TextView) findViewById(R.id.originalCurrency));
		originalCurrency.setText(Utilities.getCurrencyView(price));

		sell = ((EditText) findViewById(R.id.sell));
		original = ((EditText) findViewById(R.id.original));
		try
		{
			getWindow().getDecorView().setBackgroundResource(R.color.white); // remove black background
		}
		catch (Exception ex) {}
		updateUI(sellPrice, originalPrice);
	}

	/**
	 * Slide the activity in from the right when it is shown
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setupWindowAnimations()
	{
		// Content transitions need API 21 or later; on older versions the activity opens without
		// the slide.
		if (Build.VERSION.SDK_INT >= 21)
		{
			try
			{
				Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
				getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
				getWindow().setEnterTransition(slide);
				getWindow().setReenterTransition(null);
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Handle the Save button; finishes unless the sell price is empty or below the minimum
	 */
	public void clickSave()
	{
		// Stays true when the minimum price or the currency fails validation, so saving then goes
		// ahead with no minimum check.
		boolean validatedPrice = true;
		try
		{
			if (Utilities.isNotEmpty(sell.getText().toString()))
			{
				if (configuration != null)
				{
					Price minPayPalPurchaseLocalPrice = configuration.getPayPalMinPurchasePrice();

					if (Utilities.validatePrice(minPayPalPurchaseLocalPrice) && Utilities.validateCurrency(currency))
					{
						// parseInt throws on non-digit text or a number beyond int range; the
						// catch below turns that into a rejected save.
						Price amountPrice = new Price(Integer.parseInt(sell.getText().toString()), currency);
						validatedPrice = Utilities.validatePriceByMinPrice(amountPrice, minPayPalPurchaseLocalPrice);
						// For example, a minimum of 5 and a sign of "$" give the hint "5$.".
						String amountHint = minAmountPriceByCurrencyCeil + currency.getSign() + ".";
						if (!validatedPrice)
						{
							String s = getString(R.string.sell_price_is_not_valid) + " " + amountHint;
							inputNotCompletedCrouton(activity, s);
						}
					}
				}

			}
			else
			{
				// not completed
				validatedPrice = false;
				// An empty sell field always blocks saving and shows a prompt instead.
				inputNotCompletedCrouton(activity, getString(R.string.price_and_offer));
			}
		}
		catch (Exception e)
		{
			// e.g. a sell price beyond int range: the screen stays open instead of returning no price
			validatedPrice = false;
			inputNotCompletedCrouton(activity, getString(R.string.sell_price_is_not_valid));
		}

		if (validatedPrice)
			finishPrices();
	}

	/**
	 * Show a short alert with the given text
	 */
	public void inputNotCompletedCrouton(Activity activity, String text)
	{
		try
		{
			MiniCrouton crouton = new MiniCrouton();
			// Shown for 3000 ms.
			crouton.setDuration(3000);
			crouton.setText(text);
			Utilities.showCroutonAlert(activity, crouton);
		}
		catch (Exception e) {}
	}

	/**
	 * Update fields with item details
	 * 
	 * @param sellingPrice
	 * @param originalPrice
	 */
	public void updateUI(Price sellingPrice, Price originalPrice)
	{
		try
		{
			if (sellingPrice != null)
			{
				if (sellingPrice.getCurrencyObject() != null)
					sellCurrency.setText(Utilities.getCurrencyView(sellingPrice));
				// -1 means no amount, the same value finishPrices writes for a field that does not
				// parse. An amount of 25 puts "25" in the field and clears sellEmpty.
				if (sellingPrice.getAmount() != -1)
				{
					sell.setText(String.valueOf(sellingPrice.getAmount()));
					sellEmpty = false;
				}
			}
		}
		catch (Exception e) {}
		// A separate try, so a failure on the selling price still lets the original price be
		// filled.
		try
		{
			if (originalPrice != null)
			{
				if (originalPrice.getCurrencyObject() != null)
					originalCurrency.setText(Utilities.getCurrencyView(originalPrice));
				if (originalPrice.getAmount() != -1)
				{
					original.setText(String.valueOf(originalPrice.getAmount()));
					originalEmpty = false;
				}
			}
		}
		catch (Exception e) {}
	}

	/**
	 * On first show, set focus on the appropriate edittext and open the keyboard
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			if (firstTime)
			{
				firstTime = false;
				// The focus and keyboard request is posted to run 300 ms after this first resume.
				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{

						// Focuses original only when sell is empty but original has a value; in
						// every other case, including both empty, sell gets the focus.
						if ((sellEmpty) && !originalEmpty)
							showSoftKeyboard(true, original);
						else
							showSoftKeyboard(true, sell);
					}
				}, 300);

			}
		}
		catch (Exception e) {}
	}

	/**
	 * Show/hide the keyboard
	 */
	public void showSoftKeyboard(boolean show, View input)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		try
		{
			if (show)
			{
				// make sure input gets focus first
				if (input.requestFocus())
				{
					// fall back to the window's soft input mode
					if (inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT) == false)
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}
			}
			else
			{
				// HIDE_IMPLICIT_ONLY leaves the keyboard up if the user opened it explicitly.
				inputMethodManager.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Return to original activity after completion
	 */
	public void finishPrices()
	{
		try
		{
			// Reverses the white background set in onCreate before the exit transition runs.
			getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		}
		catch (Exception ex)
		{}

		Intent intent = new Intent();

		try
		{
			// Both the int and double amounts come from the same parsed int; an empty or
			// non-numeric original field becomes -1 in both.
			originalPrice.setAmount(java.lang.Integer.parseInt(original.getText().toString()));
			originalPrice.setAmountDouble(java.lang.Integer.parseInt(original.getText().toString()));
		}
		catch (Exception ex)
		{
			originalPrice.setAmount(-1);
			originalPrice.setAmountDouble(-1);
		}
		try
		{
			// When reached through clickSave, the sell field has already been checked as non-empty
			// and parseable.
			sellPrice.setAmount(java.lang.Integer.parseInt(sell.getText().toString()));
			sellPrice.setAmountDouble(java.lang.Integer.parseInt(sell.getText().toString()));
		}
		catch (Exception ex)
		{
			sellPrice.setAmount(-1);
			sellPrice.setAmountDouble(-1);
		}

		// Uses the same keys that onCreate reads, so the caller can pass this result straight back
		// in next time.
		intent.putExtra("extraOriginalPrice", originalPrice);
		intent.putExtra("extraSellPrice", sellPrice);
		setResult(RESULT_OK, intent);
		// Runs the exit transition before the activity finishes.
		ActivityCompat.finishAfterTransition(this);
	}

}
