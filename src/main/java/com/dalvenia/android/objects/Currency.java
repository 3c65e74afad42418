package com.dalvenia.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;

/**
 * A currency: id, sign, description and its rate against the common base. An id of -1 means "not
 * set", and isValid rejects it. Travels inside Price, User and PaymentAccount parcels.
 */
public class Currency implements Parcelable {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Currency.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * A currency is valid when it exists and has an id other than -1. Sign and rate are not
     * checked here; callers test them on their own.
     */
    public static boolean isValid(Currency currency) {
        return currency != null && currency.getId() != -1;
    }

    //The currency id, -1 means not set
    private int id = -1;

    //The rate against the common base, -1 means not set
    private double rate = -1;

    //The currency code, for example "USD"
    private String description = null;

    //The currency sign, for example "$"
    private String sign = null;

    private Media media = null;

    public Currency(){}

    /**
     * Same order as writeToParcel: id, rate, description, sign, media.
     */
    private Currency(Parcel in) {
        id = in.readInt();
        rate = in.readDouble();
        description = in.readString();
        sign = in.readString();
        media = in.readParcelable(Media.class.getClassLoader());
    }

    public static final Creator<Currency> CREATOR = new Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel in) {
            return new Currency(in);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeDouble(rate);
        dest.writeString(description);
        dest.writeString(sign);
        dest.writeParcelable(media, flags);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setMedia(Media media) {
        this.media = media;
    }
}
