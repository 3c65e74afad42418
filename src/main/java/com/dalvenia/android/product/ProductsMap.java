/*
 * Shows products on a map with a horizontal, snapping card list along the bottom of the screen,
 * and keeps the map camera and the list in step. On creation the activity requests the map
 * asynchronously and starts a background fetch of page 1 of the products. Whichever of the two
 * finishes last draws the markers, because addMarkers returns early while the map is not ready and
 * onMapReady calls it again once data is present. The shared state linking them is the data list,
 * which both list adapters and the marker loop read, and the two maps between markers and list
 * indexes. Map gestures either toggle or close the bottom panel, depending on how quickly the
 * touch was released.
 */
package com.dalvenia.android.product;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.maps.MapStateListener;
import com.dalvenia.android.maps.PicassoMarker;
import com.dalvenia.android.maps.TouchableMapFragment;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.StartSnapHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductsMap extends FragmentActivity {
    /**
     * Percentage of the screen width used as camera padding around the marker bounds; at 1080 px
     * width this gives 1080 * 30 / 100 = 324 px.
     */
    public static final int PADDING_MAP_PERCENTAGE = 30;
    /**
     * Milliseconds between touch and release below which a map drag is treated as a tap and
     * toggles the bottom panel.
     */
    public static final long MAP_TOUCH_THRESHOLD = 100;

    /**
     * Marker thumbnail edge in dp, converted to pixels before being passed to Picasso's resize.
     */
    public static final float MARKER_PICTURE_MINI_SIZE = 60;

    private Activity activity = this;
    private RelativeLayout backLayout;
    private RelativeLayout barLayout;
    private RelativeLayout background;
    private RelativeLayout bottomLayout;
    private ImageView backButton;

    private RecyclerView recyclerView;
    private TouchableMapFragment touchableMapFragment;
    private GoogleMap googleMapInstance = null;
    private ArrayList<Product> data;
    private ProductHorizontalAdapter productHorizontalAdapter;
    private ProductHorizontalAdapter productHorizontalPagerAdapter;
    /**
     * Strong references to the Picasso targets, because Picasso holds targets only weakly and an
     * unreferenced target could be collected before its marker icon loads.
     */
    private List<Target> picassoMarkers;
    /**
     * Marker to index in data, used when a marker is tapped to scroll the list to the matching
     * card.
     */
    private HashMap<Marker, Integer> markers;
    /**
     * Inverse of markers, from list index to marker; products without coordinates or media leave
     * gaps, so lookups can return null.
     */
    private HashMap<Integer, Marker> markersByList;

    /**
     * Last gesture phase reported by the map listener: 1 touched, 2 unsettled, 3 settled, 4
     * released, and -1 before any event.
     */
    private int lastMapState = -1;
    /**
     * Guards animateBottomLayout so a new slide can't start until the previous one has finished
     * and set the final position.
     */
    private boolean bottomAnimationEnd = true;
    private boolean bottomLayoutOpen = true;
    /**
     * Screen height in pixels, used as the translation that pushes the bottom panel fully off
     * screen.
     */
    private int height;
    private long lastOnMapTouched = 0;
    private int pagePosition = 0;
    private int selectedPosition = 0;

    private Transformation transformationFull = null;

    private Configuration configuration = null;
    private ViewPager viewPager;
    /**
     * Last list position passed to animateToMarker, so settling on the same card again does not
     * restart the camera animation.
     */
    private int lastPositionAnimateMarker = -1;

    private void setupWindowAnimations() {
        // Window.requestFeature must run before any content is set, which is why onCreate calls
        // this ahead of setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Re-enter transition is executed when returning back
            Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(slide);
            // With a null re-enter transition, returning to this activity from another shows no
            // re-enter slide.
            getWindow().setReenterTransition(null);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's resource configuration before the layout is inflated, so
        // setContentView picks up the resources it selects.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(ProductsMap.this), getBaseContext().getResources().getDisplayMetrics());
        setupWindowAnimations();
        setContentView(R.layout.map_view_layout);
        Utilities.handleWindow(activity, getWindow());

        configuration = MySharedPreferences.getConfiguration(this);
        // Falls back to a default Configuration when none is stored, because addMarkers passes it
        // to Utilities.randomLatLng for every marker.
        if (configuration == null) {
            configuration = new Configuration();
        }

        // Rounded, bordered transformation applied to every marker thumbnail in addMarkers.
        transformationFull = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .borderColor(activity.getResources().getColor(R.color.black_transparent_05))
                .borderWidth(2)
                .build();

        background = (RelativeLayout) findViewById(R.id.background);
        barLayout = (RelativeLayout) findViewById(R.id.barLayout);
        // Must run after background and barLayout are looked up, since it changes the margins of
        // both.
        enableTransparentStatusBar(ProductsMap.this);

        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white), this, R.drawable.x_hollow_white)));
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        height = Utilities.getHeightPx(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        // The map is requested before data is created, so if the map were somehow ready at once,
        // onMapReady would see a null data list and skip the markers.
        try {
            initializeMap();
        } catch (Exception e) {
        }

        data = new ArrayList<>();

        final LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        final SnapHelper snapHelper = new StartSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        // When scrolling stops, the snap helper's chosen card gives the adapter position, which
        // equals the index in data and thus the key into markersByList, and the camera pans to
        // that product.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        final View centerView = snapHelper.findSnapView(layoutManager);
                        if (centerView != null) {
                            final int position = layoutManager.getPosition(centerView);
                            animateToMarker(position);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        // The adapter is given the same list object that GetProductsTask later clears and refills,
        // so a notifyDataSetChanged call is enough to refresh it.
        productHorizontalAdapter = new ProductHorizontalAdapter(this, data);
        recyclerView.setAdapter(productHorizontalAdapter);

        launchGetProductsTask(this, 1);
    }

    /**
     * Pans the camera to the marker of the product at a list index; a repeated index or an index
     * without a marker does nothing, yet the index is still recorded.
     */
    public void animateToMarker(int position) {
        try {
            if (lastPositionAnimateMarker != position) {
                final Marker marker = markersByList.get(position);
                if (marker != null) {
                    animateToLatLng(marker.getPosition());
                }
            }
        } catch (Exception e) {
        }
        lastPositionAnimateMarker = position;
    }

    /**
     * Moves only the camera center and keeps the current zoom; a null point, coordinates rejected
     * by Utilities.checkLonAndLat, or a map that is not ready are ignored.
     */
    public void animateToLatLng(LatLng latLng) {
        try {
            if (latLng != null && Utilities.checkLonAndLat(latLng.longitude, latLng.latitude)) {
                if (googleMapInstance != null) {
                    final CameraUpdate update = CameraUpdateFactory.newLatLng(latLng);
                    googleMapInstance.animateCamera(update);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flips the bottom panel between open (translation 0) and closed (translation height) over 500
     * ms; calls made while a slide is running are dropped rather than queued.
     */
    public void animateBottomLayout() {
        if (bottomAnimationEnd == true) {
            bottomAnimationEnd = false;
            bottomLayoutOpen = !bottomLayoutOpen;
            bottomLayout.animate().translationY(bottomLayoutOpen ? 0 : height).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Sets the final translation explicitly once the slide ends, then frees the
                    // guard so the next toggle can start.
                    bottomLayout.setTranslationY(bottomLayoutOpen ? 0 : height);
                    bottomAnimationEnd = true;
                }
            });
        }
    }

    /**
     * Asynchronous: the map reference, the gesture listener and the first marker drawing are only
     * available inside onMapReady.
     */
    private void initializeMap() {
        if (googleMapInstance == null) {
            touchableMapFragment = ((TouchableMapFragment) this.getFragmentManager().findFragmentById(R.id.googleMap));

            touchableMapFragment = ((TouchableMapFragment) getFragmentManager()
                    .findFragmentById(R.id.googleMap));

            touchableMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    googleMapInstance = googleMap;

                    // The listener's callbacks walk lastMapState through touched, unsettled,
                    // settled and released, and the release handler uses that sequence to tell a
                    // quick tap from a drag.
                    final MapStateListener mapStateListener = new MapStateListener(googleMap, touchableMapFragment, ProductsMap.this) {
                        @Override
                        public void onMapTouched() {
                            // Map touched
                            Utilities.logCat("MapStateListener - onMapTouched");
                            lastMapState = 1;
                            lastOnMapTouched = System.currentTimeMillis();
                        }

                        @Override
                        public void onMapUnsettled() {
                            Utilities.logCat("MapStateListener - onMapUnsettled");
                            lastMapState = 2;
                        }

                        @Override
                        public void onMapSettled() {
                            Utilities.logCat("MapStateListener - onMapSettled");
                            int lastStateTmp = lastMapState;
                            lastMapState = 3;
                        }

                        @Override
                        public void onMapReleased() {
                            Utilities.logCat("MapStateListener - onMapReleased");
                            // Only a release that follows an unsettled map counts. For example,
                            // touched at 1000 ms and released at 1080 ms gives 80 < 100, which
                            // toggles the panel, while a release at 1300 ms gives 300, which only
                            // closes an open panel so it gets out of the way.
                            if (lastMapState == 2) {
                                long onMapReleased = System.currentTimeMillis();
                                if (onMapReleased - lastOnMapTouched < MAP_TOUCH_THRESHOLD) {
                                    // Da considerare come click in quanto finito troppo velocemente
                                    lastOnMapTouched = onMapReleased;
                                    animateBottomLayout();
                                } else {
                                    if (bottomLayoutOpen == true) {
                                        animateBottomLayout();
                                    }
                                }
                            }
                            lastMapState = 4;
                        }
                    };
                    enableGoogleMap(true);
                    // Covers the case where the products arrived before the map did; otherwise
                    // GetProductsTask draws the markers itself.
                    if (data != null && data.size() > 0) {
                        addMarkers(ProductsMap.this, data);
                    }
                }
            });
        }
    }

    /**
     * Enabling turns on every gesture except rotation and hides the zoom buttons; disabling turns
     * all gestures off. Both do nothing until the map is ready.
     */
    public void enableGoogleMap(boolean enable) {
        if (googleMapInstance != null) {
            UiSettings uiSettings = googleMapInstance.getUiSettings();
            if (enable == true) {
                uiSettings.setAllGesturesEnabled(true);
                uiSettings.setZoomControlsEnabled(false);
                uiSettings.setRotateGesturesEnabled(false);
            } else {
                uiSettings.setAllGesturesEnabled(false);
            }
        }
    }

    public void enableUI(final boolean enable) {
        enableGoogleMap(enable);
    }

    /**
     * Draws the content under a transparent status bar, then pushes the bar layout down by the
     * status bar height so its controls stay visible below it.
     */
    public void enableTransparentStatusBar(final Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // Clear the light status bar flag so the status bar text stays light
                try {
                    int flags = getWindow().getDecorView().getSystemUiVisibility();
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    getWindow().getDecorView().setSystemUiVisibility(flags);
                } catch (Exception e) {
                }

                int heightStatusBar = Utilities.getStatusBarHeight(context);
                ((ViewGroup.MarginLayoutParams) background.getLayoutParams()).topMargin = -heightStatusBar;
                background.requestLayout();

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) barLayout.getLayoutParams();
                layoutParams.setMargins(0, heightStatusBar, 0, 0);
                barLayout.setLayoutParams(layoutParams);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the thread pool executor, so several fetches for different pages can run in parallel
     * instead of one after another.
     */
    public void launchGetProductsTask(final Context context, int page) {
        new GetProductsTask(context, page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rebuilds every marker from scratch: it clears the map and both lookup maps, then adds one
     * marker per product that has valid coordinates and at least one media item, and finally fits
     * the camera to all of them.
     */
    public void addMarkers(final Context context, final ArrayList<Product> products) {
        final long start = System.currentTimeMillis();
        if (products != null && products.size() > 0) {
            // If the map is not ready yet, the markers are drawn once it becomes ready.
            if (googleMapInstance == null) {
                return;
            }

            markers = new HashMap<>();
            markersByList = new HashMap<>();
            picassoMarkers = new ArrayList<>();
            //Clear previous markers
            if (googleMapInstance != null) {
                googleMapInstance.clear();
            }

            Product product = null;
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The loop walks the activity's data field, and the stored index i is what ties each
            // marker to the list position used by animateToMarker and the info window adapter.
            for (int i = 0; i < data.size(); i++) {
                try {
                    product = data.get(i);
                    if (product != null && Utilities.checkLonAndLat(product.getLongitude(), product.getLatitude())) {
                        if (product.getMediaList() != null && product.getMediaList().size() > 0) {
                            // The marker and the bounds use the position returned by
                            // Utilities.randomLatLng, not the product's raw coordinates, so the
                            // camera frames exactly what is drawn.
                            final LatLng latLng = Utilities.randomLatLng(configuration, product.getLatitude(), product.getLongitude());
                            builder.include(latLng);

                            final MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                            final Marker marker = googleMapInstance.addMarker(markerOptions);

                            final PicassoMarker picassoMarker = new PicassoMarker(marker, context, product, 0);
                            picassoMarkers.add(picassoMarker);

                            // Tapping a marker calls getInfoWindow, which scrolls the list to that
                            // product's card. With both methods returning null, the Maps API shows
                            // its default info window.
                            googleMapInstance.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                @Override
                                public View getInfoWindow(Marker clickedMarker) {
                                    try {
                                        int position = markers.get(clickedMarker);
                                        recyclerView.smoothScrollToPosition(position);
                                    } catch (Exception e) {
                                    }
                                    return null;
                                }

                                @Override
                                public View getInfoContents(Marker clickedMarker) {
                                    return null;
                                }
                            });

                            Media media = product.getMediaList().get(0);
                            // A missing first media item is replaced by an empty Media, so the
                            // request still runs and the placeholder or error drawable is shown.
                            if (media == null) {
                                media = new Media();
                            }
                            final ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
                            RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl()).resize(Utilities.dpToPx(context, MARKER_PICTURE_MINI_SIZE), Utilities.dpToPx(context, MARKER_PICTURE_MINI_SIZE)).centerCrop().transform(transformationFull).placeholder(R.drawable.place_holder_product_rectangle_small).error(R.drawable.place_holder_product_rectangle_small).priority(Picasso.Priority.HIGH);
                            // When ImageUtilities reports that the image should not come from
                            // cache, both the disk and the memory cache are bypassed for this
                            // load.
                            if (imageCache.getFromCache() == false) {
                                requestCreator = requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                            }
                            requestCreator.into(picassoMarker);

                            // Both maps are filled only after the marker is fully set up; an
                            // exception earlier in the iteration leaves that product without
                            // lookup entries.
                            markers.put(marker, i);
                            markersByList.put(i, marker);
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("addMarkers", e);
                }
            }
            try {
                // LatLngBounds.Builder.build throws when no point was included, which happens when
                // no product qualified; the catch then leaves the camera where it is.
                final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), (Utilities.getWidthPx(context) * PADDING_MAP_PERCENTAGE) / 100);
                googleMapInstance.animateCamera(update);
            } catch (Exception e) {
            }
        }
        Utilities.logCat("addMarkers time in millis: " + (System.currentTimeMillis() - start));
    }

    /**
     * Fetches one page of products near the stored location and merges it into data on the main
     * thread.
     */
    public class GetProductsTask extends AsyncTask<Void, Void, Object[]> {
        private int page;
        private Context context;

        public GetProductsTask(final Context context, int page) {
            this.context = context;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object[] doInBackground(final Void... voids) {
            // Default result returned when the request or parsing fails: index 1 is null, so
            // onPostExecute finds no products and keeps the existing list.
            Object[] result = new Object[]{null, null, 10, 0};
            try {
                final Map<String, String> postParameters = new HashMap<String, String>();
                postParameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                postParameters.put("pageNumber", String.valueOf(page));
                final LatLng latLng = MySharedPreferences.getLatLng(context);
                postParameters.put("longitude", String.valueOf(latLng.longitude));
                postParameters.put("latitude", String.valueOf(latLng.latitude));
                // The stored location is sent as separate longitude and latitude parameters along
                // with the user id and page number; a null stored location throws and falls back
                // to the default result.
                final String response = ServerUtilities.callServer("getProducts", "GET", postParameters, context);
                result = ParseUtilities.parseGetProducts(context, response);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }

            return result;
        }

        /**
         * Index 1 of the parsed array is read as the product list and index 2 as an int, each in
         * its own try so that a type mismatch leaves the default in place.
         */
        @Override
        protected void onPostExecute(Object[] objects) {
            ArrayList<Product> products = null;
            if (objects != null && objects.length > 0) {
                int pageRaw = 10;
                try {
                    pageRaw = (int) objects[2];
                } catch (Exception e) {
                }
                try {
                    products = (ArrayList<Product>) objects[1];
                } catch (Exception e) {
                }
            }
            // The old items are copied aside and data is cleared in place, keeping the same list
            // object that the adapters share.
            ArrayList<Product> tmpCopy = new ArrayList<Product>();
            if (data != null) {
                tmpCopy.addAll(data);
                data.clear();
            }
            if (page == 1) {
                if (data == null) {
                    data = new ArrayList<Product>();
                }
            }

            // Merge rules: page 1 replaces the list with the new items, later pages append them
            // after the old ones, and an empty or failed response restores the old items. For
            // example, with 5 old and 3 new items, page 2 gives 8 and page 1 gives 3.
            if (products != null && products.size() > 0) {
                if (page != 1) {
                    if (data != null) {
                        data.addAll(tmpCopy);
                    }
                }
                if (data != null) {
                    data.addAll(products);
                }
            } else {
                if (data != null) {
                    data.addAll(tmpCopy);
                }
            }

            if (productHorizontalPagerAdapter != null) {
                productHorizontalPagerAdapter.notifyDataSetChanged();
            }
            if (productHorizontalAdapter != null) {
                productHorizontalAdapter.notifyDataSetChanged();
            }
            // Redraws every marker after each page, because addMarkers always rebuilds from the
            // whole data list.
            if (data != null && data.size() > 0) {
                addMarkers(context, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishProductsMap();
    }

    public void finishProductsMap() {
        // On platforms with activity transitions this runs the exit transition before finishing;
        // otherwise the activity simply finishes.
        ActivityCompat.finishAfterTransition(ProductsMap.this);
    }
}
