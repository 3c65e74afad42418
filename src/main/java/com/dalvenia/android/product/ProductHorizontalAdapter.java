/*
 * Binds a list of Product objects into RecyclerView rows. One layout is used for the whole list,
 * chosen by the style field, and each product's first image loads through the shared
 * Dalvenia.picasso instance with a single rounded transformation. Tapping a row calls
 * ProductInfo.navigate, or in the light styles the registered listener, behind a one-second
 * debounce that all rows share through lastClickTime. In the mini default style the heart runs an
 * animation in updateLike; resetLikeAnimationState then flips the id in the global
 * Dalvenia.productsLikes set, updates the product and rebinds, and SetActionTask broadcasts the
 * change and posts it to the server on a pool thread. The medium action style marks products whose
 * ids are in selectedProductsId and forwards taps on its add button to the listener.
 */
package com.dalvenia.android.product;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.images.SquareImageView;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.ui.CustomRatingBar;
import com.dalvenia.android.ui.IconColorChanger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Every position reports the current style as its view type, so the list holds one layout at a
 * time. onCreateViewHolder gives STYLE_LARGE and any unlisted style the mini layout.
 */
public class ProductHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast to Activity whenever a row calls ProductInfo.navigate, so taps that navigate need an
     * Activity here. Also used for resources, strings, theme mode and the like task.
     */
    private Context context;
    /**
     * This is the caller's list itself, since the constructor only stores the reference. Caller
     * changes show only after a notify call, and resetLikeAnimationState writes products back into
     * it.
     */
    private ArrayList<Product> mData;
    /**
     * Shared by every row and every style. After one accepted tap, taps on any row are ignored for
     * the next second.
     */
    private long lastClickTime = 0;
    private Resources res;
    /**
     * Built once in the constructor and applied to every image request in all styles, so all
     * pictures get the same corners and border.
     */
    private Transformation transformationFull = null;
    /**
     * getItemViewType reads this on every call. Bound holders keep the type they were created
     * with, so set the style before the list first binds, or follow a change with a full rebind.
     */
    private int style = STYLE_MINI;
    /**
     * When non-null, each Picasso request carries this tag, letting the caller pause or cancel
     * this adapter's image loads as one group.
     */
    private String picassoTag = null;
    /**
     * Read in two places: each holder constructor, where false clears the picture's transition
     * name, and each click handler, where it goes to ProductInfo.navigate. The constructors read
     * it only once per holder, so set it before holders are created.
     */
    private boolean withTransition = true;
    /**
     * Ids drawn as added in the medium action style. Null and empty both mean no product is
     * selected. The caller's set is kept by reference.
     */
    private HashSet<Long> selectedProductsId;
    /**
     * When null, light-style taps fall back to ProductInfo.navigate, and the medium action add
     * button does nothing.
     */
    private ProductHorizontalAdapterListener productHorizontalAdapterListener;

    /**
     * These values are also the view types returned by getItemViewType and matched in
     * onBindViewHolder, so each must stay distinct.
     */
    public static final int STYLE_MINI = 0;
    public static final int STYLE_MINI_LIGHT = 1;
    public static final int STYLE_LARGE = 2;
    public static final int STYLE_MINI_DEFAULT = 3;
    public static final int STYLE_MEDIUM_ACTION = 4;
    public static final int STYLE_MINI_LIGHT_STAT = 5;

    public static final int NUM_OF_ITEMS_TO_VIEW_MINI = 2;
    public static final int NUM_OF_ITEMS_TO_VIEW_MINI_LIGHT = 3;

    public static final double NUM_OF_ITEMS_FACTOR_MINI = 0.35;
    public static final double NUM_OF_ITEMS_FACTOR_MINI_LIGHT = 0.0;

    /**
     * A tension of 4 makes the heart scale past full size and then settle back. Being static, it
     * is shared by all adapter instances.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4f);

    /**
     * Maps a product id to the like animation running for it. While a key is present, further
     * heart taps for that product are dropped, until resetLikeAnimationState removes the entry.
     */
    private final Map<Long, AnimatorSet> likeAnimations = new HashMap();


    public static final float PUBLISHER_PICTURE_MINI_SIZE = 25.0f;

    /**
     * Callback for the light and medium action styles. onProductClick replaces navigation in the
     * light styles, and addProductClicked receives taps on the medium action add button.
     */
    public interface ProductHorizontalAdapterListener {
        void onProductClick(Product product);
        void addProductClicked(Product product);
    }

    /**
     * Caches the context's resources once. It then builds the shared transformation: 10 dp rounded
     * corners, centre crop, and a border of width 2 in black_transparent_05.
     */
    public ProductHorizontalAdapter(Context context, ArrayList<Product> data) {
        this.context = context;
        mData = data;
        res = context.getResources();
        transformationFull = new RoundedTransformationBuilder()
                .cornerRadiusDp(10.0f)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .borderColor(res.getColor(R.color.black_transparent_05))
                .borderWidth(2)
                .build();
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setPicassoTag(String picassoTag) {
        this.picassoTag = picassoTag;
    }

    public void setWithTransition(boolean withTransition) {
        this.withTransition = withTransition;
    }

    public void setSelectedProductsId(HashSet<Long> selectedProductsId) {
        this.selectedProductsId = selectedProductsId;
    }

    public void setProductHorizontalAdapterListener(ProductHorizontalAdapterListener productHorizontalAdapterListener) {
        this.productHorizontalAdapterListener = productHorizontalAdapterListener;
    }

    /**
     * Both light styles share one layout and ViewHolderMiniLight. Mini default and medium action
     * each have their own, and STYLE_MINI, STYLE_LARGE and any other value get the mini layout.
     * Inflating with attachToRoot false lets RecyclerView attach the view itself while the
     * parent's layout params still apply.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (style == STYLE_MINI_LIGHT || style == STYLE_MINI_LIGHT_STAT) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_product_mini_light, parent, false);
            return new ViewHolderMiniLight(itemView);
        } else if (style == STYLE_MINI_DEFAULT) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_product_mini, parent, false);
            return new ViewHolderMiniDefault(itemView);
        } else if (style == STYLE_MEDIUM_ACTION) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_product_medium_action, parent, false);
            return new ViewHolderMediumAction(itemView);
        }

        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_mini_horizontal_item_layout, parent, false);
        return new ViewHolderMini(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read on every bind, so a theme change appears on the next rebind. In the light and
        // medium action styles a mode of 2 selects the dark_mode placeholder drawables.
        final int mode = MySharedPreferences.getThemeMode(context);
        // No bounds check here; getItem passes the position straight to the list.
        final Product item = getItem(position);
        final ArrayList<Media> mediaList = item.getMediaList();
        // Switches on the type the holder was created with, so each cast matches the class
        // onCreateViewHolder built. A style with no case here, though it got a ViewHolderMini, is
        // left unbound.
        switch (holder.getItemViewType()) {
            case STYLE_LARGE:
            case STYLE_MINI:
                final ViewHolderMini viewHolderMini = (ViewHolderMini) holder;
                // A fresh listener is attached on every bind, so the captured item and holder
                // match the product now shown in this recycled view.
                viewHolderMini.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long time = System.currentTimeMillis();
                        // The test is strictly greater than 1000 ms. After a tap accepted at 5000
                        // ms, a tap at 6000 is ignored and one at 6001 proceeds and becomes the
                        // new lastClickTime.
                        if (time - lastClickTime > 1000) {
                            lastClickTime = time;
                            ProductInfo.navigate((Activity) context, viewHolderMini.picture, viewHolderMini.status, item, -1, withTransition);
                        }
                    }
                });
                // Only the first media item is shown. ImageUtilities.getMediaUrl supplies both the
                // URL and whether caching is allowed for it.
                if (mediaList != null && mediaList.size() > 0) {
                    Media media = mediaList.get(0);
                    ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
                    RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl()).fit().centerCrop()
                            .transform(transformationFull)
                            .placeholder(R.drawable.place_holder_product_rectangle_default)
                            .error(R.drawable.place_holder_product_rectangle_default);
                    // When caching is not allowed, the request skips Picasso's memory lookup and
                    // disk cache and fetches from the network on each bind.
                    if (!imageCache.getFromCache()) {
                        requestCreator = requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                    }
                    if (picassoTag != null) {
                        // tag changes the creator in place, so its return value does not need to
                        // be kept before into is called.
                        requestCreator.tag(picassoTag);
                    }
                    requestCreator.into(viewHolderMini.picture);
                } else {
                    // Cancelling first stops an earlier load, started for the product this
                    // recycled view showed before, from landing over the placeholder.
                    Dalvenia.picasso.cancelRequest(viewHolderMini.picture);
                    viewHolderMini.picture.setImageResource(R.drawable.place_holder_product_rectangle_default);
                }

                // The price text combines sell and rent prices through Utilities.getPriceView.
                viewHolderMini.price.setText(Utilities.getPriceView(context, item.getSellPrice(), item.getRentPrice()));
                // The struck-through original price needs all three checks: it exists, it passes
                // Price.isValid, and ProductUtilities.useOriginalPrice allows it. Otherwise the
                // view is hidden, so a recycled row never keeps an old value.
                if (item.getOriginalPrice() != null && Price.isValid(item.getOriginalPrice()) && ProductUtilities.useOriginalPrice(context, item)) {
                    viewHolderMini.original.setVisibility(View.VISIBLE);
                    viewHolderMini.original.setText(Utilities.getPriceView(context, item.getOriginalPrice()));
                    try {
                        // ORs in the strike-through flag, keeping the view's other paint flags.
                        // Any exception is ignored, and the price text stays set.
                        viewHolderMini.original.setPaintFlags(viewHolderMini.original.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } catch (Exception ex) {
                    }
                } else {
                    viewHolderMini.original.setVisibility(View.GONE);
                }
                if (Utilities.isNotEmpty(item.getTitle())) {
                    viewHolderMini.title.setText(item.getTitle());
                } else {
                    // Cleared explicitly because the view may have shown another product's title
                    // before being recycled.
                    viewHolderMini.title.setText("");
                }

                // The status badge appears only when the helper returns non-empty text. Otherwise
                // it is hidden with GONE so it takes no space.
                String statusTextMini = ProductUtilities.getProductStatusView(context, item.getStatus());
                if (Utilities.isNotEmpty(statusTextMini)) {
                    viewHolderMini.status.setVisibility(View.VISIBLE);
                    viewHolderMini.status.setText(statusTextMini);
                } else {
                    viewHolderMini.status.setVisibility(View.GONE);
                }


                break;
            case STYLE_MINI_DEFAULT:
                final ViewHolderMiniDefault viewHolderMiniDefault = (ViewHolderMiniDefault) holder;
                setProductMiniDefaultView(viewHolderMiniDefault, item, position);
                break;
            case STYLE_MINI_LIGHT:
            case STYLE_MINI_LIGHT_STAT:
                final ViewHolderMiniLight viewHolderMiniLight = (ViewHolderMiniLight) holder;

                // A product with id -1 shows the cover, painted in the theme colour. The empty
                // listener makes the cover clickable, so taps landing on it are consumed and not
                // handled further.
                if(item.getId() == -1){
                    viewHolderMiniLight.coverLayout.setVisibility(View.VISIBLE);
                    viewHolderMiniLight.coverLayout.setBackgroundColor(Utilities.getThemeColorByMode(context, mode, 1));
                    viewHolderMiniLight.coverLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the cover's space in the layout while
                    // hiding it for real products.
                    viewHolderMiniLight.coverLayout.setVisibility(View.INVISIBLE);
                }

                // The row background follows the theme mode on every bind, so recycled rows pick
                // up a mode change.
                viewHolderMiniLight.row.setBackgroundColor(Utilities.getThemeColorByMode(context, mode, 1));

                viewHolderMiniLight.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long time = System.currentTimeMillis();
                        if (time - lastClickTime > 1000) {
                            lastClickTime = time;
                            // In the light styles a registered listener takes over the tap, and
                            // navigation happens only when none is set. Both paths sit behind the
                            // shared debounce.
                            if(productHorizontalAdapterListener != null){
                                productHorizontalAdapterListener.onProductClick(item);
                            } else {
                                ProductInfo.navigate((Activity) context, viewHolderMiniLight.picture, viewHolderMiniLight.status, item, -1, withTransition);
                            }
                        }
                    }
                });

                if (mediaList != null && mediaList.size() > 0) {
                    Media media = mediaList.get(0);
                    ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
                    // Built like the mini request, but the placeholder and error drawables follow
                    // the theme mode read at the top of the bind.
                    RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl()).fit().transform(transformationFull).centerCrop()
                            .placeholder(mode==2 ? R.drawable.place_holder_product_rectangle_default_dark_mode : R.drawable.place_holder_product_rectangle_default)
                            .error(mode==2 ? R.drawable.place_holder_product_rectangle_default_dark_mode : R.drawable.place_holder_product_rectangle_default);
                    if (!imageCache.getFromCache()) {
                        requestCreator = requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                    }
                    if (picassoTag != null) {
                        requestCreator.tag(picassoTag);
                    }
                    requestCreator.into(viewHolderMiniLight.picture);
                } else {
                    // With no media, the mode-matched placeholder is set directly on the picture.
                    viewHolderMiniLight.picture.setImageResource(mode==2 ? R.drawable.place_holder_product_rectangle_default_dark_mode : R.drawable.place_holder_product_rectangle_default);
                }

                String statusTextMiniLight = ProductUtilities.getProductStatusView(context, item.getStatus());
                if (Utilities.isNotEmpty(statusTextMiniLight)) {
                    viewHolderMiniLight.status.setVisibility(View.VISIBLE);
                    viewHolderMiniLight.status.setText(statusTextMiniLight);
                } else {
                    viewHolderMiniLight.status.setVisibility(View.GONE);
                }

                break;

            case STYLE_MEDIUM_ACTION:
                final ViewHolderMediumAction viewHolderMediumAction = (ViewHolderMediumAction) holder;

                // Cover handling matches the light styles: id -1 shows a clickable cover in the
                // theme colour, and any other id hides it with INVISIBLE.
                if(item.getId() == -1){
                    viewHolderMediumAction.coverLayout.setVisibility(View.VISIBLE);
                    viewHolderMediumAction.coverLayout.setBackgroundColor(Utilities.getThemeColorByMode(context, mode, 1));
                    viewHolderMediumAction.coverLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    viewHolderMediumAction.coverLayout.setVisibility(View.INVISIBLE);
                }

                viewHolderMediumAction.row.setBackgroundColor(Utilities.getThemeColorByMode(context, mode, 1));
                viewHolderMediumAction.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long time = System.currentTimeMillis();
                        if (time - lastClickTime > 1000) {
                            lastClickTime = time;
                            // This navigate overload gets only the picture view, with no status
                            // view.
                            ProductInfo.navigate((Activity) context, viewHolderMediumAction.picture, item, -1, withTransition);
                        }
                    }
                });
                if (mediaList != null && mediaList.size() > 0) {
                    Media media = mediaList.get(0);
                    ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
                    RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl()).fit().transform(transformationFull).centerCrop()
                            .placeholder(mode==2 ? R.drawable.place_holder_product_rectangle_default_dark_mode : R.drawable.place_holder_product_rectangle_default)
                            .error(mode==2 ? R.drawable.place_holder_product_rectangle_default_dark_mode : R.drawable.place_holder_product_rectangle_default);
                    if (!imageCache.getFromCache()) {
                        requestCreator = requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                    }
                    if (picassoTag != null) {
                        requestCreator.tag(picassoTag);
                    }
                    requestCreator.into(viewHolderMediumAction.picture);
                } else {
                    viewHolderMediumAction.picture.setImageResource(mode==2 ? R.drawable.place_holder_product_rectangle_default_dark_mode : R.drawable.place_holder_product_rectangle_default);
                }

                // Price and title are set on every bind; an empty title is cleared so recycled
                // rows show nothing stale.
                viewHolderMediumAction.price.setText(Utilities.getPriceView(context, item.getSellPrice(), item.getRentPrice()));
                if (Utilities.isNotEmpty(item.getTitle())) {
                    viewHolderMediumAction.title.setText(item.getTitle());
                } else {
                    viewHolderMediumAction.title.setText("");
                }

                // Selected products get the tertiary "added" button and the recoloured check
                // overlay. The else branch restores the unselected look, which a recycled holder
                // needs after showing a selected product.
                if(isContainsProductId(item.getId())){
                    viewHolderMediumAction.addButton.setBackgroundResource(R.drawable.color_tertiary_full_rectangle_small_button_off);
                    viewHolderMediumAction.addButton.setTextColor(res.getColor(R.color.white));
                    viewHolderMediumAction.addButton.setText(context.getString(R.string.added));
                    viewHolderMediumAction.selectedLayout.setVisibility(View.VISIBLE);
                    viewHolderMediumAction.selectedIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_tertiary), context, R.drawable.checkbox_circle_on_full_white));
                } else {
                    viewHolderMediumAction.addButton.setBackgroundResource(R.drawable.large_light_gray_full_rectangle_small_button_off);
                    viewHolderMediumAction.addButton.setTextColor(res.getColor(R.color.color_primary));
                    viewHolderMediumAction.addButton.setText(context.getString(R.string.add_item));
                    viewHolderMediumAction.selectedLayout.setVisibility(View.INVISIBLE);
                }

                // The button only reports the tap. The adapter never changes selectedProductsId
                // itself, so the row's look changes only after the caller updates the set and
                // rebinds.
                viewHolderMediumAction.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(productHorizontalAdapterListener != null){
                            productHorizontalAdapterListener.addProductClicked(item);
                        }
                    }
                });

                break;

        }
    }

    /**
     * Returns false for a null or empty set; otherwise it does a set lookup on the boxed id.
     */
    public boolean isContainsProductId(long productId){
        return selectedProductsId != null && selectedProductsId.size() > 0 && selectedProductsId.contains(productId);
    }

    /**
     * An inner, not static, class so the constructor can read the adapter's withTransition.
     */
    public class ViewHolderMini extends RecyclerView.ViewHolder {
        public RelativeLayout row;
        public ImageView picture;
        public TextView price;
        public TextView original;
        public TextView title;
        public TextView status;

        public ViewHolderMini(View view) {
            super(view);
            row = (RelativeLayout) view.findViewById(R.id.row);
            picture = (ImageView) view.findViewById(R.id.picture);
            try {
                // On API 21 and later a null transition name keeps the picture out of
                // shared-element transitions. Any exception here is ignored, and the remaining
                // lookups still run.
                if (!withTransition && Build.VERSION.SDK_INT >= 21) {
                    picture.setTransitionName(null);
                }
            } catch (Exception ex) {
            }
            price = (TextView) view.findViewById(R.id.price);
            original = (TextView) view.findViewById(R.id.original);
            title = (TextView) view.findViewById(R.id.title);
            status = (TextView) view.findViewById(R.id.status);

        }
    }

    /**
     * Holds the medium action row's views, including the add button and the selection overlay that
     * onBindViewHolder toggles.
     */
    public class ViewHolderMediumAction extends RecyclerView.ViewHolder {
        public RelativeLayout row;
        public RelativeLayout pictureLayout;
        public SquareImageView picture;
        public View coverLayout;
        public TextView price;
        public TextView title;
        public TextView addButton;
        public RelativeLayout selectedLayout;
        public ImageView selectedIV;

        public ViewHolderMediumAction(View view) {
            super(view);
            row = (RelativeLayout) view.findViewById(R.id.row);
            pictureLayout = (RelativeLayout) view.findViewById(R.id.pictureLayout);
            picture = (SquareImageView) view.findViewById(R.id.picture);
            try {
                if (!withTransition && Build.VERSION.SDK_INT >= 21) {
                    picture.setTransitionName(null);
                }
            } catch (Exception ex) {
            }
            coverLayout = (View) view.findViewById(R.id.coverLayout);
            price = (TextView) view.findViewById(R.id.price);
            title = (TextView) view.findViewById(R.id.title);
            addButton = (TextView) view.findViewById(R.id.addButton);
            selectedLayout = (RelativeLayout) view.findViewById(R.id.selectedLayout);
            selectedIV = (ImageView) view.findViewById(R.id.selectedIV);
        }
    }

    /**
     * Holds only the views the light styles bind: row, picture, status and cover.
     */
    public class ViewHolderMiniLight extends RecyclerView.ViewHolder {
        public RelativeLayout row;
        public RelativeLayout pictureLayout;
        public SquareImageView picture;
        public TextView status;
        public View coverLayout;

        public ViewHolderMiniLight(View view) {
            super(view);
            row = (RelativeLayout) view.findViewById(R.id.row);
            pictureLayout = (RelativeLayout) view.findViewById(R.id.pictureLayout);
            picture = (SquareImageView) view.findViewById(R.id.picture);
            try {
                if (!withTransition && Build.VERSION.SDK_INT >= 21) {
                    picture.setTransitionName(null);
                }
            } catch (Exception ex) {
            }
            status = (TextView) view.findViewById(R.id.status);
            coverLayout = (View) view.findViewById(R.id.coverLayout);
        }
    }

    /**
     * Holds the mini default row's views, including the publisher, rating, size and heart views
     * that setProductMiniDefaultView fills.
     */
    public class ViewHolderMiniDefault extends RecyclerView.ViewHolder {

        public RelativeLayout rowLayout;
        public RelativeLayout publisherLayout;
        public CircleRectView circlePicture;
        public TextView name;
        public RelativeLayout pictureLayout;
        public SquareImageView picture;
        public View coverLayout;
        public TextView price;
        public TextView title;
        public TextView size;
        public CustomRatingBar ratingBar;
        public TextView original;
        public RelativeLayout barBottomLayout;
        public RelativeLayout likeLayout;
        public ImageView likeIV;
        public TextView numOfLikes;
        public TextView status;

        public ViewHolderMiniDefault(View view) {
            super(view);
            rowLayout = (RelativeLayout) view.findViewById(R.id.rowLayout);
            publisherLayout = (RelativeLayout) view.findViewById(R.id.publisherLayout);
            circlePicture = (CircleRectView) view.findViewById(R.id.circlePicture);
            name = (TextView) view.findViewById(R.id.name);
            pictureLayout = (RelativeLayout) view.findViewById(R.id.pictureLayout);
            picture = (SquareImageView) view.findViewById(R.id.picture);
            try {
                if (!withTransition && Build.VERSION.SDK_INT >= 21) {
                    picture.setTransitionName(null);
                }
            } catch (Exception ex) {
            }
            price = (TextView) view.findViewById(R.id.price);
            title = (TextView) view.findViewById(R.id.title);
            size = (TextView) view.findViewById(R.id.size);
            ratingBar = (CustomRatingBar) view.findViewById(R.id.ratingBar);
            price = (TextView) view.findViewById(R.id.price);
            original = (TextView) view.findViewById(R.id.original);
            barBottomLayout = (RelativeLayout) view.findViewById(R.id.barBottomLayout);
            likeLayout = (RelativeLayout) view.findViewById(R.id.likeLayout);
            likeIV = (ImageView) view.findViewById(R.id.likeIV);
            numOfLikes = (TextView) view.findViewById(R.id.numOfLikes);
            status = (TextView) view.findViewById(R.id.status);
            coverLayout = (View) view.findViewById(R.id.coverLayout);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count follows the caller's changes once they
        // notify.
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, and the position argument is ignored.
        return style;
    }

    public Product getItem(int position) {
        // No bounds check; an out-of-range position throws from ArrayList.get.
        return mData.get(position);
    }

    /**
     * Binds the mini default row in order: cover, picture, click, prices, heart, like count,
     * title, size, publisher rating and status. The position is captured so
     * resetLikeAnimationState can write the product back into mData at the same index.
     */
    public void setProductMiniDefaultView(final ViewHolderMiniDefault viewHolderMiniDefault, final Product item, final int position) {

        if(item.getId() == -1){
            viewHolderMiniDefault.coverLayout.setVisibility(View.VISIBLE);
            viewHolderMiniDefault.coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            viewHolderMiniDefault.coverLayout.setVisibility(View.INVISIBLE);
        }

        // The publisher block is hidden on every bind in this adapter.
        viewHolderMiniDefault.publisherLayout.setVisibility(View.GONE);

        final ArrayList<Media> mediaList = item.getMediaList();

        if (mediaList != null && mediaList.size() > 0) {
            Media media = mediaList.get(0);
            // A null first entry is replaced by an empty Media, so getMediaUrl still receives an
            // object.
            if (media == null) {
                media = new Media();
            }

            ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
            // HIGH priority asks Picasso to run these loads ahead of normal-priority requests.
            RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl()).fit().centerCrop()
                    .transform(transformationFull)
                    .placeholder(R.drawable.place_holder_product_rectangle_default)
                    .error(R.drawable.place_holder_product_rectangle_default)
                    .priority(Picasso.Priority.HIGH);

            if (!imageCache.getFromCache()) {
                requestCreator = requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
            }
            if (picassoTag != null) {
                requestCreator.tag(picassoTag);
            }
            requestCreator.into(viewHolderMiniDefault.picture);
        } else {
            // Same cancel-then-placeholder order as the mini style, for the same recycling reason.
            Dalvenia.picasso.cancelRequest(viewHolderMiniDefault.picture);
            viewHolderMiniDefault.picture.setImageResource(R.drawable.place_holder_product_rectangle_default);

        }

        viewHolderMiniDefault.rowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long time = System.currentTimeMillis();
                if (time - lastClickTime > 1000) {
                    lastClickTime = time;
                    // This navigate overload also gets the bottom bar, heart, like count and
                    // status views along with the picture.
                    ProductInfo.navigate((Activity) context, viewHolderMiniDefault.picture, viewHolderMiniDefault.barBottomLayout,  viewHolderMiniDefault.likeIV, viewHolderMiniDefault.numOfLikes, viewHolderMiniDefault.status, item, -1, withTransition);

                }
            }
        });

        viewHolderMiniDefault.price.setText(Utilities.getPriceView(context, item.getSellPrice(), item.getRentPrice()));
        if (item.getOriginalPrice() != null && Price.isValid(item.getOriginalPrice()) && ProductUtilities.useOriginalPrice(context, item)) {
            viewHolderMiniDefault.original.setVisibility(View.VISIBLE);
            viewHolderMiniDefault.original.setText(Utilities.getPriceView(context, item.getOriginalPrice()));
            try {
                viewHolderMiniDefault.original.setPaintFlags(viewHolderMiniDefault.original.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } catch (Exception ex) {
            }
        } else {
            viewHolderMiniDefault.original.setVisibility(View.GONE);
        }


        // Painted white first; updateLike with false then repaints it at once from
        // Dalvenia.productsLikes.
        viewHolderMiniDefault.likeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white), context, R.drawable.heart_full_white));
        updateLike(viewHolderMiniDefault.likeIV, false, item, position);
        // A tap routes to updateLike with true, which drops taps while an animation for this
        // product id is still running.
        viewHolderMiniDefault.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLike(viewHolderMiniDefault.likeIV, true, item, position);
            }
        });
        // The like count comes from the product statistics with type 0. resetLikeAnimationState
        // updates those statistics, and the rebind it triggers refreshes this text.
        viewHolderMiniDefault.numOfLikes.setText(ProductUtilities.getProductStatisticsViewByType(item.getId(), item.getStatistics(), 0));
        if (Utilities.isNotEmpty(item.getTitle())) {
            viewHolderMiniDefault.title.setText(item.getTitle());
        } else {
            viewHolderMiniDefault.title.setText("");
        }

        // Shows the size label, a spaced dash, then the formatted size from Utilities.getSizeView.
        viewHolderMiniDefault.size.setText(context.getString(R.string.size) + " - " +Utilities.getSizeView(context, item.getSize()));

        // A missing publisher is replaced by an empty MiniUser, so getRating can be called without
        // a null check.
        MiniUser publisher = item.getPublisher();
        if(publisher == null){
            publisher = new MiniUser();
        }

        // The rating bar appears only for a rating above 0, drawn in the tertiary style with the
        // rating as its score.
        if (publisher.getRating() > 0.0) {
            viewHolderMiniDefault.ratingBar.setVisibility(View.VISIBLE);
            viewHolderMiniDefault.ratingBar.setStyle(CustomRatingBar.STYLE_TERTIARY);
            viewHolderMiniDefault.ratingBar.setScore((float) publisher.getRating());
        } else {
            viewHolderMiniDefault.ratingBar.setVisibility(View.GONE);
        }


        String statusText = ProductUtilities.getProductStatusView(context, item.getStatus());
        if (Utilities.isNotEmpty(statusText)) {
            viewHolderMiniDefault.status.setVisibility(View.VISIBLE);
            viewHolderMiniDefault.status.setText(statusText);
        } else {
            viewHolderMiniDefault.status.setVisibility(View.GONE);
        }
    }

    /**
     * Draws or toggles the heart. With isByUser false it only paints the current state from
     * Dalvenia.productsLikes and returns. With true it runs a 300 ms scale-up from 0.2 to 1. The
     * real toggle, the server call and the rebind happen when that animation ends.
     */
    private void updateLike(final ImageView likeIV, boolean isByUser, final Product item, final int position) {
        if (isByUser) {
            // A second tap while this product's animation is running returns here. The map entry
            // is cleared only when that animation ends.
            if (likeAnimations.containsKey(item.getId())) {
                return;
            }
        } else {
            // The passive path: secondary colour if the id is in the global likes set, white if
            // not.
            if (Dalvenia.productsLikes.contains(item.getId())) {
                likeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary), context, R.drawable.heart_full_white));
            } else {
                likeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white), context, R.drawable.heart_full_white));

            }

            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Registered before start, so the guard above blocks repeat taps from the first frame.
        likeAnimations.put(item.getId(), animatorSet);

        // X and Y each scale from 0.2 to 1 over 300 ms with the overshoot, and the set plays them
        // together.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(likeIV, "scaleX", new float[]{0.2f, 1f});
        animatorX.setDuration(300L);
        animatorX.setInterpolator(OVERSHOOT_INTERPOLATOR);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(likeIV, "scaleY", new float[]{0.2f, 1f});
        animatorY.setDuration(300L);
        animatorY.setInterpolator(OVERSHOOT_INTERPOLATOR);

        // The colour swap listens on animatorY's start, which the set fires at the same moment as
        // animatorX.
        animatorY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The icon switches to the state the tap is about to produce: white if the product
                // is liked now, the secondary colour if not. Dalvenia.productsLikes itself only
                // flips when the animation ends, in resetLikeAnimationState, so at this point it
                // still holds the old state.
                if (Dalvenia.productsLikes.contains(item.getId())) {
                    likeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white), context, R.drawable.heart_full_white));
                } else {
                    likeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary), context, R.drawable.heart_full_white));
                }
            }
        });

        animatorSet.play(animatorX).with(animatorY);

        // The set's end callback runs once both scales have finished. It is also called after a
        // cancel, so the like still flips in that case.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetLikeAnimationState(item, position);
            }
        });

        animatorSet.start();
    }

    private void resetLikeAnimationState(Product item, final int position) {
        // Removed before the try block, so the tap guard clears even if a later step throws.
        likeAnimations.remove(item.getId());
        try {
            // Worked example: a product not in productsLikes is added and likeValue stays 1; a
            // liked one is removed and likeValue becomes 0. That value goes to item.setLike, the
            // statistics update and the server as actionOperation.
            int likeValue = 1;

            if (Dalvenia.productsLikes.contains(item.getId())) {
                Dalvenia.productsLikes.remove(item.getId());
                likeValue = 0;

            } else {
                Dalvenia.productsLikes.add(item.getId());
            }
            item.setLike(likeValue);
            // Writes the item back at the position captured at bind time.
            mData.set(position, item);
            ProductUtilities.updateProductStatistics(item.getId(), item.getStatistics(), 0, likeValue);
            // Target type 0 and action type 0 are the values SetActionTask's onPreExecute checks
            // before broadcasting and logging.
            launchSetActionTask(context, 0, item.getId(), 0, likeValue);
            // A full rebind repaints every heart through updateLike with false and refreshes every
            // like count. An exception at any earlier step skips this and the steps after it.
            notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }


    /**
     * An inner AsyncTask. onPreExecute runs on the main thread before the request, doInBackground
     * posts the action off it, and onPostExecute does nothing with the result.
     */
    public class SetActionTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Context context;
        private int targetType;
        private long targetId;
        private int actionType;
        private int actionOperation;

        public SetActionTask(Context context, int targetType, long targetId, int actionType, int actionOperation) {
            this.context = context;
            this.targetType = targetType;
            this.targetId = targetId;
            this.actionType = actionType;
            this.actionOperation = actionOperation;
        }

        @Override
        protected void onPreExecute() {
            // The broadcast and analytics run before the request is sent, so they report the
            // change even if the server call later fails.
            if (targetType == 0 && actionType == 0) {
                Utilities.broadcastProductLike(context, targetId, actionOperation, 3);

                try {
                    final Map<String, Object> map = new HashMap<>();
                    // contentId is left out of the event when targetId is -1; contentType is
                    // always "product".
                    if(targetId != -1) {
                        map.put("contentId", targetId);
                    }
                    map.put("contentType", "product");

                    // Logged only when actionOperation is non-zero, so removing a like (likeValue
                    // 0) logs no event.
                    if (actionOperation != 0) {
                        AnalyticsUtilities.logEvent(context, "Liked Item", map);
                    }
                } catch (Exception ex) {
                }

            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> ret = null;
            try {
                // Every value is sent as a string: the user id from MySharedPreferences plus the
                // four fields given to the constructor.
                Map<String, String> data = new HashMap<>();
                data.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                data.put("targetType", String.valueOf(targetType));
                data.put("targetId", String.valueOf(targetId));
                data.put("actionType", String.valueOf(actionType));
                data.put("actionOperation", String.valueOf(actionOperation));

                // Any exception from the call or the parse leaves ret null, and null is returned.
                String jsonData = ServerUtilities.callServer("setAction", "POST", data, context);
                ret = ParseUtilities.parseSetAction(context, jsonData);
            } catch (Exception ex) {
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Map<String, Object> ret) {
        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets several like tasks run in parallel instead of queueing on
     * AsyncTask's serial default executor.
     */
    public void launchSetActionTask(Context context, int targetType, long targetId, int actionType, int actionOperation) {
        SetActionTask setActionTask = new SetActionTask(context, targetType, targetId, actionType, actionOperation);
        setActionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
