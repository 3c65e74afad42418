/*
 * Screen that lists supervisor options for one target, identified by the type and id passed in the
 * intent extras. onCreate builds the header and the list, then starts GetSupervisorOptionsTask.
 * That task fetches the options off the UI thread and refills the list the adapter shares. Tapping
 * a row opens a dialog with the option's text and a "yes" entry. The dialog's choice arrives in
 * ExpandHandler, which looks the option up by row index and, if it has a server callback, starts
 * SetSupervisorOptionTask. That task posts the callback and reports the outcome in a dialog. Both
 * tasks use the activity's data, swipeLayout and myProgressDialog fields from their UI-thread
 * callbacks.
 */
package com.dalvenia.android.supervisoroption;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SupervisorOptions extends Activity {

    /**
     * Refers to this activity; the click listener and ExpandHandler use it as the Context for
     * dialogs and tasks.
     */
    private Activity activity = this;

    private RelativeLayout backLayout;
    private ImageView backButton;
    private ListView listView;
    private SwipeRefreshLayout swipeLayout;

    private SupervisorOptionAdapter adapter;
    private ArrayList<SupervisorOption> data = null;
    private MyProgressDialog myProgressDialog = null;
    /**
     * -1 means the value was not supplied in the intent.
     */
    private int targetType = -1;
    private long targetId = -1;

    private ExpandHandler expandHandler = null;

    /**
     * Runs only on Lollipop and later. It must come before setContentView, because Android rejects
     * requestFeature after the content is set; onCreate respects that order. Failures are
     * swallowed so the screen still opens without the slide animation.
     */
    private void setupWindowAnimations() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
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

        //Update the configuration
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        setupWindowAnimations();

        setContentView(R.layout.default_listview_layout);

        Utilities.handleWindow(activity, getWindow());

        //DATA
        //Getting all the values for the object from the intent
        Bundle extras = getIntent().getExtras();
        // Without extras, both targetType and targetId keep the -1 sentinel.
        if (extras != null) {
            targetType = extras.getInt("extraTargetType", -1);
            targetId = extras.getLong("extraTargetId", -1);
        }
        // Either value missing makes the screen finish with its exit transition.
        if (targetType == -1 || targetId == -1) {
            finishSupervisorOptions();
        }

        // The dialog is shown only while SetSupervisorOptionTask runs.
        myProgressDialog = new MyProgressDialog(this, false);

        //HEADER BAR
        View headerView = getLayoutInflater().inflate(R.layout.bar_header_layout, null);

        TextView title = (TextView) headerView.findViewById(R.id.title);
        title.setText(getString(R.string.supervisor_options));

        backButton = (ImageView) headerView.findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));

        backLayout = (RelativeLayout) headerView.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSupervisorOptions();
            }
        });

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Pull-to-refresh is disabled; the layout is used only as the loading spinner that
        // GetSupervisorOptionsTask switches on and off.
        swipeLayout.setEnabled(false);

        //LIST-VIEW
        data = new ArrayList<>();
        // The adapter holds this same list instance, so onPostExecute must modify it in place for
        // the rows to update.
        adapter = new SupervisorOptionAdapter(this, data);
        listView = (ListView) findViewById(R.id.listView);
        // The header is not selectable and occupies list position 0, so option rows start at
        // position 1.
        listView.addHeaderView(headerView, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                try {
                    // With a header, getItemAtPosition already maps past it. For example, tapping
                    // the first option gives position 1, returns data[0] and passes keyID 0.
                    SupervisorOption item = (SupervisorOption) a.getItemAtPosition(position);
                    // position - 1 skips the header row
                    clickOnSupervisorOption(activity, item, position - 1);
                } catch (Exception e) {
                }
            }
        });
        listView.setAdapter(adapter);

        // Created before the fetch starts, so it exists before any option dialog can open.
        expandHandler = new ExpandHandler(this);

        launchGetSupervisorOptionsTask(activity);
    }

    /**
     * Builds the confirmation dialog. The option's text, when present, is added as a light-gray
     * entry with code 0, followed by a "yes" entry with code 42. keyID is the index into data,
     * which ExpandHandler uses to find the option again. Any exception just means no dialog
     * appears.
     */
    public void clickOnSupervisorOption(Context context, SupervisorOption so, int keyID) {
        try {
            ArrayList<ExpandObject> items = new ArrayList<ExpandObject>();
            if (Utilities.isNotEmpty(so.getText())) {
                items.add(new ExpandObject(so.getText(), 0, R.color.light_gray, false));
            }
            // Code 42 must match the keyCode that ExpandHandler.handleMessage checks for.
            items.add(new ExpandObject(getString(R.string.yes), 42));
            Utilities.expandDialog(context, expandHandler, items, keyID, Gravity.CENTER);
        } catch (Exception e) {
        }
    }

    public void launchGetSupervisorOptionsTask(Context context) {
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting behind other
        // AsyncTasks on the serial default executor.
        new GetSupervisorOptionsTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetSupervisorOptionsTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;

        public GetSupervisorOptionsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                // The spinner is switched on through a Runnable posted with zero delay, so it
                // starts on a later pass of the UI thread's message loop rather than inside
                // onPreExecute.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }, 0);
            }
        }

        @Override
        protected Object[] doInBackground(Void... identifier) {
            // Defaults to a single null slot, so if the call or parsing throws, onPostExecute
            // finds no options and shows an empty list.
            Object[] response = new Object[]{null};
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                params.put("targetType", String.valueOf(targetType));
                params.put("targetId", String.valueOf(targetId));
                String serverResponse = ServerUtilities.callServer("getSupervisorOptions", "GET", params, context);
                // The parsed result is expected to carry the option list at index 0.
                response = ParseUtilities.parseGetSupervisorOptions(context, serverResponse);
            } catch (Exception ex) {
                Utilities.logCat("Exception", ex);
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            ArrayList<SupervisorOption> options = null;
            if (result != null) {
                try {
                    // A cast failure, or an empty result array, leaves options null.
                    options = (ArrayList<SupervisorOption>) result[0];
                } catch (Exception ex) {
                }
            }

            // The list is cleared in place instead of replaced, because the adapter keeps a
            // reference to this exact list. A failed fetch therefore shows an empty list rather
            // than the previous options.
            if (data != null) {
                data.clear();
            } else {
                data = new ArrayList<SupervisorOption>();
            }

            if (options != null && options.size() > 0 && data != null) {
                data.addAll(options);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Static with a WeakReference, so pending messages do not keep a finished activity in memory.
     */
    private static class ExpandHandler extends Handler {
        private final WeakReference<Activity> activity;

        public ExpandHandler(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    Activity activity = this.activity.get();
                    // A missing key reads as -1, which never equals 42 and never selects a row.
                    int keyCode = bundle.getInt("keyCode", -1);
                    int keyID = bundle.getInt("keyID", -1);

                    if (keyCode == 42) {
                        try {
                            // keyID is the option's index in data, which is the list position
                            // minus one. If the activity is gone or the index is out of range, the
                            // call throws, the exception is caught, and nothing happens.
                            SupervisorOption so = ((SupervisorOptions) activity).data.get(keyID);
                            if (so != null && Utilities.isNotEmpty(so.getServerCallback())) {
                                ((SupervisorOptions) activity).launchSetSupervisorOptionTask(((SupervisorOptions) activity).activity, so);
                            }
                        }
                        catch (Exception ex) {}
                    }
                }
            }
        }
    }

    public void launchSetSupervisorOptionTask(Context context, SupervisorOption so) {
        new SetSupervisorOptionTask(context, so).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the confirmed option to the server. A progress dialog covers the call, and afterwards
     * either an acceptance dialog or the shared server-error handling is shown.
     */
    public class SetSupervisorOptionTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context;
        private SupervisorOption so = null;

        public SetSupervisorOptionTask(Context context, SupervisorOption so) {
            this.context = context;
            this.so = so;
        }

        @Override
        protected void onPreExecute() {
            if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... identifier) {
            // Stays null if any step throws, which onPostExecute reports as server error status 0.
            Map<String, Object> response = null;
            try {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                // The callback string is converted to a JSON object, so it is sent as nested JSON
                // rather than as a quoted string.
                params.put("serverCallback", ServerUtilities.stringToJsonObject(so.getServerCallback()));
                String serverResponse = ServerUtilities.callServerObject("setSupervisorOption", "POST", params, context);
                response = ParseUtilities.parseSetSupervisorOption(context, serverResponse);
            } catch (Exception e) {
            }

            return response;
        }

        @Override
        protected void onPostExecute(Map<String, Object> response) {
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }

            if (response != null && response.size() > 0) {
                int statusCode = 0;
                try {
                    // A missing or non-integer status leaves statusCode at 0.
                    statusCode = (int) response.get("status");
                } catch (Exception e1) {
                }

                // A result of 1 from checkServerException is treated as success; any other status
                // goes to serverException.
                if (Utilities.checkServerException(context, statusCode) == 1) {
                    Utilities.showRegularDialog(getString(R.string.supervisor_options), getString(R.string.request_accepted), getString(R.string.ok), context);
                } else {
                    Utilities.serverException(context, statusCode);
                }
            } else {
                Utilities.serverException(context, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key exits through the same transition-aware path as the header's back arrow.
        finishSupervisorOptions();
    }

    public void finishSupervisorOptions() {
       // Plays the window's exit transition when the platform supports it, then finishes the
       // activity.
       ActivityCompat.finishAfterTransition(this);
    }
}
