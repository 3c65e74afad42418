/*
 * Shows the reviews about one user, passed as a MiniUser in the "extraMiniUser" extra; the
 * activity finishes at once when the extra is missing or its id is -1. onCreate builds a header
 * with a close button, a rating summary and a write-review area, sets up the same paging as the
 * fragment list, and ends with refreshList. Each GetReviewsTask fetches one page for that user,
 * then updates the rating summary, the canReview flag that gates writing, and the shared data
 * list. The adapter's onMoreClick opens a menu whose report choice comes back through
 * ExpandHandler, which looks the review up in data.
 */
package com.dalvenia.android.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Report;
import com.dalvenia.android.report.ReportUtilities;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReviewsActivity extends Activity implements  SwipeRefreshLayout.OnRefreshListener,
                                                                    ReviewAdapter.ReviewAdapterCallBack {

    private Activity activity = this;
    private ListView listView;
    private ReviewAdapter adapter = null;
    private SwipeRefreshLayout swipeLayout;
    private EndlessListViewScrollListener endlessListViewScrollListener;
    public ArrayList<Review> data = null;
    private View emptyLayout;
    /**
     * Set from the intent in onCreate; its id is the targetId of every request and decides
     * theUserIsMine.
     */
    private MiniUser miniUser = null;

    private RelativeLayout backLayout;
    private RelativeLayout bottomLayout;
    private ImageView backButton;

    private ImageView star;
    private TextView title;

    private View reviewsLayout;
    private View reviewDisabledView;


    private ProgressWheel progressWheel = null;

    private ExpandHandler expandHandler = null;

    /**
     * Shared by both write-review click listeners, so a click on either one blocks the other for a
     * second.
     */
    private long lastClickTime = 0;

    /**
     * Holds the last value the server sent at index 3: 1 allows writing a review, and any other
     * value shows the disabled notice. It starts at 0, so writing stays disabled until a response
     * sets it.
     */
    private int canReview = 0;

    /**
     * True when the viewed user is the logged-in user; the write-review area then never appears.
     */
    private boolean theUserIsMine;

    /**
     * Window features must be requested before setContentView, so onCreate calls this first. It
     * applies only on Lollipop and later, and any failure is swallowed, leaving the activity
     * without the slide.
     */
    private void setupWindowAnimations(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            }catch (Exception e){}
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The configuration is applied before any layout is inflated, so setContentView already
        // uses it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(activity),
                getBaseContext().getResources().getDisplayMetrics());

        setupWindowAnimations();

        setContentView(R.layout.default_listview_layout);
        Utilities.handleWindow(activity,getWindow());

        if(getIntent().getExtras()!=null){

            miniUser = getIntent().getParcelableExtra("extraMiniUser");
            // Continues only when a user with an id other than -1 was passed; otherwise it
            // finishes and returns before any view or task is set up.
            if(!(miniUser!=null && miniUser.getId()!=-1)) {
                finish();
                return;
            }
        }else {
            finish();
            return;
        }

        emptyLayout = findViewById(R.id.emptyLayout);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Starts disabled; only the scroll listener's swipeLayoutEnabled callback turns
        // pull-to-refresh on or off.
        swipeLayout.setEnabled(false);

        data = new ArrayList<>();
        // Compares the logged-in id with the viewed user's id. The result goes to the adapter and
        // also decides, in updateReviewsLayout, whether the write-review area can appear.
        theUserIsMine = MySharedPreferences.getUserId(activity) == miniUser.getId();
        adapter = new ReviewAdapter(activity,data,false, theUserIsMine);
        adapter.setReviewAdapterCallBack(this);

        listView = (ListView) findViewById(R.id.listView);

        View headerView = getLayoutInflater().inflate(R.layout.reviews_bar_header_layout, null);
        bottomLayout = (RelativeLayout) headerView.findViewById(R.id.bottomLayout);
        star = (ImageView) headerView.findViewById(R.id.star);
        title = (TextView) headerView.findViewById(R.id.title);

        backButton = (ImageView) headerView.findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(activity,IconColorChanger.getBitmapByColor
                (getResources().getColor(R.color.color_primary),activity,R.drawable.x_hollow_white)));

        backLayout = (RelativeLayout) headerView.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finishReviewsActivity();
            }
        });

        reviewsLayout = headerView.findViewById(R.id.reviewsLayout);

        reviewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long now = System.currentTimeMillis();
                // Debounce example: an accepted click at 5000 ms blocks one at 5600 (600 ≤ 1000),
                // and one at 6100 is accepted (1100 > 1000). Only accepted clicks move
                // lastClickTime.
                if(now - lastClickTime > 1000){
                    lastClickTime = now;
                    writeReview();
                }
            }
        });

        TextView writeReview = (TextView) reviewsLayout.findViewById(R.id.writeReviewButton);
        writeReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long now = System.currentTimeMillis();
                if(now - lastClickTime > 1000){
                    lastClickTime = now;
                    writeReview();
                }
            }
        });

        // This local title is the write-review heading; the title field still refers to the header
        // summary text that updateBottomLayout fills.
        TextView title = (TextView) reviewsLayout.findViewById(R.id.writeReviewTitle);
        if(Utilities.isNotEmpty(miniUser.getFirstName()))
            title.setText(getString(R.string.write_a_review_about) + " " + miniUser.getFirstName());
        else
            title.setText(getString(R.string.write_a_review));

        reviewDisabledView = reviewsLayout.findViewById(R.id.reviewDisabledView);

        // Hides the write-review area until the first response calls this with bySearchReview
        // true.
        updateReviewsLayout(canReview,false);


        listView.addHeaderView(headerView);

        View footerView = getLayoutInflater().inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel)footerView.findViewById(R.id.progressWheel);

        listView.addFooterView(footerView);

        endlessListViewScrollListener = new EndlessListViewScrollListener(listView,0,true,true) {
            @Override
            public void onLoadMore(int page) {
                launchGetReviewsTask(activity,page);
            }
            @Override
            public void swipeLayoutEnabled(boolean bool){
                if(swipeLayout!=null)
                    swipeLayout.setEnabled(bool);
            }
        };

        listView.setOnScrollListener(endlessListViewScrollListener);
        listView.setAdapter(adapter);

        expandHandler = new ExpandHandler(this);
        // Runs last because the load needs the scroll listener, and menu choices made on the
        // loaded rows need expandHandler.
        refreshList();
    }

    /**
     * Called on every response that has entries, including a failed fetch, where the count and
     * rating fall back to 0.
     */
    public void updateBottomLayout(int reviewCount, double reviewRating){

        try {
            bottomLayout.setVisibility(View.VISIBLE);
            if (reviewCount > 0) {
                star.setBackgroundResource(R.drawable.star_on_tertiary);

                // A negative rating from the server is shown as 0.
                if(reviewRating < 0)
                    reviewRating = 0;
                String rating;
                // Example: 4.0 prints as "4" and 4.5 as "4.50" through %.2f, with the default
                // locale choosing the decimal separator. With 12 reviews, the title shows the
                // rating followed by the count and the lower-case reviews string in brackets.
                if((reviewRating%1)==0)
                    rating = String.valueOf((int)reviewRating);
                else
                    rating = String.format("%.2f", reviewRating);
                title.setText(rating + " (" + reviewCount + " " + getString(R.string.reviews_lower_case) + ")");
            } else {
                // With no reviews, a different star drawable is used and only the label is shown.
                star.setBackgroundResource(R.drawable.star_on);
                title.setText(getString(R.string.reviews_lower_case));
            }
        }catch (Exception e){}
    }

    public void updateReviewsLayout(int canReview, boolean bySearchReview){
        try {
            // The area shows only when viewing another user and after a server response; canReview
            // 1 hides the overlay that marks writing as disabled.
            if (!theUserIsMine && bySearchReview) {
                reviewsLayout.setVisibility(View.VISIBLE);
                if (canReview == 1)
                    reviewDisabledView.setVisibility(View.GONE);
                else
                    reviewDisabledView.setVisibility(View.VISIBLE);
            } else {
                reviewsLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){}
    }

    public void writeReview(){
        try {
            // Writing opens only when the server allowed it; otherwise a crouton shows the
            // disabled message.
            if(canReview == 1) {
                if (miniUser != null)
                    ReviewsUtilities.openWriteReview(activity, miniUser);
            }else{
                canReviewDisabledCrouton(activity);
            }
        }catch (Exception e){}
    }

    public void canReviewDisabledCrouton(Activity activity){

        try {

            MiniCrouton miniCrouton = new MiniCrouton();
            miniCrouton.setDuration(MiniCrouton.DURATION_DEFAULT);
            miniCrouton.setText(getString(R.string.can_review_disabled));
            Utilities.showCroutonAlert(activity, miniCrouton);

        }catch (Exception e){}
    }

    @Override
    public void onMoreClick(Review review, int position) {

        ArrayList<ExpandObject> listItems = new ArrayList<ExpandObject>();

        // Only reviews published by someone else get the report item (code 9, the only code
        // ExpandHandler acts on). For the user's own review the list stays empty and no dialog
        // opens.
        if(review!=null && review.getPublisher()!=null &&
                review.getPublisher().getId() != MySharedPreferences.getUserId(this)){

            //report
            listItems.add(new ExpandObject(getString(R.string.report), 9));
        }

        if(listItems.size()>0)
            Utilities.expandDialog(this, expandHandler, listItems, position, Gravity.CENTER);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(){
        refreshList();
    }

    public void refreshList(){

        if(endlessListViewScrollListener!=null)
            endlessListViewScrollListener.reset();
        launchGetReviewsTask(this, 1);
    }

    public void launchGetReviewsTask(Context context, int page){

        new GetReviewsTask(context, page)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setPageSize(int pageSize){

        if(pageSize>0 && endlessListViewScrollListener!=null)
            endlessListViewScrollListener.setPageSize(pageSize);
    }

    public void setEmptyView() {

        if (data == null || data.size() == 0) {

            if (emptyLayout != null) {

                emptyLayout.setVisibility(View.VISIBLE);
                TextView title = (TextView) emptyLayout.findViewById(R.id.title);
                title.setText(getString(R.string.el_reviews_title));
                TextView subTitle = (TextView)emptyLayout.findViewById(R.id.subTitle);
                // The subtitle appears only when writing is allowed, so onPostExecute updates
                // canReview before calling this.
                if(canReview==1)
                    subTitle.setText(getString(R.string.el_reviews_subtitle));
                else
                    subTitle.setText("");
            }
        } else {
            if (emptyLayout != null)
                emptyLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result for request 1100 with RESULT_OK fetches page 1 again, which also refreshes the
        // summary and canReview.
        if (requestCode == 1100  && resultCode == Activity.RESULT_OK) {
            refreshList();
        }
    }

    @Override
    public void onBackPressed() {
        finishReviewsActivity();
    }

    /**
     * ActivityCompat plays the exit transition where the platform supports it and otherwise just
     * finishes; both the close button and Back end here.
     */
    public void finishReviewsActivity() {

        ActivityCompat.finishAfterTransition(this);
    }

    public class GetReviewsTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private int page;

        public GetReviewsTask(Context context, int page) {
            this.context = context;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {

            // Page 1 uses the pull-to-refresh spinner and later pages use the footer wheel;
            // onPostExecute hides both.
            if(page==1) {

                if(swipeLayout!=null && !swipeLayout.isRefreshing()){
                    //show the refresh indicator on the next pass of the message loop
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            }else {
                if(progressWheel!=null)
                    progressWheel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {

            Object[] responseArray = new Object[]{
                    null, null, 10
            };
            try {

                Map<String, String> request = new HashMap<>();
                request.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                // targetId is the viewed user's id, while userId stays the logged-in user's id.
                request.put("targetId", String.valueOf(miniUser.getId()));
                request.put("targetType", String.valueOf(1));
                request.put("pageNumber", String.valueOf(page));

                String response = ServerUtilities.callServer("getReviews", "GET", request, context);

                // Besides the server time, list and page size at indexes 0 to 2, onPostExecute
                // reads canReview at 3, the review count at 4 and the average rating at 5. The
                // fallback array stops at index 2.
                responseArray = ParseUtilities.parseGetReviews(context, response);

            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }

            return responseArray;
        }

        @Override
        protected void onPostExecute(Object[] params) {

            ArrayList<Review> response = null;

            if(params!=null && params.length>0) {

                try {
                    String systemTime = (String) params[0];
                    if(adapter!=null)
                        adapter.setServerTime(systemTime);
                }catch (Exception e){}

                try {
                    response = (ArrayList<Review>) params[1];
                }catch (Exception e){}

                try {
                    int pageSize = (int) params[2];
                    setPageSize(pageSize);
                }catch (Exception e){}

                // With the three-entry fallback array, reading index 4 or 5 throws and is caught,
                // so the summary shows the no-reviews state.
                int reviewCount = 0;
                try {
                    reviewCount = (int) params[4];
                }catch (Exception e){}
                double reviewRating = 0;
                try {
                    reviewRating = (double) params[5];
                }catch (Exception e){}
                updateBottomLayout(reviewCount, reviewRating);

                // If index 3 cannot be read, canReview keeps its previous value and the
                // write-review area stays as it was.
                try {
                    canReview = (int) params[3];
                    updateReviewsLayout(canReview, true);
                }catch (Exception e){}

            }

            //Rebuild the list; the first page replaces the data when a list arrived, later pages are appended to it
            ArrayList<Review> tempDataOld = new ArrayList<>();
            if(data!=null) {
                tempDataOld.addAll(data);
                data.clear();
            }
            if(page==1 && data == null)
                data = new ArrayList<>();
            // Example: with 10 rows shown, page 2 returning 10 gives 20; page 1 returning 4 gives
            // 4; page 1 returning an empty list gives 0; a null list on any page restores the 10.
            if(response!=null &&response.size()>0){
                if(page!=1 && data!=null)
                    data.addAll(tempDataOld);
                if(data!=null)
                    data.addAll(response);
            }else{
                if((page!=1 || response==null) && data!=null)
                    data.addAll(tempDataOld);
            }

            if(adapter!=null)
                adapter.notifyDataSetChanged();

            setEmptyView();

            // Both indicators are cleared whatever the page, since onPreExecute may have started
            // either one.
            if(swipeLayout!=null && swipeLayout.isRefreshing())
                swipeLayout.setRefreshing(false);
            if(progressWheel!=null)
                progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Static and holding only a weak reference, so a pending message does not keep a finished
     * activity in memory.
     */
    private static class ExpandHandler extends Handler {

        private final WeakReference<Activity> activity;

        public ExpandHandler(Activity activity){

            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {

            if (message != null) {
                Bundle bundle = message.getData();
                if (bundle != null) {

                    Activity activity = this.activity.get();

                    // Both keys default to -1 when missing, so a message without keyCode is
                    // ignored.
                    int keyCode = bundle.getInt("keyCode", -1);
                    int keyID = bundle.getInt("keyID", -1);

                    // keyID is used directly as an index into data, and the chosen review's id
                    // opens the report screen. An index outside the list or an activity that is
                    // gone throws inside the try, and then nothing opens.
                    if (keyCode == 9) {
                        try {
                            Review review = ((ReviewsActivity) activity).data.get(keyID);
                            ReportUtilities.openReportActivity(activity, new Report(2, review.getId()));
                        } catch (Exception e) {}
                    }
                }
            }
        }
    }
}
