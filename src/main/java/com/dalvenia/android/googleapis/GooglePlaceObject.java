package com.dalvenia.android.googleapis;

/**
 * One Google Places autocomplete prediction: the text shown to the user and the place id used to
 * look up its coordinates.
 */
public class GooglePlaceObject {

    private String description = null;

    private String placeId = null;

    public GooglePlaceObject(String description, String placeId) {
        this.description = description;
        this.placeId = placeId;
    }

    /**
     * The description, which is what an AutoCompleteTextView shows for a picked prediction.
     */
    @Override
    public String toString() {
        return description;
    }

    public String getDescription() {
        return description;
    }

    public String getPlaceId() {
        return placeId;
    }
}
