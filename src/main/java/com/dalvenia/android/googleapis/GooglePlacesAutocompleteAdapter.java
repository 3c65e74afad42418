package com.dalvenia.android.googleapis;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * Suggestions of an AutoCompleteTextView from Google Places autocomplete. The row layout is a
 * TextView showing GooglePlaceObject.toString() (the description); getItem gives the
 * GooglePlaceObject back.
 */
public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<GooglePlaceObject> implements Filterable {

    private ArrayList<GooglePlaceObject> resultList = new ArrayList<>();

    public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public GooglePlaceObject getItem(int index) {
        return resultList.get(index);
    }

    /**
     * performFiltering runs on the filter's worker thread, so the blocking web call is made there.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    ArrayList<GooglePlaceObject> places = MyGoogleApis.autoComplete(constraint.toString());
                    if (places != null) {
                        filterResults.values = places;
                        filterResults.count = places.size();
                    }
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null) {
                    resultList = (ArrayList<GooglePlaceObject>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
