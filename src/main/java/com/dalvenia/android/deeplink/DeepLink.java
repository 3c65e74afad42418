package com.dalvenia.android.deeplink;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is model class for DeepLink
 */

public class DeepLink implements Parcelable {

    /**
     * Action types
     */
    public static final int ACTION_TYPE_VIEW = 0x1;     //1

    /**
     * Link
     */
    private String link = null;

    /**
     * Target type
     */
    private int targetType = -1;

    /**
     * Action type
     */
    private int actionType = -1;

    /**
     * Target Id
     */
    private long targetId = -1L;

    /**
     * Constructor
     */
    public DeepLink() {

    }

    /**
     * Constructor
     *
     * @param in The Parcelable to be read.
     */
    private DeepLink(Parcel in) {
        super();

        // Read order must match writeToParcel: link, targetType, actionType, targetId. A mismatch
        // shifts all later reads.
        link = in.readString();
        targetType = in.readInt();
        actionType = in.readInt();
        targetId = in.readLong();
    }

    /**
     * Returns the Link
     *
     * @return The Link
     */
    public String getLink() {
        return link;
    }

    /**
     * Sets the Link
     *
     * @param link The Link
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Returns the Target type
     *
     * @return The Target type
     */
    public int getTargetType() {
        return targetType;
    }

    /**
     * Sets the Target type
     *
     * @param targetType The Target type
     */
    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    /**
     * Returns the Action type
     *
     * @return The Action type
     */
    public int getActionType() {
        return actionType;
    }

    /**
     * Sets the Action type
     *
     * @param actionType The Action type
     */
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * Returns the Target id
     *
     * @return The Target id
     */
    public long getTargetId() {
        return targetId;
    }

    /**
     * Sets the Target id
     *
     * @param targetId The Target id
     */
    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        // 0 means no special objects, such as file descriptors, are marshaled.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel
     *
     * @param out   The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the contract for DeepLink(Parcel). Any field added here must be read back
        // at the same position.
        out.writeString(link);
        out.writeInt(targetType);
        out.writeInt(actionType);
        out.writeLong(targetId);
    }

    /**
     * for Parcelable we need default creator of type CREATOR
     */
    public static final Creator<DeepLink> CREATOR = new Creator<DeepLink>() {

        /**
         * CREATOR must implement 2 methods : newArray and createFromParcel
         * the job of createFromParcel is to inject data from parcel object to a new object and return it
         * the job of newArray is to create some fix size objects for itself
         */
        @Override
        public DeepLink createFromParcel(Parcel source) {
            // The constructor is private, so unparceling goes only through this creator.
            return new DeepLink(source);
        }

        @Override
        public DeepLink[] newArray(int size) {
            // The returned array holds only nulls until it is filled.
            return new DeepLink[size];
        }
    };
}
