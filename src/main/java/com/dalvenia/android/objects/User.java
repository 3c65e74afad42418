/*
 * Holds a user's profile (integer settings, contact text, nested objects and two lists) and
 * carries it between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor work as one pair: a Parcel stores no field names, so both must handle the same
 * fields in the same order. isUserOK is a static check that callers can run before they use a
 * user. toString renders the whole object as JSON through Gson.
 */
package com.dalvenia.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvenia.android.coupon.Coupon;
import com.dalvenia.android.payment.PaymentAccount;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.review.Review;

import java.util.ArrayList;

public class User implements Parcelable {

    public static final int ABOUT_MAX_LINES = 3;

    private int gender;
    private int isBlocked;
    private int language;
    private int totalReviews;
    private String email;
    private String createdDate;
    private String phoneNumber;
    private String about;
    private String birthDate;
    private MiniUser miniUser;
    private Review lastReview;
    private Currency currency;
    private Place place;
    private ArrayList<Address> addresses;
    private ArrayList<PaymentAccount> paymentAccounts;
    private Country originCountry;
    private Coupon coupon;
    /**
     * Declared last, but it is the fifth value in the parcel, right after totalReviews; the parcel
     * order, not the declaration order, is what must match.
     */
    private int aboutNumOfLines;

    /**
     * Builds an empty user. Gender and language default to 1, the counters to 0, the strings to
     * null, the nested objects and lists to fresh empty instances, and coupon to null.
     */
    public User() {

        gender = 1;
        isBlocked = 0;
        language = 1;
        totalReviews = 0;
        email = null;
        createdDate = null;
        phoneNumber = null;
        about = null;
        birthDate = null;
        miniUser = new MiniUser();
        lastReview = new Review();
        currency = new Currency();
        place = new Place();
        addresses = new ArrayList<>();
        paymentAccounts = new ArrayList<>();
        originCountry = new Country();
        // A null coupon still parcels: writeParcelable writes a null marker and readParcelable
        // returns null for it.
        coupon = null;
        aboutNumOfLines = 0;

    }

    /**
     * Rebuilds a user from a Parcel written by writeToParcel: five ints, then five strings, then
     * the nested objects and lists, read one for one in write order. Each value created just
     * before a readParcelable is replaced by what the parcel holds, which is null if null was
     * written.
     */
    private User(Parcel in) {

        gender = in.readInt();
        isBlocked = in.readInt();
        language = in.readInt();
        totalReviews = in.readInt();
        aboutNumOfLines = in.readInt();
        email = in.readString();
        createdDate = in.readString();
        phoneNumber = in.readString();
        about = in.readString();
        birthDate = in.readString();
        miniUser = new MiniUser();
        miniUser = in.readParcelable(MiniUser.class.getClassLoader());
        lastReview = new Review();
        lastReview = in.readParcelable(Review.class.getClassLoader());
        currency = new Currency();
        currency = in.readParcelable(Currency.class.getClassLoader());
        place = new Place();
        place = in.readParcelable(Place.class.getClassLoader());
        addresses = new ArrayList<>();
        // Fills the fresh list in place with elements built by Address.CREATOR; the list object
        // itself never comes from the parcel.
        in.readTypedList(addresses, Address.CREATOR);
        paymentAccounts = new ArrayList<>();
        in.readTypedList(paymentAccounts, PaymentAccount.CREATOR);
        originCountry = new Country();
        originCountry = in.readParcelable(Country.class.getClassLoader());
        coupon = new Coupon();
        coupon = in.readParcelable(Coupon.class.getClassLoader());

    }

    /**
     * Lets Android rebuild User objects and arrays from a Parcel; the framework looks it up by the
     * name CREATOR, so it must stay public static final.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Returns true only when the user and its MiniUser are both non-null and the MiniUser id is
     * not -1. A null user, a MiniUser set to null, or an id of -1 each give false.
     */
    public static boolean isUserOK(User user) {

        boolean userOK = false;

        if (user != null && user.getMiniUser() != null && user.getMiniUser().getId() != -1) {

            userOK = true;

        }

        return userOK;

    }

    /**
     * Serializes every field, nested objects included, with a default Gson instance. Any exception
     * makes this return null instead of throwing, so callers that print the result must allow for
     * null.
     */
    @Override
    public String toString() {

        String userJSON;

        try {

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            userJSON = gson.toJson(this, User.class);

        } catch (Exception e) {

            userJSON = null;

        }

        return userJSON;

    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(int isBlocked) {
        this.isBlocked = isBlocked;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getTotalReviews() {
        return totalReviews;
    }

    public void setTotalReviews(int totalReviews) {
        this.totalReviews = totalReviews;
    }

    public int getAboutNumOfLines() {
        return aboutNumOfLines;
    }

    public void setAboutNumOfLines(int aboutNumOfLines) {
        this.aboutNumOfLines = aboutNumOfLines;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public MiniUser getMiniUser() {
        return miniUser;
    }

    public void setMiniUser(MiniUser miniUser) {
        this.miniUser = miniUser;
    }

    public Review getLastReview() {
        return lastReview;
    }

    public void setLastReview(Review lastReview) {
        this.lastReview = lastReview;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }

    public ArrayList<PaymentAccount> getPaymentAccounts() {
        return paymentAccounts;
    }

    public void setPaymentAccounts(ArrayList<PaymentAccount> paymentAccounts) {
        this.paymentAccounts = paymentAccounts;
    }

    public Country getOriginCountry() {
        return originCountry;
    }

    public void setOriginCountry(Country originCountry) {
        this.originCountry = originCountry;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    /**
     * 0 tells the framework that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in exactly the order the Parcel constructor reads: gender, isBlocked, language,
     * totalReviews, aboutNumOfLines, the five strings, then miniUser, lastReview, currency, place,
     * the two typed lists, originCountry and coupon. Adding, dropping or moving one write without
     * the matching read shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(gender);
        out.writeInt(isBlocked);
        out.writeInt(language);
        out.writeInt(totalReviews);
        out.writeInt(aboutNumOfLines);
        out.writeString(email);
        out.writeString(createdDate);
        out.writeString(phoneNumber);
        out.writeString(about);
        out.writeString(birthDate);
        out.writeParcelable(miniUser, flags);
        out.writeParcelable(lastReview, flags);
        out.writeParcelable(currency, flags);
        out.writeParcelable(place, flags);
        // writeTypedList stores the count and each element's own fields but no class name, which
        // is why the reader has to supply Address.CREATOR.
        out.writeTypedList(addresses);
        out.writeTypedList(paymentAccounts);
        out.writeParcelable(originCountry, flags);
        out.writeParcelable(coupon, flags);

    }

}
