/*
 * Shared helpers for the sign-up and log-in screens. It holds constants for the account types, the
 * two screen states, the typeface styles and the splitting of Twitter names. Four open methods
 * start the Identification, Verification, SignUp and LogIn activities: each posts a Runnable with
 * zero delay to a Handler on the calling thread, attaches its extras, and on Lollipop and later
 * adds scene-transition options. The other methods build styled SpannableStringBuilder texts for
 * the state prompt, the resend-code line and the terms line, resize input text by content, and
 * format a phone number with its country code.
 */
package com.dalvenia.android.signup;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.widget.EditText;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.hashtags.ClickableForegroundColorSpan;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.textview.CustomTypefaceSpan;
import com.dalvenia.android.textview.TextHelper;

public class SignUpUtilities {
    public static final String TWITTER_PROFILE_IMAGE_REPLACE_FOR_ORIGINAL = "_normal";

    /**
     * Positions 0 and 1 index the at most two parts that a split with limit 2 produces.
     */
    public static final int TWITTER_NAME_SPLIT_LIMIT = 2;
    public static final int TWITTER_FIRSTNAME_POSITION = 0;
    public static final int TWITTER_LASTNAME_POSITION = 1;

    /**
     * Verification type codes; SignUpObject's factories store TYPE_GOOGLE and TYPE_FACEBOOK in
     * VerificationObject, so every code must stay distinct.
     */
    public static final int TYPE_EMAIL = 4;

    public static final int TYPE_FACEBOOK = 1;
    public static final int TYPE_APPLE = 2;
    public static final int TYPE_PHONE_NUMBER = 3;
    public static final int TYPE_GOOGLE = 5;
    public static final int TYPE_TWITTER = 6;


    /**
     * Accepted by getStateText; any other value produces an empty builder.
     */
    public static final int STATE_SIGNUP=1;
    public static final int STATE_LOGIN=2;

    // Typeface styles passed to TextHelper.getTypeface
    private static final int TYPEFACE_SEMI_BOLD=1;
    private static final int TYPEFACE_BOLD=3;

    /**
     * Starts Identification with the caller code and the country as extras; the call returns
     * before the activity is launched.
     */
    public static void openIdentification(final Context context, final int calledFrom, final Country country){
        try{
            // Handler() binds to the calling thread's Looper and throws on a thread without one;
            // the catch then drops the launch silently.
            Handler handler=new Handler();
            // A zero delay still queues the Runnable, so startActivity runs after the current
            // callback has returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent(context,Identification.class);
                    intent.putExtra("extraCalledFrom",calledFrom);
                    intent.putExtra("country",country);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                        // Requires context to be an Activity on Lollipop and later; the cast runs
                        // inside run, after the surrounding try has exited, so a failure there is
                        // not caught by it.
                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation((Activity)context);
                        context.startActivity(intent,options.toBundle());
                    }else{
                        context.startActivity(intent);
                    }
                }
            },0);


        }catch (Exception e){

        }
    }

    public static void openVerification(final Context context, final int parentCalledFrom, final IdentificationObject identificationObject){
        try{
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent(context,Verification.class);
                    // Uses the same "extraCalledFrom" key as openIdentification, so the caller
                    // code is passed on under one key.
                    intent.putExtra("extraCalledFrom",parentCalledFrom);
                    intent.putExtra("extraIdentificationObject",identificationObject);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation((Activity)context);
                        context.startActivity(intent,options.toBundle());
                    }else{
                        context.startActivity(intent);
                    }
                }
            },0);
        }catch (Exception e){

        }
    }

    public static void openSignUp(final Context context, final SignUpObject signUpObject){
        try{
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent(context,SignUp.class);
                    // The whole SignUpObject is sent as a Parcelable extra under
                    // "extraSignUpObject".
                    intent.putExtra("extraSignUpObject",signUpObject);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation((Activity)context);
                        context.startActivity(intent,options.toBundle());
                    }else{
                        context.startActivity(intent);
                    }
                }
            },0);


        }catch (Exception e){

        }
    }

    public static void openLogIn(final Context context){
        try{
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Log-in takes no extras; only the transition options differ by API level.
                    Intent intent=new Intent(context,LogIn.class);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation((Activity)context);
                        context.startActivity(intent,options.toBundle());
                    }else{
                        context.startActivity(intent);
                    }
                }
            },0);


        }catch (Exception e){

        }
    }

    /**
     * Builds a two-part prompt: the sign-up state gives the have-an-account text plus log-in, the
     * log-in state gives the don't-have-an-account text plus sign-up. The first part is
     * color_primary and semi-bold, the second color_secondary and bold. context must be non-null,
     * because getResources is called before the try.
     */
    public static SpannableStringBuilder getStateText(Context context, int state){
        Resources resources=context.getResources();
        SpannableStringBuilder result=null;
        try{
            result=new SpannableStringBuilder();

            // Each part's span range is the builder length before and after its append. For
            // example, if the first text is 24 characters, the two spaces make its span 0 to 26
            // and the second part starts at 26.
            int startLength=0;
            int endLength=0;

            switch (state){
                case STATE_SIGNUP:
                    startLength=result.length();
                    CharSequence charSequenceOne=context.getString(R.string.already_have_an_account)+"  ";
                    result.append(charSequenceOne);
                    endLength=result.length();

                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on this
                    // part's colour or typeface.
                    result.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)),startLength,endLength,Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
                    result.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context,TYPEFACE_SEMI_BOLD)), startLength,endLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    startLength=result.length();
                    CharSequence charSequenceTwo=context.getString(R.string.login);
                    result.append(charSequenceTwo);
                    endLength=result.length();

                    result.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_secondary)),startLength,endLength,Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
                    result.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context,TYPEFACE_BOLD)), startLength,endLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    break;
                case STATE_LOGIN:
                    startLength=result.length();
                    CharSequence charSequenceThree=context.getString(R.string.dont_have_an_account)+"  ";
                    result.append(charSequenceThree);
                    endLength=result.length();

                    result.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)),startLength,endLength,Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
                    result.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context,TYPEFACE_SEMI_BOLD)), startLength,endLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    startLength=result.length();
                    CharSequence charSequenceFour=context.getString(R.string.sign_up);
                    result.append(charSequenceFour);
                    endLength=result.length();

                    result.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_secondary)),startLength,endLength,Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
                    result.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context,TYPEFACE_BOLD)), startLength,endLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                // An unknown state returns a non-null but empty builder.
                default:
                    break;
            }
        }catch (Exception e){

        }
        return result;
    }

    /**
     * A null field is ignored. Otherwise the watcher sets 25sp while the field has text and 15sp
     * when it is empty.
     */
    public static void addTextChangedListener(final EditText editText){
        if(editText != null){
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(Utilities.isNotEmpty(editable.toString())){
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
                    }
                    else{
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    }
                }
            });
            // Clearing the text notifies the watcher just attached, so the field starts at the
            // 15sp empty size and drops any text it already had.
            editText.setText("");
        }
    }

    /**
     * Both parts use color_primary; the first is semi-bold, and the resend part is bold and
     * underlined so it stands out as the action. A null context throws before the try.
     */
    public static SpannableStringBuilder getCodeNotReceivedText(Context context){
        Resources resources=context.getResources();
        SpannableStringBuilder result=null;
        try{
            result=new SpannableStringBuilder();

            int startLength=0;
            int endLength=0;

            startLength=result.length();
            CharSequence charSequenceOne=context.getString(R.string.didnt_get_a_message)+"  ";
            result.append(charSequenceOne);
            endLength=result.length();

            result.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)),startLength,endLength,Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context,TYPEFACE_SEMI_BOLD)), startLength,endLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            startLength=result.length();
            CharSequence charSequenceTwo=context.getString(R.string.resend_code);
            result.append(charSequenceTwo);
            endLength=result.length();

            // Same colour as the first part, so only the typeface and the underline set the action
            // apart.
            result.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)),startLength,endLength,Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context,TYPEFACE_BOLD)), startLength,endLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new UnderlineSpan(), startLength,endLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }catch (Exception e){

        }
        return result;
    }

    /**
     * Produces the light-gray terms_start text, then terms, a light-gray comma, privacy policy, a
     * light-gray "and", then payment policy and fees. The three linked segments are
     * primary-coloured, bold and clickable.
     */
    public static SpannableStringBuilder createTermsAndConditions(Context context, ClickableForegroundColorSpan.OnSpanClickListener onSpanClickListener){
        Resources resources=context.getResources();
        SpannableStringBuilder result=null;
        try{
            result=new SpannableStringBuilder();

            // Each piece is styled on its own SpannableString from 0 to its length, and append
            // copies those spans into the builder at the current offset.
            Spannable first=new SpannableString(context.getString(R.string.terms_start)+" ");
            first.setSpan(new ForegroundColorSpan(resources.getColor(R.color.light_gray)), 0, first.length(), Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);

            result.append(first);

            Spannable terms=new SpannableString(context.getString(R.string.terms_and_conditions));
            // The same listener instance is attached to all three clickable segments.
            terms.setSpan(new ClickableForegroundColorSpan(resources.getColor(R.color.color_primary),onSpanClickListener),0,terms.length(), Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
            terms.setSpan(new CustomTypefaceSpan("",TextHelper.getTypeface(context,TYPEFACE_BOLD)),0, terms.length(), Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);

            result.append(terms);

            Spannable comma=new SpannableString(","+" ");
            comma.setSpan(new ForegroundColorSpan(resources.getColor(R.color.light_gray)), 0, comma.length(), Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);

            result.append(comma);

            Spannable privacyPolicy=new SpannableString(context.getString(R.string.privacy_policy));
            privacyPolicy.setSpan(new ClickableForegroundColorSpan(resources.getColor(R.color.color_primary), onSpanClickListener),0,privacyPolicy.length(), Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyPolicy.setSpan(new CustomTypefaceSpan("",TextHelper.getTypeface(context,TYPEFACE_BOLD)),0, privacyPolicy.length(), Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);

            result.append(privacyPolicy);

            Spannable and=new SpannableString(" "+context.getString(R.string.and)+" ");
            and.setSpan(new ForegroundColorSpan(resources.getColor(R.color.light_gray)), 0, and.length(), Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
            result.append(and);

            Spannable paymentPolicyAndFees=new SpannableString(context.getString(R.string.payment_policy_and_fees));
            paymentPolicyAndFees.setSpan(new ClickableForegroundColorSpan(resources.getColor(R.color.color_primary), onSpanClickListener),0,paymentPolicyAndFees.length(), Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
            paymentPolicyAndFees.setSpan(new CustomTypefaceSpan("",TextHelper.getTypeface(context,TYPEFACE_BOLD)),0, paymentPolicyAndFees.length(), Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);

            result.append(paymentPolicyAndFees);
        }catch (Exception e){}
        return result;
    }

    /**
     * Joins the country phone code and the number with a hyphen; for example, code 44 and number
     * 7700 give "44-7700". Returns null when the number is empty, the country fails
     * Country.isPhoneCodeOK, or an exception is thrown.
     */
    public static String getPhoneNumberTitle(Country country, String phoneNumber){
        String result = null;

        try{
            if(Utilities.isNotEmpty(phoneNumber) && Country.isPhoneCodeOK(country)){
                result = country.getPhoneCode() + "-" + phoneNumber;
            }
        }catch (Exception e){}

        return result;
    }
}
