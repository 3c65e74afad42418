/*
 * Finds the #word token that holds the text cursor and turns it into autocomplete suggestions for
 * a MultiAdapter. Under Android's Filter, performFiltering runs off the UI thread: it asks the
 * adapter's listener for the cursor position, scans each '#' followed by non-whitespace, and
 * fetches suggestions from HashtagUtilities for the token holding the cursor. publishResults then
 * passes them to the adapter on the UI thread.
 */
package com.dalvenia.android.hashtags;

import android.content.Context;
import android.widget.Filter;

import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashtagFilter extends Filter {

    private ArrayList<MultiObject> multiObjects = null;

    private final Pattern pattern = Pattern.compile("#(\\S+)");

    /**
     * Bounds of the last token that held the cursor: start is the index of '#', end is exclusive.
     * A pass with no such token leaves the previous values in place.
     */
    public int start;
    public int end;

    private Context context = null;

    private MultiAdapter adapter = null;

    public HashtagFilter(Context context, MultiAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        if(constraint != null && Utilities.isNotEmpty(constraint.toString())) {
            int currentFilterTextCursorPosition = adapter.getTextCursorPositionListener().currentFilterTextCursorPosition();
            Matcher matcher = pattern.matcher(constraint.toString());

            while (matcher.find()) {
                // Only the hashtag the cursor is currently inside is completed
                if(matcher.start() < currentFilterTextCursorPosition && currentFilterTextCursorPosition <= matcher.end()) {
                    // Example: in "hi #cat" the match runs from 3 to 7, so a cursor at 4 through 7
                    // selects it, while a cursor at 3, just before '#', does not.
                    start = matcher.start();
                    end = matcher.end();
                    String hashTag = constraint.subSequence(matcher.start(),matcher.end()).toString();
                    // The token must be at least three characters including '#', such as "#ab",
                    // and end in a character that passes isValidSign; otherwise count stays 0.
                    if(Utilities.isNotEmpty(hashTag) && hashTag.length() > 2 && HashtagUtilities.isValidSign(hashTag.charAt(hashTag.length()-1))) {
                        multiObjects = new ArrayList<>();
                        multiObjects = HashtagUtilities.hashtagAutocomplete(context, hashTag);
                        filterResults.values = multiObjects;
                        filterResults.count = multiObjects.size();
                    }
                }
            }
        }
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults filterResults) {
        if (filterResults != null && filterResults.values != null) {
            adapter.setData((ArrayList<MultiObject>) filterResults.values);
        }
        // With a count of 0 the adapter is invalidated instead of told its data changed; values,
        // when present, are still handed over first.
        if (filterResults != null && filterResults.count > 0) {
            adapter.publishResultsCount(filterResults.count);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
