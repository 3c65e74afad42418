/*
 * Lets the signed-in user rate and write a review about the MiniUser passed in "extraMiniUser".
 * onCreate checks the extra, wires the header buttons, the text limit from Configuration and the
 * rating bar, then starts GetReviewTask. That task's result goes through afterGetReview into the
 * shared review field and the widgets. updateUI shows the text box and keyboard only once a score
 * is set, and enables save only for non-blank text. A debounced save fills the same review object
 * and sends it with SetReviewTask, which finishes with RESULT_OK on success; back finishes with
 * RESULT_CANCELED.
 */
package com.dalvenia.android.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.ui.CustomRatingBar;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class WriteReview extends Activity {

    private Activity activity = this;
    private EditText reviewText;
    private MiniUser miniUser = null;
    private CustomRatingBar ratingBar = null;
    /**
     * Starts empty and is replaced by the server's review when one exists, so a save fills in and
     * sends that same object.
     */
    private Review review = new Review();
    private MyProgressDialog myProgressDialog = null;
    private RelativeLayout backLayout;
    private ImageView backButton;
    private TextView save, screenTitle;
    /**
     * Default cap, overwritten in onCreate by the configured review length; used by both the input
     * filter and the save check.
     */
    private int limitCounter = 500;
    private long lastClickTime = 0;

    /**
     * A save click counts only if more than this many milliseconds have passed since the last
     * accepted one.
     */
    private static final long MIN_CLICK_INTERVAL = 1000;

    /**
     * Runs before setContentView because Android requires requestFeature to be called before
     * content is added. The content slides in from the bottom, and the reenter transition is
     * cleared.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try{
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            }
            catch(Exception e){}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before the layout is inflated so that views and later getString calls use the
        // updated resources.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        setupWindowAnimations();

        setContentView(R.layout.write_review_layout);

        Utilities.handleWindow(activity, getWindow());

        // A missing extras bundle, a null MiniUser or an id of -1 closes the screen as canceled.
        // The return is needed because the code below dereferences miniUser.
        if(getIntent().getExtras() != null){
            miniUser = getIntent().getParcelableExtra("extraMiniUser");
            if(miniUser == null || miniUser.getId() == -1){
                finishWriteReview(false);
                return;
            }
        }
        else{
            finishWriteReview(false);
            return;
        }

        // Only the first name is passed, with null for the second name part.
        String miniUserFullName = Utilities.getFullName(this, miniUser.getFirstName(), null);

        myProgressDialog = new MyProgressDialog(this, false);

        View barHeaderLayout = findViewById(R.id.barHeaderLayout);

        screenTitle = (TextView) barHeaderLayout.findViewById(R.id.title);
        if(Utilities.isNotEmpty(miniUserFullName)) {
            screenTitle.setText(getString(R.string.write_a_review_about) + " " + miniUserFullName);
        }

        backButton = (ImageView) barHeaderLayout.findViewById(R.id.backButton);
        // The close icon is recoloured with color_primary before it is set as the back button's
        // background.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(
                this,
                IconColorChanger.getBitmapByColor(
                        getResources().getColor(R.color.color_primary),
                        this,
                        R.drawable.x_hollow_white)));

        backLayout = (RelativeLayout) barHeaderLayout.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        save = (TextView) barHeaderLayout.findViewById(R.id.barButton);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long currentTime = System.currentTimeMillis();
                // two calls nearly at the same time, discard this one
                if ((currentTime - lastClickTime) > MIN_CLICK_INTERVAL) {
                    // The time is stored before the length check, so even a rejected over-length
                    // attempt blocks clicks for the next 1000 ms. For example, clicks at 5000 and
                    // 5800 ms: the second is dropped because 800 is not more than 1000.
                    lastClickTime = currentTime; // update click time

                    try {
                        // If the text exceeds limitCounter by Utilities.getLength, the click does
                        // nothing and gives no message.
                        if(Utilities.getLength(reviewText.getText().toString()) <= limitCounter) {
                            review.setTargetId(miniUser.getId());
                            review.setText(reviewText.getText().toString());
                            // The score is clamped to the bar's maximum before it is stored, and
                            // the int cast drops any fractional part.
                            if ((int) ratingBar.getScore() > ratingBar.getMaxStars()) ratingBar.setScore(ratingBar.getMaxStars());
                            review.setRating((int)ratingBar.getScore());
                            launchSetReviewTask(WriteReview.this, review);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        reviewText = (EditText) findViewById(R.id.reviewText);

        // Falls back to a fresh Configuration when none is stored, so limitCounter takes that
        // object's default review length.
        Configuration configuration = MySharedPreferences.getConfiguration(this);
        if(configuration == null){
            configuration = new Configuration();
        }
        limitCounter = configuration.getReviewLength();

        InputFilter[] filters = new InputFilter[1];
        // Caps input at limitCounter characters as the user types; the save handler checks the
        // length again separately.
        filters[0] = new InputFilter.LengthFilter(limitCounter);
        reviewText.setFilters(filters);

        // Each edit re-runs updateUI, so the save button enables and disables live as the text
        // becomes blank or non-blank.
        reviewText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                updateUI();
            }
            public void beforeTextChanged(CharSequence s,int start,int count,int after){}
            public void onTextChanged(CharSequence s,int start,int before, int count){
            }
        });

        if(Utilities.isNotEmpty(miniUserFullName)) {
            reviewText.setHint(getString(R.string.tell_people_what_you_think_about) + " " + miniUserFullName);
        }

        ratingBar = (CustomRatingBar) findViewById(R.id.ratingBar);
        ratingBar.setStyle(CustomRatingBar.STYLE_TERTIARY);
        // Lifting the finger from the rating bar re-runs updateUI, which can reveal or hide the
        // text box.
        ratingBar.setOnActionUpListener(new CustomRatingBar.OnActionUpListener() {
            @Override
            public void onActionUp() {
                updateUI();
            }
        });

        // Sets the initial visibility and save state from the rating bar's starting score, before
        // any server data arrives.
        updateUI();

        try {
            // White while open; finishWriteReview switches the background to transparent before
            // the exit transition.
            getWindow().getDecorView().setBackgroundResource(R.color.white);
        }
        catch(Exception e){}

        // Started last, after every widget exists, because afterGetReview writes into ratingBar
        // and reviewText.
        launchGetReviewTask(this);

    }

    /**
     * A null review means none came back, and the empty review and widgets stay as they are.
     * Otherwise the fetched review becomes the one later saved. Its text is copied only if
     * non-empty. setText also fires afterTextChanged, so updateUI runs again.
     */
    public void afterGetReview(Review review){

        if(review != null) {

            this.review = review;

            if (ratingBar != null)
                ratingBar.setScore((int) review.getRating());

            if (reviewText != null && Utilities.isNotEmpty(review.getText())) {
                reviewText.setText(review.getText());
            }

            updateUI();
        }

    }

    public void updateUI(){

        // With a score above zero the text box shows and the keyboard is requested on every call,
        // including each keystroke. Save is enabled only for text that is not blank after
        // trimming.
        if(ratingBar.getScore() > 0){
            reviewText.setVisibility(View.VISIBLE);
            showSoftKeyboard(true, reviewText);
            if(Utilities.isNotEmpty(reviewText.getText().toString().trim())){
                save.setEnabled(true);
                save.setTextColor(getResources().getColorStateList(R.drawable.color_primary_and_transparent));
            }
            else{
                save.setEnabled(false);
                save.setTextColor(getResources().getColor(R.color.light_gray));
            }
        }
        else{
            showSoftKeyboard(false, reviewText);
            reviewText.setVisibility(View.INVISIBLE);
            save.setEnabled(false);
            save.setTextColor(getResources().getColor(R.color.light_gray));
        }

    }

    /**
     * When showing, focus must succeed first. If showSoftInput returns false, the window's soft
     * input mode is set to visible instead. Hiding uses HIDE_IMPLICIT_ONLY, so a keyboard the user
     * opened explicitly can stay open.
     */
    public void showSoftKeyboard(final boolean flag, final View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            if (flag) {
                if(view.requestFocus())
                    if(!imm.showSoftInput(view,InputMethodManager.SHOW_IMPLICIT)){
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
            } else {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
        catch(Exception e){}
    }

    public void launchGetReviewTask(Context context){
        GetReviewTask getReviewTask = new GetReviewTask(context);
        // The thread pool executor lets this run in parallel with other AsyncTasks rather than on
        // the default serial queue.
        getReviewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void launchSetReviewTask(Context context, Review review){
        SetReviewTask setReviewTask = new SetReviewTask(context, review);
        setReviewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Back always finishes as canceled and sends nothing, even after edits.
     */
    public void onBackPressed(){
        finishWriteReview(false);
    }

    /**
     * true sets RESULT_OK and false sets RESULT_CANCELED, each with an empty intent.
     * finishAfterTransition plays the exit transition where supported and otherwise simply
     * finishes.
     */
    public void finishWriteReview(boolean flag){

        try {
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        }
        catch(Exception e){}

        Intent intent = new Intent();
        if (flag) {
            setResult(RESULT_OK, intent);
        }
        else {
            setResult(RESULT_CANCELED, intent);
        }

        ActivityCompat.finishAfterTransition(WriteReview.this);

    }



    // GetReviewTask
    public class GetReviewTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;

        public GetReviewTask(Context context){
            this.context = context;
        }

        protected void onPreExecute(){
            if(myProgressDialog != null && !myProgressDialog.isShowing()) myProgressDialog.show();
        }

        @Override
        protected Object[] doInBackground(Void... params) {

            // Stays {null, null} if the call or the parse throws; onPostExecute then passes null
            // to afterGetReview, which does nothing.
            Object[] object = {null, null};

            try {
                String serverResponse;
                Map<String, String> inputs = new HashMap<>();
                inputs.put("userId", MySharedPreferences.getUserId(context) + "");
                inputs.put("targetId", miniUser.getId() + "");
                // The target type is fixed at 1 here, while SetReviewTask sends
                // review.getTargetType().
                inputs.put("targetType", 1 + "");

                serverResponse = ServerUtilities.callServer("getReview", "GET", inputs, context);

                object = ParseUtilities.parseGetReview(context, serverResponse);
            }
            catch(Exception e){
                Utilities.logCat("Exception", e);
            }

            return object;
        }

        protected void onPostExecute(Object[] object) {

            if(myProgressDialog != null && myProgressDialog.isShowing()) myProgressDialog.dismiss();

            if(object != null && object.length > 0){
                String text = null;
                Review review = null;
                try{
                    text = (String) object[0];
                }
                catch(Exception e){}

                try{
                    // Index 1 holds the Review; if the cast fails, afterGetReview is skipped.
                    review = (Review) object[1];
                    afterGetReview(review);
                }
                catch(Exception e){}

            }
        }

    }



    // SetReviewTask
    public class SetReviewTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context;
        private Review review;

        public SetReviewTask(Context context, Review review){
            this.context = context;
            this.review = review;
        }

        protected void onPreExecute(){
            if(myProgressDialog != null && !myProgressDialog.isShowing()) myProgressDialog.show();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {

            // Stays null on any exception, and onPostExecute then reports serverException with
            // status 0.
            Map<String, Object> map = null;

            try {
                String serverResponse;

                Map<String, String> inputs = new HashMap<>();
                inputs.put("userId", MySharedPreferences.getUserId(context) + "");
                inputs.put("targetId", review.getTargetId() + "");
                inputs.put("targetType", review.getTargetType() + "");
                inputs.put("rating", ((int) review.getRating()) + "");
                inputs.put("text", review.getText() + "");
                serverResponse = ServerUtilities.callServer("setReview", "POST", inputs, context);

                map = ParseUtilities.parseSetReview(context, serverResponse);

            }
            catch(Exception e){}

            return map;
        }

        protected void onPostExecute(Map<String, Object> map) {

            if(myProgressDialog != null && myProgressDialog.isShowing()) myProgressDialog.dismiss();

            if(map != null && map.size() > 0) {

                int status = 0;

                try {
                    // A missing or non-integer status fails the unboxing cast, and the exception
                    // is caught, leaving status at 0.
                    status = (int) map.get("status");
                }
                catch(Exception e){}

                // A return value of 1 counts as success: it logs the analytics event and closes
                // with RESULT_OK. Any other value passes the status to serverException and keeps
                // the screen open.
                if (Utilities.checkServerException(context, status) == 1) {

                    AnalyticsUtilities.logEvent(context, "New User Review");

                    finishWriteReview(true);

                }
                else {
                    Utilities.serverException(context, status);
                }
            }
            else{
                Utilities.serverException(context, 0);
            }

        }

    }

}
