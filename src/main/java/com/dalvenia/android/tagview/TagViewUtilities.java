package com.dalvenia.android.tagview;

import android.app.Activity;

import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.hashtags.HashtagUtilities;

public class TagViewUtilities {

    /**
     * A tap on a tag shown in view mode opens what the tag points to: a hashtag tag opens its
     * hashtag page. Tags that fail Tag.isValid are ignored.
     */
    public static void clickOnTagModeView(Activity activity, Tag tag) {
        if (Tag.isValid(tag)) {
            switch (tag.getType()) {
                case Tag.TYPE_HASHTAG:
                    HashtagUtilities.openViewHashtag(activity, (Hashtag) tag.getObject(), -1);
                    break;
            }
        }
    }
}
