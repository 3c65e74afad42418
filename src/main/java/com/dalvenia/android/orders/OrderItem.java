package com.dalvenia.android.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.dalvenia.android.objects.Price;

/**
 * One line of an order. Type 1 is a product, whose Product is the object. The field names are the
 * JSON keys, since the items are sent to getPreOrder and validateOrder through Gson. Travels
 * inside the Order parcel.
 */
public class OrderItem implements Parcelable {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, OrderItem.class);
        } catch (Exception ex) {
            return null;
        }
    }

    private long id = -1;

    //1 = product
    private int type = -1;

    private Price price = null;

    private Object object = null;

    public OrderItem(){}

    /**
     * Shallow copy: the copy shares the price and object, so setting them on the copy leaves the
     * original's fields as they were.
     */
    public OrderItem(OrderItem orderItem) {
        this.id = orderItem.id;
        this.type = orderItem.type;
        this.price = orderItem.price;
        this.object = orderItem.object;
    }

    /**
     * Same order as writeToParcel: id, type, price, object.
     */
    private OrderItem(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        price = in.readParcelable(Price.class.getClassLoader());
        object = in.readValue(OrderItem.class.getClassLoader());
    }

    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeParcelable(price, flags);
        dest.writeValue(object);
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns this so the setters can be chained.
     */
    public OrderItem setType(int type) {
        this.type = type;
        return this;
    }

    public Price getPrice() {
        return price;
    }

    public OrderItem setPrice(Price price) {
        this.price = price;
        return this;
    }

    public Object getObject() {
        return object;
    }

    public OrderItem setObject(Object object) {
        this.object = object;
        return this;
    }
}
