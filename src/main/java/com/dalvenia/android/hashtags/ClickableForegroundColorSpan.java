package com.dalvenia.android.hashtags;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Colours its text, without the link underline, and reports a click on it to the listener. The
 * TextView needs LinkMovementMethod for the click to arrive.
 */
public class ClickableForegroundColorSpan extends ClickableSpan {

    private final int color;
    private final OnSpanClickListener onSpanClickListener;

    public interface OnSpanClickListener {
        /**
         * @param hashtag the text under the span, without a leading '#' (a hashtag is named
         *                without its sign, as HashtagHelper.getAllHashTags gives it)
         */
        void onSpanClicked(String hashtag);
    }

    public ClickableForegroundColorSpan(int color, OnSpanClickListener onSpanClickListener) {
        this.color = color;
        this.onSpanClickListener = onSpanClickListener;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(color);
    }

    @Override
    public void onClick(View widget) {
        if (onSpanClickListener != null) {
            Spanned text = (Spanned) ((TextView) widget).getText();
            String spanText = text.subSequence(text.getSpanStart(this), text.getSpanEnd(this)).toString();
            if (spanText.length() > 0 && spanText.charAt(0) == HashtagUtilities.HASHTAG)
                spanText = spanText.substring(1);
            onSpanClickListener.onSpanClicked(spanText);
        }
    }
}
