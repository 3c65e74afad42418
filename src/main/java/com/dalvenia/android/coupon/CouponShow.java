package com.dalvenia.android.coupon;

import com.google.gson.GsonBuilder;

/**
 * How many times the coupon with this id has been shown. Stored in SharedPreferences as the Gson
 * JSON that toString returns.
 */
public class CouponShow {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, CouponShow.class);
        } catch (Exception ex) {
            return null;
        }
    }

    //The coupon id
    private long id = -1;

    //How many times the coupon has been shown
    private int number = 0;

    public CouponShow(long id, int number) {
        this.id = id;
        this.number = number;
    }

    public long getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
