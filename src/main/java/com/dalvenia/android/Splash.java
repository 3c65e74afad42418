/*
 * Shows a startup screen that applies the configuration from Utilities.getConfig and keeps any
 * notification or deep link passed in the launch intent. It then calls the onStartUp endpoint in a
 * background task while a progress wheel spins. When the status check returns 1, the response is
 * saved to preferences and the user id goes to analytics. The next screen then depends on whether
 * sign-up has ended: the main screen, which gets the notification, deep link, unsigned agreements
 * and dialog callback, or the app description screen, which gets the country. A null or empty
 * response, or any other check result, goes to the server-error handler.
 */
package com.dalvenia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.agreements.Agreement;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.deeplink.DeepLink;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.notifications.MiniNotification;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.ui.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Splash extends Activity {
    private Activity activity				= this;
    private MiniNotification miniNotification	= null;
    private DeepLink deepLink				= null;

    private ProgressWheel progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are updated before setContentView so the layout is inflated with this
        // configuration.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.splash_layout);
        Utilities.handleWindow(activity, getWindow());

        try {
            Intent intent					= getIntent();

            // Both extras are optional and stay null when absent; they are only passed on to the
            // main screen.
            if (intent != null) {
                miniNotification			= intent.getParcelableExtra("extraMiniNotification");
                deepLink					= intent.getParcelableExtra("extraDeepLink");
            }
        } catch (Exception e) {
        }

        this.progressWheel						= (ProgressWheel) findViewById(R.id.progressWheel);

        launchOnStartUpTask(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Runs on every resume, not only on first launch.
            IconBadge.setIconBadge(getApplicationContext(), IconBadge.ICON_BADGE_CLEAN, true);   // remove badge counter
        } catch (Exception e) {
        }
    }

    public void launchOnStartUpTask(Context context) {
        // Runs on the shared thread pool rather than the serial AsyncTask queue.
        new OnStartUpTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class OnStartUpTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context;

        public OnStartUpTask(Context context) {
            this.context				= context;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so the wheel is shown before the request starts.
            progressWheel.setVisibility(View.VISIBLE);

            if (!progressWheel.isSpinning()) {
                progressWheel.spin();
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> resultObjects	= null;

            try {
                Map<String, String> parameters	= new HashMap<String, String>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                // The app version string and the build code are both sent; machineType is a fixed
                // value.
                parameters.put("version", getString(R.string.app_version));
                parameters.put("machineType", "0");
                parameters.put("build", String.valueOf(Utilities.getVersionCode(context)));

                // Any failure in the call or the parse leaves resultObjects null, which
                // onPostExecute treats as an error.
                String result				= ServerUtilities.callServer("onStartUp", "GET", parameters, context);
                resultObjects				= ParseUtilities.parseOnStartUp(context, result);
            } catch (Exception e) {
            }

            return resultObjects;
        }

        @Override
        protected void onPostExecute(Map<String, Object> resultObjects) {
            if (progressWheel.isSpinning()) {
                progressWheel.stopSpinning();
            }

            progressWheel.setVisibility(View.INVISIBLE);

            // A null or empty map sends status 0 to the error handler.
            if (resultObjects != null && resultObjects.size() > 0) {
                int status				= 0;

                try {
                    // A missing or non-Integer status leaves 0, which still goes through the check
                    // below.
                    status				= ((Integer) resultObjects.get("status")).intValue();
                } catch (Exception e) {
                }

                // Only a check result of 1 continues to the next screen; any other result goes to
                // serverException with the same status.
                if (Utilities.checkServerException(context, status, false) == 1) {
                    MySharedPreferences.saveFirstParameters(context, resultObjects);

                    ArrayList<Agreement> unsignedAgreements	= null;

                    // Each optional field is read in its own try, so a failure on one leaves it
                    // null and the rest are still read.
                    try {
                        unsignedAgreements	= (ArrayList<Agreement>) resultObjects.get("unsignedAgreements");
                    } catch (Exception e) {
                    }

                    Country country			= null;

                    try {
                        country				= (Country) resultObjects.get("country");
                    } catch (Exception e) {
                    }

                    String callback			= null;

                    try {
                        callback			= (String) resultObjects.get("appDialogCallback");
                    } catch (Exception e) {
                    }

                    try {
                        AnalyticsUtilities.setUserId(activity, String.valueOf(MySharedPreferences.getUserId(activity)));
                    } catch (Exception e) {
                    }

                    moveToNextScreen(context, status, unsignedAgreements, country, callback);
                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, 0);
            }
        }
    }

    public void moveToNextScreen(Context context, int status, ArrayList<Agreement> unsignedAgreements, Country country, String appDialogCallback) {
        // The sign-up state read here decides which screen opens; only the main screen receives
        // the agreements, status and callback.
        if (MySharedPreferences.isSignUpProcessEnds(context)) {
            Utilities.openMain(context, miniNotification, deepLink, status, unsignedAgreements, appDialogCallback);
        } else {
            Utilities.openAppDescription(context, country);
        }

        // Splash is finished in either case, so Back does not return to it; finishAfterTransition
        // lets any exit transition run first.
        ActivityCompat.finishAfterTransition(this);
    }
}
