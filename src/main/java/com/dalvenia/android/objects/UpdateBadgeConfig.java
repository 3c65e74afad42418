/*
 * Packs a badge number with the tab positions it applies to and a badge type, and hands it to the
 * rest of the app as a Parcelable extra on a broadcast Intent. Setters return the same object, so
 * a caller can chain them before calling broadcastUpdateBadgeConfig. The Parcel constructor and
 * writeToParcel share one order: badge, parent, child and specific tab positions, then badge type.
 */
package com.dalvenia.android.objects;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes a badge update, sent to the app via a broadcast
 * */
public class UpdateBadgeConfig implements Parcelable {

    private int badge = 0;

    /**
     * The three tab positions and badgeType start at -1, while the badge count starts at 0.
     */
    private int parentTabPosition = -1;
    private int childTabPosition = -1;
    private int specificTabPosition = -1;

    private int badgeType = -1;

    public UpdateBadgeConfig(){}

    /**
     * Reads the five ints in the order writeToParcel writes them; any change to one side must be
     * mirrored in the other.
     */
    protected UpdateBadgeConfig(Parcel in) {
        badge = in.readInt();
        parentTabPosition = in.readInt();
        childTabPosition = in.readInt();
        specificTabPosition = in.readInt();
        badgeType = in.readInt();
    }

    public static final Creator<UpdateBadgeConfig> CREATOR = new Creator<UpdateBadgeConfig>() {
        @Override
        public UpdateBadgeConfig createFromParcel(Parcel in) {
            return new UpdateBadgeConfig(in);
        }

        @Override
        public UpdateBadgeConfig[] newArray(int size) {
            return new UpdateBadgeConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(badge);
        dest.writeInt(parentTabPosition);
        dest.writeInt(childTabPosition);
        dest.writeInt(specificTabPosition);
        dest.writeInt(badgeType);
    }

    public int getBadge() {
        return badge;
    }

    public UpdateBadgeConfig setBadge(int badge) {
        this.badge = badge;
        return this;
    }

    public int getParentTabPosition() {
        return parentTabPosition;
    }

    public UpdateBadgeConfig setParentTabPosition(int parentTabPosition) {
        this.parentTabPosition = parentTabPosition;
        return this;
    }

    public int getChildTabPosition() {
        return childTabPosition;
    }

    public UpdateBadgeConfig setChildTabPosition(int childTabPosition) {
        this.childTabPosition = childTabPosition;
        return this;
    }

    public int getSpecificTabPosition() {
        return specificTabPosition;
    }

    public UpdateBadgeConfig setSpecificTabPosition(int specificTabPosition) {
        this.specificTabPosition = specificTabPosition;
        return this;
    }

    public int getBadgeType() {
        return badgeType;
    }

    public UpdateBadgeConfig setBadgeType(int badgeType) {
        this.badgeType = badgeType;
        return this;
    }

    /**
     * Builds an Intent with the badge action, attaches the config under the extraUpdateBadgeConfig
     * key and sends it through the given Context. Receivers must use the same action and key to
     * get it back. Any exception, including the one a null Context raises, is swallowed, so a
     * failed broadcast gives the caller no sign.
     */
    public static void broadcastUpdateBadgeConfig(Context ctx, UpdateBadgeConfig updateBadgeConfig) {
        try {
            Intent intent = new Intent("com.dalvenia.android.BROADCAST_UPDATE_BADGE_CONFIG");
            intent.putExtra("extraUpdateBadgeConfig", updateBadgeConfig);
            ctx.sendBroadcast(intent);
        } catch (Exception ignored) {}
    }
}
