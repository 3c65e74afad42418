/*
 * Holds one chat message: its id and room id, status and type codes, text, a date string, and the
 * sender and media objects. It is passed between components as a Parcelable and rendered as JSON
 * by toString. The parcel write and read must keep the same field order, and every setter returns
 * the instance so calls can be chained.
 */
package com.dalvenia.android.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;

public class Message implements Parcelable {

    // Constants
    public static final int STATUS_UNKNOWN = 0;
    /**
     * Status codes.
     */
    public static final int STATUS_SENT_SUCCESSFULLY = 1;
    public static final int STATUS_SENT_FAILED = 2;
    public static final int STATUS_DELETED = 3;
    public static final int STATUS_SEEN = 4;

    public static final int TYPE_REGULAR = 0;
    public static final int TYPE_HEADER = 1;
    /**
     * ChatUtilities.isMessageNeedHeader compares the previous message's type with the literal 2,
     * which equals this value, so changing it here does not change that check.
     */
    public static final int TYPE_SYSTEM = 2;

    // Fields
    private long id = -1;
    private long chatRoomId = -1;
    private int status = STATUS_UNKNOWN;
    private int type = TYPE_REGULAR;
    private String text = null;
    private String date = null;
    private MiniUser miniUser = new MiniUser();
    private Media media = new Media();

    /**
     * Assigns fresh sender and media objects, so a newly constructed message has neither null;
     * only the setters or unparceling can make them null.
     */
    public Message() {
        this.miniUser = new MiniUser();
        this.media = new Media();
    }

    @Override
    public String toString() {

        try {
            // Serializes the instance fields, including the nested MiniUser and Media, through a
            // new Gson instance each call; any failure returns null instead of a string.
            return new GsonBuilder().create().toJson(this, Message.class);
        } catch (Exception ex) {
            return null;
        }
    }

    // Parcelable

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Write object
        parcel.writeLong(id);
        // The order id, chatRoomId, status, type, text, date, miniUser, media must match the reads
        // in Message(Parcel) exactly, because a Parcel is read back by position.
        parcel.writeLong(chatRoomId);
        parcel.writeInt(status);
        parcel.writeInt(type);
        parcel.writeString(text);
        parcel.writeString(date);
        parcel.writeParcelable(miniUser, i);
        parcel.writeParcelable(media, i);
    }

    private Message(Parcel in) {

        // Read object
        id = in.readLong();
        chatRoomId = in.readLong();
        status = in.readInt();
        type = in.readInt();
        text = in.readString();
        date = in.readString();

        miniUser = new MiniUser();
        // This read always replaces the object built on the line before, and it gives null when a
        // null was written; each nested type loads through its own class loader.
        miniUser = in.readParcelable(MiniUser.class.getClassLoader());

        media = new Media();
        media = in.readParcelable(Media.class.getClassLoader());
    }


    // Getters and setters

    public long getId() {
        return id;
    }

    /**
     * Returns this so calls such as setId(...).setText(...) can chain, as every setter here does.
     */
    public Message setId(long id) {
        this.id = id;

        return this;
    }

    public long getChatRoomId() {
        return chatRoomId;
    }

    public Message setChatRoomId(long chatRoomId) {
        this.chatRoomId = chatRoomId;

        return this;
    }

    public int getStatus() {
        return status;
    }

    public Message setStatus(int status) {
        this.status = status;

        return this;
    }

    public int getType() {
        return type;
    }

    public Message setType(int type) {
        this.type = type;

        return this;
    }

    public String getText() {
        return text;
    }

    public Message setText(String text) {
        this.text = text;

        return this;
    }

    public String getDate() {
        return date;
    }

    public Message setDate(String date) {
        this.date = date;

        return this;
    }

    public MiniUser getMiniUser() {
        return miniUser;
    }

    public Message setMiniUser(MiniUser miniUser) {
        this.miniUser = miniUser;

        return this;
    }

    public Media getMedia() {
        return media;
    }

    public Message setMedia(Media media) {
        this.media = media;

        return this;
    }
}
