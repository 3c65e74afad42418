/*
 * Add-or-edit screen for one shipping address. onCreate reads an Address and a mode from the
 * launching intent, wires the header's back and save actions and the country row, and fills the
 * form only when mode is 1. The single `address` field is shared by all steps: a country picked in
 * a separate screen is stored on it via onActivityResult, and checkInputBeforeSave copies valid
 * form values onto it. When every check passes, the same object goes to SetShippingAddressTask,
 * which posts it to the server on a background thread. If the server reports success, the screen
 * finishes with RESULT_OK; every other exit, including back, finishes with RESULT_CANCELED.
 */
package com.dalvenia.android.shippingaddresses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Address;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.settings.SettingsUtilities;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.HashMap;
import java.util.Map;

public class EditShippingAddress extends Activity {

    private Activity activity = EditShippingAddress.this;
    private MyProgressDialog myProgressDialog = null;
    /**
     * Shared by the save button and the country row, so one debounce window covers both. A click
     * counts only if more than 1000 ms have passed since the last accepted click on either. For
     * example, save at t=5000 then country at t=5600 gives 600, so the country click is dropped.
     */
    private long lastClickTime = 0;

    private ImageView backButton;
    private TextView save;
    private RelativeLayout backLayout;
    private RelativeLayout countryLayout;
    private EditText firstName, lastName, phone;
    private TextView country;
    private EditText addressET, city, state, postalCode;

    /**
     * Starts as an empty Address in onCreate and is replaced by the intent's address only if that
     * one has an id other than -1. Validation writes into it, and the save task receives this same
     * instance.
     */
    private Address address = null;
    // 0: Add - 1: Edit
    private int mode = 0;

    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);

                // requestFeature must run before any content is set, which is why onCreate calls
                // this ahead of setContentView. Any exception is swallowed, so the screen simply
                // opens without the slide.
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

        // Applies the configuration from Utilities.getConfig before the layout is inflated, so the
        // layout and later getString calls resolve with it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(EditShippingAddress.this), getBaseContext().getResources().getDisplayMetrics());

        // General
        setupWindowAnimations();
        setContentView(R.layout.edit_shipping_address_layout);
        Utilities.handleWindow(activity, this.getWindow());

        address = new Address();
        if (getIntent().getExtras() != null) {
            Parcelable parcelable = getIntent().getParcelableExtra("extraAddress");
            Address value = null;
            if (parcelable != null) {
                value = (Address) parcelable;
            }
            // An id of -1 is treated as "no real address", so the empty default is kept.
            if (value != null && value.getId() != -1) {
                address = value;
            }
            // A missing mode extra falls back to 0 (add).
            mode = getIntent().getIntExtra("extraMode", 0);
        } else {
            // finish() does not return, so the rest of onCreate still runs without extras, keeping
            // the empty address and mode 0.
            finish();
        }

        // Created once here; SetShippingAddressTask shows it in onPreExecute and dismisses it in
        // onPostExecute.
        myProgressDialog = new MyProgressDialog(EditShippingAddress.this, false);

        // Layout style
        View view = findViewById(R.id.barHeaderLayout);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getString(R.string.shipping_address));

        backButton = (ImageView) view.findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(EditShippingAddress.this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), EditShippingAddress.this, R.drawable.left_arrow_white)));
        backLayout = (RelativeLayout) view.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishEditShippingAddress(false);
            }
        });

        save = (TextView) view.findViewById(R.id.barButton);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentClickTime = System.currentTimeMillis();
                // Debounce: a second tap within 1000 ms of the last accepted click does nothing,
                // so rapid taps cannot start two save requests.
                if ((currentClickTime - lastClickTime) > 1000L) {
                    lastClickTime = currentClickTime;
                    checkInputBeforeSave(activity);
                }
            }
        });
        // Must run before updateUIByShippingAddress and before any save click, because it assigns
        // the EditText fields that both use.
        initUI();
        countryLayout = (RelativeLayout) findViewById(R.id.countryLayout);
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentClickTime = System.currentTimeMillis();
                if ((currentClickTime - lastClickTime) > 1000L) {
                    lastClickTime = currentClickTime;

                    // The current country, or null when none is set, is handed to the picker. A
                    // chosen country returns through onActivityResult.
                    Country currentCountry = null;
                    if (address != null) {
                        currentCountry = address.getCountry();
                    }
                    SettingsUtilities.openCountries(EditShippingAddress.this, currentCountry, Country.STYLE_ISO);
                }
            }
        });
        ImageView rightArrow = (ImageView) findViewById(R.id.rightArrow);
        rightArrow.setImageBitmap(IconColorChanger.getBitmapByColor(getResources().getColor(R.color.medium_light_gray), EditShippingAddress.this, R.drawable.arrow_right_full_white));

        try {
            // White while the screen is shown; finishEditShippingAddress switches this to
            // transparent before the exit transition.
            getWindow().getDecorView().setBackgroundResource(R.color.white);
        } catch (Exception e) {
        }

        // Only edit mode pre-fills the form. In add mode the fields start blank, even if the
        // intent carried an address with a valid id.
        if (mode == 1) {
            updateUIByShippingAddress(EditShippingAddress.this, address);
        }


    }

    /**
     * Binds the form fields. Each EditText gets a watcher that resets its hint colour to
     * light_gray after any edit, undoing the color_tertiary that checkInputBeforeSave sets on a
     * field that failed. The country TextView gets no watcher, since it is only set from code.
     */
    public void initUI() {
        firstName = (EditText) findViewById(R.id.firstName);
        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                firstName.setHintTextColor(getResources().getColor(R.color.light_gray));
            }
        });

        lastName = (EditText) findViewById(R.id.lastName);
        lastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lastName.setHintTextColor(getResources().getColor(R.color.light_gray));
            }
        });

        phone = (EditText) findViewById(R.id.phone);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phone.setHintTextColor(getResources().getColor(R.color.light_gray));
            }
        });

        country = (TextView) findViewById(R.id.country);

        addressET = (EditText) findViewById(R.id.address);
        addressET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                addressET.setHintTextColor(getResources().getColor(R.color.light_gray));
            }
        });

        city = (EditText) findViewById(R.id.city);
        city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                city.setHintTextColor(getResources().getColor(R.color.light_gray));
            }
        });

        state = (EditText) findViewById(R.id.state);
        state.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                state.setHintTextColor(getResources().getColor(R.color.light_gray));
            }
        });

        postalCode = (EditText) findViewById(R.id.postalCode);
        postalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                postalCode.setHintTextColor(getResources().getColor(R.color.light_gray));
            }
        });

    }

    /**
     * Copies only non-empty values into the fields, so a blank value leaves whatever text a field
     * already has. The country label is always overwritten, with an empty string when there is no
     * country or no name. An exception stops the copy at that point and is swallowed, leaving the
     * later fields untouched.
     */
    public void updateUIByShippingAddress(Context context, Address address) {
        if (address != null) {
            try {
                if (Utilities.isNotEmpty(address.getFirstName())) {
                    firstName.setText(address.getFirstName());
                }
                if (Utilities.isNotEmpty(address.getLastName())) {
                    lastName.setText(address.getLastName());
                }
                if (Utilities.isNotEmpty(address.getPhone())) {
                    phone.setText(address.getPhone());
                }
                Country c = address.getCountry();
                if (c != null && Utilities.isNotEmpty(c.getName())) {
                    country.setText(c.getName());
                } else {
                    country.setText("");
                }
                if (Utilities.isNotEmpty(address.getAddress())) {
                    addressET.setText(address.getAddress());
                }
                if (Utilities.isNotEmpty(address.getCity())) {
                    city.setText(address.getCity());
                }
                if (Utilities.isNotEmpty(address.getState())) {
                    state.setText(address.getState());
                }
                if (Utilities.isNotEmpty(address.getPostalCode())) {
                    postalCode.setText(address.getPostalCode());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null country or one with id -1 is ignored, so the earlier selection stays both on the
     * address and on screen. Otherwise the country is stored on the shared address, which is what
     * checkInputBeforeSave checks.
     */
    public void updateCountry(Context context, Country c) {
        try {
            if (c != null && c.getId() != -1) {
                address.setCountry(c);
                if (Utilities.isNotEmpty(c.getName())) {
                    country.setText(c.getName());
                } else {
                    country.setText("");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks every field in one pass rather than stopping at the first failure, so all failing
     * fields are marked at once. Each value that passes is written into `address` right away, even
     * if the form as a whole fails. Names need at least 2 characters; the other text fields only
     * need to be non-empty per Utilities.isNotEmpty; the country needs an id other than -1. Only
     * when all eight pass is the save task started.
     */
    public void checkInputBeforeSave(Activity activity) {
        try {
            // COLOR
            Resources resources = activity.getResources();
            // VALUE
            String firstNameS = firstName.getText().toString();
            String lastNameS = lastName.getText().toString();
            String phoneS = phone.getText().toString();
            String addressS = addressET.getText().toString();
            String cityS = city.getText().toString();
            String stateS = state.getText().toString();
            String postalCodeS = postalCode.getText().toString();

            boolean isFirstNameLengthOk = false;
            boolean isLastNameLengthOk = false;
            boolean isPhoneLengthOk = false;
            boolean isAddressLengthOk = false;
            boolean isCityLengthOk = false;
            boolean isStateLengthOk = false;
            boolean isPostalCodeLengthOk = false;
            boolean isCountryOk = false;

            // For example, "Jo" (length 2) passes, while "J" fails and turns the hint colour to
            // color_tertiary.
            if (Utilities.isNotEmpty(firstNameS) && (firstNameS.length() >= 2)) {
                isFirstNameLengthOk = true;
                address.setFirstName(firstNameS);
            } else {
                firstName.setHintTextColor(resources.getColor(R.color.color_tertiary));
            }

            if (Utilities.isNotEmpty(lastNameS) && (lastNameS.length() >= 2)) {
                isLastNameLengthOk = true;
                address.setLastName(lastNameS);
            } else {
                lastName.setHintTextColor(resources.getColor(R.color.color_tertiary));
            }

            if (Utilities.isNotEmpty(phoneS)) {
                isPhoneLengthOk = true;
                address.setPhone(phoneS);
            } else {
                phone.setHintTextColor(resources.getColor(R.color.color_tertiary));
            }

            if (Utilities.isNotEmpty(addressS)) {
                isAddressLengthOk = true;
                address.setAddress(addressS);
            } else {
                addressET.setHintTextColor(resources.getColor(R.color.color_tertiary));
            }

            if (Utilities.isNotEmpty(cityS)) {
                isCityLengthOk = true;
                address.setCity(cityS);
            } else {
                city.setHintTextColor(resources.getColor(R.color.color_tertiary));
            }

            if (Utilities.isNotEmpty(stateS)) {
                isStateLengthOk = true;
                address.setState(stateS);
            } else {
                state.setHintTextColor(resources.getColor(R.color.color_tertiary));
            }

            if (Utilities.isNotEmpty(postalCodeS)) {
                isPostalCodeLengthOk = true;
                address.setPostalCode(postalCodeS);
            } else {
                postalCode.setHintTextColor(resources.getColor(R.color.color_tertiary));
            }

            // Country is not read from the form: it is valid only if updateCountry or the incoming
            // intent set a country with a real id.
            if (address != null && address.getCountry() != null && address.getCountry().getId() != -1) {
                isCountryOk = true;
            }

            if (isFirstNameLengthOk && isLastNameLengthOk && isPhoneLengthOk && isAddressLengthOk && isCityLengthOk && isStateLengthOk && isPostalCodeLengthOk && isCountryOk) {
                launchSetShippingAddressTask(activity, address);
            } else {
                // If all text fields pass, the country must be what failed, so the more specific
                // "select country" message is shown instead of the generic one.
                if (isFirstNameLengthOk && isLastNameLengthOk && isPhoneLengthOk && isAddressLengthOk && isCityLengthOk && isStateLengthOk && isPostalCodeLengthOk) {
                    formNotCompletedCrouton(activity, getString(R.string.select_country));
                } else {
                    formNotCompletedCrouton(activity, getString(R.string.esa_one_or_more_details_are_missing));
                }
            }
        } catch (Exception e) {
            Utilities.logCat("checkInputBeforeSave", e);
        }
    }

    public void launchSetShippingAddressTask(Context context, Address address) {
        SetShippingAddressTask setShippingAddressTask = new SetShippingAddressTask(context, address);
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queueing on the default serial executor.
        setShippingAddressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result for request code 1700 is handled; the returned "country" extra
        // goes through updateCountry's id check.
        if (requestCode == 1700 && resultCode == Activity.RESULT_OK) {
            try {
                updateCountry(EditShippingAddress.this, (Country) intent.getParcelableExtra("country"));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishEditShippingAddress(false);
    }

    /**
     * Both back paths pass false and only a successful server save passes true, so RESULT_OK tells
     * the caller the address list changed. The background is made transparent first, and
     * ActivityCompat.finishAfterTransition plays the exit transition where supported and otherwise
     * just finishes.
     */
    public void finishEditShippingAddress(boolean isRefresh) {
        try {
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        } catch (Exception e) {
        }

        Intent intent = new Intent();
        if (isRefresh) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Shows a short in-app alert via Utilities.showCroutonAlert. Failures are swallowed, so the
     * user may see nothing.
     */
    public void formNotCompletedCrouton(Activity activity, String message) {
        try {
            MiniCrouton crouton = new MiniCrouton();
            crouton.setDuration(MiniCrouton.DURATION_DEFAULT);
            crouton.setText(message);
            Utilities.showCroutonAlert(activity, crouton);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clears queued croutons so none is shown after this activity is gone.
            Crouton.cancelAllCroutons();
        } catch (Exception e) {
        }
    }

    /**
     * Inner class, so it reads the outer `mode` and `myProgressDialog` and calls
     * finishEditShippingAddress directly.
     */
    public class SetShippingAddressTask extends AsyncTask<Void, Void, Map<String, Object>> {


        private Context context;
        private Address address;

        public SetShippingAddressTask(Context context, Address address) {
            this.context = context;
            this.address = address;
        }

        @Override
        protected void onPreExecute() {
            if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> result = null;
            try {
                Map<String, Object> fieldPairs = new HashMap<String, Object>();
                fieldPairs.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                fieldPairs.put("address", address);
                // Mode 0 (add) maps to actionType 1; any other mode maps to 2.
                fieldPairs.put("actionType", (mode == 0) ? 1 : 2);

                // Any exception from the call or from parsing is swallowed and leaves result null,
                // which onPostExecute reports as a server error with status 0.
                String serverResponse = ServerUtilities.callServer("setShippingAddress", "POST", null, context, true, fieldPairs);
                result = ParseUtilities.parseSetShippingAddress(context, serverResponse);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }

            // A null or empty map means the request or parse failed, and it is reported with
            // status 0.
            if (result != null && result.size() > 0) {
                int status = 0;
                try {
                    // If "status" is missing or not an Integer, the unboxing or cast throws and
                    // status stays 0.
                    status = (Integer) result.get("status");
                } catch (Exception e) {
                }


                int exceptReturn = Utilities.checkServerException(context, status);
                // A return of 1 from checkServerException is the only success path. Anything else
                // is handed to Utilities.serverException and the screen stays open.
                if (exceptReturn == 1) {
                    finishEditShippingAddress(true);
                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, 0);
            }
        }
    }
}
