/*
 * Shows a product's media in a ViewPager, one page per entry of the product's media list, each
 * loaded by Picasso as a square the width of the screen. Each page first loads its entry from
 * data. When that bitmap arrives and an unused higher-quality entry exists at the same position,
 * the adapter writes it into data and loads it into the same views, so a page moves from preview
 * to better image once. Picasso callbacks add and remove Targets in the shared targets list. A tap
 * on a page, accepted at most once a second, can open ExpandPicture.
 */
package com.dalvenia.android.product;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.ui.ProgressWheel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class ProductMiniAdapterPager extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * data is the list returned by product.getMediaList(); previewPhoto replaces its entries in
     * place once a higher-quality image loads. dataBetterQuality is indexed by the same page
     * positions.
     */
    private ArrayList<Media> data, dataBetterQuality;
    /**
     * Has one flag per higher-quality entry, set to true once that position has switched. It is
     * created only when dataBetterQuality is non-empty; the size check in onBitmapLoaded keeps it
     * from being read when it is null.
     */
    private ArrayList<Boolean> dataBetterQualityUse;
    private Product product = null;
    /**
     * When expand is true, bitmaps go to the plain ImageView, the zoomable view is hidden, and a
     * tap may open the expanded screen. When it is false, bitmaps go to the zoomable view.
     * dataBetterQualityAlwaysNull lets a tap expand even without a higher-quality list.
     */
    private boolean expand = true, dataBetterQualityAlwaysNull = true;
    /**
     * Screen width in pixels, used as both the width and the height of each resize request.
     */
    private int widthPx = -1;
    /**
     * Shared by every page, so the one-second tap guard applies across pages, not per page.
     */
    private long lastClickTime = 0;
    /**
     * Picasso keeps only a weak reference to a Target, so each pending Target is held here until
     * one of its callbacks removes it.
     */
    final List<Target> targets = new ArrayList<Target>();

    public ProductMiniAdapterPager(Context context, Product product, boolean expand){
        this(context, product, expand, null);
    }

    public ProductMiniAdapterPager(Context context, Product product, boolean expand, ArrayList<Media> dataBetterQuality){
        this.context = context;
        this.product = product;
        data = product.getMediaList();
        this.dataBetterQuality = null;
        if(dataBetterQuality != null){
            this.dataBetterQuality = dataBetterQuality;
            if(dataBetterQuality.size() > 0){
                dataBetterQualityUse = new ArrayList<Boolean>();
                for(int i = 0; i < dataBetterQuality.size(); i++){
                    dataBetterQualityUse.add(false);
                }
            }
        }
        this.expand = expand;
        widthPx = Utilities.getWidthPx(context);
    }

    public void setDataBetterQualityAlwaysNull(boolean dataBetterQualityAlwaysNull){
        this.dataBetterQualityAlwaysNull = dataBetterQualityAlwaysNull;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.scale_imageview_item_layout, container, false);

        final RelativeLayout pictureLayout = (RelativeLayout) itemView.findViewById(R.id.pictureLayout);
        final ImageView exceptionPicture = (ImageView) itemView.findViewById(R.id.exceptionPicture);
        final SubsamplingScaleImageView picture = (SubsamplingScaleImageView) itemView.findViewById(R.id.picture);
        final ProgressWheel wheel = (ProgressWheel) itemView.findViewById(R.id.progressWheel);
        pictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                // The first tap always passes because lastClickTime starts at 0. After a tap
                // accepted at 0 ms, a tap at 800 ms is ignored and one at 1200 ms is accepted.
                if((currentClickTime - lastClickTime) > 1000) {
                    lastClickTime = currentClickTime;
                    if (expand && ((dataBetterQuality != null && dataBetterQuality.size() > 0) || dataBetterQualityAlwaysNull)) {
                        if(dataBetterQuality != null && dataBetterQuality.size() > 0)
                            product.setMediaList(dataBetterQuality);
                        ExpandPicture.navigate((Activity) context, pictureLayout, product, position, true);
                    }
                }
            }
        });
        if(expand)
            picture.setVisibility(View.GONE);
        else
            picture.setVisibility(View.VISIBLE);
        Media mediaSource = data.get(position);
        // A null entry is replaced by an empty Media so that ImageUtilities.getMediaUrl still gets
        // an object.
        if(mediaSource == null)
            mediaSource = new Media();
        previewPhoto(position, mediaSource, picture, pictureLayout, exceptionPicture, wheel);
        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    public void previewPhoto(final int position, final Media mediaSource, final SubsamplingScaleImageView picture,
                             final RelativeLayout pictureLayout, final ImageView exceptionPicture, final ProgressWheel wheel){
        Target target = new Target(){
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // loaded stays false in expand mode, and also when the zoomable view throws; in
                // both cases the bitmap falls back to the plain ImageView.
                boolean loaded = false;
                try{
                    if(!expand) {
                        picture.setImage(ImageSource.bitmap(bitmap));
                        loaded = true;
                    }
                }catch (Exception ex){}
                if(!loaded)
                    exceptionPicture.setImageBitmap(bitmap);

                targets.remove(this);
                // Once the preview is shown, load the better quality image for this position (only once)
                if(dataBetterQuality != null && dataBetterQuality.size() > position && dataBetterQuality.get(position) != null
                        && !dataBetterQualityUse.get(position)){
                    // The flag is set before the recursive load, so a second callback for this
                    // position cannot start another switch. Writing into data also makes a page
                    // that is recreated later load the better image directly.
                    dataBetterQualityUse.set(position, true);
                    data.set(position, dataBetterQuality.get(position));
                    previewPhoto(position, dataBetterQuality.get(position), picture, pictureLayout, exceptionPicture, wheel);
                }else{
                    // The wheel is hidden only on the last load of a page, so it keeps spinning
                    // while the higher-quality image is still loading.
                    if(wheel != null) {
                        wheel.setVisibility(View.INVISIBLE);
                        if(wheel.isSpinning())
                            wheel.stopSpinning();
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                targets.remove(this);
                if(wheel != null) {
                    wheel.setVisibility(View.INVISIBLE);
                    if(wheel.isSpinning())
                        wheel.stopSpinning();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Picasso calls this before a load that is not served at once from memory, so the
                // wheel shows only while a real fetch is pending.
                if(wheel != null) {
                    wheel.setVisibility(View.VISIBLE);
                    if(!wheel.isSpinning())
                        wheel.spin();
                }
            }
        };

        // getMediaUrl gives both the URL and whether the image may come from cache.
        ImageCache mediaUri = ImageUtilities.getMediaUrl(context, mediaSource);
        // onlyScaleDown keeps small images from being enlarged, and centerCrop fills the square.
        // With a width of 1080, a 2000x1500 image is scaled by max(1080/2000, 1080/1500) = 0.72 to
        // 1440x1080, then cropped to 1080x1080.
        RequestCreator requestCreator = Dalvenia.picasso
                .load(mediaUri.getUrl())
                .resize(widthPx, widthPx)
                .onlyScaleDown()
                .centerCrop();
        // For non-cached media, both the disk or network cache and Picasso's memory cache are
        // bypassed, so a fresh copy is always fetched.
        if(!mediaUri.getFromCache())
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE);
        requestCreator.into(target);
        targets.add(target);
    }

    public void reset(){
    }
}
