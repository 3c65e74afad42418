package com.dalvenia.android.preferences;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The user's search preferences: price range, sell/rent flags (1 = selected) and sorted sets of
 * size, category, colour and condition codes. A new object is the empty (reset) preferences. The
 * field names are the JSON keys, since the preferences go to the server inside a Filter through
 * Gson.
 */
public class Preferences implements Parcelable {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Preferences.class);
        } catch (Exception ex) {
            return null;
        }
    }

    //No limits by default, so the price bar of a reset spans the whole configured range
    private int minPrice = 0;

    private int maxPrice = Integer.MAX_VALUE;

    private int isSell = 0;

    private int isRent = 0;

    private TreeSet<Integer> sizes = null;

    private TreeSet<Integer> categories = null;

    private TreeSet<Integer> colors = null;

    private TreeSet<Integer> conditions = null;

    public Preferences(){}

    /**
     * Same order as writeToParcel: the four ints, then the four sets.
     */
    private Preferences(Parcel in) {
        minPrice = in.readInt();
        maxPrice = in.readInt();
        isSell = in.readInt();
        isRent = in.readInt();
        sizes = readSet(in);
        categories = readSet(in);
        colors = readSet(in);
        conditions = readSet(in);
    }

    /**
     * A set is written as a list, or as null, which reads back as null.
     */
    private static void writeSet(Parcel dest, TreeSet<Integer> set) {
        dest.writeList(set == null ? null : new ArrayList<Integer>(set));
    }

    private static TreeSet<Integer> readSet(Parcel in) {
        ArrayList list = in.readArrayList(Integer.class.getClassLoader());
        return list == null ? null : new TreeSet<Integer>(list);
    }

    public static final Creator<Preferences> CREATOR = new Creator<Preferences>() {
        @Override
        public Preferences createFromParcel(Parcel in) {
            return new Preferences(in);
        }

        @Override
        public Preferences[] newArray(int size) {
            return new Preferences[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minPrice);
        dest.writeInt(maxPrice);
        dest.writeInt(isSell);
        dest.writeInt(isRent);
        writeSet(dest, sizes);
        writeSet(dest, categories);
        writeSet(dest, colors);
        writeSet(dest, conditions);
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getIsSell() {
        return isSell;
    }

    public void setIsSell(int isSell) {
        this.isSell = isSell;
    }

    public int getIsRent() {
        return isRent;
    }

    public void setIsRent(int isRent) {
        this.isRent = isRent;
    }

    public TreeSet<Integer> getSizes() {
        return sizes;
    }

    public void setSizes(TreeSet<Integer> sizes) {
        this.sizes = sizes;
    }

    public TreeSet<Integer> getCategories() {
        return categories;
    }

    public void setCategories(TreeSet<Integer> categories) {
        this.categories = categories;
    }

    public TreeSet<Integer> getColors() {
        return colors;
    }

    public void setColors(TreeSet<Integer> colors) {
        this.colors = colors;
    }

    public TreeSet<Integer> getConditions() {
        return conditions;
    }

    public void setConditions(TreeSet<Integer> conditions) {
        this.conditions = conditions;
    }
}
