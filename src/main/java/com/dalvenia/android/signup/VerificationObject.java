/*
 * Holds one verification request: a type, an optional id string and a type-specific payload,
 * written to a Parcel and to JSON through Gson. Only the phone-number type carries a payload in
 * the parcel, an IdentificationPhoneNumber; other types parcel just type and id. isValid decides
 * whether the object is usable.
 */
package com.dalvenia.android.signup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.dalvenia.android.Utilities;

public class VerificationObject implements Parcelable{

    /**
     * Leaves type at -1 and id and object null, an object that isValid rejects; Verification
     * stores one to clear saved state.
     */
    public VerificationObject(){}

    public VerificationObject(int type, Object object){
        this.type = type;
        this.object = object;
    }

    public VerificationObject(int type, String id){
        this.type = type;
        this.id = id;
    }

    /**
     * Reads in the order writeToParcel writes: type, id, then the payload only for the
     * phone-number type, so both sides must keep the same sequence.
     */
    protected VerificationObject(Parcel in) {
        type = in.readInt();
        id = in.readString();

        if(type == SignUpUtilities.TYPE_PHONE_NUMBER)
            object = in.readParcelable(IdentificationObject.IdentificationPhoneNumber.class.getClassLoader());
    }

    /**
     * Serializes the fields with Gson; returns null if serialization throws.
     */
    @Override
    public String toString() {
        String jsonString = null;

        try {
            jsonString = new GsonBuilder()
                    .create()
                    .toJson(this, VerificationObject.class);
        } catch (Exception e) {
        }

        return jsonString;
    }

    /**
     * -1 marks an unset type; isValid requires a value above 0.
     */
    private int type = -1;

    private String id = null;

    private Object object = null;

    public int getType() {
        return type;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public VerificationObject setType(int type) {
        this.type = type;
        return this;
    }

    public String getId() {
        return id;
    }

    public VerificationObject setId(String id) {
        this.id = id;
        return this;
    }

    public Object getObject() {
        return object;
    }

    public VerificationObject setObject(Object object) {
        this.object = object;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(id);

        // For the phone-number type, object must be an IdentificationPhoneNumber or the cast
        // throws; other types write nothing after id.
        if(type == SignUpUtilities.TYPE_PHONE_NUMBER)
            dest.writeParcelable((IdentificationObject.IdentificationPhoneNumber)object, flags);
    }

    public static final Parcelable.Creator<VerificationObject> CREATOR = new Parcelable.Creator<VerificationObject>() {
        @Override
        public VerificationObject createFromParcel(Parcel in) {
            return new VerificationObject(in);
        }

        @Override
        public VerificationObject[] newArray(int size) {
            return new VerificationObject[size];
        }
    };

    /**
     * Returns false for null or a type of 0 or below; types other than phone number need a
     * non-empty id; any exception, such as a failed payload cast, yields false.
     */
    public static boolean isValid(VerificationObject verificationObject){
        boolean isValid = false;

        try {
            if(verificationObject != null && verificationObject.getType() > 0){
                if(verificationObject.getType() == SignUpUtilities.TYPE_PHONE_NUMBER){
                    // A phone verification is valid with an id or with a valid phone number object
                    isValid = Utilities.isNotEmpty(verificationObject.getId())
                            || IdentificationObject.IdentificationPhoneNumber.isValid((IdentificationObject.IdentificationPhoneNumber)verificationObject.getObject());
                } else {
                    isValid = Utilities.isNotEmpty(verificationObject.getId());
                }
            }
        } catch (Exception e) {
        }

        return isValid;
    }

}
