/*
 * Binds a list of CustomTab values to recycled RecyclerView rows, styling each row from the tab's
 * flags and reporting clicks through CustomTabInterface. The constructor caches resources and the
 * stored Configuration, and onCreateViewHolder inflates a row whose ViewHolder looks up its three
 * views once. onBindViewHolder then resets every visual property from the tab at that position,
 * because a reused holder may still carry the look of an earlier tab. All rows share one
 * lastClickTime, so click throttling applies across the whole list rather than per tab.
 */
package com.dalvenia.android.tabs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Configuration;

import java.util.ArrayList;

public class CustomTabAdapter extends RecyclerView.Adapter<CustomTabAdapter.ViewHolder> {

    private Context context;
    private ArrayList<CustomTab> data;
    private CustomTabInterface customTabInterface;
    private Resources res;
    /**
     * Time in milliseconds of the last click that was passed on; shared by every row.
     */
    private long lastClickTime = 0L;

    /**
     * When true, every click is passed on; when false, clicks within one second of the last
     * accepted click are dropped.
     */
    private boolean allowFastClick = true;
    /**
     * Right margin in dp for tabs with a non-default action or withMargin set.
     */
    public static final int MARGIN_RIGHT_SIZE = 10;
    Configuration configuration;

    public void setAllowFastClick(boolean allowFastClick) {
        this.allowFastClick = allowFastClick;
    }

    public CustomTabAdapter(Context context, ArrayList<CustomTab> data, CustomTabInterface customTabInterface) {
        this.context = context;
        this.data = data;
        this.customTabInterface = customTabInterface;

        this.res = context.getResources();
        // May be null here; onBindViewHolder fetches it again before it is used.
        this.configuration = MySharedPreferences.getConfiguration(context);
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout row;
        public TextView text;
        public TextView badge;

        public ViewHolder(View view) {
            super(view);

            this.row = (RelativeLayout) view.findViewById(R.id.row);
            this.text = (TextView) view.findViewById(R.id.text);
            this.badge = (TextView) view.findViewById(R.id.badge);
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_tab_item_layout, parent, false);
        return new ViewHolder(view);
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        final CustomTab customTab = data.get(position);

        holder.row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                long currentClickTime= System.currentTimeMillis();

                // Example with allowFastClick false: after a click accepted at 5000 ms, a click at
                // 5800 (gap 800) and one at 6000 (gap exactly 1000, not greater) are dropped,
                // while one at 6100 passes and becomes the new lastClickTime.
                if(allowFastClick || currentClickTime - lastClickTime > 1000) {
                    lastClickTime = currentClickTime;

                    // The listener receives the tab's stored action and position, which need not
                    // equal the adapter position.
                    if (customTabInterface != null)
                        customTabInterface.onTabSelected(customTab.getAction(), customTab.getPosition());
                }
            }
        });

        // Both branches set the margin so a reused row never keeps a margin from a previous tab.
        if(customTab.getAction() != CustomTab.TAB_ACTION_DEFAULT || customTab.isWithMargin())
            Utilities.setMarginsDP(context, holder.row,0, 0, MARGIN_RIGHT_SIZE, 0);
        else
            Utilities.setMarginsDP(context, holder.row,0, 0, 0, 0);

        if(configuration == null)
            configuration = MySharedPreferences.getConfiguration(context);

        // The Integer.MAX_VALUE filter lets text of any length through and replaces a limiting
        // filter a reused row may still hold. The limit itself comes from Configuration, which
        // must be non-null by this point.
        if(customTab.isLimitLength())
            holder.text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(configuration.getMaxCustomTabLength())});
        else
            holder.text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.MAX_VALUE)});

        // Text failing the isNotEmpty check clears the view, so a reused row shows no old title.
        if(Utilities.isNotEmpty(customTab.getText()))
            holder.text.setText(customTab.getText());
        else
            holder.text.setText("");

        if(customTab.isSelected()) {
            switch (customTab.getSelectedType()) {
                case CustomTab.SELECTED_TYPE_DEFAULT:
                default:
                    // With a tab color, the text turns white and the selected drawable is tinted
                    // with that color; without one, dark gray text on the plain selected drawable
                    // is used.
                    if(Utilities.isNotEmpty(customTab.getBackgroundColor())) {
                        try {
                            holder.text.setTextColor(res.getColor(R.color.white));

                            holder.text.setBackgroundResource(R.drawable.custom_tab_selected);
                            // mutate() gives this view its own drawable state, so setting the
                            // color does not tint other views loaded from the same resource.
                            GradientDrawable gradientDrawable = (GradientDrawable) holder.text.getBackground().mutate();
                            gradientDrawable.setColor(Color.parseColor(customTab.getBackgroundColor()));

                        } catch(Exception e) {
                            holder.text.setTextColor(res.getColor(R.color.very_dark_gray));
                            holder.text.setBackgroundResource(R.drawable.custom_tab_selected);
                        }
                    } else {
                        holder.text.setTextColor(res.getColor(R.color.very_dark_gray));
                        holder.text.setBackgroundResource(R.drawable.custom_tab_selected);
                    }
                    break;
                case CustomTab.SELECTED_TYPE_SECONDARY:
                    holder.text.setTextColor(res.getColor(R.color.white));
                    holder.text.setBackgroundResource(R.drawable.custom_tab_selected_secondary);
                    break;
                case CustomTab.SELECTED_TYPE_TERTIARY:
                    holder.text.setTextColor(res.getColor(R.color.white));
                    holder.text.setBackgroundResource(R.drawable.custom_tab_selected_tertiary);
                    break;
                case CustomTab.SELECTED_TYPE_DEFAULT_CLICKABLE:
                    holder.text.setTextColor(res.getColor(R.color.very_dark_gray));
                    holder.text.setBackgroundResource(R.drawable.custom_tab_selected_clickable);
                    break;
                case CustomTab.SELECTED_TYPE_PRIMARY:
                    holder.text.setTextColor(res.getColor(R.color.white));
                    holder.text.setBackgroundResource(R.drawable.custom_tab_selected_primary);
                    break;
            }
        } else {
            // Unselected tabs ignore both selectedType and backgroundColor.
            holder.text.setTextColor(res.getColor(R.color.light_gray));
            holder.text.setBackgroundResource(R.drawable.custom_tab_unselected);
        }

        // Only exactly zero hides the badge. Any other value, negatives included, is shown after
        // passing through limitBadge with a cap argument of 99.
        if(customTab.getBadge() == 0)
            holder.badge.setVisibility(View.GONE);
        else {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(Utilities.limitBadge(customTab.getBadge(), 99));
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface CustomTabInterface {
        /**
         * Called on row clicks with the tab's action and position. generateTabs is not called by
         * this adapter.
         */
        void onTabSelected(int action, int position);
        void generateTabs();
    }
}
