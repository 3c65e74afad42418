/*
 * Carries the settings for a web payment page (a start URL, success and error URLs and a temporary
 * order id) and lets them travel between Android components as a Parcelable. Fields start null,
 * and each setter returns the same object so calls can be chained. writeToParcel and the Parcel
 * constructor must handle the four strings in one fixed order.
 */
package com.dalvenia.android.paypal;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalWebConfig implements Parcelable {
    private String url = null;
    private String successUrl = null;
    private String errorUrl = null;
    private String tempOrderId = null;

    /**
     * Parcelable requires this public static field; Android calls it to rebuild single instances
     * and arrays when unparcelling.
     */
    public static final Parcelable.Creator<PayPalWebConfig> CREATOR = new Parcelable.Creator<PayPalWebConfig>() {
        @Override
        public PayPalWebConfig createFromParcel(Parcel in) {
            return new PayPalWebConfig(in);
        }

        @Override
        public PayPalWebConfig[] newArray(int size) {
            return new PayPalWebConfig[size];
        }
    };

    public PayPalWebConfig() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them: url, successUrl, errorUrl,
     * tempOrderId. Changing one order without the other swaps values between fields. Null strings
     * survive the round trip through writeString and readString.
     */
    protected PayPalWebConfig(Parcel in) {
        this.url = in.readString();
        this.successUrl = in.readString();
        this.errorUrl = in.readString();
        this.tempOrderId = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public PayPalWebConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public PayPalWebConfig setSuccessUrl(String successUrl) {
        this.successUrl = successUrl;
        return this;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public PayPalWebConfig setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
        return this;
    }

    public String getTempOrderId() {
        return tempOrderId;
    }

    public PayPalWebConfig setTempOrderId(String tempOrderId) {
        this.tempOrderId = tempOrderId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.successUrl);
        dest.writeString(this.errorUrl);
        dest.writeString(this.tempOrderId);
    }
}
