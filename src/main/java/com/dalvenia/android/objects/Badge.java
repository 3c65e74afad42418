/*
 * Carries a badge's type code and count across Android components by writing both ints to a Parcel
 * and reading them back in the same order through CREATOR, with setters that return this for
 * chaining. A static helper turns a list of badges into a map sorted by type, so callers can look
 * up one badge per type.
 */
package com.dalvenia.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.TreeMap;

// BADGE.
// Holds the type and count of a badge.
public class Badge implements Parcelable {

    // Badge types.
    public static final int TYPE_NONE = -1;
    /**
     * Negative codes are sentinels, and a new Badge holds TYPE_NONE until setType is called.
     */
    public static final int TYPE_ORDERS = -2;

    public static final int TYPE_NOTIFICATIONS 			    = 0;
    public static final int TYPE_CHATROOMS_BUY 			    = 1;
    public static final int TYPE_CHATROOMS_SELL 		    = 2;
    public static final int TYPE_FOLLOWING_FEED 		    = 3;

    public static final int TYPE_ORDERS_BUY                 = 4;
    public static final int TYPE_ORDERS_SELL                = 5;


    private int type = TYPE_NONE;

    private int count = 0;


	// CONSTRUCTORS /////////////////////////////////////////////////////////////////////

	public Badge() {
	}

	protected Badge(Parcel in) {
        // Reads type then count, the order writeToParcel writes them; swapping either side would
        // exchange the two values.
        this.type = in.readInt();

        this.count = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	
	// GETTERS AND SETTERS /////////////////////////////////////////////////////////////
    
    public int getType() {
        return type;
    }
    public Badge setType(int type) {
        this.type = type;
        return this;
    }

    public int getCount() {
        return count;
    }
    public Badge setCount(int count) {
        this.count = count;
        return this;
    }


	// PARCELABLE METHODS /////////////////////////////////////////////////////////////

	@Override
	public void writeToParcel(Parcel out, int flags) {

	    out.writeInt(this.type);

	    out.writeInt(this.count);
	}
	
	public static final Creator<Badge> CREATOR = new Creator<Badge>() {
		
	    @Override
	    public Badge createFromParcel(Parcel in) {
	        return new Badge(in);
	    }
	
	    @Override
	    public Badge[] newArray(int size) {
	        return new Badge[size];
	    }
	};
	
	// Maps badges by type, keeping the first badge of each type; null for a null or empty list.
	public static TreeMap<Integer,Badge> arrayListToTreeMap(ArrayList<Badge> arrayListBadges) {

		TreeMap<Integer,Badge> treeMapBadges = null;
		if (arrayListBadges != null) {
			// Any exception raised while filling the map is swallowed, and the map built up to
			// that point is returned.
			try {
				if (arrayListBadges.size() > 0) {
					treeMapBadges = new TreeMap<Integer,Badge>();
					
					// Null entries are skipped, and the map keeps keys in ascending order, so
					// types -2, -1 and 0 to 5 come out in that order; for types [3, 0, 3] the map
					// holds 0 and the first 3.
					for (int currBadge = 0; currBadge < arrayListBadges.size(); currBadge++) {
						Badge badge = arrayListBadges.get(currBadge);
						
						if (badge != null) {
							if (!treeMapBadges.containsKey(badge.getType())) {
								treeMapBadges.put(badge.getType(), badge);
							}
						}
					}
				}
			} catch (Exception e) { }
		}

		return treeMapBadges;
	}
}
