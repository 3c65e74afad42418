/*
 * Lets the user pick one or two colors from a list and returns their ids to the caller under
 * "extraSelectedColors". Colors come from Dalvenia.globalColors when already loaded, otherwise
 * GetColorsTask downloads them and fills the shared data list that ColorAdapter displays. The
 * selection is kept twice: selectedColors holds ids in pick order and is what gets returned, while
 * selectedColorsIds is the set that ColorAdapter queries through isColorSelected. addColor,
 * removeColor and updateUI update these structures and refresh the list, and updateSave recolors
 * the save button to show whether the current count is acceptable.
 */
package com.dalvenia.android.colors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.MyColor;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class Colors extends Activity {

    private ListView listView;
    private ArrayList<MyColor> data = null;
    private ColorAdapter adapter;

    private TextView save;

    /**
     * Kept so the anonymous listeners and the task can reach the activity instance.
     */
    private Activity activity = this;

    // This is the selected colors list:
    private ArrayList<Integer> selectedColors = null;
    /**
     * Mirrors the ids in selectedColors for lookups; the TreeSet drops duplicates.
     */
    private TreeSet<Integer> selectedColorsIds = null;
    private SwipeRefreshLayout swipeLayout;
    private ImageView backButton;
    private RelativeLayout backLayout;

    /**
     * Sets a slide-in from the right as the enter transition; requestFeature only works before
     * setContentView, which is why onCreate calls this first. Any failure here is ignored and the
     * activity opens without the transition.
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
        // Applies the configuration from Utilities.getConfig to the base resources before any
        // layout or string is loaded, so everything below uses it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupWindowAnimations();
        }

        setContentView(R.layout.default_listview_layout);

        Utilities.handleWindow(activity, getWindow());


        // Header:
        View header = getLayoutInflater().inflate(R.layout.bar_header_layout, null);

        TextView headerTitle = (TextView) header.findViewById(R.id.title);
        headerTitle.setText(getString(R.string.pick_a_color));

        TextView headerSubTitle = (TextView) header.findViewById(R.id.subTitle);
        headerSubTitle.setVisibility(View.VISIBLE);
        headerSubTitle.setText(getString(R.string.pick_a_color_expand));

        backButton = (ImageView) header.findViewById(R.id.backButton);
        Bitmap backButtonBitmap = IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white);
        Drawable buttonD = IconColorChanger.convertBitmapToDrawable(this, backButtonBitmap);
        backButton.setBackground(buttonD);
        backLayout = (RelativeLayout) header.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        save = (TextView) header.findViewById(R.id.barButton);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save button finishes only with one or two picks; with none it shows a hint
                // instead, for example zero picks leads to the crouton.
                if (selectedColors != null && selectedColors.size() > 0 && selectedColors.size() <= 2) {
                    finishColors();
                } else {
                    inputNotCompletedCrouton(activity);
                }
            }
        });

        // ArrayList:
        data = new ArrayList<MyColor>();
        // The adapter shares this list, so later addAll or clear calls followed by
        // notifyDataSetChanged change what is shown.
        adapter = new ColorAdapter(this, data, ColorAdapter.CREATED_AT_COLORS);

        // This is the selected colors list:
        selectedColors = new ArrayList<Integer>();
        selectedColorsIds = new TreeSet<Integer>();
        selectedColorsIds.clear();

        // Get Send Extras if it is sent:
        try {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                if (extras.containsKey("extraSelectedColors")) {
                    // The caller's list replaces the empty one; updateUI then copies it into
                    // selectedColorsIds and refreshes, which relies on adapter, selectedColorsIds
                    // and save already being set above.
                    selectedColors = extras.getIntegerArrayList("extraSelectedColors");
                    updateUI();
                }
            }
        } catch (Exception e) {
        }

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Pull-to-refresh is disabled; the layout only serves as a loading indicator while
        // GetColorsTask runs.
        swipeLayout.setEnabled(false);

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            // getItemAtPosition is used instead of data.get because the header
                            // view occupies position 0 of the list.
                            MyColor c = (MyColor) parent.getItemAtPosition(position);
                            clickOnColor(c);
                        } catch (Exception e) {
                        }
                    }
                });
        listView.addHeaderView(header);
        listView.setAdapter(adapter);

        // Use the already loaded Dalvenia colors if there are any, otherwise download them:
        if (Dalvenia.globalColors != null && Dalvenia.globalColors.size() > 0 && data != null && adapter != null) {
            data.addAll(Dalvenia.globalColors);
            adapter.notifyDataSetChanged();
        } else {
            launchGetColorsTask(activity);
        }

    }

    public void inputNotCompletedCrouton(Activity activity) {
        try {
            MiniCrouton crouton = new MiniCrouton();
            crouton.setDuration(MiniCrouton.DURATION_DEFAULT);
            crouton.setText(getString(R.string.select_at_least_one_color));
            Utilities.showCroutonAlert(activity, crouton);
        } catch (Exception e) {
        }
    }

    /**
     * Only the text color changes here; the click handler repeats the same one-to-two check before
     * finishing.
     */
    public void updateSave() {
        if (selectedColors != null && selectedColors.size() > 0 && selectedColors.size() <= 2) {
            save.setTextColor(getResources().getColorStateList(R.drawable.color_primary_and_transparent));
        } else {
            save.setTextColor(getResources().getColor(R.color.light_gray));
        }
    }

    public void launchGetColorsTask(Context context) {
        GetColorsTask gct = new GetColorsTask(context);
        // Runs on the thread pool so it does not wait behind other AsyncTasks on the default
        // serial executor.
        gct.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetColorsTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;

        public GetColorsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            if (swipeLayout != null && !swipeLayout.isRefreshing()) {

                // onPreExecute runs synchronously inside onCreate, so the spinner is posted to
                // start after the current main-thread work instead of immediately.
                final Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }, 0L);

            }
        }

        @Override
        protected Object[] doInBackground(Void... arg0) {
            // If the call or parsing fails, onPostExecute still receives a one-element array
            // holding null and ends up with an empty list.
            Object[] result = {null};
            try {

                Map<String, String> params = new HashMap<String, String>();

                // The server request is a GET to "getColors" with the stored user id as its only
                // parameter.
                params.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));

                String response = ServerUtilities.callServer("getColors", "GET", params, context);

                result = ParseUtilities.parseGetColors(context, response);

            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            ArrayList<MyColor> colors = null;
            // result[0] is expected to be an ArrayList of MyColor; if the cast fails, colors stays
            // null and is treated like an empty download.
            if (result != null && result.length > 0) {
                try {
                    colors = (ArrayList<MyColor>) result[0];
                } catch (Exception e) {
                }
            }
            // The list is cleared even when the download failed, so a failed load leaves the list
            // empty.
            if (data != null) {
                data.clear();
            } else {
                data = new ArrayList<MyColor>();
            }
            if (colors != null && colors.size() > 0) {
                if (data != null) {
                    data.addAll(colors);
                }
                try {
                    // Only a non-empty download is handed to Dalvenia.setColors; errors there do
                    // not affect the displayed list.
                    Dalvenia.setColors(colors);
                } catch (Exception e) {
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (data != null) {
                data.size();
            }

            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
        }

    }

    public boolean isColorSelected(int id) {
        boolean selected = false;

        // The int id is boxed to an Integer for the TreeSet lookup.
        selected = selectedColorsIds.contains(id);

        return selected;
    }

    /**
     * clickOnColor calls this only for ids not yet selected, so the list gets no duplicates from
     * that path.
     */
    public void addColor(MyColor color) {
        try {
            selectedColors.add(color.getId());
            selectedColorsIds.add(color.getId());
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public void removeColor(MyColor color) {
        try {
            // Integer compared with int unboxes, so ids match by value; only the first match is
            // removed, by index.
            for (int i = 0; i < selectedColors.size(); i++) {
                if (selectedColors.get(i) == color.getId()) {
                    selectedColors.remove(i);
                    break;
                }
            }

            selectedColorsIds.remove(color.getId());

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public void clickOnColor(MyColor color) {
        try {
            if (!isColorSelected(color.getId())) {
                // Add only if not selected yet and fewer than two are selected
                if (selectedColorsIds != null && selectedColorsIds.size() == 2) {
                    Utilities.showRegularDialog(getString(R.string.colors), getString(R.string.colors_alert), getString(R.string.ok), this);
                } else {
                    addColor(color);
                }
            } else {
                // Remove from selected
                removeColor(color);
            }
            // Runs after every click so the save button color follows the new count.
            updateSave();
        } catch (Exception e) {
        }
    }

    public void updateUI() {
        try {
            // Fills the set from the list received in the intent extras; repeated ids collapse in
            // the TreeSet.
            if (selectedColors != null && selectedColors.size() > 0) {
                for (int i = 0; i < selectedColors.size(); i++) {
                    selectedColorsIds.add(selectedColors.get(i));
                }
            }

            adapter.notifyDataSetChanged();
            updateSave();
        } catch (Exception e) {
        }
    }

    public void finishColors() {
        Intent returnIntent = new Intent();
        // The returned ids are a new list in pick order, so later changes to selectedColors do not
        // reach the result.
        ArrayList<Integer> myColors = new ArrayList<Integer>();

        if (selectedColors != null && selectedColors.size() > 0) {
            for (int i = 0; i < selectedColors.size(); i++) {
                myColors.add(selectedColors.get(i));
            }
        }

        returnIntent.putExtra("extraSelectedColors", myColors);
        setResult(RESULT_OK, returnIntent);

        // On devices that support it, the reverse of the enter transition plays before the
        // activity closes.
        ActivityCompat.finishAfterTransition(this);
    }

}
