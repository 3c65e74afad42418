/*
 * Shows a paged list of countries from the server and lets the user mark one, returning it to the
 * caller. onCreate reads an optional preselected country and a subtitle style, then refreshList
 * loads page 1, and the EndlessListViewScrollListener requests later pages through
 * launchGetCountriesTask. Each GetCountriesTask calls getCountries in the background, turns the
 * result into rows with countriesToRowObjects, and merges them into the shared data list. Page 1
 * replaces the list and later pages append to it. indexChosen records where the preselected
 * country landed, and finishCountries compares it with the adapter's marked row to pick RESULT_OK
 * or RESULT_CANCELED.
 */
package com.dalvenia.android.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.general.GeneralAdapter;
import com.dalvenia.android.general.RowObject;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;
import com.dalvenia.android.ui.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Countries extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    private Activity activity = this;

    private ListView listView;
    private GeneralAdapter adapter;
    private ArrayList<RowObject> data = null;
    private EndlessListViewScrollListener endlessListViewScrollListener;
    /**
     * Index in data of the caller's preselected country, or -1 if there is none or it is not
     * loaded yet. Set in countriesToRowObjects, pushed into the adapter after each load, and used
     * as the baseline in finishCountries.
     */
    public int indexChosen = -1;
    private RelativeLayout backLayout;
    private ImageView backButton;
    private View emptyLayout;
    private SwipeRefreshLayout swipeLayout;
    private MyProgressDialog myProgressDialog = null;

    /**
     * Preselected country from the "country" extra; it stays null when the intent has no extras.
     */
    private Country country = null;

    private ProgressWheel progressWheel = null;
    private int style = Country.STYLE_ISO;

    /**
     * On API 21+ slides the screen in from the right with no reenter slide; it must precede
     * setContentView, and failures are swallowed.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slideTransition = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slideTransition);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies Utilities.getConfig before any string or layout is loaded.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(activity), getBaseContext().getResources().getDisplayMetrics());
        setupWindowAnimations();
        setContentView(R.layout.default_listview_layout);

        Utilities.handleWindow(activity, getWindow());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Both values come from the same extras; when there are none, country stays null and
            // style stays STYLE_ISO.
            country = getIntent().getParcelableExtra("country");
            // STYLE_PHONE_CODE shows the phone code as the subtitle. Any other value shows the ISO
            // code.
            style = extras.getInt("extraStyle", Country.STYLE_ISO);
        }
        myProgressDialog = new MyProgressDialog(Countries.this, false);

        View header = getLayoutInflater().inflate(R.layout.bar_header_layout, null);

        TextView title = (TextView) header.findViewById(R.id.title);
        title.setText(getString(R.string.countries));

        backButton = (ImageView) header.findViewById(R.id.backButton);
        Bitmap backBitmap = IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), activity, R.drawable.left_arrow_white);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(activity, backBitmap));
        backLayout = (RelativeLayout) header.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishCountries();
            }
        });

        emptyLayout = findViewById(R.id.emptyLayout);


        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Starts disabled; the scroll listener's swipeLayoutEnabled callback switches it, and a
        // pull calls onRefresh.
        swipeLayout.setEnabled(false);


        data = new ArrayList<RowObject>();
        adapter = new GeneralAdapter(Countries.this, data);

        listView = (ListView) findViewById(R.id.listView);
        listView.addHeaderView(header, null, false);

        // Footer wheel shown only while a page after the first is loading.
        View listViewProgressLayout = getLayoutInflater().inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) listViewProgressLayout.findViewById(R.id.progressWheel);
        listView.addFooterView(listViewProgressLayout);

        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true, true) {
            @Override
            public void onLoadMore(int page) {
                // The listener supplies the page number; each call starts a new task.
                launchGetCountriesTask(activity, page);
            }

            @Override
            public void swipeLayoutEnabled(boolean setEnabled) {
                if (swipeLayout != null) {
                    swipeLayout.setEnabled(setEnabled);
                }
            }
        };
        endlessListViewScrollListener.setContinueLoadingBy(2);
        listView.setOnScrollListener(endlessListViewScrollListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                try {
                    // Subtracts the one header row so the index matches data. Example: tapping the
                    // first country gives position 1 and index 0.
                    int positionWithoutHeader = position - 1;
                    clickOnRowObject(positionWithoutHeader);
                } catch (Exception e) {

                }
            }
        });

        listView.setAdapter(adapter);

        refreshList();
    }

    /**
     * implement the click function for each row, when the row object is created, set the row object id as the position of row object to get it when click on it
     */
    public void clickOnRowObject(int position) {
        // Only marks the row in the adapter and redraws; finishCountries reads the mark back from
        // the adapter.
        try {
            adapter.setIndexChosen(position);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }


    @Override
    public void onRefresh() {
        // A pull reloads from page 1, and onPostExecute then replaces the whole list.
        refreshList();
    }

    public void refreshList() {
        if (endlessListViewScrollListener != null) {
            // Resets the listener's paging state before page 1 is requested, so later scroll loads
            // count again from the start.
            endlessListViewScrollListener.reset();
        }

        launchGetCountriesTask(activity, 1);
    }

    public void launchGetCountriesTask(Context context, int page) {
        GetCountriesTask getCountriesTask = new GetCountriesTask(context, page);
        // Runs on the serial executor, so a refresh and a page load finish in the order they were started.
        getCountriesTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Inner, not static, so onPostExecute can update the activity's list, adapter and views
     * directly on the main thread after doInBackground runs on a worker.
     */
    public class GetCountriesTask extends AsyncTask<Void, Void, Object[]> {
        private Context context;
        private int page;


        public GetCountriesTask(Context context, int page) {
            this.context = context;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            // Page 1 shows the swipe spinner, and later pages show the footer wheel. The
            // isRefreshing check skips posting when a pull has already shown the spinner.
            if (page == 1) {
                if (swipeLayout != null) {
                    if (!swipeLayout.isRefreshing()) {
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {
                                swipeLayout.setRefreshing(true);
                            }
                        }, 0);
                    }
                }
            } else {
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // Default result when parsing throws: a one-element array holding null. onPostExecute
            // then gets no rows, and reading objects[1] throws and is swallowed, so the paging
            // flag is left unchanged.
            Object[] objects = new Object[]{
                    null
            };
            try {
                Map<String, String> d = new HashMap<String, String>();
                // The user id and page number are sent as string parameters of a GET request.
                d.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                d.put("pageNumber", String.valueOf(page));
                String response = ServerUtilities.callServer("getCountries", "GET", d, context);
                // onPostExecute reads element 0 as the country list and element 1 as the next-page
                // flag.
                objects = ParseUtilities.parseGetCountries(context, response);

                if (objects == null) {
                    return objects;
                }
                if (objects.length <= 0) {
                    return objects;
                }
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return objects;
        }

        @Override
        protected void onPostExecute(Object[] objects) {
            ArrayList<RowObject> countryRowObjects = null;
            int callNextPage = 0;

            if (objects != null && objects.length > 0) {
                try {
                    // This runs before the page is appended below, so getDataSize still
                    // returns only the rows loaded before it.
                    countryRowObjects = countriesToRowObjects(context, (ArrayList<Country>) objects[0], page, style);
                } catch (Exception e) {

                }
                try {
                    // A missing or non-integer flag throws before setCallNextPage, leaving the
                    // listener's flag as it was.
                    callNextPage = (int) objects[1];
                    setCallNextPage(callNextPage);
                } catch (Exception e) {

                }
            }

            // Copies the current rows, clears data, and then rebuilds it. Page 1 holds only the
            // new rows, while later pages hold the old rows followed by the new. Example: with 20
            // rows loaded, page 2 with 15 countries gives 35 rows, but page 1 with 15 gives 15. A
            // later page that fails or is empty restores the old rows; page 1 leaves the list
            // empty.
            ArrayList<RowObject> oldData = new ArrayList<RowObject>();

            if (data != null) {
                oldData.addAll(data);
                data.clear();
            }

            if (page == 1 && data == null) {
                data = new ArrayList<RowObject>();
            }

            if (countryRowObjects != null) {
                if (countryRowObjects.size() > 0) {
                    if (page != 1 && data != null) {
                        data.addAll(oldData);
                    }

                    if (data != null) {
                        data.addAll(countryRowObjects);
                    }
                } else {
                    if (page != 1 && data != null) {
                        data.addAll(oldData);
                    }
                }
            } else {
                if (page != 1 && data != null) {
                    data.addAll(oldData);
                }
            }


            if (adapter != null) {
                // After every load, sets the adapter's mark to indexChosen, replacing whatever row
                // was marked before.
                adapter.setIndexChosen(indexChosen);
                adapter.notifyDataSetChanged();
            }

            // Runs after the merge so the empty view matches the final row count.
            setEmptyView(context);


            // Both indicators are hidden after every load, whichever one was shown.
            if (swipeLayout != null) {
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }

            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Passes the server's next-page flag to the scroll listener, if it exists.
     */
    public void setCallNextPage(int callNextPage) {
        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.setCallNextPage(callNextPage);
        }
    }


    public void setEmptyView(Context context) {
        try {
            // With no rows, the empty layout shows the country texts; otherwise it is made
            // INVISIBLE, which hides it but keeps its space in the layout.
            if (data == null || data.size() == 0) {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    TextView title = (TextView) emptyLayout.findViewById(R.id.title);
                    title.setText(getString(R.string.el_view_countries_title));

                    TextView subTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
                    subTitle.setText(getString(R.string.el_view_countries_subtitle));
                }
            } else {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Returns null for null or empty input, and otherwise a list with one row per country passing
     * Country.isCountryOK, possibly empty. rowId counts only accepted countries, so row ids have
     * no gaps and restart at 0 for each page.
     */
    public ArrayList<RowObject> countriesToRowObjects(Context context, ArrayList<Country> countries, int page, int style) {
        ArrayList<RowObject> countryListRowObjects = null;
        try {
            if (countries != null && countries.size() > 0) {
                countryListRowObjects = new ArrayList<RowObject>();
                int rowId = -1;
                for (int index = 0; index < countries.size(); index++) {
                    Country country = countries.get(index);
                    if (Country.isCountryOK(country)) {
                        rowId++;

                        RowObject listRowObject = new RowObject();
                        listRowObject.setId(rowId);
                        listRowObject.setTitle(country.getName());

                        if (style != Country.STYLE_PHONE_CODE) {
                            listRowObject.setSubTitle(country.getIso());
                        } else {
                            listRowObject.setSubTitle(country.getPhoneCode());
                        }

                        // The Country is kept on the row so finishCountries can return it.
                        listRowObject.setObject(country);
                        countryListRowObjects.add(listRowObject);

                        // remember the row of the country that was passed in as already chosen
                        if (this.country != null && this.country.getId() != -1L && country.getId() != -1L) {
                            if (this.country.getId() == country.getId()) {
                                if (page == 1) {
                                    indexChosen = rowId;
                                } else {
                                    // Example: with 20 rows already loaded, the third valid
                                    // country of this page has rowId 2, giving index 22.
                                    indexChosen = getDataSize() + rowId;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        return countryListRowObjects;
    }

    /**
     * Returns 0 for a null or empty list, and otherwise its size.
     */
    public int getDataSize() {
        int sizeOfData = 0;
        if (data != null) {
            if (data.size() > 0) {
                sizeOfData = data.size();
            }
        }
        return sizeOfData;
    }

    @Override
    public void onBackPressed() {
        // System back goes through finishCountries, so a result is always set.
        finishCountries();
    }

    public void finishCountries() {
        Intent returnIntent = new Intent();
        // A marked row that differs from indexChosen means the user picked a different country.
        // Example: preselected at 3, the user taps row 7, and the result is RESULT_OK with
        // data[7]'s country. Leaving row 3 marked, or both at -1, gives RESULT_CANCELED.
        if (indexChosen != adapter.getIndexChosen()) {
            try {
                if (data != null) {
                    if (data.size() > 0) {
                        // An out-of-range index throws and is logged; the result is still
                        // RESULT_OK, but with no country extra.
                        Country country = (Country) data.get(adapter.getIndexChosen()).getObject();
                        returnIntent.putExtra("country", country);
                    }
                }
            } catch (Exception e) {
                Utilities.logCat("finishCountries, e");
            }
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        ActivityCompat.finishAfterTransition(activity);
    }
}
