/*
 * Collects the details a new user enters to sign up (profile photo, first and last name, email,
 * gender, country), checks them against the stored Configuration, and sends them to the server in
 * a background multipart call. onCreate reads a SignUpObject from the intent, binds the views and
 * fills them from that object. Photo and gender choices go through a dialog whose picks reach
 * ExpandHandler; camera and gallery picks may first pass through a permission request and
 * onRequestPermissionsResult, and their results return through onActivityResult. The shared
 * signUpObject is written by every one of these paths, and Continue runs checkInput, then
 * SignUpTask, then afterSignUpEnds, which stores the user and closes the screen.
 */
package com.dalvenia.android.signup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.agreements.AgreementsUtilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.camera.PhotoPath;
import com.dalvenia.android.camera.PhotosUtilities;
import com.dalvenia.android.hashtags.ClickableForegroundColorSpan;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.User;
import com.dalvenia.android.settings.SettingsUtilities;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the span-click listener so that taps on links inside the terms text, which
 * createTermsAndConditions builds with this activity as listener, arrive at onSpanClicked.
 */
public class SignUp extends Activity implements ClickableForegroundColorSpan.OnSpanClickListener
{

    /**
     * Alias of this, so the anonymous listeners and runnables below can pass the activity to
     * helpers without writing SignUp.this.
     */
    private Activity activity = this;

    /**
     * Holds everything entered so far. It stays null only if onCreate finishes early. Field
     * updates, checkInput and the photo paths all write into this one object, and SignUpTask is
     * given the same reference.
     */
    private SignUpObject signUpObject = null;

    //region Temp Variables
    private long lastClickTime = 0;
    /**
     * Target URI for a camera capture. It is set just before the camera opens, saved in
     * onSaveInstanceState and restored in onCreate, so request code 100 can still read it if the
     * activity was recreated while the camera app was in front.
     */
    private Uri fileUri = null;
    //endregion

    private ExpandHandler expandHandler = null;
    /**
     * Dialog code of the last photo pick, 3 or 4, or -1 before any pick.
     * onRequestPermissionsResult decides what to open by this value, not by the request code it
     * receives.
     */
    private int lastExpandHandlerCode = -1;

    //region Photos
    private PhotoPath photoPath = null;
    //endregion

    //region UI
    private MyProgressDialog myProgressDialog = null;

    /**
     * Supplies the first name, last name and email regexes and the required-image flag that
     * checkInput uses.
     */
    private Configuration configuration;

    private ScrollView scrollView;
    private CircleRectView circlePicture;
    private EditText firstName;
    private EditText lastName;
    private EditText email;
    private TextView gender;
    private TextView country;
    private TextView termsAndConditions;
    //endregion

    private void setupWindowAnimations()
    {
        // Content transitions exist from API 21 only. requestFeature must run before any content
        // is set, which is why onCreate calls this method before setContentView. Any failure is
        // swallowed, so the screen simply opens without the slide.
        if(Build.VERSION.SDK_INT >= 21)
        {
            try
            {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);

                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);


                // Re-enter transition is executed when returning to this activity
                getWindow().setReenterTransition(null);
            }
            catch(Exception e)
            {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only non-null when the activity is being recreated, for example after the process was
        // killed while the camera app was open.
        if (savedInstanceState != null)
        {
            fileUri = savedInstanceState.getParcelable("fileUri");
        }

        // Changes locale to the application's config
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        // Has to stay ahead of setContentView, because window features cannot be requested once
        // content is set.
        setupWindowAnimations();

        setContentView(R.layout.sign_up_layout);
        Utilities.handleWindow(activity, getWindow());

        myProgressDialog = new MyProgressDialog(this, false);

        //region Get signUp Object from intent
        {
            // Without extras signUpObject stays null, and the validity check below then closes the
            // screen.
            if(getIntent().getExtras() != null)
            {
                signUpObject = getIntent().getParcelableExtra("extraSignUpObject");
            }

            // Finishing and returning here, before any view lookup, lets the rest of onCreate and
            // the listeners assume signUpObject is present and valid.
            if (SignUpObject.isValid(signUpObject) == false)
            {
                finishSignUp();
                return;
            }
        }
        //endregion

        Utilities.logCat(signUpObject.toString());

        //region Get configuration
        configuration = MySharedPreferences.getConfiguration(activity);
        // Falls back to a default Configuration when none is stored, so the later regex and
        // required-image checks never hit a null configuration.
        if (configuration == null)
        {
            configuration = new Configuration();
        }
        //endregion

        scrollView = findViewById(R.id.scrollView);

        //region Get and save all UI
        {
            //region Header
            View headerView = findViewById(R.id.barHeaderLayout);
            {
                RelativeLayout bottomLayout = headerView.findViewById(R.id.bottomLayout);
                // The shared header layout is reused here with its bottom row hidden and only the
                // back arrow and a text button shown.
                bottomLayout.setVisibility(View.GONE);

                ImageView backButton = headerView.findViewById(R.id.backButton);
                backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));

                RelativeLayout backLayout = headerView.findViewById(R.id.backLayout);
                backLayout.setVisibility(View.VISIBLE);
                backLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Routes the header back arrow through onBackPressed, which this class
                        // overrides to call finishSignUp.
                        onBackPressed();
                    }
                });

                TextView barButton = headerView.findViewById(R.id.barButton);
                barButton.setVisibility(View.VISIBLE);
                barButton.setText(getString(R.string.continue_string));
                barButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Debounce: all tappable controls on this screen share one lastClickTime,
                        // so a tap is ignored if any of them accepted a tap in the last 1000 ms.
                        // Example: Continue at t=0 is accepted, the photo at t=800 is ignored, and
                        // the photo at t=1200 is accepted.
                        long currentClickTime = System.currentTimeMillis();
                        long timeLapsedSinceLastClick = currentClickTime - lastClickTime;
                        if (timeLapsedSinceLastClick > 1000)
                        {
                            lastClickTime = currentClickTime;

                            clickOnContinue(activity);
                        }
                    }
                });
            }
            //endregion

            circlePicture = findViewById(R.id.circlePicture);
            // Shows the placeholder until updateUIBySignUpObject or a crop result loads a real
            // photo.
            circlePicture.setImageResource(R.drawable.place_holder_user);
            circlePicture.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    long currentClickTime = System.currentTimeMillis();
                    long timeLapsedSinceLastClick = currentClickTime - lastClickTime;
                    if (timeLapsedSinceLastClick > 1000)
                    {
                        lastClickTime = currentClickTime;

                        //Expand photo
                        onPictureClick();
                    }
                }
            });
            // Starts as an empty PhotoPath. It is replaced when a photo is shown and set to null
            // by deletePhoto.
            photoPath = new PhotoPath();

            TextView uploadProfilePicture = findViewById(R.id.uploadProfilePicture);
            uploadProfilePicture.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    long currentClickTime = System.currentTimeMillis();
                    long timeLapsedSinceLastClick = currentClickTime - lastClickTime;
                    if (timeLapsedSinceLastClick > 1000)
                    {
                        lastClickTime = currentClickTime;

                        //Expand photo
                        onPictureClick();
                    }
                }
            });

            firstName = findViewById(R.id.firstName);
            // Passing true attaches a watcher, so after checkInput has turned a hint to the error
            // color, the next edit turns it back to light gray.
            addTextChangedListener(true, firstName, R.color.light_gray);

            lastName = findViewById(R.id.lastName);
            addTextChangedListener(true, lastName, R.color.light_gray);

            email = findViewById(R.id.email);
            addTextChangedListener(true, email, R.color.light_gray);

            gender = findViewById(R.id.gender);
            RelativeLayout genderLayout = findViewById(R.id.genderLayout);
            genderLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    long currentClickTime = System.currentTimeMillis();
                    long timeLapsedSinceLastClick = currentClickTime - lastClickTime;
                    if (timeLapsedSinceLastClick > 1000)
                    {
                        lastClickTime = currentClickTime;

                        onGenderClick();
                    }
                }
            });

            country = findViewById(R.id.country);
            RelativeLayout countryLayout = findViewById(R.id.countryLayout);
            countryLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    long currentClickTime = System.currentTimeMillis();
                    long timeLapsedSinceLastClick = currentClickTime - lastClickTime;
                    if (timeLapsedSinceLastClick > 1000)
                    {
                        lastClickTime = currentClickTime;

                        // The null check is defensive, since onCreate has already returned early
                        // when signUpObject is invalid. The current country is handed to the
                        // picker.
                        Country currentStoredCountry = null;
                        if(signUpObject != null)
                        {
                            currentStoredCountry = signUpObject.getCountry();
                        }
                        SettingsUtilities.openCountries(activity, currentStoredCountry, 1);
                    }
                }
            });
            ImageView rightArrow = findViewById(R.id.rightArrow);
            rightArrow.setImageBitmap(IconColorChanger.getBitmapByColor(getResources().getColor(R.color.medium_light_gray), this, R.drawable.arrow_right_full_white));

            termsAndConditions = findViewById(R.id.termsAndConditions);
            // Must run after termsAndConditions is looked up, since the method writes straight
            // into that view.
            createTermsAndConditions(activity);

            RelativeLayout continueLayout = findViewById(R.id.continueLayout);
            continueLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    long currentClickTime = System.currentTimeMillis();
                    long timeLapsedSinceLastClick = currentClickTime - lastClickTime;
                    if (timeLapsedSinceLastClick > 1000)
                    {
                        lastClickTime = currentClickTime;

                        clickOnContinue(activity);
                    }
                }
            });

            // The gender and photo dialogs post the chosen option to this handler. It is created
            // here, before any listener can be tapped.
            expandHandler = new ExpandHandler(this);
        }
        //endregion

        //region Change Background
        try
        {
            // Paints the window white while the screen is shown. finishSignUp sets it back to
            // transparent before closing.
            getWindow().getDecorView().setBackgroundResource(R.color.white);
        }
        catch (Exception e)
        {
        }
        //endregion

        updateUIBySignUpObject(signUpObject);

        //region Broadcast to finish verification activity
        Handler handler = new Handler();
        // Delays by 300 ms before broadcasting, so the earlier verification screen closes only
        // after this one has been set up.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Utilities.broadcast(activity, "com.dalvenia.android.BROADCAST_FINISH_VERIFICATION");
            }
        }, 300);
        //endregion

    }//OnCreate

    /**
     * With remove true, it attaches a watcher that sets the hint to color after every edit. With
     * remove false, it sets the hint color right away. Each call with true adds one more watcher,
     * so it is called with true only once per field in onCreate. A null view does nothing.
     */
    public void addTextChangedListener(boolean remove, final TextView textView, final int color)
    {
        if (textView != null)
        {
            try
            {
                if (remove == true)
                {
                    textView.addTextChangedListener(new TextWatcher()
                    {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after)
                        {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count)
                        {
                        }

                        @Override
                        public void afterTextChanged(Editable s)
                        {
                            // The hint is visible only while the field is empty, so this mainly
                            // matters when the user clears a field after a failed check.
                            textView.setHintTextColor(getResources().getColor(color));
                        }
                    });
                }
                else
                {
                    // checkInput uses this branch to paint an invalid field's hint in the error
                    // color at once.
                    textView.setHintTextColor(getResources().getColor(color));
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    //region On Picture and Gender Click
    public void onPictureClick()
    {
        // The codes 3 and 4 given here are the keyCode values ExpandHandler switches on, for
        // camera and gallery.
        ArrayList<ExpandObject> expandObject_List = new ArrayList<>();

        //Take a picture
        expandObject_List.add(new ExpandObject(getString(R.string.take_a_picture), 3));

        //Select existing photo
        expandObject_List.add(new ExpandObject(getString(R.string.select_existing_photo), 4));

        Utilities.expandDialog(activity, expandHandler, expandObject_List, -1, Gravity.CENTER);
    }

    public void openSelectExistingPhoto(final Context context, final int photoSource, final int photoSize, final int photoPosition)
    {
        Handler handler = new Handler();
        // A zero delay still defers the picker to a later pass of the main loop, after the current
        // handler message has finished.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                PhotosUtilities.openSelectExistingPhoto(context, photoSource, photoSize, photoPosition);
            }
        }, 0);
    }

    /**
     * Starts the crop screen for a captured or picked photo. Its result comes back to
     * onActivityResult under the crop request code, carrying the path and position extras.
     */
    public void openCropPhoto(final Context context, final String path, final int source, final int size, final int position)
    {
        PhotosUtilities.openCropPhoto(context, path, source, size, position);
    }

    /**
     * Reached through dialog code 5. It clears photoPath and restores the placeholder. Any
     * failure, such as a view not yet bound, is swallowed.
     */
    public void deletePhoto()
    {
        try
        {
            photoPath = null;
            circlePicture.setImageResource(R.drawable.place_holder_user);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Source 0 marks a local file and 1 a server URL, both for the Media record and for the
     * preview. If the path is empty no Media is recorded, but switchForPreview is still called
     * with that path.
     */
    public void previewAndSavePhoto(final Context context, final int photoSource, final String path, final int position)
    {
        //region Initialize New Media
        {
            if (Utilities.isNotEmpty(path))
            {
                try
                {
                    Media media = new Media();
                    media.setUrl(path);
                    // Only 0 and 1 set a source. Any other value leaves the Media source at its
                    // default, though the Media is still stored.
                    switch (photoSource)
                    {
                        case 0:
                        {
                            media.setSource(Media.SOURCE_LOCAL);
                        }
                        break;
                        case 1:
                        {
                            media.setSource(Media.SOURCE_SERVER);
                        }
                        break;
                    }

                    // Replaces any Media already on the object, so the last photo previewed is the
                    // one SignUpTask uploads.
                    signUpObject.setMedia(media);

                }
                catch (Exception e)
                {
                }
            }
        }
        //endregion

        switchForPreview(context, photoSource, path, position);
    }

    public void switchForPreview(final Context context, final int photoSource, final String path, final int position)
    {
        // Source 0 loads from a File on disk. Source 1 and every other value fall to the URL
        // branch. Both scale and centre-crop into the round view, using the placeholder while
        // loading and the error image on failure.
        switch (photoSource)
        {
            // Local file
            case 0:
            {
                Dalvenia.picasso.load(new File(path))
                        .centerCrop()
                        .fit()
                        .placeholder(R.drawable.place_holder_user)
                        .error(R.drawable.place_holder_user_error)
                        .into(circlePicture);
            }
            break;
            default:
            case 1:
            {
                Dalvenia.picasso.load(path)
                        .centerCrop()
                        .fit()
                        .placeholder(R.drawable.place_holder_user)
                        .error(R.drawable.place_holder_user_error)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(circlePicture);
            }
            break;
        }
    }
    //endregion

    public void updateUIBySignUpObject(SignUpObject signUpObject)
    {
        try
        {
            // An invalid object changes nothing. Each text field is filled only when its value is
            // not empty, so blank values leave the layout defaults.
            if (SignUpObject.isValid(signUpObject) == true)
            {

                {
                    Media media = signUpObject.getMedia();
                    if (media != null)
                    {

                        // A photo carried in by the intent is treated as a server URL (source 1)
                        // with no position. previewAndSavePhoto then replaces the object's Media
                        // with a new one marked as server source.
                        photoPath = new PhotoPath(1, media.getUrl(), -1);
                        previewAndSavePhoto(activity, 1, media.getUrl(), -1);
                    }
                }

                if (Utilities.isNotEmpty(signUpObject.getFirstName()))
                {
                    firstName.setText(signUpObject.getFirstName());
                }

                if (Utilities.isNotEmpty(signUpObject.getLastName()))
                {
                    lastName.setText(signUpObject.getLastName());
                }

                if (Utilities.isNotEmpty(signUpObject.getEmail()))
                {
                    email.setText(signUpObject.getEmail());
                }

                // Gender is always applied, so any value outside 0 and 1 shows as Other. Country
                // is applied only when its id passes Country.isIdOK.
                updateGender(signUpObject.getGender());
                updateCountry(signUpObject.getCountry());
            }
        }
        catch (Exception e)
        {
        }
    }

    public void updateGender(int gender)
    {
        try
        {
            // Writes into signUpObject before touching the view, so the stored gender is updated
            // even if setting the text fails.
            signUpObject.setGender(gender);

            // 0 = male, 1 = female, anything else = other
            if (gender == 0)
            {
                this.gender.setText(getString(R.string.male));
            } else if (gender == 1)
            {
                this.gender.setText(getString(R.string.female));
            } else
            {
                this.gender.setText(getString(R.string.other));
            }
        }
        catch (Exception e)
        {
        }
    }

    public void updateCountry(Country country)
    {
        try
        {
            // A null country or one whose id fails the check is ignored and keeps the previous
            // choice. An empty name keeps the old text, but the color still switches from the
            // error color to the normal state list.
            if (Country.isIdOK(country) == true)
            {
                signUpObject.setCountry(country);

                if (Utilities.isNotEmpty(country.getName()))
                {
                    this.country.setText(country.getName());
                }

                this.country.setTextColor(getResources().getColorStateList(R.drawable.color_primary_and_transparent));
            }
        }
        catch (Exception e)
        {
        }
    }

    public void onGenderClick()
    {
        // Codes 16, 17 and 20 come back through ExpandHandler as genders 1, 0 and 2, matching the
        // mapping in updateGender.
        ArrayList<ExpandObject> expandObject_List = new ArrayList<>();

        //Female
        expandObject_List.add(new ExpandObject(getString(R.string.female), 16));

        //Male
        expandObject_List.add(new ExpandObject(getString(R.string.male), 17));

        //Other
        expandObject_List.add(new ExpandObject(getString(R.string.other), 20));

        Utilities.expandDialog(activity, expandHandler, expandObject_List, -1, Gravity.CENTER);
    }

    public void clickOnContinue(Activity activity)
    {
        // The task is launched only when every check passes. The analytics event is logged on
        // every accepted tap, valid or not.
        if (checkInput(activity) == true)
        {
            launchSignUpTask(activity, signUpObject);
        }
        AnalyticsUtilities.logEvent(activity, "Sign Up Continue SignUp");
    }

    public boolean checkInput(Activity activity)
    {
        // Stays false unless every condition holds. An exception anywhere also returns false, with
        // no message shown.
        boolean correctInput = false;

        try
        {
            // Trims before validating, so "  Ann " is checked and stored as "Ann".
            String firstName_String = firstName.getText().toString().trim();
            String lastName_String = lastName.getText().toString().trim();
            String email_String = email.getText().toString().trim();

            // Each field is checked on its own, so every invalid field is highlighted in one pass.
            // Valid values are written into signUpObject even when other fields fail.
            boolean firstNameTrue = Utilities.checkRegexOnInput(configuration.getFirstNameRegex(), firstName_String);
            if (firstNameTrue == true)
            {
                signUpObject.setFirstName(firstName_String);
            } else
            {
                addTextChangedListener(false, firstName, R.color.color_tertiary);
            }

            boolean lastNameTrue = Utilities.checkRegexOnInput(configuration.getLastNameRegex(), lastName_String);
            if (lastNameTrue == true)
            {
                signUpObject.setLastName(lastName_String);
            } else
            {
                addTextChangedListener(false, lastName, R.color.color_tertiary);
            }

            boolean emailTrue = Utilities.checkRegexOnInput(configuration.getEmailRegex(), email_String);
            if (emailTrue == true)
            {
                signUpObject.setEmail(email_String);
            } else
            {
                addTextChangedListener(false, email, R.color.color_tertiary);
            }

            boolean countryTrue = false;
            // Only the id check counts here, and on failure the country text turns to the error
            // color.
            if (Country.isIdOK(signUpObject.getCountry()) == true)
            {
                countryTrue = true;
            } else
            {
                this.country.setTextColor(getResources().getColor(R.color.color_tertiary));
            }

            //Is Media set if required by configuration
            boolean mediaTrue = false;
            boolean mediaSet = true;
            // A photo is needed only when the configuration's required-image flag is 1. Any other
            // value lets the form pass without a photo.
            if (configuration.getRequiredUserImage() == 1)
            {
                mediaSet = signUpObject.getMedia() != null;
            }
            if (mediaSet == true)
            {
                mediaTrue = true;
            }

            // A verification object that fails VerificationObject.isValid gives the generic
            // missing-details message with no field highlighted, because nothing on this screen
            // can fix it.
            VerificationObject verificationObject = signUpObject.getVerification();

            //If inputs are valid
            if (firstNameTrue == true && lastNameTrue == true && emailTrue == true && VerificationObject.isValid(verificationObject) == true)
            {

                //If country... set to a valid object..
                if (countryTrue == true)
                {

                    //If media is ON. then it must be selected...
                    if (mediaTrue == true)
                    {

                        // Logs the complete object only after every check has passed.
                        correctInput = true;
                        Utilities.logCat(signUpObject.toString());

                    } else
                    {
                        //Please add profile picture.
                        formNotCompletedCrouton(activity, activity.getString(R.string.must_add_profile_picture));
                    }
                } else
                {
                    //Please Pick Valid Country
                    scrollDown();
                    // The country row sits low in the form, so the view is scrolled to the bottom
                    // to show the highlighted row along with the message.
                    formNotCompletedCrouton(activity, activity.getString(R.string.su_one_or_more_details_are_missing));
                }

            } else
            {
                // Not Completed All Inputs
                formNotCompletedCrouton(activity, activity.getString(R.string.su_one_or_more_details_are_missing));
            }
        }
        catch (Exception e)
        {
        }

        // True only when the names, email, verification, country and required photo all pass.
        return correctInput;
    }

    public void scrollDown()
    {
        try
        {
            // Posting defers the scroll until the ScrollView has handled pending layout, so the
            // full scroll reaches the real bottom.
            scrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
        catch (Exception e)
        {
        }
    }

    public void formNotCompletedCrouton(Activity activity, String message)
    {
        try
        {
            MiniCrouton miniCrouton = new MiniCrouton();
            // Shows the message left-aligned for 3000 ms.
            miniCrouton.setDuration(3000);

            miniCrouton.setGravity(Gravity.LEFT);
            miniCrouton.setText(message);

            Utilities.showCroutonAlert(activity, miniCrouton);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Runs on the shared thread pool instead of AsyncTask's default serial executor. Only the 1000
     * ms debounce limits repeated launches.
     */
    public void launchSignUpTask(Context context, SignUpObject signUpObject)
    {
        (new SignUpTask(context, signUpObject)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void afterSignUpEnds(Context context, User user, SignUpObject signUpObject)
    {
        // Acts only when the parsed user has a mini user whose id is not -1. Otherwise nothing
        // happens, and the screen stays open with the progress dialog already dismissed.
        if (user != null)
        {
            if (user.getMiniUser() != null && user.getMiniUser().getId() != -1)
            {
                // Stores the user before logging and finishing, so later screens can read it from
                // preferences.
                MySharedPreferences.setUser(context, user);

                if (signUpObject != null)
                {
                    try
                    {
                        VerificationObject verificationObject = signUpObject.getVerification();
                        if (verificationObject != null)
                        {
                            Map<String, Object> sa_params = new HashMap<>();
                            sa_params.put("type", verificationObject.getType());
                            // The completion event carries the verification type. A failure while
                            // building it is swallowed and does not stop the sign-up from
                            // finishing.
                            AnalyticsUtilities.logEvent(activity, "Sign Up Completed", sa_params);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }

                AnalyticsUtilities.logEvent(context, "fb_mobile_complete_registration");

                // Marks the sign-up flow finished in preferences before the screen closes.
                MySharedPreferences.signUpProcessEnds(context, true);
                finishSignUp();
            }
        }
    }

    //region Create Terms and Conditions
    public void createTermsAndConditions(Context context)
    {

        try
        {
            // SignUpUtilities builds the styled text with this activity as span listener, so taps
            // on its links go to onSpanClicked.
            termsAndConditions.setText(SignUpUtilities.createTermsAndConditions(context, this));
            termsAndConditions.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Returning true consumes long presses, so they do not start text selection or
                    // other long-press handling on the terms text.
                    return true;
                }
            });

            // LinkMovementMethod is what routes taps to the clickable spans. The transparent
            // highlight hides the tap flash.
            termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
            termsAndConditions.setHighlightColor(Color.TRANSPARENT);

        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onSpanClicked(String spanName)
    {
        // Turns the span name into an agreement URL and opens it in the in-app web view with the
        // name as title. An empty name or an unknown URL does nothing.
        if (Utilities.isNotEmpty(spanName))
        {
            String spanUrl = AgreementsUtilities.getAgreementUrlByName(activity, spanName);

            if (Utilities.isNotEmpty(spanUrl))
            {
                Utilities.openLoadWebView(activity, spanName, spanUrl);
            }
        }
    }
    //endregion

    //region On Activity Results and Permissions
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 100 = capture image, 200 = crop image, 1700 = country picked
        if (requestCode == 100)
        {
            if (resultCode == RESULT_OK)
            {
                try
                {
                    // Relies on the fileUri set before the camera opened, or restored in onCreate.
                    // If it is null, the exception is swallowed and no crop starts.
                    String fileUriPath = fileUri.getPath().toString();
                    if (Utilities.isNotEmpty(fileUriPath))
                    {
                        // Passes the captured file to the crop step as source 1 with position -1,
                        // and the crop result then returns under request code 200.
                        openCropPhoto(activity, fileUriPath, 1, 0, -1);
                    }
                }
                catch (Exception e)
                {
                }
            }

        } else if (requestCode == 200)
        {
            if (resultCode == RESULT_OK)
            {
                // The position extra defaults to -1 when missing.
                String path = data.getStringExtra("photoPath");
                int position = data.getIntExtra("photoPosition", -1);
                Utilities.logCat(path);

                // Stores the position minus one while the preview gets the raw value. Example:
                // photoPosition 3 gives a PhotoPath position of 2, and a missing extra gives -2.
                photoPath = new PhotoPath(0, path, position - 1);

                // A cropped image is a local file, so it is previewed and recorded as source 0.
                previewAndSavePhoto(activity, 0, path, position);

            }

        } else if (requestCode == 1700)
        {
            if (resultCode == RESULT_OK)
            {
                try
                {
                    // updateCountry ignores a null or invalid country, so a result without the
                    // extra leaves the current choice.
                    Country country = data.getParcelableExtra("country");
                    updateCountry(country);

                }
                catch (Exception e)
                {
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera URI across recreation, and onCreate reads it back from the same
        // key.
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    public void onBackPressed()
    {
        // Back always closes through finishSignUp, so the background reset and the exit transition
        // also run here.
        finishSignUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        // 0 = denied, 1 = set to never ask again, 2 = allowed
        int cameraGrant = Activity.RESULT_CANCELED;
        int readStorageGrant = Activity.RESULT_CANCELED;
        int writeStorageGrant = Activity.RESULT_CANCELED;

        // Sorts each permission into one of three states. A permission that still allows a
        // rationale is denied. One that is granted is 2. One that is neither is treated as never
        // ask again and set to 1. Permissions not in the list keep RESULT_CANCELED.
        for (String permissionName : permissions)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName))
            {
                //denied
                Utilities.logCat("denied: " + permissionName);
                if (permissionName.equalsIgnoreCase(Manifest.permission.CAMERA))
                {
                    cameraGrant = Activity.RESULT_CANCELED;
                } else if (permissionName.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    readStorageGrant = Activity.RESULT_CANCELED;
                } else if (permissionName.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    writeStorageGrant = Activity.RESULT_CANCELED;
                }
            } else
            {

                if (ActivityCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED)
                {
                    //allowed
                    Utilities.logCat("allowed: " + permissionName);
                    if (permissionName.equalsIgnoreCase(Manifest.permission.CAMERA))
                    {
                        cameraGrant = 2;
                    } else if (permissionName.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE))
                    {
                        readStorageGrant = 2;
                    } else if (permissionName.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        writeStorageGrant = 2;
                    }
                } else
                {
                    //set to never ask again
                    Utilities.logCat("set to never ask again: " + permissionName);
                    if (permissionName.equalsIgnoreCase(Manifest.permission.CAMERA))
                    {
                        cameraGrant = 1;
                    } else if (permissionName.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE))
                    {
                        readStorageGrant = 1;
                    } else if (permissionName.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        writeStorageGrant = 1;
                    }
                }
            }
        }

        // The request code is ignored. What opens depends on the last dialog pick. Before API 24
        // (N) the write-storage state does not matter. From API 24 on it must also be granted (2)
        // for camera or gallery to open.
        switch (lastExpandHandlerCode)
        {
            // Take a picture
            case 3:
            {
                //Camera + Read + write
                if (cameraGrant == 2 && readStorageGrant == 2 &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && writeStorageGrant == 2)))
                {
                    try
                    {

                        // create a file to save the image
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        {
                            // Below API 24 a plain file URI is handed to the camera app. From API
                            // 24 on, passing file URIs to other apps is blocked, so a FileProvider
                            // content URI is used instead.
                            fileUri = Uri.fromFile(PhotosUtilities.getOutputMediaFile(activity, String.valueOf(MySharedPreferences.getUserId(activity)), 1));
                        } else
                        {
                            fileUri = FileProvider.getUriForFile(activity, Utilities.getAuthority(), PhotosUtilities.getOutputMediaFile(activity, String.valueOf(MySharedPreferences.getUserId(activity)), 1));
                        }
                        // The captured image comes back to onActivityResult with request code 100.
                        PhotosUtilities.openTakePhoto(activity, fileUri);
                    }
                    catch (Exception e)
                    {
                    }
                } else if (cameraGrant == 1 && readStorageGrant == 1 &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && writeStorageGrant == 1)))
                {
                    // When every needed permission is set to never ask again, a single dialog is
                    // shown. Otherwise the branches below show one for the first such permission,
                    // checking camera first.
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_camera_and_read_external_storage), getString(R.string.app_settings), this);
                } else if (cameraGrant == 1)
                {
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_camera), getString(R.string.app_settings), this);
                } else if (readStorageGrant == 1)
                {
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_read_external_storage), getString(R.string.app_settings), this);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && writeStorageGrant == 1)
                {
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_write_external_storage), getString(R.string.app_settings), this);
                }

            }
            break;
            // Select existing photo
            case 4:
            {
                // The gallery needs read storage, and from API 24 also write storage. The denial
                // branches below point the user to app settings the same way as for the camera.
                if (readStorageGrant == 2 &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && writeStorageGrant == 2)))
                {
                    try
                    {
                        openSelectExistingPhoto(activity, 1, 0, -1);
                    } catch (Exception e)
                    {

                    }
                } else if (readStorageGrant == 1 &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && writeStorageGrant == 1)))
                {
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_read_external_storage), getString(R.string.app_settings), this);
                } else if (readStorageGrant == 1)
                {
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_read_external_storage), getString(R.string.app_settings), this);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && writeStorageGrant == 1)
                {
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_write_external_storage), getString(R.string.app_settings), this);
                }
            }
            break;
        }
    }
    //endregion

    public void finishSignUp()
    {
        // Clears the white background set in onCreate before closing. finishAfterTransition plays
        // the exit transition where the platform supports it and simply finishes otherwise.
        try
        {
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        }
        catch (Exception e)
        {
        }

        ActivityCompat.finishAfterTransition(activity);
    }

    //region Expand Handler
    private static class ExpandHandler extends Handler
    {
        /**
         * Holds the activity weakly, so queued messages do not keep a closed activity reachable.
         */
        private final WeakReference<Activity> activity;

        public ExpandHandler(Activity activity)
        {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {

            if (msg != null)
            {
                Bundle dataMessage = msg.getData();
                if (dataMessage != null)
                {
                    final Activity currentActivity = this.activity.get();
                    // The dialog packs the chosen option under "keyCode". A missing value gives
                    // -1, which falls to the default case.
                    final int keyCode = dataMessage.getInt("keyCode", -1);
                    final int keyId = dataMessage.getInt("keyID", -1);

                    switch (keyCode)
                    {
                        //region Camera

                        case 3:
                        {

                            ((SignUp) currentActivity).lastExpandHandlerCode = 3;

                            //Check Permissions and open camera intent
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                            {

                                // Below API 23 permissions are granted at install time, so the
                                // camera opens directly with a fresh output file. Failures are
                                // only logged.
                                try
                                {
                                    // create a file to save the image
                                    ((SignUp) currentActivity).fileUri = Uri.fromFile(PhotosUtilities.getOutputMediaFile(currentActivity, String.valueOf(MySharedPreferences.getUserId(currentActivity)), 1));
                                    PhotosUtilities.openTakePhoto(currentActivity, ((SignUp) currentActivity).fileUri);
                                }
                                catch (Exception e)
                                {
                                    Utilities.logCat("CODE_TAKE_PICTURE", e);
                                }

                            } else
                            {

                                // From API 23 on, all three permissions are requested first. The
                                // outcome arrives in onRequestPermissionsResult, which reads the
                                // lastExpandHandlerCode set just above.
                                ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                            }
                        }
                        break;
                        //endregion

                        //region Existing Photo

                        case 4:
                        {

                            ((SignUp) currentActivity).lastExpandHandlerCode = 4;

                            //Check Permissions and open photo picker
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                            {

                                try
                                {
                                    ((SignUp) currentActivity).openSelectExistingPhoto(currentActivity, 1, 0, -1);
                                }
                                catch (Exception e)
                                {
                                    Utilities.logCat("CODE_TAKE_PICTURE", e);
                                }
                            } else
                            {

                                // Requests only the storage permissions. As with the camera, the
                                // result is routed by lastExpandHandlerCode, not by this request
                                // code.
                                ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        }
                        break;
                        //endregion

                        // Female
                        case 16:
                        {
                            ((SignUp) currentActivity).updateGender(1);
                        }
                        break;

                        // Male
                        case 17:
                        {
                            ((SignUp) currentActivity).updateGender(0);
                        }
                        break;

                        // Other
                        case 20:
                        {
                            ((SignUp) currentActivity).updateGender(2);
                        }
                        break;

                        // Delete photo
                        case 5:
                        {
                            ((SignUp) currentActivity).deletePhoto();
                        }
                        break;

                        // Unknown codes, including -1, are ignored.
                        default:
                        {
                        }
                        break;
                    }
                }
            }
        }
    }
    //endregion

    //region Sign Up Task
    public class SignUpTask extends AsyncTask<Void, Void, Map<String, Object>>
    {
        /**
         * An inner, non-static class, so it can reach the activity's progress dialog and
         * afterSignUpEnds. It works on the same SignUpObject instance that checkInput filled.
         */
        private Context context = null;
        private SignUpObject signUpObject = null;

        public SignUpTask(Context context, SignUpObject signUpObject)
        {
            this.context = context;
            this.signUpObject = signUpObject;
        }

        @Override
        protected void onPreExecute()
        {
            // Shows the blocking progress dialog only if it is not already showing.
            if (myProgressDialog != null)
            {
                //Showing Dialog
                if (myProgressDialog.isShowing() == false)
                {
                    myProgressDialog.show();
                }
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... voids)
        {
            // Stays null if building the request, calling the server or parsing throws, and
            // onPostExecute then reports a generic server error.
            Map<String, Object> map = null;

            try
            {
                // Optional fields are added only when present. Empty names or email, an invalid
                // verification, or a country that fails the id check are left out of the request.
                Map<String, Object> parameters_Map = new HashMap<>();

                //region FirstName
                {
                    if (Utilities.isNotEmpty(signUpObject.getFirstName()))
                    {
                        parameters_Map.put("firstName", signUpObject.getFirstName());
                    }
                }
                //endregion

                //region LastName
                {
                    if (Utilities.isNotEmpty(signUpObject.getLastName()))
                    {
                        parameters_Map.put("lastName", signUpObject.getLastName());
                    }
                }
                //endregion

                //region Email
                {
                    if (Utilities.isNotEmpty(signUpObject.getEmail()))
                    {
                        parameters_Map.put("email", signUpObject.getEmail());
                    }
                }
                //endregion

                //region Verification Object
                {
                    if (VerificationObject.isValid(signUpObject.getVerification()) == true)
                    {
                        parameters_Map.put("verification", signUpObject.getVerification());
                    }
                }
                //endregion

                //region Gender
                {
                    // Gender is always sent, whatever value signUpObject holds.
                    parameters_Map.put("gender", signUpObject.getGender());
                }//endregion

                //region Country
                {
                    Country country = signUpObject.getCountry();
                    if (Country.isIdOK(country) == true)
                    {
                        // The server receives only the country's id, under the key
                        // "originCountryId".
                        parameters_Map.put("originCountryId", country.getId());
                    }
                }
                //endregion

                //region Media
                Media media = signUpObject.getMedia();

                // The list holds one entry when a photo was chosen and stays empty otherwise. The
                // multipart call gets it either way.
                ArrayList<PhotoPath> photoPathArrayList = new ArrayList<>();

                if (media != null)
                {
                    PhotoPath photoPath = new PhotoPath();
                    photoPath.setPath(media.getUrl());

                    // Copies a media source of 0 or 1 into the PhotoPath. Any other value leaves
                    // PhotoPath's default source.
                    switch (media.getSource())
                    {
                        case 0:
                            photoPath.setSource(0);
                            break;
                        case 1:
                            photoPath.setSource(1);
                            break;
                    }

                    photoPathArrayList.add(photoPath);
                }
                //endregion

                String resultServer = ServerUtilities.callServerSSLMultipart("signUp", parameters_Map, photoPathArrayList, context);
                // The parser turns the raw response into the map whose "status" and "user" entries
                // onPostExecute reads.
                map = ParseUtilities.parseSignUp(context, resultServer);
            }
            catch (Exception e)
            {
            }

            // Runs on a background thread, so the activity's views are not touched here.
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map)
        {

            if (myProgressDialog != null)
            {
                if (myProgressDialog.isShowing() == true)
                {
                    myProgressDialog.dismiss();
                }
            }

            // A null or empty map means the call or parsing failed, and it is reported with status
            // 0.
            if (map != null && map.size() > 0)
            {

                int status = 0;
                try
                {
                    // A missing or non-Integer status leaves 0, which is then handed to
                    // checkServerException.
                    status = ((Integer) map.get("status"));
                }
                catch (Exception e)
                {
                }

                // Only a checked result of 1 counts as success. Every other value is passed to
                // serverException with the original status.
                int checkedStatus = Utilities.checkServerException(context, status);
                if (checkedStatus == 1)
                {

                    // Starts as true and is cleared only when afterSignUpEnds returns normally, so
                    // any exception in storing the user or finishing is reported as a generic
                    // server error.
                    boolean caughtException = true;

                    User user = null;

                    try
                    {
                        user = ((User) map.get("user"));
                    }
                    catch (Exception e)
                    {
                    }

                    try
                    {
                        afterSignUpEnds(context, user, signUpObject);
                        caughtException = false;
                    }
                    catch (Exception e)
                    {
                    }

                    if (caughtException == true)
                    {
                        // A missing or failed user cast leaves user null. afterSignUpEnds then
                        // does nothing and no error is shown, so this branch runs only when
                        // afterSignUpEnds itself throws.
                        Utilities.serverException(context, 0);
                    }

                } else
                {
                    Utilities.serverException(context, status);
                }
            } else
            {
                Utilities.serverException(context, 0);
            }
        }
    }
    //endregion

}
