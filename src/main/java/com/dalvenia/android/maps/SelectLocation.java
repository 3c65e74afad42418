/*
 * Lets the user choose a map point (operation 0) or shows a fixed point inside a circle (operation
 * 1), then hands longitude and latitude back to the caller as an activity result. The caller must
 * pass extraLon, extraLat and extraSLOperation. After that, lon and lat change only through a
 * first usable device location fix, a finished map drag, or a place picked in the search box. Map
 * gesture callbacks record lastMapState, and enableSave uses that to decide whether save is
 * allowed. The location client connects in onStart and disconnects in onStop, and updates run only
 * until a usable fix arrives or a point is already held.
 */
package com.dalvenia.android.maps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.googleapis.GooglePlaceObject;
import com.dalvenia.android.googleapis.GooglePlacesAutocompleteAdapter;
import com.dalvenia.android.googleapis.MyGoogleApis;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.ui.IconColorChanger;

public class SelectLocation extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnItemClickListener {

    private ImageView backButton;

    /**
     * Lets the anonymous listeners below refer to this activity.
     */
    private Activity activity = this;

    private GoogleMap googleMapInstance = null;

    /**
     * The current choice, -1 until onCreate reads the extras. These are what a successful finish
     * returns, and checkLonAndLat decides whether they count as a held point.
     */
    public double lon = -1;
    public double lat = -1;

    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;

    private TouchableMapFragment touchableMapFragment;

    /**
     * Map gesture state: MAP_TOUCHED, MAP_UNSETTLED (dragging), MAP_RELEASED, MAP_SETTLED, -1
     * before any callback. Only MAP_RELEASED lets onMapSettled store the camera target.
     */
    private int lastMapState = -1;
    /**
     * Becomes false once a usable fix arrives or a valid point is already held; after that,
     * onConnected and onResume no longer start location updates.
     */
    private boolean mRequestingLocationUpdates = true;

    /**
     * Interval and fastest interval in milliseconds (10 s and 5 s), and the smallest displacement
     * in metres, used by createLocationRequest.
     */
    private static int UPDATE_INTERVAL = 10000;
    private static int FASTEST_INTERVAL = 5000;
    private static int DISPLACEMENT = 10;

    private AutoCompleteTextView search;
    private TextView save;

    private Typeface regularTypeface;

    private View markerLayoutView;

    private RelativeLayout backLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout searchLayout;

    //  0 for modifying location
    //  1 for just show location
    private int operation = 0;

    //   save button related
    private boolean canSave = true;

    //  time stamp for fast and multiple clicks
    private long lastClickTime = 0;

    /**
     * mapStateListenerOK turns true at the first gesture callback, and until then enableSave keeps
     * save enabled whatever the zoom. mapStateCanSave is true only after a release or a settle, so
     * save greys out while a finger is down or the map is being dragged.
     */
    private boolean mapStateListenerOK = false;
    private boolean mapStateCanSave = false;

    /**
     * Must be called before setContentView, because requestFeature throws once content is set, and
     * onCreate keeps that order. Any exception is swallowed, which leaves the default window
     * transitions.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {

                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);

                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the configuration from Utilities to the base context resources before the layout
        // is inflated, so the inflated views use it.
        Configuration config = Utilities.getConfig(this);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setupWindowAnimations();

        setContentView(R.layout.select_location_layout);

        Utilities.handleWindow(activity, getWindow());

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // All three keys must be present, otherwise the activity finishes.
            if (extras.containsKey("extraLon") && extras.containsKey("extraLat") && extras.containsKey("extraSLOperation")) {

                operation = extras.getInt("extraSLOperation", 0);
                lon = extras.getDouble("extraLon", -1);
                lat = extras.getDouble("extraLat", -1);

            } else {
                finish();
            }
        } else {
            finish();
        }

        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/opensans-regular.ttf");

        save = (TextView) findViewById(R.id.save);

        // canSave is maintained by enableSave; when it is false, a tap only shows the
        // missing-input message.
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canSave) {
                    finishSelectLocation(true);
                } else {
                    inputNotCompletedCrouton(activity);
                }
            }
        });

        // Map setup and client creation share one try. If Play services are unavailable, the
        // client is never built and mGoogleApiClient stays null, which onStart and onStop check
        // for.
        try {
            initializeMap();

            if (checkPlayServices(SelectLocation.this)) {
                buildGoogleApiClient();
                createLocationRequest();
            }

        } catch (Exception e) {}

        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        markerLayoutView = findViewById(R.id.markerLayoutView);

        search = (AutoCompleteTextView) findViewById(R.id.search);
        search.setTypeface(regularTypeface);
        // The drop-down spans the full screen width. Suggestions come from the places adapter, and
        // a pick lands in onItemClick.
        search.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
        search.setAdapter(new GooglePlacesAutocompleteAdapter(SelectLocation.this, R.layout.list_row_location));
        search.setOnItemClickListener(this);

        // Must run after the five views it touches have been looked up above.
        updateUIByOperation();

        backButton = (ImageView) findViewById(R.id.backButton);
        // Tints the back arrow to the primary colour.
        Bitmap icon = IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, icon));

        backLayout = (RelativeLayout) findViewById(R.id.backLayout);

        // The back area and the back key both finish with RESULT_CANCELED.
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelectLocation(false);

            }
        });

    }

    public void inputNotCompletedCrouton(Activity activity) {
        try {

            MiniCrouton c = new MiniCrouton();

            c.setDuration(MiniCrouton.DURATION_DEFAULT);
            c.setText(getString(R.string.select_location_input_missing));

            Utilities.showCroutonAlert(activity, c);

        } catch (Exception e) {}
    }

    /**
     * Operation 0 shows the editing controls and operation 1 hides them for view-only use. The
     * bottom bar becomes GONE and frees its space, while the other views become INVISIBLE and keep
     * theirs. Any other value leaves the layout's own visibility.
     */
    public void updateUIByOperation() {
        switch (operation) {
            case 0:
                searchLayout.setVisibility(View.VISIBLE);
                search.setEnabled(true);
                save.setVisibility(View.VISIBLE);
                markerLayoutView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;

            case 1:
                searchLayout.setVisibility(View.INVISIBLE);
                save.setVisibility(View.INVISIBLE);
                markerLayoutView.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // Connecting leads to onConnected, which does the first location lookup.
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Called only for its dialog; the result is ignored. Updates restart only while
            // connected and still wanted, because onPause removed them.
            checkPlayServices(SelectLocation.this);

            if (Utilities.checkLocationServiceAndPermission(this)) {
                if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
                    startLocationUpdates();
                }
            }

        } catch (Exception e) {
            Utilities.logCat("onResume", e);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Exceptions inside stopLocationUpdates are swallowed, so this does not fail when the
        // client was never built or is not connected.
        stopLocationUpdates();
    }

    private void initializeMap() {
        // Once the map is ready, this guard turns repeat calls into no-ops.
        if (googleMapInstance == null) {

            // Kept in a field because MapStateListener receives it below.
            touchableMapFragment = (TouchableMapFragment) getFragmentManager().findFragmentById(R.id.googleMap);

            TouchableMapFragment mapFragment = (TouchableMapFragment) getFragmentManager().findFragmentById(R.id.googleMap);
            mapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap map) {

                    googleMapInstance = map;

                    // Jumps without animation to the point passed in, if checkLonAndLat accepts
                    // it.
                    if (Utilities.checkLonAndLat(lon, lat)) {
                        moveCameraToLocation(lat, lon, false);
                    }

                    // Each callback records its state and recomputes whether save is allowed. Only
                    // the settle handler may change lon and lat.
                    MapStateListener listener = new MapStateListener(map, touchableMapFragment, SelectLocation.this) {

                        @Override
                        public void onMapTouched() {
                            // Map touched
                            lastMapState = MapsUtilities.MAP_TOUCHED;
                            mapStateListenerOK = true;
                            mapStateCanSave = false;
                            enableSave();
                        }

                        @Override
                        public void onMapUnsettled() {
                            // Map is being dragged
                            lastMapState = MapsUtilities.MAP_UNSETTLED;
                            mapStateListenerOK = true;
                            mapStateCanSave = false;
                            enableSave();
                        }

                        @Override
                        public void onMapReleased() {
                            // Drag ended
                            lastMapState = MapsUtilities.MAP_RELEASED;
                            mapStateListenerOK = true;
                            mapStateCanSave = true;
                            enableSave();
                        }

                        @Override
                        public void onMapSettled() {

                            // Checked before lastMapState is overwritten below. A settle that
                            // directly follows a release stores the camera target, but a second
                            // settle does not, because the state is then MAP_SETTLED.
                            if (lastMapState == MapsUtilities.MAP_RELEASED) {

                                LatLng cameraPositionLatLng = googleMapInstance.getCameraPosition().target;

                                if (cameraPositionLatLng != null) {
                                    if (Utilities.checkLonAndLat(cameraPositionLatLng.longitude, cameraPositionLatLng.latitude)) {

                                        saveParameters(cameraPositionLatLng.longitude, cameraPositionLatLng.latitude, null);
                                    }
                                }
                            }

                            lastMapState = MapsUtilities.MAP_SETTLED;
                            mapStateListenerOK = true;
                            mapStateCanSave = true;
                            enableSave();
                        }
                    };

                    UiSettings settings = map.getUiSettings();
                    settings.setZoomControlsEnabled(false);
                    settings.setRotateGesturesEnabled(false);

                    try {

                        // View-only mode zooms to 15 and draws a 250 metre circle in the primary
                        // colour around the point. Exceptions are swallowed.
                        if (operation == 1 && Utilities.checkLonAndLat(lon, lat)) {
                            LatLng ll = new LatLng(lat, lon);
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));

                            Resources res = getResources();
                            map.addCircle(new CircleOptions().center(ll).radius(250).strokeWidth(4).strokeColor(res.getColor(R.color.color_primary)).fillColor(
                                    res.getColor(R.color.color_primary_transparent_05)));

                        }

                    } catch (Exception e) {
                    }

                }
            });
        }
    }

    public void enableSave() {
        // canSave is reset to true first, and only the grey branch clears it. Before the map is
        // ready or before any gesture callback, save stays enabled. After a callback, save also
        // needs mapStateCanSave and zoom of at least 14. A release at zoom 13.5 greys save, and a
        // tap then shows the missing-input message; the same release at zoom 15 keeps save
        // enabled.
        canSave = true;
        try {
            if (googleMapInstance != null && mapStateListenerOK) {
                CameraPosition cp = googleMapInstance.getCameraPosition();
                float zoom = cp.zoom;
                if (mapStateCanSave && zoom >= 14) {
                    save.setTextColor(getResources().getColorStateList(R.drawable.color_primary_and_transparent));
                } else {
                    save.setTextColor(getResources().getColor(R.color.light_gray));
                    canSave = false;
                }
            } else {
                save.setTextColor(getResources().getColorStateList(R.drawable.color_primary_and_transparent));
            }

        } catch (Exception e) {
            // On any exception the enabled colour is used, and canSave keeps whatever value it had
            // reached.
            save.setTextColor(getResources().getColorStateList(R.drawable.color_primary_and_transparent));
        }
    }

    /**
     * Takes longitude first, unlike moveCameraToLocation. The description is accepted but not
     * stored.
     */
    public void saveParameters(double lon, double lat, String description) {
        try {
            this.lon = lon;
            this.lat = lat;
        } catch (Exception e) {

        }
    }

    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for the connection callbacks; connecting happens in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    /**
     * Returns true only when Play services report SUCCESS. A resolvable problem shows the platform
     * dialog with request code 9000, and false is returned either way.
     */
    private boolean checkPlayServices(Activity checkServiceActivity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(checkServiceActivity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(checkServiceActivity, result, 9000).show();
            } else {
                Utilities.logCat("This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Has two paths. On a location update, or when no valid point is held, it reads the fused
     * provider's last location; otherwise it shows the held point and marks updates as no longer
     * wanted. Example: opened with valid extras, onConnected calls this with false, the else
     * branch runs, the camera moves and updates never start.
     */
    private void displayLocation(boolean fromLocationUpdate) {

        if (fromLocationUpdate || !Utilities.checkLonAndLat(lon, lat)) {
            try {
                // Replaces any value onLocationChanged stored. If the call throws, the previous
                // mLastLocation stays in use.
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            } catch (Exception e) {

            }
            if (mLastLocation != null) {

                double latitude = mLastLocation.getLatitude();
                double longitude = mLastLocation.getLongitude();

                Utilities.logCat(latitude + " ; " + longitude);

                // A fix is stored only when no valid point is held yet, so a passed or picked
                // point is kept. The camera moves to the fix only when it is stored, and updates
                // then stop for good.
                if (Utilities.checkLonAndLat(longitude, latitude)) {

                    if (!Utilities.checkLonAndLat(lon, lat)) {
                        saveParameters(longitude, latitude, null);
                        moveCameraToLocation(latitude, longitude, false);
                    }

                    // Reached for any usable fix, whether or not it was stored.
                    stopLocationUpdates();
                    mRequestingLocationUpdates = false;
                }
            } else {
                Utilities.logCat("location problem");
            }
        } else {
            // Cleared before onConnected checks it, so updates never start.
            mRequestingLocationUpdates = false;
            moveCameraToLocation(lat, lon, false);
        }
    }

    protected void createLocationRequest() {
        // Low-power priority with a 10 metre minimum displacement: updates come only after that
        // much movement, and at most every 5 s.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    protected void startLocationUpdates() {
        // From API 23, fine location must be granted at run time. The request uses code 1, which
        // onRequestPermissionsResult answers by calling locationUpdates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
            } else {
                locationUpdates();
            }
        } else {
            locationUpdates();
        }
    }

    protected void locationUpdates() {
        try {
            // Exceptions, for example from an unconnected or null client, are swallowed, so no
            // updates start and nothing is reported.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {

        }
    }

    protected void stopLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logged; the map still works without device location.
        Utilities.logCat("Connection failed: " + "ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Shows the held point or the last fix first, then starts updates only if that did not
        // settle the location.
        displayLocation(false);
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }

    }

    @Override
    public void onConnectionSuspended(int arg0) {
        try {
            // Reconnects at once, and a later onConnected repeats the lookup.
            mGoogleApiClient.connect();
        } catch (Exception e) {

        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // displayLocation re-reads the provider, so this value is used only when that read throws.
        mLastLocation = location;
        displayLocation(true);
    }

    /**
     * Takes latitude first, the opposite of saveParameters, and always uses zoom 15. Before the
     * map is ready, googleMapInstance is null and the move is dropped inside the catch.
     */
    public void moveCameraToLocation(double lat, double lon, boolean animateCamera) {
        try {
            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15);

            if (animateCamera) {
                googleMapInstance.animateCamera(location);
            } else {
                googleMapInstance.moveCamera(location);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_CANCELED, and false is returned for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishSelectLocation(false);
                break;
        }
        return false;
    }

    public void finishSelectLocation(boolean resultOk) {
        // On success the result carries lon and lat under the same keys the caller passed in; a
        // cancel carries no extras. finishAfterTransition plays the exit transition where the
        // platform supports it.
        Intent intent = new Intent();

        if (resultOk) {
            setResult(RESULT_OK, intent);
            intent.putExtra("extraLon", lon);
            intent.putExtra("extraLat", lat);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

        ActivityCompat.finishAfterTransition(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the one startLocationUpdates uses. Only the first result is checked, and a
        // denial leaves updates off without any message.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationUpdates();
                }

                return;
        }
    }

    /**
     * Fetches the coordinates for a place id off the main thread. As an inner class, it updates
     * the activity's camera and fields in onPostExecute on the UI thread.
     */
    public class PlaceDetailListTask extends AsyncTask<Void, Void, LatLng> {

        private String placeId;
        private String description;

        public PlaceDetailListTask(String placeId, String description) {

            this.placeId = placeId;
            this.description = description;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected LatLng doInBackground(Void... params) {

            LatLng result = null;

            // Any failure is logged and yields null, which onPostExecute ignores.
            try {
                result = MyGoogleApis.placeDetail(placeId);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(LatLng result) {

            if (result != null) {

                // Animated on purpose. lastMapState is not MAP_RELEASED here, so the settle that
                // follows does not store the target again. The coordinates are stored directly on
                // the next line.
                moveCameraToLocation(result.latitude, result.longitude, true);
                saveParameters(result.longitude, result.latitude, description);

                // Hides the soft keyboard left open by the search box.
                try {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                }

            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A pick 1000 ms or less after the last accepted one is dropped. With an accepted pick at
        // 5000 ms, picks at 5800 ms and 6000 ms are ignored and one at 6001 ms goes through.
        long now = System.currentTimeMillis();

        if ((now - lastClickTime) > 1000) {

            lastClickTime = now;

            GooglePlaceObject gpo = (GooglePlaceObject) parent.getItemAtPosition(position);
            // The box is emptied even when the item turns out to be null.
            search.setText("");

            if (gpo != null) {

                String placeId = gpo.getPlaceId();
                String description = gpo.getDescription();

                PlaceDetailListTask task = new PlaceDetailListTask(placeId, description);
                // The thread pool executor lets the task run alongside other AsyncTasks instead of
                // waiting on the serial default.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

}
