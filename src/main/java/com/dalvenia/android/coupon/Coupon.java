package com.dalvenia.android.coupon;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvenia.android.objects.Price;

/**
 * Parcelable coupon model. An id of -1 and a percent of -1 mean "not set", and the isValid checks
 * below reject both.
 */
public class Coupon implements Parcelable {

    private long id = -1L;                                  // Id
    private int percent = -1;                               // Percent
    private String code = null;                             // Code
    private String createdDate = null;                      // Created date
    private String modifiedDate = null;                     // Modified date
    private String expirationDate = null;                   // Expiration date
    private String title = null;                            // Title
    private String description = null;                      // Description
    private Price discount = null;                          // Discount

    /**
     * Constructor
     */
    public Coupon() {

    }

    /**
     * Constructor
     *
     * @param in The Parcelable to be read.
     */
    protected Coupon(Parcel in) {
        super();

        // Fields must be read in exactly the order writeToParcel writes them. Reordering either
        // side shifts every later read and corrupts the coupon.
        id = in.readLong();
        percent = in.readInt();
        code = in.readString();
        createdDate = in.readString();
        modifiedDate = in.readString();
        expirationDate = in.readString();
        title = in.readString();
        description = in.readString();
        // Price's class loader is passed so the nested Parcelable can be rebuilt. Discount may
        // come back null when no discount was written.
        discount = in.readParcelable(Price.class.getClassLoader());
    }

    /**
     * for Parcelable we need default creator of type CREATOR
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {

        /**
         * CREATOR must implement 2 methods : newArray and createFromParcel
         * the job of createFromParcel is to inject data from parcel object to a new object and return it
         * the job of newArray is to create some fix size objects for itself
         */
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    /**
     * Returns this class to string via json
     *
     * @return A string
     */
    @Override
    public String toString() {

        String result = null;

        try {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            // Serializes every field, including the nested Price. Any Gson failure is swallowed,
            // so this returns null rather than throwing.
            result = gson.toJson(this, Coupon.class);
        } catch (Exception e) {

        }

        return result;
    }

    /***
     * Checks if this object is valid
     * @param obj (Coupon) Object
     * @return True or False
     */
    public static boolean isValid(Coupon obj) {

        // A coupon is valid only when it is non-null and its id is above zero. The default id of
        // -1 and an id of 0 both count as invalid.
        if (obj != null && obj.getId() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns id
     *
     * @return The id
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the id
     *
     * @param id The id
     * @return This Coupon instance
     */
    public Coupon setId(long id) {
        this.id = id;
        return this;
    }

    /***
     * Checks if this object is valid and its percent is between 0 and 100
     * @param obj (Coupon) Object to check
     * @return True or False
     */
    public static boolean isPercentValid(Coupon obj) {

        // The percent range is inclusive, 0 to 100. The default of -1 fails, so a coupon whose
        // percent was never set is never applied.
        if (isValid(obj) && obj.getPercent() >= 0 && obj.getPercent() <= 100) {
            return true;
        }

        return false;
    }

    /**
     * Returns percent
     *
     * @return The percent
     */
    public int getPercent() {
        return percent;
    }

    /**
     * Sets the percent
     *
     * @param percent The percent
     * @return This Coupon instance
     */
    public Coupon setPercent(int percent) {
        this.percent = percent;
        return this;
    }

    /**
     * Returns Code
     *
     * @return The Code
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the Code
     *
     * @param code The Code
     * @return This Coupon instance
     */
    public Coupon setCode(String code) {
        this.code = code;
        return this;
    }

    /**
     * Returns Created date
     *
     * @return The Created date
     */
    public String getCreatedDate() {
        return createdDate;
    }

    /**
     * Sets the Created date
     *
     * @param createdDate The Created date
     * @return This Coupon instance
     */
    public Coupon setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
        return this;
    }

    /**
     * Returns Modified date
     *
     * @return The Modified date
     */
    public String getModifiedDate() {
        return modifiedDate;
    }

    /**
     * Sets the Modified date
     *
     * @param modifiedDate The Modified date
     * @return This Coupon instance
     */
    public Coupon setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
        return this;
    }

    /**
     * Returns Expiration date
     *
     * @return The Expiration date
     */
    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Sets the Expiration date
     *
     * @param expirationDate The Expiration date
     * @return This Coupon instance
     */
    public Coupon setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
        return this;
    }

    /**
     * Returns Title
     *
     * @return The Title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the Title
     *
     * @param title The Title
     * @return This Coupon instance
     */
    public Coupon setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Returns Description
     *
     * @return The Description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the Description
     *
     * @param description The Description
     * @return This Coupon instance
     */
    public Coupon setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Returns Discount
     *
     * @return The Discount
     */
    public Price getDiscount() {
        return discount;
    }

    /**
     * Sets the Discount
     *
     * @param discount The Discount
     * @return This Coupon instance
     */
    public Coupon setDiscount(Price discount) {
        this.discount = discount;
        return this;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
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
        // This write order is the contract for Coupon(Parcel). Add new fields in the same position
        // in both methods.
        out.writeLong(id);
        out.writeInt(percent);
        out.writeString(code);
        out.writeString(createdDate);
        out.writeString(modifiedDate);
        out.writeString(expirationDate);
        out.writeString(title);
        out.writeString(description);
        out.writeParcelable(discount, flags);
    }
}
