/*
 * Holds one supervisor option: the text shown in its list row and the server callback string that
 * is posted when the user confirms it. Setters return the same instance so calls can be chained.
 */
package com.dalvenia.android.supervisoroption;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SupervisorOption {

    private String text = null;
    private String serverCallback = null;

    @Override
    public String toString() {
        // Serializes this object to JSON with Gson, which leaves out null fields by default. It
        // returns null instead of throwing if serialization fails.
        try {
            Gson gson = new GsonBuilder().create();
            return gson.toJson(this, SupervisorOption.class);
        } catch (Exception ex) {
            return null;
        }
    }

    //GETTER/SETTERS
    //////////////////////////////////////////////////////////////////////////////////
    public String getText() {
        return text;
    }

    /**
     * Returns this, so new SupervisorOption().setText(t).setServerCallback(c) builds an option in
     * one expression.
     */
    public SupervisorOption setText(String text) {
        this.text = text;
        return this;
    }

    public String getServerCallback() {
        return serverCallback;
    }

    public SupervisorOption setServerCallback(String serverCallback) {
        this.serverCallback = serverCallback;
        return this;
    }
}
