/*
 * Binds a list of ExpandObject rows to list views, inflating the row layout only for new views and
 * caching its child views in a ViewHolder kept in the view tag. For each position, getView picks a
 * background from the row's place in the list and its clickable flag. It sizes the row and title
 * from the item's code and title size, then fills in the title, the optional text, the colors and
 * a check icon for selected items. Every attribute is set in both branches because a recycled view
 * still carries the previous item's state.
 */
package com.dalvenia.android.lists;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;

public class ExpandObjectAdapter extends BaseAdapter {
    private ArrayList<ExpandObject> data;
    private LayoutInflater layoutInflater = null;
    /**
     * Applied to both the title and the text of every row.
     */
    private int gravity = Gravity.LEFT;
    private Context context;
    private Resources res;

    public ExpandObjectAdapter(Context context, ArrayList<ExpandObject> data, int gravity) {
        this.data = data;
        this.context = context;
        this.gravity = gravity;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = context.getResources();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ExpandObject getItem(int position) {
        return data.get(position);
    }

    /**
     * Items have no ids of their own; the position serves as the id.
     **/
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ExpandObject item = getItem(position);
        ViewHolder holder;

        // Only a fresh view needs inflating and lookups; a recycled one already carries its holder
        // in its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_expand, parent, false);
            holder = new ViewHolder();
            holder.background = (RelativeLayout) convertView.findViewById(R.id.background);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.rightIV = (ImageView) convertView.findViewById(R.id.rightIV);

            // store view holder in view
            convertView.setTag(holder);
        } else {
            // retrieve view holder from view
            holder = (ViewHolder) convertView.getTag();
        }

        if(getCount() > 0){
            // A lone row is checked first so it gets the standalone background rather than the
            // first or last one; with two rows, position 0 takes the top branch and position 1 the
            // last-row branch.
            if (getCount() == 1) {
                if (item.getClickable()) {
                    holder.background.setBackgroundResource(R.drawable.list_row_alone_seperate_selector);
                } else {
                    holder.background.setBackgroundResource(R.drawable.list_row_alone_seperate_bg);
                }
            } else if (position == getCount() - 1) {
                if (item.getClickable()) {
                    holder.background.setBackgroundResource(R.drawable.list_row_middle_seperate_selector);
                } else {
                    holder.background.setBackgroundResource(R.drawable.list_row_middle_seperate_bg);
                }
            } else if (position == 0) {
                if (item.getClickable()) {
                    holder.background.setBackgroundResource(R.drawable.list_row_top_seperate_selector);
                } else {
                    holder.background.setBackgroundResource(R.drawable.list_row_top_seperate_bg);
                }
            } else {
                if (item.getClickable()) {
                    holder.background.setBackgroundResource(R.drawable.list_row_middle_seperate_selector);
                } else {
                    holder.background.setBackgroundResource(R.drawable.list_row_middle_seperate_bg);
                }
            }
        }

        // code 0 rows wrap their content and allow multi-line titles
        if(item.getCode() == 0){
            // The height is reset in both branches because a recycled row may still hold the
            // previous item's height.
            holder.background.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            // The title defaults to 12 sp here and 15 sp in the fixed-height branch unless the
            // item sets its own size; an item with size 18 gets 18 in either.
            int textSize = 12;
            if(item.getTitleSizeSp() != -1){
                textSize = item.getTitleSizeSp();
            }
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            holder.title.setMaxLines(Integer.MAX_VALUE);
            Utilities.setPaddingDP(context,holder.title, 0, 10, 0, 10);
        }else{
            // Other rows get the fixed default row height, a single title line and no vertical
            // padding.
            holder.background.getLayoutParams().height = context
                    .getResources()
                    .getDimensionPixelSize(R.dimen.default_row_size);
            int textSize = 15;
            if(item.getTitleSizeSp() != -1){
                textSize = item.getTitleSizeSp();
            }
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            holder.title.setMaxLines(1);
            Utilities.setPaddingDP(context,holder.title, 0, 0, 0, 0);
        }

        // set title
        if (Utilities.isNotEmpty(item.getTitle()))
            holder.title.setText(item.getTitle());
        else
            holder.title.setText("");

        // set title gravity
        holder.title.setGravity(gravity);

        // set title color
        if(item.getTextColor() != -1){
            // The stored value is a color resource id resolved through the resources; -1 selects
            // the primary color instead.
            holder.title.setTextColor(context.getResources().getColor(item.getTextColor()));
        }else{
            holder.title.setTextColor(context.getResources().getColor(R.color.color_primary));
        }

        // set text
        if (Utilities.isNotEmpty(item.getText())) {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(item.getText());
        } else {
            // Hiding and clearing the text keeps a recycled row from showing the previous item's
            // text.
            holder.text.setVisibility(View.GONE);
            holder.text.setText("");
        }

        // set text gravity
        holder.text.setGravity(gravity);

        if(item.getSelected()){
            holder.rightIV.setVisibility(View.VISIBLE);
            // The check icon is the hollow white drawable recolored to the primary color;
            // unselected rows hide it so recycled views do not keep it.
            holder.rightIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary),
                    context, R.drawable.v_hollow_white));
        }else{
            holder.rightIV.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a view is first inflated.
     */
    private static class ViewHolder {
        private RelativeLayout background;
        private TextView title;
        private TextView text;
        private ImageView rightIV;
    }
}
