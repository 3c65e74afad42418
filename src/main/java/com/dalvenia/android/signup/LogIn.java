/*
 * Runs the log-in screen: a header with a back button, title and subtitle, email and password
 * fields, a show/hide toggle for the password, and forgot-password and continue controls. onCreate
 * has a fixed order: apply the resource configuration, request the window transition (on Lollipop
 * and later), inflate the layout, then look up the views. The only mutable state is
 * showPasswordState, which clickShowPassword flips. Both the header back button and the system
 * back key go through finishLogIn. finishLogIn clears the white window background and then
 * finishes with the exit transition.
 */
package com.dalvenia.android.signup;

import android.app.Activity;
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

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.ui.IconColorChanger;

public class LogIn extends Activity{
    /**
     * Reference to this Activity, handed to helpers that take an Activity parameter.
     */
    private Activity activity=this;


    private RelativeLayout backLayout;
    private ImageView backButton;

    private EditText email;
    private EditText password;
    private TextView showPassword;
    private TextView forgotPassword;
    private RelativeLayout continueLayout;

    /**
     * Tracks the toggle: false matches the masked state that clickShowPassword sets in its else
     * branch.
     */
    private boolean showPasswordState=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView and every getString call, so the layout and strings resolve
        // against the updated configuration.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this),getBaseContext().getResources().getDisplayMetrics());

        // Window.requestFeature must be called before content is added, which is why
        // setupWindowAnimations runs before setContentView.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            setupWindowAnimations();
        }

        setContentView(R.layout.log_in_layout);

        Utilities.handleWindow(activity,getWindow());

        // The back button, title and subtitle are looked up inside the included header layout
        // rather than the whole activity.
        View myView=findViewById(R.id.barHeaderLayout);

        backButton=(ImageView)myView.findViewById(R.id.backButton);
        // Builds the back icon from left_arrow_white, recoloured with color_primary through
        // IconColorChanger.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary),this, R.drawable.left_arrow_white)));

        backLayout=(RelativeLayout)myView.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends header clicks through onBackPressed, so both ways of leaving end in
                // finishLogIn.
                onBackPressed();
            }
        });

        TextView title=(TextView)myView.findViewById(R.id.title);
        title.setText(getString(R.string.log_in_to));

        TextView subTitle=(TextView)myView.findViewById(R.id.subTitle);
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setText(getString(R.string.log_in_explanation));

        email=(EditText) findViewById(R.id.email);
        // Also sets the text to empty, which triggers the watcher and applies the 15sp empty-field
        // size straight away.
        SignUpUtilities.addTextChangedListener(email);

        password=(EditText) findViewById(R.id.password);
        SignUpUtilities.addTextChangedListener(password);

        showPassword=(TextView)findViewById(R.id.showPassword);
        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickShowPassword();
            }
        });

        forgotPassword=(TextView) findViewById(R.id.forgotPassword);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        continueLayout=(RelativeLayout)findViewById(R.id.continueLayout);
        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        try{
            // White background while the screen is visible; finishLogIn switches it to transparent
            // before the exit transition.
            getWindow().getDecorView().setBackgroundResource(R.color.white);
        }catch (Exception e){

        }
    }

    /**
     * Flips the password between masked and plain text and updates the toggle label to match.
     */
    public void clickShowPassword(){
        // XOR with true inverts the flag: false becomes true, so the first click reveals the
        // password and shows the hide label.
        showPasswordState^=true;

        if (showPasswordState){
            showPassword.setText(getString(R.string.hide));
            // A null transformation method displays the raw characters.
            password.setTransformationMethod(null);
        }else{
            showPassword.setText(getString(R.string.show));
            password.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    private void setupWindowAnimations() {
        try {
            // The enter transition slides the screen in from the right edge; the reenter
            // transition is cleared.
            Slide slide= Utilities.getSlideForActivity(Gravity.RIGHT);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(slide);
            getWindow().setReenterTransition(null);
        }catch (Exception e){

        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish, so the system back key also runs the transparent-background
        // and transition exit.
        finishLogIn();
    }

    public void finishLogIn(){
        try{
            // Undoes the white background set in onCreate before the exit transition runs.
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        }catch (Exception e){

        }
        // On Lollipop and later this reverses the enter transition before finishing; on older
        // versions it just finishes.
        ActivityCompat.finishAfterTransition(activity);
    }
}
