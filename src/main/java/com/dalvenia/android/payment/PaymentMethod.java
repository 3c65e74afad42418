/*
 * A Parcelable holding a single int payment method type, with named values for PayPal and PayPal
 * web. The parcel form is that one int; toString gives JSON through Gson, or null if Gson throws.
 */
package com.dalvenia.android.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class PaymentMethod implements Parcelable{

    public static final int TYPE_PAYPAL     = 1;
    public static final int TYPE_PAYPAL_WEB = 2;

    /**
     * -1 means no type has been set; it matches neither constant.
     */
    private int type = -1;

    public PaymentMethod() {}


    @Override
    public String toString(){
        try {
            Gson gson = new GsonBuilder().create();
            return gson.toJson(this, PaymentMethod.class);
        }catch (Exception e){
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public PaymentMethod setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value written, so the constructor below reads back exactly one int.
        dest.writeInt(this.type);
    }

    public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    private PaymentMethod(Parcel in) {
        this.type = in.readInt();
    }
}
