/*
 * Debounces edits in a search EditText and reports them through SearchInterface. Each accepted
 * edit stores the text and its length, bumps a counter and posts a callback DEFAULT_DELAY ms
 * later. When that callback fires, it is delivered only if no later edit has bumped the counter,
 * so a burst of typing yields one report for the last text. The clear icon shows while the text is
 * non-empty and empties the box when tapped. After construction, call addTextChangedListener and
 * addClearFeature to wire these up; getSearchReturn snapshots the latest state at any time.
 */
package com.dalvenia.android.search;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.ui.IconColorChanger;

public class SearchListener {

    private static final int DEFAULT_DELAY = 500; //ms
    public static final int EMPTY = 0;
    public static final int ONE_CHAR = 1;

    private Context context = null;
    private EditText editText;
    private ImageView clear;

    private String currentText = "";
    private int currentNumOfChar = EMPTY;
    /**
     * Sequence number of the latest accepted edit; each delayed callback carries the value it was
     * posted with and compares it against this.
     */
    private int currentIndex = 0;
    /**
     * When true, a text of exactly one character is not reported and does not bump currentIndex,
     * so a report still pending for the previous text is delivered. Example: after clearing,
     * typing "a" within 500 ms still lets the empty-text report through.
     */
    private boolean checkNumOfChar = true;

    private SearchInterface searchInterface;

    public SearchListener(Context context, SearchInterface searchInterface, EditText editText, String hint, ImageView clear) {
        this.context = context;
        this.searchInterface = searchInterface;
        this.editText = editText;
        if (editText != null && Utilities.isNotEmpty(hint)) {
            this.editText.setHint(hint);
        }
        this.clear = clear;
        if (context != null && clear != null) {
            clear.setImageBitmap(IconColorChanger.getBitmapByColor(context.getResources().getColor(R.color.light_gray), context, R.drawable.x_full_circle_white));
        }
    }

    public void requestFocus() {
        try {
            editText.requestFocus();
        } catch (Exception e) {
        }
    }

    public SearchReturn getSearchReturn() {
        return new SearchReturn(currentText, currentNumOfChar, currentIndex);
    }

    public SearchListener setCheckNumOfChar(boolean checkNumOfChar) {
        this.checkNumOfChar = checkNumOfChar;
        return this;
    }

    public void addTextChangedListener() {
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (searchInterface != null) {
                        currentText = editable.toString();
                        boolean added = false;
                        if (Utilities.isNotEmpty(currentText) == true) {
                            currentNumOfChar = currentText.length();
                            added = true;
                        } else {
                            currentNumOfChar = EMPTY;
                        }
                        if (checkNumOfChar == false || (currentNumOfChar != ONE_CHAR)) { //Check one character only in search screen
                            currentIndex++;
                            // Example with checkNumOfChar false: typing "s" then "h" within 500 ms
                            // posts index 1 and then index 2. The first callback fires with
                            // currentIndex already at 2 and is dropped; the second delivers "sh"
                            // with length 2.
                            onTextChangedWithDelay(new SearchReturn(currentText, currentNumOfChar, currentIndex), SearchUtilities.FROM_TEXT_CHANGED, currentIndex);
                        }
                        if (clear != null) {
                            if (added == true) {
                                clear.setVisibility(View.VISIBLE);
                            } else {
                                clear.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    public void onTextChangedWithDelay(SearchReturn searchReturn, int from, int index) {
        // The no-argument Handler posts to the looper of the calling thread, here the UI thread
        // the watcher runs on, so the callback runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index >= currentIndex) {
                    if (searchInterface != null) {
                        searchInterface.onTextChanged(searchReturn, from);
                    }
                }
            }
        }, DEFAULT_DELAY);
    }

    public void addClearFeature() {
        if (clear != null) {
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editText != null) {
                        // Emptying the text runs the watcher, which hides this icon and schedules
                        // an empty-text report.
                        editText.setText("");
                    }
                }
            });
        }
    }

    public interface SearchInterface {
        public void onTextChanged(SearchReturn searchReturn, int from);
    }
}
