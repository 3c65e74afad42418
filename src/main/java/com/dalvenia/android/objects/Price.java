/*
 * Represents a monetary amount held both as an int and as a double, tied to a currency given as a
 * nested Currency object plus that object's id. Constructors and setCurrencyObject copy the id
 * from the Currency whenever one is supplied. isValid checks for a non-negative amount and a
 * currency that Currency.isValid accepts. Objects are parcelled in a fixed order shared by
 * writeToParcel and the private Parcel constructor, and toString gives Gson JSON or null on
 * failure.
 */
package com.dalvenia.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;

public class Price implements Parcelable {

    //The product cost, free
    public static final int FREE = 0;

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Price.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * An amount of 0 (FREE) passes the amount check, while the default -1 fails. A null price
     * fails before any getter is called.
     */
    public static boolean isValid(Price price){
        return price != null && price.getAmount() > -1 && Currency.isValid(price.getCurrencyObject());
    }

    //The amount of money
    private int amount = -1;

    //The foreign key to the currency table
    private int currency = -1;

    //The amount of money as a double
    private double amountDouble = -1;

    //The currency that represents the amount of money
    private Currency currencyObject = new Currency();

    public Price(){}

    /**
     * Copies the int amount into amountDouble; for example, 250 gives 250.0. The currency id stays
     * -1 alongside a default Currency object.
     */
    public Price(int amount) {
        this.amount = amount;
        this.amountDouble = amount;
    }

    public Price(int amount, Currency currencyObject) {
        this.amount = amount;
        this.amountDouble = amount;
        this.currencyObject = currencyObject;
        if (this.currencyObject != null) {
            this.currency = this.currencyObject.getId();
        }
    }

    /**
     * Lets the double differ from the int amount, for example 2 and 2.5; nothing here checks that
     * the two agree.
     */
    public Price(int amount, double amountDouble, Currency currencyObject) {
        this.amount = amount;
        this.amountDouble = amountDouble;
        this.currencyObject = currencyObject;
        if (this.currencyObject != null) {
            this.currency = this.currencyObject.getId();
        }
    }

    /**
     * When removeUnnecessaryDetails is true, the passed Currency itself has its media and
     * description set to null before it is stored, so the caller's object loses them too. When it
     * is false, the Currency is stored as given.
     */
    public Price(int amount, Currency currencyObject, boolean removeUnnecessaryDetails) {
        this.amount = amount;
        this.amountDouble = amount;

        if (!removeUnnecessaryDetails) {
            this.currencyObject = currencyObject;
        } else {
            if(currencyObject != null) {
                //remove unnecessary values
                currencyObject.setMedia(null);
                currencyObject.setDescription(null);

                //currencyObject remains unchanged apart from the above changes made to it
                this.currencyObject = currencyObject;
            }else{
                this.currencyObject = currencyObject;
            }
        }
        // The currency id is copied only for a non-null Currency; otherwise it stays -1.
        if (this.currencyObject != null) {
            this.currency = this.currencyObject.getId();
        }
    }

    /**
     * Reads amount, amountDouble, the currency id and then the Currency, matching the write order
     * in writeToParcel.
     */
    private Price(Parcel in) {
        amount = in.readInt();
        amountDouble = in.readDouble();
        currency = in.readInt();

        currencyObject = new Currency();
        currencyObject = in.readParcelable(Currency.class.getClassLoader());
    }

    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * setAmount and setAmountDouble each change only their own field, so the two amounts can
     * diverge after construction.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getAmountDouble() {
        return amountDouble;
    }

    public void setAmountDouble(double amountDouble) {
        this.amountDouble = amountDouble;
    }

    public Currency getCurrencyObject() {
        return currencyObject;
    }

    /**
     * When given null, the object field becomes null but the currency id keeps its previous value;
     * for example, an earlier id of 3 remains 3.
     */
    public void setCurrencyObject(Currency currencyObject) {
        this.currencyObject = currencyObject;
        if (this.currencyObject != null) {
            this.currency = this.currencyObject.getId();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeDouble(amountDouble);
        dest.writeInt(currency);

        dest.writeParcelable(currencyObject, flags);
    }
}
