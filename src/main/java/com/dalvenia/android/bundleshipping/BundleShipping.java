/*
 * Holds one bundle shipping option: a numeric type, a selected flag, a title and a description.
 * The setters return the object so calls can be chained. The object can be passed between Android
 * components as a Parcelable.
 */
package com.dalvenia.android.bundleshipping;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvenia.android.Utilities;

public class BundleShipping implements Parcelable{
	
	public static final int TYPE_NO_SHIPPING_DISCOUNT = 1;
	public static final int TYPE_HIGHEST_SHIPPING_PRICE = 2;
	public static final int TYPE_FREE_SHIPPING = 3;
	/**
	 * -1 means no type was set, and isBundleShippingValid rejects such an option.
	 */
	private int type = -1;
	/**
	 * BundleShippingActivity treats 1 as the option currently chosen for the user.
	 */
	private int selected = 0;
	private String title = null;
	private String description = null;
	
	/**
	 * An option is usable only when it is non-null, has a type other than -1 and has a non-empty
	 * title.
	 */
	public static boolean isBundleShippingValid(BundleShipping input) {
		return input != null && input.getType() != -1 && Utilities.isNotEmpty(input.getTitle());
	}
	
	public BundleShipping() {}
	
    /**
     * Reads the fields in the same order writeToParcel writes them: type, selected, title,
     * description. Changing the order in one method requires the same change in the other.
     */
    protected BundleShipping(Parcel in) {
    	this.type = in.readInt();
    	this.selected = in.readInt();
    	this.title = in.readString();
    	this.description = in.readString();
    }
    
    public static final Creator<BundleShipping> CREATOR = new Creator<BundleShipping>() {
        @Override
        public BundleShipping createFromParcel(Parcel in) {
            return new BundleShipping(in);
        }
        
        @Override
        public BundleShipping[] newArray(int size) {
            return new BundleShipping[size];
        }
    };
    
    public int getType() {
        return this.type;
    }
    
    public BundleShipping setType(int type) {
        this.type = type;
        return this;
    }
    
    public int getSelected() {
        return this.selected;
    }
    
    public BundleShipping setSelected(int selected) {
        this.selected = selected;
        return this;
    }
    
	public String getTitle() {
		return this.title;
	}
	
	public BundleShipping setTitle(String title) {
		this.title = title;
		return this;
	}
    
	public String getDescription() {
		return this.description;
	}
	
	public BundleShipping setDescription(String description) {
		this.description = description;
		return this;
	}
	
    @Override
    public void writeToParcel(Parcel parcel, int i) {
    	parcel.writeInt(this.type);
    	parcel.writeInt(this.selected);
    	parcel.writeString(this.title);
    	parcel.writeString(this.description);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
}
