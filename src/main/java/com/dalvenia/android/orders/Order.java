/*
 * Holds one purchase as a plain object that can cross intents and print itself as JSON. The
 * private Parcel constructor and writeToParcel form a pair: the constructor reads back exactly the
 * sequence writeToParcel writes, so the two must change together. toString asks Gson to serialize
 * every field by reflection, nested objects included.
 */
package com.dalvenia.android.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.dalvenia.android.coupon.Coupon;
import com.dalvenia.android.objects.Address;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.shippingoptions.ShippingOption;

import java.util.ArrayList;

/**
 * A purchase: buyer, seller, the items, shipping and the total. The created date is kept as epoch
 * millis (-1 = not set). Everything else stays null until set. Travels in intents as
 * "extraOrder".
 */
public class Order implements Parcelable {

    @Override
    public String toString() {
        // Any Gson failure is caught and yields null instead of throwing, so a log line built from
        // this may print "null".
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Order.class);
        } catch (Exception ex) {
            return null;
        }
    }

    private long id = -1;

    private long createdDate = -1;

    private MiniUser buyer = null;

    private MiniUser seller = null;

    private Address shippingAddress = null;

    private ShippingOption shippingOption = null;

    private ArrayList<OrderItem> items = null;

    private Coupon coupon = null;

    private Price totalPrice = null;

    public Order(){}

    /**
     * Same order as writeToParcel.
     */
    private Order(Parcel in) {
        id = in.readLong();
        createdDate = in.readLong();
        // Each nested object is read with its own class's loader so the unparcelled class can be
        // resolved. A null written by writeParcelable reads back as null.
        buyer = in.readParcelable(MiniUser.class.getClassLoader());
        seller = in.readParcelable(MiniUser.class.getClassLoader());
        shippingAddress = in.readParcelable(Address.class.getClassLoader());
        shippingOption = in.readParcelable(ShippingOption.class.getClassLoader());
        // The list elements carry no class name, so OrderItem.CREATOR rebuilds each one. A null
        // list written by writeTypedList comes back as null, not empty.
        items = in.createTypedArrayList(OrderItem.CREATOR);
        coupon = in.readParcelable(Coupon.class.getClassLoader());
        totalPrice = in.readParcelable(Price.class.getClassLoader());
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the constructor read for read. Adding a field means adding it at the same
        // position in both, or every later field is read from the wrong bytes.
        dest.writeLong(id);
        dest.writeLong(createdDate);
        dest.writeParcelable(buyer, flags);
        dest.writeParcelable(seller, flags);
        dest.writeParcelable(shippingAddress, flags);
        dest.writeParcelable(shippingOption, flags);
        // Each item is written by OrderItem.writeToParcel, which stores its object through
        // writeValue, so that object must be a type Parcel can write.
        dest.writeTypedList(items);
        dest.writeParcelable(coupon, flags);
        dest.writeParcelable(totalPrice, flags);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public MiniUser getBuyer() {
        return buyer;
    }

    public void setBuyer(MiniUser buyer) {
        this.buyer = buyer;
    }

    public MiniUser getSeller() {
        return seller;
    }

    public void setSeller(MiniUser seller) {
        this.seller = seller;
    }

    public Address getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public ShippingOption getShippingOption() {
        return shippingOption;
    }

    public void setShippingOption(ShippingOption shippingOption) {
        this.shippingOption = shippingOption;
    }

    /**
     * Returns the list itself, not a copy, so edits through it change this order.
     */
    public ArrayList<OrderItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<OrderItem> items) {
        this.items = items;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public Price getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Price totalPrice) {
        this.totalPrice = totalPrice;
    }
}
