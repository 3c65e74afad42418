/*
 * Collects a country and a phone number as the phone-number step of sign-up and sends them to the
 * server. onCreate reads the calling source and a preselected country from the intent, loads the
 * stored configuration that supplies the phone regex, and wires the country picker and continue
 * controls. clickOnContinue validates the input, wraps it in an IdentificationObject and runs
 * IdentificationTask, which posts it to the identification endpoint off the main thread. When the
 * server replies with the proceed status, the task opens verification. The screen closes on the
 * back control, the back key, or the finish-identification broadcast, whose receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.dalvenia.android.signup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.settings.SettingsUtilities;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class Identification extends Activity {

    private MyProgressDialog myProgressDialog = null;
    private Activity activity = this;
    /**
     * Time of the last accepted tap on either the country picker or continue. Both listeners share
     * it, so a tap on one within a second of a tap on the other is also ignored.
     */
    private long lastClickTime = 0;

    private TextView countryCode, countryName;
    private EditText phoneNumber;

    private Configuration configuration;

    /**
     * Forwarded to the verification screen when the server lets the flow proceed; 9 is kept when
     * the intent does not set it.
     */
    private int calledFrom = 9;
    private Country country = null;

    /**
     * Closes this screen when the finish-identification broadcast arrives, so another component
     * can close it by sending that action; exceptions while finishing are swallowed.
     */
    private final BroadcastReceiver brFinish = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            try{
                finishIdentification();
            } catch (final Exception e){

            }
        }
    };

    /**
     * Must run before setContentView, because requestFeature is rejected after content is added;
     * failures are swallowed and the screen opens without the slide.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide transition = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(transition);
                getWindow().setReenterTransition(null);
            } catch (final Exception e) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig to the base context before inflation,
        // so the resources used below resolve against it.
        Context wrapperContext = getBaseContext();
        android.content.res.Configuration conf = Utilities.getConfig(Identification.this);
        wrapperContext.getResources().updateConfiguration(conf, wrapperContext.getResources().getDisplayMetrics());

        setupWindowAnimations();

        setContentView(R.layout.identification_layout);
        Utilities.handleWindow(activity, this.getWindow());

        myProgressDialog = new MyProgressDialog(this, false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.calledFrom = extras.getInt("extraCalledFrom", 9);

            country = getIntent().getParcelableExtra("country");
        }

        // A missing stored configuration is replaced with a default one, so clickOnContinue can
        // always call getPhoneNumberRegex on it.
        configuration = MySharedPreferences.getConfiguration(activity);
        if (configuration == null) {
            configuration = new Configuration();
        }

        // Header
        View headerView = (View) findViewById(R.id.barHeaderLayout);
        TextView title = (TextView) headerView.findViewById(R.id.title);
        title.setText(getString(R.string.enter_your_phone_number));
        TextView subTitle = (TextView) headerView.findViewById(R.id.subTitle);
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setText(getString(R.string.identification_explanation));
        ImageView backButton = (ImageView) headerView.findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));
        RelativeLayout backLayout = (RelativeLayout) headerView.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Header End

        countryCode = (TextView)findViewById(R.id.countryCode);
        countryName = (TextView)findViewById(R.id.countryName);

        // A preselected country fills the code and name labels; a null country leaves the layout's
        // own text.
        updateCountry(country);

        RelativeLayout countryCodeLayout = (RelativeLayout)findViewById(R.id.countryCodeLayout);
        countryCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 1000 ms after the last accepted tap are dropped. For example,
                // taps at 5000 ms and 5800 ms differ by 800, so the second is ignored, while one
                // at 6100 ms would be accepted.
                long clickTime = System.currentTimeMillis();
                if ((clickTime - lastClickTime) > 1000L) {
                    lastClickTime = clickTime;
                    SettingsUtilities.openCountries(activity, country, 2);
                    AnalyticsUtilities.logEvent(activity, "Sign Up Open Countries");
                }
            }
        });

        phoneNumber = (EditText)findViewById(R.id.phoneNumber);

        RelativeLayout continueLayout = (RelativeLayout)findViewById(R.id.continueLayout);
        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                if ((clickTime - lastClickTime) > 1000L) {
                    lastClickTime = clickTime;
                    clickOnContinue();
                }
            }
        });

        // The decor view is white while the screen is shown; finishIdentification turns it
        // transparent again before the exit transition.
        try {
            getWindow().getDecorView().setBackgroundResource(R.color.white);
        } catch (final Exception e) {

        }

        try {
            IntentFilter intentFilter = new IntentFilter("com.dalvenia.android.BROADCAST_FINISH_IDENTIFICATION");
            registerReceiver(brFinish, intentFilter);
        } catch (final Exception e) {

        }
    }

    /**
     * Sends the identification only when a country with a valid id is chosen and the trimmed
     * number matches the configuration's phone regex. Otherwise a three-second notice says details
     * are missing. The analytics event is logged on every call, whether or not anything is sent.
     */
    public void clickOnContinue(){
        if(phoneNumber != null){
            String phoneNumberString = phoneNumber.getText().toString().trim();

            boolean continueIdentification = true;

            if(!Country.isIdOK(country)
                    || !Utilities.checkRegexOnInput(configuration.getPhoneNumberRegex(), phoneNumberString)){
                continueIdentification = false;
            }

            if(continueIdentification){
                IdentificationObject identificationObject = new IdentificationObject();
                // Type 3: phone number identification
                identificationObject.setType(SignUpUtilities.TYPE_PHONE_NUMBER);
                IdentificationObject.IdentificationPhoneNumber identificationPhoneNumber = new IdentificationObject.IdentificationPhoneNumber();
                identificationPhoneNumber.setCountry(country);
                identificationPhoneNumber.setPhoneNumber(phoneNumberString);
                identificationObject.setObject(identificationPhoneNumber);
                launchIdentificationTask(activity, identificationObject);
            } else {
                formNotCompletedCrouton(activity, getString(R.string.identification_one_or_more_details_are_missing));
            }
        }

        AnalyticsUtilities.logEvent(activity, "Sign Up Continue Identification");
    }

    /**
     * Stores the country even when it is null. Each label changes only when its matching field
     * passes its Country check, so a partial country can leave an earlier code or name on screen.
     */
    public void updateCountry(Country targetCountry){
        this.country = targetCountry;
        if(Country.isPhoneCodeOK(country)){
            countryCode.setText(country.getPhoneCode());
        }
        if(Country.isNameOK(country)){
            countryName.setText(country.getName());
        }
    }

    public void formNotCompletedCrouton(Activity activity, String text){
        try{
            MiniCrouton miniCrouton = new MiniCrouton();
            miniCrouton.setDuration(3000);
            miniCrouton.setText(text);
            Utilities.showCroutonAlert(activity, miniCrouton);
        } catch (final Exception e){

        }
    }

    /**
     * Runs on the thread pool executor rather than the default serial one, so the task does not
     * wait behind other AsyncTasks.
     */
    public void launchIdentificationTask(Context context, IdentificationObject identificationObject){
        IdentificationTask identificationTask = new IdentificationTask(context, identificationObject);
        identificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    }

    /**
     * As an inner class the task reaches the activity's progress dialog, calledFrom and activity
     * fields. The dialog is shown before the request and dismissed once a result arrives.
     */
    public class IdentificationTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private IdentificationObject identificationObject;
        private Context context;

        public IdentificationTask(Context context, IdentificationObject identificationObject) {
            this.context = context;
            this.identificationObject = identificationObject;
        }

        @Override
        protected void onPreExecute() {
            if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> resultMap = null;
            try {
                // Request
                Map<String, Object> requestMap = new HashMap<String, Object>();
                requestMap.put("identification", identificationObject);
                String result = ServerUtilities.callServerObject("identification", "POST", requestMap, context);
                resultMap = ParseUtilities.parseIdentification(context, result);
            } catch (Exception e) {

            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> resultMap) {
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }

            // The status stays 0 when the map lacks it or holds a non-integer. Only when
            // Utilities.checkServerException returns 1 is identificationStatus read; any other
            // result goes to Utilities.serverException.
            int serverException = 0;
            if (resultMap != null && resultMap.size() > 0) {
                try {
                    serverException = (int) resultMap.get("status");
                } catch (Exception e) {

                }
                if (Utilities.checkServerException(context, serverException) == 1) {
                    // A missing identificationStatus stays -1, which matches no case, so the
                    // screen simply stays open. Only STATUS_PROCEED_TO_VERIFICATION acts, and only
                    // for a phone-number object whose payload passes
                    // IdentificationPhoneNumber.isValid.
                    int responseStatus = -1;

                    try {
                        responseStatus = (int) resultMap.get("identificationStatus");
                    } catch (Exception e) {

                    }
                    switch (responseStatus){
                        case IdentificationObject.STATUS_PROCEED_TO_VERIFICATION:
                            // Proceed to verification activity.

                            if(identificationObject != null && identificationObject.getType() == SignUpUtilities.TYPE_PHONE_NUMBER){
                                try{
                                    IdentificationObject.IdentificationPhoneNumber identificationPhoneNumber = (IdentificationObject.IdentificationPhoneNumber)identificationObject.getObject();
                                    if(IdentificationObject.IdentificationPhoneNumber.isValid(identificationPhoneNumber)){
                                        SignUpUtilities.openVerification(activity, calledFrom, identificationObject);
                                    }
                                } catch (Exception e){

                                }
                            }
                            break;
                    }
                } else {
                    Utilities.serverException(context, serverException);
                }
            } else {
                Utilities.serverException(context, serverException);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1700 is treated as a country pick; a result other than RESULT_OK leaves the
        // current country.
        if (requestCode == 1700) {
            // A null intent throws here and is swallowed, leaving the country unchanged.
            if (resultCode == RESULT_OK) {
                try{
                    Country targetCountry = data.getParcelableExtra("country");
                    updateCountry(targetCountry);
                } catch (final Exception e){

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws if the receiver was never registered, for example when
        // registration in onCreate failed, so the exception is swallowed.
        try
        {
            unregisterReceiver(brFinish);
        }
        catch (final Exception e)
        {
        }
    }

    @Override
    public void onBackPressed() {
        finishIdentification();
    }

    /**
     * Returns the decor background to transparent, undoing the white set in onCreate, and then
     * finishes after the exit transition where the platform supports it.
     */
    public void finishIdentification(){
        try {
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        } catch (final Exception e) {

        }
        ActivityCompat.finishAfterTransition(activity);
    }
}
