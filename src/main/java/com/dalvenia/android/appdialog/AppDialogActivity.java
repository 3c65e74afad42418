/*
 * Shows a full-screen dialog whose content is fetched from a server, keyed by a callback string
 * passed in the launching intent. onCreate reads that string, binds the views and starts
 * GetAppDialogTask. The task's result goes to updateUI, which reveals and styles only the sections
 * the returned AppDialog enables. The main button works in two stages: the first accepted press
 * only scrolls to the bottom, and a later press either closes the screen or runs SetAppDialogTask,
 * which closes it on success. Both tasks share one progress dialog and report analytics through
 * logEvent, and the appDialog field stays null until a fetch succeeds.
 */
package com.dalvenia.android.appdialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.JsonObject;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;
import java.util.Map;

public class AppDialogActivity extends Activity {

    /**
     * Holds a reference to this activity so that anonymous listeners and the inner task classes
     * can pass it without qualifying the outer instance.
     */
    private Activity activity = this;
    private RelativeLayout backLayout;
    private ImageView backButton;
    private ScrollView scrollView;
    private RelativeLayout imagesLayout;
    private RelativeLayout imagesInnerLayout;
    private CircleRectView circleRectView;
    private TextView title;
    private TextView description;
    private RelativeLayout checkboxLayout;
    private TextView checkboxTV;
    private ImageView checkbox;
    private Button button;
    /**
     * Toggled by clickOnCheckbox and starts false to match the off icon that updateUI draws. When
     * the checkbox is required, the button only submits while this is true.
     */
    private boolean checkboxEnabled = false;
    /**
     * The first accepted button press is used only to scroll down and clears this flag, so a later
     * press is needed to act.
     */
    private boolean firstButtonClick = true;

    private MyProgressDialog myProgressDialog = null;
    /**
     * Raw callback string from the intent extra. The activity finishes in onCreate when it is
     * empty, and it is sent to the server as a JSON object.
     */
    private String serverCallback = null;
    /**
     * Null until GetAppDialogTask delivers a dialog through updateUI. While it is null, back and
     * the button both close the screen.
     */
    private AppDialog appDialog;
    /**
     * Time in milliseconds of the last accepted button press, used to drop presses that come
     * within one second of it. Starting at 0 lets the first press through.
     */
    private long lastClickTime = 0;


    //////////////////////////////////////////////public static final//////////////////////////////////////////////

    public static final int IMAGE_SIZE_PX = 220;

    ////////////////////////////////////////private void setupWindowAnimations()//////////////////////////////////////////

    private void setupWindowAnimations() {
        // Window content transitions and Slide need API 21, so older devices skip the animation
        // entirely.
        boolean sdk21orLater = Build.VERSION.SDK_INT >= 21;
        if(sdk21orLater) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                // requestFeature must run before setContentView, which is why onCreate calls this
                // method first. Any failure here is swallowed, so the activity still opens, just
                // without the slide.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {}
        }
    }

    ////////////////////////////////////////protected void onCreate(Bundle savedInstanceState)//////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the configuration from Utilities.getConfig to the base resources before the
        // layout is inflated, so resources loaded afterwards reflect it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        setupWindowAnimations();
        setContentView(R.layout.app_dialog_layout);
        Utilities.handleWindow(activity, getWindow());

        // getStringExtra yields null when the key is absent. serverCallback also stays null when
        // there are no extras at all.
        if(getIntent().getExtras() != null) {
            serverCallback = getIntent().getStringExtra("extraServerCallback");
        }
        // With no callback there is nothing to request, so the activity finishes before any view
        // is bound or any task is launched.
        if(!Utilities.isNotEmpty(serverCallback)) {
            finish();
            return;
        }
        // Created once and shared by both tasks, which check isShowing before showing or
        // dismissing it.
        myProgressDialog = new MyProgressDialog(AppDialogActivity.this, false);

        backButton = (ImageView) findViewById(R.id.backButton);
        // Tints the white hollow close icon with the primary color before setting it as the button
        // background.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this,
                IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.x_hollow_white)));
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        // updateUI only ever sets this layout to visible, and only when getCanCloseDialog()
        // returns 1.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAppDialogActivity();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        imagesLayout = (RelativeLayout) findViewById(R.id.imagesLayout);
        imagesInnerLayout = (RelativeLayout) findViewById(R.id.imagesInnerLayout);
        circleRectView = (CircleRectView) findViewById(R.id.circleRectView);
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
        checkboxLayout = (RelativeLayout) findViewById(R.id.checkboxLayout);
        checkboxTV = (TextView) findViewById(R.id.checkboxTV);
        checkbox = (ImageView) findViewById(R.id.checkbox);
        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnCheckbox(activity);
            }
        });

        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnButton();
            }
        });

        // Launched last, so that every view field is assigned before onPostExecute calls updateUI.
        launchGetAppDialogTask(activity, serverCallback);
    }

    ////////////////////////////////////////public void updateUI(Context context, AppDialog appDialog)//////////////////////////////////////////

    public void updateUI(Context context, AppDialog appDialog) {
        // The whole update sits in one catch, so an exception partway through leaves the screen
        // partly filled and does not close it.
        try {
            // A null dialog, for example when parsing produced none, closes the screen instead of
            // showing empty content.
            if(appDialog != null) {
                this.appDialog = appDialog;
            } else {
                finishAppDialogActivity();
                return;
            }
            Resources resources = getResources();
            if(appDialog.getCanCloseDialog() == 1) {
                backLayout.setVisibility(View.VISIBLE);
            }
            // The image section is shown only for a valid media URL; otherwise imagesLayout keeps
            // its layout-defined visibility.
            if(Media.isMediaUrlValid(appDialog.getMedia())) {
                imagesLayout.setVisibility(View.VISIBLE);
                Media media = appDialog.getMedia();
                Media.MediaConfiguration mediaConfiguration = media.getMediaConfiguration();
                // A missing configuration is replaced with a new default instance, so the
                // dimension checks below always have an object to work on.
                if(mediaConfiguration == null) {
                    mediaConfiguration = new Media.MediaConfiguration();
                }
                // Invalid dimensions replace both height and width, giving a 220 by 220 pixel
                // image even if only one of them was bad.
                if(!Media.MediaConfiguration.isMediaConfigurationDimensionValid(mediaConfiguration)) {
                    mediaConfiguration.setHeight(IMAGE_SIZE_PX);
                    mediaConfiguration.setWidth(IMAGE_SIZE_PX);
                }
                // -2 means "use the full screen dimension"
                if(mediaConfiguration.getHeight() == Media.MediaConfiguration.MATCH_PARENT) {
                    mediaConfiguration.setHeight(Utilities.getHeightPx(context));
                }
                if(mediaConfiguration.getWidth() == Media.MediaConfiguration.MATCH_PARENT) {
                    mediaConfiguration.setWidth(Utilities.getWidthPx(context));
                }

                // The existing layout params are changed in place and then set back at the end, so
                // that the view requests a new layout with the added rule.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imagesInnerLayout.getLayoutParams();

                // dialog gravity: 1 = center, 2 = left, 3 = right
                switch (appDialog.getGravity()) {
                    case AppDialog.GRAVITY_LEFT:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        break;

                    case AppDialog.GRAVITY_RIGHT:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        break;

                    case AppDialog.GRAVITY_CENTER:
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;

                    // An unknown gravity adds no rule, so the inner layout keeps its position from
                    // the layout file.
                    default:
                        break;
                }

                imagesInnerLayout.setLayoutParams(layoutParams);

                // The size is written straight into the view's own params, so the image box
                // matches the size Picasso resizes to below.
                circleRectView.getLayoutParams().height = mediaConfiguration.getHeight();
                circleRectView.getLayoutParams().width = mediaConfiguration.getWidth();

                switch (media.getShape()) {
                    case Media.SHAPE_CIRCLE:
                        // A circle with no radius given uses half the width; for example, a width
                        // of 220 gives a radius of 110, which rounds a square box into a full
                        // circle. A nonzero radius is used as given.
                        circleRectView.setCornerRadius(mediaConfiguration.getCornerRadius() == 0 ? mediaConfiguration.getWidth() / 2 : mediaConfiguration.getCornerRadius());
                        break;

                    default:
                        // For other shapes, -1 leaves the view's own radius untouched, and any
                        // other value, including 0, is applied.
                        if(mediaConfiguration.getCornerRadius() != -1) {
                            circleRectView.setCornerRadius(mediaConfiguration.getCornerRadius());
                        }
                        break;
                }

                // ImageUtilities supplies both the URL to load and whether cached copies may be
                // used for it.
                ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);

                // Resizes to the target box, onlyScaleDown stops smaller images from being
                // enlarged, and centerCrop fills the box by cropping the overflow.
                RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl())
                        .resize(mediaConfiguration.getWidth(), mediaConfiguration.getHeight()).onlyScaleDown().centerCrop();

                // When caching is not allowed, both policies set to NO_CACHE make Picasso skip its
                // memory and HTTP cache lookups, so the image is fetched again.
                if(!imageCache.getFromCache()) {
                    requestCreator = requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                }

                requestCreator.into(circleRectView);
            }
            // Title and description are each shown only when non-empty, and they are aligned with
            // the same gravity value used for the image.
            if(Utilities.isNotEmpty(appDialog.getTitle())) {
                title.setVisibility(View.VISIBLE);
                title.setText(appDialog.getTitle());

                switch (appDialog.getGravity()) {
                    case AppDialog.GRAVITY_LEFT:
                        title.setGravity(Gravity.LEFT);
                        break;

                    case AppDialog.GRAVITY_RIGHT:
                        title.setGravity(Gravity.RIGHT);
                        break;

                    case AppDialog.GRAVITY_CENTER:
                        title.setGravity(Gravity.CENTER);
                        break;

                    default:
                        break;
                }
            }
            if(Utilities.isNotEmpty(appDialog.getDescription())) {
                description.setVisibility(View.VISIBLE);
                description.setText(appDialog.getDescription());

                switch (appDialog.getGravity()) {
                    case AppDialog.GRAVITY_LEFT:
                        description.setGravity(Gravity.LEFT);
                        break;

                    case AppDialog.GRAVITY_RIGHT:
                        description.setGravity(Gravity.RIGHT);
                        break;

                    case AppDialog.GRAVITY_CENTER:
                        description.setGravity(Gravity.CENTER);
                        break;

                    default:
                        break;
                }
            }
            // The checkbox always starts with the off icon, in step with checkboxEnabled being
            // false.
            if(appDialog.getIsCheckboxVisible() == 1) {
                checkboxLayout.setVisibility(View.VISIBLE);
                checkbox.setImageBitmap(IconColorChanger.getBitmapByColor(resources.getColor(R.color.color_primary), context, R.drawable.checkbox_circle_off_full_white));
                // Empty checkbox text keeps the default text from the layout.
                if(Utilities.isNotEmpty(appDialog.getCheckboxText())) {
                    checkboxTV.setText(appDialog.getCheckboxText());
                }
            }
            if(appDialog.getIsButtonVisible() == 1) {
                button.setVisibility(View.VISIBLE);

                if(Utilities.isNotEmpty(appDialog.getButtonText())) {
                    button.setText(appDialog.getButtonText());
                }

                // Styles 2 and 3 select alternate backgrounds. Any other value, including 0 or 1,
                // falls through to the secondary-color default. Text colors are state lists, so
                // they change when the button is pressed.
                switch (appDialog.getButtonStyle()) {
                    case 2:
                        button.setBackgroundResource(R.drawable.color_tertiary_full_default_button_off);
                        button.setTextColor(context.getResources().getColorStateList(R.drawable.white_and_transparent));
                        break;

                    case 3:
                        button.setBackgroundResource(R.drawable.very_medium_light_gray_full_rectangle_button_off);
                        button.setTextColor(context.getResources().getColorStateList(R.drawable.color_primary_and_transparent));
                        break;

                    default:
                        button.setBackgroundResource(R.drawable.color_secondary_full_default_button_off);
                        button.setTextColor(context.getResources().getColorStateList(R.drawable.white_and_transparent));
                        break;
                }
            }
        } catch (Exception e) {}
    }

    ////////////////////////////////////////public void clickOnCheckbox(Context context)//////////////////////////////////////////

    public void clickOnCheckbox(Context context) {
        // The icon is chosen from the state before the flip. For example, while false it draws the
        // on icon and then becomes true.
        try {
            Resources resources = getResources();
            if(checkboxEnabled) {
                checkbox.setImageBitmap(IconColorChanger.getBitmapByColor(resources.getColor(R.color.color_primary), context, R.drawable.checkbox_circle_off_full_white));
            } else {
                checkbox.setImageBitmap(IconColorChanger.getBitmapByColor(resources.getColor(R.color.color_primary), context, R.drawable.checkbox_circle_on_full_white));
            }
            checkboxEnabled = !checkboxEnabled;
        } catch (Exception e) {}
    }

    ////////////////////////////////////////public void clickOnButton()//////////////////////////////////////////

    public void clickOnButton() {
        // Presses within 1000 ms of the last accepted one are ignored completely, including the
        // scroll stage.
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            if(appDialog != null) {
                if(firstButtonClick) {
                    firstButtonClick = false;
                    scrollDown();
                } else {
                    // Submission is allowed when the checkbox is hidden (0) or ticked. Any other
                    // visibility value requires checkboxEnabled, or else an alert is shown and the
                    // screen stays open.
                    if(appDialog.getIsCheckboxVisible() == 0 || checkboxEnabled) {
                        // Uses the dialog's own callback rather than the intent's. If the call is
                        // disabled or that callback is empty, the screen simply closes.
                        if(appDialog.getCallServer() == 1) {
                            if(Utilities.isNotEmpty(appDialog.getServerCallback())) {
                                launchSetAppDialogTask(activity, appDialog.getServerCallback());
                            } else {
                                finishAppDialogActivity();
                            }
                        } else {
                            finishAppDialogActivity();
                        }
                    } else {
                        formNotCompletedCrouton(activity);
                    }
                }
            } else {
                // A press before a dialog has loaded, or after a failed fetch, just closes the
                // screen.
                finishAppDialogActivity();
            }
        }
    }

    ////////////////////////////////////////public void scrollDown()//////////////////////////////////////////

    public void scrollDown() {
        try {
            // Posting defers the scroll until after the queued layout work, so fullScroll sees the
            // current content height.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } catch (Exception e) {}
    }

    ////////////////////////////////////////public void formNotCompletedCrouton(Activity activity)//////////////////////////////////////////

    public void formNotCompletedCrouton(Activity activity) {
        try {
            MiniCrouton miniCrouton = new MiniCrouton();
            miniCrouton.setDuration(MiniCrouton.DURATION_DEFAULT);
            // Shows the checkbox alert text as a short crouton with the default duration.
            miniCrouton.setText(getString(R.string.app_dialog_checkbox_alert));
            Utilities.showCroutonAlert(activity, miniCrouton);
        } catch (Exception e) {}
    }

    ////////////////////////////////////////public void launchGetAppDialogTask(Context context, String serverCallback)//////////////////////////////////////////

    public void launchGetAppDialogTask(Context context, String serverCallback) {
        GetAppDialogTask getAppDialogTask = new GetAppDialogTask(context, serverCallback);
        // THREAD_POOL_EXECUTOR lets the task run in parallel rather than on AsyncTask's default
        // serial executor.
        getAppDialogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    ////////////////////////////////////////public void launchSetAppDialogTask(Context context, String serverCallback)//////////////////////////////////////////

    public void launchSetAppDialogTask(Context context, String serverCallback) {
        SetAppDialogTask setAppDialogTask = new SetAppDialogTask(context, serverCallback);
        // Runs on the same parallel executor as the fetch task.
        setAppDialogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    ////////////////////////////////////////public void logEvent(Context context, boolean get, String serverCallback)//////////////////////////////////////////

    public void logEvent(Context context, boolean get, String serverCallback) {
        try {
            // Without a callback no event is logged at all.
            if(!Utilities.isNotEmpty(serverCallback)) {
                return;
            }
            Map<String, Object> params = null;
            try {
                // The callback is lowercased before parsing, so its keys are matched regardless of
                // case. A missing or non-numeric "type" throws before params is created, which
                // leaves it null and logs the event without parameters.
                JsonObject jsonObject = ServerUtilities.stringToJsonObject(serverCallback.toLowerCase());
                if(jsonObject != null) {
                    int type = jsonObject.get("type").getAsInt();
                    params = new HashMap<String, Object>();
                    try {
                        params.put("type", type);
                    } catch (Exception e) {}
                }
            } catch (Exception e) {}
            // true logs the "Get App Dialog" event and false logs "Set App Dialog", each with the
            // type parameter when one was parsed.
            if(get) {
                if(params == null) {
                    AnalyticsUtilities.logEvent(context, "Get App Dialog");
                } else {
                    AnalyticsUtilities.logEvent(context, "Get App Dialog", params);
                }
            } else {
                if(params == null) {
                    AnalyticsUtilities.logEvent(context, "Set App Dialog");
                } else {
                    AnalyticsUtilities.logEvent(context, "Set App Dialog", params);
                }
            }
        } catch (Exception e) {}
    }

    ////////////////////////////////////////public void onBackPressed()//////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // While no dialog is loaded, back always closes the screen. Once one is loaded, back is
        // ignored unless getCanCloseDialog() returns 1.
        if(appDialog == null || appDialog.getCanCloseDialog() == 1) {
            finishAppDialogActivity();
        }
    }

    ////////////////////////////////////////public void finishAppDialogActivity()//////////////////////////////////////////

    public void finishAppDialogActivity() {
        // Plays the window's exit transition where the platform supports it before the activity
        // finishes.
        ActivityCompat.finishAfterTransition(this);
    }

    //////////////////////////////////////////////GetAppDialogTask//////////////////////////////////////////////

    public class GetAppDialogTask extends AsyncTask<Void, Void, Map<String, Object>> {

        /**
         * Keeps its own copy of the callback passed at launch rather than reading the activity
         * field.
         */
        private String serverCallback;
        private Context context;

        public GetAppDialogTask(Context context, String serverCallback) {
            this.context = context;
            this.serverCallback = serverCallback;
        }

        @Override
        protected void onPreExecute() {
            // Shows the shared progress dialog only if it is not already showing.
            if(myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... urls) {
            Map<String, Object> map = null;
            try {
                Map<String, Object> params = new HashMap<String, Object>();
                // Sends the stored user id as a string, and the callback parsed into a JSON object
                // rather than as raw text.
                params.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                params.put("serverCallback", ServerUtilities.stringToJsonObject(serverCallback));
                // Runs on a background thread. Any exception leaves map null, which onPostExecute
                // reports as an error with status 0.
                String appDialogString = ServerUtilities.callServerObject("getAppDialog", "POST", params, context);
                map = ParseUtilities.parseGetAppDialog(context, appDialogString);
            } catch (Exception e) {}
            return map;
        }
        @Override
        protected void onPostExecute(Map<String, Object> map) {
            // The progress dialog is dismissed before the result is handled, on both success and
            // error paths.
            if(myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
            // Status stays 0 when the map has no status entry or it is not an Integer, because the
            // failed cast is caught.
            int status = 0;
            if(map != null && map.size() > 0) {
                try {
                    status = (int)map.get("status");
                } catch (Exception e) {}
                // A result of 1 from checkServerException counts as success; every other status
                // goes to serverException.
                if(Utilities.checkServerException(context, status) == 1) {
                    try {
                        AppDialog appDialog = (AppDialog)map.get("appDialog");
                        // The event is logged only after updateUI returns; an exception in this
                        // block skips the logging.
                        updateUI(activity, appDialog);
                        logEvent(activity, true, serverCallback);
                    } catch (Exception e) {}
                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, status);
            }
        }
    }

    //////////////////////////////////////////////SetAppDialogTask//////////////////////////////////////////////

    public class SetAppDialogTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private String serverCallback;
        private Context context;

        public SetAppDialogTask(Context context, String serverCallback) {
            this.context = context;
            this.serverCallback = serverCallback;
        }

        @Override
        protected void onPreExecute() {
            // Logged before the request is made, so the event is recorded even when the call
            // fails.
            logEvent(activity, false, serverCallback);
            if(myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... urls) {
            Map<String, Object> map = null;
            try {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                // Builds the same request shape as the fetch task, but with the callback taken
                // from the loaded dialog.
                params.put("serverCallback", ServerUtilities.stringToJsonObject(serverCallback));
                String setAppDialogString = ServerUtilities.callServerObject("setAppDialog", "POST", params, context);
                map = ParseUtilities.parseSetAppDialog(context, setAppDialogString);
                // Sleeps 500 ms after parsing, which keeps the progress dialog up at least that
                // long after the response. If the sleep is interrupted, the parsed map is still
                // returned.
                Thread.sleep(500);
            } catch (Exception e) {}
            return map;
        }
        @Override
        protected void onPostExecute(Map<String, Object> map) {
            if(myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
            int status = 0;
            if(map != null && map.size() > 0) {
                try {
                    status = (int)map.get("status");
                } catch (Exception e) {}
                // On success the screen closes. On failure it stays open, so the user can press
                // the button again.
                if(Utilities.checkServerException(context, status) == 1) {
                    finishAppDialogActivity();
                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, status);
            }
        }
    }

}
