/*
 * Static helpers that open the agreements screen and build its styled texts. isAgreementsValid and
 * getAgreementsInfo gate the work, so text is built only when every entry has a name and a URL.
 * getAgreementsText and getAgreementsBottomText wrap the list from getAgreementsNames in
 * primary-colored spans set in the typeface from TextHelper.getTypeface(context, 1);
 * getAgreementsNames joins the tappable names from getAgreementName with commas and a final
 * connective string. getAgreementUrlByName maps a tapped name back to a URL, either from the list
 * or from stored preference URLs. The text builders catch exceptions and return what they have so
 * far, or null.
 */
package com.dalvenia.android.agreements;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.hashtags.ClickableForegroundColorSpan;
import com.dalvenia.android.textview.CustomTypefaceSpan;
import com.dalvenia.android.textview.TextHelper;

import java.util.ArrayList;

public class AgreementsUtilities {
    /**
     * Index of the first agreement in getAgreementsNames, which gets no separator in front of it.
     */
    public static final int FIRST_POSITION = 0;
    public static final int OPEN_AGREEMENTS_DELAY = 5000;

    /**
     * Posts the launch to a Handler with zero delay, so it runs after the current message rather
     * than inside the caller. On API 21 and later the context has to be an Activity, because the
     * scene transition is made from it.
     */
    public static void openAgreements(final Context context, final ArrayList<Agreement> agreements) {
        try {
            // new Handler() binds to the calling thread's looper, so that thread needs one, as the
            // main thread has.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent intentAgreements = new Intent(context, Agreements.class);
                    intentAgreements.putParcelableArrayListExtra("extraAgreements", agreements);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The scene transition lets the Slide enter transition that the Agreements
                        // window sets up actually run.
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context);
                        context.startActivity(intentAgreements, options.toBundle());
                    } else {
                        context.startActivity(intentAgreements);
                    }
                }
            }, 0);
        } catch (Exception e) {
        }
    }

    /**
     * True only when the list is non-null and non-empty and every entry is non-null with a
     * non-empty URL and name. For example, three entries where one lacks a URL give counter 2
     * against size 3, so the result is false. A null entry is never counted, so it also makes the
     * list invalid.
     */
    public static boolean isAgreementsValid(ArrayList<Agreement> agreements) {
        if (agreements != null && agreements.size() > 0) {
            int counter = 0;
            for (int i = 0; i < agreements.size(); i++) {
                Agreement agreement = agreements.get(i);

                if (agreement != null) {
                    if (Utilities.isNotEmpty(agreement.getUrl()) && Utilities.isNotEmpty(agreement.getName())) {
                        counter++;
                    }
                }
            }

            if (counter == agreements.size()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns two flags from one pass. Index 0 is 1 when every entry is valid, by the same rule as
     * isAgreementsValid, and index 1 is 1 when any non-null entry has a description. A null or
     * empty list gives {0, 0}.
     */
    public static int[] getAgreementsInfo(ArrayList<Agreement> agreements) {
        int[] agreementsInfo = {0, 0}; //agreement validity / agreement description exists

        if (agreements != null && agreements.size() > 0) {
            int counter = 0;
            for (int i = 0; i < agreements.size(); i++) {
                Agreement agreement = agreements.get(i);
                if (agreement != null) {
                    if (Utilities.isNotEmpty(agreement.getUrl()) && Utilities.isNotEmpty(agreement.getName())) {
                        counter++;
                    }

                    if (Utilities.isNotEmpty(agreement.getDescription())) {
                        agreementsInfo[1] = 1;
                    }
                }
            }

            // For example, 2 valid entries out of 2 give 1, and 1 valid entry out of 2 gives 0.
            agreementsInfo[0] = counter != agreements.size() ? 0 : 1;

            return agreementsInfo;
        }

        return agreementsInfo;
    }

    /**
     * Builds an intro string, the joined tappable names, a period, a blank line and a further
     * string. If any description exists, it then adds another string and each description on its
     * own line. Returns null unless every entry is valid; if an exception is thrown partway, the
     * partly built text is returned.
     */
    public static SpannableStringBuilder getAgreementsText(Context context, ArrayList<Agreement> agreements, ClickableForegroundColorSpan.OnSpanClickListener onSpanClickListener) {
        SpannableStringBuilder agreementsSSB = null;

        try {
            int[] agreementsInfo = getAgreementsInfo(agreements);

            // A null result here makes the activity skip setting the main text.
            if (agreementsInfo[0] != 1) {
                return agreementsSSB;
            }

            Resources resources = context.getResources();
            agreementsSSB = new SpannableStringBuilder();

            int start = agreementsSSB.length();
            agreementsSSB.append(context.getString(R.string.agreement_text_01) + " ");
            int end = agreementsSSB.length();
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends from extending this span, so the name
            // spans appended next keep their own color.
            agreementsSSB.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementsSSB.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = agreementsSSB.length();
            // The appended builder brings its own spans, and no primary color is laid over it, so
            // the names keep their tertiary clickable color.
            agreementsSSB.append(getAgreementsNames(context, agreements, onSpanClickListener));
            end = agreementsSSB.length();

            start = agreementsSSB.length();
            agreementsSSB.append(".");
            end = agreementsSSB.length();
            agreementsSSB.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementsSSB.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = agreementsSSB.length();
            agreementsSSB.append("\n\n" + context.getString(R.string.agreement_text_03));
            end = agreementsSSB.length();
            agreementsSSB.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementsSSB.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The descriptions section is added only when getAgreementsInfo found at least one
            // non-empty description.
            if (agreementsInfo[1] == 1) { //agreement description exists
                start = agreementsSSB.length();
                agreementsSSB.append("\n" + context.getString(R.string.agreement_text_04) + "\n\n");
                end = agreementsSSB.length();
                agreementsSSB.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                agreementsSSB.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = agreementsSSB.length();
                agreementsSSB.append(getAgreementsDescriptions(context, agreements));
                end = agreementsSSB.length();
            }
        } catch (Exception e) {
        }

        return agreementsSSB;
    }

    /**
     * Joins each non-empty name: the first with no prefix, the last after a spaced connective
     * string, and any other after a comma. For example, names A, B, C give "A, B
     * <agreement_text_02> C", and two names give "A <agreement_text_02> B". Only the separators
     * are colored primary. Returns an empty builder for a null or empty list.
     */
    public static SpannableStringBuilder getAgreementsNames(Context context, ArrayList<Agreement> agreements, ClickableForegroundColorSpan.OnSpanClickListener onSpanClickListener) {
        SpannableStringBuilder agreementsNamesSSB = new SpannableStringBuilder();

        int start = Integer.MIN_VALUE;
        int end = Integer.MIN_VALUE;

        try {
            if (agreements != null && agreements.size() > 0) {
                Resources resources = context.getResources();

                for (int i = 0; i < agreements.size(); i++) {
                    SpannableStringBuilder agreementNameSSB = getAgreementName(context, agreements.get(i), onSpanClickListener);

                    if (agreementNameSSB != null && agreementNameSSB.length() > 0) {
                        // The first-position case is checked before the last-index case, so a
                        // one-element list takes this branch and gets no connective.
                        if (i == FIRST_POSITION) {
                            start = agreementsNamesSSB.length();
                            agreementsNamesSSB.append(agreementNameSSB);
                            end = agreementsNamesSSB.length();
                        } else if (i == agreements.size() - 1) {
                            start = agreementsNamesSSB.length();
                            agreementsNamesSSB.append(" " + context.getString(R.string.agreement_text_02) + " ");
                            end = agreementsNamesSSB.length();
                            agreementsNamesSSB.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            agreementsNamesSSB.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            start = agreementsNamesSSB.length();
                            agreementsNamesSSB.append(agreementNameSSB);
                            end = agreementsNamesSSB.length();
                        } else {
                            start = agreementsNamesSSB.length();
                            agreementsNamesSSB.append(", ");
                            end = agreementsNamesSSB.length();
                            agreementsNamesSSB.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            agreementsNamesSSB.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            start = agreementsNamesSSB.length();
                            agreementsNamesSSB.append(agreementNameSSB);
                            end = agreementsNamesSSB.length();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return agreementsNamesSSB;
    }

    /**
     * Returns null for a null agreement or an empty name. Otherwise returns the name with the
     * typeface span and a tertiary-colored ClickableForegroundColorSpan that holds the listener,
     * so taps on the name can reach onSpanClicked.
     */
    public static SpannableStringBuilder getAgreementName(Context context, Agreement agreement, ClickableForegroundColorSpan.OnSpanClickListener onSpanClickListener) {
        SpannableStringBuilder agreementNameSSB = null;

        if (agreement != null) {
            try {
                if (!Utilities.isNotEmpty(agreement.getName())) {
                    return agreementNameSSB;
                }

                Resources resources = context.getResources();
                agreementNameSSB = new SpannableStringBuilder();

                int start = agreementNameSSB.length();
                agreementNameSSB.append(agreement.getName());
                int end = agreementNameSSB.length();

                agreementNameSSB.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                agreementNameSSB.setSpan(new ClickableForegroundColorSpan(resources.getColor(R.color.color_tertiary), onSpanClickListener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e1) {
            }
        }

        return agreementNameSSB;
    }

    /**
     * Returns the URL of the first entry whose name equals the given one, ignoring case. Returns
     * null when nothing matches, the name is empty, or the list fails isAgreementsValid.
     */
    public static String getAgreementUrlByName(ArrayList<Agreement> agreements, String agreementName) {
        String url = null;

        try {
            if (isAgreementsValid(agreements) && Utilities.isNotEmpty(agreementName)) {
                for (int i = 0; i < agreements.size(); i++) {
                    Agreement agreement = agreements.get(i);
                    if (agreement != null && Utilities.isNotEmpty(agreement.getName())) {
                        if (agreement.getName().equalsIgnoreCase(agreementName)) {
                            if (Utilities.isNotEmpty(agreement.getUrl())) {
                                url = agreement.getUrl();
                            }

                            // Stops at the first match, even if a later entry has the same name.
                            return url;
                        }
                    }
                }

                return url;
            }
        } catch (Exception e) {
        }

        return url;
    }

    /**
     * This overload maps three localized names to URLs kept in MySharedPreferences; the comparison
     * ignores case, and any other name gives null.
     */
    public static String getAgreementUrlByName(Context context, String agreementName) {
        String url = null;

        try {
            if (Utilities.isNotEmpty(agreementName)) {
                if (agreementName.equalsIgnoreCase(context.getString(R.string.terms_and_conditions))) {
                    url = MySharedPreferences.getTermsUrl(context);
                } else if (agreementName.equalsIgnoreCase(context.getString(R.string.privacy_policy))) {
                    url = MySharedPreferences.getPrivacyPolicyUrl(context);
                } else if (agreementName.equalsIgnoreCase(context.getString(R.string.payment_policy_and_fees))) {
                    url = MySharedPreferences.getGettingPaidAndFeesUrl(context);
                }
            }
        } catch (Exception e) {
        }

        return url;
    }

    /**
     * Appends each non-empty description followed by a newline, colored primary in the same
     * typeface, and skips entries without one. A null list throws inside the try, so an empty
     * builder is returned.
     */
    public static SpannableStringBuilder getAgreementsDescriptions(Context context, ArrayList<Agreement> agreements) {
        SpannableStringBuilder agreementsDescriptionsSSB = new SpannableStringBuilder();

        try {
            Resources resources = context.getResources();

            for (int i = 0; i < agreements.size(); i++) {
                Agreement agreement = agreements.get(i);
                if (agreement != null && Utilities.isNotEmpty(agreement.getDescription())) {
                    int start = agreementsDescriptionsSSB.length();
                    agreementsDescriptionsSSB.append(agreement.getDescription() + "\n");
                    int end = agreementsDescriptionsSSB.length();

                    agreementsDescriptionsSSB.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    agreementsDescriptionsSSB.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
        }

        return agreementsDescriptionsSSB;
    }

    /**
     * Builds the closing sentence: a string, the same joined tappable names as the main text, then
     * a spaced string and a period. Unlike getAgreementsText, it checks isAgreementsValid directly
     * and ignores descriptions. Returns null when the list is invalid.
     */
    public static SpannableStringBuilder getAgreementsBottomText(Context context, ArrayList<Agreement> agreements, ClickableForegroundColorSpan.OnSpanClickListener onSpanClickListener) {
        SpannableStringBuilder agreementsBottomTextSSB = null;

        try {
            if (!isAgreementsValid(agreements)) {
                return agreementsBottomTextSSB;
            }

            Resources resources = context.getResources();
            agreementsBottomTextSSB = new SpannableStringBuilder();

            int start = agreementsBottomTextSSB.length();
            agreementsBottomTextSSB.append(context.getString(R.string.agreement_text_05) + " ");
            int end = agreementsBottomTextSSB.length();
            agreementsBottomTextSSB.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementsBottomTextSSB.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = agreementsBottomTextSSB.length();
            agreementsBottomTextSSB.append(getAgreementsNames(context, agreements, onSpanClickListener));
            end = agreementsBottomTextSSB.length();

            start = agreementsBottomTextSSB.length();
            agreementsBottomTextSSB.append(" " + context.getString(R.string.agreement_text_06) + ".");
            end = agreementsBottomTextSSB.length();
            agreementsBottomTextSSB.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementsBottomTextSSB.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }

        return agreementsBottomTextSSB;
    }
}
