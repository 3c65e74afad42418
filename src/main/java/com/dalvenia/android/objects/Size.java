package com.dalvenia.android.objects;

import com.google.gson.GsonBuilder;

/**
 * A size code and the name shown for it. Sizes are local data (there is no server call for
 * them); the lists in Dalvenia hold them.
 */
public class Size {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Size.class);
        } catch (Exception ex) {
            return null;
        }
    }

    private int id = -1;

    private String name = null;

    public Size(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
