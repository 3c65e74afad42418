package com.dalvenia.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;

/**
 * A report the user writes about a target. targetType: 0 product, 1 user, 2 review, 3 hashtag
 * (ReportActivity sends hashtags to setHashtagReport and the rest to setReport). -1 means unset.
 * Passed to ReportActivity as the "extraReport" extra.
 */
public class Report implements Parcelable {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Report.class);
        } catch (Exception ex) {
            return null;
        }
    }

    private int targetType = -1;

    private long targetId = -1;

    private String text = null;

    public Report() {
    }

    public Report(int targetType, long targetId) {
        this.targetType = targetType;
        this.targetId = targetId;
    }

    /**
     * Same order as writeToParcel: targetType, targetId, text.
     */
    private Report(Parcel in) {
        targetType = in.readInt();
        targetId = in.readLong();
        text = in.readString();
    }

    public static final Creator<Report> CREATOR = new Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel in) {
            return new Report(in);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };

    public int getTargetType() {
        return targetType;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(targetType);
        dest.writeLong(targetId);
        dest.writeString(text);
    }
}
