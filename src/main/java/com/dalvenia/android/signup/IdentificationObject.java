/*
 * Carries an identification request as a type code plus a type-specific payload and moves it
 * between activities as a Parcelable. Only the phone-number type has a payload class,
 * IdentificationPhoneNumber, which holds the number, a code and a country. For any other type the
 * payload is neither written to nor read from a parcel, so it is lost when passed through an
 * intent. toString renders either object as JSON with Gson and returns null if that fails.
 */
package com.dalvenia.android.signup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Country;

public class IdentificationObject implements Parcelable{

    public static final int STATUS_PROCEED_TO_VERIFICATION = 1;

    // Type 3: phone number identification
    private int type = -1;
    /**
     * Declared as Object, so readers must cast it according to type.
     */
    private Object object = null;

    @Override
    public String toString() {
        try {
            Gson gson = new GsonBuilder().create();
            return gson.toJson(this, IdentificationObject.class);
        }catch(final Exception e){
            return null;
        }
    }

    public IdentificationObject(){

    }

    public int getType() {
        return type;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public IdentificationObject setType(int type) {
        this.type = type;
        return this;
    }

    public Object getObject() {
        return object;
    }

    public IdentificationObject setObject(Object object) {
        this.object = object;
        return this;
    }

    /**
     * Only the phone-number type can be valid; a type of 0 or below gives false. A payload of the
     * wrong class raises a ClassCastException, which is caught and also gives false.
     */
    public static boolean isValid(IdentificationObject identificationObject){
        try{
            if(identificationObject != null && identificationObject.getType() > 0){
                if(identificationObject.getType() == SignUpUtilities.TYPE_PHONE_NUMBER){
                    return IdentificationPhoneNumber.isValid((IdentificationPhoneNumber)identificationObject.getObject());
                }
            }
        } catch (final Exception e){

        }
        return false;
    }

    /**
     * Reads in the same order writeToParcel writes: the type first, then the payload only for the
     * phone-number type. The two methods must change together or reading gets out of step.
     */
    protected IdentificationObject(Parcel in) {
        type = in.readInt();
        if(type == SignUpUtilities.TYPE_PHONE_NUMBER){
            object = in.readParcelable(IdentificationPhoneNumber.class.getClassLoader());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        if(type == SignUpUtilities.TYPE_PHONE_NUMBER){
            dest.writeParcelable((IdentificationPhoneNumber)object, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IdentificationObject> CREATOR = new Creator<IdentificationObject>() {
        @Override
        public IdentificationObject createFromParcel(Parcel in) {
            return new IdentificationObject(in);
        }

        @Override
        public IdentificationObject[] newArray(int size) {
            return new IdentificationObject[size];
        }
    };

    public static class IdentificationPhoneNumber implements Parcelable{
        private String phoneNumber = null;
        private String code = null;
        private Country country = null;

        public IdentificationPhoneNumber(){

        }

        @Override
        public String toString() {
            try {
                Gson gson = new GsonBuilder().create();
                return gson.toJson(this, IdentificationPhoneNumber.class);
            }catch(final Exception e){
                return null;
            }
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public IdentificationPhoneNumber setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public String getCode() {
            return code;
        }

        public IdentificationPhoneNumber setCode(String code) {
            this.code = code;
            return this;
        }

        public Country getCountry() {
            return country;
        }

        public IdentificationPhoneNumber setCountry(Country country) {
            this.country = country;
            return this;
        }

        /**
         * Field order here must match writeToParcel: number, code, then country.
         */
        protected IdentificationPhoneNumber(Parcel in)
        {
            phoneNumber = in.readString();
            code = in.readString();
            country = new Country();
            country = in.readParcelable(Country.class.getClassLoader());
        }

        public static final Creator<IdentificationPhoneNumber> CREATOR = new Creator<IdentificationPhoneNumber>()
        {
            @Override
            public IdentificationPhoneNumber createFromParcel(Parcel in)
            {
                return new IdentificationPhoneNumber(in);
            }

            @Override
            public IdentificationPhoneNumber[] newArray(int size)
            {
                return new IdentificationPhoneNumber[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(phoneNumber);
            dest.writeString(code);
            dest.writeParcelable(country, flags);
        }

        /**
         * Requires a non-empty phone number and a country with a valid id. The code is not
         * checked, so the object built by Identification, which never sets the code, passes.
         */
        public static boolean isValid(IdentificationObject.IdentificationPhoneNumber identificationPhoneNumber){
            boolean flag = false;
            try{
                if(identificationPhoneNumber != null){
                    if(Utilities.isNotEmpty(identificationPhoneNumber.getPhoneNumber())
                            && Country.isIdOK(identificationPhoneNumber.getCountry())){
                        flag = true;
                    }
                }
            }catch(final Exception e){
                flag = false;
            }
            return flag;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }
    }
}
