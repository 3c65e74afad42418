/*
 * Holds one hashtag record (id, use count, official flag, type, action, name and optional Media)
 * with chainable setters, and carries it between Android components as a Parcelable. writeToParcel
 * and the private Parcel constructor must handle the same fields in the same order, and CREATOR is
 * what lets a Parcel rebuild an instance. The int constants group values for type, a bit form of
 * type, action, display style and call source; the horizontal adapter in this package picks its
 * layout and binding from the STYLE values.
 */
package com.dalvenia.android.hashtags;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Media;

public class Hashtag implements Parcelable {

    public static final int ACTION_NONE = 1;
    public static final int ACTION_CREATE = 2;


    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_BRAND = 1;

    /**
     * The bit values are powers of two, so TYPE_BIT_DEFAULT_AND_BRAND, 3, equals TYPE_BIT_DEFAULT
     * | TYPE_BIT_BRAND.
     */
    public static final int TYPE_BIT_DEFAULT = 1;
    public static final int TYPE_BIT_BRAND = 2;
    public static final int TYPE_BIT_DEFAULT_AND_BRAND = 3;


    public static final int  STYLE_AUTOCOMPLETE = 1;
    public static final int  STYLE_SEARCH = 2;
    public static final int  STYLE_VIEW = 3;
    public static final int  STYLE_HORIZONTAL_BIG = 4;
    public static final int  STYLE_HORIZONTAL_SMALL = 5;
    public static final int  STYLE_HORIZONTAL_SMALL_X = 6;

    public static final int CALLED_FROM_EDIT_TEXT = 1;
    public static final int CALLED_FROM_SEARCH = 2;
    public static final int CALLED_FROM_SEARCH_AND_CREATE = 3;


    /**
     * An id of -1 is the unset default; the horizontal adapter ignores taps on rows whose hashtag
     * still has it.
     */
    private long    id = -1;
    private long    numOfUses = 0;
    private int     isOfficial = 0;

    private int     type = TYPE_DEFAULT;
    private int     action = ACTION_NONE;

    private String  name = null;
    private Media   media = null;


    public Hashtag() {
    }

    public Hashtag(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Copies every field, but the Media reference is shared with the source rather than
     * duplicated.
     */
    public Hashtag(Hashtag hashtag) {
        this.id = hashtag.getId();
        this.numOfUses = hashtag.getNumOfUses();
        this.isOfficial = hashtag.getIsOfficial();
        this.type = hashtag.getType();
        this.action = hashtag.getAction();
        this.name = hashtag.getName();
        this.media = hashtag.getMedia();
    }

    public Hashtag(String name) {
        this.name = name;
    }

    /**
     * Reads in exactly the order writeToParcel writes: two longs, three ints, the name, then the
     * Media parcelable; changing one side without the other shifts every later field.
     */
    private Hashtag(Parcel in) {
        id = in.readLong();
        numOfUses = in.readLong();
        isOfficial = in.readInt();

        type = in.readInt();
        action = in.readInt();

        name = in.readString();

        media = new Media();
        media = in.readParcelable(Media.class.getClassLoader());
    }



    /**
     * Serializes the fields to JSON with Gson; if that throws, the exception is swallowed and null
     * is returned.
     */
    @Override
    public String toString() {
        try {
            Gson gson = new GsonBuilder().create();
            return gson.toJson(this, Hashtag.class);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * True only for a non-null hashtag whose name passes Utilities.isNotEmpty; a null argument
     * returns false without throwing.
     */
    public static boolean isValid(Hashtag hashtag) {
        return hashtag != null && Utilities.isNotEmpty(hashtag.getName());
    }



    public long getId() {
        return id;
    }

    /**
     * Each setter returns this so calls can be chained, e.g. new
     * Hashtag().setId(5).setType(TYPE_BRAND).
     */
    public Hashtag setId(long id) {
        this.id = id;
        return this;
    }

    public long getNumOfUses() {
        return numOfUses;
    }

    public Hashtag setNumOfUses(long numOfUses) {
        this.numOfUses = numOfUses;
        return this;
    }

    public int getIsOfficial() {
        return isOfficial;
    }

    public Hashtag setIsOfficial(int isOfficial) {
        this.isOfficial = isOfficial;
        return this;
    }

    public String getName() {
        return name;
    }

    public Hashtag setName(String name) {
        this.name = name;
        return this;
    }

    public Media getMedia() {
        return media;
    }

    public Hashtag setMedia(Media media) {
        this.media = media;
        return this;
    }

    public int getType() {
        return type;
    }

    public Hashtag setType(int type) {
        this.type = type;
        return this;
    }



    public int getAction() {
        return action;
    }

    public Hashtag setAction(int action) {
        this.action = action;
        return this;
    }



    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(numOfUses);
        out.writeInt(isOfficial);

        out.writeInt(type);
        out.writeInt(action);

        out.writeString(name);

        out.writeParcelable(media, flags);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; createFromParcel delegates to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Hashtag> CREATOR
            = new Parcelable.Creator<Hashtag>() {
        public Hashtag createFromParcel(Parcel in) {
            return new Hashtag(in);
        }

        public Hashtag[] newArray(int size) {
            return new Hashtag[size];
        }
    };
}
