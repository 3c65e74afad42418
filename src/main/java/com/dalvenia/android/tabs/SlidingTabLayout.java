/*
 * Shows a horizontally scrolling row of tab views kept in step with a ViewPager. setViewPager
 * installs an InternalViewPagerListener and calls populateTabStrip, which builds one view per
 * adapter page inside SlidingTabStrip. Each view gets a title, or a tinted icon when the adapter
 * implements TabIconProvider, plus a badge when the adapter implements TabBadge. Page scrolls move
 * the indicator and the scroll position, and every page selection rebuilds the strip through
 * refresh so the icons follow the current item. TabClickListener turns a tab click into a page
 * change, or for one chosen tab into a DontSetCurrentItemListener call.
 */
package com.dalvenia.android.tabs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.ui.IconColorChanger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then call
 * {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being used for.
 * <p>
 * The colors can be customized via {@link #setSelectedIndicatorColors(int...)} or via the
 * {@link TabColorizer} interface.
 * <p>
 * The views used as tabs can be customized by calling {@link #setCustomTabView(int, int, int)},
 * providing the layout ID of your custom layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
         int getIndicatorColor(int position);

    }

    /**
     * Implemented by the pager adapter to give a badge count per page; counts above zero show the
     * badge view.
     */
    public interface TabBadge {
        int getBadge(int position);
    }

    /**
     * Used when the adapter implements it and the tab's title view is an ImageView: the full icon
     * goes to the current page and the other icon to every other page.
     */
    public interface TabIconProvider {
        int getPageIconResId(int position);
        int getPageIconFullResId(int position);
    }

    /**
     * Notified when a tab is clicked; {@link #dontSetCurrentItem()} is called instead when the tab
     * set with {@link SlidingTabLayout#setDontSetCurrentItem(int)} is clicked.
     */
    public interface DontSetCurrentItemListener {
        void dontSetCurrentItem();
        void onTabClick(int i);
    }

    private static final int TAB_VIEW_PADDING_DIPS = 16;

    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private static final int TITLE_OFFSET_DIPS = 24;

    /**
     * TITLE_OFFSET_DIPS in pixels. scrollToTab subtracts it from the target, leaving that many
     * pixels of the preceding content in view.
     */
    private int mTitleOffset;
    private DontSetCurrentItemListener dontSetCurrentItemListener;

    /**
     * Index of the tab whose click goes to DontSetCurrentItemListener.dontSetCurrentItem instead
     * of changing the page; -1 means none.
     */
    private int dontSetCurrentItem = -1;
    private static final int BADGE_WITHOUT_TEXT_SIZE_DP = 10;
    private static final int IMAGE_SIZE_DP = 30;

    /**
     * Zero means no custom layout, so populateTabStrip falls back to createDefaultTabView.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mTabBadgeTextViewId;

    /**
     * -1 means the layout has no user-picture view, which turns off the picture branch for the
     * fifth tab.
     */
    private int mTabCircleImageId = -1;
    private int mTabCircleViewId = -1;
    private int mTabCircleStrokeViewId = -1;

    private boolean mDistributeEvenly;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    private final SlidingTabStrip mTabStrip;

    /**
     * Must be set before icon tabs are built, because the icon and picture branches read resources
     * and preferences through this field rather than getContext().
     */
    private Activity context = null;

    /**
     * Color resource ids, not color values; populateTabStrip resolves them when tinting icons.
     */
    private int tabColor = R.color.light_gray;
    private int tabColorSelected = R.color.color_primary;

    /**
     * When false, a positive badge shows as an empty view instead of the count.
     */
    private boolean badgeWithText = true;

    /**
     * Content descriptions by tab index, reapplied on every rebuild so they survive refresh.
     */
    private SparseArray<String> mContentDescriptions = new SparseArray<String>();

    public void setDontSetCurrentItem(int dontSetCurrentItem) {
        this.dontSetCurrentItem = dontSetCurrentItem;
    }

    public void setBadgeWithText(boolean badgeWithText) {
        this.badgeWithText = badgeWithText;
    }

    /**
     * Overrides the constructor's defaults of no scroll bar and a viewport-filling strip.
     */
    public void scrollable(boolean setHorizontalScrollBarEnabled, boolean setFillViewport) {
        setHorizontalScrollBarEnabled(setHorizontalScrollBarEnabled);
        setFillViewport(setFillViewport);
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // Example: 24 dp at density 2.0 gives 48 px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        // The strip is this scroll view's single child and holds every tab view.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * If you only require simple customisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} to achieve similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color as an array will result in the indicator being drawn with
     * the same color.
     *
     * @param colors colors to be used for indicating the selected tab.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Only tabs that are TextViews themselves are recolored; inflated layouts whose title sits
     * deeper are left unchanged, and a later rebuild replaces the recolored views.
     */
    public void setTitleTextColor(int color) {
        for(int i = 0; i < mTabStrip.getChildCount(); i++) {
            if(mTabStrip.getChildAt(i) != null) {
                if(TextView.class.isInstance(mTabStrip.getChildAt(i)))
                    ((TextView)mTabStrip.getChildAt(i)).setTextColor(color);
            }
        }
    }

    /**
     * Stored rather than set on the pager, because setViewPager puts its own listener on the
     * pager, and that listener forwards every event here.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public void setTabColor(int tabColor) {
        this.tabColor = tabColor;
    }

    /**
     * Set the custom layout to be inflated for the tab views.
     *
     * @param layoutResId Layout id to be inflated
     * @param textViewId id of the {@link TextView} in the inflated view
     */
    public void setCustomTabView(int layoutResId, int textViewId, int badgeTextViewId) {
        // Passes -1 for the three picture-related ids, so the fifth tab takes the ordinary icon
        // branch.
        setCustomTabView(layoutResId, textViewId, badgeTextViewId, -1, -1, -1);
    }

    public void setCustomTabView(int layoutResId, int textViewId, int badgeTextViewId, int tabCircleImage, int circleView, int circleStrokeView) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
        mTabBadgeTextViewId = badgeTextViewId;

        mTabCircleImageId = tabCircleImage;
        mTabCircleViewId = circleView;
        mTabCircleStrokeViewId = circleStrokeView;

    }

    /**
     * Sets the associated view pager.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears old tabs first so a second call does not duplicate them; with a null pager the
        // strip stays empty.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            // Replaces any listener already on the pager, so other listeners must be registered
            // through setOnPageChangeListener to keep receiving events.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    /**
     * Rebuilds all tab views from the adapter's current state. Exceptions are logged rather than
     * thrown, and onPageSelected calls this on every page change.
     */
    public void refresh() {
        try {
            mTabStrip.removeAllViews();
            populateTabStrip();
        } catch(Exception ex) {
            Utilities.logCat("refresh",ex);
        }
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab view is not set via
     * {@link #setCustomTabView(int, int, int)}.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);


        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        // The theme's selectableItemBackground gives the default tab a touch highlight.
        textView.setBackgroundResource(outValue.resourceId);

        if (Build.VERSION.SDK_INT >= 14)
            textView.setAllCaps(true);

        // Example: 16 dp at density 3.0 gives 48 px on each side.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        // Requires mViewPager and its adapter to be set. Each page adds one tab view in page
        // order, so child index equals page index, which the click and scroll code relies on.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            View tabTitleView = null;
            View tabBadgeView = null;

            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip,
                        false);
                tabTitleView = tabView.findViewById(mTabViewTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // A layout without the title id still gets a title when its root view is a TextView;
            // otherwise the tab gets neither title nor icon.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = tabView;
            }

            // Zero width with weight 1 splits the strip equally, so five tabs each take a fifth.
            // The cast requires LinearLayout params, which the default view sets explicitly.
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            // A TextView title gets the page title; an ImageView title gets an icon only if the
            // adapter implements TabIconProvider.
            if (TextView.class.isInstance(tabTitleView)) {
                ((TextView) tabTitleView).setText(adapter.getPageTitle(i));
            } else if(ImageView.class.isInstance(tabTitleView) && adapter instanceof TabIconProvider) {

                View tabCircleView = tabView.findViewById(mTabCircleViewId);
                View tabCircleStrokeView = tabView.findViewById(mTabCircleStrokeViewId);

                // Color resource for the icon tint: tabColorSelected for the current page,
                // tabColor for the rest.
                int color = tabColor;

                if(i == mViewPager.getCurrentItem())
                    color = tabColorSelected;

                ((ImageView) tabTitleView).setVisibility(View.INVISIBLE);
                // All icon views start hidden; each branch below reveals only the views its tab
                // uses.
                if(tabCircleView != null)
                    tabCircleView.setVisibility(View.INVISIBLE);
                if(tabCircleStrokeView != null)
                    tabCircleStrokeView.setVisibility(View.INVISIBLE);

                // The third tab shows the plus icon tinted with color_secondary at full scale,
                // whichever page is current.
                if(i == 2) {
                    ((ImageView)tabTitleView).setVisibility(View.VISIBLE);

                    ((ImageView) tabTitleView).setScaleX(1f);
                    ((ImageView) tabTitleView).setScaleY(1f);

                    ((ImageView) tabTitleView).setImageBitmap(IconColorChanger.getBitmapByColor(context.getResources().getColor(R.color.color_secondary), context, R.drawable.plus_circle_full_white));
                } else if(i == 4 && mTabCircleImageId != -1) {

                    // The fifth tab shows the user's own picture
                    View tabCircleImageView = tabView.findViewById(mTabCircleImageId);

                    ((ImageView) tabCircleImageView).setScaleX(0.9f);
                    ((ImageView) tabCircleImageView).setScaleY(0.9f);

                    // The circle view is shown only when the picture tab is the current page,
                    // while the circle stroke view is shown whenever this branch runs. Both are
                    // shrunk to 0.9, like the picture.
                    if(i == mViewPager.getCurrentItem()) {
                        tabCircleView.setVisibility(View.VISIBLE);
                        tabCircleView.setScaleX(0.9f);
                        tabCircleView.setScaleY(0.9f);
                    }
                    tabCircleStrokeView.setVisibility(View.VISIBLE);
                    tabCircleStrokeView.setScaleX(0.9f);
                    tabCircleStrokeView.setScaleY(0.9f);

                    ((CircleRectView)tabCircleImageView).setVisibility(View.VISIBLE);

                    // A missing user or media falls back to an empty object, so getMediaUrl still
                    // receives a Media.
                    MiniUser me = MySharedPreferences.getMiniUser(context);

                    if(me == null)
                        me = new MiniUser();

                    Media media = me.getMedia();

                    if(media == null)
                        media = new Media();

                    ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);

                    // Loads into a square of IMAGE_SIZE_DP converted to pixels (30 dp is 90 px at
                    // density 3.0), never enlarging a smaller image, with placeholder and error
                    // drawables.
                    RequestCreator request = Dalvenia.picasso.load(imageCache.getUrl())
                            .resize(Utilities.dpToPx(context, IMAGE_SIZE_DP), Utilities.dpToPx(context, IMAGE_SIZE_DP))
                            .onlyScaleDown()
                            .centerCrop()
                            .placeholder(R.drawable.place_holder_user)
                            .error(R.drawable.place_holder_user_error);

                    // When the cache entry is not marked as from cache, Picasso is told to skip
                    // reading the memory and disk caches for this load.
                    if(!imageCache.getFromCache()) {
                        request = request.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                    }


                    request.into((CircleRectView)tabCircleImageView);
                } else {
                    ((ImageView) tabTitleView).setScaleX(0.7f);
                    ((ImageView) tabTitleView).setScaleY(0.7f);

                    ((ImageView) tabTitleView).setVisibility(View.VISIBLE);
                    ((ImageView) tabTitleView).setImageBitmap(IconColorChanger.getBitmapByColor(context.getResources().getColor(color), context, (i == mViewPager.getCurrentItem() ? ((TabIconProvider) adapter).getPageIconFullResId(i) : ((TabIconProvider) adapter).getPageIconResId(i))));
                }
            }

            // An adapter that is not a TabBadge makes the cast throw, and the empty catch leaves
            // the badge view as inflated. The same catch covers a badge id whose view is not a
            // TextView.
            try {
                if((TabBadge) adapter != null) {
                    tabBadgeView = tabView.findViewById(mTabBadgeTextViewId);

                    if(tabBadgeView != null) {
                        // Counts of zero or less hide the badge with INVISIBLE, so it keeps its
                        // space in the layout.
                        if(((TabBadge) adapter).getBadge(i) > 0) {
                            ((TextView) tabBadgeView).setVisibility(View.VISIBLE);

                            if(badgeWithText)
                                ((TextView) tabBadgeView).setText(Utilities.limitBadge(((TabBadge) adapter).getBadge(i), 99));
                            else
                                ((TextView) tabBadgeView).setText("");

                        } else {
                            ((TextView) tabBadgeView).setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (Exception e) {

            }


            // Every tab shares one listener, which finds the clicked tab's index by comparing
            // views.
            tabView.setOnClickListener(tabClickListener);
            String desc = mContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            mTabStrip.addView(tabView);
            // Only the current page's tab is marked selected; the others keep the unselected state
            // of a new view.
            if (i == mViewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    public void setContentDescription(int i, String desc) {
        mContentDescriptions.put(i, desc);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Scrolls the current tab into view once attached, since the strip may have been built
        // before attachment.
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();

        // Returns without scrolling for an empty strip or an index outside it.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Example: tab 3 with left 300 px, offset 0 and mTitleOffset 48 scrolls to 252; tab 0
            // with offset 0 scrolls to its own left edge without the title offset.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    public void setDontSetCurrentItemListener(DontSetCurrentItemListener dontSetCurrentItemListener) {
        this.dontSetCurrentItemListener = dontSetCurrentItemListener;
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            // The same bounds check as scrollToTab, here also guarding the indicator update.
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // The scroll follows the swipe: at position 1 with positionOffset 0.5 and a 200 px
            // wide tab, extraOffset is 100 px, halfway toward the next tab.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Saved so onPageSelected can tell an idle selection from one made during a drag or
            // settle.
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the indicator and scroll
            // position, so only a selection made while idle jumps directly here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }

            // Rebuilds every tab after the forwarded listener runs, so icon tint, full versus
            // plain icon and the picture circle match the new page. The rebuilt tabs take their
            // selected state from the pager's current item.
            refresh();
        }

    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The diverted-tab test does not depend on i, so it is decided on the first pass: a
            // click on that tab calls dontSetCurrentItem and leaves the page unchanged.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if(dontSetCurrentItem != -1 && v == mTabStrip.getChildAt(dontSetCurrentItem)) {
                    if(dontSetCurrentItemListener != null)
                        dontSetCurrentItemListener.dontSetCurrentItem();

                    break;
                }

                // Otherwise the matching index is reported through onTabClick, whose exceptions
                // are swallowed so the page still changes, and then becomes the current page.
                if (v == mTabStrip.getChildAt(i)) {
                    try {
                        if(dontSetCurrentItemListener != null)
                            dontSetCurrentItemListener.onTabClick(i);
                    } catch (Exception e) {

                    }
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }
}
