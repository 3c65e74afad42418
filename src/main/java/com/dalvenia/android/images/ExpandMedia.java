/*
 * Shows one media item as a full-width square image in an activity of its own. onCreate reads the
 * Media parcelable and the transition type from the launching intent and finishes at once if
 * either is unusable. It then sets the window transition before inflating the layout, sizes the
 * picture view and starts a Picasso load whose Target drives the progress wheel.
 * ImageUtilities.getMediaUrl supplies the image location and whether caches may be used. The back
 * control and the system back key both leave through the shared-element exit transition.
 */
package com.dalvenia.android.images;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.animation.CircleToRectTransition;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExpandMedia extends AppCompatActivity {

    private Context context = this;
    private Media media = null;
    private RelativeLayout background;
    private RelativeLayout titleLayout;
    /**
     * 1 selects the circle-to-rect shared-element transition; any other value, including the
     * default 0, selects the bottom slide.
     */
    private int transitionType = 0;
    private ProgressWheel progressWheel;
    /**
     * Picasso holds a Target only weakly, so this list keeps the anonymous Target reachable until
     * one of its callbacks removes it.
     */
    final List<Target> targets = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            media = getIntent().getParcelableExtra("extraMedia");
            transitionType = getIntent().getIntExtra("extraTransitionType",0);
            // Finishes when the media is absent, its url is empty, or its url equals "-1" in any
            // letter case.
            if (media == null || !Utilities.isNotEmpty(media.getUrl()) || media.getUrl().equalsIgnoreCase("-1")) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        // A caller that opened a page of its pager (ProductInfo, request 300) gets that page back.
        setResult(RESULT_OK, new Intent().putExtra("extraPagePosition", getIntent().getIntExtra("extraPagePosition", 0)));

        // This runs before setContentView because requestFeature in setupWindowAnimations must be
        // called before content is added to the window.
        if (Build.VERSION.SDK_INT >= 21) {
            if (transitionType == 1) {
                setupCircleRect();
            } else {
                setupWindowAnimations();
            }
        }

        setContentView(R.layout.expand_media_layout);
        background = findViewById(R.id.background);
        titleLayout = findViewById(R.id.title_layout);

        // Must follow the two findViewById calls above, because it edits the layout params of
        // background and titleLayout; while they are null, its catch would silently skip the
        // margin changes.
        enableTransparentStatusBar(this);

        progressWheel = findViewById(R.id.progressWheel);
        // The screen width in pixels is used for both sides, so on a 1080 px wide screen the view
        // is 1080 by 1080 with a circle radius of 540.
        final int size = Utilities.getWidthPx(context);
        final CircleRectView pictureCircleRectView= findViewById(R.id.pictureCircleRectView);
        pictureCircleRectView.getLayoutParams().height = size;
        pictureCircleRectView.getLayoutParams().width = size;
        pictureCircleRectView.setCircleRadius(size/2);

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom arg1) {
                // The progress wheel is hidden even when no bitmap arrives, so the spinner never
                // outlives the request.
                if(bitmap != null) pictureCircleRectView.setImageBitmap(bitmap);
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.INVISIBLE);
                    if (progressWheel.isSpinning()) progressWheel.stopSpinning();
                }
                // Dropping the reference lets the Target be collected once the request has ended.
                targets.remove(this);
            }

            @Override
            public void onBitmapFailed(Drawable arg1) {
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.INVISIBLE);
                    if (progressWheel.isSpinning()) progressWheel.stopSpinning();
                }
                // A failed load also removes the Target; the error drawable set on the request is
                // not shown here, because a Target only receives it as an argument.
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable arg1) {
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.VISIBLE);
                    if (!progressWheel.isSpinning()) progressWheel.spin();
                }
            }
        };

        // Invalidation is requested only when the media carries a non-empty last-updated value.
        boolean withInvalidate = Utilities.isNotEmpty(media.getLastUpdated());
        ImageCache imageCache = ImageUtilities.getMediaUrl(context,media,withInvalidate);

        RequestCreator rc;

        // Local media treat the url as a file path and load it through File; every other source is
        // loaded as a URL.
        if (media.getSource() != Media.SOURCE_LOCAL) {
            // onlyScaleDown keeps images smaller than size at their own size instead of enlarging
            // them to fill the square.
            rc = Dalvenia.picasso.load(imageCache.getUrl())
                    .resize(size,size)
                    .onlyScaleDown()
                    .centerCrop()
                    .placeholder(R.drawable.place_holder_general_rectangle)
                    .error(R.drawable.place_holder_general_rectangle);
        } else {
            rc = Dalvenia.picasso.load(new File(imageCache.getUrl()))
                    .resize(size,size)
                    .onlyScaleDown()
                    .centerCrop()
                    .placeholder(R.drawable.place_holder_general_rectangle)
                    .error(R.drawable.place_holder_general_rectangle);
        }

        // When caches may not be used, Picasso skips both the disk and network cache lookup and
        // the memory cache lookup, so the image is fetched again.
        if (!imageCache.getFromCache()) {
            rc = rc.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
        }

        rc.into(target);
        targets.add(target);

        ImageView backButton = findViewById(R.id.backButton);
        // Tints the x icon with the white colour resource before setting it as the button
        // background.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.white),
                this, R.drawable.x_hollow_white)));
        RelativeLayout backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to onBackPressed so this control and the system back key finish the
                // same way.
                onBackPressed();
            }
        });
    }

    /*
    slide in from the bottom of the screen
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // Any failure in this setup is swallowed, so the activity then opens with the
                // default window animation.
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                // A null reenter transition leaves the window with no transition when it returns
                // to the front.
                getWindow().setReenterTransition(null);
            } catch (Exception e) {
            }
        }
    }

    private void setupCircleRect() {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // The entry animation lasts 300 ms and uses a fast-out, slow-in curve.
                Transition enterTransition = new CircleToRectTransition();
                enterTransition.setDuration(300L);
                enterTransition.setInterpolator(new FastOutSlowInInterpolator());
                // Keeps the system bar backgrounds out of the animation so they stay in place
                // while the shared element moves.
                enterTransition.excludeTarget(android.R.id.statusBarBackground, true);
                enterTransition.excludeTarget(android.R.id.navigationBarBackground, true);

                getWindow().setSharedElementEnterTransition(enterTransition);
                // The exit uses a fresh instance with the same 300 ms duration but the default
                // interpolator.
                getWindow().setSharedElementExitTransition(new CircleToRectTransition().setDuration(300L));
            } catch (Exception e) {
                // If the shared-element setup throws, the slide animation is used instead.
                setupWindowAnimations();
            }
        }
    }

    /*
    Enable transparent status bar and white status bar icons
     */
    public void enableTransparentStatusBar(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                try {
                    int flags = getWindow().getDecorView().getSystemUiVisibility();
                    // Only the light-status-bar bit is cleared; every other visibility flag
                    // already set on the decor view is kept.
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    getWindow().getDecorView().setSystemUiVisibility(flags);
                } catch (Exception e) {
                }
                // The black navigation bar colour is applied only on API 26 and above.
                if (Build.VERSION.SDK_INT >= 26)
                    getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
                int statusBarHeight = Utilities.getStatusBarHeight(context);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) background.getLayoutParams();
                // With a status bar 63 px tall, the background's top margin becomes -63 so it
                // slides under the bar, and the title layout below gets a top margin of 63 to stay
                // clear of it.
                marginLayoutParams.topMargin = -statusBarHeight;
                background.requestLayout();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
                params.setMargins(0, statusBarHeight, 0, 0);
                titleLayout.setLayoutParams(params);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes after any running shared-element return transition, so the circle-to-rect
        // animation plays in reverse instead of closing at once.
        supportFinishAfterTransition();
    }
}
