/*
 * Shows the comments of a story in a list, loads them page by page from the server and lets the
 * user post new ones. onCreate reads the caller mode and target object from the intent, themes the
 * window and views, and backs the list adapter with the shared data list. Scrolling to the very
 * top triggers the next, older page, and GetStoryCommentsTask prepends each page it receives.
 * Sending a comment appends it locally first, then SetStoryCommentTask posts it and, on success,
 * bumps the story statistics and the count in the title. The fields loading, globalPage,
 * previousTotal and callNextPage coordinate paging between the scroll listener and the fetch task,
 * and only caller mode 3 (a Story) is handled.
 */
package com.dalvenia.android.comments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Statistics;
import com.dalvenia.android.stories.StoriesUtilities;
import com.dalvenia.android.stories.Story;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Comments extends FragmentActivity {
    private Activity activity = this; // context
    private Context context = this; // context

    private MultiAdapter adapter = null;
    /**
     * The adapter receives this same list in onCreate, so adding or clearing items and then
     * calling notifyDataSetChanged refreshes the rows.
     */
    public ArrayList<MultiObject> data = null;

    /**
     * Paging state. loading is true while a scroll-triggered page is in flight, and globalPage is
     * the 1-based page that the next fetch asks for.
     */
    private boolean loading = false;
    private int globalPage = 1;
    /**
     * previousTotal is the list size after the last completed page. callNextPage is 1 while the
     * server reports more pages, and any other value stops scroll paging.
     */
    private int previousTotal = 0;
    private int callNextPage = 0;

    /**
     * Mode 3 means object is a Story. It is the only mode that the launch methods and the send
     * handler act on.
     */
    private int calledFrom = 3;
    private Object object = null;
    /**
     * Mirrors the count shown in the title, so that a successful post can increase it by one.
     */
    private int numOfCommentsLocal = 0;

    private View emptyLayout;

    private ListView listView;
    private SwipeRefreshLayout swipeLayout;
    private LinearLayout commentCompose;
    private EditText inputComment;
    private ImageView sendIV;

    private RelativeLayout backLayout;
    private ImageView backButton;
    private RelativeLayout titleLayout;
    private TextView firstLine;

    /**
     * Mode 2 is treated as the dark theme wherever colors and backgrounds are chosen.
     */
    private int themeMode = 1;

    /**
     * Requests content transitions and a slide-in from the bottom on Lollipop and later.
     * requestFeature must run before setContentView, which is why onCreate calls this first. Any
     * exception is swallowed, leaving the default window animation.
     */
    private void setupWindowAnimations() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // refresh configuration
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        // Must stay before setContentView, because window features cannot be requested once
        // content is set.
        setupWindowAnimations();

        setContentView(R.layout.comments_layout);

        if (getIntent().getExtras() != null) {
            // Without extras, calledFrom stays 3 and object stays null.
            calledFrom = getIntent().getIntExtra("extraCalledFrom", 3);
            object = getIntent().getParcelableExtra("extraObject");
            // In case, there is no object then exit the activity, since there is nothing to be retrieved
            if (object == null) {
                // finish() only schedules the close. The rest of onCreate still runs and still
                // builds the views.
                finish();
            }
        }

        themeMode = MySharedPreferences.getThemeMode(activity);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.black));

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // To make the status bar icon color is clear (default color)
                View decorView = getWindow().getDecorView();
                // Clearing all flags keeps the status bar icons light on the black bar. The call
                // on the next branch replaces the flags rather than adding to them, so only the
                // light navigation bar flag ends up set.
                decorView.setSystemUiVisibility(0);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Dark navigation bar icons outside night mode
                    if (themeMode != 2) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }

                    getWindow().setNavigationBarColor(activity.getResources().getColor(themeMode == 2 ? R.color.dark_mode_primary : R.color.white));
                }
            }
        }

        // Back Button
        backButton = findViewById(R.id.backButton);
        // The close icon is tinted with theme color index 4, the same tint used for the send icon.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(Utilities.getThemeColorByMode(activity, themeMode, 4), this, R.drawable.x_hollow_white)));

        backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishComments();
            }
        });

        emptyLayout = findViewById(R.id.emptyLayout);

        RelativeLayout closeLayout = findViewById(R.id.closeLayout);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishComments();
            }
        });

        titleLayout = findViewById(R.id.titleLayout);

        firstLine = findViewById(R.id.firstLine);
        firstLine.setTextColor(Utilities.getThemeColorByMode(activity, themeMode, 2));

        emptyLayout = findViewById(R.id.emptyLayout);

        // Set up the SwipeRefreshLayout
        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.color_primary);

        // to prevent the pull down
        swipeLayout.setEnabled(false);

        data = new ArrayList<MultiObject>();

        listView = findViewById(R.id.listView);

        // Create the adapter to converts the array to views
        adapter = new MultiAdapter(activity, data, listView);

        // Attach the listener to the AdapterView onCreate
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Fires on every scroll, but a new page is requested only when the list sits exactly
            // at its top, no request is pending and the server reported more pages.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;

                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;

                    // the list is scrolled to its very top
                    boolean enable = firstItemVisible && topOfFirstItemVisible;

                    // Clears loading once the prepended page has grown the list. For example, with
                    // 20 rows and previousTotal 0, a scroll to the top sets loading, raises
                    // globalPage to 2 and fetches. When 20 older rows arrive, totalItemCount 40 >
                    // 0 clears loading and stores 40.
                    if (loading == true) {
                        if (totalItemCount > previousTotal && callNextPage == 1) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    // Load the next (older) page when reaching the top
                    if (enable && (!loading) && callNextPage == 1) {
                        loading = true;

                        // The page number is increased before launching, because the task reads
                        // globalPage when it runs. onPostExecute undoes the increase if that page
                        // fails.
                        globalPage++;
                        launchGetTask(activity);
                    }
                }
            }
        });

        listView.setAdapter(adapter);

        commentCompose = findViewById(R.id.commentCompose);
        inputComment = findViewById(R.id.inputComment);
        sendIV = findViewById(R.id.sendIV);
        sendIV.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(Utilities.getThemeColorByMode(activity, themeMode, 4), this, R.drawable.send_full_white)));
        sendIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOnSend(activity, inputComment.getText().toString());
            }
        });

        // Must run after the views above are found, since updateUI uses titleLayout, swipeLayout,
        // commentCompose and inputComment.
        updateUI();

        // Get First page
        launchGetTask(activity);
    }


    /**
     * Applies the background drawables for light or dark mode plus theme colors to the title, the
     * spinner, the compose bar and the input field.
     */
    public void updateUI() {
        if (themeMode != 2) {
            titleLayout.setBackgroundResource(R.drawable.list_row_top_seperate_bg);
            inputComment.setBackgroundResource(R.drawable.comment_input_bg);
        } else {
            titleLayout.setBackgroundResource(R.drawable.list_row_top_seperate_bg_dark_mode);
            inputComment.setBackgroundResource(R.drawable.comment_input_bg_dark_mode);
        }

        swipeLayout.setBackgroundColor(Utilities.getThemeColorByMode(activity, themeMode, 1));
        swipeLayout.setColorSchemeColors(Utilities.getThemeColorByMode(activity, themeMode, 8));
        swipeLayout.setProgressBackgroundColorSchemeColor(Utilities.getThemeColorByMode(activity, themeMode, 9));

        commentCompose.setBackgroundColor(Utilities.getThemeColorByMode(activity, themeMode, 1));
        inputComment.setTextColor(Utilities.getThemeColorByMode(activity, themeMode, 2));
        inputComment.setHintTextColor(Utilities.getThemeColorByMode(activity, themeMode, 7));
    }

    /**
     * Shows the comment at once, then posts it. The local item is appended at the end, because
     * older pages are prepended, so the newest comments stay at the bottom. Nothing happens unless
     * the text passes Utilities.isNotEmpty, an object exists and the mode is 3. Any exception is
     * swallowed.
     */
    public void clickOnSend(Context context, String text) {
        try {
            if (object != null && Utilities.isNotEmpty(text) && calledFrom == 3) {
                Story story = (Story) object;

                // Only the publisher, created time, text, story id and target type are set. The id
                // stays -1 because no server id is known yet.
                Comment comment = new Comment().setPublisher(MySharedPreferences.getMiniUser(context)).setCreatedDate(System.currentTimeMillis()).setText(text).setTargetId(story.getId()).setTargetType(3);

                if (adapter != null && data != null) {
                    MultiObject multiObject = new MultiObject().setType(0).setDataType(7).setObject(comment);

                    data.add(multiObject);

                    // Add empty view if there is no data
                    setEmptyView(context);

                    // Re-checks whether the rows now overflow the window, so that the new bottom
                    // row stays in view.
                    updateStackFromBottom(listView);

                    // Manage run animation while setRunEnterAnimationBlocked
                    adapter.setRunEnterAnimationBlocked(false);

                    adapter.notifyDataSetChanged();
                }

                if (comment != null) {
                    launchSetTask(context, comment);
                }

                if (inputComment != null) {
                    // The field is cleared only after the post has been launched, because the text
                    // was already captured in the comment.
                    inputComment.setText("");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Method to be implemented as the activity lifecycle
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets stack-from-bottom only when the rows are taller than the room available. The room is
     * the screen height times the ratio of two integer resources, minus the title row and the
     * compose bar. For example, a 2000 px screen with a ratio of 8/10 gives 1600, and minus 150 +
     * 120 that leaves 1330. With 200 px rows, the seventh row brings the total to 1400, which
     * exceeds 1330, so the rows stack from the bottom. Shorter content starts at the top.
     */
    public void updateStackFromBottom(ListView listView) {
        boolean scrollable = false;

        try {
            int maxStackFromBottomSize = -(getResources().getDimensionPixelOffset(R.dimen.row_top_size) + getResources().getDimensionPixelOffset(R.dimen.comment_compose_size)) + (int) ((float) Utilities.getHeightPx(activity) * ((float) (getResources().getInteger(R.integer.comments_window_list_height_size)) / (float) getResources().getInteger(R.integer.comments_window_height_size)));

            // Get height of the list
            if (adapter != null) {
                int totalHeight = 0;

                for (int i = 0; i < adapter.getCount(); i++) {
                    // Each row is built fresh with no recycled view and measured without limits.
                    // The loop stops at the first overflow, so only the rows needed to decide are
                    // built.
                    View listItem = adapter.getView(i, null, listView);
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalHeight += listItem.getMeasuredHeight();

                    if (totalHeight > maxStackFromBottomSize) {
                        scrollable = true;

                        break;
                    }
                }
            }

            if (listView != null) {
                listView.setStackFromBottom(scrollable);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Makes the window background transparent, then finishes. ActivityCompat runs the exit
     * transition where the platform supports it and falls back to a plain finish otherwise.
     */
    public void finishComments() {
        try {
            getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        } catch (Exception e) {

        }

        ActivityCompat.finishAfterTransition(this);
    }

    public void launchGetTask(Context context) {
        // Any mode other than 3 loads nothing.
        switch (calledFrom) {
            case 3:
                launchGetStoryCommentsTask(context);
                break;
        }
    }

    public void launchGetStoryCommentsTask(Context context) {
        GetStoryCommentsTask getStoryCommentsTask = new GetStoryCommentsTask(context);
        // The thread pool executor lets the fetch run alongside other tasks instead of queuing
        // behind them on the serial default.
        getStoryCommentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Shows the themed empty layout when there are no rows, otherwise hides it. INVISIBLE still
     * keeps its space in the layout.
     */
    public void setEmptyView(Context context) {
        try {
            if (data == null || data.size() == 0) {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setBackgroundColor(Utilities.getThemeColorByMode(activity, themeMode, 1));

                    TextView title = emptyLayout.findViewById(R.id.title);
                    title.setTextColor(Utilities.getThemeColorByMode(activity, themeMode, 2));

                    TextView subTitle = emptyLayout.findViewById(R.id.subTitle);
                    subTitle.setText(getString(R.string.el_comments_subtitle));
                    subTitle.setTextColor(Utilities.getThemeColorByMode(activity, themeMode, 2));
                }
            } else {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }


    /* Background Task */
    public void launchSetTask(Context context, Comment comment) {
        try {
            if (comment != null) {
                switch (calledFrom) {
                    case 3:
                        launchSetStoryCommentTask(context, comment);
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    public void launchSetStoryCommentTask(Context context, Comment comment) {
        SetStoryCommentTask setStoryCommentTask = new SetStoryCommentTask(context, comment);
        setStoryCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Fetches the page numbered globalPage for the story in object and merges it into data on the
     * UI thread. The position field keeps the row that should stay at the top after older rows are
     * prepended.
     */
    public class GetStoryCommentsTask extends AsyncTask<Void, Void, Object[]> {
        private Context context;
        private int position = 0;
        private boolean failed = false;

        public GetStoryCommentsTask(Context context) {
            this.context = context;
        }

        /**
         * The spinner is started through a Handler posting to the thread that calls onPreExecute.
         * Even with a delay of 0, it only turns on after this callback returns.
         */
        protected void onPreExecute() {
            if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }, 0);
            }
        }

        protected Object[] doInBackground(Void... voids) {
            // Default result on any failure: no server time, no list, no next page and a count of
            // 0. On the first page, paging therefore stops and the title shows the no-comments text.
            Object[] result = {null, null, 0, 0};

            try {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                // A null or non-Story object throws here. The catch then marks the request failed
                // and the default result is kept.
                parameters.put("storyId", String.valueOf(((Story) object).getId()));

                parameters.put("pageNumber", String.valueOf(globalPage));

                String methodUrl = "getStoryComments";
                String requestType = "GET";
                String body = ServerUtilities.callServer(methodUrl, requestType, parameters, context);
                // An empty body marks the request failed, but parsing still runs and its result is
                // returned.
                failed = !Utilities.isNotEmpty(body);

                // As read in onPostExecute, index 0 is the server time string, index 1 the page's
                // comment list, index 2 the next-page flag and index 3 the total comment count.
                result = ParseUtilities.parseGetStoryComments(context, body);
            } catch (Exception e) {
                failed = true;
            }

            return result;
        }

        protected void onPostExecute(Object[] result) {
            ArrayList<MultiObject> comments = null;

            // A failed older page keeps the current state so that the page can be requested again.
            if (failed && globalPage != 1) {
                globalPage--;
                loading = false;

                if (swipeLayout != null && swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
                return;
            }

            // Each field is cast in its own try block, so one missing or mistyped value does not
            // block the others. callNextPage keeps its previous value when its cast fails.
            if (result != null && result.length > 0) {
                try {
                    String newTime = (String) result[0];

                    // Store latest time to local variables
                    if (adapter != null) {
                        adapter.setServerTime(newTime);
                    }
                } catch (Exception e) {
                }

                try {
                    comments = (ArrayList<MultiObject>) result[1];
                } catch (Exception e) {
                }

                try {
                    callNextPage = (Integer) result[2];
                } catch (Exception e) {
                }

                try {
                    int numberOfComments = (Integer) result[3];
                    updateNumOfComments(numberOfComments);
                } catch (Exception e) {
                }
            }

            // Clear array list
            if (globalPage == 1) {
                if (data == null) {
                    data = new ArrayList<MultiObject>();
                } else {
                    data.clear();
                }
            }

            if (comments != null && comments.size() > 0) {
                // After the prepend, this is the index of the last older row, directly above the
                // row that was previously first. With 15 older rows, position is 14.
                position = comments.size() - 1;

                if (data != null) {
                    // Older pages go to the top of the list
                    data.addAll(0, comments);
                }
            }

            // For later pages, the refresh and setSelectionFromTop run together in a posted
            // runnable, so the view keeps the prepended rows above the screen instead of jumping
            // to the new top. If a later page returns no rows, position stays 0.
            if (listView != null && globalPage != 1) {
                listView.post(new Runnable() {
                    public void run() {
                        // update data view
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        listView.setSelectionFromTop(position, 0);
                    }
                });
            } else {
                // Update data view
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            // Add empty view if there is no data
            setEmptyView(context);

            // Only the first load re-checks stacking. Later pages only add rows above content that
            // already fills the window.
            if (globalPage == 1) {
                updateStackFromBottom(listView);
            }

            // Update UI Stuff
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
        }
    }


    /**
     * Posts one comment to the server and, on a success status, updates the story's comment
     * statistic and the title count.
     */
    public class SetStoryCommentTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context;
        private Comment comment;

        public SetStoryCommentTask(Context context, Comment comment) {
            this.context = context;
            this.comment = comment;
        }

        @Override
        protected void onPreExecute() {
            // Logged before the request is sent, so every attempt is counted whatever the server
            // answers.
            AnalyticsUtilities.logEvent(context, "Story New Comment");
        }

        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            Map<String, Object> result = null;

            try {
                Map<String, Object> parameters = new HashMap<String, Object>();

                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                // Unlike the GET request, the values go in an Object map, with the story id as a
                // long, and are passed as the last argument of the callServer overload.
                parameters.put("storyId", comment.getTargetId());
                parameters.put("text", comment.getText());

                String methodUrl = "setStoryComment";
                String requestType = "POST";
                String body = ServerUtilities.callServer(methodUrl, requestType, null, context, true, parameters);

                // Any exception leaves result null, which onPostExecute reports through
                // Utilities.serverException with status 0.
                result = ParseUtilities.parseSetStoryComment(context, body);
            } catch (Exception e) {
            }

            return result;
        }

        protected void onPostExecute(Map<String, Object> result) {
            // Checking the status
            int status = 0;

            // The status defaults to 0 when it is missing or not an Integer. Only a return of 1
            // from checkServerException is treated as success.
            if (result != null && result.size() > 0) {
                try {
                    status = (Integer) result.get("status");
                } catch (Exception e) {
                }

                if (Utilities.checkServerException(context, status) == 1) {
                    // Success handler

                    try {
                        Story story = (Story) object;

                        if (story != null && story.getId() != -1) {
                            // update total object number of story
                            StoriesUtilities.updateStoryStatistics(story.getId(), story.getStatistics(), Statistics.TYPE_COMMENTS, 1);

                            numOfCommentsLocal++;
                            updateNumOfComments(numOfCommentsLocal);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, status);
            }
        }
    }


    /**
     * A count of 0 shows the no-comments text, and a positive count shows the number followed by
     * the comments string, e.g. 5 becomes "5 " plus that string. A negative count blanks the title
     * and leaves numOfCommentsLocal unchanged.
     */
    public void updateNumOfComments(int totalComments) {
        if (firstLine != null) {
            if (totalComments >= 0) {
                if (totalComments == 0) {
                    firstLine.setText(getString(R.string.no_comments));
                } else {
                    firstLine.setText(totalComments + " " + getString(R.string.comments));
                }

                numOfCommentsLocal = totalComments;
            } else {
                firstLine.setText("");
            }
        }
    }
}
