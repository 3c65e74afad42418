/*
 * Holds a shipping type code and an optional Price, and travels between screens as a Parcelable.
 * writeToParcel writes the type and then the price, and the Parcel constructor reads them back in
 * the same order. The type defaults to -1, which matches none of the three constants.
 */
package com.dalvenia.android.shippingoptions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvenia.android.objects.Price;

public class ShippingOption implements Parcelable {
    public static final int TYPE_MEET_IN_PERSON = 0;
    public static final int TYPE_INTERNAL_SHIPPING = 1;
    public static final int TYPE_INTERNATIONAL_SHIPPING = 2;

    private int type = -1;
    private Price price = null;

    public ShippingOption() {
    }

    public ShippingOption(int type) {
        this.type = type;
    }

    public ShippingOption(int type, Price price) {
        this.type = type;
        this.price = price;
    }

    /**
     * Must read in the same order writeToParcel writes; the Price created here is replaced by the
     * value read from the parcel.
     */
    private ShippingOption(Parcel in) {
        type = in.readInt();
        price = new Price();
        price = in.readParcelable(Price.class.getClassLoader());
    }

    @Override
    public String toString() {
        // Returns the Gson JSON of type and price, or null if serialisation throws.
        try {
            Gson gson = new GsonBuilder().create();
            return gson.toJson(this, ShippingOption.class);
        } catch (Exception e) {
            return null;
        }

    }

    public int getType() {
        return type;
    }

    /**
     * Returns this so calls can be chained.
     */
    public ShippingOption setType(int type) {
        this.type = type;
        return this;
    }

    public Price getPrice() {
        return price;
    }

    public ShippingOption setPrice(Price price) {
        this.price = price;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(price, flags);
    }

    public static final Creator<ShippingOption> CREATOR = new Creator<ShippingOption>() {
        @Override
        public ShippingOption createFromParcel(Parcel in) {
            return new ShippingOption(in);
        }

        @Override
        public ShippingOption[] newArray(int size) {
            return new ShippingOption[size];
        }
    };
}
