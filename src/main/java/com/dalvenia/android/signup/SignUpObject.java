/*
 * Holds the profile data collected during sign-up: first and last name, email, a gender code, a
 * verification record, a media item and a country. It travels between screens as a Parcelable: the
 * Parcel constructor reads the fields in the same order writeToParcel writes them, and CREATOR
 * links the two. Setters return the instance, so values can be chained onto one object. Static
 * factories build an instance from a Google account or a Facebook user, but only when the provider
 * ID is non-empty. isValid treats an object as usable only if its verification record passes
 * VerificationObject.isValid.
 */
package com.dalvenia.android.signup;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.GsonBuilder;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.facebook.FacebookUser;
import com.dalvenia.android.facebook.FacebookUtilities;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.objects.Media;

public class SignUpObject implements Parcelable {
    private String firstName = null;
    private String lastName = null;
    private String email = null;
    // 0 = male, 1 = female, 2 = not specified
    private int gender = 1;

    /**
     * Holds the provider type and the provider ID; isValid depends only on this field.
     */
    private VerificationObject verification = null;

    private Media media = null;

    private Country country = null;

    public SignUpObject(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must be added
     * at the same position in both places.
     */
    protected SignUpObject(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        gender = in.readInt();
        // Explicit class loaders let the nested Parcelables be rebuilt when the parcel is
        // unmarshalled.
        verification = in.readParcelable(VerificationObject.class.getClassLoader());
        media = in.readParcelable(Media.class.getClassLoader());
        country = in.readParcelable(Country.class.getClassLoader());
    }

    @Override
    public String toString() {
        try {
            // Serialises every field to JSON with Gson; on any exception this returns null instead
            // of a string.
            return new GsonBuilder().create().toJson(this, SignUpObject.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Returning this allows chains such as new SignUpObject().setFirstName(a).setEmail(b).
     */
    public SignUpObject setFirstName(String firstName) {
        this.firstName = firstName;

        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public SignUpObject setLastName(String lastName) {
        this.lastName = lastName;

        return this;
    }

    public String getEmail() {
        return email;
    }

    public SignUpObject setEmail(String email) {
        this.email = email;

        return this;
    }

    public int getGender() {
        return gender;
    }

    public SignUpObject setGender(int gender) {
        this.gender = gender;

        return this;
    }

    public VerificationObject getVerification() {
        return verification;
    }

    public SignUpObject setVerification(VerificationObject verification) {
        this.verification = verification;

        return this;
    }

    public Media getMedia() {
        return media;
    }

    public SignUpObject setMedia(Media media) {
        this.media = media;

        return this;
    }

    public Country getCountry() {
        return country;
    }

    public SignUpObject setCountry(Country country) {
        this.country = country;

        return this;
    }

    public static final Creator<SignUpObject> CREATOR = new Creator<SignUpObject>() {
        @Override
        public SignUpObject createFromParcel(Parcel in) {
            return new SignUpObject(in);
        }

        @Override
        public SignUpObject[] newArray(int size) {
            return new SignUpObject[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor: three strings, one int, then three
        // Parcelables.
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(email);
        parcel.writeInt(gender);
        // The flags are passed on to each nested Parcelable, and null references are written as
        // null.
        parcel.writeParcelable(verification, i);
        parcel.writeParcelable(media, i);
        parcel.writeParcelable(country, i);
    }

    /**
     * Returns true only for a non-null object whose verification passes
     * VerificationObject.isValid; the name, email and other fields are not checked. A thrown
     * exception yields false.
     */
    public static boolean isValid(SignUpObject signUpObject){
        boolean result = false;
        try{
            if(signUpObject != null && VerificationObject.isValid(signUpObject.getVerification())){
                result = true;
            }
        }catch (Exception e){}

        return result;
    }

    /**
     * Returns null when the account is null or has an empty ID. Otherwise an object is returned
     * even if a later step throws, because the inner catch keeps whatever fields were already set.
     */
    public static SignUpObject googleSignInAccountToSignUpObject(GoogleSignInAccount account){
        SignUpObject result = null;
        try{
            if(account != null && Utilities.isNotEmpty(account.getId())){
                result = new SignUpObject();
                try{
                    // Empty names and emails are skipped, so those fields stay null instead of
                    // holding empty strings.
                    if(Utilities.isNotEmpty(account.getGivenName())){
                        result.setFirstName(account.getGivenName());
                    }
                    if(Utilities.isNotEmpty(account.getFamilyName())){
                        result.setLastName(account.getFamilyName());
                    }
                    if(Utilities.isNotEmpty(account.getEmail())){
                        result.setEmail(account.getEmail());
                    }

                    // Records the Google account ID under TYPE_GOOGLE, which is what makes the
                    // result pass isValid.
                    result.setVerification(new VerificationObject(SignUpUtilities.TYPE_GOOGLE, account.getId()));

                    Uri uri = account.getPhotoUrl();
                    // The photo is optional; media stays null when the URI is absent or its string
                    // form is empty.
                    if(uri != null && Utilities.isNotEmpty(uri.toString())){
                        result.setMedia(new Media().setUrl(uri.toString()));
                    }
                }catch (Exception e){}
            }
        }catch (Exception e){}

        return result;
    }

    /**
     * Follows the same null-ID and partial-result rules as the Google factory, and also maps
     * gender and the profile image.
     */
    public static SignUpObject facebookUserToSignUpObject(Context context, FacebookUser facebookUser){
        SignUpObject result = null;
        try{
            if(facebookUser != null && Utilities.isNotEmpty(facebookUser.getId())){
                result = new SignUpObject();

                try{
                    if(Utilities.isNotEmpty(facebookUser.getFirstName())){
                        result.setFirstName(facebookUser.getFirstName());
                    }
                    if(Utilities.isNotEmpty(facebookUser.getLastName())){
                        result.setLastName(facebookUser.getLastName());
                    }
                    if(Utilities.isNotEmpty(facebookUser.getEmail())){
                        result.setEmail(facebookUser.getEmail());
                    }
                    // The match ignores case: "Male" gives 0, "FEMALE" gives 1, and any other
                    // non-empty value such as "custom" gives 2. An empty gender keeps the default
                    // 1.
                    if(Utilities.isNotEmpty(facebookUser.getGender())){
                        if(facebookUser.getGender().equalsIgnoreCase("male")){
                            result.setGender(0);
                        }else if(facebookUser.getGender().equalsIgnoreCase("female")){
                            result.setGender(1);
                        }else{
                            result.setGender(2);
                        }
                    }

                    result.setVerification(new VerificationObject(SignUpUtilities.TYPE_FACEBOOK, facebookUser.getId()));

                    // The image URL is built from the Facebook user ID with the given context;
                    // media is set only when that URL is non-empty.
                    String facebookProfileImageUrl = FacebookUtilities.getFacebookProfileImageUrl(context, facebookUser.getId());
                    if(Utilities.isNotEmpty(facebookProfileImageUrl)){
                        result.setMedia(new Media().setUrl(facebookProfileImageUrl));
                    }
                }catch (Exception e){}
            }
        }catch (Exception e){}

        return result;
    }
}
