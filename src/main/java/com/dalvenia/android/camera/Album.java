/*
 * Holds one image bucket's id, display name, image count and cover image id. It is carried between
 * activities as a Parcelable and can be printed as JSON. The parcel constructor reads the fields
 * in the same order writeToParcel writes them. Setters return the instance so calls can be
 * chained.
 */
package com.dalvenia.android.camera;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Album implements Parcelable {
    /**
     * Bucket id used as the map key for the synthetic album that counts every image; real buckets
     * are stored under their own ids.
     */
    public static final int BUCKET_ID_ALL_PHOTOS = 0;

    /**
     * Read order must match writeToParcel exactly (long, string, int, int); a mismatch would shift
     * every later value.
     */
    protected Album(Parcel in) {
        bucketId = in.readLong();
        bucketName = in.readString();
        counter = in.readInt();
        imageId = in.readInt();
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    /**
     * A value of -1 marks an album with no bucket or no cover image yet; the album scan checks
     * imageId against -1.
     */
    private long bucketId = -1;
    private String bucketName = null;
    private int counter = 0;
    private int imageId = -1;

    public Album() {
    }

    public Album(long bucketId, String bucketName, int counter, int imageId) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.counter = counter;
        this.imageId = imageId;
    }

    @Override
    public String toString() {
        // Serializes all four fields with Gson; any failure yields null instead of a string.
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            return gson.toJson(this, Album.class);
        } catch (Exception e) {
            return null;
        }
    }

    public long getBucketId() {
        return bucketId;
    }

    public Album setBucketId(long bucketId) {
        this.bucketId = bucketId;
        return this;
    }

    public String getBucketName() {
        return bucketName;
    }

    public Album setBucketName(String bucketName) {
        this.bucketName = bucketName;
        return this;
    }

    public int getCounter() {
        return counter;
    }

    public Album setCounter(int counter) {
        this.counter = counter;
        return this;
    }

    public int getImageId() {
        return imageId;
    }

    public Album setImageId(int imageId) {
        this.imageId = imageId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bucketId);
        dest.writeString(bucketName);
        dest.writeInt(counter);
        dest.writeInt(imageId);
    }
}
