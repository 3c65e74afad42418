/*
 * Describes a country by id, ISO code, name and phone code, passes it between Android components
 * as a Parcel, and offers static checks for callers to run before relying on those fields. Each
 * check returns false for a null country; the narrower checks build on isIdOK, and isCountryOK
 * requires every field.
 */
package com.dalvenia.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvenia.android.Utilities;

// COUNTRY.
@SuppressWarnings("unused")
public class Country implements Parcelable {

	// CONSTS ////////////////////////////////////////////////////////////////////////////////////
	
	public static final int STYLE_ISO 							= 1;
	public static final int STYLE_PHONE_CODE 					= 2;
	
	public static final int ID_SERVER_SQL_ISR 					= 0;
	public static final int ID_SERVER_SQL_USA 					= 1;
	
	/**
	 * Matches one non-digit character, so replaceAll with it keeps only digits, turning "+44" into
	 * "44".
	 */
	public static final String REGEX_REMOVE_NON_NUMERIC_CHAR 	= "[^0-9]";
	
	// MEMBERS ///////////////////////////////////////////////////////////////////////////////////
    
	private long id 				= -1;
    private String iso     			= null;
    private String name    			= null;
    private String phoneCode        = null;
    
	// COUNSTRUCTORS /////////////////////////////////////////////////////////////////////////////

    public Country() {
        
    }

    /**
     * Reached only through CREATOR; reads id, iso, name and phoneCode in the order writeToParcel
     * writes them.
     */
    private Country(Parcel in) {
    	
    	this.id = in.readLong();
		this.iso = in.readString();
		this.name = in.readString();
		this.phoneCode = in.readString();
        
    }

	
	// STATIC METHOD /////////////////////////////////////////////////////////////////////////////
	
	public static boolean isIdOK(Country country) {
		boolean isIdOK = false;

		// A null country is reported as not OK instead of causing a NullPointerException.
		if (country != null) {
			if (country.getId() != -1) {
				isIdOK = true;
			}
		}

		return isIdOK;
	}

	public static boolean isPhoneCodeOK(Country country) {
		boolean isPhoneCodeOK = false;

		// The phone code is tested as stored, with no digit stripping, so it passes whenever
		// Utilities.isNotEmpty accepts it.
		if (Country.isIdOK(country)) {
			if (Utilities.isNotEmpty(country.getPhoneCode())) {
				isPhoneCodeOK = true;
			}
		}

		return isPhoneCodeOK;
	}

	public static boolean isNameOK(Country country) {
		boolean isNameOK = false;

		if (Country.isIdOK(country)) {
			if (Utilities.isNotEmpty(country.getName())) {
				isNameOK = true;
			}
		}

		return isNameOK;
	}

	/**
	 * Assist method to see if country object is OK
	 *
	 * @param country the country to check
	 * @return true if country is OK, false otherwise.
	 */
	public static boolean isCountryOK(Country country) {
		boolean isCountryOK = false;

		if (country != null) {
			if (country.getId() != -1) {
				if (Utilities.isNotEmpty(country.getIso())) {
					if (Utilities.isNotEmpty(country.getName())) {
						if (Utilities.isNotEmpty(country.getPhoneCode())) {
							// Strips every non-digit before the last check, so "+1" is tested as
							// "1" and "+" alone as an empty string.
							if (Utilities.isNotEmpty(country.getPhoneCode().replaceAll(REGEX_REMOVE_NON_NUMERIC_CHAR, ""))) {
								isCountryOK = true;
							}
						}
					}
				}
			}
		}

		return isCountryOK;
	}

	// GETTERS AND SETTERS ///////////////////////////////////////////////////////////////////////
	
    public long getId() {
		return id;
	}
	public Country setId(long id) {
		this.id = id;
		return this;
	}

	public String getIso() { return iso;
	}
	public Country setIso(String iso) {
		this.iso = iso;
		return this;
	}

	public String getName() {
		return name;
	}
	public Country setName(String name) {
		this.name = name;
		return this;
	}

	public String getPhoneCode() {
		return phoneCode;
	}
	public Country setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
		return this;
	}
	
	// PARCELABLE METHODS ////////////////////////////////////////////////////////////////////////

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		// Writes a long and then three strings; the Parcel constructor must read them back in
		// exactly this order and with these types.
		parcel.writeLong(this.id);
		parcel.writeString(this.iso);
		parcel.writeString(this.name);
		parcel.writeString(this.phoneCode);
	}

	public static final Creator<Country> CREATOR = new Creator<Country>() {
		
		@Override
		public Country createFromParcel(Parcel in) {
			return new Country(in);
		}
		
		@Override
		public Country[] newArray(int size) {
			return new Country[size];
		}
	};
}
