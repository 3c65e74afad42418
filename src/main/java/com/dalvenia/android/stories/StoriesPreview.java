/*
 * Parcelable holder that carries a list of Story objects and a start index together in a Bundle or
 * Intent.
 */
package com.dalvenia.android.stories;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StoriesPreview implements Parcelable {

    // region Variables
    private ArrayList<Story> stories = null;
    private int startPosition = 0;
    // endregion

    // region Constructors
    public StoriesPreview() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them, the typed Story list and then the
     * start position; changing one order without the other corrupts the data.
     */
    protected StoriesPreview(Parcel in) {
        this.stories = in.createTypedArrayList(Story.CREATOR);
        this.startPosition = in.readInt();
    }
    // endregion

    // region Getter / Setter

    public ArrayList<Story> getStories() {
        return stories;
    }

    /**
     * Setters return this for chaining, and the list reference is stored as given.
     */
    public StoriesPreview setStories(ArrayList<Story> stories) {
        this.stories = stories;
        return this;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public StoriesPreview setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    // endregion

    // region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a marker for a null list, which createTypedArrayList reads back as
        // null.
        dest.writeTypedList(this.stories);
        dest.writeInt(this.startPosition);
    }

    public static final Creator<StoriesPreview> CREATOR = new Creator<StoriesPreview>() {
        @Override
        public StoriesPreview createFromParcel(Parcel in) {
            return new StoriesPreview(in);
        }

        @Override
        public StoriesPreview[] newArray(int size) {
            return new StoriesPreview[size];
        }
    };
    // endregion
}
