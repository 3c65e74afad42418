/*
 * Holds one publisher's stories with a start position and a start flag, and carries them across a
 * Parcel. The Parcel constructor reads the fields in the order writeToParcel writes them (stories,
 * startPosition, publisher, startStories); changing one order without the other misreads the data.
 * CREATOR rebuilds instances through that constructor.
 */
package com.dalvenia.android.stories;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvenia.android.objects.MiniUser;

import java.util.ArrayList;

public class StoriesData implements Parcelable {
    // Stories.
    private ArrayList<Story> stories = null;

    // Publisher.
    private MiniUser publisher = null;

    // Start position.
    private int startPosition = 0;

    // Start stories.
    private int startStories = 0;

    public StoriesData() {

    }

    protected StoriesData(Parcel in) {
        stories = in.createTypedArrayList(Story.CREATOR);
        startPosition = in.readInt();
        // This empty MiniUser is replaced on the next line by the parceled publisher, which comes
        // back null if null was written.
        publisher = new MiniUser();
        publisher = in.readParcelable(MiniUser.class.getClassLoader());
        startStories = in.readInt();
    }

    /**
     * Stories passes 1 as startStories for the page whose index matches the requested start
     * position and 0 for all others.
     */
    public StoriesData(ArrayList<Story> stories, MiniUser publisher, int startPosition, int startStories) {
        this.stories = stories;
        this.publisher = publisher;
        this.startPosition = startPosition;
        this.startStories = startStories;
    }

    /*
    ** GETTERS AND SETTERS.
     */
    public ArrayList<Story> getStories() {
        return stories;
    }

    public void setStories(ArrayList<Story> stories) {
        this.stories = stories;
    }

    public MiniUser getPublisher() {
        return publisher;
    }

    public void setPublisher(MiniUser publisher) {
        this.publisher = publisher;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getStartStories() {
        return startStories;
    }

    public void setStartStories(int startStories) {
        this.startStories = startStories;
    }

    /*
    ** PARCEL.
    */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(stories);
        dest.writeInt(startPosition);
        dest.writeParcelable(publisher, flags);
        dest.writeInt(startStories);
    }

    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors.
        return 0;
    }

    public static final Creator<StoriesData> CREATOR = new Creator<StoriesData>() {
        @Override
        public StoriesData createFromParcel(Parcel in) {
            return new StoriesData(in);
        }

        @Override
        public StoriesData[] newArray(int size) {
            return new StoriesData[size];
        }
    };

}
