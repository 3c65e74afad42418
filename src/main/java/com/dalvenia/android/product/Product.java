/*
 * Holds one product's fields and moves them between components as a Parcel or as JSON text.
 * writeToParcel writes every field in a fixed sequence, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence, so the two must always change
 * together. toString turns the fields into JSON with Gson. The getters and setters read and write
 * the fields directly, and the getters of objects and lists hand back the stored reference itself,
 * so changes made through it show up in the product.
 */
package com.dalvenia.android.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.objects.Statistics;
import com.dalvenia.android.shippingoptions.ShippingOption;

import java.util.ArrayList;

/**
 * An item offered for sale or rent. Ids and codes default to -1 (not set); dates are the server's
 * epoch millis kept as decimal strings; like and save are 0/1 for the current user. Prices, the
 * publisher, statistics and the lists stay null until set, so callers check them. Travels in
 * intents and inside the ShareObject parcel.
 */
public class Product implements Parcelable {

    /**
     * Gson serializes every field, including the nested prices, the publisher and the lists, and
     * by default leaves out those that are null. If serialization throws, the result is null
     * rather than text, so a caller that logs or prints it must allow for that.
     */
    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Product.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * -1 stands for an id not yet assigned.
     */
    private long id = -1;

    private int type = -1;

    //5 = sold, 6 = deleted
    private int status = -1;

    /**
     * Kept as text and never parsed here; it stays null until set.
     */
    private String createdDate = null;

    private String modifiedDate = null;

    private String title = null;

    private String description = null;

    private int category = -1;

    private int size = -1;

    //0 new with tag, 1 like new, 2 used
    private int condition = -1;

    private int like = 0;

    private int save = 0;

    //The existing chat with the seller, -1 when there is none
    private long chatRoomId = -1;

    //1 = supervisor
    private int permission = 0;

    private String deepLink = null;

    //1 = the buy button is shown
    private int canPurchase = 0;

    //-1 means not set
    private double longitude = -1;

    /**
     * Uses the same -1 sentinel as longitude.
     */
    private double latitude = -1;

    private Price sellPrice = null;

    private Price rentPrice = null;

    private Price originalPrice = null;

    private MiniUser publisher = null;

    private Statistics statistics = null;

    private ArrayList<Media> mediaList = null;

    /**
     * This is the only list that starts empty instead of null. A null passed to setColors is
     * written and read back as null, so after a parcel round trip colors can still be null.
     */
    private ArrayList<Integer> colors = new ArrayList<>();

    private ArrayList<ShippingOption> shippingOptions = null;

    private Hashtag brandHashtag = null;

    public Product(){}

    /**
     * Same order as writeToParcel: the longs and ints, the strings, the coordinates, the nested
     * objects, then the lists. A null written anywhere reads back as null.
     */
    @SuppressWarnings("unchecked")
    private Product(Parcel in) {
        // Primitives come first and strings after. Reading one field out of place shifts every
        // read after it and corrupts the rest of the product.
        id = in.readLong();
        chatRoomId = in.readLong();
        type = in.readInt();
        status = in.readInt();
        category = in.readInt();
        size = in.readInt();
        condition = in.readInt();
        like = in.readInt();
        save = in.readInt();
        permission = in.readInt();
        canPurchase = in.readInt();
        createdDate = in.readString();
        modifiedDate = in.readString();
        title = in.readString();
        description = in.readString();
        deepLink = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        // Each nested object is read with its own class's loader, so the Parcel can find that
        // class's CREATOR.
        sellPrice = in.readParcelable(Price.class.getClassLoader());
        rentPrice = in.readParcelable(Price.class.getClassLoader());
        originalPrice = in.readParcelable(Price.class.getClassLoader());
        publisher = in.readParcelable(MiniUser.class.getClassLoader());
        statistics = in.readParcelable(Statistics.class.getClassLoader());
        brandHashtag = in.readParcelable(Hashtag.class.getClassLoader());
        // This works only because writeTypedList wrote the media without class names;
        // Media.CREATOR builds each element.
        mediaList = in.createTypedArrayList(Media.CREATOR);
        // readArrayList returns a raw list whose boxed Integers are rebuilt from the type tags
        // that writeList wrote. That raw list is why the constructor suppresses the unchecked
        // warning.
        colors = in.readArrayList(Integer.class.getClassLoader());
        shippingOptions = in.createTypedArrayList(ShippingOption.CREATOR);
    }

    /**
     * Android finds this public static field by the name CREATOR when it unparcels a Product,
     * including from intents and from inside other parcels. Renaming it breaks that lookup.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            // Sizes the arrays that Parcel array reads need; every entry starts as null.
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field has to be written here and read at the matching position in the
        // constructor.
        dest.writeLong(id);
        dest.writeLong(chatRoomId);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(category);
        dest.writeInt(size);
        dest.writeInt(condition);
        dest.writeInt(like);
        dest.writeInt(save);
        dest.writeInt(permission);
        dest.writeInt(canPurchase);
        dest.writeString(createdDate);
        dest.writeString(modifiedDate);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(deepLink);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeParcelable(sellPrice, flags);
        dest.writeParcelable(rentPrice, flags);
        dest.writeParcelable(originalPrice, flags);
        dest.writeParcelable(publisher, flags);
        dest.writeParcelable(statistics, flags);
        dest.writeParcelable(brandHashtag, flags);
        // A null list is written as a marker that createTypedArrayList turns back into null, and
        // an empty list stays empty.
        dest.writeTypedList(mediaList);
        // writeList tags each Integer with its type, so readArrayList can rebuild it.
        dest.writeList(colors);
        dest.writeTypedList(shippingOptions);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getSave() {
        return save;
    }

    public void setSave(int save) {
        this.save = save;
    }

    /**
     * -1 means there is no chat with the seller yet.
     */
    public long getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(long chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public int getCanPurchase() {
        return canPurchase;
    }

    public void setCanPurchase(int canPurchase) {
        this.canPurchase = canPurchase;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Price getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(Price sellPrice) {
        this.sellPrice = sellPrice;
    }

    public Price getRentPrice() {
        return rentPrice;
    }

    public void setRentPrice(Price rentPrice) {
        this.rentPrice = rentPrice;
    }

    public Price getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(Price originalPrice) {
        this.originalPrice = originalPrice;
    }

    public MiniUser getPublisher() {
        return publisher;
    }

    public void setPublisher(MiniUser publisher) {
        this.publisher = publisher;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Returns the live list, which may be null. ExpandPicture.navigate checks it for null and for
     * index bounds before it opens a photo.
     */
    public ArrayList<Media> getMediaList() {
        return mediaList;
    }

    /**
     * Stores the given list by reference, so later edits the caller makes to it show up here.
     */
    public void setMediaList(ArrayList<Media> mediaList) {
        this.mediaList = mediaList;
    }

    public ArrayList<Integer> getColors() {
        return colors;
    }

    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    public ArrayList<ShippingOption> getShippingOptions() {
        return shippingOptions;
    }

    public void setShippingOptions(ArrayList<ShippingOption> shippingOptions) {
        this.shippingOptions = shippingOptions;
    }

    public Hashtag getBrandHashtag() {
        return brandHashtag;
    }

    public void setBrandHashtag(Hashtag brandHashtag) {
        this.brandHashtag = brandHashtag;
    }
}
