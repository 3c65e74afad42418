/*
 * Renders a mixed list of MultiObject items in a ListView. getItemViewType maps each item's type,
 * data type and data style to one of 13 row kinds. getView inflates or recycles that row's layout,
 * keeps its views in a holder stored as the view tag, and then calls the matching set...View
 * binder. Binders cast the item's payload, load images through the shared Dalvenia.picasso, and
 * share lastClickTime so that a tap within one second of the last accepted tap is dropped. A
 * product like animates per product id, then flips the id in Dalvenia.productsLikes, rewrites the
 * list entry, redraws and posts the change through SetActionTask.
 */
package com.dalvenia.android.general;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.blogc.android.views.ExpandableTextView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.TimeUtilities;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.camera.Album;
import com.dalvenia.android.categories.CategoryHorizontalAdapter;
import com.dalvenia.android.comments.Comment;
import com.dalvenia.android.feed.FeedUtilities;
import com.dalvenia.android.follow.Follow;
import com.dalvenia.android.follow.FollowUtilities;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.hashtags.HashtagFilter;
import com.dalvenia.android.hashtags.HashtagHorizontalAdapter;
import com.dalvenia.android.hashtags.HashtagUtilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageFetcher;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.images.SquareImageView;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Address;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.objects.Header;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.objects.User;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.product.ProductHorizontalAdapter;
import com.dalvenia.android.product.ProductInfo;
import com.dalvenia.android.product.ProductUtilities;
import com.dalvenia.android.profile.MiniUserHorizontalAdapter;
import com.dalvenia.android.profile.ProfileUtilities;
import com.dalvenia.android.stories.StoriesPreview;
import com.dalvenia.android.stories.StoryHorizontalAdapter;
import com.dalvenia.android.stories.StoryPreview;
import com.dalvenia.android.textview.TextHelper;
import com.dalvenia.android.ui.CustomRatingBar;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ItemOffsetDecoration;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MultiAdapter extends BaseAdapter implements Filterable {

    // The time it takes for the like icon to animate - in milliseconds
    private static final int ANIM_DURATION = 300;
    /**
     * Edge of the publisher avatar in dp. dpToPx converts it so the large product row asks for a
     * square bitmap of that size, scaled down only.
     */
    public static final float PUBLISHER_PICTURE_SIZE = 40f;
    /**
     * Used for inflation, resources and the click callbacks. The product row's click casts it to
     * Activity for ProductInfo.navigate, so that row needs an Activity context.
     */
    private Context context;
    /**
     * Handed to every category strip adapter built in setHorizontalScrollView; it stays null if
     * never set.
     */
    private CategoryHorizontalAdapter.CategoryHorizontalAdapterListener categoryHorizontalAdapterListener;
    /**
     * The same set object is handed to each product grid adapter built in setHorizontalGridView;
     * it is not copied here.
     */
    private HashSet<Long> selectedProductsId;
    /**
     * Forwarded to each product grid adapter built in setHorizontalGridView.
     */
    private ProductHorizontalAdapter.ProductHorizontalAdapterListener productHorizontalAdapterListener;
    /**
     * Backing list. Besides being read, its items receive saved scroll offsets from the horizontal
     * strips, and the like flow replaces the item at the bound position. getCount treats null as
     * empty.
     */
    private ArrayList<MultiObject> data;
    private ListView listView;
    private LayoutInflater layoutInflater;
    /**
     * Reference time for comment time labels; while it is null, the device clock is used instead.
     */
    private String serverTime = null;
    /**
     * One debounce clock shared by every clickable in every row: a tap acts only if more than 1000
     * ms have passed since the last accepted tap. Example: taps at 5000, 5600 and 6100 ms act at
     * 5000 and 6100 only, even when they land on different rows.
     */
    private long lastClickTime = 0;
    /**
     * Source of album thumbnails; when it is unset, album rows keep only their placeholder
     * background.
     */
    private ImageFetcher imageFetcher;
    /**
     * Picasso tag put on the large product image requests and forwarded to product grids, so the
     * caller can pause or cancel those loads as one group.
     */
    private String picassoTag = null;
    /**
     * Position most recently handed to getView, read back through getLastPosition.
     */
    private int lastPosition = -1;
    /**
     * Screen width in pixels from Utilities.getWidthPx. The value -1 leaves the product picture
     * area at its layout height.
     */
    private int widthPx = -1;
    private Resources res;
    /**
     * Holds one running like animation per product id. An entry makes updateLike ignore further
     * taps on that product until resetLikeAnimationState removes it when the animation ends.
     */
    private final Map<Long, AnimatorSet> likeAnimations = new HashMap<>();
    /**
     * A tension of 4 makes the heart overshoot past full size before it settles.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
    /**
     * Edge sizes in dp for the square image requests of profile and comment avatars, the user
     * header picture, the hashtag cover, hashtag rows and place rows. Each one passes through
     * dpToPx before resize.
     */
    public static final float REGULAR_PROFILE_REGULAR_PIC_SIZE = 50f;
    public static final float REGULAR_USER_PIC_SIZE = 80f;
    public static final float REGULAR_HASHTAG_COVER_PIC_SIZE = 80f;
    public static final float REGULAR_HASHTAG_REGULAR_PIC_SIZE = 40f;
    public static final float REGULAR_PLACE_REGULAR_PIC_SIZE = 30f;
    /**
     * Rounded 12 dp corners, center crop and a 2-unit border for the large product picture. It is
     * built once in the constructor and reused on every bind.
     */
    private Transformation transformationFullLarge = null;
    /**
     * Optional callback receivers. While they are null, the header buttons that route to them do
     * nothing beyond updating the debounce clock.
     */
    private MultiObjectRegularUserListener multiObjectRegularUserListener = null;
    private MultiObjectHashtagCoverListener multiObjectHashtagCoverListener = null;
    /**
     * Combined with the viewer owning the shown profile, this shows the edit label and routes
     * picture taps to the listener. On the viewer's own profile it also keeps the more button
     * visible.
     */
    private boolean canEdit = false;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private Filter filter;
    /**
     * Keeps strong references to Picasso Targets, which Picasso itself holds only weakly, so a
     * pending load is not lost to garbage collection.
     */
    private List<Target> picassoTargets = new ArrayList<>();
    /**
     * Origin code forwarded to story and category strips, to header and filter feed launches, and
     * to hashtag opening. The values 5 and 6 also choose the analytics event logged on hashtag
     * taps. It defaults to -1.
     */
    private int calledFrom = -1;
    /**
     * While this is true, runEnterAnimation does nothing. It starts true, the caller must clear
     * it, and the first enter animation that finishes sets it back.
     */
    private boolean runEnterAnimationBlocked = true;
    /**
     * Highest position that has played the enter animation, so rows scrolled back into view don't
     * replay it.
     */
    private int lastRunEnterAnimatedPosition = -1;
    /**
     * When false, setHashtagView installs no row click listener of its own, so neither the
     * debounced open nor its analytics event runs from this adapter.
     */
    private boolean adapterDealWithOnClick = true;
    /**
     * Theme value read only by album rows; the other binders read the theme from
     * MySharedPreferences on each bind. A value of 2 selects dark-mode drawables.
     */
    private int themeMode = 1;

    /**
     * Caches the screen width, resources and rounded transformation once, so getView does not
     * recompute them per row. The data list may be null and then shows as an empty list.
     */
    public MultiAdapter(Context context, ArrayList<MultiObject> data, ListView listView) {
        this.context = context;
        this.data = data;
        this.listView = listView;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        widthPx = Utilities.getWidthPx(context);
        res = context.getResources();

        transformationFullLarge = new RoundedTransformationBuilder()
                .cornerRadiusDp(12)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .borderColor(res.getColor(R.color.black_transparent_05))
                .borderWidth(2)
                .build();
    }

    /**
     * Setters that return this can be chained after construction. Binders read these values at
     * bind time, so set them before the list draws.
     */
    public MultiAdapter setMultiObjectRegularUserListener(MultiObjectRegularUserListener multiObjectRegularUserListener) {
        this.multiObjectRegularUserListener = multiObjectRegularUserListener;
        return this;
    }

    public MultiAdapter setMultiObjectHashtagCoverListener(MultiObjectHashtagCoverListener multiObjectHashtagCoverListener) {
        this.multiObjectHashtagCoverListener = multiObjectHashtagCoverListener;
        return this;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setPicassoTag(String picassoTag) {
        this.picassoTag = picassoTag;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public MultiAdapter setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        return this;
    }

    public void setCalledFrom(int calledFrom) {
        this.calledFrom = calledFrom;
    }

    public void setRunEnterAnimationBlocked(boolean runEnterAnimationBlocked) {
        this.runEnterAnimationBlocked = runEnterAnimationBlocked;
    }

    public void setAdapterDealWithOnClick(boolean adapterDealWithOnClick) {
        this.adapterDealWithOnClick = adapterDealWithOnClick;
    }

    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    public void setSelectedProductsId(HashSet<Long> selectedProductsId) {
        this.selectedProductsId = selectedProductsId;
    }

    public void setProductHorizontalAdapterListener(ProductHorizontalAdapter.ProductHorizontalAdapterListener productHorizontalAdapterListener) {
        this.productHorizontalAdapterListener = productHorizontalAdapterListener;
    }

    public void setCategoryHorizontalAdapterListener(CategoryHorizontalAdapter.CategoryHorizontalAdapterListener categoryHorizontalAdapterListener) {
        this.categoryHorizontalAdapterListener = categoryHorizontalAdapterListener;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        if (data != null && data.size() > 0) {
            return data.size();
        } else {
            return 0;
        }
    }

    @Override
    public MultiObject getItem(int position) {
        // An index at or past the end yields a new blank MultiObject instead of throwing, so a
        // stale position still gets a view type and a binding.
        if (data != null && data.size() > position) {
            return data.get(position);
        } else {
            return new MultiObject();
        }
    }

    /**
     * Ids are plain positions, so they shift whenever items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This count must cover every value getItemViewType returns, 0 through 12, because
        // ListView keeps a separate recycling pool per type below this count.
        return 13;
    }

    /**
     * Type 0 picks a row kind from the data type, and for data types 1 and 8 from the style as
     * well. Types 1 and 2 become the horizontal strip (3) and grid (4), whose content depends on
     * the data type. Anything else falls to the unknown row 12. Example: type 0 with data type 8
     * and style 3 gives 10, and with style 1 gives 9.
     */
    @Override
    public int getItemViewType(int pos) {
        MultiObject multiObject = getItem(pos);
        if (multiObject.getType() == 0) {
            switch (multiObject.getDataType()) {
                case -1:
                    return 11;
                case 0:
                    return 0;
                case 1:
                    // Data type 1 gets the large card (type 5) only with style 2. Any other style
                    // gets the placeholder row.
                    if (multiObject.getDataStyle() == 2) {
                        return 5;
                    }
                    return 12;
                case 2:
                    return 1;
                case 3:
                    return 2;
                case 4:
                    return 6;
                case 5:
                    return 7;
                case 7:
                    return 8;
                case 8:
                    // Data type 8 splits by style: style 3 gets the cover header and any other
                    // style gets the plain hashtag row.
                    if (multiObject.getDataStyle() == 3) {
                        return 10;
                    } else {
                        return 9;
                    }
                default:
                    return 12;
            }
        } else if (multiObject.getType() == 1) {
            return 3;
        } else if (multiObject.getType() == 2) {
            return 4;
        } else {
            return 12;
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Records the rendered position for getLastPosition before binding.
        lastPosition = pos;
        MultiObject multiObject = getItem(pos);
        VHRegularProfileObjectRegular vhProfileObjectRegular;
        VHHorizontalScroll vhHorizontalScroll;
        VHHorizontalGrid vhHorizontalGrid;
        VHRegularProductLarge vhRegularProductLarge;
        VHFilter vhFilter;
        VHHeader vhHeader;
        VHComment vhComment;
        VHRegularUser vhRegularUser;
        VHHashtag vhHashtag;
        VHHashtagCover vhHashtagCover;
        VHAlbum vhAlbum;
        VHPlace vhPlace;
        View v = convertView;
        // Every case follows one holder pattern: inflate and look up the views only when
        // convertView is null, otherwise take the holder from the tag. The cast relies on ListView
        // handing each case only views it created for the same view type.
        switch (getItemViewType(pos)) {
            case 0:
                if (v == null) {
                    v = layoutInflater.inflate(R.layout.list_row_profile_object_regular_layout, parent, false);
                    vhProfileObjectRegular = new VHRegularProfileObjectRegular();
                    vhProfileObjectRegular.row = v.findViewById(R.id.row);
                    vhProfileObjectRegular.picture = v.findViewById(R.id.picture);
                    vhProfileObjectRegular.title = v.findViewById(R.id.title);
                    v.setTag(vhProfileObjectRegular);
                } else {
                    vhProfileObjectRegular = (VHRegularProfileObjectRegular) v.getTag();
                }
                setRegularProfileObjectRegularView(context, multiObject, vhProfileObjectRegular);
                break;
            case 1:
                if (v == null) {
                    // Style 1 uses the large header layout and any other style uses the regular
                    // one. The choice is made only when the row is inflated.
                    if (multiObject.getDataStyle() != 1) {
                        v = layoutInflater.inflate(R.layout.list_row_multi_header_layout, parent, false);
                    } else {
                        v = layoutInflater.inflate(R.layout.list_row_multi_header_large_layout, parent, false);
                    }
                    vhHeader = new VHHeader();
                    vhHeader.background = v.findViewById(R.id.background);
                    vhHeader.title = v.findViewById(R.id.title);
                    vhHeader.subTitle = v.findViewById(R.id.subTitle);
                    vhHeader.button = v.findViewById(R.id.button);
                    v.setTag(vhHeader);
                } else {
                    vhHeader = (VHHeader) v.getTag();
                }
                setHeaderView(context, multiObject, vhHeader);
                break;
            case 2:
                if (v == null) {
                    v = layoutInflater.inflate(R.layout.list_row_multi_place_layout, parent, false);
                    vhPlace = new VHPlace();
                    vhPlace.picture = v.findViewById(R.id.picture);
                    vhPlace.title = v.findViewById(R.id.title);
                    v.setTag(vhPlace);
                } else {
                    vhPlace = (VHPlace) v.getTag();
                }
                setPlaceView(context, multiObject, vhPlace);
                break;
            case 3:
                if (v == null) {
                    v = layoutInflater.inflate(R.layout.list_row_multi_horizontal_scroll_layout, parent, false);
                    vhHorizontalScroll = new VHHorizontalScroll();
                    vhHorizontalScroll.topLayout = v.findViewById(R.id.topLayout);
                    vhHorizontalScroll.recyclerView = v.findViewById(R.id.recyclerView);
                    vhHorizontalScroll.bottomLayout = v.findViewById(R.id.bottomLayout);
                    vhHorizontalScroll.extraBottomLayout = v.findViewById(R.id.extraBottomLayout);
                    vhHorizontalScroll.background = v.findViewById(R.id.background);
                    v.setTag(vhHorizontalScroll);
                } else {
                    vhHorizontalScroll = (VHHorizontalScroll) v.getTag();
                }
                setHorizontalScrollView(context, multiObject, vhHorizontalScroll, pos);
                break;
            case 4:
                if (v == null) {
                    // Grid rows use the horizontal strip layout file with their own holder type,
                    // because type 4 recycles apart from type 3.
                    v = layoutInflater.inflate(R.layout.list_row_multi_horizontal_scroll_layout, parent, false);
                    vhHorizontalGrid = new VHHorizontalGrid();
                    vhHorizontalGrid.topLayout = v.findViewById(R.id.topLayout);
                    vhHorizontalGrid.background = v.findViewById(R.id.background);
                    vhHorizontalGrid.recyclerView = v.findViewById(R.id.recyclerView);
                    vhHorizontalGrid.bottomLayout = v.findViewById(R.id.bottomLayout);
                    vhHorizontalGrid.extraBottomLayout = v.findViewById(R.id.extraBottomLayout);
                    // Item spacing is added only at inflation, so a recycled grid does not gain
                    // another decoration on each bind. Every data type falls to the half default
                    // margin.
                    int value;
                    switch (multiObject.getDataType()) {
                        default:
                            value = R.dimen.half_default_margin;
                            break;
                    }
                    ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(context, value);
                    vhHorizontalGrid.recyclerView.addItemDecoration(itemOffsetDecoration);
                    v.setTag(vhHorizontalGrid);
                } else {
                    vhHorizontalGrid = (VHHorizontalGrid) v.getTag();
                }
                setHorizontalGridView(context, multiObject, vhHorizontalGrid, pos);
                break;
            case 5:
                if (v == null) {
                    vhRegularProductLarge = new VHRegularProductLarge();
                    v = layoutInflater.inflate(R.layout.list_row_product, parent, false);
                    vhRegularProductLarge.row = v.findViewById(R.id.row);
                    vhRegularProductLarge.topLayout = v.findViewById(R.id.topLayout);
                    vhRegularProductLarge.circlePicture = v.findViewById(R.id.circlePicture);
                    vhRegularProductLarge.name = v.findViewById(R.id.name);
                    vhRegularProductLarge.time = v.findViewById(R.id.time);
                    vhRegularProductLarge.centerLayout = v.findViewById(R.id.centerLayout);
                    {
                        // Sets the picture area's height to the screen width minus a default
                        // margin on each side. Example: a screen 1080 px wide with a 48 px margin
                        // gives 984 px.
                        if (widthPx != -1) {
                            int defaultMargin = context.getResources().getDimensionPixelSize(R.dimen.default_margin);
                            int productWidth = widthPx - (defaultMargin * 2);
                            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams)
                                    vhRegularProductLarge.centerLayout.getLayoutParams();
                            relativeLayoutParams.height = productWidth;
                            vhRegularProductLarge.centerLayout.setLayoutParams(relativeLayoutParams);
                        }
                    }
                    vhRegularProductLarge.picture = v.findViewById(R.id.picture);
                    vhRegularProductLarge.barBottomLayout = v.findViewById(R.id.barBottomLayout);
                    vhRegularProductLarge.title = v.findViewById(R.id.title);
                    vhRegularProductLarge.price = v.findViewById(R.id.price);
                    vhRegularProductLarge.original = v.findViewById(R.id.original);
                    vhRegularProductLarge.status = v.findViewById(R.id.status);
                    vhRegularProductLarge.numOfLikes = v.findViewById(R.id.numOfLikes);
                    vhRegularProductLarge.likeLayout = v.findViewById(R.id.likeLayout);
                    vhRegularProductLarge.likeIV = v.findViewById(R.id.likeIV);
                    v.setTag(vhRegularProductLarge);
                } else {
                    vhRegularProductLarge = (VHRegularProductLarge) v.getTag();
                }
                setRegularProductLargeView(context, multiObject, vhRegularProductLarge, pos);
                break;
            case 6:
                if (v == null) {
                    v = layoutInflater.inflate(R.layout.list_row_multi_filter_layout, parent, false);
                    vhFilter = new VHFilter();
                    vhFilter.buttonLayout = v.findViewById(R.id.buttonLayout);
                    vhFilter.button = v.findViewById(R.id.button);
                    vhFilter.rightArrow = v.findViewById(R.id.rightArrow);
                    v.setTag(vhFilter);
                } else {
                    vhFilter = (VHFilter) v.getTag();
                }
                setFilterView(context, multiObject, vhFilter);
                break;
            case 7:
                if (v == null) {
                    v = layoutInflater.inflate(R.layout.list_row_multi_regular_user_layout, parent, false);
                    vhRegularUser = new VHRegularUser();
                    vhRegularUser.background = v.findViewById(R.id.background);
                    vhRegularUser.barLayout = v.findViewById(R.id.barLayout);
                    vhRegularUser.backLayout = v.findViewById(R.id.backLayout);
                    vhRegularUser.backButton = v.findViewById(R.id.backButton);
                    vhRegularUser.shareLayout = v.findViewById(R.id.shareLayout);
                    vhRegularUser.shareIV = v.findViewById(R.id.shareIV);
                    vhRegularUser.moreLayout = v.findViewById(R.id.moreLayout);
                    vhRegularUser.moreIV = v.findViewById(R.id.moreIV);
                    vhRegularUser.pictureCircleRectView = v.findViewById(R.id.pictureCircleRectView);
                    vhRegularUser.edit = v.findViewById(R.id.edit);
                    vhRegularUser.name = v.findViewById(R.id.name);
                    vhRegularUser.address = v.findViewById(R.id.address);
                    vhRegularUser.collectedContentLayout = v.findViewById(R.id.collectedContentLayout);
                    vhRegularUser.numOfSellOrdersIV = v.findViewById(R.id.numOfSellOrdersIV);
                    vhRegularUser.numOfSellOrders = v.findViewById(R.id.numOfSellOrders);
                    vhRegularUser.reviewsLayout = v.findViewById(R.id.reviewsLayout);
                    vhRegularUser.ratingBar = v.findViewById(R.id.ratingBar);
                    vhRegularUser.reviews = v.findViewById(R.id.reviews);
                    vhRegularUser.followButton = v.findViewById(R.id.followButton);
                    vhRegularUser.followData = v.findViewById(R.id.followData);
                    vhRegularUser.about = v.findViewById(R.id.about);
                    vhRegularUser.about.setTypeface(TextHelper.getTypeface(context, 1));
                    // The expandable text's animation interpolator is set only on API 21 and up. A
                    // failure is ignored so the row still builds.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            vhRegularUser.about.setInterpolator(new FastOutSlowInInterpolator());
                        } catch (Exception e) {
                        }
                    }
                    vhRegularUser.seeMore = v.findViewById(R.id.seeMore);
                    v.setTag(vhRegularUser);
                } else {
                    vhRegularUser = (VHRegularUser) v.getTag();
                }
                setRegularUserView(context, multiObject, vhRegularUser, pos);
                break;
            case 8:
                if (v == null) {
                    v = layoutInflater.inflate(R.layout.list_row_multi_comment_layout, parent, false);
                    vhComment = new VHComment();
                    vhComment.row = v.findViewById(R.id.row);
                    vhComment.circularPicture = v.findViewById(R.id.circularPicture);
                    vhComment.name = v.findViewById(R.id.name);
                    vhComment.text = v.findViewById(R.id.text);
                    vhComment.time = v.findViewById(R.id.time);
                    v.setTag(vhComment);
                } else {
                    vhComment = (VHComment) v.getTag();
                }
                setCommentView(context, multiObject, vhComment, pos);
                break;
            case 9:
                if (v == null) {
                    if (multiObject.getDataStyle() != 1) {
                        v = layoutInflater.inflate(R.layout.list_row_multi_hashtag_layout, parent, false);
                    } else {
                        v = layoutInflater.inflate(R.layout.list_row_multi_hashtag_small_layout, parent, false);
                    }
                    vhHashtag = new VHHashtag();
                    vhHashtag.row = v.findViewById(R.id.row);
                    vhHashtag.pictureLayout = v.findViewById(R.id.pictureLayout);
                    vhHashtag.picture = v.findViewById(R.id.picture);
                    vhHashtag.actionLayout = v.findViewById(R.id.actionLayout);
                    vhHashtag.name = v.findViewById(R.id.name);
                    vhHashtag.numOfUses = v.findViewById(R.id.numOfUses);
                    v.setTag(vhHashtag);
                } else {
                    vhHashtag = (VHHashtag) v.getTag();
                }
                setHashtagView(context, multiObject, vhHashtag, pos);
                break;
            case 10:
                if (v == null) {
                    v = layoutInflater.inflate(R.layout.list_row_multi_hashtag_cover_layout, parent, false);
                    vhHashtagCover = new VHHashtagCover();
                    vhHashtagCover.background = v.findViewById(R.id.background);
                    vhHashtagCover.barLayout = v.findViewById(R.id.barLayout);
                    vhHashtagCover.backLayout = v.findViewById(R.id.backLayout);
                    vhHashtagCover.backButton = v.findViewById(R.id.backButton);
                    vhHashtagCover.moreLayout = v.findViewById(R.id.moreLayout);
                    vhHashtagCover.moreIV = v.findViewById(R.id.moreIV);
                    vhHashtagCover.pictureCircleRectView = v.findViewById(R.id.pictureCircleRectView);
                    vhHashtagCover.name = v.findViewById(R.id.name);
                    vhHashtagCover.numOfUses = v.findViewById(R.id.numOfUses);
                    v.setTag(vhHashtagCover);
                } else {
                    vhHashtagCover = (VHHashtagCover) v.getTag();
                }
                setHashtagCoverView(context, multiObject, vhHashtagCover, pos);
                break;
            case 11:
                if (v == null) {
                    v = layoutInflater.inflate(R.layout.list_row_multi_album_layout, parent, false);
                    vhAlbum = new VHAlbum();
                    vhAlbum.background = v.findViewById(R.id.background);
                    vhAlbum.image = v.findViewById(R.id.image);
                    vhAlbum.title = v.findViewById(R.id.title);
                    vhAlbum.text = v.findViewById(R.id.text);
                    vhAlbum.cornerTopLeft = v.findViewById(R.id.cornerTopLeft);
                    vhAlbum.cornerTopRight = v.findViewById(R.id.cornerTopRight);
                    vhAlbum.cornerBottomRight = v.findViewById(R.id.cornerBottomRight);
                    vhAlbum.cornerBottomLeft = v.findViewById(R.id.cornerBottomLeft);
                    v.setTag(vhAlbum);
                } else {
                    vhAlbum = (VHAlbum) v.getTag();
                }
                setAlbumView(context, multiObject, vhAlbum, pos);
                break;
            case 12:
                // Unknown items inflate a fresh placeholder view on every call; this case ignores
                // convertView and stores no holder.
                v = layoutInflater.inflate(R.layout.list_row_vertical_unknown, parent, false);
                break;
        }
        return v;
    }

    /**
     * The payload must be a MiniUser. A wrong type or a null payload throws, and the exception is
     * caught and logged, which leaves a recycled row showing its previous content.
     */
    public void setRegularProfileObjectRegularView(Context context, MultiObject multiObject, VHRegularProfileObjectRegular vhRegularProfileObjectRegular) {
        try {
            final MiniUser miniUser = (MiniUser) multiObject.getObject();
            Media media = miniUser.getMedia();
            // A missing media object is replaced by an empty Media, so the load below still runs
            // and ImageUtilities.getMediaUrl decides what URL to use.
            if (media == null) {
                media = new Media();
            }
            vhRegularProfileObjectRegular.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a user whose id is not -1 and whose haveApp value is 1 opens a profile;
                    // taps on other users are ignored.
                    if (miniUser != null && miniUser.getId() != -1L
                            && miniUser.getHaveApp() == 1) {
                        long now = System.currentTimeMillis();
                        if (now - lastClickTime > 1000L) {
                            lastClickTime = now;
                            ProfileUtilities.openViewProfile(context, miniUser, -1L);
                        }
                    }
                }
            });
            if (media != null) {
                ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
                RequestCreator requestCreator = Dalvenia.picasso
                        .load(imageCache.getUrl())
                        .resize(Utilities.dpToPx(context, REGULAR_PROFILE_REGULAR_PIC_SIZE),
                                Utilities.dpToPx(context, REGULAR_PROFILE_REGULAR_PIC_SIZE))
                        .onlyScaleDown()
                        .centerCrop()
                        .placeholder(R.drawable.place_holder_user)
                        .error(R.drawable.place_holder_user_error);
                // When ImageCache reports the URL as not cache-backed, Picasso is told to skip
                // both its disk and memory caches for this load.
                if (!imageCache.getFromCache()) {
                    requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE);
                }
                requestCreator.into(vhRegularProfileObjectRegular.picture);
            } else {
                Dalvenia.picasso.cancelRequest(vhRegularProfileObjectRegular.picture);
                vhRegularProfileObjectRegular.picture.setImageResource(R.drawable.place_holder_user);
            }
            // An empty name clears the title, so a recycled row does not keep the previous user's
            // name.
            String fullName = Utilities.getFullName(context, miniUser.getFirstName(), miniUser.getLastName());
            if (Utilities.isNotEmpty(fullName)) {
                vhRegularProfileObjectRegular.title.setText(fullName);
            } else {
                vhRegularProfileObjectRegular.title.setText("");
            }
        } catch (Exception e) {
            Utilities.logCat("setRegularProfileObjectRegularView", e);
        }
    }

    public void setHeaderView(Context context, MultiObject multiObject, VHHeader vhHeader) {
        try {
            // The theme is read from preferences on every bind. As in the rest of this adapter,
            // color index 1 is used for backgrounds and index 2 for main text.
            final int themeMode = MySharedPreferences.getThemeMode(context);
            final Header header = (Header) multiObject.getObject();
            vhHeader.background.setBackgroundColor(Utilities.getThemeColorByMode(context, themeMode, 1));
            // Title and subtitle are hidden and cleared when empty, so recycled rows don't keep
            // old text.
            if (Utilities.isNotEmpty(header.getTitle())) {
                vhHeader.title.setVisibility(View.VISIBLE);
                vhHeader.title.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 2));
                vhHeader.title.setText(header.getTitle());
            } else {
                vhHeader.title.setVisibility(View.GONE);
                vhHeader.title.setText("");
            }
            if (Utilities.isNotEmpty(header.getSubTitle())) {
                vhHeader.subTitle.setVisibility(View.VISIBLE);
                vhHeader.subTitle.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 2));
                vhHeader.subTitle.setText(header.getSubTitle());
            } else {
                vhHeader.subTitle.setVisibility(View.GONE);
                vhHeader.subTitle.setText("");
            }
            // This is the app's own Filter object, not android.widget.Filter. When one is present,
            // the header button opens a feed for it; when it is absent, the button is hidden.
            final com.dalvenia.android.objects.Filter filter = header.getFilter();
            if (filter != null) {
                vhHeader.button.setVisibility(View.VISIBLE);
                if (Utilities.isNotEmpty(filter.getTitle())) {
                    vhHeader.button.setText(filter.getTitle());
                } else {
                    vhHeader.button.setText("");
                }
                vhHeader.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long now = System.currentTimeMillis();
                        if (now - lastClickTime > 1000L) {
                            lastClickTime = now;
                            FeedUtilities.startFeedMultiObjectActivity(context, calledFrom, filter);
                        }
                    }
                });
            } else {
                vhHeader.button.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utilities.logCat("setHeaderView", e);
        }
    }

    public void setPlaceView(Context context, MultiObject multiObject, VHPlace vhPlace) {
        try {
            // A place with no media hides its picture entirely, unlike the avatar rows, which fall
            // back to a placeholder.
            Place place = (Place) multiObject.getObject();
            Media media = place.getMedia();
            if (media != null) {
                vhPlace.picture.setVisibility(View.VISIBLE);
                ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
                RequestCreator requestCreator = Dalvenia.picasso
                        .load(imageCache.getUrl())
                        .resize(Utilities.dpToPx(context, REGULAR_PLACE_REGULAR_PIC_SIZE),
                                Utilities.dpToPx(context, REGULAR_PLACE_REGULAR_PIC_SIZE))
                        .onlyScaleDown()
                        .centerCrop()
                        .placeholder(R.drawable.place_holder_general)
                        .error(R.drawable.place_holder_general);
                if (!imageCache.getFromCache()) {
                    requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE);
                }
                requestCreator.into(vhPlace.picture);
            } else {
                vhPlace.picture.setVisibility(View.GONE);
            }
            // The long description wins over the short one; when both are empty, the title is
            // hidden.
            if (Utilities.isNotEmpty(place.getLongDescription())) {
                vhPlace.title.setVisibility(View.VISIBLE);
                vhPlace.title.setText(place.getLongDescription());
            } else if (Utilities.isNotEmpty(place.getShortDescription())) {
                vhPlace.title.setVisibility(View.VISIBLE);
                vhPlace.title.setText(place.getShortDescription());
            } else {
                vhPlace.title.setVisibility(View.GONE);
                vhPlace.title.setText("");
            }
        } catch (Exception e) {
            Utilities.logCat("setPlaceView", e);
        }
    }

    public void setHorizontalScrollView(Context context, MultiObject multiObject, VHHorizontalScroll vhHorizontalScroll, final int position) {
        // Each bind rebuilds the strip: a fresh horizontal LinearLayoutManager and child adapter
        // for the payload list, a restored scroll index, and the footer layouts this data type
        // shows.
        try {
            final VHHorizontalScroll viewHolder = vhHorizontalScroll;
            // A recycled RecyclerView still carries the scroll listener from the row it showed
            // before, which would write offsets into that row's item. Listeners are therefore
            // cleared first.
            viewHolder.recyclerView.clearOnScrollListeners();
            switch (multiObject.getDataType()) {
                // Data type 0 is a list of mini users with 20 dp left padding and no footer; a
                // null list becomes empty.
                case 0:
                    ArrayList<MiniUser> miniUsers = (ArrayList<MiniUser>) multiObject.getObject();
                    if (miniUsers == null) {
                        miniUsers = new ArrayList<>();
                    }
                    viewHolder.recyclerView.setHasFixedSize(false);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    viewHolder.recyclerView.setLayoutManager(layoutManager);
                    viewHolder.recyclerView.setNestedScrollingEnabled(false);
                    Utilities.setPaddingDP(context, viewHolder.recyclerView, 20, 0, 0, 0);
                    MiniUserHorizontalAdapter miniUserHorizontalAdapter = new MiniUserHorizontalAdapter(context, miniUsers, true);
                    miniUserHorizontalAdapter.setStyle(multiObject.getDataStyle());
                    viewHolder.recyclerView.setAdapter(miniUserHorizontalAdapter);
                    // Only on API 23 and up, scrolling saves the first visible index into the item
                    // at the position captured at bind time. If that lookup fails, the saved
                    // position is reset to 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        viewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                try {
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) viewHolder.recyclerView.getLayoutManager();
                                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                                    data.get(position).setSavedPosition(firstItem);
                                } catch (Exception e) {
                                    try {
                                        data.get(position).setSavedPosition(0);
                                    } catch (Exception e1) {
                                    }
                                }
                            }
                        });
                    }
                    viewHolder.recyclerView.setVisibility(View.VISIBLE);
                    // Restores the strip to the index saved in the item, so the strip keeps its
                    // place when the list scrolls away and back.
                    viewHolder.recyclerView.scrollToPosition(multiObject.getSavedPosition());
                    viewHolder.topLayout.setVisibility(View.VISIBLE);
                    viewHolder.bottomLayout.setVisibility(View.GONE);
                    viewHolder.extraBottomLayout.setVisibility(View.GONE);
                    break;
                // Data type 1 is a product strip with the same setup. Unlike the grid, it forwards
                // no picasso tag, selection set or listener.
                case 1:
                    ArrayList<Product> products = (ArrayList<Product>) multiObject.getObject();
                    viewHolder.recyclerView.setHasFixedSize(false);
                    layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    viewHolder.recyclerView.setLayoutManager(layoutManager);
                    viewHolder.recyclerView.setNestedScrollingEnabled(false);
                    Utilities.setPaddingDP(context, viewHolder.recyclerView, 20, 0, 0, 0);
                    if (products == null) {
                        products = new ArrayList<>();
                    }
                    ProductHorizontalAdapter productHorizontalAdapter = new ProductHorizontalAdapter(context, products);
                    productHorizontalAdapter.setStyle(multiObject.getDataStyle());
                    viewHolder.recyclerView.setAdapter(productHorizontalAdapter);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        viewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                try {
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) viewHolder.recyclerView.getLayoutManager();
                                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                                    data.get(position).setSavedPosition(firstItem);
                                } catch (Exception e) {
                                    try {
                                        data.get(position).setSavedPosition(0);
                                    } catch (Exception e1) {
                                    }
                                }
                            }
                        });
                    }
                    viewHolder.recyclerView.setVisibility(View.VISIBLE);
                    viewHolder.recyclerView.scrollToPosition(multiObject.getSavedPosition());
                    viewHolder.topLayout.setVisibility(View.VISIBLE);
                    viewHolder.bottomLayout.setVisibility(View.GONE);
                    viewHolder.extraBottomLayout.setVisibility(View.GONE);
                    break;
                // Data type 8 is a hashtag strip, and unlike the user and product strips it shows
                // bottomLayout.
                case 8:
                    ArrayList<Hashtag> hashtags = (ArrayList<Hashtag>) multiObject.getObject();
                    if (hashtags == null) {
                        hashtags = new ArrayList<>();
                    }
                    viewHolder.recyclerView.setHasFixedSize(false);
                    layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    viewHolder.recyclerView.setLayoutManager(layoutManager);
                    viewHolder.recyclerView.setNestedScrollingEnabled(false);
                    Utilities.setPaddingDP(context, viewHolder.recyclerView, 20, 0, 0, 0);
                    HashtagHorizontalAdapter hashtagHorizontalAdapter = new HashtagHorizontalAdapter(context, hashtags);
                    hashtagHorizontalAdapter.setStyle(multiObject.getDataStyle());
                    viewHolder.recyclerView.setAdapter(hashtagHorizontalAdapter);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        viewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                try {
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) viewHolder.recyclerView.getLayoutManager();
                                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                                    data.get(position).setSavedPosition(firstItem);
                                } catch (Exception e) {
                                    try {
                                        data.get(position).setSavedPosition(0);
                                    } catch (Exception e1) {
                                    }
                                }
                            }
                        });
                    }
                    viewHolder.recyclerView.setVisibility(View.VISIBLE);
                    viewHolder.recyclerView.scrollToPosition(multiObject.getSavedPosition());
                    viewHolder.topLayout.setVisibility(View.VISIBLE);
                    viewHolder.bottomLayout.setVisibility(View.VISIBLE);
                    viewHolder.extraBottomLayout.setVisibility(View.GONE);
                    break;
                case 6:
                    // Stories take their previews from the local object and their story lists
                    // from the object. Either one missing becomes an empty list.
                    ArrayList<StoryPreview> media = (ArrayList<StoryPreview>) multiObject.getLocalObject();
                    if (media == null) {
                        media = new ArrayList<>();
                    }
                    ArrayList<StoriesPreview> users = (ArrayList<StoriesPreview>) multiObject.getObject();
                    if (users == null) {
                        users = new ArrayList<>();
                    }
                    viewHolder.recyclerView.setHasFixedSize(false);
                    layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    viewHolder.recyclerView.setLayoutManager(layoutManager);
                    viewHolder.recyclerView.setNestedScrollingEnabled(false);
                    Utilities.setPaddingDP(context, viewHolder.recyclerView, 20, 0, 0, 0);
                    StoryHorizontalAdapter storyHorizontalAdapter = new StoryHorizontalAdapter(context, media, users);
                    storyHorizontalAdapter.setStyle(multiObject.getDataStyle());
                    storyHorizontalAdapter.setCalledFrom(calledFrom);
                    viewHolder.recyclerView.setAdapter(storyHorizontalAdapter);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        viewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                try {
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) viewHolder.recyclerView.getLayoutManager();
                                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                                    data.get(position).setSavedPosition(firstItem);
                                } catch (Exception e) {
                                    try {
                                        data.get(position).setSavedPosition(0);
                                    } catch (Exception e1) {
                                    }
                                }
                            }
                        });
                    }
                    viewHolder.recyclerView.setVisibility(View.VISIBLE);
                    viewHolder.recyclerView.scrollToPosition(multiObject.getSavedPosition());
                    viewHolder.topLayout.setVisibility(View.VISIBLE);
                    viewHolder.bottomLayout.setVisibility(View.VISIBLE);
                    viewHolder.extraBottomLayout.setVisibility(View.GONE);
                    break;
                // Data type 9 hands a raw list to the category adapter, together with calledFrom
                // and the category listener.
                case 9:
                    ArrayList categories = (ArrayList) multiObject.getObject();
                    if (categories == null) {
                        categories = new ArrayList<>();
                    }
                    viewHolder.recyclerView.setHasFixedSize(false);
                    layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    viewHolder.recyclerView.setLayoutManager(layoutManager);
                    viewHolder.recyclerView.setNestedScrollingEnabled(false);
                    Utilities.setPaddingDP(context, viewHolder.recyclerView, 20, 0, 0, 0);
                    CategoryHorizontalAdapter categoryHorizontalAdapter = new CategoryHorizontalAdapter(context, categories, true);
                    categoryHorizontalAdapter.setStyle(multiObject.getDataStyle());
                    categoryHorizontalAdapter.setCalledFrom(calledFrom);
                    categoryHorizontalAdapter.setCategoryHorizontalAdapterListener(categoryHorizontalAdapterListener);
                    viewHolder.recyclerView.setAdapter(categoryHorizontalAdapter);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        viewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                try {
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) viewHolder.recyclerView.getLayoutManager();
                                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                                    data.get(position).setSavedPosition(firstItem);
                                } catch (Exception e) {
                                    try {
                                        data.get(position).setSavedPosition(0);
                                    } catch (Exception e1) {
                                    }
                                }
                            }
                        });
                    }
                    viewHolder.recyclerView.setVisibility(View.VISIBLE);
                    viewHolder.recyclerView.scrollToPosition(multiObject.getSavedPosition());
                    viewHolder.topLayout.setVisibility(View.VISIBLE);
                    viewHolder.bottomLayout.setVisibility(View.VISIBLE);
                    viewHolder.extraBottomLayout.setVisibility(View.GONE);
                    break;
                // Data types with no case here hide the whole strip.
                default:
                    viewHolder.recyclerView.setVisibility(View.GONE);
                    viewHolder.topLayout.setVisibility(View.GONE);
                    viewHolder.bottomLayout.setVisibility(View.GONE);
                    viewHolder.extraBottomLayout.setVisibility(View.GONE);
            }
            // The background color is applied after the switch for every data type that bound
            // without an exception, the hidden default included.
            viewHolder.background.setBackgroundColor(Utilities.getThemeColorByMode(context,
                    MySharedPreferences.getThemeMode(context), 1));
        } catch (Exception e) {
            // Any failure while binding hides the strip's parts, so a half-bound row does not show
            // stale content.
            try {
                vhHorizontalScroll.recyclerView.setVisibility(View.GONE);
                vhHorizontalScroll.topLayout.setVisibility(View.GONE);
                vhHorizontalScroll.bottomLayout.setVisibility(View.GONE);
                vhHorizontalScroll.extraBottomLayout.setVisibility(View.GONE);
            } catch (Exception e1) {
            }
            Utilities.logCat("setHorizontalScrollView", e);
        }
    }

    public void setHorizontalGridView(Context context, MultiObject multiObject, VHHorizontalGrid vhHorizontalGrid, int position) {
        try {
            // Only product lists (data type 1) render as a grid. The span count comes from
            // Utilities.getSpanCount on the number of products.
            switch (multiObject.getDataType()) {
                case 1:
                    ArrayList<Product> products = (ArrayList<Product>) multiObject.getObject();
                    if (products == null) {
                        products = new ArrayList<>();
                    }
                    vhHorizontalGrid.recyclerView.setHasFixedSize(false);
                    GridLayoutManager layoutManager = new GridLayoutManager(context, Utilities.getSpanCount(products.size()));
                    vhHorizontalGrid.recyclerView.setLayoutManager(layoutManager);
                    vhHorizontalGrid.recyclerView.setNestedScrollingEnabled(false);
                    ProductHorizontalAdapter productHorizontalAdapter = new ProductHorizontalAdapter(context, products);
                    productHorizontalAdapter.setStyle(multiObject.getDataStyle());
                    // The picasso tag, the selected-ids set and the product listener are
                    // forwarded, so the grid cells use the same ones this adapter was given.
                    productHorizontalAdapter.setPicassoTag(picassoTag);
                    productHorizontalAdapter.setSelectedProductsId(selectedProductsId);
                    productHorizontalAdapter.setProductHorizontalAdapterListener(productHorizontalAdapterListener);
                    vhHorizontalGrid.recyclerView.setAdapter(productHorizontalAdapter);
                    vhHorizontalGrid.recyclerView.setVisibility(View.VISIBLE);
                    vhHorizontalGrid.topLayout.setVisibility(View.VISIBLE);
                    try {
                        // bottomLayout shows only under the list's final row. Example: with 5
                        // items, position 4 shows it and positions 0 to 3 hide it.
                        if (data != null && data.size() > 0 && position == (data.size() - 1)) {
                            vhHorizontalGrid.bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            vhHorizontalGrid.bottomLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        vhHorizontalGrid.bottomLayout.setVisibility(View.GONE);
                    }
                    vhHorizontalGrid.extraBottomLayout.setVisibility(View.GONE);
                    break;
                default:
                    vhHorizontalGrid.recyclerView.setVisibility(View.GONE);
                    vhHorizontalGrid.topLayout.setVisibility(View.GONE);
                    vhHorizontalGrid.bottomLayout.setVisibility(View.GONE);
                    vhHorizontalGrid.extraBottomLayout.setVisibility(View.GONE);
            }
            vhHorizontalGrid.background.setBackgroundColor(Utilities.getThemeColorByMode(context,
                    MySharedPreferences.getThemeMode(context), 1));
        } catch (Exception e) {
            Utilities.logCat("setHorizontalGridView", e);
        }
    }

    public void setRegularProductLargeView(final Context context, final MultiObject multiObject, final VHRegularProductLarge viewHolder, final int position) {
        try {
            // A themeMode of 2 selects the dark-mode placeholders for both the avatar and the
            // product picture.
            final int themeMode = MySharedPreferences.getThemeMode(context);
            final Product product = (Product) multiObject.getObject();
            MiniUser publisher = product.getPublisher();
            // Without a publisher or publisher media, the avatar falls back to the placeholder and
            // the name is blanked. topLayout's click listener is cleared in this branch.
            if (publisher == null || publisher.getMedia() == null) {
                viewHolder.topLayout.setOnClickListener(null);
                viewHolder.circlePicture.setImageResource((themeMode == 2)
                        ? R.drawable.place_holder_user_dark_mode : R.drawable.place_holder_user);
                viewHolder.name.setText("");
            } else {
                final MiniUser pub = publisher;
                Media media = publisher.getMedia();
                if (media == null) {
                    media = new Media();
                }
                // A tap on the publisher area opens that profile through the shared debounce.
                viewHolder.topLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long now = System.currentTimeMillis();
                        if (now - lastClickTime > 1000L) {
                            lastClickTime = now;
                            ProfileUtilities.openViewProfile(context, pub, -1L);
                        }
                    }
                });
                ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
                // The avatar loads at low priority and the product picture below loads at high
                // priority, so the main image goes first when both are queued. Both requests carry
                // picassoTag when it is set.
                RequestCreator requestCreator = Dalvenia.picasso
                        .load(imageCache.getUrl())
                        .resize(Utilities.dpToPx(context, PUBLISHER_PICTURE_SIZE),
                                Utilities.dpToPx(context, PUBLISHER_PICTURE_SIZE))
                        .onlyScaleDown()
                        .centerCrop()
                        .placeholder((themeMode == 2)
                                ? R.drawable.place_holder_user_dark_mode : R.drawable.place_holder_user)
                        .error((themeMode == 2)
                                ? R.drawable.place_holder_user_dark_mode : R.drawable.place_holder_user)
                        .priority(Picasso.Priority.LOW);
                if (!imageCache.getFromCache()) {
                    requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                }
                if (picassoTag != null) requestCreator.tag(picassoTag);
                requestCreator.into(viewHolder.circlePicture);
                viewHolder.name.setText(Utilities.getFullName(context, pub.getFirstName(), pub.getLastName()));
                viewHolder.name.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 2));
            }
            // The time label is hidden for every product in this row kind.
            viewHolder.time.setVisibility(View.GONE);
            ArrayList<Media> productMedia = product.getMediaList();
            // Only the first media item is shown. With no media, the large placeholder is set
            // directly.
            if (productMedia != null && productMedia.size() > 0) {
                ImageCache imageCache = ImageUtilities.getMediaUrl(context, productMedia.get(0));
                RequestCreator requestCreator = Dalvenia.picasso
                        .load(imageCache.getUrl())
                        .fit()
                        .transform(transformationFullLarge)
                        .centerCrop()
                        .placeholder((themeMode == 2)
                                ? R.drawable.place_holder_product_rectangle_large_dark_mode
                                : R.drawable.place_holder_product_rectangle_large)
                        .error((themeMode == 2)
                                ? R.drawable.place_holder_product_rectangle_large_dark_mode
                                : R.drawable.place_holder_product_rectangle_large)
                        .priority(Picasso.Priority.HIGH);
                if (!imageCache.getFromCache()) {
                    requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                }
                if (picassoTag != null) requestCreator.tag(picassoTag);
                requestCreator.into(viewHolder.picture);
            } else {
                viewHolder.picture.setImageResource((themeMode == 2)
                        ? R.drawable.place_holder_product_rectangle_large_dark_mode
                        : R.drawable.place_holder_product_rectangle_large);
            }
            if (Utilities.isNotEmpty(product.getTitle())) {
                viewHolder.title.setText(product.getTitle());
            } else {
                viewHolder.title.setText("");
            }
            viewHolder.title.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 2));
            // One label combines the sell and rent prices through Utilities.getPriceView.
            viewHolder.price.setText(Utilities.getPriceView(context, product.getSellPrice(), product.getRentPrice()));
            viewHolder.price.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 2));
            // The original price shows only when it is present, passes Price.isValid, and
            // ProductUtilities.useOriginalPrice allows it for this product.
            if (product.getOriginalPrice() != null
                    && Price.isValid(product.getOriginalPrice())
                    && ProductUtilities.useOriginalPrice(context, product)) {
                viewHolder.original.setVisibility(View.VISIBLE);
                viewHolder.original.setText(Utilities.getPriceView(context, product.getOriginalPrice()));
                // Strike Through the Price
                try {
                    viewHolder.original.setPaintFlags(viewHolder.original.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } catch (Exception e) {
                }
            } else {
                viewHolder.original.setVisibility(View.GONE);
            }
            String status = ProductUtilities.getProductStatusView(context, product.getStatus());
            if (Utilities.isNotEmpty(status)) {
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText(status);
            } else {
                viewHolder.status.setVisibility(View.GONE);
            }
            // Re-tints the heart from the global like set without animation, so a recycled row
            // shows this product's like state and not the previous product's.
            viewHolder.likeIV.setBackgroundResource(R.drawable.heart_full_white);
            updateLike(viewHolder.likeIV, false, product, position);
            // A tap starts the pop animation, and the like state flips only when that animation
            // ends. updateLike ignores taps while the animation is still running.
            viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateLike(viewHolder.likeIV, true, product, position);
                }
            });
            // Uses statistic type 0, the same type that resetLikeAnimationState updates with the
            // new like value.
            viewHolder.numOfLikes.setText(ProductUtilities.getProductStatisticsViewByType(product.getId()
                    , product.getStatistics(), 0));
            viewHolder.row.setBackgroundColor(Utilities.getThemeColorByMode(context, themeMode, 1));
            viewHolder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime > 1000L) {
                        lastClickTime = now;
                        // Opens the product details, passing the row's picture, bar, heart, like
                        // count and status views along with the product. The cast requires the
                        // context to be an Activity.
                        ProductInfo.navigate((Activity) context, viewHolder.picture,
                                viewHolder.barBottomLayout, viewHolder.likeIV, viewHolder.numOfLikes,
                                viewHolder.status, product, -1L, true);
                    }
                }
            });
        } catch (Exception e) {
            Utilities.logCat("setRegularProductLargeView", e);
        }
    }

    public void setFilterView(final Context context, MultiObject multiObject, VHFilter vhFilter) {
        try {
            // The payload is the app's Filter object. Its title labels the button, and the same
            // object goes to the feed activity on tap.
            final com.dalvenia.android.objects.Filter filter = (com.dalvenia.android.objects.Filter) multiObject.getObject();
            if (Utilities.isNotEmpty(filter.getTitle())) {
                vhFilter.button.setText(filter.getTitle());
            } else {
                vhFilter.button.setText("");
            }
            vhFilter.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime > 1000L) {
                        lastClickTime = now;
                        FeedUtilities.startFeedMultiObjectActivity(context, calledFrom, filter);
                    }
                }
            });
            // The arrow bitmap is tinted medium-light gray on each bind.
            vhFilter.rightArrow.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.medium_light_gray),
                    context, R.drawable.arrow_right_full_white));
        } catch (Exception e) {
            Utilities.logCat("setFilterView", e);
        }
    }

    public void setAlbumView(Context context, MultiObject multiObject, VHAlbum vhAlbum, int position) {
        try {
            // A null album becomes an empty Album, so its labels still clear.
            Album album = (Album) multiObject.getObject();
            if (album == null) {
                album = new Album();
            }
            // The four corner overlays are recolored with the row background, so their corner
            // shapes match it in either theme.
            int backgroundColor = Utilities.getThemeColorByMode(context, themeMode, 1);
            vhAlbum.background.setBackgroundColor(backgroundColor);
            vhAlbum.cornerTopLeft.setBackground(IconColorChanger.convertBitmapToDrawable(context,
                    IconColorChanger.getBitmapByColor(backgroundColor, context,
                            R.drawable.corner_top_left_white_radius_large)));
            vhAlbum.cornerTopRight.setBackground(IconColorChanger.convertBitmapToDrawable(context,
                    IconColorChanger.getBitmapByColor(backgroundColor, context,
                            R.drawable.corner_top_right_white_radius_large)));
            vhAlbum.cornerBottomRight.setBackground(IconColorChanger.convertBitmapToDrawable(context,
                    IconColorChanger.getBitmapByColor(backgroundColor, context,
                            R.drawable.corner_bottom_right_white_radius_large)));
            vhAlbum.cornerBottomLeft.setBackground(IconColorChanger.convertBitmapToDrawable(context,
                    IconColorChanger.getBitmapByColor(backgroundColor, context,
                            R.drawable.corner_bottom_left_white_radius_large)));
            vhAlbum.title.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 2));
            if (Utilities.isNotEmpty(album.getBucketName())) {
                vhAlbum.title.setText(album.getBucketName());
            } else {
                vhAlbum.title.setText("");
            }
            vhAlbum.text.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 3));
            // A counter of zero or less leaves the count label empty.
            if (album.getCounter() > 0) {
                vhAlbum.text.setText(String.valueOf(album.getCounter()));
            } else {
                vhAlbum.text.setText("");
            }
            // The placeholder is set as the view's background, so it shows behind the fetched
            // image and until that image arrives.
            if (themeMode != 2) {
                vhAlbum.image.setBackgroundResource(R.drawable.place_holder_general_rectangle);
            } else {
                vhAlbum.image.setBackgroundResource(R.drawable.place_holder_general_rectangle_dark_mode);
            }
            if (imageFetcher != null) {
                // The thumbnail is fetched by the album's image id into the image view, and only
                // when an ImageFetcher has been set.
                imageFetcher.fetch(album.getImageId(), vhAlbum.image, 1);
            }
        } catch (Exception e) {
            Utilities.logCat("setAlbumView", e);
        }
    }

    public void setHashtagView(Context context, MultiObject multiObject, VHHashtag vhHashtag, int position) {
        try {
            Hashtag hashtag = (Hashtag) multiObject.getObject();
            if (hashtag == null) {
                hashtag = new Hashtag();
            }
            // The row click is installed only while the adapter handles clicks. It opens the
            // hashtag, then logs a matching analytics event for origins 5 and 6.
            if (adapterDealWithOnClick == true) {
                final Hashtag finalHashtag = hashtag;
                vhHashtag.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long now = System.currentTimeMillis();
                        if (now - lastClickTime > 1000L) {
                            lastClickTime = now;
                            HashtagUtilities.openViewHashtag(context, finalHashtag, calledFrom);
                            switch (calledFrom) {
                                case 5:
                                    AnalyticsUtilities.logEvent(context, "Hashtag Def Click From Search");
                                    break;
                                case 6:
                                    AnalyticsUtilities.logEvent(context, "Hashtag Brand Click From Search");
                                    break;
                            }
                        }
                    }
                });
            }
            Media media = hashtag.getMedia();
            if (media != null) {
                ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
                RequestCreator requestCreator = Dalvenia.picasso
                        .load(imageCache.getUrl())
                        .resize(Utilities.dpToPx(context, REGULAR_HASHTAG_REGULAR_PIC_SIZE),
                                Utilities.dpToPx(context, REGULAR_HASHTAG_REGULAR_PIC_SIZE))
                        .onlyScaleDown()
                        .centerCrop()
                        .placeholder(R.drawable.place_holder_hashtag)
                        .error(R.drawable.place_holder_hashtag);
                if (!imageCache.getFromCache()) {
                    requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE);
                }
                requestCreator.into(vhHashtag.picture);
            } else {
                // Cancelling any pending load before setting the placeholder stops an older
                // request for this recycled view from overwriting it.
                Dalvenia.picasso.cancelRequest(vhHashtag.picture);
                vhHashtag.picture.setImageResource(R.drawable.place_holder_hashtag);
            }
            // actionLayout shows only for Hashtag.ACTION_CREATE.
            if (hashtag.getAction() != Hashtag.ACTION_CREATE) {
                vhHashtag.actionLayout.setVisibility(View.GONE);
            } else {
                vhHashtag.actionLayout.setVisibility(View.VISIBLE);
            }
            // The shown name depends on the hashtag's action, as computed by
            // HashtagUtilities.getNameByAction.
            vhHashtag.name.setText(HashtagUtilities.getNameByAction(context, hashtag));
            vhHashtag.numOfUses.setText(HashtagUtilities.getNumOfUsesView(context, hashtag.getNumOfUses()));
        } catch (Exception e) {
            Utilities.logCat("setHashtagView", e);
        }
    }

    public void setHashtagCoverView(Context context, MultiObject multiObject, VHHashtagCover vhHashtagCover, int position) {
        try {
            Hashtag hashtag = (Hashtag) multiObject.getObject();
            if (hashtag == null) {
                hashtag = new Hashtag();
            }
            // The back and more icons are tinted with the primary color on each bind.
            vhHashtagCover.backButton.setBackground(IconColorChanger.convertBitmapToDrawable(context,
                    IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context,
                            R.drawable.left_arrow_white)));
            // Back taps go straight to the listener without the debounce, while the more button
            // goes through it.
            vhHashtagCover.backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (multiObjectHashtagCoverListener != null) {
                        multiObjectHashtagCoverListener.onHashtagCoverBackClick();
                    }
                }
            });
            vhHashtagCover.moreIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context,
                    R.drawable.three_dots_horizontal_full_white));
            vhHashtagCover.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime > 1000L) {
                        lastClickTime = now;
                        if (multiObjectHashtagCoverListener != null) {
                            multiObjectHashtagCoverListener.onHashtagCoverMoreClick(context);
                        }
                    }
                }
            });
            Media media = hashtag.getMedia();
            if (media != null) {
                ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
                RequestCreator requestCreator = Dalvenia.picasso
                        .load(imageCache.getUrl())
                        .resize(Utilities.dpToPx(context, REGULAR_HASHTAG_COVER_PIC_SIZE),
                                Utilities.dpToPx(context, REGULAR_HASHTAG_COVER_PIC_SIZE))
                        .onlyScaleDown()
                        .centerCrop()
                        .placeholder(R.drawable.place_holder_hashtag)
                        .error(R.drawable.place_holder_hashtag);
                if (!imageCache.getFromCache()) {
                    requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE);
                }
                requestCreator.into(vhHashtagCover.pictureCircleRectView);
            } else {
                Dalvenia.picasso.cancelRequest(vhHashtagCover.pictureCircleRectView);
                vhHashtagCover.pictureCircleRectView.setImageResource(R.drawable.place_holder_hashtag);
            }
            if (Utilities.isNotEmpty(hashtag.getName())) {
                vhHashtagCover.name.setText(hashtag.getName());
            } else {
                vhHashtagCover.name.setText("");
            }
            vhHashtagCover.numOfUses.setText(HashtagUtilities.getNumOfUsesView(context, hashtag.getNumOfUses()));
        } catch (Exception e) {
            Utilities.logCat("setHashtagCoverView", e);
        }
    }

    public void setCommentView(Context context, MultiObject multiObject, VHComment vhComment, int position) {
        try {
            // A null comment or publisher becomes an empty object, so the labels still bind and
            // the click guard checks the empty publisher's id.
            int themeMode = MySharedPreferences.getThemeMode(context);
            Comment comment = (Comment) multiObject.getObject();
            if (comment == null) {
                comment = new Comment();
            }
            MiniUser commentPublisher = comment.getPublisher();
            if (commentPublisher == null) {
                commentPublisher = new MiniUser();
            }
            Media media = commentPublisher.getMedia();
            if (media != null) {
                ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
                RequestCreator requestCreator = Dalvenia.picasso
                        .load(imageCache.getUrl())
                        .resize(Utilities.dpToPx(context, REGULAR_PROFILE_REGULAR_PIC_SIZE),
                                Utilities.dpToPx(context, REGULAR_PROFILE_REGULAR_PIC_SIZE))
                        .onlyScaleDown()
                        .centerCrop()
                        .placeholder(R.drawable.place_holder_user)
                        .error(R.drawable.place_holder_user_error);
                if (!imageCache.getFromCache()) {
                    requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE);
                }
                requestCreator.into(vhComment.circularPicture);
            } else {
                Dalvenia.picasso.cancelRequest(vhComment.circularPicture);
                vhComment.circularPicture.setImageResource(R.drawable.place_holder_user);
            }
            vhComment.name.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 2));
            vhComment.name.setText(Utilities.getFullName(context,
                    commentPublisher.getFirstName(), commentPublisher.getLastName()));
            vhComment.text.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 2));
            if (Utilities.isNotEmpty(comment.getText())) {
                vhComment.text.setText(comment.getText());
            } else {
                vhComment.text.setText("");
            }
            vhComment.time.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 3));
            // The relative time label compares the created date with serverTime, or with the
            // device time in milliseconds when serverTime is null. Both values are passed as
            // strings.
            vhComment.time.setText(TimeUtilities.getTimeViewShort(context, String.valueOf(comment.getCreatedDate()),
                    String.valueOf(serverTime != null ? serverTime : System.currentTimeMillis())));
            vhComment.row.setBackgroundColor(Utilities.getThemeColorByMode(context, themeMode, 1));
            final MiniUser finalComPublisher = commentPublisher;
            vhComment.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the publisher's profile only when the publisher id is not -1.
                    if (finalComPublisher.getId() != -1L) {
                        long now = System.currentTimeMillis();
                        if (now - lastClickTime > 1000L) {
                            lastClickTime = now;
                            ProfileUtilities.openViewProfile(context, finalComPublisher, -1L);
                        }
                    }
                }
            });
            // Comment rows are the only rows that call the enter animation.
            runEnterAnimation(vhComment.row, position);
        } catch (Exception e) {
            Utilities.logCat("setCommentView", e);
        }
    }

    public void setRegularUserView(Context context, MultiObject multiObject, VHRegularUser viewHolder, final int position) {
        try {
            final int themeMode = MySharedPreferences.getThemeMode(context);

            final User user = (User) multiObject.getObject();
            // The listener hears about the user on every bind, before any fallback, even when the
            // payload is null.
            if (multiObjectRegularUserListener != null) {
                multiObjectRegularUserListener.onRegularUserUpdate(user, position);
            }

            User userObject;
            if (user != null) {
                userObject = user;
            } else {
                userObject = new User();
            }

            MiniUser miniUser = userObject.getMiniUser();
            if (miniUser == null) {
                miniUser = new MiniUser();
            }
            final MiniUser immutableMiniUser = miniUser;

            // The own-profile check compares the stored user id with this header's user id. It
            // gates the more button, the edit label, the picture click and the follow button.
            final boolean theUserIsMine = (MySharedPreferences.getUserId(context)
                    == immutableMiniUser.getId());

            Media media = immutableMiniUser.getMedia();
            final Media immutableMedia = media;

            Follow follow = immutableMiniUser.getFollow();
            if (follow == null) {
                follow = new Follow();
            }
            final Follow followObject = follow;

            final int backgroundThemeColor = Utilities.getThemeColorByMode(context, themeMode, 1);
            viewHolder.background.setBackgroundColor(backgroundThemeColor);

            // Bar icons use theme color index 4.
            viewHolder.backButton.setBackground(IconColorChanger
                    .convertBitmapToDrawable(context, IconColorChanger
                            .getBitmapByColor(Utilities.getThemeColorByMode(context, themeMode, 4), context,
                                    R.drawable.left_arrow_white)));

            viewHolder.backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (multiObjectRegularUserListener != null) {
                        multiObjectRegularUserListener.onRegularUserBackClick();
                    }
                }
            });

            viewHolder.shareIV.setImageBitmap(IconColorChanger.getBitmapByColor(Utilities.getThemeColorByMode(context, themeMode,
                    4), context, R.drawable.share_full_white));

            viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime > 1000L) {
                        lastClickTime = now;
                        if (multiObjectRegularUserListener != null) {
                            multiObjectRegularUserListener.onRegularUserShareClick();
                        }
                    }
                }
            });

            viewHolder.moreIV.setImageBitmap(IconColorChanger.getBitmapByColor(Utilities.getThemeColorByMode(context, themeMode,
                    4), context, R.drawable.three_dots_horizontal_full_white));

            // On the viewer's own profile the more button is hidden unless editing is enabled.
            if (theUserIsMine && !canEdit) {
                viewHolder.moreLayout.setVisibility(View.GONE);
            } else {
                viewHolder.moreLayout.setVisibility(View.VISIBLE);
            }

            viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime > 1000L) {
                        lastClickTime = now;
                        if (multiObjectRegularUserListener != null) {
                            multiObjectRegularUserListener.onRegularUserMoreClick(context);
                        }
                    }
                }
            });

            ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
            RequestCreator requestCreator = Dalvenia.picasso
                    .load(imageCache.getUrl())
                    .resize(Utilities.dpToPx(context, REGULAR_USER_PIC_SIZE),
                            Utilities.dpToPx(context, REGULAR_USER_PIC_SIZE))
                    .onlyScaleDown()
                    .centerCrop()
                    .placeholder((themeMode == 2)
                            ? R.drawable.place_holder_user_dark_mode : R.drawable.place_holder_user)
                    .error((themeMode == 2)
                            ? R.drawable.place_holder_user_dark_mode
                            : R.drawable.place_holder_user);
            if (!imageCache.getFromCache()) {
                requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE);
            }
            requestCreator.into(viewHolder.pictureCircleRectView);
            viewHolder.pictureCircleRectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime > 1000L) {
                        lastClickTime = now;
                        // On the viewer's own profile with editing enabled, the tap goes to the
                        // listener. Otherwise a valid media URL opens the expanded picture with
                        // the circle transition name, and any other case ignores the tap.
                        if (theUserIsMine && canEdit && multiObjectRegularUserListener != null) {
                            multiObjectRegularUserListener.onRegularUserPictureClick(context);
                        } else {
                            if (Media.isMediaUrlValid(immutableMedia)) {
                                ImageUtilities.openExpandMedia(context, viewHolder.pictureCircleRectView,
                                        context.getString(R.string.transition_media_circle),
                                        immutableMedia, 1);
                            }
                        }
                    }
                }
            });

            if (theUserIsMine && canEdit) {
                viewHolder.edit.setVisibility(View.VISIBLE);
            } else {
                viewHolder.edit.setVisibility(View.GONE);
            }
            viewHolder.edit.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 2));
            viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime > 1000L) {
                        lastClickTime = now;
                        if (multiObjectRegularUserListener != null) {
                            multiObjectRegularUserListener.onRegularUserEditClick(context);
                        }
                    }
                }
            });

            viewHolder.name.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 2));
            viewHolder.name.setText(Utilities.getFullName(context, immutableMiniUser.getFirstName(),
                    immutableMiniUser.getLastName()));

            String addressLine1 = null;
            // The location comes from the first address of type 1 only: its city, then ", " and
            // the country name. Example: "Lyon" and "France" give "Lyon, France"; with no city it
            // gives "France"; with neither, the label hides.
            ArrayList<Address> addresses = userObject.getAddresses();
            if (addresses != null && addresses.size() > 0) {
                for (int i = 0; i < addresses.size(); i++) {
                    Address addr = addresses.get(i);
                    if (addr != null) {
                        if (addr.getType() == 1) {
                            if (Utilities.isNotEmpty(addr.getCity())) {
                                addressLine1 = addr.getCity();
                            }
                            Country country = addr.getCountry();
                            if (country != null) {
                                if (Utilities.isNotEmpty(country.getName())) {
                                    if (Utilities.isNotEmpty(addressLine1)) {
                                        addressLine1 += ", " + country.getName();
                                    } else {
                                        addressLine1 = country.getName();
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
            if (Utilities.isNotEmpty(addressLine1)) {
                viewHolder.address.setVisibility(View.VISIBLE);
                viewHolder.address.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 2));
                viewHolder.address.setText(addressLine1);
            } else {
                viewHolder.address.setVisibility(View.GONE);
            }

            viewHolder.ratingBar.setStyle(1);
            viewHolder.ratingBar.setScore((float) immutableMiniUser.getRating());
            viewHolder.reviews.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 3));
            // With reviews, the label puts the read_all string, the count and the
            // reviews_lower_case_all string inside parentheses. With none, it shows the
            // no_reviews_yet string in parentheses.
            viewHolder.reviews.setText((userObject.getTotalReviews() > 0)
                    ? "(" + context.getString(R.string.read_all) + " " + userObject.getTotalReviews()
                    + " " + context.getString(R.string.reviews_lower_case_all) + ")"
                    : "(" + context.getString(R.string.no_reviews_yet) + ")");
            viewHolder.reviewsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime > 1000L) {
                        lastClickTime = now;
                        if (multiObjectRegularUserListener != null) {
                            multiObjectRegularUserListener.onRegularUserReviewsClick(context);
                        }
                    }
                }
            });

            // The collected-content row shows only when the formatted text from ProfileUtilities
            // is non-empty.
            if (immutableMiniUser.getCollectedContent() != null) {
                String collectedContentView = ProfileUtilities.getNumOfSellOrdersView(context, immutableMiniUser.getCollectedContent(),
                        false);
                if (Utilities.isNotEmpty(collectedContentView)) {
                    viewHolder.collectedContentLayout.setVisibility(View.VISIBLE);
                    viewHolder.numOfSellOrdersIV.setImageBitmap(IconColorChanger.getBitmapByColor(Utilities.getThemeColorByMode(context, themeMode,
                            4), context, R.drawable.price_full_white));
                    viewHolder.numOfSellOrders.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 2));
                    viewHolder.numOfSellOrders.setText(collectedContentView);
                } else {
                    viewHolder.collectedContentLayout.setVisibility(View.GONE);
                }
            } else {
                viewHolder.collectedContentLayout.setVisibility(View.GONE);
            }

            // The follow button shows for other users whose canFollow is 1. It reads as following
            // when the server marks the user as followed and no local unfollow is recorded, or
            // when a local follow is recorded.
            if (!theUserIsMine && followObject.getCanFollow() == 1) {
                viewHolder.followButton.setVisibility(View.VISIBLE);
                boolean followingCondition = ((followObject.getIsFollowTarget() == 1
                        && !FollowUtilities.didUnfollowLocally(immutableMiniUser))
                        || FollowUtilities.isFollowTargetLocal(immutableMiniUser));
                if (followingCondition) {
                    viewHolder.followButton.setText(context.getString(R.string.me_following));
                    viewHolder.followButton.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 3));
                    viewHolder.followButton.setBackgroundResource((themeMode == 2)
                            ? R.drawable.unselected_hollow_rectangle_small_button_off_dark_mode
                            : R.drawable.unselected_hollow_rectangle_small_button_off);
                } else {
                    viewHolder.followButton.setText(context.getString(R.string.follow));
                    viewHolder.followButton.setTextColor(res.getColor(R.color.white));
                    viewHolder.followButton.setBackgroundResource(R.drawable.color_secondary_full_rectangle_small_button_off);
                }
            } else {
                viewHolder.followButton.setVisibility(View.GONE);
            }
            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime > 1000L) {
                        lastClickTime = now;
                        if (multiObjectRegularUserListener != null) {
                            multiObjectRegularUserListener.onRegularUserFollowButtonClick(context);
                        }
                    }
                }
            });

            SpannableStringBuilder followSSB;
            // When FollowUtilities returns no follow data, the follower and following line is
            // hidden.
            if ((followSSB = FollowUtilities.getFollowData(context,
                    followObject.getNumOfFollowers(), followObject.getNumOfFollowing())) != null) {
                viewHolder.followData.setVisibility(View.VISIBLE);
                viewHolder.followData.setText(followSSB);
            } else {
                viewHolder.followData.setVisibility(View.GONE);
            }
            viewHolder.followData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime > 1000L) {
                        lastClickTime = now;
                        if (multiObjectRegularUserListener != null) {
                            multiObjectRegularUserListener.onRegularUserFollowDataClick(context);
                        }
                    }
                }
            });

            if (Utilities.isNotEmpty(userObject.getAbout())) {
                viewHolder.about.setVisibility(View.VISIBLE);
                viewHolder.about.setTextColor(Utilities.getThemeColorByMode(context, themeMode, 2));
                viewHolder.about.setText(userObject.getAbout());
                // About text longer than 3 lines shows the toggle. The toggle's label comes from
                // the view's current expanded state, which a recycled view carries over.
                if (userObject.getAboutNumOfLines() > 3) {
                    viewHolder.seeMore.setVisibility(View.VISIBLE);
                    if (viewHolder.about.isExpanded()) {
                        viewHolder.seeMore.setText(context.getString(R.string.read_less));
                    } else {
                        viewHolder.seeMore.setText(context.getString(R.string.read_more));
                    }
                    viewHolder.seeMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap flips the expandable view and sets the label to match its
                            // new state.
                            try {
                                if (viewHolder.about.isExpanded()) {
                                    viewHolder.about.collapse();
                                    viewHolder.seeMore.setText(context.getString(R.string.read_more));
                                } else {
                                    viewHolder.about.expand();
                                    viewHolder.seeMore.setText(context.getString(R.string.read_less));
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    viewHolder.seeMore.setVisibility(View.GONE);
                }
            } else {
                viewHolder.about.setVisibility(View.GONE);
                viewHolder.seeMore.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utilities.logCat("setRegularUserView", e);
        }
    }

    @Override
    public Filter getFilter() {
        // Created once with the context and this adapter. Through the adapter, HashtagFilter can
        // reach the public setData, publishResultsCount and listener getters.
        if (filter == null) {
            filter = new HashtagFilter(context, this);
        }
        return filter;
    }

    /**
     * Replaces the backing list without notifying; the caller must call notifyDataSetChanged for
     * the ListView to redraw.
     */
    public void setData(ArrayList<MultiObject> data) {
        this.data = data;
    }

    /**
     * Stored and returned by its getter only; this adapter itself does not call it.
     */
    private FilterTextCursorPositionListener filterTextCursorPositionListener;

    public void setTextCursorPositionListener(FilterTextCursorPositionListener filterTextCursorPositionListener) {
        this.filterTextCursorPositionListener = filterTextCursorPositionListener;
    }

    public FilterTextCursorPositionListener getTextCursorPositionListener() {
        return filterTextCursorPositionListener;
    }

    private FilterResultListener filterResultListener;

    public void setFilterResultListener(FilterResultListener filterResultListener) {
        this.filterResultListener = filterResultListener;
    }

    /**
     * Forwards a result count when a listener is set, and does nothing otherwise.
     */
    public void publishResultsCount(int count) {
        if (filterResultListener != null)
            filterResultListener.resultCount(count);
    }

    /**
     * Null targets are ignored, the list is recreated if it is missing, and exceptions are
     * swallowed.
     */
    public void addPicassoTarget(Target target) {
        try {
            if (picassoTargets == null) {
                picassoTargets = new ArrayList<>();
            }
            if (target != null) {
                picassoTargets.add(target);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes by equality; a target that is not in the list is ignored.
     */
    public void removePicassoTarget(Target target) {
        try {
            if (picassoTargets != null) {
                if (target != null) {
                    picassoTargets.remove(target);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Holders like this one are stored as each row's tag, so rebinding skips findViewById. Each
     * holder class serves one view type in getView.
     */
    private static class VHRegularProfileObjectRegular {
        private RelativeLayout row;
        private CircleRectView picture;
        private TextView title;
    }

    private static class VHHeader {
        private RelativeLayout background;
        private TextView title;
        private TextView subTitle;
        private TextView button;
    }

    private static class VHPlace {
        private ImageView picture;
        private TextView title;
    }

    private static class VHHorizontalScroll {
        private View topLayout;
        private RecyclerView recyclerView;
        private View bottomLayout;
        private View extraBottomLayout;
        private RelativeLayout background;
    }

    /**
     * Grid holder over the same layout file as VHHorizontalScroll, kept separate because its view
     * type recycles apart.
     */
    private static class VHHorizontalGrid {
        private View topLayout;
        private RelativeLayout background;
        private RecyclerView recyclerView;
        private View bottomLayout;
        private View extraBottomLayout;
    }

    private static class VHRegularProductLarge {
        private RelativeLayout row;
        private RelativeLayout topLayout;
        private CircleRectView circlePicture;
        private TextView name;
        private TextView time;
        private RelativeLayout centerLayout;
        private SquareImageView picture;
        private RelativeLayout barBottomLayout;
        private TextView title;
        private TextView price;
        private TextView original;
        private TextView status;
        private TextView numOfLikes;
        private RelativeLayout likeLayout;
        private ImageView likeIV;
    }

    private static class VHFilter {
        private RelativeLayout buttonLayout;
        private Button button;
        private ImageView rightArrow;
    }

    private static class VHRegularUser {
        private RelativeLayout background;
        private RelativeLayout barLayout;
        private RelativeLayout backLayout;
        private ImageView backButton;
        private RelativeLayout shareLayout;
        private ImageView shareIV;
        private RelativeLayout moreLayout;
        private ImageView moreIV;
        private CircleRectView pictureCircleRectView;
        private TextView edit;
        private TextView name;
        private TextView address;
        private RelativeLayout collectedContentLayout;
        private ImageView numOfSellOrdersIV;
        private TextView numOfSellOrders;
        private RelativeLayout reviewsLayout;
        private CustomRatingBar ratingBar;
        private TextView reviews;
        private TextView followButton;
        private TextView followData;
        private ExpandableTextView about;
        private TextView seeMore;
    }

    private static class VHComment {
        private RelativeLayout row;
        private CircleRectView circularPicture;
        private TextView name;
        private TextView text;
        private TextView time;
    }

    private static class VHHashtag {
        private RelativeLayout row;
        private RelativeLayout pictureLayout;
        private CircleRectView picture;
        private RelativeLayout actionLayout;
        private TextView name;
        private TextView numOfUses;
    }

    private static class VHHashtagCover {
        private RelativeLayout background;
        private RelativeLayout barLayout;
        private RelativeLayout backLayout;
        private ImageView backButton;
        private RelativeLayout moreLayout;
        private ImageView moreIV;
        private CircleRectView pictureCircleRectView;
        private TextView name;
        private TextView numOfUses;
    }

    /**
     * Besides the picture and labels, this holder keeps the four corner overlays that setAlbumView
     * tints with the background color.
     */
    private static class VHAlbum {
        private RelativeLayout background;
        private ImageView image;
        private TextView title;
        private TextView text;
        public View cornerTopLeft;
        public View cornerTopRight;
        public View cornerBottomRight;
        public View cornerBottomLeft;
    }

    /**
     * Callbacks from the user header row. onRegularUserUpdate fires on every bind, and back taps
     * arrive without the debounce. Share, more, picture, edit, reviews, follow and follow-data
     * taps go through the shared one-second debounce.
     */
    public interface MultiObjectRegularUserListener {
        void onRegularUserUpdate(User user, int position);
        void onRegularUserBackClick();
        void onRegularUserShareClick();
        void onRegularUserMoreClick(Context context);
        void onRegularUserPictureClick(Context context);
        void onRegularUserEditClick(Context context);
        void onRegularUserReviewsClick(Context context);
        void onRegularUserFollowButtonClick(Context context);
        void onRegularUserFollowDataClick(Context context);
    }

    /**
     * Callbacks from the hashtag cover header; the back tap is not debounced and the more tap is.
     */
    public interface MultiObjectHashtagCoverListener {
        void onHashtagCoverBackClick();
        void onHashtagCoverMoreClick(Context context);
    }

    public interface FilterTextCursorPositionListener {
        int currentFilterTextCursorPosition();
    }

    /**
     * Receives the counts passed to publishResultsCount.
     */
    public interface FilterResultListener {
        void resultCount(int count);
    }

    /**
     * Plays the like "pop" and flips the like state only when the animation ends; the toggle
     * itself lives in resetLikeAnimationState, not here. With showAnimation false it only tints
     * the heart from Dalvenia.productsLikes: color_secondary when the product id is in the set,
     * white when it is not.
     */
    private void updateLike(final ImageView likeIV, boolean showAnimation, final Product product, final int position) {
        if (showAnimation) {
            // A repeat tap on the same product while its animation runs is ignored, because the
            // product id is already in the map.
            if (!likeAnimations.containsKey(product.getId())) {
                AnimatorSet animatorSet = new AnimatorSet();
                likeAnimations.put(product.getId(), animatorSet);
                // The heart scales from 20% to full size on both axes together over ANIM_DURATION.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(likeIV, "scaleX", 0.2f, 1f);
                scaleX.setDuration(ANIM_DURATION);
                scaleX.setInterpolator(OVERSHOOT_INTERPOLATOR);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(likeIV, "scaleY", 0.2f, 1f);
                scaleY.setDuration(ANIM_DURATION);
                scaleY.setInterpolator(OVERSHOOT_INTERPOLATOR);
                scaleY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The tint flips at the start of the animation to the state the tap will
                        // produce: a liked product turns white and an unliked one turns
                        // color_secondary, even though the set changes only at the end.
                        if (Dalvenia.productsLikes.contains(product.getId())) {
                            likeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white),
                                    context, R.drawable.heart_full_white));
                        } else {
                            likeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary),
                                    context, R.drawable.heart_full_white));
                        }
                    }
                });
                animatorSet.play(scaleX).with(scaleY);
                // The end callback of the whole set, not the tap, applies the toggle.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        resetLikeAnimationState(product, position);
                    }
                });
                animatorSet.start();
            }
        } else {
            // Without animation, the tint simply mirrors the product's current membership in the
            // like set.
            if (Dalvenia.productsLikes.contains(product.getId())) {
                likeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary),
                        context, R.drawable.heart_full_white));
            } else {
                likeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white),
                        context, R.drawable.heart_full_white));
            }
        }
    }

    /**
     * Removes the map entry first, so the product can be tapped again even if a later step throws.
     */
    private void resetLikeAnimationState(Product product, int position) {
        likeAnimations.remove(product.getId());
        try {
            int like;
            // Toggles membership in the shared like set and records 1 for a like and 0 for an
            // unlike. Example: an id that is absent from the set is added, and like becomes 1.
            if (Dalvenia.productsLikes.contains(product.getId())) {
                Dalvenia.productsLikes.remove(product.getId());
                like = 0;
            } else {
                Dalvenia.productsLikes.add(product.getId());
                like = 1;
            }
            product.setLike(like);
            // Writes the updated product back into the item at the bound position. The steps after
            // it update statistics, post the action and redraw, so updateLike re-tints on the next
            // bind.
            data.set(position, data.get(position).setObject(product));
            ProductUtilities.updateProductStatistics(product.getId(), product.getStatistics(),
                    0, like);
            // Target type 0 with action type 0 is the combination SetActionTask handles as a
            // product like.
            launchSetActionTask(context, 0, product.getId(),
                    0, like);
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the thread pool executor, so the task does not queue behind other AsyncTasks on the
     * serial default executor.
     */
    public void launchSetActionTask(Context context, int targetType,
                                    long targetId, int actionType, int actionOperation) {
        new SetActionTask(context, targetType, targetId, actionType, actionOperation)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts one action to the server in the background. The constructor only stores the arguments,
     * and onPreExecute does the UI-thread work before the request.
     */
    public class SetActionTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context;
        private int targetType;
        private long targetId;
        private int actionType;
        private int actionOperation;

        public SetActionTask(Context context, int targetType, long targetId, int actionType,
                             int actionOperation) {
            this.context = context;
            this.targetType = targetType;
            this.targetId = targetId;
            this.actionType = actionType;
            this.actionOperation = actionOperation;
        }

        @Override
        protected void onPreExecute() {
            // For product likes (target type 0, action type 0), it broadcasts the change and logs
            // an analytics event only when actionOperation is not 0, that is, a like rather than
            // an unlike. A targetId of -1 leaves out contentId.
            if (targetType == 0
                    && actionType == 0) {
                Utilities.broadcastProductLike(context, targetId, actionOperation, 3);
                try {
                    Map<String, Object> props = new HashMap<>();
                    if (targetId != -1L) {
                        props.put("contentId", targetId);
                    }
                    props.put("contentType", "product");
                    if (actionOperation != 0) {
                        AnalyticsUtilities.logEvent(context, "Liked Item", props);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // Sends the stored user id and the target and action fields as POST parameters to
            // setAction, then parses the reply. Any exception leaves the result null.
            Map<String, Object> setActionResult = null;
            try {
                Map<String, String> postParams = new HashMap<>();
                postParams.put("userId", String.valueOf(MySharedPreferences
                        .getUserId(context)));
                postParams.put("targetType", String.valueOf(targetType));
                postParams.put("targetId", String.valueOf(targetId));
                postParams.put("actionType", String.valueOf(actionType));
                postParams.put("actionOperation", String.valueOf(actionOperation));
                String response = ServerUtilities.callServer("setAction", "POST",
                        postParams, context);
                setActionResult = ParseUtilities.parseSetAction(context, response);
            } catch (Exception e) {
            }
            return setActionResult;
        }

        @Override
        protected void onPostExecute(Map<String, Object> setActionResult) {
        }
    }

    /**
     * Slides and fades a row in once per new position. The row starts 100 px lower and
     * transparent, then moves into place over 300 ms after a 20 ms delay, with deceleration.
     */
    private void runEnterAnimation(View view, int position) {
        if (runEnterAnimationBlocked) {
            return;
        }

        // Positions at or below the last animated one are skipped. Example: after rows 0 to 3 have
        // animated, binding row 2 again on scroll-up does nothing.
        if (position > lastRunEnterAnimatedPosition) {
            lastRunEnterAnimatedPosition = position;
            view.setTranslationY(100);
            view.setAlpha(0);
            view.animate()
                    .translationY(0).alpha(1)
                    .setStartDelay(20)
                    .setInterpolator(new DecelerateInterpolator(2.f))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The first animation to finish blocks any further ones until the
                            // caller clears the flag, so only rows bound while an animation is
                            // still running play it.
                            runEnterAnimationBlocked = true;
                        }
                    })
                    .start();
        }
    }

}
