/*
 * Carries an optional list of TutorialPage objects through a Parcel. The Parcel constructor
 * rebuilds the list with TutorialPage.CREATOR and writeToParcel writes it as a typed list, so the
 * two must stay in step.
 */
package com.dalvenia.android.tutorial;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The pages TutorialActivity shows, passed as the "extraTutorial" extra. The activity finishes
 * when the list is null or empty.
 */
public class Tutorial implements Parcelable {

    private ArrayList<TutorialPage> tutorialPages = null;

    public Tutorial() {
    }

    protected Tutorial(Parcel in) {
        tutorialPages = in.createTypedArrayList(TutorialPage.CREATOR);
    }

    public static final Creator<Tutorial> CREATOR = new Creator<Tutorial>() {
        @Override
        public Tutorial createFromParcel(Parcel in) {
            return new Tutorial(in);
        }

        @Override
        public Tutorial[] newArray(int size) {
            return new Tutorial[size];
        }
    };

    public ArrayList<TutorialPage> getTutorialPages() {
        return tutorialPages;
    }

    /**
     * Returns this so the setter can be chained after the constructor.
     */
    public Tutorial setTutorialPages(ArrayList<TutorialPage> tutorialPages) {
        this.tutorialPages = tutorialPages;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1, which createTypedArrayList reads back as null,
        // so a Tutorial without pages stays without pages after the trip.
        dest.writeTypedList(tutorialPages);
    }
}
