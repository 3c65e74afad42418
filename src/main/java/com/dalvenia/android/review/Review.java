/*
 * Holds one review and moves it as a Parcel or as JSON text. writeToParcel writes the fields in a
 * fixed sequence, which the private constructor, reached through CREATOR, reads back in the same
 * sequence. toString gives Gson's JSON of the fields, or null if serialization fails.
 */
package com.dalvenia.android.review;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.dalvenia.android.objects.MiniUser;

/**
 * A review one user wrote about a target (a user). Dates are the server's epoch millis kept as
 * decimal strings. Travels inside the User parcel as its last review.
 */
public class Review implements Parcelable {

    /**
     * Under Gson's default settings, null fields are left out of the JSON, including the publisher
     * when it is unset.
     */
    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Review.class);
        } catch (Exception ex) {
            return null;
        }
    }

    private long id = -1;

    //The id of the reviewed target
    private long targetId = -1;

    //Reviews are written about users, target type 1, which is what a new review sends
    private int targetType = 1;

    //The writer of the review
    private MiniUser publisher = null;

    /**
     * Stays 0 until set. No range is checked here, so any double is stored.
     */
    private double rating = 0;

    private String text = null;

    private String createdDate = null;

    private String modifiedDate = null;

    private int permission = 0;

    public Review(){}

    /**
     * Same order as writeToParcel.
     */
    private Review(Parcel in) {
        // The long, int and double reads must match the writes one to one, or every later field
        // comes back wrong.
        id = in.readLong();
        targetId = in.readLong();
        targetType = in.readInt();
        rating = in.readDouble();
        permission = in.readInt();
        text = in.readString();
        createdDate = in.readString();
        modifiedDate = in.readString();
        // The publisher is read last, with MiniUser's class loader, so the Parcel can find its
        // CREATOR. A null publisher reads back as null.
        publisher = in.readParcelable(MiniUser.class.getClassLoader());
    }

    /**
     * Android locates this field by the name CREATOR whenever a review is read from a parcel.
     */
    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(targetId);
        dest.writeInt(targetType);
        // The rating is written as a double between the two ints, and the constructor reads it at
        // the same point.
        dest.writeDouble(rating);
        dest.writeInt(permission);
        dest.writeString(text);
        dest.writeString(createdDate);
        dest.writeString(modifiedDate);
        // A nested Parcelable is written with its class name, which readParcelable needs in order
        // to pick the CREATOR.
        dest.writeParcelable(publisher, flags);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public MiniUser getPublisher() {
        return publisher;
    }

    public void setPublisher(MiniUser publisher) {
        this.publisher = publisher;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
