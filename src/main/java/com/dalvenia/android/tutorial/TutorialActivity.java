/*
 * Shows a swipeable tutorial whose pages arrive as a parcelled extra on the starting Intent.
 * onCreate applies the app's resource configuration and a bottom slide-in window transition,
 * inflates the layout, reads the tutorial and finishes at once if it has no pages. It then wires
 * the close and skip controls, which both end the activity through finishTutorialActivity.
 * buildTutorial attaches TutorialPagerAdapter, which inflates one view per page, to the ViewPager,
 * adds ParallaxTransformer to shift each page's views at different speeds, and links the
 * CircleIndicator to the pager.
 */
package com.dalvenia.android.tutorial;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.ui.CircleIndicator;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;

public class TutorialActivity extends Activity {

    private Activity activity = this;


    /**
     * Only runs on Lollipop and later, where content transitions exist; any exception leaves the
     * activity without the slide rather than crashing it.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {

                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                // Must run before setContentView, because the window rejects
                // requestFeature once content has been added.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                // A null reenter transition means nothing is animated when the user comes back to
                // this activity from another one.
                getWindow().setReenterTransition(null);


            } catch (Exception e) {

                // do nothing
            }
        }
    }

    private ViewPager viewPager;
    private Tutorial tutorial;
    private RelativeLayout backLayout, skipLayout;
    private ImageView backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Updates the resources before setContentView so that the inflated layout and its strings
        // use the configuration from Utilities.getConfig.
        getBaseContext().getResources().updateConfiguration(
                Utilities.getConfig(this),
                getBaseContext().getResources().getDisplayMetrics()
        );

        setupWindowAnimations();

        setContentView(R.layout.tutorial_activity_layout);
        Utilities.handleWindow(activity, getWindow());


        if (getIntent().getExtras() != null) {
            tutorial = getIntent().getParcelableExtra("extraTutorial");
        }

        // Returning right after finish keeps the rest of onCreate from touching views or an empty
        // page list.
        if (tutorial == null || tutorial.getTutorialPages() == null || tutorial.getTutorialPages().size() == 0) {
            finish();
            return;
        }


        backButton = (ImageView) findViewById(R.id.backButton);
        // Tints the close icon bitmap with the primary colour and uses it as the button
        // background.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.x_hollow_white)));

        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finishTutorialActivity();
            }
        });

        skipLayout = (RelativeLayout) findViewById(R.id.skipLayout);
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickOnSkip();
            }
        });


        buildTutorial(activity, tutorial.getTutorialPages());
    }

    public void clickOnSkip() {
        finishTutorialActivity();
    }


    /**
     * Repeats the empty check so that callers other than onCreate cannot bind an adapter with no
     * pages.
     */
    public void buildTutorial(Context context, ArrayList<TutorialPage> tutorialPages) {

        if (tutorialPages != null && tutorialPages.size() > 0) {

            viewPager = (ViewPager) findViewById(R.id.viewPager);
            TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter(context, tutorialPages);
            viewPager.setAdapter(tutorialPagerAdapter);
            viewPager.setPageTransformer(false, new ParallaxTransformer());
            CircleIndicator circleIndicator = findViewById(R.id.indicator);
            circleIndicator.setViewPager(viewPager);
        }

    }


    /**
     * Parallax Transformer
     */
    public class ParallaxTransformer implements ViewPager.PageTransformer {


        /**
         * Position is the page's offset from the centre in page widths: 0 is centred, -1 is one
         * page to the left, 1 is one to the right. Each child moves on top of the pager's own
         * scroll, and smaller divisors move it faster, so the views separate while swiping. With
         * width 1000 and position 0.5 the image shifts 500, extraTitle 625, title about 833 and
         * description 1250 pixels.
         */
        @Override
        public void transformPage(View page, float position) {
            // Pages more than one width away are hidden, so their offset children never show.
            if (position < -1) {
                page.setAlpha(0);
            } else if (position <= 1) {
                page.setAlpha(1);

                ImageView image = page.findViewById(R.id.image);
                image.setTranslationX(page.getWidth() / 1f * position);

                TextView extraTitle = page.findViewById(R.id.extraTitle);
                extraTitle.setTranslationX(page.getWidth() / 0.8f * position);

                TextView title = page.findViewById(R.id.title);
                title.setTranslationX(page.getWidth() / 0.6f * position);

                TextView description = page.findViewById(R.id.description);
                description.setTranslationX(page.getWidth() / 0.4f * position);
            } else { // (1,+Infinity]
                page.setAlpha(0);
            }
        }
    }


    /**
     * ActivityCompat runs the exit transition where the platform supports it and otherwise
     * finishes normally.
     */
    public void finishTutorialActivity() {
        ActivityCompat.finishAfterTransition(this);
    }


    /**
     * Pages are created and dropped as the pager scrolls, so each layout is built again in
     * instantiateItem.
     */
    public class TutorialPagerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<TutorialPage> tutorialPages;

        public TutorialPagerAdapter(Context context, ArrayList<TutorialPage> tutorialPages) {
            this.context = context;
            this.tutorialPages = tutorialPages;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with attachToRoot false because the pager needs the view added by addView
            // below, and the returned layout doubles as the page key.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.tutorial_page_layout, container, false);

            TextView title = layout.findViewById(R.id.title);
            TextView description = layout.findViewById(R.id.description);
            TextView extraTitle = layout.findViewById(R.id.extraTitle);
            ImageView image = layout.findViewById(R.id.image);


            TutorialPage tutorialPage = tutorialPages.get(position);

            if (tutorialPage == null) {

                // A null entry becomes an empty page, so the three text views are cleared and no
                // image is set.
                tutorialPage = new TutorialPage();
            }

            if (Utilities.isNotEmpty(tutorialPage.getTitle()))
                title.setText(tutorialPage.getTitle());
            else
                title.setText("");

            if (Utilities.isNotEmpty(tutorialPage.getDescription()))
                description.setText(tutorialPage.getDescription());
            else
                description.setText("");

            if (Utilities.isNotEmpty(tutorialPage.getExtraTitle()))
                extraTitle.setText(tutorialPage.getExtraTitle());
            else
                extraTitle.setText("");


            Media mainImage = tutorialPage.getImage();

            // A blank Media stands in for a missing image so the type check below needs no null
            // guard.
            if (mainImage == null)
                mainImage = new Media();


            // type 0: image given as a drawable resource name
            if (mainImage.getType() == 0) {

                if (Utilities.isNotEmpty(mainImage.getResourceName())) {

                    int resourceId = Utilities.getResourceId(context, "drawable", mainImage.getResourceName());
                    // A result of -1 is treated as no matching drawable, leaving the image view
                    // empty.
                    if (resourceId != -1)
                        image.setImageResource(resourceId);


                }
            }

            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {

            // A null list counts as zero pages instead of throwing.
            if (tutorialPages != null && tutorialPages.size() > 0)
                return tutorialPages.size();

            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem uses the page view as its key.
            return view == object;
        }
    }


}
