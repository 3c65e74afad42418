/*
 * Collects the free-text body of a report about a target already carried in a Report object, and
 * posts it to the server. onCreate builds the header, which has a close button and a send button,
 * and the text field. Every edit calls updateUI, which enables send only when the trimmed text is
 * not empty. A send tap copies the text into the shared report field and starts SetReportTask.
 * That task shows the progress dialog, posts on a thread-pool thread, and on success closes the
 * screen through finishReportActivity, the same exit that back and the close button use.
 */
package com.dalvenia.android.report;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Report;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class ReportActivity extends Activity
{
    /**
     * Kept so the anonymous listeners and the inner task can refer to this Activity without a
     * qualified this.
     */
    private Activity activity;
    private RelativeLayout backLayout;
    private ImageView backButton;
    private TextView save;


    private TextView screenTitle;
    private TextView screenText;

    private EditText reportText;

    /**
     * Created in onCreate; the task shows it before posting and dismisses it when the result
     * arrives.
     */
    private MyProgressDialog myProgressDialog = null;
    /**
     * Starts as the empty Report made in the constructor and is replaced by the "extraReport"
     * intent extra whenever the intent has any extras; the send handler fills in its text.
     */
    private Report report;

    /**
     * Time of the last accepted send tap, used to drop taps that come within one second of it.
     */
    private long lastClickTime = 0;

    public ReportActivity()
    {
        activity = this;
        report = new Report();
    }

    /**
     * Only on Lollipop and later, asks for activity transitions and slides the screen in from the
     * bottom, with no reenter transition; any exception leaves the default window animation in
     * place.
     */
    private void setupWindowAnimations()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            }
            catch (Exception e)
            {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Applies the configuration from Utilities.getConfig to the base resources before any
        // string is loaded, so the getString calls below read from it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        // Runs before setContentView because Window.requestFeature must be called before content
        // is added.
        setupWindowAnimations();

        setContentView(R.layout.report_layout);

        Utilities.handleWindow(activity, getWindow());

        if (getIntent().getExtras() != null)
        {
            report = getIntent().getParcelableExtra("extraReport");
        }

        myProgressDialog = new MyProgressDialog(this, false);

        View headerView = (View) findViewById(R.id.barHeaderLayout);

        TextView title = (TextView) headerView.findViewById(R.id.title);
        title.setText(getString(R.string.reporting));

        TextView subTitle = (TextView) headerView.findViewById(R.id.subTitle);
        subTitle.setText(getString(R.string.let_us_know));

        backButton = headerView.findViewById(R.id.backButton);
        // The close icon is the white cross drawable recolored to the primary color.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.x_hollow_white)));

        backLayout = headerView.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishReportActivity();
            }
        });

        save = (TextView) headerView.findViewById(R.id.barButton);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                long currentClickTime = System.currentTimeMillis();
                // Only accepted taps move lastClickTime. Example: taps at 5000 ms and 5600 ms, and
                // the second is dropped because 600 is not over 1000; a tap at 6100 ms is
                // accepted.
                if (currentClickTime - lastClickTime > 1000)
                {
                    lastClickTime = currentClickTime;

                    try
                    {
                        // Sends only when neither target field is -1 and the text is not empty;
                        // otherwise the tap does nothing. This check uses the untrimmed text,
                        // while updateUI trims.
                        if (report.getTargetId() != -1 && report.getTargetType() != -1 && Utilities.isNotEmpty(reportText.getText().toString()))
                        {
                            report.setText(reportText.getText().toString());
                            launchSetReportTask(activity, report);
                        }
                    }
                    catch (Exception e)
                    {
                        Utilities.logCat("save", e);
                    }
                }
            }
        });

        reportText = (EditText) findViewById(R.id.reportText);
        reportText.setHint(getString(R.string.i_am_reporting));
        reportText.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                updateUI();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        // The white background set here is switched to transparent in finishReportActivity just
        // before the activity finishes.
        try
        {
            getWindow().getDecorView().setBackgroundResource(R.color.white);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Decides from the trimmed text. For example, "   " trims to empty, so send is disabled and
     * turns light gray; any visible character enables it with the color state list.
     */
    public void updateUI()
    {
        if (Utilities.isNotEmpty(reportText.getText().toString().trim()))
        {
            save.setEnabled(true);
            save.setTextColor(getResources().getColorStateList(R.drawable.color_primary_and_transparent));
        }
        else
        {
            save.setEnabled(false);
            save.setTextColor(getResources().getColor(R.color.light_gray));
        }
    }

    /**
     * Runs on the shared thread pool rather than the default serial executor, so the post does not
     * wait behind other queued AsyncTasks.
     */
    public void launchSetReportTask(Context context, Report report)
    {
        SetReportTask setReportTask = new SetReportTask(context, report);
        setReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Declared as an inner class so it can reach the enclosing activity's progress dialog and
     * finishReportActivity.
     */
    public class SetReportTask extends AsyncTask<Void, Void, Map<String, Object>>
    {
        private Context context;
        private Report report;

        public SetReportTask(Context context, Report report)
        {
            this.context = context;
            this.report = report;
        }

        @Override
        protected void onPreExecute()
        {
            // Shows the dialog only if it is not already showing.
            if (myProgressDialog != null && !myProgressDialog.isShowing())
            {
                myProgressDialog.show();
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params)
        {
            // Stays null if the server call or the parsing throws; onPostExecute treats null the
            // same as an empty map.
            Map<String, Object> result = null;
            try
            {
                String response;
                // Every value goes as a string; the user id is read from shared preferences at
                // send time.
                Map<String, String> postDataParams = new HashMap<String, String>();
                postDataParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                postDataParams.put("targetId", String.valueOf(report.getTargetId()));
                postDataParams.put("targetType", String.valueOf(report.getTargetType()));
                postDataParams.put("text", String.valueOf(report.getText()));
                // Hashtag reports (target type 3) go to their own endpoint
                if (report.getTargetType() != 3)
                {
                    response = ServerUtilities.callServer("setReport", "POST", postDataParams, context);
                    result = ParseUtilities.parseSetReport(context, response);
                }
                else
                {
                    response = ServerUtilities.callServer("setHashtagReport", "POST", postDataParams, context);
                    result = ParseUtilities.parseSetHashtagReport(context, response);
                }
            }
            catch (Exception e)
            {

            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result)
        {
            if (myProgressDialog != null && myProgressDialog.isShowing())
            {
                myProgressDialog.dismiss();
            }
            // Defaults to 0, which is also the value used when no result came back or "status"
            // cannot be read as an Integer.
            int status = 0;
            if (result != null && result.size() > 0)
            {
                try
                {
                    status = (Integer) result.get("status");
                }
                catch (Exception e)
                {
                }
                // Only a value of 1 from checkServerException closes the screen. Any other value
                // passes the status to serverException; a null or empty result passes 0.
                if (Utilities.checkServerException(context, status) == 1)
                {
                    finishReportActivity();
                }
                else
                {
                    Utilities.serverException(context, status);
                }
            }
            else
            {
                Utilities.serverException(context, 0);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        finishReportActivity();
    }

    /**
     * Clears the white decor background set in onCreate, then finishes with the exit transition; a
     * failure while clearing the background does not stop the finish.
     */
    public void finishReportActivity()
    {
        try
        {
            activity.getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        }
        catch (Exception e)
        {

        }
        ActivityCompat.finishAfterTransition(activity);
    }
}
