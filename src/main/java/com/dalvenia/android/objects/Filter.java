/*
 * Bundles a query code, title, Preferences and Place into one object that can be passed between
 * Android components as a Parcel or rendered as JSON with Gson. The nested Preferences and Place
 * are written as Parcelables and read back in the same order, and setters return this for
 * chaining.
 */
package com.dalvenia.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.preferences.Preferences;

// FILTER.
// Holds a query, a title, preferences and a place.
public class Filter implements Parcelable {

	/**
	 * The only query constant here; a new Filter holds -1, which differs from it until setQuery is
	 * called.
	 */
	public static final int QUERY_GET_EXPLORE_FEED		   		    = 1;
    
    // MEMBERS ///////////////////////////////////////////////////////////////////////////////////////
    
    private int query               = -1;
    private String title 		    = null;
    private Preferences preferences = new Preferences();
    private Place place             = new Place();
	

	// CONSTRUCTOR ///////////////////////////////////////////////////////////////////////////////////

	public Filter() {
	}

	private Filter(Parcel in) {

		// Read order must mirror writeToParcel: an int, a string, then Preferences and Place.
		this.query = in.readInt();
		this.title = in.readString();

		this.preferences = new Preferences();
		// The class loader lets the Parcel instantiate the stored class, and a null written by
		// writeParcelable comes back as null.
		this.preferences = in.readParcelable(Preferences.class.getClassLoader());

		this.place = new Place();
		this.place = in.readParcelable(Place.class.getClassLoader());
	}

	@Override
	public String toString() {

		String filter;

		try {
			// Gson serializes the nested Preferences and Place by reflection along with query and
			// title.
			filter = new GsonBuilder().create().toJson(this, Filter.class);
		} catch (Exception e) {
			filter = null;
		}

		return filter;
	}
	
	
	// GETTERS AND SETTERS	//////////////////////////////////////////////////////////////////////////

	public int getQuery() {
		return query;
	}
	public Filter setQuery(int query) {
		this.query = query;
		return this;
	}

	public String getTitle() {
		return title;
	}
	public Filter setTitle(String title) {
		this.title = title;
		return this;
	}

	public Preferences getPreferences() {
		return preferences;
	}
	public Filter setPreferences(Preferences preferences) {
		this.preferences = preferences;
		return this;
	}

	public Place getPlace() {
		return place;
	}

	public Filter setPlace(Place place) {
		this.place = place;
		return this;
	}

	// PARCELABLE METHODS /////////////////////////////////////////////////////////////

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override 
	public void writeToParcel(Parcel out, int flags) {

		out.writeInt(this.query);
		out.writeString(this.title);
		
		out.writeParcelable(this.preferences, flags);
		out.writeParcelable(this.place, flags);
	}
	
	public static final Creator<Filter> CREATOR = new Creator<Filter>() {
		
		@Override
		public Filter createFromParcel(Parcel in) {
			return new Filter(in);
		}		
		
		@Override
		public Filter[] newArray(int size) {
			return new Filter[size];
		}
	};
}
