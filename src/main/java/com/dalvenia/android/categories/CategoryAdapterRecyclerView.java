/*
 * Shows categories as fixed-width items the user can switch on and off, keeping the chosen
 * category ids in a sorted set. onBindViewHolder loads each category's picture, writes its name
 * and paints the item as selected or not by checking that set. A row tap goes through
 * clickOnCategory, which adds or removes the id and then rebinds the rows so their colours follow.
 * Callers can seed the selection with setCategories, empty it with clearCategories and read it
 * back with getCategories.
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
import com.dalvenia.android.objects.Category;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.ui.IconColorChanger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.TreeSet;

public class CategoryAdapterRecyclerView extends RecyclerView.Adapter<CategoryAdapterRecyclerView.ViewHolder> {

    public static final float PICTURE_SIZE = 50;
    private ArrayList<Category> data;
    private Context context;
    private Resources res;
    /**
     * Ids of the selected categories; being a set, each id is held once, so adding an id that is
     * already there changes nothing.
     */
    private TreeSet<Integer> categories = new TreeSet<>();
    public static final int NUM_OF_ITEMS_TO_VIEW = 4;
    public static final double NUM_OF_ITEMS_FACTOR = 0.6;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout row;
        public View background;
        public ImageView picture;
        public TextView name;
        public ImageView selectedIV;

        public ViewHolder(View v) {
            super(v);
            row = v.findViewById(R.id.row);
            background = v.findViewById(R.id.background);
            picture = v.findViewById(R.id.picture);
            name = v.findViewById(R.id.name);
            selectedIV = v.findViewById(R.id.selectedIV);
        }
    }

    public CategoryAdapterRecyclerView(Context context, ArrayList<Category> data) {
        this.context = context;
        this.data = data;
        res = context.getResources();
    }

    /**
     * Keeps the given set itself, not a copy, so later taps also change the caller's set; null or
     * an empty set is ignored and leaves the current selection, so only clearCategories can empty
     * it.
     */
    public void setCategories(TreeSet<Integer> categories) {
        if (categories != null && categories.size() > 0) {
            this.categories = categories;
        }
    }

    /**
     * Empties the set in place, so a set passed in or handed out earlier empties too; no rebind is
     * requested here, so rows keep their selected look until the next bind.
     */
    public void clearCategories() {
        if (categories != null) {
            categories.clear();
        } else {
            categories = new TreeSet<>();
        }
    }

    /**
     * Hands out the live set, so changes made through it show after the next rebind.
     */
    public TreeSet<Integer> getCategories() {
        return categories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_horizontal_layout, parent, false);
        // The width is set once per created view, so rebinding a recycled view never changes it.
        itemView.getLayoutParams().width = Utilities.calculatePageWidth(context, NUM_OF_ITEMS_TO_VIEW, NUM_OF_ITEMS_FACTOR);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoryAdapterRecyclerView.ViewHolder holder, int position) {

        final Category category = data.get(position);

        //region Row
        {
            // Set on every bind so a recycled row toggles the category it now shows, not the one
            // it showed before.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickOnCategory(category);
                }
            });
        }
        //endregion

        //region Picture
        if (category != null && category.getMedia() != null) {

            Media media = category.getMedia();
            ImageCache img = ImageUtilities.getMediaUrl(context, media);
            // Both sides come from PICTURE_SIZE; onlyScaleDown leaves smaller images at their own
            // size, and centerCrop trims the longer side to fill the square.
            RequestCreator rc = Dalvenia.picasso.load(img.getUrl())
                    .resize(Utilities.dpToPx(context, PICTURE_SIZE), Utilities.dpToPx(context, PICTURE_SIZE))
                    .onlyScaleDown()
                    .centerCrop();

            // Images not marked as from cache skip Picasso's memory and disk caches and are loaded
            // fresh.
            if (!img.getFromCache()) {
                rc = rc
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE);
            }
            rc.into(holder.picture);

        } else {
            // Cancels a load still running for this recycled view, so it cannot replace the
            // placeholder set next.
            Dalvenia.picasso.cancelRequest(holder.picture);
            holder.picture.setImageResource(R.drawable.place_holder_general);
        }
        //endregion

        //region Name
        if (Utilities.isNotEmpty(category.getName())) {
            holder.name.setText(category.getName());
        } else {
            holder.name.setText("");
        }
        //endregion

        //region SelectedIV
        if (categories.contains(category.getId())) {
            // Selected items get a white icon on the tertiary circle and others a primary-colour
            // icon on the gray circle; both branches set tint and background, so a recycled row
            // never keeps the old look.
            IconColorChanger.setTint(context, holder.picture, R.color.white);
            holder.background.setBackgroundResource(R.drawable.circle_tertiary_color);
        } else {
            IconColorChanger.setTint(context, holder.picture, R.color.color_primary);
            holder.background.setBackgroundResource(R.drawable.circle_very_medium_light_gray_color);
        }
        //endregion
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Toggles the id, so tapping id 7 with selection {3, 7} leaves {3}, and tapping it again gives
     * {3, 7}; notifyDataSetChanged then rebinds the rows, which is what updates the tapped item's
     * colours.
     */
    public void clickOnCategory(Category category) {
        if (categories.contains(category.getId())) {
            categories.remove(category.getId());
        } else {
            addCategory(category.getId());
        }

        notifyDataSetChanged();
    }

    public void addCategory(int categoryId) {
        categories.add(categoryId);
    }
}
