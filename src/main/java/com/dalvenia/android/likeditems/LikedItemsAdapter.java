/*
 * A list adapter over the fragment's product list, which it holds by reference. getView reuses row
 * views through ViewHolder and binds the first image with Picasso, the status, the prices, the
 * offer, size, condition and the distance from the stored location. A tap opens the product with a
 * one-second debounce, and a long press goes to the callback with the row position. performDismiss
 * removes a row from the shared list in place. lastPosition records the last row drawn for the
 * fragment's scroll-to-top logic.
 */
package com.dalvenia.android.likeditems;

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

public class LikedItemsAdapter extends BaseAdapter {

    private ListView listView = null;
    private Context context;
    private ArrayList<Product> data;
    private LayoutInflater mInflater;
    private Resources res;

    private LikedItemsAdapterCallBack likedItemsAdapterCallBack;

    /**
     * One timestamp for the whole adapter, so the debounce covers taps on any row, not one row at
     * a time.
     */
    private long lastClickTime = 0;

    private Transformation transformationFull = null;

    /**
     * The last position getView was asked to draw, and -1 before any draw; since rows can be drawn
     * while scrolling up, it is not always the lowest visible row.
     */
    private int lastPosition = -1;
    public int getLastPosition() {
        return lastPosition;
    }

    public LikedItemsAdapter(Context context, ArrayList<Product> data, ListView listView, LikedItemsAdapterCallBack likedItemsAdapterCallBack) {
        this.context = context;
        // The reference is kept, not copied, so changes the fragment makes to the list appear
        // after notifyDataSetChanged.
        this.data = data;
        this.listView = listView;
        this.likedItemsAdapterCallBack = likedItemsAdapterCallBack;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = context.getResources();

        // Built once and reused for every image request instead of being rebuilt per row.
        transformationFull = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .borderColor(res.getColor(R.color.black_transparent_05))
                .borderWidth(2)
                .build();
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
        // The id is the position, so it changes for every later row when a row is removed.
        return position;
    }

    //===========================View Holder============================//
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
    //===================================================================//

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        this.lastPosition = position;

        final Product product = getItem(position);
        final int positionFinal = position;

        ViewHolder viewHolder;

        // Views are looked up once per inflated row and cached in the tag; recycled rows get their
        // holder back from the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.liked_items_item_layout, parent, false);

            viewHolder.row = (RelativeLayout) convertView.findViewById(R.id.row);
            viewHolder.picture = (ImageView)convertView.findViewById(R.id.picture);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.original = (TextView) convertView.findViewById(R.id.original);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);
            viewHolder.offerIV = (ImageView) convertView.findViewById(R.id.offerIV);
            viewHolder.offer = (TextView) convertView.findViewById(R.id.offer);
            viewHolder.distanceIV = (ImageView) convertView.findViewById(R.id.distanceIV);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
            viewHolder.sizeIV = (ImageView) convertView.findViewById(R.id.sizeIV);
            viewHolder.size = (TextView) convertView.findViewById(R.id.size);
            viewHolder.conditionIV = (ImageView) convertView.findViewById(R.id.conditionIV);
            viewHolder.condition = (TextView) convertView.findViewById(R.id.condition);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder viewHolderFinal = viewHolder;

        // Listeners are set again on every bind, so they capture this row's product and position
        // and not those of the row the view last showed.
        viewHolder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                long currentClickTime = System.currentTimeMillis();
                long elapsedTime = currentClickTime - lastClickTime;

                // Tap at 0 ms is accepted, tap at 600 ms is ignored, tap at 1200 ms is accepted,
                // because only accepted taps move lastClickTime.
                if (elapsedTime > 1000) {

                    lastClickTime = currentClickTime;

                    ProductInfo.navigate((Activity) context,
                            viewHolderFinal.picture,
                            viewHolderFinal.status,
                            product,
                            -1L,
                            true);

                }
            }
        });

        viewHolder.row.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (likedItemsAdapterCallBack != null) {
                    // positionFinal is the position at bind time; after a removal,
                    // notifyDataSetChanged rebinds the rows with updated positions.
                    likedItemsAdapterCallBack.onLongClick(product, positionFinal);
                }

                // Returning true consumes the long press, so releasing the finger does not also
                // run the click listener.
                return true;
            }
        });

        ArrayList<Media> mediaList = product.getMediaList();

        // Only the first media item is shown.
        if (mediaList != null && mediaList.size() > 0) {

            ImageCache imageCache = ImageUtilities.getMediaUrl(context, mediaList.get(0));

            RequestCreator picassoRequestCreator = Dalvenia.picasso.load(imageCache.getUrl())
                    .fit()
                    .transform(transformationFull)
                    .centerCrop()
                    .placeholder(R.drawable.place_holder_product_rectangle_small)
                    .error(R.drawable.place_holder_product_rectangle_small);

            // When the image is not marked as coming from cache, Picasso's memory and network
            // caches are bypassed for this request.
            if (!imageCache.getFromCache()) {
                picassoRequestCreator = picassoRequestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
            }

            picassoRequestCreator.into(viewHolder.picture);

        } else {
            // Cancels any pending load, so a recycled view does not later receive the image of the
            // product it showed before.
            Dalvenia.picasso.cancelRequest(viewHolder.picture);
            viewHolder.picture.setImageResource(R.drawable.place_holder_product_rectangle_small);
        }

        // Status
        String productStatusView = ProductUtilities.getProductStatusView(context, product.getStatus());
        if (Utilities.isNotEmpty(productStatusView)) {
            viewHolder.status.setVisibility(View.VISIBLE);
            viewHolder.status.setText(productStatusView);
        } else {
            viewHolder.status.setVisibility(View.GONE);
        }

        // Price
        viewHolder.price.setText(Utilities.getPriceView(context, product.getSellPrice(), product.getRentPrice()));
        // The original price is shown struck through only when it is non-null, valid and approved
        // by useOriginalPrice; otherwise the view is hidden.
        if (product.getOriginalPrice() != null && Price.isValid(product.getOriginalPrice()) && ProductUtilities.useOriginalPrice(context, product)) {
            viewHolder.original.setVisibility(View.VISIBLE);
            viewHolder.original.setText(Utilities.getPriceView(context, product.getOriginalPrice()));
            try {
                // OR keeps the existing paint flags and adds the strike-through.
                viewHolder.original.setPaintFlags(viewHolder.original.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } catch (Exception ex) {

            }
        } else {
            viewHolder.original.setVisibility(View.GONE);
        }

        // Setting an empty string makes sure a recycled row does not keep the previous product's
        // title.
        if (Utilities.isNotEmpty(product.getTitle())) {
            viewHolder.title.setText(product.getTitle());
        } else {
            viewHolder.title.setText("");
        }

        if (Utilities.isNotEmpty(product.getDescription())) {
            viewHolder.description.setText(product.getDescription());
        } else {
            viewHolder.description.setText("");
        }

        // Icons
        viewHolder.offerIV.setImageBitmap(IconColorChanger.getBitmapByColor(
                res.getColor(R.color.color_primary), context, R.drawable.price_hollow_white));
        // The icons are tinted with the primary color again on every bind.
        viewHolder.sizeIV.setImageBitmap(IconColorChanger.getBitmapByColor(
                res.getColor(R.color.color_primary), context, R.drawable.size_hollow_white));
        viewHolder.conditionIV.setImageBitmap(IconColorChanger.getBitmapByColor(
                res.getColor(R.color.color_primary), context, R.drawable.flower_hollow_white));

        // Offer
        viewHolder.offer.setText(Utilities.getOfferView(context, product.getSellPrice(), product.getRentPrice()));

        // Size
        viewHolder.size.setText(Utilities.getSizeView(context, product.getSize()));

        // Condition
        viewHolder.condition.setText(Utilities.getConditionView(context, product.getCondition()));

        // Distance
        LatLng userLocation = MySharedPreferences.getLatLng(context);
        // Distance is shown only when a stored location exists and passes checkLonAndLat;
        // otherwise both the icon and the text are hidden.
        if (userLocation != null && Utilities.checkLonAndLat(userLocation.longitude, userLocation.latitude)) {
            viewHolder.distanceIV.setVisibility(View.VISIBLE);
            viewHolder.distanceIV.setImageBitmap(
                    IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.location_hollow_white));
            viewHolder.distance.setVisibility(View.VISIBLE);
            String distanceView = Utilities.getDistanceView(
                    context, Utilities.getDistance(product, userLocation.longitude, userLocation.latitude));
            viewHolder.distance.setText(distanceView);
        } else {
            viewHolder.distanceIV.setVisibility(View.GONE);
            viewHolder.distance.setVisibility(View.GONE);
        }

        return convertView;

    }

    //============================Animate============================//
    public void performDismiss(int position) {
        // Removes the item from the list it shares with the fragment, redraws, and scrolls to the
        // row above; an out-of-range position throws and is swallowed, leaving the list unchanged.
        Utilities.logCat("performDismiss(" + position + ")");
        try {
            data.remove(position);
            notifyDataSetChanged();

            // Position 0 has no row above it, so no scroll is made.
            if (position > 0) {
                if (listView != null) {
                    listView.smoothScrollToPosition(position - 1);
                }
            }

        } catch (Exception ex) {

        }
    }
    //===============================================================//

    //=========================CallBack Interfaces===========================//
    public interface LikedItemsAdapterCallBack {
        /**
         * Implemented by LikedItems, which receives the product and its bind-time position to
         * build the remove dialog.
         */
        public void onLongClick(Product product, int position);
    }
    //=======================================================================//

}
