/*
 * Parcelable model of a single story, holding its id, timing, publisher, media, statistics and
 * flags, so stories can be put into Intents and Bundles. The Parcel constructor and writeToParcel
 * must handle the same fields in the same order, so adding a field means changing both. All
 * setters except setDuration and setPermission return this for chaining.
 */
package com.dalvenia.android.stories;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Statistics;

public class Story implements Parcelable {

    /**
     * Values for status; a new Story starts online.
     */
    public static final int STORY_STATUS_ONLINE = 1;
    public static final int STORY_STATUS_DELETED = 2;

    /**
     * Values for action; a new Story starts with no action.
     */
    public static final int STORY_ACTION_NONE = 1;
    public static final int STORY_ACTION_NEW_STORY = 2;

    /**
     * -1 marks an id or date that has not been set; UpdateStoriesSeenTask never reports an id of
     * -1.
     */
    private long id = -1;
    private long createdDate = -1;
    /**
     * Starts at the default play time. getDurations also falls back to that default when this
     * value is zero or negative.
     */
    private long duration = StoriesUtilities.STORY_DURATION;
    private Statistics statistics = null;
    private String description = null;
    private String deepLink = null;
    private MiniUser publisher = null;
    private int like = 0;
    private int status = STORY_STATUS_ONLINE;
    private int isSeen = 0;
    private int action = STORY_ACTION_NONE;
    private int permission = 0;
    private Media media = null;

    public Story() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch would shift every
     * later value. Each nested Parcelable is read with its own class's loader so it can be
     * rebuilt.
     */
    protected Story(final Parcel in) {
        id = in.readLong();
        createdDate = in.readLong();
        duration = in.readLong();
        statistics = in.readParcelable(Statistics.class.getClassLoader());
        description = in.readString();
        deepLink = in.readString();
        publisher = in.readParcelable(MiniUser.class.getClassLoader());
        like = in.readInt();
        status = in.readInt();
        isSeen = in.readInt();
        action = in.readInt();
        permission = in.readInt();
        media = in.readParcelable(Media.class.getClassLoader());
    }

    /**
     * Parcelable requires this factory so Story instances, and arrays of them, can be rebuilt from
     * a Parcel.
     */
    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };

    public long getId() {
        return id;
    }

    public Story setId(long id) {
        this.id = id;
        return this;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public Story setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns void, unlike most setters, so it cannot be part of a setter chain.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public Story setStatistics(Statistics statistics) {
        this.statistics = statistics;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Story setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public Story setDeepLink(String deepLink) {
        this.deepLink = deepLink;
        return this;
    }

    public MiniUser getPublisher() {
        return publisher;
    }

    public Story setPublisher(MiniUser publisher) {
        this.publisher = publisher;
        return this;
    }

    public int getLike() {
        return like;
    }

    public Story setLike(int like) {
        this.like = like;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public Story setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getIsSeen() {
        return isSeen;
    }

    public Story setIsSeen(int isSeen) {
        this.isSeen = isSeen;
        return this;
    }

    public int getAction() {
        return action;
    }

    public Story setAction(int action) {
        this.action = action;
        return this;
    }

    public int getPermission() {
        return permission;
    }

    /**
     * Also returns void and cannot be chained.
     */
    public void setPermission(int permission) {
        this.permission = permission;
    }

    public Media getMedia() {
        return media;
    }

    public Story setMedia(Media media) {
        this.media = media;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int i) {
        output.writeLong(this.id);
        output.writeLong(this.createdDate);
        output.writeLong(this.duration);
        output.writeParcelable(this.statistics, i);
        output.writeString(this.description);
        output.writeString(this.deepLink);
        output.writeParcelable(this.publisher, i);
        output.writeInt(this.like);
        output.writeInt(this.status);
        output.writeInt(this.isSeen);
        output.writeInt(this.action);
        output.writeInt(this.permission);
        output.writeParcelable(this.media, i);
    }
}
