/*
 * Shows an editing screen where the user switches internal and international shipping on or off
 * and types a whole-number price for each, then returns the chosen options to the caller. onCreate
 * reads the incoming list from the "extraShippingOptions" extra, wires the header, the two toggle
 * rows and the two price fields, then calls updateShippingOptions to set checkboxes, currency
 * labels, prices and panels from that list. Toggle clicks and price edits call checkSave, which
 * only recolours the save label. clickSave tests the same rule and calls
 * finishEditShippingOptions, which builds fresh ShippingOption objects from the fields and returns
 * them with RESULT_OK under the same extra key. The two enable flags and the two price fields are
 * the state all of these methods read.
 */
package com.dalvenia.android.shippingoptions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Slide;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

public class EditShippingOptions extends Activity {

    /**
     * Lets the anonymous click listeners pass this Activity to methods that take a Context or
     * Activity.
     */
    private Activity activity = this;

    private Resources res;

    private RelativeLayout backLayout;
    private ImageView backButton;
    private TextView save;

    private RelativeLayout internalShippingButton;
    private RelativeLayout internationalShippingButton;

    private ImageView internalShippingCB;
    private ImageView internationalShippingCB;
    private TextView internalShippingCurrency;
    private TextView internationalShippingCurrency;
    private TextView internalShippingPrice;
    private TextView internationalShippingPrice;

    /**
     * Both flags start false; updateShippingOptions sets one to true for each matching entry, and
     * clickOnShippingOption inverts it. checkSave, clickSave and finishEditShippingOptions only
     * look at an option whose flag is true.
     */
    private boolean internalShippingEnable = false;
    private boolean internationalShippingEnable = false;

    /**
     * Set from the launching intent; stays null when the intent has no extras.
     */
    private ArrayList<ShippingOption> shippingOptions = null;

    private ExpandableLayout internalShippingPriceLayout;
    private ExpandableLayout internationalShippingPriceLayout;

    /**
     * Cleared for the length of clickOnShippingOption and set again at its end; the two row
     * listeners ignore taps while it is false.
     */
    boolean canClick = true;

    /**
     * On Lollipop and later, slides the screen in from the right. It must run before
     * setContentView, because requestFeature is not allowed once content has been added. Any
     * exception is dropped and the screen opens without the transition.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig to the base context's resources
        // before the layout is inflated, so the inflated views and later getString calls resolve
        // against it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        setupWindowAnimations();
        setContentView(R.layout.edit_shipping_options_layout);
        Utilities.handleWindow(this, getWindow());
        // Without extras, finish() is called but onCreate still runs to the end;
        // updateShippingOptions then gets null and leaves both options unchecked.
        if (getIntent().getExtras() != null) {
            shippingOptions = getIntent().getParcelableArrayListExtra("extraShippingOptions");
        } else {
            finish();
        }

        res = getResources();

        View barHeaderLayout = findViewById(R.id.barHeaderLayout);
        //set title
        TextView title = (TextView) barHeaderLayout.findViewById(R.id.title);
        title.setText(getString(R.string.shipping_options));
        //set sub title
        TextView subTitle = (TextView) barHeaderLayout.findViewById(R.id.subTitle);
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setText(getString(R.string.edit_shipping_options_expand));
        //set bar button
        save = (TextView) barHeaderLayout.findViewById(R.id.barButton);
        save.setVisibility(View.VISIBLE);
        // Save starts grey; updateShippingOptions makes the final colour choice once the incoming
        // options are applied.
        enableSave(false);

        // The click always reaches clickSave, because enableSave only changes the text colour and
        // never disables the view.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSave();
            }
        });

        //back button
        backButton = (ImageView) barHeaderLayout.findViewById(R.id.backButton);
        // Tints the white left-arrow drawable with the primary colour before it is used as the
        // back button background.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));
        backLayout = (RelativeLayout) barHeaderLayout.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, which finishes without calling setResult, so the
                // caller gets the default cancelled result.
                onBackPressed();
            }
        });

        internalShippingButton = (RelativeLayout) findViewById(R.id.internalShippingButton);
        internalShippingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the tap while a previous toggle is still being handled.
                if (canClick) {
                    clickOnShippingOption(activity, ShippingOption.TYPE_INTERNAL_SHIPPING);
                }
            }
        });
        internationalShippingButton = (RelativeLayout) findViewById(R.id.internationalShippingButton);
        internationalShippingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick) {
                    clickOnShippingOption(activity, ShippingOption.TYPE_INTERNATIONAL_SHIPPING);
                }
            }
        });
        internalShippingCB = (ImageView) findViewById(R.id.internalShippingCheckbox);
        internationalShippingCB = (ImageView) findViewById(R.id.internationalShippingCheckbox);

        internalShippingCurrency = (TextView) findViewById(R.id.internalShippingCurrency);
        internationalShippingCurrency = (TextView) findViewById(R.id.internationalShippingCurrency);

        internalShippingPrice = (TextView) findViewById(R.id.internalShippingPrice);
        // A non-empty price is drawn at 25sp on one line; an empty field falls back to 15sp on up
        // to two lines. Programmatic setText in updateShippingOptions also fires this watcher.
        internalShippingPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Utilities.isNotEmpty(s.toString())) {
                    internalShippingPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                    internalShippingPrice.setMaxLines(1);
                } else {
                    internalShippingPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    internalShippingPrice.setMaxLines(2);
                }
                // Runs on every edit, so the save colour follows the typed value.
                checkSave();
            }
        });

        internationalShippingPrice = (TextView) findViewById(R.id.internationalShippingPrice);
        internationalShippingPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Utilities.isNotEmpty(s.toString())) {
                    internationalShippingPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                    internationalShippingPrice.setMaxLines(1);
                } else {
                    internationalShippingPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    internationalShippingPrice.setMaxLines(2);
                }
                checkSave();
            }
        });

        internalShippingPriceLayout = (ExpandableLayout) findViewById(R.id.internalShippingPriceLayout);
        // Both price panels start collapsed; updateShippingOptions expands the panel of each
        // option present in the incoming list.
        internalShippingPriceLayout.setExpanded(false);
        internalShippingPriceLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {

            }
        });

        internationalShippingPriceLayout = (ExpandableLayout) findViewById(R.id.internationalShippingPriceLayout);
        internationalShippingPriceLayout.setExpanded(false);
        internationalShippingPriceLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {

            }
        });

        //update UI
        updateShippingOptions(this, shippingOptions);

        // White while the screen is open; finishEditShippingOptions turns it transparent before
        // leaving and back to white if it stays.
        try {
            getWindow().getDecorView().setBackgroundResource(R.color.white);
        } catch (Exception ignored) {
        }
    }


    /**
     * Flips one option: updates the checkbox image, toggles its price panel, inverts its flag,
     * then recomputes the save colour. Any type other than TYPE_INTERNAL_SHIPPING or
     * TYPE_INTERNATIONAL_SHIPPING only recomputes the save colour.
     */
    public void clickOnShippingOption(Context context, int type) {
        // The checkbox image is chosen from the state before the flip: an option that was on gets
        // the hollow image, and one that was off gets the filled one.
        canClick = false;
        switch (type) {
            case ShippingOption.TYPE_INTERNAL_SHIPPING:
                //internal
                if (internalShippingEnable) {
                    //disable
                    internalShippingCB.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.checkbox_off_hollow_white));
                } else {
                    //enable
                    internalShippingCB.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.checkbox_on_full_white));
                }
                // Toggling the panel next to the flag flip keeps the panel open exactly when the
                // option is on, as long as the two started in step.
                internalShippingPriceLayout.toggle();
                internalShippingEnable = !internalShippingEnable;
                break;
            case ShippingOption.TYPE_INTERNATIONAL_SHIPPING:
                //international
                if (internationalShippingEnable) {
                    //disable
                    internationalShippingCB.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.checkbox_off_hollow_white));
                } else {
                    //enable
                    internationalShippingCB.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.checkbox_on_full_white));
                }
                internationalShippingPriceLayout.toggle();
                internationalShippingEnable = !internationalShippingEnable;
                break;
        }
        // Runs after the flag has flipped, so the colour reflects the new state.
        checkSave();
        canClick = true;
    }

    /**
     * Resets both checkboxes to off and both currency labels to the stored currency, then applies
     * each non-null entry whose type is internal or international. Entries of type -1 or
     * TYPE_MEET_IN_PERSON match no case and are skipped. Flags are only ever set true here, never
     * reset. With a repeated type, the later entry's currency and price overwrite the earlier one.
     * Save is coloured active only if at least one entry matched.
     */
    public void updateShippingOptions(Context context, ArrayList<ShippingOption> shippingOptions) {

        internalShippingCB.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.checkbox_off_hollow_white));
        internationalShippingCB.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.checkbox_off_hollow_white));

        //update currency
        Currency currency = MySharedPreferences.getCurrency(context);
        // A zero-amount Price is built only to render the stored currency's label.
        internalShippingCurrency.setText(Utilities.getCurrencyView(new Price(0, currency)));
        internationalShippingCurrency.setText(Utilities.getCurrencyView(new Price(0, currency)));

        boolean canSave = false;

        if (shippingOptions != null && shippingOptions.size() > 0) {
            for (int i = 0; i < shippingOptions.size(); i++) {
                ShippingOption shippingOption = shippingOptions.get(i);
                if (shippingOption != null && shippingOption.getType() != -1) {
                    switch (shippingOption.getType()) {
                        case ShippingOption.TYPE_INTERNAL_SHIPPING:
                            //internal
                            internalShippingCB.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.checkbox_on_full_white));
                            internalShippingCurrency.setText(Utilities.getCurrencyView(shippingOption.getPrice()));
                            // The amount is shown only when the price exists and is at least 0, so
                            // an amount of -1 leaves the field empty.
                            if (shippingOption.getPrice() != null && shippingOption.getPrice().getAmount() > -1) {
                                // This setText fires the watcher, whose checkSave runs before
                                // internalShippingEnable is set two lines below; the enableSave at
                                // the end of the method sets the final colour.
                                internalShippingPrice.setText(String.valueOf(shippingOption.getPrice().getAmount()));
                            }
                            internalShippingEnable = true;
                            internalShippingPriceLayout.setExpanded(true);
                            canSave = true;
                            break;
                        case ShippingOption.TYPE_INTERNATIONAL_SHIPPING:
                            //international
                            internationalShippingCurrency.setText(Utilities.getCurrencyView(shippingOption.getPrice()));
                            internationalShippingCB.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.checkbox_on_full_white));
                            if (shippingOption.getPrice() != null && shippingOption.getPrice().getAmount() > -1) {
                                internationalShippingPrice.setText(String.valueOf(shippingOption.getPrice().getAmount()));
                            }
                            internationalShippingEnable = true;
                            internationalShippingPriceLayout.setExpanded(true);
                            canSave = true;
                            break;
                    }
                }
            }
        }
        enableSave(canSave);
    }

    /**
     * Active when any option that is on has an empty or all-digit price. For example, internal on
     * with "12a" and international off gives grey. Internal on with an empty field gives active,
     * which finishEditShippingOptions later rejects with a dialog.
     */
    public void checkSave() {
        enableSave((internalShippingEnable && (!Utilities.isNotEmpty(internalShippingPrice.getText().toString()) || Utilities.containOnlyDigits(internalShippingPrice.getText().toString())))
                || (internationalShippingEnable && (!Utilities.isNotEmpty(internationalShippingPrice.getText().toString()) || Utilities.containOnlyDigits(internationalShippingPrice.getText().toString()))));
    }

    /**
     * Changes only the colour: a colour state list when active, flat light gray when not.
     */
    public void enableSave(boolean isEnable) {
        if (isEnable) {
            save.setTextColor(getResources().getColorStateList(R.drawable.color_primary_and_transparent));
        } else {
            save.setTextColor(getResources().getColor(R.color.light_gray));
        }
    }

    public void clickSave() {

        boolean canSave = false;
        // Same rule as checkSave. It fails when no option is on, or when every option that is on
        // holds non-digit text; the user then sees the crouton.
        if ((internalShippingEnable && (!Utilities.isNotEmpty(internalShippingPrice.getText().toString()) || Utilities.containOnlyDigits(internalShippingPrice.getText().toString())))
                || (internationalShippingEnable && (!Utilities.isNotEmpty(internationalShippingPrice.getText().toString()) || Utilities.containOnlyDigits(internationalShippingPrice.getText().toString())))) {
            canSave = true;
        }

        if (canSave) {
            finishEditShippingOptions(activity);
        } else {
            inputNotCompletedCrouton(activity);
        }
    }

    public void inputNotCompletedCrouton(final Activity activity) {
        // Any exception while building or showing the crouton is dropped, so the tap has no
        // visible effect.
        try {
            MiniCrouton aCrouton = new MiniCrouton();
            aCrouton.setDuration(MiniCrouton.DURATION_DEFAULT);
            aCrouton.setText(getString(R.string.please_select_at_least_one_shipping_option));
            Utilities.showCroutonAlert(activity, aCrouton);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the exit transition before finishing; no result is set here.
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Checks each option that is on again and requires a non-empty all-digit price that
     * Integer.parseInt accepts. Only when both checks pass is the new list returned and the screen
     * closed; otherwise a dialog names the option that failed and the screen stays open.
     */
    public void finishEditShippingOptions(Context context) {
        try {
            // Turned transparent before the exit transition; it is restored to white below if the
            // screen does not close.
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        } catch (Exception ignored) {
        }
        // A flag stays true for a disabled option. It becomes false only for an enabled option
        // whose price is empty, contains non-digits or cannot be parsed.
        boolean canSaveInternal = true;
        boolean canSaveInternational = true;
        //internal
        ArrayList<ShippingOption> newOptions = new ArrayList<ShippingOption>();
        if (internalShippingEnable) {
            if (Utilities.isNotEmpty(internalShippingPrice.getText().toString())
                    && Utilities.containOnlyDigits(internalShippingPrice.getText().toString())) {
                ShippingOption shippingOption = new ShippingOption();
                shippingOption.setType(ShippingOption.TYPE_INTERNAL_SHIPPING);
                Price price = new Price();
                try {
                    // If parsing throws, for example on 3000000000 which is beyond int range, the
                    // option is left out of newOptions and canSaveInternal becomes false.
                    price.setAmount(Integer.parseInt(internalShippingPrice.getText().toString()));
                    Currency currency = MySharedPreferences.getCurrency(context);
                    // Clears media and description on the currency object fetched from preferences
                    // before it is attached to the price.
                    currency.setMedia(null);
                    currency.setDescription(null);
                    price.setCurrencyObject(currency);
                    shippingOption.setPrice(price);
                    newOptions.add(shippingOption);
                } catch (Exception ignored) {
                    canSaveInternal = false;
                }
            } else {
                canSaveInternal = false;
            }
        }

        //international
        if (internationalShippingEnable) {
            if (Utilities.isNotEmpty(internationalShippingPrice.getText().toString())
                    && Utilities.containOnlyDigits(internationalShippingPrice.getText().toString())) {
                ShippingOption shippingOption = new ShippingOption();
                shippingOption.setType(ShippingOption.TYPE_INTERNATIONAL_SHIPPING);
                Price price = new Price();
                try {
                    // If parsing throws, for example on a value beyond int range, the option is
                    // left out and canSaveInternational becomes false.
                    price.setAmount(Integer.parseInt(internationalShippingPrice.getText().toString()));
                    Currency currency = MySharedPreferences.getCurrency(context);
                    currency.setMedia(null);
                    currency.setDescription(null);
                    price.setCurrencyObject(currency);
                    shippingOption.setPrice(price);
                    newOptions.add(shippingOption);
                } catch (Exception ignored) {
                    canSaveInternational = false;
                }
            } else {
                canSaveInternational = false;
            }
        }

        // A disabled option leaves its flag true, so only an enabled option with a bad price
        // blocks the save. For example, internal "500" with international on but empty gives
        // canSaveInternational false, and the international dialog is shown.
        if (canSaveInternal && canSaveInternational) {
            //save
            Intent intent = new Intent();
            // Returned under the same key the list arrived with, so the caller reads its input and
            // output from one extra name.
            intent.putExtra("extraShippingOptions", newOptions);
            setResult(Activity.RESULT_OK, intent);
            ActivityCompat.finishAfterTransition(this);
        } else {
            // Both failed gives one dialog listing both messages on separate lines; otherwise only
            // the failed option's message is shown.
            if (!canSaveInternal && !canSaveInternational) {
                Utilities.showRegularDialog(getString(R.string.shipping_options), getString(R.string.set_price_for_internal_shipping) + "\n" + getString(R.string.set_price_for_international_shipping), getString(R.string.ok), context);
            } else if (!canSaveInternal) {
                Utilities.showRegularDialog(getString(R.string.shipping_options), getString(R.string.set_price_for_internal_shipping), getString(R.string.ok), context);
            } else {
                Utilities.showRegularDialog(getString(R.string.shipping_options), getString(R.string.set_price_for_international_shipping), getString(R.string.ok), context);
            }
            try {
                getWindow().getDecorView().setBackgroundResource(R.color.white);
            } catch (Exception ignored) {
            }
        }
    }
}
