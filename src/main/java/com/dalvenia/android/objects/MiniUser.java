/*
 * Carries a compact profile of a user or store: its numeric id and type, whether the app is
 * installed, names, a deep link, a rating and nested media, follow and collected-content objects.
 * The id alone does not identify a profile; the type must be read with it, and MiniUserComparator
 * relies on this. Objects move between Android components as Parcelables, with writeToParcel and
 * the private Parcel constructor sharing one fixed field order. toString gives a Gson JSON dump,
 * or null on failure.
 */
package com.dalvenia.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.dalvenia.android.follow.Follow;

public class MiniUser implements Parcelable {

    //The user type, user or store
    public static final int TYPE_USER = 1;
    public static final int TYPE_STORE = 2;

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, MiniUser.class);
        } catch (Exception ex) {
            return null;
        }
    }

    //the id of the user of which type is set to the type column
    private long id = -1;

    //the user type, since it is possible for a user table id to match with the store table id
    private int type = TYPE_USER;

    //whether the user has installed the app or not
    private int haveApp = 1;

    //first name of the user.
    //name could be for a user as well a store
    private String firstName = null;

    private String lastName = null;

    private String deepLink = null;

    /**
     * With the no-argument constructor, each nested object starts as a fresh default instance, so
     * getMedia, getFollow and getCollectedContent return non-null until a setter or unparcelling
     * replaces them.
     */
    private Media media = new Media();

    private Follow follow = new Follow();

    //The full users feedback rating
    private double rating = 0.0;

    private CollectedContent collectedContent = new CollectedContent();

    public MiniUser(){}

    /**
     * Reads in the same order writeToParcel writes: id, type, haveApp, rating, the three strings,
     * then media, follow and collected content. Rating comes before the names here although it is
     * declared after them, and both sides must keep that order.
     */
    private MiniUser(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        haveApp = in.readInt();
        rating = in.readDouble();
        firstName = in.readString();
        lastName = in.readString();
        deepLink = in.readString();

        media = new Media();
        // Passes Media's class loader, which readParcelable needs in order to locate the Media
        // CREATOR.
        media = in.readParcelable(Media.class.getClassLoader());

        follow = new Follow();
        follow = in.readParcelable(Follow.class.getClassLoader());

        collectedContent = new CollectedContent();
        collectedContent = in.readParcelable(CollectedContent.class.getClassLoader());
    }

    public static final Creator<MiniUser> CREATOR = new Creator<MiniUser>() {
        @Override
        public MiniUser createFromParcel(Parcel in) {
            return new MiniUser(in);
        }

        @Override
        public MiniUser[] newArray(int size) {
            return new MiniUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nested Parcelables last and passes the caller's flags through to each of them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeInt(haveApp);
        dest.writeDouble(rating);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(deepLink);
        dest.writeParcelable(media, flags);
        dest.writeParcelable(follow, flags);
        dest.writeParcelable(collectedContent, flags);
    }

    public long getId() {
        return id;
    }

    /**
     * Setters here return void, unlike the chained setters of Media, so calls cannot be chained.
     */
    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHaveApp() {
        return haveApp;
    }

    /**
     * haveApp is an int flag that starts at 1; this class gives no other value a meaning.
     */
    public void setHaveApp(int haveApp) {
        this.haveApp = haveApp;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Follow getFollow() {
        return follow;
    }

    public void setFollow(Follow follow) {
        this.follow = follow;
    }

    public CollectedContent getCollectedContent() {
        return collectedContent;
    }

    public void setCollectedContent(CollectedContent collectedContent) {
        this.collectedContent = collectedContent;
    }
}
