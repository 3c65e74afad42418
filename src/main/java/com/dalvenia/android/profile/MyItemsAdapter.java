/*
 * Builds the rows of a product list: each row shows a rounded picture loaded through Picasso, a
 * status label, price, title, description and view and like counts, and passes taps to a callback.
 * getView reuses inflated rows through a ViewHolder stored as the view's tag. It rebinds every
 * field on each call and records the position it last bound. A single click time is shared by all
 * rows, so a tap on any row within one second of the last accepted tap is dropped.
 */
package com.dalvenia.android.profile;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.product.ProductUtilities;
import com.dalvenia.android.ui.IconColorChanger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class MyItemsAdapter extends BaseAdapter {
    private Context context;
    private Resources res;
    private LayoutInflater mInflater;
    /**
     * The list is stored as passed in, and getCount and getItem read it directly.
     */
    private ArrayList<Product> data = null;
    public static final float PICTURE_SIZE = 90.0f;
    /**
     * Shared by every row. Starting at 0 means the first tap always passes the one-second check.
     */
    private long lastClickTime = 0;
    private MyItemsAdapterCallBack myItemsAdapterCallBack;
    private Transformation transformationFull = null;
    /**
     * Stays -1 until getView first runs. After that it holds the position of the row bound most
     * recently, which while scrolling up is a row near the top rather than the bottom.
     */
    private int lastPosition = -1;

    public int getLastPosition() {
        return lastPosition;
    }

    public interface MyItemsAdapterCallBack {
        void onClick(Product product, int pos);
    }

    public MyItemsAdapter(Context context, ArrayList<Product> data, MyItemsAdapterCallBack myItemsAdapterCallBack) {
        this.context = context;
        this.data = data;
        this.myItemsAdapterCallBack = myItemsAdapterCallBack;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.res = context.getResources();

        // Built once and shared by every image request, rather than rebuilt for each row.
        transformationFull = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .borderColor(res.getColor(R.color.black_transparent_05))
                .borderWidth(2)
                .build();
    }

    public int getCount() {
        return data.size();
    }

    public Product getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so it names a different product once the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        lastPosition = position;
        ViewHolder holder;
        final Product product = getItem(position);
        if (view == null) {
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false gives the row layout params from the list
            // without adding it; the list attaches the returned view itself.
            view = mInflater.inflate(R.layout.my_items_item_layout, parent, false);

            holder.row = (RelativeLayout) view.findViewById(R.id.row);
            holder.picture = (ImageView) view.findViewById(R.id.picture);
            holder.status = (TextView) view.findViewById(R.id.status);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.description = (TextView) view.findViewById(R.id.description);
            holder.numOfLikesIV = (ImageView) view.findViewById(R.id.numOfLikesIV);
            holder.numOfLikes = (TextView) view.findViewById(R.id.numOfLikes);
            holder.numOfViewsIV = (ImageView) view.findViewById(R.id.numOfViewsIV);
            holder.numOfViews = (TextView) view.findViewById(R.id.numOfViews);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A new listener is set on every bind, capturing this call's product and position. This
        // replaces the listener from the row's earlier use, so a recycled row reports its current
        // item.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated clicks within one second
                long now = System.currentTimeMillis();
                // The gap is measured from the last accepted tap. Example: taps at 5000 and 5800
                // ms differ by 800, so the second is ignored; a tap at 6100 differs by 1100 and is
                // accepted.
                if (now - lastClickTime > 1000L) {
                    lastClickTime = now;
                    if (myItemsAdapterCallBack != null) {
                        myItemsAdapterCallBack.onClick(product, position);
                    }
                }
            }
        });

        ArrayList<Media> listProductMedia = product.getMediaList();
        // Only the first media item is shown.
        if (listProductMedia != null && listProductMedia.size() > 0) {
            ImageCache imageCache = ImageUtilities.getMediaUrl(context, listProductMedia.get(0));
            RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl())
                    .fit().transform(transformationFull).centerCrop();
            requestCreator.placeholder(R.drawable.place_holder_product_rectangle_small)
                    .error(R.drawable.place_holder_product_rectangle_small);

            // When the image is not marked as coming from cache, both the disk/network cache and
            // the memory cache are skipped, forcing a fresh load.
            if (!imageCache.getFromCache()) {
                requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
            }
            requestCreator.into(holder.picture);
        } else {
            // The pending request is cancelled first, so an earlier load on a recycled view cannot
            // finish later and replace the placeholder.
            Dalvenia.picasso.cancelRequest(holder.picture);
            holder.picture.setImageResource(R.drawable.place_holder_product_rectangle_small);
        }

        String productStatus = ProductUtilities.getProductStatusView(context, product.getStatus());
        if (Utilities.isNotEmpty(productStatus)) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(productStatus);
        } else {
            // GONE removes the label's space from the row instead of leaving a blank gap.
            holder.status.setVisibility(View.GONE);
        }

        holder.price.setText(Utilities.getPriceView(context, product.getSellPrice(), product.getRentPrice()));
        if (Utilities.isNotEmpty(product.getTitle())) {
            holder.title.setText(product.getTitle());
        } else {
            // Setting an empty string clears text left by the row's previous product.
            holder.title.setText("");
        }
        if (Utilities.isNotEmpty(product.getDescription())) {
            holder.description.setText(product.getDescription());
        } else {
            holder.description.setText("");
        }

        // The views icon is tinted and set on every bind, and it and its count stay visible even
        // when the count text is empty.
        holder.numOfViewsIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.eye_hollow_white));
        String numOfViewsView = ProductUtilities.getProductStatisticsViewByType(product.getId(), product.getStatistics(), 2, true);
        holder.numOfViews.setText(numOfViewsView);

        String numOfLikesView = ProductUtilities.getProductStatisticsViewByType(product.getId(), product.getStatistics(), 0);
        // Unlike the views count, an empty likes value hides both the icon and the text.
        if (Utilities.isNotEmpty(numOfLikesView)) {
            holder.numOfLikesIV.setVisibility(View.VISIBLE);
            holder.numOfLikesIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.heart_hollow_white));
            holder.numOfLikes.setVisibility(View.VISIBLE);
            holder.numOfLikes.setText(numOfLikesView);
        } else {
            holder.numOfLikesIV.setVisibility(View.GONE);
            holder.numOfLikes.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Holds the child views found once when a row is inflated, so later binds skip findViewById.
     */
    public static class ViewHolder {
        private RelativeLayout row;
        private ImageView picture;
        private TextView status;
        private TextView price;
        private TextView title;
        private TextView description;
        private ImageView numOfLikesIV;
        private TextView numOfLikes;
        private ImageView numOfViewsIV;
        private TextView numOfViews;
    }
}
