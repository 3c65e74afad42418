/*
 * A plain holder that pairs an int type with an untyped object, using chained setters. It is not
 * Parcelable, so it cannot be passed as an Intent extra.
 */
package com.dalvenia.android.payment;

public class PaymentMethodConfig {

    private int type = -1;
    /**
     * The caller must know the object's runtime type in order to cast it back.
     */
    private Object object = null;

    public PaymentMethodConfig() {}


    public int getType() {
        return type;
    }

    public PaymentMethodConfig setType(int type) {
        this.type = type;
        return this;
    }

    public Object getObject() {
        return object;
    }

    public PaymentMethodConfig setObject(Object object) {
        this.object = object;
        return this;
    }


}
