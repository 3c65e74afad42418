/*
 * Holds a feed place filter that can travel in a Parcel and be sent as JSON. The private Parcel
 * constructor reads the same sequence writeToParcel writes, so the two must change together.
 * toString serializes every field with Gson and returns null if that fails.
 */
package com.dalvenia.android.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.dalvenia.android.objects.Media;

/**
 * A place the feed is filtered by. Types: 0 anywhere, 1 nearby (the current location), 2 a place
 * from the server list, 3 a Google autocomplete result. The field names are the JSON keys, since
 * the place is sent to setPlace through Gson.
 */
public class Place implements Parcelable {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Place.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * -1 until setId is called.
     */
    private long id = -1;

    //0 anywhere by default
    private int type = 0;

    private String shortDescription = null;

    private String longDescription = null;

    //-1 means not set
    private double longitude = -1;

    /**
     * Longitude and latitude have setters but no getters. Gson reads fields directly, so both
     * still appear in the JSON.
     */
    private double latitude = -1;

    //Opaque value the server gave with the place
    private String serverCallback = null;

    //Set for type 3 only, resolved to coordinates before sending
    private String googlePlaceId = null;

    /**
     * Stays null when the place has no media. writeParcelable and readParcelable carry that null
     * across a Parcel.
     */
    private Media media = null;

    public Place(){}

    /**
     * Same order as writeToParcel.
     */
    private Place(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        shortDescription = in.readString();
        longDescription = in.readString();
        // Longitude is read before latitude because that is the order writeToParcel writes them;
        // swapping only one side would exchange the two values.
        longitude = in.readDouble();
        latitude = in.readDouble();
        serverCallback = in.readString();
        googlePlaceId = in.readString();
        // Read with Media's class loader so the nested parcelable's class can be resolved.
        media = in.readParcelable(Media.class.getClassLoader());
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the constructor read for read. A field added in one place only shifts every
        // later field.
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(serverCallback);
        dest.writeString(googlePlaceId);
        dest.writeParcelable(media, flags);
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setServerCallback(String serverCallback) {
        this.serverCallback = serverCallback;
    }

    public String getGooglePlaceId() {
        return googlePlaceId;
    }

    public void setGooglePlaceId(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }
}
