/*
 * The location is filled field by field through setters and has no getters, so the JSON from
 * toString is the only way its values leave the object.
 */
package com.dalvenia.android.facebook;

import com.google.gson.GsonBuilder;

/**
 * The user's location page as read by FacebookUtilities.parseFacebookLocation. Ids and
 * coordinates are -1 and texts null when the response lacks them.
 */
public class FacebookLocation {

    @Override
    public String toString() {
        // A fresh Gson is built on every call, and any serialisation error returns null instead of
        // a string. Gson skips null fields by default, so absent texts drop out of the JSON, while
        // the -1 numbers are still written.
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, FacebookLocation.class);
        } catch (Exception ex) {
            return null;
        }
    }

    private String name = null;

    private String street = null;

    private String city = null;

    /**
     * -1 stands for a missing id, because a primitive long cannot be null.
     */
    private long cityId = -1;

    private String state = null;

    private String region = null;

    private long regionId = -1;

    private String country = null;

    private String countryCode = null;

    private String zip = null;

    private long locatedIn = -1;

    /**
     * A latitude or longitude of -1 is also a real coordinate, so a missing value cannot be told
     * apart from a parsed -1 by the value alone.
     */
    private double latitude = -1;

    private double longitude = -1;

    public FacebookLocation() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setLocatedIn(long locatedIn) {
        this.locatedIn = locatedIn;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
