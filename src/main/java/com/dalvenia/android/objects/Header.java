/*
 * Carries a feed's title block between screens as a Parcel. The private constructor reads back
 * exactly the order writeToParcel uses, and the nested Filter is parcelled by its own CREATOR.
 */
package com.dalvenia.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;

/**
 * The title block of a feed: title, subtitle and the filter its button opens a feed with. Passed
 * to the feed screens as the "extraHeader" extra/argument.
 */
public class Header implements Parcelable {

    @Override
    public String toString() {
        try {
            // Produces the Gson JSON of the header, nested filter included; an exception makes it
            // return null instead of propagating.
            return new GsonBuilder()
                    .create()
                    .toJson(this, Header.class);
        } catch (Exception ex) {
            return null;
        }
    }

    private String title = null;

    private String subTitle = null;

    private Filter filter = null;

    public Header() {
    }

    /**
     * Same order as writeToParcel: title, subTitle, filter.
     */
    private Header(Parcel in) {
        title = in.readString();
        subTitle = in.readString();
        // Filter's class loader lets readParcelable locate its CREATOR; a filter written as null
        // comes back null.
        filter = in.readParcelable(Filter.class.getClassLoader());
    }

    public static final Creator<Header> CREATOR = new Creator<Header>() {
        @Override
        public Header createFromParcel(Parcel in) {
            return new Header(in);
        }

        @Override
        public Header[] newArray(int size) {
            return new Header[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subTitle);
        // Must stay last and in step with the constructor's read order; the flags pass through to
        // the filter.
        dest.writeParcelable(filter, flags);
    }
}
