/*
 * Holds one agreement's type code, link, display name, description and update time, with chained
 * setters, a JSON form for toString, and Parcelable support so lists of agreements can travel in
 * Intent extras. The parcel constructor reads the fields in the exact order writeToParcel writes
 * them: an int, three strings, then a long.
 */
package com.dalvenia.android.agreements;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Agreement implements Parcelable {
    /**
     * -1 is the default for type and lastUpdated when no value has been set.
     */
    private int type = -1;
    private String url = null;
    private String name = null;
    private String description = null;
    private long lastUpdated = -1;

    public static final Creator<Agreement> CREATOR = new Creator<Agreement>() {
        @Override
        public Agreement createFromParcel(Parcel in) {
            return new Agreement(in);
        }

        @Override
        public Agreement[] newArray(int size) {
            return new Agreement[size];
        }
    };

    public Agreement() {

    }

    /**
     * Builds an agreement that carries only its type, as the signing request body does, so url,
     * name and description stay null.
     */
    public Agreement(int type) {
        this.type = type;
    }

    /**
     * Must read the same types in the same order as writeToParcel; reordering either side shifts
     * every later field.
     */
    protected Agreement(Parcel in) {
        type = in.readInt();
        url = in.readString();
        name = in.readString();
        description = in.readString();
        lastUpdated = in.readLong();
    }

    /**
     * Serializes the fields to JSON with a default Gson, which leaves out null fields; any
     * exception yields null rather than a string.
     */
    public String toString() {
        try {
            Gson gson = new GsonBuilder().create();
            return gson.toJson(this, Agreement.class);
        } catch (Exception je) {
            return null;
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Each setter returns this so that calls can be chained.
     */
    public Agreement setType(int type) {
        this.type = type;

        return this;
    }

    public String getUrl() {
        return url;
    }

    public Agreement setUrl(String url) {
        this.url = url;

        return this;
    }

    public String getName() {
        return name;
    }

    public Agreement setName(String name) {
        this.name = name;

        return this;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public Agreement setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;

        return this;
    }

    public String getDescription() {
        return description;
    }

    public Agreement setDescription(String description) {
        this.description = description;

        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order written here is the contract the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeLong(lastUpdated);
    }
}
