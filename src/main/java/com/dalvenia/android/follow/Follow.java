package com.dalvenia.android.follow;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;

/**
 * Follow state of a user as seen by the current user: the int flags are 1 for true, 0 for false.
 * Travels inside the MiniUser parcel.
 */
public class Follow implements Parcelable {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Follow.class);
        } catch (Exception ex) {
            return null;
        }
    }

    //1 = the follow button may be shown
    private int canFollow = 0;

    //1 = the current user follows this user
    private int isFollowTarget = 0;

    //1 = this user follows the current user
    private int isFollowMe = 0;

    private int numOfFollowers = 0;

    private int numOfFollowing = 0;

    public Follow(){}

    /**
     * Same order as writeToParcel.
     */
    private Follow(Parcel in) {
        canFollow = in.readInt();
        isFollowTarget = in.readInt();
        isFollowMe = in.readInt();
        numOfFollowers = in.readInt();
        numOfFollowing = in.readInt();
    }

    public static final Creator<Follow> CREATOR = new Creator<Follow>() {
        @Override
        public Follow createFromParcel(Parcel in) {
            return new Follow(in);
        }

        @Override
        public Follow[] newArray(int size) {
            return new Follow[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(canFollow);
        dest.writeInt(isFollowTarget);
        dest.writeInt(isFollowMe);
        dest.writeInt(numOfFollowers);
        dest.writeInt(numOfFollowing);
    }

    public int getCanFollow() {
        return canFollow;
    }

    public void setCanFollow(int canFollow) {
        this.canFollow = canFollow;
    }

    public int getIsFollowTarget() {
        return isFollowTarget;
    }

    public void setIsFollowTarget(int isFollowTarget) {
        this.isFollowTarget = isFollowTarget;
    }

    public void setIsFollowMe(int isFollowMe) {
        this.isFollowMe = isFollowMe;
    }

    public int getNumOfFollowers() {
        return numOfFollowers;
    }

    public void setNumOfFollowers(int numOfFollowers) {
        this.numOfFollowers = numOfFollowers;
    }

    public int getNumOfFollowing() {
        return numOfFollowing;
    }

    public void setNumOfFollowing(int numOfFollowing) {
        this.numOfFollowing = numOfFollowing;
    }
}
