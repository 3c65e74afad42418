/*
 * Holds the Facebook profile that a parser sets one field at a time. Id, first and last name,
 * email and gender have getters. Name, birthday and the location have only setters, so they show
 * up only in the Gson JSON from toString.
 */
package com.dalvenia.android.facebook;

import com.google.gson.GsonBuilder;

/**
 * The Facebook profile read by FacebookUtilities.parseFacebookUser from the Graph "me" response.
 * Every field stays null when the response lacks it.
 */
public class FacebookUser {

    @Override
    public String toString() {
        // Gson also walks the nested FacebookLocation, so its fields appear as an inner object.
        // Any serialisation error gives null.
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, FacebookUser.class);
        } catch (Exception ex) {
            return null;
        }
    }

    private String id = null;

    private String name = null;

    private String firstName = null;

    private String lastName = null;

    private String email = null;

    /**
     * Kept as the raw response string; nothing here parses it as a date.
     */
    private String birthday = null;

    private String gender = null;

    /**
     * Stays null until setFacebookLocation is called, and Gson's default then leaves the key out
     * of the JSON.
     */
    private FacebookLocation facebookLocation = null;

    public FacebookUser() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setFacebookLocation(FacebookLocation facebookLocation) {
        this.facebookLocation = facebookLocation;
    }
}
