/*
 * Colors every hashtag in one TextView and keeps the coloring current as the text is edited. A
 * helper made through Creator.create is bound to a single view by handle, which attaches a
 * TextWatcher, switches the text to a spannable buffer and colors the current text. Each later
 * change strips the character-style spans and rescans, giving each hashtag a color span (clickable
 * when a click listener was given) plus a typeface span. The query methods read those spans back,
 * so they reflect the text only after handle has run.
 */
package com.dalvenia.android.hashtags;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dalvenia.android.Utilities;
import com.dalvenia.android.textview.CustomTypefaceSpan;
import com.dalvenia.android.textview.TextHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class HashtagHelper implements ClickableForegroundColorSpan.OnSpanClickListener{

    private int hashTagColor;
    /**
     * Set once by handle; a non-null value marks the helper as already bound.
     */
    private TextView mTextView;
    private OnHashTagClickListener onHashTagClickListener;
    private Context context;

    /**
     * Optional; receives afterTextChanged after onTextChanged has rebuilt the spans.
     */
    private TextWatcherListener textWatcherListener;

    private HashtagHelper(Context context, int hashTagColor, OnHashTagClickListener onHashTagClickListener) {
        this.context = context;
        this.hashTagColor = hashTagColor;
        this.onHashTagClickListener = onHashTagClickListener;
    }


    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text has nothing to color, so the rebuild is skipped.
            if (s.length() > 0) {
                eraseAndColorizeAllText(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (textWatcherListener != null) {
                textWatcherListener.afterTextChanged(s);
            }
        }
    };

    public void handle(TextView textView) {
        try {
            if (mTextView == null) {
                this.mTextView = textView;
                mTextView.addTextChangedListener(mTextWatcher);
                // Rewriting the text as SPANNABLE is what lets later code cast getText() to
                // Spannable.
                this.mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
                if (onHashTagClickListener != null) {
                    try {
                        // Returning true consumes long clicks, so the view's own long-press
                        // handling does not run.
                        this.mTextView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return true;
                            }
                        });
                    } catch (Exception e) {
                    }

                    // LinkMovementMethod makes the clickable spans respond to taps, and the
                    // transparent highlight hides the tint a tapped span would otherwise show.
                    this.mTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    this.mTextView.setHighlightColor(Color.TRANSPARENT);
                }
                setColorsToAllHashTags(mTextView.getText());
            } else {
                // A helper serves one view; a second handle call only logs and leaves the first
                // view bound.
                Utilities.logCat("TextView is not null. You need to create a unique HashTagHelper for every TextView");
            }
        } catch (Exception e) {
        }
    }

    private void eraseAndColorizeAllText(CharSequence text) {
        try {
            Spannable spanText = (Spannable) mTextView.getText();
            // Removes every CharacterStyle span in the range, not only hashtag spans, before
            // recoloring from scratch.
            CharacterStyle[] spans = spanText.getSpans(0, text.length(), CharacterStyle.class);
            for (CharacterStyle span : spans) spanText.removeSpan(span);
            setColorsToAllHashTags(text);
        } catch (Exception e) {
        }
    }

    private void setColorsToAllHashTags(CharSequence text) {
        try {
            // The loop stops one short of the end, so a lone '#' as the last character is never
            // examined; after a '#' the scan resumes at the index findHashtagEnd returned.
            for (int i = 0; i < text.length() - 1; ) {
                char sign = text.charAt(i);
                if (sign == HashtagUtilities.HASHTAG) {
                    int hashtagEndIndex = findHashtagEnd(text, i);
                    // At least one valid character must follow '#'. Example: for "#go now" the end
                    // is 3, and 3 - 0 >= 2, so [0,3) is colored and i jumps to 3.
                    if (hashtagEndIndex - i >= 2) {
                        setColorForHashTagToTheEnd(i, hashtagEndIndex);
                    }
                    i = hashtagEndIndex;
                } else {
                    i++;
                }
            }
        } catch (Exception e) {
        }
    }

    private int findHashtagEnd(CharSequence text, int i) {
        // The pre-increment skips the '#' itself; the result is the index of the first later
        // character failing isValidSign, or the text length if all pass.
        while (++i < text.length()) {
            if (!HashtagUtilities.isValidSign(text.charAt(i))) {
                return i;
            }
        }
        return text.length();
    }

    private void setColorForHashTagToTheEnd(int currentHashTagCharIndex, int hashtagEndIndex) {
        try {
            Spannable spanText = (Spannable) mTextView.getText();
            // Clickable spans are used only when a click listener exists, matching the movement
            // method set up in handle.
            CharacterStyle span = onHashTagClickListener != null ?
                    new ClickableForegroundColorSpan(hashTagColor, this):
                    new ForegroundColorSpan(hashTagColor);

            spanText.setSpan(span, currentHashTagCharIndex, hashtagEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A second span over the same range sets the typeface, so each hashtag carries two
            // spans, which the query methods below account for.
            spanText.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 3)), currentHashTagCharIndex, hashtagEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
    }

    public List<String> getAllHashTags(boolean withHashTagChar) {
        String text = mTextView.getText().toString();
        Spannable spanText = (Spannable) mTextView.getText();
        // Both spans of a hashtag yield the same string; the LinkedHashSet keeps one copy in span
        // order, which also merges repeated hashtags.
        Set<String> matches = new LinkedHashSet<>();
        CharacterStyle[] spans = spanText.getSpans(0, text.length(), CharacterStyle.class);
        for (CharacterStyle span : spans) {
            // Without the '#' the start moves one past it, so "#go" becomes "go".
            matches.add(text.substring(withHashTagChar ? spanText.getSpanStart(span) : spanText.getSpanStart(span) + 1, spanText.getSpanEnd(span)));
        }
        return new ArrayList<>(matches);
    }

    public int getHashTagsCount() {
        try {
            String text = mTextView.getText().toString();
            Spannable spanText = (Spannable) mTextView.getText();
            List<String> hashtags = new ArrayList<>();

            CharacterStyle[] spans = spanText.getSpans(0, text.length(), CharacterStyle.class);
            for (CharacterStyle span : spans) {
                // Typeface spans are skipped so each hashtag counts once; unlike getAllHashTags,
                // repeats are kept, so "#a #a" counts 2. Any exception returns 0.
                if (span instanceof CustomTypefaceSpan) continue;
                hashtags.add(text.substring(spanText.getSpanStart(span), spanText.getSpanEnd(span)));
            }

            return hashtags.size();
        } catch (Exception e) {
        }
        return 0;
    }

    public List<String> getAllHashTags() {
        return getAllHashTags(false);
    }

    @Override
    public void onSpanClicked(String text) {
        if (onHashTagClickListener != null) {
            onHashTagClickListener.onHashTagClicked(text);
        }
    }

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }


    public static final class Creator {
        private Creator() {
        }

        public static HashtagHelper create(Context context, int hashTagColor, OnHashTagClickListener onHashTagClickListener) {
            return new HashtagHelper(context, hashTagColor, onHashTagClickListener);
        }
    }

    public void setTextWatcherListener(TextWatcherListener textWatcherListener) {
        this.textWatcherListener = textWatcherListener;
    }

    public interface TextWatcherListener {
        void afterTextChanged(Editable s);
    }
}
