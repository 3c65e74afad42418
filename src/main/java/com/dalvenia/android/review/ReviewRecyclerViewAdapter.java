/*
 * Binds reviews to the same review_list_item layout for a RecyclerView; the ViewHolder looks up
 * the child views once, when it is created. Each bind sets the row background, the publisher's
 * picture and name, the review text, the rating score and a month-and-year date. Unlike the list
 * adapter, it attaches no click listeners and sets no rating-bar style. shortView only clamps the
 * text lines, and removeBg picks the background.
 */
package com.dalvenia.android.review;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.TimeUtilities;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.ui.CustomRatingBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ReviewRecyclerViewAdapter extends RecyclerView.Adapter<ReviewRecyclerViewAdapter.ViewHolder>
{
    private Context context;
    private Resources res;
    private ArrayList<Review> data;
    public static final float PUBLISHER_PICTURE_SIZE = 50;

    private boolean shortView = true;
    /**
     * True clears the row background (resource 0); false applies the list-row selector drawable.
     */
    private boolean removeBg = true;

    private String serverTime = null;

    /**
     * Set on every bind to the position bound most recently; -1 until the first bind.
     */
    private int lastPosition = -1;

    public ReviewRecyclerViewAdapter(Context context, ArrayList<Review> data, boolean shortView, boolean removeBg)
    {
        this.context = context;

        this.data = data;
        this.shortView = shortView;
        this.removeBg = removeBg;

        res = context.getResources();
    }

    public void setServerTime(String serverTime)
    {
        this.serverTime = serverTime;
    }

    public int getLastPosition()
    {
        return lastPosition;
    }

    @Override
    public ReviewRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates with attachToRoot false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        lastPosition = position;
        final Review review = data.get(position);

        // Set on every bind because a holder can move to any position when it is recycled.
        if (removeBg)
        {
            holder.row.setBackgroundResource(0);
        }
        else
        {
            {
                holder.row.setBackgroundResource(R.drawable.list_row_middle_noicon_seperate_selector);
            }
        }

        MiniUser publisher = review.getPublisher();
        if (publisher != null && publisher.getMedia() != null)
        {
            Media media = publisher.getMedia();
            ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
            // The picture is resized to a square of PUBLISHER_PICTURE_SIZE dp, only scaled down
            // and center-cropped. When getFromCache is false, the network and memory caches are
            // bypassed so the image is fetched fresh.
            RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl()).resize(Utilities.dpToPx(context, PUBLISHER_PICTURE_SIZE), Utilities.dpToPx(context, PUBLISHER_PICTURE_SIZE)).onlyScaleDown().centerCrop().placeholder(R.drawable.place_holder_user).error(R.drawable.place_holder_user_error);
            if (!imageCache.getFromCache())
            {
                requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.picture);
            }
            else
            {
                requestCreator.into(holder.picture);
            }
            holder.name.setText(Utilities.getFullName(context, publisher.getFirstName(), publisher.getLastName()));
        }
        else
        {
            // Cancels a pending load on the reused view so an earlier publisher's image cannot
            // replace the placeholder.
            Dalvenia.picasso.cancelRequest(holder.picture);
            holder.picture.setImageResource(R.drawable.place_holder_user);
            holder.name.setText(publisher != null ? Utilities.getFullName(context, publisher.getFirstName(), publisher.getLastName()) : "");
        }

        // Missing text becomes an empty string so a reused holder does not show the previous
        // review.
        if (Utilities.isNotEmpty(review.getText()))
        {
            holder.review.setText(review.getText());
        }
        else
        {
            holder.review.setText("");
        }

        // Only the score is set here; the rating bar's look comes from the layout.
        holder.ratingBar.setScore((float) review.getRating());
        holder.time.setText(TimeUtilities.getMonthAndYearView(context, review.getCreatedDate(), true));

        // Short mode clamps to ReviewsUtilities.MAX_LINES_REVIEW lines; otherwise
        // Integer.MAX_VALUE removes the limit, which a reused holder needs reset.
        if (shortView)
        {
            holder.review.setMaxLines(ReviewsUtilities.MAX_LINES_REVIEW);
        }
        else
        {
            holder.review.setMaxLines(Integer.MAX_VALUE);
        }
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    /**
     * Declared as an inner class; its constructor looks up the child views once so binds only set
     * values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout row;
        private CircleRectView picture;
        private TextView name;
        private TextView time;
        private CustomRatingBar ratingBar;
        private TextView review;

        public ViewHolder(View itemView)
        {
            super(itemView);
            row = (RelativeLayout) itemView.findViewById(R.id.row);
            picture = (CircleRectView) itemView.findViewById(R.id.picture);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            review = (TextView) itemView.findViewById(R.id.review);
        }
    }
}
