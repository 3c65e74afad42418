/*
 * Acts as a Picasso load target that turns each image stage into a map marker icon. Placeholder,
 * loaded and failed images all go through createMarker. It inflates the marker layout, puts in the
 * bitmap and a name taken from the attached object, and renders the view into the marker's icon,
 * so the icon is replaced at each stage.
 */
package com.dalvenia.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.product.Product;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoMarker implements Target {
    public Marker mMarker;
    private Context context;
    private Object object = null;
    private int type = -1;

    public final static int
            TYPE_PRODUCT = 0;

    public PicassoMarker(Marker marker,Context context,Object object,int type) {
        this.mMarker = marker;
        this.context = context;
        this.object = object;
        this.type = type;
    }

    /**
     * Equality and hash follow the wrapped marker, so two targets for the same marker count as one
     * in hash-based collections.
     */
    @Override
    public int hashCode() {
        return mMarker.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PicassoMarker) {
            Marker marker = ((PicassoMarker) o).mMarker;
            return mMarker.equals(marker);
        } else {
            return false;
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        createMarker(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Bitmap bitmap = ImageUtilities.drawableToBitmap(errorDrawable);
        createMarker(bitmap);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        Bitmap placeHolderBitmap = ImageUtilities.drawableToBitmap(placeHolderDrawable);
        createMarker(placeHolderBitmap);
    }

    public void createMarker(Bitmap bitmap){
        // The view is inflated without a parent and never attached here; it is only rendered into
        // the icon below.
        final View mapsMarker = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_marker_layout, null);
        ImageView pictureIV = ((ImageView) mapsMarker.findViewById(R.id.picture));
        pictureIV.setImageBitmap(bitmap);
        TextView nameTV = ((TextView) mapsMarker.findViewById(R.id.name));

        // Only TYPE_PRODUCT objects supply a name. Any other type, a non-Product object under that
        // type, or an empty title leaves the name blank, because the failed cast is caught and
        // title stays "".
        if(object != null){
            String title = "";
            try {
                if (type == TYPE_PRODUCT) {
                    Product p = (Product) object;
                    if (Utilities.isNotEmpty(p.getTitle())) {
                        title = p.getTitle();
                    }
                }
            }catch(Exception ex){
            }
            nameTV.setText(title);
        }else{
            nameTV.setText("");
        }

        mMarker.setIcon(BitmapDescriptorFactory
                .fromBitmap(ImageUtilities.createDrawableFromView(context, mapsMarker)));
    }
}
