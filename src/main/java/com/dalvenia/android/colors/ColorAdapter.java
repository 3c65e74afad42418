/*
 * Builds the rows of a color list, where each row shows an optional thumbnail loaded with Picasso,
 * the color's name and a selected or unselected circle icon. The adapter keeps no selection state
 * of its own: for each row it asks the hosting context whether the color id is selected, casting
 * that context to Colors or PreferencesActivity according to createdAt. The list passed to the
 * constructor is kept by reference, so the owner fills or clears it and then calls
 * notifyDataSetChanged to redraw. Rows are recycled by storing a ViewHolder in each row view's
 * tag.
 */
package com.dalvenia.android.colors;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MyColor;
import com.dalvenia.android.preferences.PreferencesActivity;
import com.dalvenia.android.ui.IconColorChanger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ColorAdapter extends BaseAdapter {

    private ArrayList<MyColor> data;
    private LayoutInflater mInflater;
    private Context context;
    private Resources res;

    /**
     * Size in dp, converted to pixels for both the width and the height of the square thumbnail.
     */
    public static final float PICTURE_SIZE = 30;

    public static final int CREATED_AT_COLORS = 0;
    public static final int CREATED_AT_PREFERENCES = 1;
    /**
     * Only CREATED_AT_COLORS and CREATED_AT_PREFERENCES are checked in getView; with the default
     * -1 or any other value, every row is drawn unselected.
     */
    private int createdAt = -1;

    /**
     * Caches the four child views of one inflated row so a recycled row skips findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout imageLayout;
        public ImageView image;
        public TextView title;
        public ImageView checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            imageLayout = (RelativeLayout) itemView.findViewById(R.id.imageLayout);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            checkbox = (ImageView) itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * The context must be a Colors when createdAt is CREATED_AT_COLORS and a PreferencesActivity
     * when it is CREATED_AT_PREFERENCES, since getView casts it to that type.
     */
    public ColorAdapter(Context context, ArrayList<MyColor> data, int createdAt) {
        this.context = context;
        this.data = data;
        this.createdAt = createdAt;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = context.getResources();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MyColor getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow list order rather than color ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MyColor curColor = getItem(position);

        if (convertView == null) {

            // Inflated with attachToRoot false so the ListView itself adds the row to the parent.
            convertView = mInflater.inflate(R.layout.color_item_layout,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows without media hide the whole image area; GONE is also set on recycled rows that
        // earlier showed an image.
        if (curColor != null && curColor.getMedia() != null) {
            holder.imageLayout.setVisibility(View.VISIBLE);

            Media media = curColor.getMedia();

            ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);

            // The image is scaled down to a square of PICTURE_SIZE dp, cropped from the center,
            // and shows the general placeholder both while loading and on error; onlyScaleDown
            // leaves images smaller than the square at their size.
            RequestCreator rc = Dalvenia.picasso
                    .load(imageCache.getUrl())
                    .resize(Utilities.dpToPx(context, PICTURE_SIZE), Utilities.dpToPx(context, PICTURE_SIZE))
                    .onlyScaleDown()
                    .centerCrop()
                    .placeholder(R.drawable.place_holder_general)
                    .error(R.drawable.place_holder_general);

            // When ImageCache says the URL is not to be served from cache, both the network-level
            // cache and Picasso's memory cache are skipped, forcing a fresh load.
            if (!imageCache.getFromCache()) {
                rc.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
            }

            rc.into(holder.image);
        } else {
            holder.imageLayout.setVisibility(View.GONE);
        }

        boolean isSelected = false;
        switch (createdAt) {
            case CREATED_AT_COLORS:
                isSelected = ((Colors) context).isColorSelected(curColor.getId());
                break;
            case CREATED_AT_PREFERENCES:
                isSelected = ((PreferencesActivity) context).isColorSelected(curColor.getId());
                break;
        }

        // Both states tint their icon with color_primary; only the source drawable differs.
        if (isSelected) {
            holder.checkbox.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.checkbox_circle_on_radio_full_white));
        } else {
            holder.checkbox.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.checkbox_circle_off_full_white));
        }

        // An empty name is set explicitly so a recycled row does not keep the previous color's
        // title.
        if (Utilities.isNotEmpty(curColor.getName())) {
            holder.title.setText(curColor.getName());
        } else {
            holder.title.setText("");
        }

        return convertView;
    }
}
