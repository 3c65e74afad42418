/*
 * Describes one tag pinned on an image: a pixel position, a type that says what object it carries,
 * a light or dark style, and that object. Setters return the tag so calls can be chained, and the
 * tag converts to and from JSON with Gson.
 */
package com.dalvenia.android.tagview;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvenia.android.hashtags.Hashtag;

public class Tag {

    /**
     * The only type that isValid accepts and that the activity builds menus for.
     */
    public static final int TYPE_HASHTAG = 1;//add tag types here

    public static final int STYLE_LIGHT = 1;
    public static final int STYLE_DARK = 2;

    /**
     * -1 marks an unset position, and isValid needs both coordinates to be 0 or more.
     */
    private int x = -1;
    private int y = -1;
    private int type = TYPE_HASHTAG;
    private int style = STYLE_DARK;
    /**
     * A plain Object can't be cast to Hashtag, so a tag whose object is never set fails isValid.
     */
    private Object object = new Object();

    /**
     * Returns null when the JSON can't be parsed.
     */
    public static Tag toObject(String json) {
        try {
            return new Gson().fromJson(json, Tag.class);
        } catch (Exception ignored) {
        }

        return null;
    }

    @Override
    public String toString() {
        try {
            return new GsonBuilder().create().toJson(this, Tag.class);
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * True only for a non-null tag with both coordinates set, TYPE_HASHTAG, and an object that
     * Hashtag.isValid accepts. A failed cast or any other type gives false.
     */
    public static boolean isValid(Tag tag) {
        try {
            if (tag != null) {
                if (tag.getX() > -1 && tag.getY() > -1) {
                    switch (tag.getType()) {
                        case Tag.TYPE_HASHTAG:
                            return Hashtag.isValid((Hashtag) tag.getObject());
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    //******************************************************************************************************************
    //PROCESS WITH DATA
    //******************************************************************************************************************

    public int getX() {
        return x;
    }

    public Tag setX(int x) {
        this.x = x;
        return this;
    }

    public int getY() {
        return y;
    }

    public Tag setY(int y) {
        this.y = y;
        return this;
    }

    public int getType() {
        return type;
    }

    public Tag setType(int type) {
        this.type = type;
        return this;
    }

    public Object getObject() {
        return object;
    }

    public Tag setObject(Object object) {
        this.object = object;
        return this;
    }

    public int getStyle() {
        return style;
    }

    public Tag setStyle(int style) {
        this.style = style;
        return this;
    }
}
