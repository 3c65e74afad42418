/*
 * Carries one share option or share request across parcels: an action code, title, text, media and
 * an optional attached object. The object's class is given by objectType, 0 for Product and 1 for
 * MiniUser. Any other type writes and reads no object, so the object is null after unparceling.
 * writeToParcel and the private Parcel constructor must keep the same field order, since the
 * parcel holds no field names.
 */
package com.dalvenia.android.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.product.Product;

public class ShareObject implements Parcelable {

    /**
     * Action codes for share targets. This class does not act on them; it only stores and parcels
     * them.
     */
    public static final int ACTION_MORE = 0;
    public static final int ACTION_FACEBOOK = 1;
    public static final int ACTION_INSTAGRAM = 2;
    public static final int ACTION_WHATSAPP = 3;
    public static final int ACTION_EMAIL = 4;
    public static final int ACTION_MESSAGE = 5;
    public static final int ACTION_COPY_LINK = 6;
    public static final int ACTION_MESSENGER = 7;

    private int action = -1;
    private int objectType = -1;
    private String title = null;
    private String text = null;
    private Media media = null;

    /**
     * Must be a Product when objectType is 0 and a MiniUser when it is 1, or the cast in
     * writeToParcel throws ClassCastException.
     */
    private Object object = null;

    public ShareObject() {}

    private ShareObject(Parcel in) {
        action = in.readInt();
        objectType = in.readInt();
        title = in.readString();
        text = in.readString();
        media = new Media();
        media = in.readParcelable(Media.class.getClassLoader());
        // Reads an object only for types 0 and 1, matching what writeToParcel wrote for the same
        // type.
        switch (objectType) {
            case 0:
                object = new Product();
                object = in.readParcelable(Product.class.getClassLoader());
                break;
            case 1:
                object = new MiniUser();
                object = in.readParcelable(MiniUser.class.getClassLoader());
                break;
        }
    }

    public static final Creator<ShareObject> CREATOR = new Creator<ShareObject>() {
        @Override
        public ShareObject createFromParcel(Parcel in) {
            return new ShareObject(in);
        }

        @Override
        public ShareObject[] newArray(int size) {
            return new ShareObject[size];
        }
    };

    public int getAction() {
        return action;
    }

    public ShareObject setAction(int action) {
        this.action = action;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getText() {
        return text;
    }

    public ShareObject setText(String text) {
        this.text = text;
        return this;
    }

    public Media getMedia() {
        return media;
    }

    public ShareObject setMedia(Media media) {
        this.media = media;
        return this;
    }

    public int getObjectType() {
        return objectType;
    }

    /**
     * Unlike the other setters, this one returns nothing, so it cannot be chained. Set it together
     * with setObject so the type and the object agree.
     */
    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
        dest.writeInt(objectType);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeParcelable(media, flags);
        // Writes the object after the media, in the same position the constructor reads it. For
        // other types nothing follows the media.
        switch (objectType) {
            case 0:
                dest.writeParcelable((Product)object, flags);
                break;
            case 1:
                dest.writeParcelable((MiniUser)object, flags);
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
