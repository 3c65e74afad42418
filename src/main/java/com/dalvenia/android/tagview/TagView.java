/*
 * Draws one tag as a bubble: a text label, a round picture loaded with Picasso, and an arrow above
 * or below the bubble. The constructor inflates the layout and finds the child views in initViews.
 * Then init colors the bubble by the tag's style and fills the label and picture from the tag.
 * When the view is moved, setMyLayoutParams picks the arrow side from the view's vertical center
 * and calls directionChange. That call slides the arrow sideways while the bubble is pressed
 * against the parent's left or right edge. The pixel sizes for the default box and the arrow live
 * in static fields, so each new instance overwrites them for all instances.
 */
package com.dalvenia.android.tagview;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.ui.IconColorChanger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

public class TagView extends RelativeLayout {
    private Context context;
    private Tag tag;
    private Direction direction;
    /**
     * -1 means no edge drag is running. The first offset computed at an edge is stored here, so
     * later moves shift the arrow relative to that first position. It is reset to -1 once the view
     * is away from both edges.
     */
    private float firstTranslationX = -1f;
    private TagViewInterface tagViewInterface = null;
    private Resources res = null;
    /**
     * Compared with TagLayout.MODE_VIEW in initViews to decide whether the bubble takes clicks.
     */
    private int mode;
    public static final int DEFAULT_WIDTH = 100;
    public static final int DEFAULT_HEIGHT = 55;
    /**
     * Passed to a LengthFilter on the label, so text longer than this many characters is cut.
     */
    public static final int MAX_LABEL_LENGTH = 15;


//    定位相关变量
    private static int viewWidth;
    /**
     * Static and shared: each constructor rewrites viewWidth and viewHeight from the dp defaults,
     * and the static getters below read them.
     */
    private static int viewHeight;
    private TextView label;//显示文字
    private RelativeLayout arrowTop;
    private RelativeLayout arrowBottom;
    private ImageView arrowTopView;
    private ImageView arrowBottomView;
    private LinearLayout layout;
    private RelativeLayout labelLayout;
    private CircleRectView circlePicture; //loading a media img
    /**
     * Static and rewritten by each constructor. It is subtracted from half the view width to cap
     * how far the arrow can slide.
     */
    private static int arrowSize;


    /**
     * In pixels. A bubble whose side is within this distance of the parent's side counts as being
     * at the edge.
     */
    public static final int BOUNDARY_THRESHOLD = 5;
    public enum Direction { Top, //上箭头
                            Bottom }; //下箭头

    /**
     * Fields are set before initViews because initViews reads mode. A null tag is replaced by a
     * new Tag, so later code always has an object to read.
     */
    public TagView(Context context, Direction direction, Tag tag, int mode, TagViewInterface tvi) {
        super(context);
        this.context = context;
        this.direction = direction;

        this.tag = tag;
        if (tag == null) {
            this.tag = new Tag();
        }
        this.mode = mode;
        this.res = this.context.getResources();
        setTagViewInterface(tvi);

        viewWidth = Utilities.dpToPx(context, DEFAULT_WIDTH);
        viewHeight = Utilities.dpToPx(context, DEFAULT_HEIGHT);
        arrowSize = context.getResources().getDimensionPixelOffset(R.dimen.tag_view_arrow_layout_size);
        // Must run before init, because directionChange and updateTag use the views that initViews
        // looks up.
        initViews(this.tag);
        init();
    }

    public interface TagViewInterface {
        public void clickOnTagView(Tag tag);
    }
    public void setTagViewInterface(TagViewInterface tagViewInterface){
        this.tagViewInterface = tagViewInterface;
    }
    public Tag getTagObject(){
        return this.tag;
    }


    /**
     * Only MODE_VIEW makes the bubble clickable. The listener is read at click time, so one set
     * after construction still gets the tag.
     */
    protected void initViews(final Tag tag){
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.tag_view_layout, this, true);
        layout = findViewById(R.id.layout);
        if (mode == TagLayout.MODE_VIEW) {
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tagViewInterface != null) {
                        tagViewInterface.clickOnTagView(tag);
                    }
                }
            });
        }
        labelLayout = findViewById(R.id.labelLayout);
        label = findViewById(R.id.label);
        // setFilters replaces any filters on the label with only this length cap.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(MAX_LABEL_LENGTH);
        label.setFilters(fArray);

        arrowTop = findViewById(R.id.arrowTop);
        arrowBottom = findViewById(R.id.arrowBottom);
        arrowTopView = findViewById(R.id.arrowTopView);
        arrowBottomView  = findViewById(R.id.arrowBottomView);
        circlePicture = findViewById(R.id.circlePicture);
    }

    protected void init() {
        // Passing -1 skips the sideways-shift block, which is the only place the parent is read.
        // This lets the call work before the view is attached.
        directionChange(-1, -1);
        updateTag(this.tag);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top,
                             int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Requires the view to have a parent. The arrow points up while the view's center is no lower
     * than the parent height minus the view height. For example, with a parent 1000 tall and a
     * view 150 tall, maxTop is 850. If getY() is 400, the center is 475, so the arrow is Top. If
     * getY() is 800, the center is 875, so the arrow is Bottom. centerX drives the sideways shift
     * in directionChange.
     */
    public void setMyLayoutParams(int centerX, int centerY) {
        final  View parentView = (View) getParent();
        int screenHeight = parentView.getHeight();
        int maxTop=parentView.getHeight()-getHeight();
        //判断标签（标签中心处）与父控件边缘距离
        double yPosition=getY()+getHeight()*0.5;

        if ((int)yPosition <= maxTop){
            this.direction = Direction.Top;
        } else {
            this.direction = Direction.Bottom;
        }
        directionChange(centerX, centerY);
    }


    private void directionChange(int centerX, int centerY) {
        // STYLE_DARK gives the dark look. Any other value gives the light look.
        if (tag.getStyle() != Tag.STYLE_DARK){
            label.setTextColor(context.getResources().getColor(R.color.color_primary));
            labelLayout.setBackgroundResource(R.drawable.tag_view_light_bg);
        } else {
            label.setTextColor(context.getResources().getColor(R.color.white));
            labelLayout.setBackgroundResource(R.drawable.tag_view_dark_bg);
        }

        View parentView = (View) getParent();
        float translation = 0.0f; //左右偏移量（箭头位置改变）
        if (centerX != -1) {
            // Right-edge case: the offset grows with centerX's distance from the view's left edge,
            // scaled to half the view width. For example, with a parent 1080 wide, left 900 and
            // width 180, centerX 990 gives 90/180*90 = 45, which becomes the baseline, so
            // translation is 0. A later centerX of 1035 gives 67.5, so translation is 22.5.
            if ((getRight()) >= (parentView.getWidth() - BOUNDARY_THRESHOLD) && (centerX >= getLeft())) {
                //拖拽到最右端，移动箭头（即拖拽标签）
                float currentTranslation = ((float)centerX - (float)getLeft())/((float)parentView.getWidth() - (float)getLeft()) * ((float) getWidth() / 2);

                if (firstTranslationX == -1f) {
                    firstTranslationX = currentTranslation;
                }
                translation = currentTranslation - firstTranslationX;
                // Caps the slide so the arrow stays inside the bubble, one arrowSize short of half
                // the width.
                float max = (float) getWidth() / 2 - arrowSize;
                if(translation > max) {
                    translation = max;
                }

            } else if ((getLeft()) <= BOUNDARY_THRESHOLD && (centerX <= getRight())) {
                //拖拽到最左端，移动箭头（即拖拽标签）
                float currentTranslation = ((float)getRight() - (float)centerX) / (float) getRight() * ((float) getWidth() / 2);
                if (firstTranslationX == -1f) {
                    firstTranslationX = currentTranslation;
                }
                translation = currentTranslation - firstTranslationX;
                float max = (float) getWidth() / 2 - arrowSize;
                if(translation > max) {
                    translation = max;
                }
                // Negated so the arrow slides left at the left edge. The left-edge offset grows as
                // centerX moves away from the view's right edge.
                translation = -translation;
            } else {
                // Away from both edges there is no slide, and the baseline is cleared for the next
                // edge contact.
                firstTranslationX = -1f;
            }
        }

        // Only the arrow for the current direction is visible. Its offset adds the view's own
        // translationX to the edge slide.
        switch (this.direction) {
            case Bottom:
                arrowBottom.setVisibility(View.VISIBLE);
                arrowTop.setVisibility(View.GONE);
                arrowBottomView.setTranslationX(getTranslationX() + translation);
                Utilities.logCat("arrowBottomView.getTranslationX(): " + arrowBottomView.getTranslationX());
                Utilities.logCat("getWidth: " + (float)getWidth());
                break;
            case Top:
                arrowBottom.setVisibility(View.GONE);
                arrowTop.setVisibility(View.VISIBLE);
                arrowTopView.setTranslationX(getTranslationX() + translation);
                Utilities.logCat("arrowTopView.getTranslationX(): " + arrowTopView.getTranslationX());
                Utilities.logCat("getWidth: " + (float)getWidth());
                break;
        }


    }

    /**
     * Only TYPE_HASHTAG sets the label and picked media. Every valid tag still gets arrow
     * colors and an image load.
     */
    private void updateTag(Tag tag){
        // Invalid tags change nothing here, and their arrows keep the layout's default images.
        if (Tag.isValid(tag)) {
            Media imageMedia = null;
            if (tag.getType() == Tag.TYPE_HASHTAG) {
                Hashtag hashtag = (Hashtag)tag.getObject();
                if (Hashtag.isValid(hashtag)) {
                    label.setText(hashtag.getName());
                    imageMedia = hashtag.getMedia();
                }
            }
            if (tag.getStyle() != Tag.STYLE_DARK){
                arrowTopView.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.tag_view_light_solid),
                        context, R.drawable.tag_view_arrow_top));
                arrowBottomView.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.tag_view_light_solid),
                        context, R.drawable.tag_view_arrow_bottom));
            } else{
                arrowTopView.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.tag_view_dark_solid),
                        context, R.drawable.tag_view_arrow_top));
                arrowBottomView.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.tag_view_dark_solid),
                        context, R.drawable.tag_view_arrow_bottom));
            }
            // An empty Media is used when the tag gave none, so getMediaUrl always gets an object
            // and the request still runs with its placeholder and error drawable.
            if(imageMedia == null) {
                imageMedia = new Media();
            }
            final ImageCache imageCache = ImageUtilities.getMediaUrl(context, imageMedia);
            RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.place_holder_tag)
                    .error(R.drawable.place_holder_tag);
            // When ImageCache reports the image is not from cache, Picasso skips both its network
            // cache and its memory cache for this load.
            if (!imageCache.getFromCache()){
                requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE);
            }
            requestCreator.into(circlePicture);
        }
    }




    /**
     * Returns 0 until a TagView has been built, and afterwards the value from the latest
     * constructor.
     */
    public static int getViewWidth() {
        return viewWidth;
    }

    public static int getViewHeight() {
        return viewHeight;
    }
}
