package com.dalvenia.android.stories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.profile.ViewProfileFragment;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

/*
 *
 * CLASS IS RESPONSIBLE FOR SHOWING GRAM STORIES.
 *
 */

public class Stories extends FragmentActivity implements ViewProfileFragment.ViewProfileFragmentInterface,
        StoriesFragment.StoriesFragmentListener {
    private Activity activity = this;

    // Views.
    private ViewPager2 viewPager;

    // Adapter.
    private StoriesAdapter storiesAdapter;

    // Preview and general data.
    private ArrayList<StoriesPreview> storiesPreviews = null;
    private int startPosition = 0;
    private int tabPosition = 0;
    private int lastScrollTabPosition = 0;
    private MiniUser currentMiniUser = null;
    private boolean overScrollFinished = false;
    private float oldPositionOffset = -1;
    private int calledFrom = -1;

    // Last scroll state reported by the view pager.
    private int lastScrollState = -1;

    // Page change callback.
    private ViewPager2.OnPageChangeCallback onPageChangeCallback;


    /**
     * Errors here are swallowed, so the activity still opens, just without the slide-in.
     */
    private void setupWindowAnimations() {
        // Slide in from the bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM, false);
                // requestFeature only works before content is set, which is why onCreate calls
                // this before setContentView.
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

        // Apply the app configuration.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        // Window transitions.
        setupWindowAnimations();

        // Set view.
        setContentView(R.layout.stories_layout);

        // Setup window.
        setupWindow(2);

        // Init data.
        if (getIntent().getExtras() != null) {
            // Unchecked cast; a null or empty list ends the activity below.
            storiesPreviews = (ArrayList<StoriesPreview>) getIntent().getSerializableExtra("extraStoriesPreviews");

            if (storiesPreviews == null || storiesPreviews.size() == 0) {
                // Finish activity.
                finish();
                // finish() does not stop onCreate, so return is needed to skip setup with no data.
                return;
            }

            startPosition = getIntent().getIntExtra("extraStartPosition", 0);
            calledFrom = getIntent().getIntExtra("extraCalledFrom", -1);

        } else {
            // Finish activity.
            finish();
            return;
        }

        // Init the list of storiesData.
        ArrayList<StoriesData> storiesDataList = new ArrayList<>();

        // Loop throughout the previews with stories.
        int currentViewCounter = 0;
        // currentViewCounter counts only previews that still have published stories after
        // filtering. So startPosition is an index among the kept entries. For example, if preview
        // 0 has none, startPosition 0 selects preview 1.
        for (int i = 0; i < storiesPreviews.size(); i++) {
            StoriesPreview storiesPreview = storiesPreviews.get(i);

            if (storiesPreview != null) {
                // Get current stories.
                ArrayList<Story> stories = storiesPreview.getStories();

                // Init current mini user with an empty object. Only to keep things from crashing if an error occurs.
                MiniUser miniUser = new MiniUser();


                // Check if have stories.
                if (stories != null) {
                    try {
                        // Check if have stories at all, this can be the case for example if the user had deleted their stories.
                        if (stories.size() > 0) {
                            // Loop throughout stories and delete the ones with type different than publish.
                            for (int j = 0; j < stories.size(); j++) {
                                Story s = stories.get(j);
                                if (s != null) {
                                    // Keeps only stories whose action is 1 and drops nulls. This
                                    // edits the preview's own list in place. j-- re-checks the
                                    // element that shifted into slot j; without it, the item after
                                    // each removal would be skipped.
                                    if (s.getAction() != 1) {
                                        stories.remove(j);
                                        j--;
                                    }
                                } else {
                                    stories.remove(j);
                                    j--;
                                }
                            }

                            // Check if after looping throughout previews, still have stories.
                            if (stories.size() > 0) {
                                // Get the first story, to set the publisher.
                                Story firstStory = stories.get(0);

                                // Reset current mini user.
                                if (firstStory != null){
                                    // With no publisher, the entry keeps the empty MiniUser
                                    // created above.
                                    if (firstStory.getPublisher() != null) {
                                        miniUser = firstStory.getPublisher();
                                    }
                                }

                                // Check if is start position.
                                int isFirstStory = 0;
                                // Exactly one entry at most gets isFirstStory 1, and none if
                                // startPosition is past the kept entries.
                                if (currentViewCounter == startPosition) {
                                    isFirstStory = 1;
                                }

                                // Add to storiesData list.
                                StoriesData storiesData = new StoriesData(stories, miniUser, storiesPreview.getStartPosition(), isFirstStory);
                                storiesDataList.add(storiesData);

                                // Set first mini user.
                                if (isFirstStory == 1) {
                                    // The profile tab opens on the publisher of the starting
                                    // entry.
                                    currentMiniUser = miniUser;
                                }

                                // Increment counter.
                                currentViewCounter++;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }


        // Check if set current mini user.
        if (currentMiniUser == null) {
            // Fallback when startPosition matched no kept entry, so later calls never see null.
            currentMiniUser = new MiniUser();
        }

        // Get the view pager.
        viewPager = findViewById(R.id.viewPager);
        // Vertical paging: the stories tab is on top, and swiping up reaches the profile tab.
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);

        // Adapter passing the storiesData list.
        storiesAdapter = new StoriesAdapter(this, storiesDataList, startPosition, this, this, currentMiniUser, calledFrom);
        // With only two tabs, a limit of 2 keeps both fragments alive.
        viewPager.setOffscreenPageLimit(StoriesAdapter.TABS_NUMBER);
        viewPager.setAdapter(storiesAdapter);

        // Set on page change listener.
        onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // The previous tab must be read before tabPosition is overwritten.
                int oldTabPosition = tabPosition;
                tabPosition = position;

                // Call the helper method.
                onPageSelectedLocal(tabPosition, oldTabPosition);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                // Call the helper method.
                onPageScrolledLocal(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Call the helper method.
                onPageScrollStateChangedLocal(state);
            }
        };
        viewPager.registerOnPageChangeCallback(onPageChangeCallback);

        // Over scroll.
        try {
            // Relies on the RecyclerView being ViewPager2's first child. If that cast fails, the
            // catch leaves default overscroll and no pull-to-close.
            RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
            // Turns off the platform glow so only the bounce effect shows.
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            VerticalOverScrollBounceEffectDecorator bounceEffectDecorator = new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(recyclerView));
            bounceEffectDecorator.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
                @Override
                public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                    // A downward pull of 150 or more closes the stories. Upward pull is ignored,
                    // and a return to 0 resumes playback.
                    if (offset > 0) {
                        // View is scrolling down.
                        if (offset >= 150 && !overScrollFinished) {
                            overScrollFinished = true;
                            finishStories(false);
                        }
                    } else if (offset < 0) {
                    } else {
                        // No over-scroll. Resume stories, just in case they are paused.
                        overScrollFinished = false;
                        resumeStories();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /*
     * METHOD USED TO SET THE STATUS BAR AND NAVIGATION BAR. CAN BE USED FROM FRAGMENT.
     */
    public void setStyle(int style) {
        // Setup the window.
        setupWindow(style);
    }

    /**
     * Style 1 gives white bars with dark icons, for the profile tab. Style 2 gives black bars with
     * light icons, for the stories. Any other value changes nothing.
     */
    public void setupWindow(int style) {
        switch (style) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(getResources().getColor(R.color.white));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Navigation bar
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                            getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.white));
                        }
                    }
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(getResources().getColor(R.color.black));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Clearing all flags removes the light-icon flags set by style 1.
                        getWindow().getDecorView().setSystemUiVisibility(0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Navigation bar
                            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
                        }
                    }
                }
                break;
        }
    }

    /*
     * ON PAGE SELECTED LOCAL METHOD.
     */
    public void onPageSelectedLocal(int tabPosition, int oldTabPosition){
        try {

            // Check current tab.
            if (tabPosition == StoriesAdapter.TAB_STORIES) {
                // Change window style.
                setupWindow(2);

                // Restart stories.
                resumeStories();

                // Swiping is enabled only on the stories tab. From the profile, the way back is
                // the back key or finishActivity, since setCurrentItem still works with user input
                // off.
                setUserInputEnabled(true);
            } else {
                // Change window style.
                setupWindow(1);

                // Pause stories.
                pauseStories();

                // Switch mini user.
                switchMiniUser(true);

                // This also stops swiping back from the profile.
                setUserInputEnabled(false);

                // Analytics.
                AnalyticsUtilities.logEvent(activity, "Story Swipe Up");
            }

        } catch (Exception e) {
        }
    }

    /*
     * ON PAGE SCROLLED LOCAL METHOD.
     */
    public void onPageScrolledLocal(int tabPosition, float positionOffset){

        // oldPositionOffset of -1 means no earlier sample. On tab 0, a growing offset means the
        // drag is moving toward the profile, so the profile's user is refreshed. Because the
        // offset is stored again right after, this runs on every frame where the offset grows.
        try {

            // Update mini user.
            if (tabPosition == StoriesAdapter.TAB_STORIES && oldPositionOffset != -1) {
                if (positionOffset > oldPositionOffset) {
                    // Going from the stories to the view profile fragment.

                    // Reset old position offset.
                    oldPositionOffset = -1;

                    // Update mini user.
                    switchMiniUser(false);
                }
            }

            // Update old position offset.
            oldPositionOffset = positionOffset;

        } catch (Exception e) {
        }

    }

    /*
     * ON PAGE SCROLL STATE CHANGED LOCAL METHOD.
     */
    public void onPageScrollStateChangedLocal(int recyclerViewState){

        // Check for scroll action.
        if (recyclerViewState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // Last scroll state is being dragged.
            lastScrollState = recyclerViewState;
            // Remembers which tab the drag started on.
            lastScrollTabPosition = tabPosition;
        }

        // Check if idle after a drag.
        if (recyclerViewState == RecyclerView.SCROLL_STATE_IDLE) {
            // Resetting the state means a later idle with no new drag will not resume again. A
            // drag that starts and ends on tab 0 is a cancelled swipe, so playback resumes.
            if (lastScrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                lastScrollState = recyclerViewState;


                // Check if drag occurred at tab position 0.
                if (lastScrollTabPosition == tabPosition && tabPosition == StoriesAdapter.TAB_STORIES) {
                    // Resume stories.
                    resumeStories();
                }
            }
        }

    }

    public void setUserInputEnabled(boolean enabled){
        // viewPager is null when onCreate finished early.
        if (viewPager != null) {
            viewPager.setUserInputEnabled(enabled);
        }
    }

    /*
     * METHOD USED FROM ViewProfileFragmentInterface. MOVES BACK TO THE STORIES INSTEAD OF CLOSING.
     */
    @Override
    public void finishActivity() {
        // Move to stories fragment.
        moveToStories();
    }

    /*
     * MOVE TO STORIES METHOD.
     */
    public void moveToStories() {
        try {
            if (viewPager != null) {
                viewPager.setCurrentItem(StoriesAdapter.TAB_STORIES, true);
            }
        } catch (Exception e) {
        }
    }

    /*
     * MOVE TO VIEW PROFILE METHOD.
     */
    @Override
    public void moveToViewProfile() {
        try {
            if (viewPager != null) {
                viewPager.setCurrentItem(StoriesAdapter.TAB_VIEW_PROFILE, true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public MiniUser getCurrentMiniUser() {
        return currentMiniUser;
    }

    /*
     * PAUSE AND RESUME STORIES.
     */
    public void pauseStories() {
        try {
            if (storiesAdapter != null) {
                // createFragment returns the instance built in the adapter constructor, so this
                // reaches the live fragment. A null adapter or a failed call is silently ignored.
                StoriesFragment storiesFragment = (StoriesFragment) storiesAdapter.createFragment(StoriesAdapter.TAB_STORIES);
                storiesFragment.pauseStories();
            }
        } catch (Exception e) {
        }
    }

    public void resumeStories() {
        try {
            if (storiesAdapter != null) {
                StoriesFragment storiesFragment = (StoriesFragment) storiesAdapter.createFragment(StoriesAdapter.TAB_STORIES);
                storiesFragment.resumeStories();
            }
        } catch (Exception e) {
        }
    }

    /*
     * THESE METHODS BELOW ARE USED FOR THE ViewProfileFragmentInterface.
     */
    @Override
    public void updateFragmentsFromViewProfileFragment(Context context) {
    }

    @Override
    public void setCurrentMiniUser(MiniUser miniUser) {
        try {
            currentMiniUser = miniUser;
        } catch (Exception e) {
        }
    }

    /*
     * METHOD USED TO SWITCH THE MINI USER IN THE VIEW PROFILE FRAGMENT.
     */
    public void switchMiniUser(boolean isMoving) {
        try {
            // storiesAdapter can be null if onCreate finished early; the resulting exception is
            // swallowed.
            ViewProfileFragment viewProfileFragment = (ViewProfileFragment) storiesAdapter.createFragment(StoriesAdapter.TAB_VIEW_PROFILE);
            viewProfileFragment.switchMiniUser(currentMiniUser, false, isMoving);
        } catch (Exception e) {
        }
    }

    /*
     * ON PAUSE AND ON RESUME.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Pause stories.
        pauseStories();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume stories.
        boolean showStories = false;
        if (this.viewPager != null) {
            // Playback resumes only while the stories tab is shown. With no view pager,
            // resumeStories does nothing because the adapter is null too.
            if (this.viewPager.getCurrentItem() == StoriesAdapter.TAB_STORIES) {
                showStories = true;
            }
        } else {
            showStories = true;
        }

        if (showStories) {
            resumeStories();
        }
    }

    /*
     * ON ACTIVITY RESULT.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Delete story successful.
        if (requestCode == 2300 && resultCode == Activity.RESULT_OK ) {
            Utilities.broadcastStories(activity, 29);

            // Finish the story activity.
            finishStories(false);
        }
    }

    /*
     * THE BACK PRESSED.
     */
    @Override
    public void onBackPressed() {
        // Finish activity.
        finishStories(true);
    }

    /*
     * METHOD USED TO FINISH THE STORIES ACTIVITY. BOOLEAN HANDLES THE BACK PRESSED.
     */
    @Override
    public void finishStories(boolean fromBack){
        // Finish unless going back moves to the stories first.
        boolean finishStories = true;

        // Check if called from back.
        if (fromBack) {

            // Now check all the pre-stages. If not in the pre-stage positions then go to the pre-stage positions,
            // so it gives user another chance before finishing, e.g. swiped to profile, it's better to bring back to gram.
            if (viewPager != null) {
                // Back from the profile tab returns to the stories first; a second back closes.
                if (viewPager.getCurrentItem() != StoriesAdapter.TAB_STORIES) {
                    moveToStories();
                    finishStories = false;
                }
            }
        }

        // Final stage to finish the activity.
        if (finishStories) {

            // Update stories seen.
            try {
                // A failure here must not block closing.
                StoriesUtilities.updateStoriesSeen(activity.getApplicationContext());
            } catch (Exception e) {
            }

            // Finish with the transition animation.
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /*
     * METHOD USED ON DESTROY.
     */
    @Override
    public void onDestroy() {
        // Super.
        super.onDestroy();

        try {
            // viewPager is null if onCreate finished early; the exception is swallowed.
            viewPager.unregisterOnPageChangeCallback(onPageChangeCallback);
        } catch (Exception e) {
        }
    }
}
