/*
 * Lists categories in a RecyclerView with a single default item style, loading each category's
 * picture with rounded corners and a thin border, and reports taps to a registered listener. The
 * style field doubles as the view type for every position, and onBindViewHolder fills a
 * ViewHolderDefault only when that type is STYLE_DEFAULT. Taps are throttled to one per second
 * across the whole adapter and then passed to clickOnCategory, which forwards only usable
 * categories and keeps listener errors from escaping the click.
 */
package com.dalvenia.android.categories;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.objects.Category;
import com.dalvenia.android.objects.Media;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class CategoryHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Category> data;
    private Context context;
    private Resources res;
    private boolean withInvalidate = true;
    /**
     * Time in ms of the last accepted tap, shared by all rows, so the one-second throttle also
     * blocks a quick tap on a different item.
     */
    private long lastClickTime = 0;
    private int style = STYLE_DEFAULT;
    /**
     * Rounded-corner transformation, built once in the constructor with a 10 dp radius, a 2-wide
     * semi-transparent black border and centre crop, and reused for every picture load.
     */
    private Transformation transformationFull = null;
    /**
     * Attached to requests only when not null, letting Picasso pause, resume or cancel all of this
     * adapter's loads as one group.
     */
    private String picassoTag = null;
    private int calledFrom = -1;

    public static final int STYLE_DEFAULT = 0;

    private CategoryHorizontalAdapterListener categoryHorizontalAdapterListener = null;
    public interface CategoryHorizontalAdapterListener {
        void onCategoryClick(Category category);
    }

    public CategoryHorizontalAdapter(Context context, ArrayList<Category> data, boolean withInvalidate) {
        this.context = context;
        this.data = data;
        this.withInvalidate = withInvalidate;
        res = context.getResources();

        //region Transformation
        transformationFull = new RoundedTransformationBuilder()
                .cornerRadiusDp(10)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .borderColor(res.getColor(R.color.black_transparent_05))
                .borderWidth(2)
                .build();
        //endregion
    }

    /**
     * getItemViewType returns this value for every position, so all items share one view type.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setCalledFrom(int calledFrom) {
        this.calledFrom = calledFrom;
    }

    public void setCategoryHorizontalAdapterListener(CategoryHorizontalAdapterListener categoryHorizontalAdapterListener) {
        this.categoryHorizontalAdapterListener = categoryHorizontalAdapterListener;
    }

    //region ViewHolderDefault
    public class ViewHolderDefault extends RecyclerView.ViewHolder {

        public RelativeLayout row;
        public ImageView picture;
        public TextView name;

        public ViewHolderDefault(View v) {
            super(v);
            row = v.findViewById(R.id.row);
            picture = v.findViewById(R.id.picture);
            name = v.findViewById(R.id.name);
        }
    }
    //endregion

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //region View Type Default
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_multi_category_default_layout, parent, false);
        // viewType is not read here; every holder is built from the default layout.
        return new ViewHolderDefault(itemView);
        //endregion
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Category category = getItem(position);

        // A new empty Category is used for binding when the item is null, so the picture and name
        // code can call its getters; the tap handler still receives the original value, and
        // clickOnCategory drops null.
        Category newCategory = new Category();

        if (category != null) {
            newCategory = category;
        }

        final Category categoryFinal = newCategory;

        ViewHolderDefault holderDefault = null;

        //region ViewType Default
        if (holder.getItemViewType() == STYLE_DEFAULT) {
            holderDefault = (ViewHolderDefault) holder;
            //region Row
            {
                holderDefault.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        long now = System.currentTimeMillis();
                        // More than 1000 ms must pass: with a tap accepted at 5000, taps at 5600
                        // and 6000 are ignored and one at 6001 is accepted and becomes the new
                        // mark.
                        if (now - lastClickTime > 1000){
                            lastClickTime = now;
                            clickOnCategory(category);
                        }
                    }
                });
            }
            //endregion

            //region Picture
            if (categoryFinal.getMedia() != null) {

                Media media = categoryFinal.getMedia();
                ImageCache img = ImageUtilities.getMediaUrl(context, media);
                RequestCreator rc = Dalvenia.picasso.load(img.getUrl())
                        .fit()
                        .transform(transformationFull)
                        .centerCrop();

                // The same default drawable shows while the picture loads and if it fails.
                rc = rc
                        .placeholder(R.drawable.place_holder_category_rectangle_default)
                        .error(R.drawable.place_holder_category_rectangle_default);

                // Images not marked as from cache skip Picasso's memory and disk caches and are
                // loaded fresh.
                if (!img.getFromCache()) {
                    rc = rc
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE);
                }

                if (picassoTag != null) {
                    rc.tag(picassoTag);
                }

                rc.into(holderDefault.picture);

            } else {
                // Cancels a load still running for this recycled view, so it cannot replace the
                // default drawable set next.
                Dalvenia.picasso.cancelRequest(holderDefault.picture);
                holderDefault.picture.setImageResource(R.drawable.place_holder_category_rectangle_default);
            }
            //endregion

            //region Name
            if (Utilities.isNotEmpty(categoryFinal.getName())) {
                holderDefault.name.setText(categoryFinal.getName());
            } else {
                holderDefault.name.setText("");
            }
            //endregion
        }
        //endregion
    }

    @Override
    public int getItemCount() {
        // Null or empty data counts as zero items.
        if (data == null || data.size() <= 0) return 0;
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return style;
    }

    public Category getItem(int position) {
        return data.get(position);
    }

    /**
     * The listener is called only for a non-null category whose id is not -1, and only when one is
     * set; any exception it throws is logged here rather than propagated out of the tap.
     */
    public void clickOnCategory(Category category) {
        try {
            if (category != null && category.getId() != -1 && categoryHorizontalAdapterListener != null)
                categoryHorizontalAdapterListener.onCategoryClick(category);
        } catch (Exception e) {
            Utilities.logCat("onCategoryClick", e);
        }
    }
}
