/*
 * Renders RowObject items as list rows, choosing one of three layouts by each row's style and
 * marking the row at the chosen index with a tinted icon. The caller supplies the list and sets
 * the chosen index. getView inflates a fresh row on every call and fills the title, subtitle,
 * extra text and right icon from the RowObject, hiding any text field that is empty.
 */
package com.dalvenia.android.general;

import android.content.Context;
import android.content.res.Resources;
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

public class GeneralAdapter extends BaseAdapter {

    //data
    private ArrayList<RowObject> data = new ArrayList<RowObject>();
    /**
     * -1 means no row is chosen. getView compares it with adapter positions, so a new value shows
     * only when rows are redrawn, for example after notifyDataSetChanged.
     */
    private int indexChosen = -1;
    // objects
    private Context context = null;
    private Resources res = null;
    private LayoutInflater mInflater = null;

    public GeneralAdapter(Context context, ArrayList<RowObject> data) {
        this.context = context;
        // The list is kept by reference, so getCount and getItem read its current contents.
        this.data = data;
        this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.res = context.getResources();
    }

    public void setIndexChosen(int index) {
        indexChosen = index;
        Utilities.logCat("indexChosen: " + index);
    }

    public int getIndexChosen() {
        return indexChosen;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public RowObject getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is its position, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = null;
        RowObject rowObject = getItem(position);

        // A new holder and a new row view are made on each call; convertView is not reused, and
        // the holder stored as the tag is not read back here.
        ViewHolderRowObject viewHolder = new ViewHolderRowObject();

        // style 2 is shrink, style 1 is expand, anything else is normal
        int style = rowObject.getStyle();
        switch (style) {
            case 2: {
                rowView = mInflater.inflate(R.layout.list_row_object_shrink, parent, false);
                break;
            }
            case 1: {
                rowView = mInflater.inflate(R.layout.list_row_object_expand, parent, false);
                break;
            }
            default: {
                rowView = mInflater.inflate(R.layout.list_row_object, parent, false);
            }
            break;
        }

        // configure view holder
        viewHolder.row = (RelativeLayout) rowView.findViewById(R.id.row);
        viewHolder.title = (TextView) rowView.findViewById(R.id.title);
        viewHolder.subTitle = (TextView) rowView.findViewById(R.id.subTitle);
        viewHolder.extraText = (TextView) rowView.findViewById(R.id.extraText);
        viewHolder.rightIV = (ImageView) rowView.findViewById(R.id.rightIV);
        rowView.setTag(viewHolder);

        // configure view holder values

        // background
        if (rowObject.getStyle() != 2) {
            // Style 2 rows get a plain white background. Other styles get a pressed-state selector
            // only when clickable, otherwise a static background.
            if (rowObject.getClickable()) {
                viewHolder.row.setBackgroundResource(R.drawable.list_row_middle_noicon_twosides_seperate_selector);
            } else {
                viewHolder.row.setBackgroundResource(R.drawable.list_row_middle_noicon_twosides_seperate_bg);
            }
        } else {
            viewHolder.row.setBackgroundColor(res.getColor(R.color.white));
        }

        // title
        if (Utilities.isNotEmpty(rowObject.getTitle())) {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(rowObject.getTitle());
        } else {
            viewHolder.title.setVisibility(View.GONE);
            // Text is cleared as well as hidden, so an empty field never shows stale text.
            viewHolder.title.setText("");
        }

        // subtitle
        if (Utilities.isNotEmpty(rowObject.getSubTitle())) {
            viewHolder.subTitle.setVisibility(View.VISIBLE);
            viewHolder.subTitle.setText(rowObject.getSubTitle());

            // prepare color value
            if (rowObject.getSubTitleColor() != -1) {
                // The subtitle color is a color resource id; -1 falls back to the primary color.
                viewHolder.subTitle.setTextColor(context.getResources().getColor(rowObject.getSubTitleColor()));
            } else {
                viewHolder.subTitle.setTextColor(context.getResources().getColor(R.color.color_primary));
            }
        } else {
            viewHolder.subTitle.setVisibility(View.GONE);
            viewHolder.subTitle.setText("");
        }

        // icon
        if (position == indexChosen) {
            viewHolder.rightIV.setVisibility(View.VISIBLE);
            if (rowObject.getStyle() != 1) {
                viewHolder.rightIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.v_hollow_white));
            } else {
                viewHolder.rightIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.checkbox_on_full_white));
            }
        } else {
            if (rowObject.getStyle() != 1) {
                viewHolder.rightIV.setVisibility(View.GONE);
            } else {
                viewHolder.rightIV.setVisibility(View.VISIBLE);
                viewHolder.rightIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.checkbox_off_hollow_white));
            }
        }

        // extra text
        if (Utilities.isNotEmpty(rowObject.getExtraText())) {
            viewHolder.extraText.setVisibility(View.VISIBLE);
            viewHolder.extraText.setText(rowObject.getExtraText());

            // prepare color value
            if (rowObject.getExtraTextColor() != -1) {
                // The extra text color follows the same rule as the subtitle, except that its
                // default is the tertiary color.
                viewHolder.extraText.setTextColor(context.getResources().getColor(rowObject.getExtraTextColor()));
            } else {
                viewHolder.extraText.setTextColor(context.getResources().getColor(R.color.color_tertiary));
            }
        } else {
            viewHolder.extraText.setVisibility(View.GONE);
            viewHolder.extraText.setText("");
        }


        return rowView;
    }

    // View holder class
    public static class ViewHolderRowObject {

        /**
         * The fields are private, but the enclosing adapter can still assign them in getView.
         */
        private RelativeLayout row;
        private TextView title;
        private TextView subTitle;
        private TextView extraText;
        private ImageView rightIV;

    }

}
