/*
 * Binds a list of Review objects to review_list_item rows for a BaseAdapter and reuses rows
 * through a ViewHolder kept in each row's tag. Each row shows the publisher's picture and name,
 * the review text, a tertiary-style rating bar and a month-and-year date. The shortView flag
 * switches between two modes. In compact mode the text is clamped and a row tap opens a reviews
 * screen. In full mode the text is unbounded, a row tap opens the publisher's profile, and a
 * "more" button reports through ReviewAdapterCallBack. Both tap handlers share one lastClickTime,
 * so an accepted tap on either blocks both for one second.
 */
package com.dalvenia.android.review;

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
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.TimeUtilities;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.profile.ProfileUtilities;
import com.dalvenia.android.ui.CustomRatingBar;
import com.dalvenia.android.ui.IconColorChanger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ReviewAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater mInflater;
    private Resources res;
    /**
     * Held by reference, as assigned in the constructor; getCount and getItem read it on every
     * call, so the owner's changes show once the list is redrawn.
     */
    private ArrayList<Review> data;
    /**
     * Size in dp, converted with dpToPx and used for both the width and the height of the Picasso
     * resize.
     */
    public static final float PUBLISHER_PICTURE_SIZE = 50;

    private boolean shortView = true;
    /**
     * In short mode, true makes every row tap open the reviews of the signed-in user (myMiniUser)
     * instead of the row's publisher.
     */
    private boolean theUserIsMine = false;

    private String serverTime = null;
    private long lastClickTime = 0;

    /**
     * Read once from shared preferences in the constructor, not on each tap.
     */
    private MiniUser myMiniUser = null;

    /**
     * Set on every getView call, so it holds the position of the row built most recently, which is
     * not necessarily the first or last visible one; it is -1 until the first row is built.
     */
    private int lastPosition = -1;

    private ReviewAdapterCallBack reviewAdapterCallBack;

    public ReviewAdapter(Context context, ArrayList<Review> data, boolean shortView, boolean theUserIsMine)
    {
        this.context = context;

        this.data = data;
        this.shortView = shortView;
        this.theUserIsMine = theUserIsMine;
        this.myMiniUser = MySharedPreferences.getMiniUser(context);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = context.getResources();
    }

    public void setReviewAdapterCallBack(ReviewAdapterCallBack reviewAdapterCallBack)
    {
        this.reviewAdapterCallBack = reviewAdapterCallBack;
    }

    public void setServerTime(String serverTime)
    {
        this.serverTime = serverTime;
    }

    public int getLastPosition()
    {
        return lastPosition;
    }

    public int getCount()
    {
        return data.size();
    }

    public long getItemId(int position)
    {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    public Review getItem(int position)
    {
        return data.get(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        lastPosition = position;
        final Review review = getItem(position);

        ReviewAdapter.ViewHolder holder;

        // A null convertView means a new row: it is inflated and its child views are looked up
        // once. Otherwise the holder is read back from the tag.
        if (convertView == null)
        {
            holder = new ReviewAdapter.ViewHolder();

            // Call the xml file which draws the UI to inflate the rows
            convertView = mInflater.inflate(R.layout.review_list_item, parent, false);

            holder.row = (RelativeLayout) convertView.findViewById(R.id.row);
            holder.picture = (CircleRectView) convertView.findViewById(R.id.picture);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.moreLayout);
            holder.moreIV = (ImageView) convertView.findViewById(R.id.moreIV);
            holder.ratingBar = convertView.findViewById(R.id.ratingBar);
            holder.review = (TextView) convertView.findViewById(R.id.review);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ReviewAdapter.ViewHolder) convertView.getTag();
        }

        final MiniUser publisher = review.getPublisher();

        // The listener is replaced on every bind so it captures this row's publisher; a recycled
        // row never keeps the previous row's target.
        holder.row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastClickTime > 1000)
                {
                    lastClickTime = currentClickTime;

                    try
                    {
                        if (shortView)
                        {
                            if (theUserIsMine)
                            {
                                ReviewsUtilities.openReviewsActivity(context, myMiniUser);
                            }
                            else
                            {
                                ReviewsUtilities.openReviewsActivity(context, publisher);
                            }
                        }
                        else
                        {
                            ProfileUtilities.openViewProfile(context, publisher, -1);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        });

        // The picture is resized to a square of PUBLISHER_PICTURE_SIZE dp, only ever scaled down,
        // and center-cropped. When getFromCache is false, both the network and memory caches are
        // skipped, so the image is fetched fresh.
        if (publisher != null && publisher.getMedia() != null)
        {
            Media media = publisher.getMedia();
            ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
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
            // Cancels any load still pending for a recycled view so an earlier row's image cannot
            // land after the placeholder.
            Dalvenia.picasso.cancelRequest(holder.picture);
            holder.picture.setImageResource(R.drawable.place_holder_user);
            // Without a publisher, empty text clears the name a recycled row may still show.
            holder.name.setText(publisher != null ? Utilities.getFullName(context, publisher.getFirstName(), publisher.getLastName()) : "");
        }

        // Missing text is set to an empty string so a recycled row does not keep the old review.
        if (Utilities.isNotEmpty(review.getText()))
        {
            holder.review.setText(review.getText());
        }
        else
        {
            holder.review.setText("");
        }

        holder.ratingBar.setStyle(CustomRatingBar.STYLE_TERTIARY);
        holder.ratingBar.setScore((float) review.getRating());
        holder.time.setText(TimeUtilities.getMonthAndYearView(context, review.getCreatedDate(), true));

        // The dots icon is recolored to the primary color on every bind.
        holder.moreIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.three_dots_horizontal_full_white));

        // Short mode clamps the text to ReviewsUtilities.MAX_LINES_REVIEW lines and hides the more
        // button; full mode lifts the limit and shows it.
        if (shortView)
        {
            holder.review.setMaxLines(ReviewsUtilities.MAX_LINES_REVIEW);

            holder.moreLayout.setVisibility(View.GONE);
        }
        else
        {
            holder.review.setMaxLines(Integer.MAX_VALUE);

            holder.moreLayout.setVisibility(View.VISIBLE);

            holder.moreLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    long currentClickTime = System.currentTimeMillis();
                    if (currentClickTime - lastClickTime > 1000)
                    {
                        lastClickTime = currentClickTime;

                        // The callback is optional; without one, taps are still throttled but do
                        // nothing else.
                        if (reviewAdapterCallBack != null)
                        {
                            reviewAdapterCallBack.onMoreClick(review, position);
                        }
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Implemented by the owner to handle the more button of a full-mode row; receives the tapped
     * review and its list position.
     */
    public interface ReviewAdapterCallBack
    {
        public void onMoreClick(Review review, int position);
    }

    /**
     * Holds the child views looked up once when a row is inflated, so later binds skip
     * findViewById.
     */
    public static class ViewHolder
    {
        private RelativeLayout row;
        private CircleRectView picture;
        private TextView name;
        private TextView time;
        private RelativeLayout moreLayout;
        private ImageView moreIV;
        private CustomRatingBar ratingBar;
        private TextView review;
    }
}
