/*
 * Rows come from Dalvenia.globalCategories when that cache holds any, and otherwise from
 * GetCategoriesTask, which also stores a non-empty download in the cache. Both paths end in
 * updateCategories, which rebuilds the GeneralAdapter rows and marks the one whose id equals
 * selectedCategory. A row tap leads to finishCategories and the back arrow or Back key leads to
 * onBackPressed; both set a result and finish after the transition.
 */
package com.dalvenia.android.categories;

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
import com.dalvenia.android.general.GeneralAdapter;
import com.dalvenia.android.general.RowObject;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Category;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Category picker of Upload. It opens with the current id in "extraSelectedCategory" marked, and a
 * tap on a row returns that row's id under the same key with RESULT_OK. Back returns
 * RESULT_CANCELED.
 */
public class Categories extends Activity {

    private Activity activity = this;
    private ListView listView;
    private GeneralAdapter adapter;
    /**
     * One row per category; the row action is the category id.
     */
    private ArrayList<RowObject> data = null;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Stays -1 when the intent has no extras, which matches no category id from the server, so no
     * row is marked.
     */
    private int selectedCategory = -1;

    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                // A null reenter transition means nothing slides in when this screen comes back
                // into view.
                getWindow().setReenterTransition(null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration from Utilities.getConfig is applied before any view is inflated, so
        // the layout and getString use it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        // This must come before setContentView, because requestFeature throws once content has
        // been added.
        setupWindowAnimations();
        setContentView(R.layout.default_listview_layout);
        Utilities.handleWindow(activity, getWindow());

        if (getIntent().getExtras() != null) {
            selectedCategory = getIntent().getIntExtra("extraSelectedCategory", -1);
        }

        View header = getLayoutInflater().inflate(R.layout.bar_header_layout, null);
        TextView title = (TextView) header.findViewById(R.id.title);
        title.setText(getString(R.string.categories));
        ImageView backButton = (ImageView) header.findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));
        RelativeLayout backLayout = (RelativeLayout) header.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // No pull-to-refresh: the spinner only shows while the categories download.
        swipeLayout.setEnabled(false);

        data = new ArrayList<RowObject>();
        adapter = new GeneralAdapter(this, data);

        listView = (ListView) findViewById(R.id.listView);
        // The header is not selectable, but it shifts list positions by one. That is why the click
        // handler reads the row with getItemAtPosition rather than data.get(position).
        listView.addHeaderView(header, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    finishCategories((RowObject) parent.getItemAtPosition(position));
                } catch (Exception e) {
                }
            }
        });
        listView.setAdapter(adapter);

        // The categories cached by Explore or PreferencesActivity are used when there are any.
        if (Dalvenia.globalCategories != null && Dalvenia.globalCategories.size() > 0) {
            updateCategories(Dalvenia.globalCategories);
        } else {
            new GetCategoriesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Rebuilds the rows and marks the row of the category passed in.
     */
    public void updateCategories(ArrayList<Category> categories) {
        data.clear();
        // This is an index into data, not a list position. For example, with ids [3, 7, 9] and
        // selectedCategory 7 it becomes 1. If an id repeats, the last match wins.
        int indexChosen = -1;
        if (categories != null) {
            for (Category category : categories) {
                // Null entries are skipped and take no index, so indexChosen stays aligned with
                // data.
                if (category != null) {
                    if (category.getId() == selectedCategory) {
                        indexChosen = data.size();
                    }
                    data.add(new RowObject(category.getId(), category.getName()));
                }
            }
        }
        adapter.setIndexChosen(indexChosen);
        adapter.notifyDataSetChanged();
    }

    /**
     * The task is an inner class, so it writes to the activity's swipeLayout and rows. The context
     * it holds is used for the preferences lookup and the server call.
     */
    public class GetCategoriesTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;

        public GetCategoriesTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The spinner is turned on only if it is not already showing.
            if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                // Posted so it runs once onCreate has finished building the layout.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }, 0);
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // The default {null} means a failed call still reaches onPostExecute as an array whose
            // element is null, which produces an empty list.
            Object[] result = {null};
            try {
                Map<String, String> request = new HashMap<String, String>();
                request.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                String response = ServerUtilities.callServer("getCategories", "GET", request, context);
                result = ParseUtilities.parseGetCategories(context, response);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            ArrayList<Category> categories = null;
            if (result != null && result.length > 0) {
                try {
                    // If result[0] is not an ArrayList, the cast throws and the catch leaves
                    // categories null.
                    categories = (ArrayList<Category>) result[0];
                } catch (Exception e) {
                }
            }
            // Only a non-empty list is stored as the global cache.
            if (categories != null && categories.size() > 0) {
                Dalvenia.setCategories(categories);
            }
            // This runs even when categories is null: the rows are cleared, so a failed download
            // shows an empty list.
            updateCategories(categories);

            // The spinner is stopped once the rows are rebuilt, whether or not the download
            // succeeded.
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_CANCELED and keeps its current category.
        setResult(RESULT_CANCELED, new Intent());
        ActivityCompat.finishAfterTransition(this);
    }

    public void finishCategories(RowObject rowObject) {
        Intent returnIntent = new Intent();
        // The row action holds the category id that updateCategories put there, returned under the
        // same key the screen was opened with.
        returnIntent.putExtra("extraSelectedCategory", rowObject.getAction());
        setResult(RESULT_OK, returnIntent);
        // finishAfterTransition plays the window's return transition on Lollipop and later, and
        // below that it simply finishes.
        ActivityCompat.finishAfterTransition(this);
    }
}
