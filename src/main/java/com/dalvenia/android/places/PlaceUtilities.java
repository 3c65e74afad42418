/*
 * Static helpers around place picking: starting PickPlace for a result, turning Google
 * autocomplete predictions into rows PickPlace can show, and reading a label or type from a place
 * while tolerating null. Rows built here carry data type 3 and place type 3, which makes a tap in
 * PickPlace fetch coordinates before saving.
 */
package com.dalvenia.android.places;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.googleapis.GooglePlaceObject;

import java.util.ArrayList;

public class PlaceUtilities {
    /**
     * Posts the start to a Handler on the calling thread's looper, so it runs after the current
     * message. On a thread without a Looper the Handler constructor throws, the exception is
     * caught and nothing opens. On Lollipop and later, scene-transition options let PickPlace's
     * slide play. The result arrives in the caller's onActivityResult with intentRequestCode.
     */
    public static void openPickPlace(final Activity activity, final int intentRequestCode) {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Intent intent = new Intent(activity, PickPlace.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivityForResult(intent, intentRequestCode, options.toBundle());
                    } else {
                        activity.startActivityForResult(intent, intentRequestCode);
                    }
                }
            }, 0);
        } catch (Exception e) {}
    }

    /**
     * Returns null for null or empty input; otherwise one row per prediction with a non-empty
     * description. For example, three predictions with one empty description give two rows. No
     * coordinates are set. If an exception stops the loop, the rows built so far are returned.
     */
    public static ArrayList<MultiObject> googlePlacesToMultiObjects(ArrayList<GooglePlaceObject> googlePlaceObjects) {
        ArrayList<MultiObject> multiObjects = null;
        try {
            if (googlePlaceObjects != null && googlePlaceObjects.size() > 0) {
                multiObjects = new ArrayList<MultiObject>();
                for (int i = 0; i < googlePlaceObjects.size(); i++) {
                    GooglePlaceObject googlePlaceObject = googlePlaceObjects.get(i);
                    if (googlePlaceObject != null) {
                        if (Utilities.isNotEmpty(googlePlaceObject.getDescription())) {
                            MultiObject multiObject = new MultiObject();
                            multiObject.setType(0);
                            // 3: the object holds a place
                            multiObject.setDataType(3);
                            multiObject.setDataStyle(0);
                            Place place = new Place();
                            // 3: place found through Google autocomplete
                            place.setType(3);
                            place.setGooglePlaceId(googlePlaceObject.getPlaceId());
                            place.setShortDescription(googlePlaceObject.getDescription());
                            place.setLongDescription(googlePlaceObject.getDescription());
                            multiObject.setObject(place);
                            multiObjects.add(multiObject);
                        }
                    }
                }
            }
        } catch (Exception e) {}
        return multiObjects;
    }

    /**
     * Types 0 and 1 use fixed strings, and types 2 and 3 use the stored short description. An
     * empty description or any other type falls back to the anywhere string. A null place is
     * replaced by a fresh Place and gets the label for that object's type.
     */
    public static String getPlaceShortDescription(Context context, Place place) {
        String returnPlaceBestDescription = context.getString(R.string.anywhere);
        if (place == null) { place = new Place(); }
        int placeType = place.getType();
        switch (placeType) {
            case 0:
                returnPlaceBestDescription = context.getString(R.string.anywhere);
                break;
            case 1:
                returnPlaceBestDescription = context.getString(R.string.nearby);
                break;
            case 2:
            case 3:
                if (Utilities.isNotEmpty(place.getShortDescription())) {
                    returnPlaceBestDescription = place.getShortDescription();
                }
                break;
        }
        return returnPlaceBestDescription;
    }

    public static int getPlaceType(Context context, Place place) {
        int returnInt = 0;
        // A null place yields a fresh Place's type instead of throwing.
        if (place == null) { place = new Place(); }
        returnInt = place.getType();
        return returnInt;
    }
}
