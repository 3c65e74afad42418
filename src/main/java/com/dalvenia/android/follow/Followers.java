/*
 * Shows a user's followers and the users they follow as two pager pages under a header that holds
 * the user's picture, a count title and a tab strip. onCreate reads the user parcel from the
 * intent, loads the picture through Picasso, builds the pager and back control, then calls
 * updateUI(true), which only builds the tabs. FollowersFragment reports totals through
 * updateNumOfFollowers and updateNumOfFollowing; each stores a non-negative value and reruns
 * updateUI, which puts the current tab's count in the title and rebuilds the tabs. Tab taps go
 * through onTabSelected, which moves the pager and tabPosition together.
 */
package com.dalvenia.android.follow;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.CustomViewPager;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.tabs.CustomTab;
import com.dalvenia.android.tabs.CustomTabAdapter;
import com.dalvenia.android.ui.IconColorChanger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * Follow actions activity.
 */
public class Followers extends FragmentActivity implements CustomTabAdapter.CustomTabInterface {

    /**
     * Passed to TextView.setTextSize(float), which reads it as scaled pixels.
     */
    public static final float TITLE_TEXT_SIZE = 40f;
    /**
     * Given in dp and converted by Utilities.dpToPx for both resize dimensions of the picture.
     */
    public static final float PROFILE_PICTURE_SIZE = 80f;

    public static final int TABS_NUMBER = 2;
    /**
     * Tab indexes double as pager positions and as the values compared with tabPosition in
     * updateUI and generateTabs.
     */
    public static final int TAB_FOLLOWERS = 0;
    public static final int TAB_FOLLOWING = 1;

    private RecyclerView tabsRecyclerView;
    private CustomTabAdapter customTabAdapter;
    private TextView title;
    private ImageView backButton;
    private RelativeLayout backLayout;

    private FollowTabsAdapter mAdapter;
    private CustomViewPager mViewPager;

    //general
    private Activity activity = this;
    /**
     * customTabAdapter receives this list in onCreate, so generateTabs clears and refills it in
     * place for the adapter to see the new tabs.
     */
    private ArrayList<CustomTab> tabsData = null;
    private MiniUser miniUser = null;
    /**
     * Both counts stay 0 until a fragment reports a total; the title is not written with them
     * before then.
     */
    private long numOfFollowers = 0;
    private long numOfFollowing = 0;
    /**
     * Starts on TAB_FOLLOWERS and changes only in onTabSelected.
     */
    private int tabPosition = 0;

    /**
     * Setup animation windows
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
                // requestFeature must run before content is added, which is why onCreate calls
                // setupWindowAnimations before setContentView; any exception is swallowed so the
                // activity still opens without the slide.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig before the layout is inflated, so
        // resources load with it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        //Animation
        setupWindowAnimations();

        setContentView(R.layout.followers_layout);
        Utilities.handleWindow(activity, getWindow());

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Without this extra, miniUser stays null and is replaced by an empty MiniUser
                // below.
                if (extras.containsKey("extraMiniUser"))
                    miniUser = getIntent().getParcelableExtra("extraMiniUser");
            }
        } catch (Exception ignored) {
        }

        //head bar
        View headLayout = findViewById(R.id.barHeaderLayout);

        //initialize title
        title = (TextView) headLayout.findViewById(R.id.title);
        title.setTextSize(TITLE_TEXT_SIZE);

        //initialize tabs
        tabsRecyclerView = (RecyclerView) headLayout.findViewById(R.id.tabsRecyclerView);
        tabsRecyclerView.setVisibility(View.VISIBLE);
        tabsRecyclerView.setHasFixedSize(false);

        //set layoutManager
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        // A one-row horizontal grid places the tabs side by side.
        tabsRecyclerView.setLayoutManager(layoutManager);
        tabsRecyclerView.setNestedScrollingEnabled(true);

        tabsData = new ArrayList<>();
        // This activity is passed as the CustomTabInterface, so tab taps reach onTabSelected.
        customTabAdapter = new CustomTabAdapter(this, tabsData, this);
        tabsRecyclerView.setAdapter(customTabAdapter);

        //initialize miniUser in case empty
        if (miniUser == null)
            miniUser = new MiniUser();
        Media media = miniUser.getMedia();
        // A default Media keeps getMediaUrl from receiving null.
        if (media == null)
            media = new Media();

        //instantiate profile picture image view
        CircleRectView imageView = (CircleRectView) findViewById(R.id.circlePicture);

        ImageCache imageCache = ImageUtilities.getMediaUrl(this, media);
        RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl())
                .resize(Utilities.dpToPx(this, PROFILE_PICTURE_SIZE), Utilities.dpToPx(this, PROFILE_PICTURE_SIZE))
                .onlyScaleDown()
                .centerCrop()
                .placeholder(R.drawable.place_holder_user)
                .error(R.drawable.place_holder_user_error);
        // When the URL is not marked as cacheable, Picasso skips reading its memory and HTTP
        // caches so the picture is fetched again.
        if (!imageCache.getFromCache())
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageView);
        else
            requestCreator.into(imageView);

        //view pager
        mAdapter = new FollowTabsAdapter(getSupportFragmentManager(), this, miniUser);
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        // With a limit of 2 and two pages, both fragments stay alive, so each keeps its list while
        // the other tab is shown.
        mViewPager.setOffscreenPageLimit(TABS_NUMBER);
        mViewPager.setCurrentItem(tabPosition);
        // Swiping is off, so pages change only through onTabSelected and tabPosition always
        // matches the page shown.
        mViewPager.setPagingEnabled(false);

        //initialize back button
        backButton = (ImageView) headLayout.findViewById(R.id.backButton);
        // Tints the white left arrow with color_primary and sets it as the button background.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));
        backLayout = (RelativeLayout) headLayout.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishFollowers();
            }
        });

        // init true leaves the title as the layout sets it, since no count has arrived yet.
        updateUI(true);
    }

    /**
     * Update ui title based on the current tab.
     *
     * @param init true if this is the first initialization
     */
    public void updateUI(boolean init) {
        // The default label falls into the followers case, so any position other than
        // TAB_FOLLOWING shows the followers count; for example, tabPosition 1 with numOfFollowing
        // 12 sets the title to "12".
        switch (tabPosition) {
            default:
            case TAB_FOLLOWERS:
                if (!init)
                    title.setText(String.valueOf(numOfFollowers));
                break;
            case TAB_FOLLOWING:
                if (!init)
                    title.setText(String.valueOf(numOfFollowing));
                break;
        }

        //update tabs
        generateTabs();
    }

    /**
     * Update the number of the following user at the header of the followers activity.
     *
     * @param numOfFollowing given following
     */
    public void updateNumOfFollowing(long numOfFollowing) {
        // Negative values are ignored and keep the previous count and title; 0 is accepted and
        // shows "0".
        if (numOfFollowing > -1) {
            this.numOfFollowing = numOfFollowing;
            updateUI(false);
        }
    }

    /**
     * Update the number of the followers at the header of the followers activity.
     *
     * @param numOfFollowers given followers
     */
    public void updateNumOfFollowers(long numOfFollowers) {
        // Same rule as updateNumOfFollowing: only values of 0 or more are stored and trigger a
        // title refresh.
        if (numOfFollowers > -1) {
            this.numOfFollowers = numOfFollowers;
            updateUI(false);
        }
    }

    @Override
    public void onTabSelected(int action, int position) {
        try {
            // Only TAB_ACTION_DEFAULT switches pages. Selecting the tab that is already current
            // does nothing, so the title and tabs are not rebuilt.
            if (action == CustomTab.TAB_ACTION_DEFAULT && tabPosition != position) {
                // The pager moves before tabPosition changes, and updateUI then shows the new
                // tab's count and selection.
                if (mViewPager != null)
                    mViewPager.setCurrentItem(position);
                tabPosition = position;
                updateUI(false);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void generateTabs() {
        // Refills the tabs in a fixed order, followers then following, with the one whose position
        // equals tabPosition marked selected.
        if (tabsData != null)
            tabsData.clear();
        else
            tabsData = new ArrayList<>();

        //add tabs dynamically
        tabsData.add(new CustomTab()
                .setSelected(tabPosition == TAB_FOLLOWERS)
                .setText(getString(R.string.followers))
                .setPosition(TAB_FOLLOWERS));
        tabsData.add(new CustomTab()
                .setSelected(tabPosition == TAB_FOLLOWING)
                .setText(getString(R.string.following))
                .setPosition(TAB_FOLLOWING));

        // Null before onCreate creates the adapter, in which case the list is filled but no redraw
        // is requested.
        if (customTabAdapter != null) {
            customTabAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key and the header back control both end the activity through finishFollowers.
        finishFollowers();
    }

    /**
     * Finish this activity and return to the previous one.
     */
    public void finishFollowers() {
        // Plays the window exit transition when the platform supports it, otherwise just finishes.
        ActivityCompat.finishAfterTransition(this);
    }

}
