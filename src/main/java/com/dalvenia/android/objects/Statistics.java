/*
 * Holds four running totals for an item (likes, saves, views and comments) as longs starting at
 * zero. It passes them between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor must keep the same order: likes, saves, views, comments.
 */
package com.dalvenia.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Statistics implements Parcelable {

    /**
     * The TYPE_ values 0 to 3 follow the same order as the four counters below and their order in
     * the parcel.
     */
    public static final int TYPE_LIKES = 0;
    public static final int TYPE_SAVES = 1;
    public static final int TYPE_VIEWS = 2;
    public static final int TYPE_COMMENTS = 3;

    //the number of total likes
    private long numOfLikes = 0;

    //the number of total saves
    private long numOfSaves = 0;

    //the number of total views
    private long numOfViews = 0;

    //the number of total comments
    private long numOfComments = 0;

    public Statistics(){}

    /**
     * Any change to this read order must be mirrored in writeToParcel, or the counters will be
     * swapped on arrival.
     */
    private Statistics(Parcel in) {
        numOfLikes = in.readLong();
        numOfSaves = in.readLong();
        numOfViews = in.readLong();
        numOfComments = in.readLong();
    }

    public static final Creator<Statistics> CREATOR = new Creator<Statistics>() {
        @Override
        public Statistics createFromParcel(Parcel in) {
            return new Statistics(in);
        }

        @Override
        public Statistics[] newArray(int size) {
            return new Statistics[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(numOfLikes);
        dest.writeLong(numOfSaves);
        dest.writeLong(numOfViews);
        dest.writeLong(numOfComments);
    }

    public long getNumOfLikes() {
        return numOfLikes;
    }

    /**
     * Setters store any long as given, so a negative total is not rejected.
     */
    public void setNumOfLikes(long numOfLikes) {
        this.numOfLikes = numOfLikes;
    }

    public long getNumOfSaves() {
        return numOfSaves;
    }

    public void setNumOfSaves(long numOfSaves) {
        this.numOfSaves = numOfSaves;
    }

    public long getNumOfViews() {
        return numOfViews;
    }

    public void setNumOfViews(long numOfViews) {
        this.numOfViews = numOfViews;
    }

    public long getNumOfComments() {
        return numOfComments;
    }

    public void setNumOfComments(long numOfComments) {
        this.numOfComments = numOfComments;
    }
}
