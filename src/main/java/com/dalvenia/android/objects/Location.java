package com.dalvenia.android.objects;

/**
 * A coordinate pair sent with Gson (the field names are the JSON keys "latitude" and
 * "longitude"). -1 means unset.
 */
public class Location {

    private double latitude = -1;

    private double longitude = -1;

    public Location() {
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
