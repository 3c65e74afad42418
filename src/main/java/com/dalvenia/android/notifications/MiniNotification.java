/*
 * Carries one notification's display data (title, body, type codes, badge, sound and vibrate
 * flags, media) plus a type-dependent payload, and moves it between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must keep the same order: two
 * strings, six ints, media, then a payload that follows only for type 0 with subType 1 or for type
 * 1. The bitmap field is not written to the parcel, so a copy rebuilt through CREATOR has bitmap
 * null. toString gives a Gson JSON view of the fields.
 */
package com.dalvenia.android.notifications;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvenia.android.chatroom.ChatRoom;
import com.dalvenia.android.deeplink.DeepLink;
import com.dalvenia.android.objects.Media;

public class MiniNotification implements Parcelable {

    private String title = null;
    private String body = null;
    /**
     * -1 matches neither case in the parcelling switches, so a default instance writes and reads
     * no trailing payload.
     */
    private int type = -1;
    private int subType = 0;
    private int style = 0;
    private int badge = 0;
    private int withSound = 1;
    private int withVibrate = 1;
    private Media media = new Media();
    /**
     * Starts as a bare Object, which writeToParcel writes as null whenever the type calls for a
     * payload; setObject must supply a DeepLink or ChatRoom that matches type and subType.
     */
    private Object object = new Object();

    private Bitmap bitmap = null;

    public MiniNotification() {
        super();
    }

    // Parcelling
    private MiniNotification(Parcel in) {
        this.title = in.readString();
        this.body = in.readString();
        // Read order must match writeToParcel exactly, since a Parcel holds no field names and one
        // mismatch shifts every later value.
        this.type = in.readInt();
        this.subType = in.readInt();
        this.style = in.readInt();
        this.badge = in.readInt();
        this.withSound = in.readInt();
        this.withVibrate = in.readInt();

        this.media = new Media();
        this.media = in.readParcelable(Media.class.getClassLoader());

        // Could be a DeepLink or a ChatRoom object, depending on the type
        this.object = new Object();
        // type and subType were read above, so this switch mirrors the writer's decision about
        // whether a payload follows; a failed read leaves object as the bare Object set just
        // before.
        try {
            switch (this.type) {
                case 0:
                    if (this.subType == 1)
                        this.object = in.readParcelable(DeepLink.class.getClassLoader());
                    break;
                case 1:
                    this.object = in.readParcelable(ChatRoom.class.getClassLoader());
                    break;
            } // switch
        }
        catch (Exception e) {
            // do nothing
        } // catch
    }

    // This is used to regenerate the object
    public static final Creator<MiniNotification> CREATOR = new Creator<MiniNotification>() {

        public MiniNotification createFromParcel(Parcel in) {
            return new MiniNotification(in);
        }

        public MiniNotification[] newArray(int size) {
            return new MiniNotification[size];
        }

    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public String toString() {
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            // Gson reflects over the fields; any exception it throws makes toString return null
            // instead of text.
            return gson.toJson(this, MiniNotification.class);
        }
        catch (Exception ex) {
            return null;
        } // catch
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    public int getBadge() {
        return badge;
    }
    public void setBadge(int badge) {
        this.badge = badge;
    }

    public Media getMedia() {
        return media;
    }
    public void setMedia(Media media) {
        this.media = media;
    }

    public Object getObject() {
        return object;
    }
    public void setObject(Object object) {
        this.object = object;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWithSound() {
        return withSound;
    }
    public void setWithSound(int withSound) {
        this.withSound = withSound;
    }

    public int getWithVibrate() {
        return withVibrate;
    }
    public void setWithVibrate(int withVibrate) {
        this.withVibrate = withVibrate;
    }

    public int getSubType() {
        return subType;
    }
    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getStyle() {
        return style;
    }
    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeInt(this.type);
        dest.writeInt(this.subType);
        dest.writeInt(this.style);
        dest.writeInt(this.badge);
        dest.writeInt(this.withSound);
        dest.writeInt(this.withVibrate);
        // Written as a nested Parcelable and read back with the Media class loader in the Parcel
        // constructor.
        dest.writeParcelable(this.media, flags);

        try {
            // The object should match type and subType: a DeepLink for type 0 with subType
            // 1, and a ChatRoom for type 1. An object that does not match is written as null.
            switch (this.type) {
                case 0:
                    if (this.subType == 1)
                        dest.writeParcelable(this.object instanceof DeepLink ? (DeepLink) this.object : null, flags);
                    break;
                case 1:
                    dest.writeParcelable(this.object instanceof ChatRoom ? (ChatRoom) this.object : null, flags);
                    break;
            } // switch
        }
        catch (Exception e) {
            // do nothing
        } // catch
    }

}
