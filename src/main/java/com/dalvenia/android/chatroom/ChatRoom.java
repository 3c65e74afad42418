/*
 * Describes one chat room for the room list and the chat screen: the ids of the room, its parent
 * item and the other user, an unread count, two int flags, a title, details, a picture and the
 * last message. It can be built from a Product, taking the room id, product id and product title,
 * with the title and picture taken from a user. It is passed between components as a Parcelable
 * whose write and read order must match, with the last message nested as its own parcel.
 */
package com.dalvenia.android.chatroom;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvenia.android.Utilities;
import com.dalvenia.android.chat.Message;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.product.Product;

public class ChatRoom implements Parcelable {

    // Constants
    public static final int STATUS_DELETED = 0;

    /**
     * parentType starts at this value, and neither Product constructor changes it.
     */
    public static final int PARENT_TYPE_PRODUCT = 0;

    // Fields
    private long id = -1;
    private long parentId = -1;
    private long miniUserId = -1;
    private int unreadMessages = 0;
    private int isMultiChatRoom = 0;
    private int parentType = PARENT_TYPE_PRODUCT;
    /**
     * ChatRoomAdapter shows details only when hideDetails is 0, so this default of 1 hides them
     * until it is set otherwise.
     */
    private int hideDetails = 1;
    private String title = null;
    private String details = null;
    private Media media = new Media();
    /**
     * Field initializers run before every constructor body, so rooms built from a Product also
     * start with an empty Media and Message; the no-argument constructor assigns them again.
     */
    private Message lastMessage = new Message();

    // Constructor
    public ChatRoom() {
        this.media = new Media();
        this.lastMessage = new Message();
    }

    /**
     * Takes the other party from the product's publisher. With no publisher, miniUserId stays -1,
     * title stays null and media keeps its empty default.
     */
    public ChatRoom(Context context, Product product) {

        // Private chat
        this.id = product.getChatRoomId();
        this.parentId = product.getId();
        this.details = product.getTitle();

        MiniUser user = product.getPublisher();
        if(user != null) {

            this.miniUserId = user.getId();
            this.title = Utilities.getFullName(context, user.getFirstName(), user.getLastName());
            // Stores a reference to the user's media object, which may be null; ChatRoomAdapter
            // substitutes an empty Media in that case.
            this.media = user.getMedia();
        }
    }

    /**
     * Same mapping as the constructor above, but the user comes from the caller instead of the
     * product.
     */
    public ChatRoom(Context context, Product product, MiniUser user) {

        // Private chat
        this.id = product.getChatRoomId();
        this.parentId = product.getId();
        this.details = product.getTitle();

        if(user != null) {

            this.miniUserId = user.getId();
            this.title = Utilities.getFullName(context, user.getFirstName(), user.getLastName());
            this.media = user.getMedia();
        }
    }

    // Parcelable

    public static final Creator<ChatRoom> CREATOR = new Creator<ChatRoom>() {
        public ChatRoom createFromParcel(Parcel in) {
            return new ChatRoom(in);
        }

        public ChatRoom[] newArray(int size) {
            return new ChatRoom[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Write object
        parcel.writeLong(id);
        // The order must match ChatRoom(Parcel): three longs, four ints, two strings, then media
        // and lastMessage; lastMessage writes its own fields inside this parcel.
        parcel.writeLong(parentId);
        parcel.writeLong(miniUserId);
        parcel.writeInt(unreadMessages);
        parcel.writeInt(isMultiChatRoom);
        parcel.writeInt(parentType);
        parcel.writeInt(hideDetails);
        parcel.writeString(title);
        parcel.writeString(details);
        parcel.writeParcelable(media, i);
        parcel.writeParcelable(lastMessage, i);
    }

    private ChatRoom(Parcel in) {

        // Read object
        id = in.readLong();
        parentId = in.readLong();
        miniUserId = in.readLong();
        unreadMessages = in.readInt();
        isMultiChatRoom = in.readInt();
        parentType = in.readInt();
        hideDetails = in.readInt();
        title = in.readString();
        details = in.readString();

        media = new Media();
        media = in.readParcelable(Media.class.getClassLoader());

        lastMessage = new Message();
        // As with media, this read replaces the default Message and is null when a null was
        // written, and ChatRoomAdapter checks for that null.
        lastMessage = in.readParcelable(Message.class.getClassLoader());
    }


    // Getters and setters

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getMiniUserId() {
        return miniUserId;
    }

    public void setMiniUserId(long miniUserId) {
        this.miniUserId = miniUserId;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public int getIsMultiChatRoom() {
        return isMultiChatRoom;
    }

    public void setIsMultiChatRoom(int isMultiChatRoom) {
        this.isMultiChatRoom = isMultiChatRoom;
    }

    public int getParentType() {
        return parentType;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public int getHideDetails() {
        return hideDetails;
    }

    public void setHideDetails(int hideDetails) {
        this.hideDetails = hideDetails;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }
}
