/*
 * Feeds a ListView with one row per SupervisorOption. Each row shows the option's text, or hides
 * the text view when the text is empty. The constructor keeps the caller's list by reference, so
 * when the owning activity clears and refills that list and calls notifyDataSetChanged, the rows
 * are redrawn from the new contents. Positions past the end of the list resolve to an empty option
 * instead of throwing.
 */
package com.dalvenia.android.supervisoroption;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;

import java.util.ArrayList;

public class SupervisorOptionAdapter extends BaseAdapter {

    /**
     * This empty list is always replaced by the constructor argument, which may be null.
     */
    private ArrayList<SupervisorOption> data = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    private Resources res;

    public SupervisorOptionAdapter(Context context, ArrayList<SupervisorOption> data) {
        this.context = context;
        this.data = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = context.getResources();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report 0 rows.
        if (data != null && data.size() > 0) {
            return data.size();
        } else {
            return 0;
        }
    }

    @Override
    public SupervisorOption getItem(int position) {
        // An out-of-range position yields a new SupervisorOption whose text is null, so its row
        // renders with the text hidden.
        if (data != null && data.size() > position) {
            return data.get(position);
        } else {
            return new SupervisorOption();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply row positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;

        // Every call inflates a new row and ignores convertView; the holder is attached as a tag
        // but is not read back.
        ViewHolderDefault vhd = new ViewHolderDefault();
        rowView = mInflater.inflate(R.layout.list_row_supervisor_option, parent, false);
        SupervisorOption item = getItem(position);
        vhd.row = (RelativeLayout) rowView.findViewById(R.id.row);
        vhd.text = (TextView) rowView.findViewById(R.id.text);
        rowView.setTag(vhd);

        // Empty text collapses the view with GONE, so it takes no space, and clears any stale
        // text.
        if (Utilities.isNotEmpty(item.getText())) {
            vhd.text.setVisibility(View.VISIBLE);
            vhd.text.setText(item.getText());
        } else {
            vhd.text.setVisibility(View.GONE);
            vhd.text.setText("");
        }
        return rowView;
    }

    /**
     * Caches the row's views; it is only written in getView.
     */
    public static class ViewHolderDefault {
        private RelativeLayout row;
        private TextView text;
    }
}
