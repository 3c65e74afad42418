/*
 * Collects limits and settings for text lengths, prices, image sizes, regex patterns and feature
 * switches, each field starting from a default so an instance is usable before anything is set.
 * Callers read and replace values through plain getters and setters that do no range checks,
 * except that the image ceiling setter converts kilobytes to bytes. toString serializes the
 * instance fields, including the two Price objects, to JSON through Gson.
 */
package com.dalvenia.android.objects;

import com.google.gson.GsonBuilder;

// CONFIGURATION.
// Stores many limitations and additional ui data such as the facebook image urls.
@SuppressWarnings("unused")
public class Configuration {

    // DEFAULT VALUES
    public static final int TITLE_LENGTH_DEFAULT = 25;
    /**
     * Maximum and minimum lengths come in pairs per text kind, e.g. titles default to between 10
     * and 25; setters accept any pair, so keeping each minimum below its maximum is up to the
     * caller.
     */
    public static final int DESCRIPTION_LENGTH_DEFAULT = 500;
    public static final int ABOUT_ME_LENGTH_DEFAULT = 500;
    public static final int REVIEW_LENGTH_DEFAULT = 500;

    public static final int MIN_TITLE_LENGTH_DEFAULT = 10;
    public static final int MIN_DESCRIPTION_LENGTH_DEFAULT = 50;
    public static final int MIN_ABOUT_ME_LENGTH_DEFAULT = 50;
    public static final int MIN_REVIEW_LENGTH_DEFAULT = 50;

    /**
     * MULTIPLYING seeds the multiplying field below, and a later setMultiplying call overrides it
     * for that instance only.
     */
    public static final int MULTIPLYING = 10;

    public static final int SCALES_FOR_ERROR = 3;

    public static final int SCALES_DEFAULT = 26;

    /**
     * Price preference bounds default to 0 and 1000 and are copied into preferencesMinPrice and
     * preferencesMaxPrice.
     */
    public static final int MIN_PRICE_DEFAULT = 0;
    public static final int MAX_PRICE_DEFAULT = 1000;

    public static final int NUM_OF_COUPON_SHOWS = 3;

    // PICTURES
    public static final int MAX_HEIGHT_PX = 850;
    /**
     * The three pixel caps share 850 by default but live in separate fields, so width, height and
     * square limits can be changed independently.
     */
    public static final int MAX_WIDTH_PX = 850;
    public static final int MAX_SQUARE_PX = 850;

    public static final int MIN_RADIUS_FIX = 10;
    public static final int MAX_RADIUS_FIX = 60;
    public static final int MAX_CUSTOM_TAB_LENGTH = 28;
    public static final int MAX_HASHTAGS_IN_TEXT_BOX = 30;

    // members of Configuration
    private int titleLength = TITLE_LENGTH_DEFAULT;
    /**
     * Instance fields start from the constants above; Gson writes these fields in toString, while
     * static constants are left out under Gson's default rules.
     */
    private int descriptionLength = DESCRIPTION_LENGTH_DEFAULT;
    private int aboutMeLength = ABOUT_ME_LENGTH_DEFAULT;
    private int reviewLength = REVIEW_LENGTH_DEFAULT;
    private int minTitleLength = MIN_TITLE_LENGTH_DEFAULT;
    private int minDescriptionLength = MIN_DESCRIPTION_LENGTH_DEFAULT;
    private int minAboutMeLength = MIN_ABOUT_ME_LENGTH_DEFAULT;
    private int minReviewLength = MIN_REVIEW_LENGTH_DEFAULT;
    /**
     * Starts at 0, while the message and user-image switches below start at 1; their setters store
     * any int.
     */
    private int useFacebookImageUrl = 0;
    private int scales = SCALES_DEFAULT;
    private int multiplying = MULTIPLYING;
    private int preferencesMinPrice		= MIN_PRICE_DEFAULT;
    private int preferencesMaxPrice		= MAX_PRICE_DEFAULT;
    /**
     * Held in bytes: 1572864 is 1.5 times 1024 times 1024, and because the setter takes kilobytes,
     * setImageSizeKBCeiling(1536) reproduces this default.
     */
    private int imageSizeKBCeiling = 1572864; // 1.5 MEGA BYTES.
    private int maxHeightPx = MAX_HEIGHT_PX;
    private int maxWidthPx = MAX_WIDTH_PX;
    private int maxSquarePx = MAX_SQUARE_PX;
    private int minRadiusFix = MIN_RADIUS_FIX;
    private int maxRadiusFix = MAX_RADIUS_FIX;
    private int maxCustomTabLength = MAX_CUSTOM_TAB_LENGTH;
    private int maxHashtagsInTextBox = MAX_HASHTAGS_IN_TEXT_BOX;

    /**
     * URL strings start null and stay null until set, so callers have to check them before use.
     */
    private String facebookImageUrlLeft = null;
    private String facebookImageUrlRight = null;
    private String shootingTipsUrl = null;

    /**
     * Both PayPal limits start as fresh Price objects rather than null, though their setters can
     * still replace them with null.
     */
    private Price	payPalMinPurchasePrice = new Price();
    private Price	payPalMaxPurchasePrice = new Price();

    private int canMessageSeller = 1;
    private int canMessageWakeUpSeller = 1;
    private int canMessageAsideBuySeller = 1;

    private int requiredUserImage = 1;


    private String phoneNumberRegex = null;


    /**
     * Those are regular expressions to compare a user settings with.
     */
    private String smsCodeRegex = null;
    private String firstNameRegex = null;
    private String lastNameRegex = null;
    private String emailRegex = null;

    /**
     * Defaults to NUM_OF_COUPON_SHOWS, which is 3, per instance.
     */
    private int numOfCouponShows = NUM_OF_COUPON_SHOWS;

    // GETTERS AND SETTERS ///////////////////////////////////////////////////////////////////////

    public int getTitleLength() {
        return titleLength;
    }
    /**
     * Like every setter in this class, stores the value unchecked and returns nothing, so calls
     * cannot be chained as they can on the Parcelable classes.
     */
    public void setTitleLength(int titleLength) {
        this.titleLength = titleLength;
    }

    public int getDescriptionLength() {
        return descriptionLength;
    }
    public void setDescriptionLength(int descriptionLength) {
        this.descriptionLength = descriptionLength;
    }

    public int getAboutMeLength() {
        return aboutMeLength;
    }
    public void setAboutMeLength(int aboutMeLength) {
        this.aboutMeLength = aboutMeLength;
    }

    public int getReviewLength() {
        return reviewLength;
    }
    public void setReviewLength(int reviewLength) {
        this.reviewLength = reviewLength;
    }

    public int getMinTitleLength() {
        return minTitleLength;
    }
    public void setMinTitleLength(int minTitleLength) {
        this.minTitleLength = minTitleLength;
    }

    public int getMinDescriptionLength() {
        return minDescriptionLength;
    }
    public void setMinDescriptionLength(int minDescriptionLength) {
        this.minDescriptionLength = minDescriptionLength;
    }

    public int getMinAboutMeLength() {
        return minAboutMeLength;
    }
    public void setMinAboutMeLength(int minAboutMeLength) {
        this.minAboutMeLength = minAboutMeLength;
    }

    public int getMinReviewLength() {
        return minReviewLength;
    }
    public void setMinReviewLength(int minReviewLength) {
        this.minReviewLength = minReviewLength;
    }

    public int getUseFacebookImageUrl() {
        return useFacebookImageUrl;
    }
    public void setUseFacebookImageUrl(int useFacebookImageUrl) {
        this.useFacebookImageUrl = useFacebookImageUrl;
    }

    public String getFacebookImageUrlLeft() {
        return facebookImageUrlLeft;
    }
    public void setFacebookImageUrlLeft(String facebookImageUrlLeft) {
        this.facebookImageUrlLeft = facebookImageUrlLeft;
    }

    public String getFacebookImageUrlRight() {
        return facebookImageUrlRight;
    }
    public void setFacebookImageUrlRight(String facebookImageUrlRight) {
        this.facebookImageUrlRight = facebookImageUrlRight;
    }

    /**
     * Returns bytes: either the 1572864 default or the setter's argument after multiplying by
     * 1024.
     */
    public int getImageSizeKBCeiling() {
        return this.imageSizeKBCeiling;
    }
    // Takes kilobytes and stores bytes.
    public void setImageSizeKBCeiling(int imageSizeKBCeiling) {
        // Int arithmetic: 2048 KB becomes 2097152 bytes, and arguments above 2097151 exceed the
        // int range and wrap.
        this.imageSizeKBCeiling = imageSizeKBCeiling * 1024;
    }

    public int getScales() {
		return this.scales;
	}
    public void setScales(int scales) {
		this.scales = scales;
	}

    public int getMultiplying() {
        return multiplying;
    }
    public void setMultiplying(int multiplying) {
        this.multiplying = multiplying;
    }

    public int getPreferencesMinPrice() { return preferencesMinPrice; }
    /**
     * Min and max are set independently; a min of 500 with the default max of 1000 works, and no
     * check compares the two.
     */
    public void setPreferencesMinPrice(int preferencesMinPrice) { this.preferencesMinPrice = preferencesMinPrice; }

    public int getPreferencesMaxPrice() { return preferencesMaxPrice; }
    public void setPreferencesMaxPrice(int preferencesMaxPrice) { this.preferencesMaxPrice = preferencesMaxPrice; }

    public int getMaxHeightPx() {
        return maxHeightPx;
    }
    public void setMaxHeightPx(int maxHeightPx) {
        this.maxHeightPx = maxHeightPx;
    }

    public int getMaxWidthPx() {
        return maxWidthPx;
    }
    public void setMaxWidthPx(int maxWidthPx) {
        this.maxWidthPx = maxWidthPx;
    }

    public int getMaxSquarePx() {
        return maxSquarePx;
    }
    public void setMaxSquarePx(int maxSquarePx) {
        this.maxSquarePx = maxSquarePx;
    }

    public String getShootingTipsUrl() {
        return shootingTipsUrl;
    }
    public void setShootingTipsUrl(String shootingTipsUrl) {
        this.shootingTipsUrl = shootingTipsUrl;
    }

    public int getMinRadiusFix() {
        return minRadiusFix;
    }
    public void setMinRadiusFix(int minRadiusFix) {
        this.minRadiusFix = minRadiusFix;
    }

    public int getMaxRadiusFix() {
        return maxRadiusFix;
    }
    public void setMaxRadiusFix(int maxRadiusFix) {
        this.maxRadiusFix = maxRadiusFix;
    }

    public int getMaxCustomTabLength() {
        return maxCustomTabLength;
    }
    public void setMaxCustomTabLength(int maxCustomTabLength) {
        this.maxCustomTabLength = maxCustomTabLength;
    }

    public Price getPayPalMinPurchasePrice() {
        return payPalMinPurchasePrice;
    }
    public void setPayPalMinPurchasePrice(Price payPalMinPurchasePrice) {
        // Keeps the reference passed in, so later changes to that Price object show through this
        // configuration.
        this.payPalMinPurchasePrice = payPalMinPurchasePrice;
    }

    public Price getPayPalMaxPurchasePrice() {
        return payPalMaxPurchasePrice;
    }
    public void setPayPalMaxPurchasePrice(Price payPalMaxPurchasePrice) {
        this.payPalMaxPurchasePrice = payPalMaxPurchasePrice;
    }

    public int getMaxHashtagsInTextBox() {
        return maxHashtagsInTextBox;
    }
    public void setMaxHashtagsInTextBox(int maxHashtagsInTextBox) {
        this.maxHashtagsInTextBox = maxHashtagsInTextBox;
    }

    public int getCanMessageSeller() {
        return canMessageSeller;
    }
    public void setCanMessageSeller(int canMessageSeller) {
        this.canMessageSeller = canMessageSeller;
    }

    public int getCanMessageAsideBuySeller() {
        return canMessageAsideBuySeller;
    }
    public void setCanMessageAsideBuySeller(int canMessageAsideBuySeller) {
        this.canMessageAsideBuySeller = canMessageAsideBuySeller;
    }

    public int getCanMessageWakeUpSeller() {
        return canMessageWakeUpSeller;
    }
    public void setCanMessageWakeUpSeller(int canMessageWakeUpSeller) {
        this.canMessageWakeUpSeller = canMessageWakeUpSeller;
    }

    public String getPhoneNumberRegex() {
        return phoneNumberRegex;
    }
    public void setPhoneNumberRegex(String phoneNumberRegex) {
        this.phoneNumberRegex = phoneNumberRegex;
    }


    public String getSmsCodeRegex() {
        return smsCodeRegex;
    }
    public void setSmsCodeRegex(String smsCodeRegex) { this.smsCodeRegex = smsCodeRegex; }

    public String getFirstNameRegex() {
        return firstNameRegex;
    }
    public void setFirstNameRegex(String firstNameRegex) {
        this.firstNameRegex = firstNameRegex;
    }

    public String getLastNameRegex() {
        return lastNameRegex;
    }
    public void setLastNameRegex(String lastNameRegex) {
        this.lastNameRegex = lastNameRegex;
    }

    public String getEmailRegex() {
        return emailRegex;
    }
    public void setEmailRegex(String emailRegex) {
        this.emailRegex = emailRegex;
    }

    public int getRequiredUserImage() {
        return requiredUserImage;
    }
    public void setRequiredUserImage(int requiredUserImage) {
        this.requiredUserImage = requiredUserImage;
    }

    public int getNumOfCouponShows() {
        return numOfCouponShows;
    }
    public void setNumOfCouponShows(int numOfCouponShows) {
        this.numOfCouponShows = numOfCouponShows;
    }






    /**
     * Translates this object into Json, or null on failure.
     */
    @Override
    public String toString() {

        String configuration;

        try {
            // Builds a new Gson instance on each call; Gson reflects over the instance fields,
            // nests the two Price objects as JSON objects and, by default, omits null strings.
            configuration = new GsonBuilder().create().toJson(this, Configuration.class);
        } catch (Exception e) {
            configuration = null;
        }

        return configuration;
    }
}
