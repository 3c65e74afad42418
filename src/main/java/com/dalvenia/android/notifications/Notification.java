package com.dalvenia.android.notifications;

import com.google.gson.GsonBuilder;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;

/**
 * One row of the in-app notifications list. The int flags are 1 for true. The object depends on
 * the type: a NotificationAction for type 0, a Long product id for types 2, 4 and 5, a Long order
 * id for type 8, nothing otherwise. The date is the server's epoch millis as a decimal string.
 */
public class Notification {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Notification.class);
        } catch (Exception ex) {
            return null;
        }
    }

    private long id = -1;

    private int type = -1;

    private int clickable = 0;

    private int isButtonVisible = 0;

    private int isPictureVisible = 0;

    private int isViewed = 0;

    //0 = a single user, anything else = many users
    private int multiple = 0;

    private String text = null;

    private String date = null;

    private MiniUser miniUser = new MiniUser();

    private Media media = null;

    private Object object = null;

    public Notification(){}

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getClickable() {
        return clickable;
    }

    public void setClickable(int clickable) {
        this.clickable = clickable;
    }

    public int getIsButtonVisible() {
        return isButtonVisible;
    }

    public void setIsButtonVisible(int isButtonVisible) {
        this.isButtonVisible = isButtonVisible;
    }

    public int getIsPictureVisible() {
        return isPictureVisible;
    }

    public void setIsPictureVisible(int isPictureVisible) {
        this.isPictureVisible = isPictureVisible;
    }

    public void setIsViewed(int isViewed) {
        this.isViewed = isViewed;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public MiniUser getMiniUser() {
        return miniUser;
    }

    public void setMiniUser(MiniUser miniUser) {
        this.miniUser = miniUser;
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
}
