/*
 * Lets the user choose a place and returns it to the calling activity as the extraPlace result. On
 * start it loads the user's places from the server for the saved location and keeps a copy in
 * localData. Typing swaps the list for Google autocomplete suggestions, and clearing the text
 * restores the copy. A tapped place is routed by type: nearby places first need location access,
 * and autocomplete places first get coordinates from a place-detail lookup. Every route ends in
 * SetPlaceTask, which posts the choice to the server, stores it and finishes.
 */
package com.dalvenia.android.places;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.googleapis.GooglePlaceObject;
import com.dalvenia.android.googleapis.MyGoogleApis;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.search.SearchListener;
import com.dalvenia.android.search.SearchReturn;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PickPlace extends Activity implements SearchListener.SearchInterface {
    private Activity activity = this;

    private View searchHeaderLayout = null;
    private EditText search = null;
    private ImageView searchClear = null;
    private View searchClick = null;
    public SearchListener searchListener = null;

    private SwipeRefreshLayout swipeLayout = null;
    private ListView listView = null;
    private MultiAdapter adapter = null;
    /**
     * The adapter was built on this exact list, so every update clears and refills it in place
     * rather than assigning a new list.
     */
    public ArrayList<MultiObject> data = null;
    /**
     * Server result kept so that clearing the search text can restore it without another request.
     */
    public ArrayList<MultiObject> localData = null;
    private RelativeLayout backLayout = null;
    private ImageView backButton = null;

    public static final String PICASSO_TAG_PICK_PLACE = "picassoTagPickPlace";
    private long lastClickTime=0;
    private MyProgressDialog myProgressDialog = null;
    /**
     * Place from the latest tap, kept while a nearby place waits on location access; onResume
     * retries it once and then clears it.
     */
    private Place lastPlaceClicked = null;
    /**
     * Newest autocomplete task. A finished task that no longer matches this field drops its
     * result, and setting the field to null drops every pending one.
     */
    private AutoCompleteTask lastAutoCompleteTask = null;

    /**
     * Requests content transitions and sets a slide-from-bottom enter animation. It must run
     * before setContentView, because window features can only be requested before content is
     * added. Any failure is ignored and the activity simply opens without the slide.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Slide slideTransition = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slideTransition);
                // No reenter transition, so coming back to this activity from another one does not
                // slide it in again.
                getWindow().setReenterTransition(null);
            } catch (Exception e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig to the base resources before the
        // layout is inflated, so the views built next use it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        setupWindowAnimations();
        setContentView(R.layout.pick_place_layout);
        Utilities.handleWindow(activity, getWindow());
        myProgressDialog = new MyProgressDialog(this, false);

        View barHeader = findViewById(R.id.barHeaderLayout);
        RelativeLayout barHeaderBottom = (RelativeLayout) barHeader.findViewById(R.id.bottomLayout);
        barHeaderBottom.setVisibility(View.GONE);
        backButton = (ImageView) barHeader.findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.x_hollow_white)));
        backLayout = (RelativeLayout) barHeader.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        searchHeaderLayout = findViewById(R.id.searchHeaderLayout);
        searchHeaderLayout.setVisibility(View.GONE);
        search = (EditText) searchHeaderLayout.findViewById(R.id.search);
        searchClear = (ImageView) searchHeaderLayout.findViewById(R.id.searchClear);
        // Text changes come back through onTextChanged, which this activity implements.
        searchListener = new SearchListener(this, this, search, getString(R.string.look_for_cities_or_countries), searchClear);
        searchListener.addTextChangedListener();
        searchListener.addClearFeature();
        searchClick = searchHeaderLayout.findViewById(R.id.searchClick);
        searchClick.setVisibility(View.GONE);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Pull-to-refresh is off; the layout only shows its spinner while GetPlacesTask runs.
        swipeLayout.setEnabled(false);

        data = new ArrayList<MultiObject>();
        localData = new ArrayList<MultiObject>();
        listView = (ListView) findViewById(R.id.listView);
        adapter = new MultiAdapter(PickPlace.this, data, listView);
        adapter.setPicassoTag(PICASSO_TAG_PICK_PLACE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long arg3) {
                long clickTime = System.currentTimeMillis();
                // ignore clicks within one second of the previous one
                if (clickTime - lastClickTime > 1000L) {
                    lastClickTime = clickTime;
                    try {
                        // A failed cast or a row without a MultiObject is swallowed, so such a tap
                        // just does nothing.
                        final MultiObject multiObject = (MultiObject) parent.getItemAtPosition(position);
                        clickOnMultiObject(activity, multiObject);
                    } catch (Exception e) {}
                }
            }
        });
        listView.setAdapter(adapter);

        try {
            // White decor background while the activity is open; finishPickPlace turns it
            // transparent before the exit transition.
            getWindow().getDecorView().setBackgroundResource(R.color.white);
        } catch (Exception e) {}

        // Fills the list once on creation; nothing else in this activity reloads it from the
        // server.
        launchGetPlacesTask(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Runs when the user returns from the location settings opened by a nearby-place tap. The
        // place is sent only if access is now granted, otherwise it is dropped. Places of other
        // types stored at tap time are simply cleared here.
        if (lastPlaceClicked != null) {
            int placeType = lastPlaceClicked.getType();
            // 1: nearby place, needs location access
            if (placeType == 1) {
                if (Utilities.checkLocationServiceAndPermission(this)) {
                    launchSetPlaceTask(this, lastPlaceClicked);
                }
            }
            lastPlaceClicked = null;
        }
    }

    @Override
    public void onTextChanged(SearchReturn searchReturn, int layoutType) {
        try {
            // A null result falls back to the listener's current state, and if even that throws,
            // an empty SearchReturn is used.
            if (searchReturn == null) {
                try { searchReturn = searchListener.getSearchReturn(); } catch (Exception e) { searchReturn = new SearchReturn(); }
            }
            int numOfChar = searchReturn.getNumOfChar();
            // Nulling lastAutoCompleteTask makes any still-running autocomplete discard its reply,
            // so it cannot overwrite the restored server list.
            if (numOfChar == 0) {
                lastAutoCompleteTask = null;
                addGetPlacesLocal();
            } else {
                String searchText = searchReturn.getText();
                launchAutoCompleteTask(searchText);
            }
        } catch (Exception e) {}
    }

    /**
     * Rows whose data type is not 3, or that hold a null place, are ignored. Any exception,
     * including a context that is not an Activity in the type 1 branch, is swallowed.
     */
    public void clickOnMultiObject(Context context, MultiObject multiObject) {
        try {
            if (multiObject != null) {
                int dataType = multiObject.getDataType();
                // 3: the object holds a place
                if (dataType == 3) {
                    Place place = (Place) multiObject.getObject();
                    if (place != null) {
                        int placeType = place.getType();
                        // Remembered only until it is sent. onResume only acts on type 1.
                        lastPlaceClicked = place;
                        switch (placeType) {
                            case 1:
                                if (Utilities.checkLocationServiceAndPermission((Activity) context)) {
                                    // Cleared because the place is sent now, so onResume will not
                                    // send it a second time.
                                    lastPlaceClicked = null;
                                    launchSetPlaceTask(context, place);
                                } else {
                                    // The place stays in lastPlaceClicked so onResume can retry
                                    // after the user comes back.
                                    Utilities.openLocationChecker(context);
                                }
                                break;
                            case 3:
                                // coordinates must be fetched from Google first
                                launchPlaceDetailListTask(context, place);
                                break;
                            default:
                                // All other types, for example 0 and 2, are sent as they are.
                                launchSetPlaceTask(context, place);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Refills data in place from localData and refreshes the adapter. If localData is null,
     * nothing changes.
     */
    public void addGetPlacesLocal() {
        try {
            if (localData != null) {
                if (data == null) {
                    data = new ArrayList<MultiObject>();
                }
                data.clear();
                data.addAll(localData);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {}
    }

    public void launchGetPlacesTask(Context context) {
        // THREAD_POOL_EXECUTOR lets this run alongside the other tasks instead of queueing behind
        // them on AsyncTask's default serial executor.
        new GetPlacesTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public class GetPlacesTask extends AsyncTask<Void, Void, Object[]> {
        private Context context = null;
        public GetPlacesTask(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            if (swipeLayout != null) {
                if (!swipeLayout.isRefreshing()) {
                    // Posting with zero delay runs setRefreshing on a later turn of the main
                    // looper rather than directly inside onPreExecute.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            }
        }
        @Override
        protected Object[] doInBackground(Void... params) {
            // Default is a one-element array holding null, so on any failure onPostExecute finds
            // no list.
            Object[] returnObjects = {null};
            try {
                Map<String, String> map = new HashMap<String, String>();
                // Sent as strings: the user id and the saved coordinates. For example, latitude
                // 48.85 and longitude 2.35 become "48.85" and "2.35".
                map.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                LatLng latLng = MySharedPreferences.getLatLng(context);
                map.put("longitude", String.valueOf(latLng.longitude));
                map.put("latitude", String.valueOf(latLng.latitude));
                String response = ServerUtilities.callServer("getPlaces", "GET", map, context);
                returnObjects = ParseUtilities.parseGetPlaces(context, response);
            } catch (Exception e) { Utilities.logCat("Exception", e); }
            return returnObjects;
        }
        @Override
        protected void onPostExecute(Object[] returnObjects) {
            ArrayList<MultiObject> list = null;
            if (returnObjects != null && returnObjects.length > 0) {
                try {
                    // The first element is expected to be the list of places; anything else leaves
                    // list null.
                    list = (ArrayList<MultiObject>) returnObjects[0];
                } catch (Exception e) {}
            }
            if (data == null) { data = new ArrayList<MultiObject>(); }
            // Cleared even when the call failed, so an error shows as an empty list.
            data.clear();
            if (list != null && list.size() > 0) {
                data.addAll(list);
                localData.addAll(list);
            }
            if (adapter != null) { adapter.notifyDataSetChanged(); }
            if (swipeLayout != null) {
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }
        }
    }
    public void launchAutoCompleteTask(String searchText) {
        // Each search change runs its own task in parallel, and only the newest reply replaces
        // data when it completes.
        lastAutoCompleteTask = new AutoCompleteTask(searchText);
        lastAutoCompleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public class AutoCompleteTask extends AsyncTask<Void, Void, ArrayList<MultiObject>> {
        private String text;
        public AutoCompleteTask(String text) {
            this.text = text;
        }
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected ArrayList<MultiObject> doInBackground(Void... params) {
            ArrayList<MultiObject> multiObjects = null;
            try {
                ArrayList<GooglePlaceObject> googlePlaceObjects = MyGoogleApis.autoComplete(text);
                multiObjects = PlaceUtilities.googlePlacesToMultiObjects(googlePlaceObjects);
            } catch (Exception e) { Utilities.logCat("Exception", e); }
            return multiObjects;
        }
        @Override
        protected void onPostExecute(ArrayList<MultiObject> multiObjects) {
            // Ignores replies from tasks superseded by a newer search or dropped by clearing the
            // text. For example, typing "pa" then "par" starts two tasks; if "pa" finishes last,
            // its result is discarded.
            if (this != lastAutoCompleteTask) { return; }
            if (data == null) { data = new ArrayList<MultiObject>(); }
            data.clear();
            if (multiObjects != null && multiObjects.size() > 0) {
                data.addAll(multiObjects);
            }
            if (adapter != null) { adapter.notifyDataSetChanged(); }
        }
    }
    public void launchPlaceDetailListTask(Context context, Place place) {
        new PlaceDetailListTask(context, place).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public class PlaceDetailListTask extends AsyncTask<Void, Void, LatLng> {
        private Context context = null;
        private Place place = null;
        public PlaceDetailListTask(Context context, Place place) {
            this.context = context;
            this.place = place;
        }
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected LatLng doInBackground(Void... params) {
            LatLng returnLatLng = null;
            try {
                // Looks up coordinates by the Google place id that autocomplete stored on the
                // place.
                returnLatLng = MyGoogleApis.placeDetail(place.getGooglePlaceId());
            } catch (Exception e) { Utilities.logCat("Exception", e); }
            return returnLatLng;
        }
        @Override
        protected void onPostExecute(LatLng latLng) {
            // On a null result the tap has no further effect. Otherwise the keyboard is hidden,
            // the coordinates are copied onto the place, and it is sent like any other place.
            if (latLng != null) {
                try {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {}
                place.setLongitude(latLng.longitude);
                place.setLatitude(latLng.latitude);
                launchSetPlaceTask(context, place);
            }
        }
    }
    public void launchSetPlaceTask(Context context, Place place) {
        new SetPlaceTask(context, place).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public class SetPlaceTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context = null;
        private Place place = null;
        public SetPlaceTask(Context context, Place place) {
            this.context = context;
            this.place = place;
        }
        @Override
        protected void onPreExecute() {
            // Shown only if not already visible, so overlapping SetPlaceTasks share one dialog.
            if (myProgressDialog != null) {
                if (!myProgressDialog.isShowing()) {
                    myProgressDialog.show();
                }
            }
        }
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // Stays null on any failure, which onPostExecute treats as a server error with status
            // 0.
            Map<String, Object> returnMap = null;
            try {
                Map<String, Object> map = new HashMap<String, Object>();
                // Posts the whole Place object, not separate fields, through callServerObject.
                map.put("userId", MySharedPreferences.getUserId(context));
                map.put("place", place);
                String response = ServerUtilities.callServerObject("setPlace", "POST", map, context);
                returnMap = ParseUtilities.parseSetPlace(context, response);
            } catch (Exception e) {}
            return returnMap;
        }
        @Override
        protected void onPostExecute(Map<String, Object> returnMap) {
            if (myProgressDialog != null) {
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
            }
            // Status stays 0 when the map has no status entry or the entry is not an Integer. In
            // either case the unboxing cast throws and the exception is caught.
            int status = 0;
            if (returnMap != null && returnMap.size() > 0) {
                try {
                    status = (int) returnMap.get("status");
                } catch (Exception e) {}
                // A result of 1 from checkServerException means success. Any other value shows the
                // server error and keeps the activity open so the user can pick again.
                int serverException = Utilities.checkServerException(context, status);
                if (serverException == 1) {
                    // Stored through MySharedPreferences before the place is returned as the
                    // result.
                    MySharedPreferences.setPlace(context, place);

                    if (place != null) {
                        int placeType = place.getType();
                        // One analytics event per known type; other types log nothing.
                        switch (placeType) {
                            case 0:
                                AnalyticsUtilities.logEvent(context, "Set Place Anywhere");
                                break;
                            case 1:
                                AnalyticsUtilities.logEvent(context, "Set Place Nearby");
                                break;
                            case 2:
                                AnalyticsUtilities.logEvent(context, "Set Place From Server");
                                break;
                            case 3:
                                AnalyticsUtilities.logEvent(context, "Set Place From Client");
                                break;
                        }
                    }

                    finishPickPlace(true, place);
                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, status);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED with an empty intent.
        finishPickPlace(false, null);
    }
    /**
     * Ends with either RESULT_OK and the place under the extraPlace key, or RESULT_CANCELED. The
     * decor background goes transparent first, undoing the white set in onCreate, while the exit
     * transition runs. finishAfterTransition plays the exit transition where the platform supports
     * it and otherwise just finishes.
     */
    public void finishPickPlace(boolean hasResult, Place place) {
        try {
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        } catch (Exception e) {}
        final Intent intent = new Intent();
        if (hasResult) {
            intent.putExtra("extraPlace", place);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        ActivityCompat.finishAfterTransition(this);
    }
}
