package com.dalvenia.android.objects;

import com.google.gson.GsonBuilder;

/**
 * A product category as parsed by ParseUtilities.parseCategory. The id is -1 until set; media and
 * color stay null when the server sends none.
 */
public class Category {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Category.class);
        } catch (Exception ex) {
            return null;
        }
    }

    private int id = -1;

    private String name = null;

    private Media media = null;

    //The colour the category's tab is painted with
    private MyColor color = null;

    public Category() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public MyColor getColor() {
        return color;
    }

    public void setColor(MyColor color) {
        this.color = color;
    }
}
