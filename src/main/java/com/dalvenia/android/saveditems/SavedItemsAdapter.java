/*
 * Binds saved products to list rows, one saved_items_item_layout per product, and reuses rows
 * through a ViewHolder stored as the view tag. The product list is the same instance the fragment
 * holds, so removals in performDismiss and in the fragment affect both, and getCount follows the
 * list directly. Row taps open the product screen at most once per second across all rows. Long
 * presses go back to the fragment through SavedItemsAdapterCallBack with the row position. getView
 * also records the last position bound, which the fragment reads when scrolling to the top.
 */
package com.dalvenia.android.saveditems;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.product.ProductInfo;
import com.dalvenia.android.product.ProductUtilities;
import com.dalvenia.android.ui.IconColorChanger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class SavedItemsAdapter extends BaseAdapter {

    /**
     * Caches the row's view lookups so that recycled rows skip findViewById.
     */
    public static class ViewHolder {
        private RelativeLayout row;
        private ImageView picture;
        private TextView status;
        private TextView price;
        private TextView original;
        private TextView title;
        private TextView description;
        private ImageView offerIV;
        private TextView offer;
        private ImageView distanceIV;
        private TextView distance;
        private ImageView sizeIV;
        private TextView size;
        private ImageView conditionIV;
        private TextView condition;
    }

    /**
     * position is the index in the data list; the fragment later uses it to index the list and to
     * dismiss the row.
     */
    public interface SavedItemsAdapterCallBack {
        void onLongClick(Product product, int position);
    }

    private ListView listView = null;
    /**
     * Shared by all rows, so a tap on any row within a second of the previous accepted tap is
     * ignored.
     */
    private long lastClickTime = 0;

    /**
     * Built once and reused for every image: 8dp rounded corners, centre crop and a border of
     * width 2.
     */
    private Transformation transformationFull = null;

    private Context context;
    private ArrayList<Product> data;
    private Resources res;
    private LayoutInflater mInflater;
    private SavedItemsAdapterCallBack savedItemsAdapterCallBack;

    public SavedItemsAdapter(Context context, ArrayList<Product> data, ListView listView, SavedItemsAdapterCallBack savedItemsAdapterCallBack) {
        this.context = context;
        this.data = data;
        this.listView = listView;
        this.savedItemsAdapterCallBack = savedItemsAdapterCallBack;
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.res = context.getResources();

        transformationFull = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .borderColor(res.getColor(R.color.black_transparent_05))
                .borderWidth(2)
                .build();
    }

    /**
     * Updated on every getView call, so it holds the most recently bound row, not necessarily the
     * top visible one; it is -1 until a row is drawn.
     */
    private int lastPosition = -1;
    public int getLastPosition() {
        return lastPosition;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Product getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, so ids shift when an earlier row is removed and do not stay tied
        // to a product.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        lastPosition = position;
        final Product product = getItem(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.saved_items_item_layout, parent, false);
            viewHolder.row = convertView.findViewById(R.id.row);
            viewHolder.picture = convertView.findViewById(R.id.picture);
            viewHolder.status = convertView.findViewById(R.id.status);
            viewHolder.price = convertView.findViewById(R.id.price);
            viewHolder.original = convertView.findViewById(R.id.original);
            viewHolder.title = convertView.findViewById(R.id.title);
            viewHolder.description = convertView.findViewById(R.id.description);
            viewHolder.offerIV = convertView.findViewById(R.id.offerIV);
            viewHolder.offer = convertView.findViewById(R.id.offer);
            viewHolder.distanceIV = convertView.findViewById(R.id.distanceIV);
            viewHolder.distance = convertView.findViewById(R.id.distance);
            viewHolder.sizeIV = convertView.findViewById(R.id.sizeIV);
            viewHolder.size = convertView.findViewById(R.id.size);
            viewHolder.conditionIV = convertView.findViewById(R.id.conditionIV);
            viewHolder.condition = convertView.findViewById(R.id.condition);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Listeners are set again on each bind because a recycled row must act on its new product
        // and position.
        viewHolder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime > 1000) { // ignore repeated clicks within a second
                    lastClickTime = clickTime;
                    ProductInfo.navigate((Activity) context, viewHolder.picture, viewHolder.status, product, -1L, true);
                }
            }
        });

        viewHolder.row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (savedItemsAdapterCallBack != null) {
                    savedItemsAdapterCallBack.onLongClick(product, position);
                }
                // Returning true consumes the long press.
                return true;
            }
        });

        ArrayList<Media> mediaList = product.getMediaList();
        if (mediaList != null && mediaList.size() > 0) {

            ImageCache imageCache = ImageUtilities.getMediaUrl(context, mediaList.get(0));

            RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl())
                    .fit()
                    .transform(transformationFull)
                    .centerCrop()
                    .placeholder(R.drawable.place_holder_product_rectangle_small)
                    .error(R.drawable.place_holder_product_rectangle_small);
            // When the media is not to be taken from cache, Picasso skips both its network cache
            // and its memory cache for this load.
            if (!imageCache.getFromCache()) {
                requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE);
            }
            requestCreator.into(viewHolder.picture);

        } else {

            // Cancelling first stops a load started for the row's previous product from filling
            // the picture after the placeholder is set.
            Dalvenia.picasso.cancelRequest(viewHolder.picture);
            viewHolder.picture.setImageResource(R.drawable.place_holder_product_rectangle_small);

        }

        String statusString = ProductUtilities.getProductStatusView(context, product.getStatus());
        if (Utilities.isNotEmpty(statusString)) {
            viewHolder.status.setVisibility(View.VISIBLE);
            viewHolder.status.setText(statusString);
        } else {
            viewHolder.status.setVisibility(View.GONE);
        }

        viewHolder.price.setText(Utilities.getPriceView(context, product.getSellPrice(), product.getRentPrice()));

        // The struck-through original price appears only when it exists, is valid and
        // useOriginalPrice agrees; otherwise the view is hidden, so a recycled row does not keep
        // an old price.
        if ((product.getOriginalPrice() != null) && Price.isValid(product.getOriginalPrice()) && ProductUtilities.useOriginalPrice(context, product)) {
            viewHolder.original.setVisibility(View.VISIBLE);
            viewHolder.original.setText(Utilities.getPriceView(context, product.getOriginalPrice()));
            try {
                viewHolder.original.setPaintFlags(viewHolder.original.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } catch (Exception e) {
            }
        } else {
            viewHolder.original.setVisibility(View.GONE);
        }

        if (Utilities.isNotEmpty(product.getTitle())) {
            viewHolder.title.setText(product.getTitle());
        } else {
            // Set to empty rather than left as is, since a recycled row would otherwise keep the
            // previous product's text.
            viewHolder.title.setText("");
        }
        if (Utilities.isNotEmpty(product.getDescription())) {
            viewHolder.description.setText(product.getDescription());
        } else {
            viewHolder.description.setText("");
        }

        viewHolder.offerIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.price_hollow_white));
        viewHolder.sizeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.size_hollow_white));
        viewHolder.conditionIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.flower_hollow_white));

        viewHolder.offer.setText(Utilities.getOfferView(context, product.getSellPrice(), product.getRentPrice()));
        viewHolder.size.setText(Utilities.getSizeView(context, product.getSize()));
        viewHolder.condition.setText(Utilities.getConditionView(context, product.getCondition()));

        LatLng latLng = MySharedPreferences.getLatLng(context);
        // Distance appears only when a stored location passes checkLonAndLat, and it is recomputed
        // from that location on every bind.
        if ((latLng != null) && Utilities.checkLonAndLat(latLng.longitude, latLng.latitude)) {
            viewHolder.distanceIV.setVisibility(View.VISIBLE);
            viewHolder.distanceIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.location_hollow_white));
            viewHolder.distance.setVisibility(View.VISIBLE);
            viewHolder.distance.setText(Utilities.getDistanceView(context, Utilities.getDistance(product, latLng.longitude, latLng.latitude)));
        } else {
            viewHolder.distanceIV.setVisibility(View.GONE);
            viewHolder.distance.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Removes the row at position from the shared list, refreshes the list and scrolls to the row
     * before it: dismissing position 3 scrolls to 2, while dismissing 0 does not scroll. For an
     * index outside the list the catch takes the exception and the list stays as it was.
     */
    public void performDismiss(int position) {

        Utilities.logCat("performDismiss(" + position + ")");

        try {
            data.remove(position);
            notifyDataSetChanged();
            if (position > 0) {
                if (listView != null) {
                    listView.smoothScrollToPosition(position - 1); // scroll to the item before the removed one
                }
            }
        } catch (Exception e) {
        }
    }

}
