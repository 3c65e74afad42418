/*
 * Holds one comment as a plain record: its ids, timestamps, target type, permission, like count,
 * publisher, attached media and text. The setters return the same instance, so a comment can be
 * built in one chained expression, as the comments screen does when composing. Parcelable support
 * lets the record be passed through a Parcel: the constructor that takes a Parcel reads the fields
 * back in exactly the order that writeToParcel writes them.
 */
package com.dalvenia.android.comments;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;

public class Comment implements Parcelable {
    /**
     * The -1 defaults mark ids, dates and the target type as not yet set. A locally composed
     * comment keeps id and modifiedDate at -1 because only the publisher, created date, text,
     * target id and target type are set on it.
     */
    private long id = -1;
    private long targetId = -1;
    private long createdDate = -1;
    private long modifiedDate = -1;
    private int targetType = -1;
    private int permission = 0;
    private int like = 0;

    private MiniUser publisher = null;
    private Media media = null;

    private String text = null; // comment

    public Comment() {
    }

    /**
     * Reads must follow the write order in writeToParcel field by field. Moving or adding a field
     * on only one side shifts every later value into the wrong field.
     */
    protected Comment(Parcel in) {
        id = in.readLong();
        targetId = in.readLong();
        createdDate = in.readLong();
        modifiedDate = in.readLong();
        targetType = in.readInt();
        permission = in.readInt();
        like = in.readInt();
        // Each nested object is read with its own class loader. A null written by writeParcelable
        // comes back as null here, so publisher and media may stay unset.
        publisher = in.readParcelable(MiniUser.class.getClassLoader());
        media = in.readParcelable(Media.class.getClassLoader());
        text = in.readString();
    }

    /**
     * The Parcelable framework uses this factory to rebuild single comments and arrays of them
     * from a Parcel.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    public long getId() {
        return id;
    }

    /**
     * Setters return this so that calls can be chained, e.g. new
     * Comment().setText(t).setTargetId(id).
     */
    public Comment setId(long id) {
        this.id = id;
        return this;
    }

    public long getTargetId() {
        return targetId;
    }

    public Comment setTargetId(long targetId) {
        this.targetId = targetId;
        return this;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public Comment setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
        return this;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public Comment setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
        return this;
    }

    public int getTargetType() {
        return targetType;
    }

    public Comment setTargetType(int targetType) {
        this.targetType = targetType;
        return this;
    }

    public int getPermission() {
        return permission;
    }

    public Comment setPermission(int permission) {
        this.permission = permission;
        return this;
    }

    public int getLike() {
        return like;
    }

    public Comment setLike(int like) {
        this.like = like;
        return this;
    }

    public MiniUser getPublisher() {
        return publisher;
    }

    public Comment setPublisher(MiniUser publisher) {
        this.publisher = publisher;
        return this;
    }

    public Media getMedia() {
        return media;
    }

    public Comment setMedia(Media media) {
        this.media = media;
        return this;
    }

    public String getText() {
        return text;
    }

    public Comment setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor: three longs for ids and dates,
        // the modified date, three ints, the two nested objects and then the text.
        dest.writeLong(id);
        dest.writeLong(targetId);
        dest.writeLong(createdDate);
        dest.writeLong(modifiedDate);
        dest.writeInt(targetType);
        dest.writeInt(permission);
        dest.writeInt(like);
        dest.writeParcelable(publisher, flags);
        dest.writeParcelable(media, flags);
        dest.writeString(text);
    }
}
