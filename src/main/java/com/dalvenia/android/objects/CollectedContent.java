/*
 * Holds a sell-order count and two int flags and passes them between Android components as a
 * Parcel, writing and reading the three ints in one fixed order; setters return this so calls can
 * be chained.
 */
package com.dalvenia.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

// COLLECTED_CONTENT.
// Holds the number of sell orders and the seller and buyer flags.
public class CollectedContent implements Parcelable {

	// MEMBER ////////////////////////////////////////////////////////////////////

	private int numOfSellOrders = 0;

	private int isSeller = 0; // 0=false, 1=true.
	private int isBuyer = 0; // 0=false, 1=true.


	// CONSTRUCTORS ///////////////////////////////////////////////////////////////////

	public CollectedContent() {

	}

	protected CollectedContent(Parcel in) {

		// Reads numOfSellOrders, isSeller and isBuyer in the exact order writeToParcel writes
		// them; reordering one side without the other mixes up the fields.
		this.numOfSellOrders = in.readInt();

		this.isSeller = in.readInt();
		this.isBuyer = in.readInt();
	}

	
	// GETTERS AND SETTERS ///////////////////////////////////////////////////////////

	public int getNumOfSellOrders() {
		return numOfSellOrders;
	}
	public CollectedContent setNumOfSellOrders(int numOfSellOrders) {
		this.numOfSellOrders = numOfSellOrders;
		return this;
	}

	public int getIsSeller() {
		return isSeller;
	}
	/**
	 * Stores any int as given; nothing in this class limits the flag to 0 or 1.
	 */
	public CollectedContent setIsSeller(int isSeller) {
		this.isSeller = isSeller;
		return this;
	}

	public int getIsBuyer() {
		return isBuyer;
	}
	public CollectedContent setIsBuyer(int isBuyer) {
		this.isBuyer = isBuyer;
		return this;
	}


	// PARCELABLE METHODS /////////////////////////////////////////////////////////////

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeInt(this.numOfSellOrders);

		out.writeInt(this.isSeller);
		out.writeInt(this.isBuyer);

	}

	/**
	 * Android rebuilds instances from a Parcel through this field, so it has to stay public,
	 * static and named CREATOR.
	 */
	public static final Creator<CollectedContent> CREATOR = new Creator<CollectedContent>() {

		@Override
		public CollectedContent createFromParcel(Parcel in) {
			return new CollectedContent(in);
		}

		@Override
		public CollectedContent[] newArray(int size) {
			return new CollectedContent[size];
		}
	};
	
}
