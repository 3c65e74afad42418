/*
 * Binds a list of ShareObject entries to a RecyclerView, one inflated row per entry, showing its
 * title and an icon looked up by drawable name and optionally tinted. Each bind attaches a click
 * listener that forwards the entry to the listener given at construction, after a one-second
 * debounce shared by all rows.
 */
package com.dalvenia.android.share;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;

public class ShareObjectHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private Resources res;
    private ArrayList<ShareObject> data = null;
    /**
     * Shared by every row, so after an accepted tap any tap on any row within the next second is
     * dropped. For example, a tap at 2000 blocks one at 2900 and allows one at 3100.
     */
    private long lastClickTime = 0;

    private ShareObjectHorizontalAdapterListener shareObjectHorizontalAdapterListener = null;

    public ShareObjectHorizontalAdapter(Context context, ArrayList<ShareObject> data, ShareObjectHorizontalAdapterListener shareObjectHorizontalAdapterListener) {
        this.context = context;
        // Kept by reference, not copied. getItemCount calls size on it, so it must not be null.
        this.data = data;
        this.shareObjectHorizontalAdapterListener = shareObjectHorizontalAdapterListener;
        res = context.getResources();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_object_horizontal_item_layout, parent, false);
        return new ViewHolderShareObject(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShareObject shareObject = getItem(position);
        ViewHolderShareObject viewHolder = (ViewHolderShareObject) holder;
        // A fresh listener on each bind captures the current entry, so a recycled row never
        // reports the entry it showed before.
        viewHolder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    if (shareObjectHorizontalAdapterListener != null) {
                        shareObjectHorizontalAdapterListener.onShareActionClick(shareObject);
                    }
                }
            }
        });
        // The empty-title branch clears text left over from the entry this recycled row showed
        // before.
        if (Utilities.isNotEmpty(shareObject.getTitle())) {
            viewHolder.title.setText(shareObject.getTitle());
        } else {
            viewHolder.title.setText("");
        }
        // Cleared first for the same reason. Only media of type 0 with a resource name that
        // resolves sets a new image.
        viewHolder.image.setImageDrawable(null);
        Media media = shareObject.getMedia();
        if (media != null) {
            if (media.getType() == 0) {
                if (Utilities.isNotEmpty(media.getResourceName())) {
                    int resID = Utilities.getResourceId(context, "drawable", media.getResourceName());
                    // -1 marks a name with no matching drawable; the image then stays cleared.
                    if (resID != -1) {
                        // A nonzero color is read as a color resource and used to tint the
                        // drawable; 0 shows the drawable untinted.
                        if (media.getColor() != 0) {
                            viewHolder.image.setImageBitmap(IconColorChanger.getBitmapByColor(context.getResources().getColor(media.getColor()), context, resID));
                        } else {
                            viewHolder.image.setImageResource(resID);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns the data object on the given position
     */
    public ShareObject getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return data.get(position);
    }

    public class ViewHolderShareObject extends RecyclerView.ViewHolder {
        public RelativeLayout row;
        public ImageView image;
        public TextView title;

        public ViewHolderShareObject(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.row);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Receives the entry of a tapped row, at most once per second across all rows.
     */
    public interface ShareObjectHorizontalAdapterListener {
        public void onShareActionClick(final ShareObject value);
    }
}
