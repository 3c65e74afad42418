/*
 * A Parcelable value for a payment account that holds an id, an int type, an identifier string and
 * a Currency. The fluent setters return this, so they can be chained. writeToParcel and the
 * private Parcel constructor must keep the same field order, because a Parcel is read back in the
 * order it was written. toString renders the object as JSON through Gson.
 */
package com.dalvenia.android.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvenia.android.objects.Currency;

public class PaymentAccount implements Parcelable {

    public static final int TYPE_PAYPAL = 1;

    /**
     * -1 and null mark fields that have not been set yet.
     */
    private long id = -1;
    private int type = -1;
    private String identifier = null;
    private Currency currency = null;

    public PaymentAccount() {}


    @Override
    public String toString(){
        try {
            Gson gson = new GsonBuilder().create();
            return gson.toJson(this, PaymentAccount.class);
        }catch (Exception e){
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public PaymentAccount setId(long id) {
        this.id = id;
        return this;
    }

    public int getType() {
        return type;
    }

    public PaymentAccount setType(int type) {
        this.type = type;
        return this;
    }

    public String getIdentifier() {
        return identifier;
    }

    public PaymentAccount setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public Currency getCurrency() { return currency; }

    public PaymentAccount setCurrency(Currency currency) {
        this.currency = currency;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, type, identifier, currency must match the reads in the private
        // constructor.
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.identifier);
        dest.writeParcelable(this.currency,flags);
    }

    public static final Parcelable.Creator<PaymentAccount> CREATOR = new Parcelable.Creator<PaymentAccount>() {
        @Override
        public PaymentAccount createFromParcel(Parcel in) {
            return new PaymentAccount(in);
        }

        @Override
        public PaymentAccount[] newArray(int size) {
            return new PaymentAccount[size];
        }
    };

    /**
     * Used only by CREATOR. Currency is read with its own class loader so the Parcelable subtype
     * can be found.
     */
    private PaymentAccount(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.identifier = in.readString();
        this.currency = new Currency();
        this.currency = in.readParcelable(Currency.class.getClassLoader());
    }
}
