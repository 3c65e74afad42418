/*
 * Parcelable pair of a Story and the position recorded for it in a parent list, with chainable
 * setters so both can be set in one expression.
 */
package com.dalvenia.android.stories;

import android.os.Parcel;
import android.os.Parcelable;

public class StoryPreview implements Parcelable {

    private Story story = null;
    /**
     * Defaults to -1 when never set; the adapter forwards it as the position when it opens the
     * viewer.
     */
    private int parentPosition = -1;

    public StoryPreview() {
    }

    public Story getStory() {
        return story;
    }

    public StoryPreview setStory(Story story) {
        this.story = story;
        return this;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public StoryPreview setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
        return this;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, and reordering either side
     * corrupts unparcelled previews. A null story comes back as null.
     */
    protected StoryPreview(Parcel in) {
        story = in.readParcelable(Story.class.getClassLoader());
        parentPosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(story, flags);
        dest.writeInt(parentPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoryPreview> CREATOR = new Creator<StoryPreview>() {
        @Override
        public StoryPreview createFromParcel(Parcel in) {
            return new StoryPreview(in);
        }

        @Override
        public StoryPreview[] newArray(int size) {
            return new StoryPreview[size];
        }
    };
}
