/*
 * Holds a shipping address that moves between screens as a Parcel and to the server as Gson JSON.
 * writeToParcel and the private Parcel constructor must write and read the fields in the same
 * order and with the same types, and the nested Country is written as a Parcelable of its own.
 * Changing one side without the other shifts every later field.
 */
package com.dalvenia.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;

/**
 * A shipping address. An id of -1 means a new address not yet on the server. The field names are
 * the JSON keys, since the address is sent to setShippingAddress through Gson.
 */
public class Address implements Parcelable {

    @Override
    public String toString() {
        // Serialises the whole object, nested country included, with a new Gson each call; any
        // failure yields null rather than throwing, so callers must handle a null string.
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, Address.class);
        } catch (Exception ex) {
            return null;
        }
    }

    private long id = -1;

    //1 = the user's primary address
    private int primary = 0;

    //1 = the address shown on the profile
    private int type = 0;

    private String firstName = null;

    private String lastName = null;

    private String phone = null;

    private String address = null;

    private String city = null;

    private String state = null;

    private String postalCode = null;

    private Country country = null;

    public Address(){}

    /**
     * Same order as writeToParcel: id, the two ints, the seven strings, then the country.
     */
    private Address(Parcel in) {
        // The id is read as a long and the two flags as ints, matching the writes; reading with a
        // different width would desynchronise every following field.
        id = in.readLong();
        primary = in.readInt();
        type = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        phone = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
        // Passing Country's class loader lets its CREATOR be found when the parcel is
        // unmarshalled; a country written as null reads back as null.
        country = in.readParcelable(Country.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild addresses from parcels and to size arrays of them, for
     * example when a list of addresses is passed in an Intent.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(primary);
        dest.writeInt(type);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
        // The flags are forwarded so Country writes itself under the same parcelling context.
        dest.writeParcelable(country, flags);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPrimary() {
        return primary;
    }

    public void setPrimary(int primary) {
        this.primary = primary;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }
}
