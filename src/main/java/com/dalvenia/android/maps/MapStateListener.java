package com.dalvenia.android.maps;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/**
 * Follows one map through a gesture and reports, in this order: onMapTouched (finger down),
 * onMapUnsettled (the map at rest starts to change: touched or moved), onMapReleased (finger up)
 * and onMapSettled (the camera is at rest again, after any fling has run out). Camera moves made
 * in code also unsettle and settle the map, without touch callbacks. Touches come from the
 * TouchableMapFragment's wrapper and camera motion from the map's camera listeners, which this
 * class takes over.
 */
public abstract class MapStateListener {

    /**
     * How long the camera must stay still after a release before the map counts as settled.
     */
    private static final long SETTLE_TIME = 500L;

    private final View decorView;
    private boolean mapTouched = false;
    private boolean mapSettled = true;
    private boolean cameraMoving = false;

    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            if (!mapTouched && !cameraMoving)
                settleMap();
        }
    };

    public MapStateListener(GoogleMap googleMap, TouchableMapFragment touchableMapFragment, Activity activity) {
        decorView = activity.getWindow().getDecorView();

        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                cameraMoving = true;
                unsettleMap();
            }
        });
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                cameraMoving = false;
                // While a finger is down the map may still move; the release decides.
                if (!mapTouched)
                    settleMap();
            }
        });

        touchableMapFragment.setTouchListener(new TouchableWrapper.OnTouchListener() {
            @Override
            public void onTouch() {
                touchMap();
                unsettleMap();
            }

            @Override
            public void onRelease() {
                releaseMap();
            }
        });
    }

    private void touchMap() {
        if (!mapTouched) {
            decorView.removeCallbacks(settleCheck);
            mapTouched = true;
            onMapTouched();
        }
    }

    /**
     * A release without camera motion settles after SETTLE_TIME, unless a fling starts meanwhile;
     * a moving camera settles when it becomes idle.
     */
    private void releaseMap() {
        if (mapTouched) {
            mapTouched = false;
            onMapReleased();
            decorView.removeCallbacks(settleCheck);
            decorView.postDelayed(settleCheck, SETTLE_TIME);
        }
    }

    private void unsettleMap() {
        if (mapSettled) {
            decorView.removeCallbacks(settleCheck);
            mapSettled = false;
            onMapUnsettled();
        }
    }

    private void settleMap() {
        if (!mapSettled) {
            mapSettled = true;
            onMapSettled();
        }
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
