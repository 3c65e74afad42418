/*
 * Runs the code-entry step of sign-up: the user types the code they received, it is checked
 * against the configured SMS-code regex, and it is posted to the server. onCreate reads the
 * IdentificationObject and a caller code from the intent, closes at once if the object is invalid,
 * and wires the continue, show/hide and resend controls. Continue runs VerificationTask and the
 * resend link runs IdentificationTask; both run on the thread pool and share the one progress
 * dialog. The screen closes on back, after a stored successful verification, or when the finish
 * broadcast arrives.
 */
package com.dalvenia.android.signup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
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
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.User;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class Verification extends Activity {

    /**
     * Set to this in the constructor so the anonymous listeners and inner task classes can pass
     * the activity without qualifying this.
     */
    private Activity activity;

    private EditText code;
    private TextView showCode;
    private TextView codeNotReceived;

    /**
     * Flipped by clickShowCode; true means the code is shown as plain text and the toggle reads
     * hide.
     */
    private boolean showCodeState = false;
    /**
     * Shared by the continue and resend listeners, so a click on either blocks both for the next
     * second.
     */
    private long lastClickTime = 0;
    /**
     * Stays 9 when the extra is absent; the value 10 makes clickOnContinue skip launching
     * verification.
     */
    private int parentCalledFrom = 9;
    private IdentificationObject identificationObject;

    private MyProgressDialog myProgressDialog = null;
    private Configuration configuration;

    /**
     * Registered in onCreate and unregistered in onDestroy, so any sender of this action can close
     * the screen while it is alive.
     */
    private final BroadcastReceiver brFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                finishVerification();
            } catch (Exception e) {
            }
        }
    };

    /**
     * requestFeature must run before content is added, which is why onCreate calls this before
     * setContentView; the slide enters from the right and no transition is used on reenter.
     */
    private void setupWindowAnimations(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {
            }
        }
    }

    public Verification(){
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the configuration from Utilities.getConfig to the base resources before the
        // layout is inflated, so strings and views load with it.
        Resources res = getBaseContext().getResources();
        android.content.res.Configuration config = Utilities.getConfig(this);
        res.updateConfiguration(config, res.getDisplayMetrics());

        setupWindowAnimations();

        setContentView(R.layout.verification_layout);

        Utilities.handleWindow(activity, this.getWindow());

        myProgressDialog = new MyProgressDialog(this, false);

        configuration = MySharedPreferences.getConfiguration(activity);

        if(configuration == null)
            configuration = new Configuration();

        // With no extras, parentCalledFrom keeps 9 and identificationObject stays null, which then
        // fails the validity check below.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            parentCalledFrom = extras.getInt("extraCalledFrom" , 9);
            identificationObject = getIntent().getParcelableExtra("extraIdentificationObject");
        }

        // An invalid object closes the screen and returns before any view setup, so later code may
        // dereference identificationObject without null checks.
        if(IdentificationObject.isValid(identificationObject)){

        } else {
            finishVerification();
            return;
        }

        // Stays null unless the type is phone number and the phone object is valid; the header
        // then falls back to the generic enter-your-code title and explanation.
        String titleText = null;

        if(identificationObject.getType() == SignUpUtilities.TYPE_PHONE_NUMBER) {
            try {
                IdentificationObject.IdentificationPhoneNumber identificationPhoneNumber = (IdentificationObject.IdentificationPhoneNumber) identificationObject.getObject();
                if(IdentificationObject.IdentificationPhoneNumber.isValid(identificationPhoneNumber)){
                    titleText = SignUpUtilities.getPhoneNumberTitle(identificationPhoneNumber.getCountry() , identificationPhoneNumber.getPhoneNumber());
                }
            } catch (Exception e) {
            }
        }

        View barHeaderLayout = findViewById(R.id.barHeaderLayout);

        TextView title = (TextView)barHeaderLayout.findViewById(R.id.title);
        TextView subTitle = (TextView)barHeaderLayout.findViewById(R.id.subTitle);

        subTitle.setVisibility(View.VISIBLE);

        if(Utilities.isNotEmpty(titleText)){
            title.setText(titleText);
            subTitle.setText(getString(R.string.verification_explanation_with_phone_number));
        } else {
            title.setText(getString(R.string.enter_your_code));
            subTitle.setText(getString(R.string.verification_explanation_without_phone_number));
        }

        ImageView backButton = (ImageView)barHeaderLayout.findViewById(R.id.backButton);
        // Tints the white left-arrow drawable with the primary color and uses the result as the
        // back button background.
        int rgb = getResources().getColor(R.color.color_primary);
        Bitmap bitmap = IconColorChanger.getBitmapByColor(rgb, activity, R.drawable.left_arrow_white);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(activity , bitmap));

        RelativeLayout backLayout = (RelativeLayout)barHeaderLayout.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RelativeLayout continueLayout = (RelativeLayout)findViewById(R.id.continueLayout);
        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: with lastClickTime 5000, a click at 5800 gives 800, not above 1000,
                // and is ignored; a click at 6100 passes and sets lastClickTime to 6100.
                long clickTime = System.currentTimeMillis();
                if(clickTime - lastClickTime > 1000){
                    lastClickTime = clickTime;
                    clickOnContinue();
                }
            }
        });

        code = (EditText)findViewById(R.id.code);
        SignUpUtilities.addTextChangedListener(code);

        showCode = (TextView)findViewById(R.id.showCode);
        showCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShowCode();
            }
        });

        codeNotReceived = (TextView)findViewById(R.id.codeNotReceived);
        codeNotReceived.setText(SignUpUtilities.getCodeNotReceivedText(activity));
        codeNotReceived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                if(clickTime - lastClickTime > 1000){
                    lastClickTime = clickTime;
                    // Resends with the same identificationObject that came in the intent.
                    launchIdentificationTask(activity, identificationObject);
                }
            }
        });

        try {
            // The background starts white; finishVerification switches it to transparent before
            // closing.
            getWindow().getDecorView().setBackgroundResource(R.color.white);
        } catch (Exception e) {
        }

        try {
            // Kept for the activity's lifetime and released in onDestroy.
            registerReceiver(brFinish , new IntentFilter("com.dalvenia.android.BROADCAST_FINISH_VERIFICATION"));
        } catch (Exception e) {
        }
    }

    /**
     * Trims the input and matches it against the configuration's SMS-code regex; a mismatch shows
     * a crouton. On a match, unless the caller code is 10, the code is written into the
     * phone-number object held by this activity and wrapped in a new VerificationObject for the
     * task. Non-phone types, or an invalid phone object, leave verificationObject null and nothing
     * is sent.
     */
    public void clickOnContinue(){
        if(code != null){
            String userCode = code.getText().toString().trim();

            if(Utilities.checkRegexOnInput(configuration.getSmsCodeRegex(), userCode)){
                if(parentCalledFrom != 10) {
                    VerificationObject verificationObject = null;
                    if (identificationObject.getType() == SignUpUtilities.TYPE_PHONE_NUMBER) {
                        try {
                            IdentificationObject.IdentificationPhoneNumber identificationPhoneNumber = (IdentificationObject.IdentificationPhoneNumber) identificationObject.getObject();
                            if (IdentificationObject.IdentificationPhoneNumber.isValid(identificationPhoneNumber)) {
                                identificationPhoneNumber.setCode(userCode);
                                verificationObject = new VerificationObject(SignUpUtilities.TYPE_PHONE_NUMBER, identificationPhoneNumber);
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (verificationObject != null) {
                        launchVerificationTask(activity, verificationObject);
                    }
                }
            } else {
                formNotCompletedCrouton(activity, getString(R.string.verification_one_or_more_details_are_missing));
            }
        }

        // Logged on every call, whether or not a request was started.
        AnalyticsUtilities.logEvent(activity, "Sign Up Continue Verification");
    }

    /**
     * Shows the message as a crouton for three seconds; any failure showing it is swallowed.
     */
    public void formNotCompletedCrouton(Activity activity, String message){
        try {
            MiniCrouton miniCrouton = new MiniCrouton();
            miniCrouton.setDuration(3 * 1000);
            miniCrouton.setText(message);
            Utilities.showCroutonAlert(activity, miniCrouton);
        } catch (Exception e) {
        }
    }

    /**
     * A null transformation displays the code as typed; PasswordTransformationMethod masks it
     * again.
     */
    public void clickShowCode(){
        showCodeState = !showCodeState;
        if(showCodeState){
            showCode.setText(getString(R.string.hide));
            code.setTransformationMethod(null);
        } else {
            showCode.setText(getString(R.string.show));
            code.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside others instead of
     * queuing on the serial default executor.
     */
    public void launchVerificationTask(Context context, VerificationObject verificationObject){
        VerificationTask verificationTask = new VerificationTask(context, verificationObject);
        verificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Acts only for a user with a mini user whose id is not -1: stores the user, logs the
     * verification type, marks sign-up as ended and closes the screen. Otherwise nothing happens
     * and the screen stays open.
     */
    public void afterVerificationEnds(Context context, User user, VerificationObject verificationObject){
        if(user != null && user.getMiniUser() != null && user.getMiniUser().getId() != -1) {
            MySharedPreferences.setUser(context, user);
            try {
                Map<String, Object> myMap = new HashMap<String, Object>();
                myMap.put("type", verificationObject.getType());
                AnalyticsUtilities.logEvent(activity, "Verification Completed", myMap);
            } catch (Exception e) {
            }

            MySharedPreferences.signUpProcessEnds(context , true);

            finishVerification();
        }
    }

    /**
     * Posts the verification object under the key verification to the verification endpoint and
     * parses the reply into a map. As an inner class it shows and dismisses the activity's shared
     * progress dialog.
     */
    public class VerificationTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context;
        private VerificationObject verificationObject;

        public VerificationTask(Context context, VerificationObject verificationObject){
            this.context = context;
            this.verificationObject = verificationObject;
        }

        @Override
        protected void onPreExecute() {
            if(myProgressDialog != null)
                if(!myProgressDialog.isShowing()){
                    myProgressDialog.show();
                }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... voids) {

            // Any exception in the call or the parse leaves this null, which onPostExecute reports
            // through serverException with status 0.
            Map<String, Object> myMap = null;

            try {
                Map<String, Object> myData = new HashMap<>();
                myData.put("verification" , verificationObject);

                String jsonResult = ServerUtilities.callServerObject("verification" , "POST" , myData , context);
                myMap = ParseUtilities.parseVerification(context, jsonResult);

            } catch (Exception e) {
            }

            return myMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> results) {
            if(myProgressDialog != null)
                if(myProgressDialog.isShowing())
                    myProgressDialog.dismiss();

            // Stays 0 when status is missing or not an Integer, and is then handed to
            // checkServerException as is.
            int status = 0;

            if(results != null && results.size() > 0){
                try {
                    status = (Integer) results.get("status");
                } catch (Exception e) {
                }

                // Only a check result of 1 counts as success; every other value goes to
                // serverException.
                if(Utilities.checkServerException(context, status) == 1){
                    int userStatus = 0;

                    try {
                        userStatus = (Integer)results.get("userStatus");
                    } catch (Exception e) {
                    }

                    // On success the verification step is marked ended and the stored verification
                    // object is reset to an empty one before either branch runs.
                    MySharedPreferences.verificationProcessEnds(context , true);
                    MySharedPreferences.setVerificationObject(context , new VerificationObject());

                    // userStatus 1 leads to afterVerificationEnds with the returned user; any
                    // other value, including a missing one, expects a SignUpObject and opens
                    // sign-up with it after storing its verification.
                    if(userStatus == 1){
                        User user = null;
                        try {
                            user = (User)results.get("user");
                        } catch (Exception e) {
                        }
                        afterVerificationEnds(context, user, verificationObject);
                    } else {
                        SignUpObject signUpObject = null;
                        try {
                            signUpObject = (SignUpObject)results.get("signUpObject");
                        } catch (Exception e) {
                        }

                        if(SignUpObject.isValid(signUpObject)){
                            MySharedPreferences.setVerificationObject(context , signUpObject.getVerification());
                            SignUpUtilities.openSignUp(activity , signUpObject);
                        }
                    }

                    // Sent after either branch, so the identification screen is told to close
                    // whenever the server check passes.
                    Utilities.broadcast(activity , "com.dalvenia.android.BROADCAST_FINISH_IDENTIFICATION");
                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, status);
            }
        }
    }

    public void launchIdentificationTask(Context context, IdentificationObject identificationObject){
        IdentificationTask identificationTask = new IdentificationTask(context, identificationObject);
        identificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts the identification object under the key identification to the identification endpoint
     * to request a new code. Success only dismisses the dialog; an empty result or a failed status
     * check goes to serverException.
     */
    public class IdentificationTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context;
        private IdentificationObject identificationObject;

        public IdentificationTask(Context context, IdentificationObject identificationObject){
            this.context = context;
            this.identificationObject = identificationObject;
        }

        @Override
        protected void onPreExecute() {
            if(myProgressDialog != null)
                if(!myProgressDialog.isShowing()){
                    myProgressDialog.show();
                }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... voids) {

            Map<String, Object> myMap = null;

            try {
                Map<String, Object> myData = new HashMap<>();
                myData.put("identification" , identificationObject);

                String jsonResult = ServerUtilities.callServerObject("identification" , "POST" , myData , context);
                myMap = ParseUtilities.parseIdentification(context, jsonResult);

            } catch (Exception e) {
            }

            return myMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> results) {
            if(myProgressDialog != null)
                if(myProgressDialog.isShowing())
                    myProgressDialog.dismiss();

            // Same fallbacks as in VerificationTask: a missing or non-Integer status stays 0.
            int status = 0;

            if(results != null && results.size() > 0){
                try {
                    status = (Integer) results.get("status");
                } catch (Exception e) {
                }

                if(Utilities.checkServerException(context, status) == 1){

                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, status);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // onCreate returns before registering when the identification object is invalid, and
            // unregistering a receiver that was never registered throws, which the catch absorbs.
            unregisterReceiver(brFinish);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes through finishVerification so the background switch and exit transition run,
        // instead of the default finish.
        finishVerification();
    }

    /**
     * Switches the decor background from white to transparent, then finishes after the exit
     * transition where the platform supports it.
     */
    public void finishVerification(){
        try {
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        } catch (Exception e) {
        }
        ActivityCompat.finishAfterTransition(activity);
    }
}
