/*
 * Full-screen activity that shows the agreements passed in the "extraAgreements" intent extra,
 * lets the user open each one by tapping its name, and sends a signing request when the button is
 * pressed. onCreate checks the list, builds the main and bottom styled texts through
 * AgreementsUtilities, and routes tapped names to onSpanClicked, which looks up the URL by name.
 * The button starts SignAgreementsTask, which shows the shared progress dialog, posts the user id
 * and each agreement's type off the main thread, and on success closes the screen with its exit
 * transition.
 */
package com.dalvenia.android.agreements;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.hashtags.ClickableForegroundColorSpan;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.ui.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Agreements extends Activity implements ClickableForegroundColorSpan.OnSpanClickListener {
    /**
     * Kept so anonymous listeners and the task can pass this activity without writing
     * Agreements.this.
     */
    private Activity activity = this;
    private ArrayList<Agreement> agreements = null;
    /**
     * Time of the last accepted button press, used to ignore presses that come within 1000 ms of
     * it.
     */
    private long lastClickTime = 0;
    private TextView title;
    private TextView text;
    private TextView bottomText;
    private Button signAgreements;
    /**
     * Created in onCreate; the task shows it before the request and dismisses it once the response
     * arrives.
     */
    private MyProgressDialog myProgressDialog = null;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content transitions have to be requested before super.onCreate and setContentView,
        // because Window.requestFeature fails once content has been set.
        setupWindowAnimations();
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig to the base resources before
        // inflating, so the layout and strings are resolved with it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.agreements_layout);
        Utilities.handleWindow(activity, getWindow());

        if (getIntent().getExtras() != null) {
            // The list is accepted only if every entry has both a non-empty URL and a non-empty
            // name; otherwise the activity finishes.
            agreements = getIntent().getParcelableArrayListExtra("extraAgreements");

            if (!AgreementsUtilities.isAgreementsValid(agreements)) {
                finish();
            }
        } else {
            finish();
        }
        myProgressDialog = new MyProgressDialog(this, false);

        title = (TextView) findViewById(R.id.title);
        try {
            // Any failure while building the emoji suffix leaves the title as the layout defines
            // it.
            title.setText(this.getString(R.string.agreements_title) + " " + Utilities.getEmojiByUnicode(128075));
        } catch (Exception e) {
        }

        text = (TextView) findViewById(R.id.text);
        bottomText = (TextView) findViewById(R.id.bottomText);

        // Null is returned when the list is not valid, and the text view then keeps its layout
        // content.
        SpannableStringBuilder agreementsText = AgreementsUtilities.getAgreementsText(this, agreements,this);
        if (agreementsText != null && agreementsText.length() > 0) {
            text.setText(agreementsText);
            try {
                // Consuming the long click means a long press on the text does nothing, while taps
                // still reach the name spans.
                text.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }

                });
                // LinkMovementMethod routes taps to the clickable name spans, and the transparent
                // highlight hides the tap highlight.
                text.setMovementMethod(LinkMovementMethod.getInstance());
                text.setHighlightColor(Color.TRANSPARENT);
            } catch (Exception e) {
            }
        }

        // Gets the same treatment as the main text, for the closing sentence that repeats the
        // tappable names.
        SpannableStringBuilder agreementsBottomText = AgreementsUtilities.getAgreementsBottomText(this, agreements,this);
        if (agreementsBottomText != null && agreementsBottomText.length() > 0) {
            bottomText.setText(agreementsBottomText);
            try {
                bottomText.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }

                });
                bottomText.setMovementMethod(LinkMovementMethod.getInstance());
                bottomText.setHighlightColor(Color.TRANSPARENT);
            } catch (Exception e) {
            }
        }

        signAgreements = (Button) findViewById(R.id.signAgreements);
        signAgreements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long nowTime = System.currentTimeMillis();
                // Presses less than 1000 ms after the last accepted one are dropped, so a double
                // tap does not send two requests. For example, presses at t=0 and t=600 run once,
                // and a press at t=1200 runs again.
                if (nowTime - lastClickTime > 1000) {
                    lastClickTime = nowTime;
                    if (AgreementsUtilities.isAgreementsValid(agreements)) {
                        launchSignAgreementsTask(activity);
                    }
                }
            }
        });
    }

    /**
     * On API 21 and later, sets a bottom Slide as the enter transition and clears the reenter
     * transition; any failure leaves the default window animations.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {
            }
        }
    }

    // Back navigation is blocked until the agreements are signed
    @Override
    public void onBackPressed() {
    }

    /**
     * Receives the tapped agreement name, finds its URL by a case-insensitive name match in the
     * list, and passes the name and URL to Utilities.openLoadWebView.
     */
    @Override
    public void onSpanClicked(String text) {
        if (Utilities.isNotEmpty(text)) {
            String url = AgreementsUtilities.getAgreementUrlByName(agreements, text);
            if (Utilities.isNotEmpty(url)) {
                Utilities.openLoadWebView(activity, text, url);
            }
        }
    }

    /**
     * Runs on the thread pool executor rather than the default serial one, so the task is not
     * queued behind other AsyncTasks.
     */
    public void launchSignAgreementsTask(Context context) {
        SignAgreementsTask signAgreementsTask = new SignAgreementsTask(context);
        signAgreementsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Declared as an inner class so it can reach the activity's agreement list, progress dialog
     * and finishAgreements.
     */
    public class SignAgreementsTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context;

        public SignAgreementsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> response = null;
            try {
                Map<String, Object> contentBody = new HashMap<String, Object>();
                // The user id is sent as a string, together with an agreements list that carries
                // only each entry's type.
                contentBody.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));

                // New Agreement objects are built from the type alone, so url, name and
                // description stay null in the request body.
                ArrayList<Agreement> newAgreements = new ArrayList<>();
                for (int i = 0; i < agreements.size(); i++) {
                    newAgreements.add(new Agreement(agreements.get(i).getType()));
                }

                contentBody.put("agreements", newAgreements);

                // Any exception from the call or from parsing leaves response null, which
                // onPostExecute treats as a failure.
                String serverResponse = ServerUtilities.callServer("signAgreements", "POST", null, context, true, contentBody);
                response = ParseUtilities.parseSignAgreements(context, serverResponse);
            } catch (Exception ee) {
            }

            return response;
        }

        @Override
        protected void onPostExecute(Map<String, Object> response) {
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }

            // status stays 0 when the map has no int status; a value of another type fails the
            // cast, and that failure is caught.
            int status = 0;
            if (response != null && response.size() > 0) {
                try {
                    status = (int) response.get("status");
                } catch (Exception e) {
                }

                // Only an error code of 1 counts as success; every other code, and a null or empty
                // response, goes to Utilities.serverException with the status.
                int errorCode = Utilities.checkServerException(context, status);

                if (errorCode == 1) {
                    // Closes the screen, which onBackPressed otherwise keeps open, and then logs
                    // the signing event.
                    finishAgreements();

                    AnalyticsUtilities.logEvent(context, "Agreements User Signed");
                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, status);
            }
        }
    }

    /**
     * Finishes after running the exit transition where the platform supports it, matching the
     * scene transition used to open this screen.
     */
    public void finishAgreements() {
        ActivityCompat.finishAfterTransition(this);
    }
}
