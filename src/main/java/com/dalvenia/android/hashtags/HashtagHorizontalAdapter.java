/*
 * Shows a horizontal RecyclerView list of Hashtag items in one of two row layouts chosen by an
 * adapter-wide style. getItemViewType returns that style for every position, onCreateViewHolder
 * inflates the small layout only for STYLE_HORIZONTAL_SMALL_X and the big one otherwise, and
 * onBindViewHolder switches on the same value to fill the row. Big rows load the hashtag image
 * with Picasso, show the name and use count, and open the hashtag view on tap; small rows show
 * only the name. Holders already created keep the type they were built with, so setStyle matters
 * before rows are made.
 */
package com.dalvenia.android.hashtags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.objects.Media;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class HashtagHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Image side in dp; it is converted with Utilities.dpToPx and used for both the width and the
     * height of the resize.
     */
    public static final float PICTURE_SIZE_BIG =  80;

    private ArrayList<Hashtag> data;

    private int style = Hashtag.STYLE_HORIZONTAL_BIG;

    private Context context;
    /**
     * Shared by all rows, so the one-second tap guard covers the whole list rather than each row
     * separately.
     */
    private long lastClickTime = 0;

    public HashtagHorizontalAdapter(Context context, ArrayList<Hashtag> data) {
        this.context = context;
        this.data = data;
    }

    public void setStyle(int style) {
        this.style = style;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only STYLE_HORIZONTAL_SMALL_X gets the small layout; every other style, including
        // STYLE_HORIZONTAL_SMALL, gets the big holder.
        if(style != Hashtag.STYLE_HORIZONTAL_SMALL_X) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hashtag_big_horizontal_item_layout, parent, false);
            return new ViewHolderBig(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hashtag_small_horizontal_item_layout, parent, false);
            return new ViewHolderHorizontalSmallX(view);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return data != null ? data.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return style;
    }

    public Hashtag getItem(int position) {
        return data.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Hashtag hashtag = getItem(position);

        // A null entry is replaced by an empty Hashtag whose id stays -1, so its row ignores taps.
        if(hashtag == null) {
            hashtag = new Hashtag();
        }

        // Only the big and small-X types are filled in here; a holder of any other type keeps its
        // inflated layout as is.
        switch (holder.getItemViewType()) {
            case Hashtag.STYLE_HORIZONTAL_BIG: {
                ViewHolderBig viewHolder = (ViewHolderBig) holder;
                // A final copy is needed because the anonymous listener captures it.
                final Hashtag localHashtag = hashtag;
                viewHolder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(localHashtag.getId() != -1) {
                            // Example: a tap at 5000 ms opens the hashtag, one at 5600 ms is
                            // dropped since 600 is not over 1000, and one at 6100 ms opens it
                            // again.
                            long clickTime = System.currentTimeMillis();
                            // Ignore repeated taps within a second
                            if (clickTime - lastClickTime > 1000) {
                                lastClickTime = clickTime;
                                HashtagUtilities.openViewHashtag(context, localHashtag, 7);
                                AnalyticsUtilities.logEvent(context, "Hashtag Click From Horizontal");
                            }
                        }
                    }
                });
                Media media = hashtag.getMedia();
                if(media != null) {
                    ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
                    // onlyScaleDown keeps small images from being enlarged to the target size; the
                    // placeholder shows while loading and on error.
                    RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl()).resize(Utilities.dpToPx(context, PICTURE_SIZE_BIG), Utilities.dpToPx(context, PICTURE_SIZE_BIG)).onlyScaleDown().centerCrop().placeholder(R.drawable.place_holder_hashtag).error(R.drawable.place_holder_hashtag);

                    // When the ImageCache reports the image is not to come from cache, Picasso
                    // skips both its disk and memory caches for this load.
                    if(!imageCache.getFromCache()) {
                        requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(viewHolder.picture);
                    } else {
                        requestCreator.into(viewHolder.picture);
                    }
                } else {
                    // Holders are recycled, so cancelling stops a load started for the row's
                    // previous item from landing later over the placeholder.
                    Dalvenia.picasso.cancelRequest(viewHolder.picture);
                    viewHolder.picture.setImageResource(R.drawable.place_holder_hashtag);
                }
                viewHolder.name.setText(HashtagUtilities.getNameByAction(context, hashtag));
                viewHolder.numOfUses.setText(HashtagUtilities.getNumOfUsesView(context, hashtag.getNumOfUses()));
            }
            break;
            case Hashtag.STYLE_HORIZONTAL_SMALL_X: {
                // This layout has no image view, so only the name is bound.
                ViewHolderHorizontalSmallX viewHolder = (ViewHolderHorizontalSmallX) holder;
                Media media = hashtag.getMedia();
                viewHolder.name.setText(HashtagUtilities.getNameByAction(context, hashtag));
            }
            break;
        }
    }


    public class ViewHolderBig extends RecyclerView.ViewHolder {
        public RelativeLayout row;
        public View border;
        public CircleRectView picture;
        public TextView name;
        public TextView numOfUses;

        public ViewHolderBig(View convertView) {
            super(convertView);
            row = (RelativeLayout) convertView.findViewById(R.id.row);
            border = convertView.findViewById(R.id.border);
            picture = (CircleRectView) convertView.findViewById(R.id.picture);
            name = (TextView) convertView.findViewById(R.id.name);
            numOfUses = (TextView) convertView.findViewById(R.id.numOfUses);

        }
    }

    public class ViewHolderHorizontalSmallX extends RecyclerView.ViewHolder {
        public RelativeLayout row;
        public TextView name;

        public ViewHolderHorizontalSmallX(View convertView) {
            super(convertView);
            row = (RelativeLayout) convertView.findViewById(R.id.row);
            name = (TextView) convertView.findViewById(R.id.name);
        }
    }

}
