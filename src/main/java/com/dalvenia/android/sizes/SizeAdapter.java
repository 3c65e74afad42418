/*
 * Shows Size entries as text buttons in a RecyclerView, and draws each one as selected or
 * unselected by whether its id is in a set of selected ids. A click does not change that set: the
 * adapter only reports the clicked id through SizeAdapterCallBack. For a row's look to change, the
 * owner must update the set with setSizes or addSize and then notify the adapter. The style field
 * chooses between two families of drawables for the selected and unselected looks.
 */
package com.dalvenia.android.sizes;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Size;

import java.util.ArrayList;
import java.util.TreeSet;

public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.ViewHolder> {

    public static final int STYLE_HOLLOW = 1;
    public static final int STYLE_FULL = 2;
    public static final int NUM_OF_ITEMS_TO_VIEW = 5;
    public static final double NUM_OF_ITEMS_FACTOR = 0.5;
    private Context context;
    private ArrayList<Size> data;
    /**
     * Ids of the selected sizes, kept in a TreeSet so each id appears only once.
     */
    private TreeSet<Integer> sizes = new TreeSet<>();
    private SizeAdapter.SizeAdapterCallBack sizeAdapterCallBack = null;
    private Resources res;
    /**
     * Either STYLE_HOLLOW or STYLE_FULL. setDesignByStyle tests only for STYLE_FULL, so any other
     * value is drawn in the hollow style.
     */
    private int style = STYLE_HOLLOW;

    public SizeAdapter(Context context, ArrayList<Size> data, SizeAdapter.SizeAdapterCallBack sizeAdapterCallBack) {
        this.context = context;
        this.data = data;
        this.sizeAdapterCallBack = sizeAdapterCallBack;
        this.res = context.getResources();
    }

    /**
     * Returns the live set, so a caller's changes to it affect which rows draw as selected on
     * their next bind.
     */
    public TreeSet<Integer> getSizes() {
        return sizes;
    }

    /**
     * Keeps the passed set itself rather than a copy. Rows only change their look after the
     * adapter is notified.
     */
    public void setSizes(TreeSet<Integer> sizes) {
        this.sizes = sizes;
    }

    public void addSize(int size) {
        this.sizes.add(size);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public interface SizeAdapterCallBack {
        void onSizeClick(int size);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView size;

        public ViewHolder(View itemView) {
            super(itemView);
            size = itemView.findViewById(R.id.size);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.size_item_layout, parent, false);
        // The width from the inflated layout is replaced by Utilities.calculatePageWidth, called
        // with NUM_OF_ITEMS_TO_VIEW and NUM_OF_ITEMS_FACTOR, so every item gets that same width.
        view.getLayoutParams().width = Utilities.calculatePageWidth(context,NUM_OF_ITEMS_TO_VIEW,NUM_OF_ITEMS_FACTOR);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Size size = data.get(position);

        // A new listener is set on every bind, so a recycled holder reports the id of the Size now
        // at this position rather than the one it showed before.
        holder.size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sizeAdapterCallBack != null) {
                    sizeAdapterCallBack.onSizeClick(size.getId());
                }
            }
        });

        // Selection is matched by Size id, not by position. For example, with the set {7}, only
        // the row whose Size has id 7 gets an "on" background.
        setDesignByStyle(sizes.contains(size.getId()), holder.size);

        if (Utilities.isNotEmpty(size.getName())) {
            holder.size.setText(size.getName());
        } else {
            // The text is cleared explicitly because a recycled view would otherwise keep the
            // previous item's name.
            holder.size.setText("");
        }

    }

    /**
     * Selected text is white in the full style and color_primary in the hollow style. Unselected
     * text is color_primary in both styles, so in that state only the background tells the styles
     * apart. A null view is ignored.
     */
    public void setDesignByStyle(boolean selected,TextView text) {
        if (text != null) {
            if (selected) {
                if (style == STYLE_FULL) {
                    text.setBackgroundResource(R.drawable.size_full_button_on);
                    text.setTextColor(res.getColor(R.color.white));
                } else { // STYLE_HOLLOW
                    text.setBackgroundResource(R.drawable.size_button_on);
                    text.setTextColor(res.getColor(R.color.color_primary));
                }
            } else {
                if (style == STYLE_FULL) {
                    text.setBackgroundResource(R.drawable.size_full_button_off);
                    text.setTextColor(res.getColor(R.color.color_primary));
                } else { // STYLE_HOLLOW
                    text.setBackgroundResource(R.drawable.size_button_off);
                    text.setTextColor(res.getColor(R.color.color_primary));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
