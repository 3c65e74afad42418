/*
 * Runs the sign-up entry screen: a swipeable description pager, a terms line with agreement links,
 * and entry points for phone number, email log-in, Facebook, Google and Twitter. Each social path
 * gathers the provider's identity into a SignUpObject, and onActivityResult hands returning
 * results to the Google, Facebook or Twitter handlers, which all end in launchVerificationTask.
 * VerificationTask posts the verification to the server on a background thread, then either stores
 * the returned user and opens the splash screen or opens the sign-up form with the gathered data.
 * A two-value state, flipped by tapping stateTV, shows or hides the email entry through a collapse
 * and fade sequence gated by animationEnds. The phone, email, Facebook and Google taps share
 * lastClickTime, so only one of them fires per second.
 */
package com.dalvenia.android.signup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.agreements.AgreementsUtilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.facebook.FacebookUser;
import com.dalvenia.android.facebook.FacebookUtilities;
import com.dalvenia.android.hashtags.ClickableForegroundColorSpan;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.textview.FontTextView;
import com.dalvenia.android.ui.CircleIndicator;
import com.dalvenia.android.ui.MyProgressDialog;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;
import net.cachapa.expandablelayout.util.FastOutSlowInInterpolator;

import org.json.JSONObject;

/**
 * Implements OnSpanClickListener so the clickable spans built in createTermsAndConditions report
 * their text back to onSpanClicked.
 */
public class AppDescription extends Activity implements ClickableForegroundColorSpan.OnSpanClickListener {
    /**
     * One interpolator shared by the text switcher fades and the email layout fade.
     */
    private Interpolator interpolator = new FastOutSlowInInterpolator();
    private RelativeLayout emailLayout;
    private TextSwitcher continueWithPhoneNumber;
    private TextView termsAndConditions;
    /**
     * Holds this activity for use inside the anonymous listeners and callbacks below; it is set in
     * the constructor.
     */
    private Activity activity;
    private ExpandableLayout emailExpandableLayout;
    private TextView stateTV;
    /**
     * Email-entry state: 1 means the email layout is collapsed and transparent, 2 means expanded
     * and opaque. updateState flips between the two and leaves any other value unchanged.
     */
    private int state = 1;
    private TwitterLoginButton twitterButton;
    private GoogleSignInClient googleSignInClient;
    /**
     * Time of the last accepted tap on the phone, email, Facebook or Google layout. Because one
     * value is shared, the one-second debounce spans all four: a Google tap 800 ms after an
     * accepted Facebook tap is dropped, since 800 is not greater than 1000.
     */
    private long lastClickTime = 0;
    /**
     * False while a state change animation runs; stateTV taps are ignored until the collapse or
     * the fade-in finishes and sets it back to true.
     */
    private boolean animationEnds = true;
    /**
     * One progress dialog shared by the Facebook login flow and VerificationTask; each checks
     * isShowing before showing or dismissing, so a dialog already shown by one is reused by the
     * other.
     */
    private MyProgressDialog myProgressDialog = null;
    /**
     * Country read from the intent extra, null if absent; it is handed on to the identification
     * and sign-up screens.
     */
    private Country country = null;

    //Facebook
    private CallbackManager facebookCallbackManager = null;
    /**
     * Created in facebookConfig; onActivityResult forwards results to the callback manager only
     * once it is non-null.
     */
    private LoginManager facebookLoginManager = null;

    public AppDescription() {
        activity = this;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Both SDKs are initialized before super.onCreate and setContentView, so they are ready
        // when the layout holding the Twitter login button is inflated.
        facebookInitial();
        twitterInitial();
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig before the layout is set, so
        // resources loaded for the views use it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.app_description_layout);
        Utilities.handleWindow(this.activity, getWindow());
        // A missing or unreadable country extra leaves country null instead of stopping the
        // screen.
        try {
            if (getIntent().getExtras() != null) {
                country = getIntent().getParcelableExtra("country");
            }
        } catch (Exception e) {

        }

        myProgressDialog = new MyProgressDialog(this, false);

        continueWithPhoneNumber = (TextSwitcher) findViewById(R.id.continueWithPhoneNumber);
        try {
            // Each view the switcher creates is a FontTextView in the primary color at 15sp; the
            // switcher needs this factory before setText can be called on it.
            continueWithPhoneNumber.setFactory(new ViewSwitcher.ViewFactory() {
                public View makeView() {
                    FontTextView myText = new FontTextView(activity, 3);
                    myText.setTextColor(activity.getResources().getColor(R.color.color_primary));
                    myText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    return myText;
                }
            });
            // Both fades are set to 150 ms, so changing the switcher text crossfades quickly.
            Animation animIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            animIn.setDuration(150);
            animIn.setInterpolator(interpolator);
            Animation animOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animOut.setDuration(150);
            animOut.setInterpolator(interpolator);

            continueWithPhoneNumber.setInAnimation(animIn);
            continueWithPhoneNumber.setOutAnimation(animOut);
        } catch (Exception e) {

        }

        ((RelativeLayout) findViewById(R.id.phoneNumberLayout)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within one second of the last accepted tap on any of the four layouts are
                // dropped.
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime > 1000) {
                    lastClickTime = clickTime;
                    clickOnPhoneNumberLayout();
                }
            }
        });

        emailExpandableLayout = (ExpandableLayout) findViewById(R.id.emailExpandableLayout);
        // Starts matching the initial state without animation; with state 1 the layout starts
        // collapsed.
        emailExpandableLayout.setExpanded(state == 2, false);
        emailExpandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                // The state parameter here is the layout's expansion state, which hides the
                // activity's state field. Reaching EXPANDED starts the email fade-in, the second
                // half of a show; reaching COLLAPSED ends a hide and reopens stateTV taps.
                if (state == ExpandableLayout.EXPANDED)
                    animateEmailLayout(false);
                else if (state == ExpandableLayout.COLLAPSED)
                    animationEnds = true;
            }
        });

        emailLayout = (RelativeLayout) findViewById(R.id.emailLayout);
        // Alpha starts at 0 in state 1, so the email layout stays invisible while collapsed.
        emailLayout.setAlpha(state == 2 ? 1 : 0);
        emailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime > 1000) {
                    lastClickTime = clickTime;
                    clickOnEmailLayout();
                }
            }
        });

        ((RelativeLayout) findViewById(R.id.facebookLayout)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime > 1000) {
                    lastClickTime = clickTime;
                    facebookLogin();
                }
            }
        });

        ((RelativeLayout) findViewById(R.id.googleLayout)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime > 1000) {
                    lastClickTime = clickTime;
                    googleSignIn();
                }
            }
        });

        twitterButton = (TwitterLoginButton) findViewById(R.id.twitterButton);
        // Logs a Sign Up Click with the Twitter type; login results reach the callback set in
        // twitterConfig through onActivityResult.
        twitterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("type", SignUpUtilities.TYPE_TWITTER);
                    AnalyticsUtilities.logEvent(activity, "Sign Up Click", params);
                } catch (Exception e) {

                }
            }
        });

        termsAndConditions = (TextView) findViewById(R.id.termsAndConditions);
        createTermsAndConditions(this.activity);

        stateTV = (TextView) findViewById(R.id.stateTV);
        stateTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running animation are ignored, so the state field and the layout
                // can't fall out of step.
                if (animationEnds)
                    updateState(state, true);
            }
        });
        // Sets the state text without animation; with updateUI false, animationEnds stays true.
        updateUIByState(state, false);


        //Config
        facebookConfig();
        // googleConfig builds the client used by googleSignIn; twitterConfig sets its callback on
        // twitterButton, so it must run after the button is found above.
        googleConfig();
        twitterConfig();
        buildViewPagerTexts(this.activity);
    }

    /**
     * Fills the pager from the app_description_array strings and binds the dot indicator to it;
     * with a null or empty array the pager gets no adapter and the indicator is left unbound.
     */
    public void buildViewPagerTexts(Context context) {
        String[] texts = context.getResources().getStringArray(R.array.app_description_array);
        if (texts != null && texts.length > 0) {
            ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
            AppDescriptionPagerAdapter adapter = new AppDescriptionPagerAdapter(context, texts);
            viewPager.setAdapter(adapter);

            ((CircleIndicator) findViewById(R.id.indicator)).setViewPager(viewPager);
        }
    }

    /**
     * Each time the screen comes to the foreground, a sign-up already marked finished in
     * preferences sends the user to the splash screen and closes this one.
     */
    public void onResume() {
        super.onResume();

        if (MySharedPreferences.isSignUpProcessEnds(this.activity))
            openSplash();
    }

    /**
     * Goes straight to the sign-up form when phone verification has finished and the stored
     * verification object is valid, reusing it together with the country; otherwise it opens
     * identification with the country. The click is logged in both cases.
     */
    public void clickOnPhoneNumberLayout() {
        VerificationObject verificationObject = MySharedPreferences.getVerificationObject(this.activity);
        if (MySharedPreferences.isVerificationProcessEnds(this.activity) && VerificationObject.isValid(verificationObject)) {
            SignUpObject signUpObject = new SignUpObject();
            signUpObject.setVerification(verificationObject);
            signUpObject.setCountry(country);
            SignUpUtilities.openSignUp(this.activity, signUpObject);
        } else {
            SignUpUtilities.openIdentification(this.activity, 9, country);
        }

        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("type", SignUpUtilities.TYPE_PHONE_NUMBER);
            AnalyticsUtilities.logEvent(activity, "Sign Up Click", params);
        } catch (Exception e) {

        }
    }

    public void clickOnEmailLayout() {
        SignUpUtilities.openLogIn(this.activity);
    }

    /**
     * Flips the given state into the field (1 becomes 2, 2 becomes 1) and redraws; for example,
     * from state 1 a stateTV tap sets 2 and starts the expand sequence.
     */
    public void updateState(int state, boolean updateUI) {
        switch (state) {
            case 1:
                this.state = 2;
                break;
            case 2:
                this.state = 1;
                break;
        }
        updateUIByState(this.state, updateUI);
    }

    /**
     * Sets the label text and, when updateUI is true, starts the sequence for the new state: state
     * 1 fades the email layout out and then collapses it, while state 2 expands first and fades in
     * once EXPANDED is reported. animationEnds goes false first and is set back only at the end of
     * each sequence.
     */
    public void updateUIByState(int state, boolean updateUI) {
        try {
            if (updateUI)
                animationEnds = false;

            stateTV.setText(SignUpUtilities.getStateText(this.activity, state));
            switch (state) {
                case 1:
                    continueWithPhoneNumber.setText(getString(R.string.use_phone_number));
                    if (updateUI) {
                        animateEmailLayout(true);
                    }
                    break;
                case 2:
                    continueWithPhoneNumber.setText(getString(R.string.use_phone_number));
                    if (updateUI) {
                        toggleEmailExpandableLayout();
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fades the email layout over 150 ms. A fade-out ends by collapsing the expandable layout,
     * whose COLLAPSED update restores animationEnds; a fade-in ends the sequence itself. The catch
     * runs the same end steps so the sequence still completes if the animation can't be started.
     */
    public void animateEmailLayout(final boolean animToDisappear) {
        if (emailLayout != null)
            try {
                emailLayout.animate().alpha(animToDisappear ? 0 : 1).setDuration(150).setInterpolator(interpolator).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (animToDisappear) {
                            emailLayout.setAlpha(0);
                            toggleEmailExpandableLayout();
                        } else {
                            emailLayout.setAlpha(1);
                            animationEnds = true;
                        }
                    }
                });
            } catch (Exception e) {
                if (animToDisappear) {
                    emailLayout.setAlpha(0);
                    toggleEmailExpandableLayout();
                } else {
                    emailLayout.setAlpha(1);
                    animationEnds = true;
                }
            }
    }

    public void toggleEmailExpandableLayout() {
        if (emailExpandableLayout != null) {
            // Toggles after a 100 ms delay through a handler on the calling thread's looper, so
            // the collapse or expand starts just after the fade's end action returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    emailExpandableLayout.toggle();
                }
            }, 100);
        }
    }

    /**
     * Builds the terms text with spans that call back onSpanClicked. LinkMovementMethod lets the
     * spans receive taps, the transparent highlight hides the press color, and the long-click
     * listener consumes long presses so they do nothing more.
     */
    public void createTermsAndConditions(Context context) {
        try {
            termsAndConditions.setText(SignUpUtilities.createTermsAndConditions(context, this));
            termsAndConditions.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
            termsAndConditions.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the splash screen, then finishes this activity so it does not stay behind it.
     */
    public void openSplash() {
        Utilities.openSplash(this);
        finishAppDescription();
    }

    public void finishAppDescription() {
        // Finishes after running any exit transition the activity has.
        ActivityCompat.finishAfterTransition(this.activity);
    }

    @Override
    public void onSpanClicked(String text) {
        // Looks up the agreement URL by the clicked span text and opens it in the web view titled
        // with that text; empty text or no matching URL does nothing.
        if (Utilities.isNotEmpty(text)) {
            String url = AgreementsUtilities.getAgreementUrlByName(this.activity, text);
            if (Utilities.isNotEmpty(url))
                Utilities.openLoadWebView(this.activity, text, url);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Google
        if (requestCode == 2900) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            googleHandleSignInResult(task);
        }
        //Facebook
        if (facebookCallbackManager != null)
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        //Twitter
        if (twitterButton != null)
            twitterButton.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If building the client fails, it returns before the sign-out check and googleSignInClient
     * stays null. An account still signed in from before is signed out, so a later googleSignIn
     * starts with no signed-in account.
     */
    public void googleConfig() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

            // Build a GoogleSignInClient with the options specified by gso.
            googleSignInClient = GoogleSignIn.getClient(this, gso);
        } catch (Exception e) {
            Utilities.logCat("configGoogle", e);
            return;
        }
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null)
                googleSignOut();
        } catch (Exception e) {

        }
    }

    /**
     * Starts the Google account picker with request code 2900; the account arrives in
     * onActivityResult. A null client throws inside the try and is only logged, while the
     * analytics click is still sent.
     */
    private void googleSignIn() {
        try {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 2900);
        } catch (Exception e) {
            Utilities.logCat("googleSignIn", e);
        }
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("type", SignUpUtilities.TYPE_GOOGLE);
            AnalyticsUtilities.logEvent(activity, "Sign Up Click", params);
        } catch (Exception e) {

        }
    }

    /**
     * Sign-out runs asynchronously; the empty completion listener, bound to this activity, ignores
     * the outcome.
     */
    private void googleSignOut() {
        try {
            googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        } catch (Exception e) {
            Utilities.logCat("googleSignOut", e);
        }
    }

    private void googleRevokeAccess() {
        try {
            googleSignInClient.revokeAccess().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        } catch (Exception e) {
            Utilities.logCat("googleRevokeAccess", e);
        }
    }

    /**
     * getResult with ApiException.class throws on a failed or cancelled sign-in, which is caught
     * and logged; a returned account becomes a SignUpObject and goes to verification only if
     * isValid accepts it.
     */
    public void googleHandleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                SignUpObject signUpObject = SignUpObject.googleSignInAccountToSignUpObject(account);
                if (SignUpObject.isValid(signUpObject))
                    launchVerificationTask(this.activity, signUpObject);
            }
        } catch (Exception e) {
            Utilities.logCat("handleGoogleSignInResult", e);
        }
    }

    /**
     * Initializes the Facebook SDK with the application context and sets its application id;
     * onCreate calls this before anything else.
     */
    public void facebookInitial() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate of the package named by
     * app_package_name, then registers the login callback. That callback is reached only through
     * onActivityResult, which forwards to facebookCallbackManager.
     */
    public void facebookConfig() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getString(R.string.app_package_name), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Utilities.logCat(Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {

        }

        // Facebook login callback
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginManager = LoginManager.getInstance();
        facebookLoginManager.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Makes the returned token current, then requests the user's own profile with it
                // asynchronously.
                AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A parsed user with an id becomes a SignUpObject and goes to
                        // verification, whose task keeps the dialog that is already showing;
                        // without a user or id the dialog is dismissed here.
                        FacebookUser user = FacebookUtilities.parseFacebookUser(object, response);
                        if (user != null && Utilities.isNotEmpty(user.getId())) {
                            SignUpObject signUpObject = SignUpObject.facebookUserToSignUpObject(activity, user);
                            if (SignUpObject.isValid(signUpObject))
                                launchVerificationTask(activity, signUpObject);
                        } else {
                            if (myProgressDialog != null && myProgressDialog.isShowing())
                                myProgressDialog.dismiss();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Limits the profile request to id, the name fields, email and a large picture.
                parameters.putString("fields", "id, name, first_name, last_name, email, picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Utilities.logCat("facebook login canceled");
                if (myProgressDialog != null && myProgressDialog.isShowing())
                    myProgressDialog.dismiss();
            }

            @Override
            public void onError(FacebookException error) {
                if (myProgressDialog != null && myProgressDialog.isShowing())
                    myProgressDialog.dismiss();
                Utilities.logCat("facebook login failed error", error);
                // An authorization error while a token is current leads to logging out and asking,
                // through facebookAskForLogin, whether to log in again.
                if (error instanceof FacebookAuthorizationException) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null && facebookLoginManager != null) {
                        facebookLoginManager.logOut();
                        facebookAskForLogin(activity);
                    }
                }
            }
        });
    }

    /**
     * Shows a yes/no dialog: yes dismisses it and restarts facebookLogin, cancel only dismisses
     * it.
     */
    public void facebookAskForLogin(Context context) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Expand_Fade_Scale);

        dialog.setContentView(R.layout.yes_no_dialog_layout);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(getString(R.string.login));

        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(getString(R.string.user_logged_in_as_different_facebook_user));

        Button yes = (Button) dialog.findViewById(R.id.yes);
        yes.setText(getString(R.string.yes));
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                facebookLogin();
            }
        });

        Button no = (Button) dialog.findViewById(R.id.no);
        no.setText(getString(R.string.cancel));
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the progress dialog, starts the read-permission login and logs the click, each in its
     * own try so a failure in one step does not skip the others. The result comes back through
     * onActivityResult to the callback registered in facebookConfig.
     */
    public void facebookLogin() {
        try {
            if (myProgressDialog != null && !myProgressDialog.isShowing())
                myProgressDialog.show();
        } catch (Exception e) {

        }
        try {
            if (facebookLoginManager != null)
                facebookLoginManager.logInWithReadPermissions(activity, FacebookUtilities.permissionNeeds);
        } catch (Exception e) {

        }
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("type", SignUpUtilities.TYPE_FACEBOOK);
            AnalyticsUtilities.logEvent(activity, "Sign Up Click", params);
        } catch (Exception e) {

        }
    }

    /**
     * Initializes Twitter with the consumer key and secret from string resources; a failure is
     * only logged.
     */
    public void twitterInitial() {
        try {
            TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
            Twitter.initialize(new TwitterConfig.Builder(this).twitterAuthConfig(authConfig).build());
        } catch (Exception e) {
            Utilities.logCat("twitterInitial", e);
        }
    }

    /**
     * Sets the callback run when the Twitter button's login finishes.
     */
    public void twitterConfig() {
        try {
            twitterButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(final Result<TwitterSession> result) {
                    if (result != null && result.data != null) {
                        long userId = result.data.getUserId();
                        // A session whose user id is at least 0 seeds a SignUpObject with a
                        // Twitter-type verification carrying that id as a string; the profile
                        // calls below only add email, names and picture to it.
                        if (userId > -1) {
                            final SignUpObject signUpObject = new SignUpObject();
                            signUpObject.setVerification(new VerificationObject(SignUpUtilities.TYPE_TWITTER, String.valueOf(userId)));

                            // Asks for the logged-in account with its email included; on success
                            // the account fields fill the object, and on failure the code falls
                            // back to requestEmail.
                            TwitterCore.getInstance().getApiClient(result.data).getAccountService().verifyCredentials(true, true, true).enqueue(new Callback<User>() {
                                @Override
                                public void success(Result<User> result) {
                                    if (result != null && result.data != null) {
                                        User user = result.data;

                                        if (Utilities.isNotEmpty(user.email))
                                            signUpObject.setEmail(user.email);

                                        try {
                                            if (Utilities.isNotEmpty(user.name)) {
                                                if (user.name.contains(" ")) {
                                                    // A name containing a space is split with the
                                                    // SignUpUtilities limit, and the parts at the
                                                    // first-name and last-name positions are used when
                                                    // not empty; a name without a space becomes the
                                                    // first name only. The surrounding try catches a
                                                    // position past the end of the parts.
                                                    String[] nameArray = user.name.split(" ", SignUpUtilities.TWITTER_NAME_SPLIT_LIMIT);
                                                    if (Utilities.isNotEmpty(nameArray[SignUpUtilities.TWITTER_FIRSTNAME_POSITION]))
                                                        signUpObject.setFirstName(nameArray[SignUpUtilities.TWITTER_FIRSTNAME_POSITION]);
                                                    if (Utilities.isNotEmpty(nameArray[SignUpUtilities.TWITTER_LASTNAME_POSITION]))
                                                        signUpObject.setLastName(nameArray[SignUpUtilities.TWITTER_LASTNAME_POSITION]);
                                                } else {
                                                    signUpObject.setFirstName(user.name);
                                                }
                                            }
                                        } catch (Exception e) {

                                        }

                                        // A custom profile image URL has the SignUpUtilities
                                        // marker removed when its lowercased form contains it, and
                                        // is stored as the media unless the result is empty.
                                        if (!user.defaultProfileImage && Utilities.isNotEmpty(user.profileImageUrlHttps)) {
                                            String url = user.profileImageUrlHttps;
                                            if (user.profileImageUrlHttps.toLowerCase().contains(SignUpUtilities.TWITTER_PROFILE_IMAGE_REPLACE_FOR_ORIGINAL))
                                                url = url.replace(SignUpUtilities.TWITTER_PROFILE_IMAGE_REPLACE_FOR_ORIGINAL, "");

                                            if (Utilities.isNotEmpty(url)) {
                                                Media media = new Media();
                                                media.setUrl(url);
                                                signUpObject.setMedia(media);
                                            }
                                        }
                                        // Success with or without user data goes on to
                                        // twitterHandleResult, so verification runs with whatever
                                        // was gathered.
                                        twitterHandleResult(signUpObject);
                                    } else {
                                        twitterHandleResult(signUpObject);
                                    }
                                }

                                @Override
                                public void failure(TwitterException exception) {
                                    TwitterAuthClient twitterAuthClient = new TwitterAuthClient();
                                    // result here is the outer login session, since the inner
                                    // result is out of scope in failure; every outcome of the
                                    // email request still calls twitterHandleResult.
                                    twitterAuthClient.requestEmail(result.data, new Callback<String>() {
                                        @Override
                                        public void success(Result<String> result) {
                                            if (result != null && Utilities.isNotEmpty(result.data)) {
                                                String email = result.data;
                                                signUpObject.setEmail(email);
                                                twitterHandleResult(signUpObject);
                                            } else {
                                                twitterHandleResult(signUpObject);
                                            }
                                        }

                                        @Override
                                        public void failure(TwitterException exception) {
                                            twitterHandleResult(signUpObject);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }

                @Override
                public void failure(TwitterException exception) {

                }
            });
        } catch (Exception e) {
            Utilities.logCat("twitterConfig", e);
        }
    }

    /**
     * Starts verification only when SignUpObject.isValid accepts the object; any error is logged.
     */
    public void twitterHandleResult(SignUpObject signUpObject) {
        try {
            if (SignUpObject.isValid(signUpObject))
                launchVerificationTask(activity, signUpObject);
        } catch (Exception e) {
            Utilities.logCat("twitterHandleResult", e);
        }
    }

    public void launchVerificationTask(Context context, SignUpObject signUpObject) {
        // Runs on the thread pool executor instead of the default serial one, so this task does
        // not wait behind other AsyncTasks.
        new VerificationTask(context, signUpObject).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void afterVerificationEnds(Context context, com.dalvenia.android.objects.User user, SignUpObject signUpObject) {
        // Acts only for a user whose mini user id is not -1: it stores the user, logs Verification
        // Completed with the verification type, marks sign-up ended and opens the splash screen.
        // Any other user leaves the screen as it is, with the dialog already dismissed.
        if (user != null && user.getMiniUser() != null && user.getMiniUser().getId() != -1) {
            MySharedPreferences.setUser(context, user);

            if (signUpObject != null) {
                try {
                    VerificationObject verificationObject = signUpObject.getVerification();
                    if (verificationObject != null) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("type", verificationObject.getType());
                        AnalyticsUtilities.logEvent(activity, "Verification Completed", params);
                    }
                } catch (Exception e) {

                }
            }

            MySharedPreferences.signUpProcessEnds(context, true);

            openSplash();
        }
    }

    /**
     * Posts the gathered verification object to the server off the main thread, then branches on
     * the parsed reply back on the main thread.
     */
    public class VerificationTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context;
        private SignUpObject signUpObject;

        public VerificationTask(Context context, SignUpObject signUpObject) {
            this.context = context;
            this.signUpObject = signUpObject;
        }

        /**
         * Shows the shared dialog unless the Facebook flow has already shown it.
         */
        protected void onPreExecute() {
            if (myProgressDialog != null && !myProgressDialog.isShowing())
                myProgressDialog.show();
        }

        /**
         * Returns null if the server call or the parsing throws; onPostExecute treats that like an
         * empty reply.
         */
        protected Map<String, Object> doInBackground(Void... voids) {
            Map<String, Object> map = null;
            try {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("verification", signUpObject.getVerification());
                String response = ServerUtilities.callServerObject("verification", "POST", params, this.context);

                map = ParseUtilities.parseVerification(this.context, response);
            } catch (Exception e) {

            }
            return map;
        }

        protected void onPostExecute(Map<String, Object> map) {
            if (myProgressDialog != null && myProgressDialog.isShowing())
                myProgressDialog.dismiss();
            // A null or empty reply reports a server exception with status 0. status and
            // userStatus stay 0 when missing or not integers.
            if (map != null && map.size() > 0) {
                int status = 0;
                try {
                    status = (int) map.get("status");
                } catch (Exception e) {

                }
                // A checkServerException result of 1 is the accepted case: userStatus 1 ends
                // verification with the returned user, and any other userStatus opens sign-up with
                // the gathered object, filling in this screen's country if it has none. Other
                // statuses go to serverException.
                if (Utilities.checkServerException(this.context, status) == 1) {
                    int userStatus = 0;
                    try {
                        userStatus = (int) map.get("userStatus");
                    } catch (Exception e) {

                    }
                    if (userStatus == 1) {
                        com.dalvenia.android.objects.User user = null;
                        try {
                            user = (com.dalvenia.android.objects.User) map.get("user");
                        } catch (Exception e) {

                        }
                        afterVerificationEnds(this.context, user, signUpObject);
                    } else {
                        if (signUpObject != null && signUpObject.getCountry() == null)
                            signUpObject.setCountry(country);
                        SignUpUtilities.openSignUp(activity, signUpObject);
                    }
                } else {
                    Utilities.serverException(this.context, status);
                }
            } else {
                Utilities.serverException(this.context, 0);
            }
        }
    }

}
