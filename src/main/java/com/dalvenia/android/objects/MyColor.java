package com.dalvenia.android.objects;

import com.google.gson.GsonBuilder;

/**
 * A product colour as parsed by ParseUtilities.parseMyColor. color holds the server's "colorHex"
 * string ("#RRGGBB"). The id is -1 until set; media stays null when the server sends none.
 */
public class MyColor {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, MyColor.class);
        } catch (Exception ex) {
            return null;
        }
    }

    private int id = -1;

    private String name = null;

    private String color = null;

    private Media media = null;

    public MyColor() {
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }
}
