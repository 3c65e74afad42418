/*
 * Starts the location picker activity with an operation code and starting coordinates, using a
 * scene transition on API 21 and above.
 */
package com.dalvenia.android.maps;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

public class MapsUtilities {
    /**
     * Four constants, numbered 1 to 4, naming touch and settle states of a map.
     */
    public static final int MAP_TOUCHED = 1,
                            MAP_UNSETTLED = 2,
                            MAP_SETTLED = 3,
                            MAP_RELEASED = 4;

    public static void openSelectLocation(final Activity activity, final int operation,
                                          final double lon, final double lat) {
        try{
            // A zero delay still posts the start to the calling thread's message queue, so it runs
            // after the current work returns; new Handler() needs a Looper on that thread, and any
            // exception here is caught and ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, SelectLocation.class);
                    intent.putExtra("extraSLOperation",operation);
                    intent.putExtra("extraLon",lon);
                    intent.putExtra("extraLat",lat);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        // Request code 800 identifies this result in the activity's
                        // onActivityResult.
                        activity.startActivityForResult(intent, 800, options.toBundle());
                    }else{
                        activity.startActivityForResult(intent, 800);
                    }
                }
            }, 0);
        }catch(Exception ex){

        }
    }
}
