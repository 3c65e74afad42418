/*
 * Static helpers for the hashtag feature. They launch the hashtag screens through a Handler post,
 * using scene transitions on API 21 and above. They also check hashtag characters, format counts
 * and labels, and fetch autocomplete suggestions from the server as MultiObject lists. The rest is
 * pixel math that places and sizes the suggestion dropdown from dimension resources. The only
 * shared state is the public list of extra allowed characters read by isValidSign.
 */
package com.dalvenia.android.hashtags;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.widget.TextView;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashtagUtilities {

    public static final int MIN_CHARS_FOR_HASHTAG = 2;
    public static final char HASHTAG = '#';

    /**
     * isValidSign reads this list, so adding a character here widens what counts as part of a
     * hashtag.
     */
    public static final List<Character> additionalHashTagChars = new ArrayList<>(Arrays.asList('_')); //additional characters allowed in a hashtag

    //region Launch activities

    public static void openHashtags(final Activity activity, final int types) {
        try {
            // A Handler built with no Looper uses the calling thread's Looper, so this must be
            // called from a thread that has one. The zero delay runs the launch after the current
            // message finishes.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, HashtagsActivity.class);
                    intent.putExtra("extraTypes", types);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(activity).toBundle();
                        // Request code 2500 is what the caller's onActivityResult receives from
                        // HashtagsActivity.
                        activity.startActivityForResult(intent, 2500, bundle);
                    } else {
                        activity.startActivityForResult(intent, 2500);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("openHashtags", e);
        }
    }

    public static void openViewHashtag(final Context context, final Hashtag hashtag, final int calledFrom) {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, ViewHashtagActivity.class);
                    intent.putExtra("extraHashtag", hashtag);
                    intent.putExtra("extraCalledFrom", calledFrom);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On API 21 and above the context is cast to Activity inside the posted
                        // runnable, outside the try. Callers must pass an Activity there.
                        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle();
                        context.startActivity(intent, bundle);
                    } else {
                        context.startActivity(intent);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("openViewHashtag", e);
        }
    }

    public static void openHashtagTest(final Context context) {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, HashtagTest.class);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle();
                        context.startActivity(intent, bundle);
                    } else {
                        context.startActivity(intent);
                    }
                }
            }, 0);
        } catch (Exception e) {
        }
    }

    //endregion

    //region Helper functions

    public static boolean isValidSign(char tokenChar) {
        // Any Unicode letter or digit counts, plus underscore from the list. For example, '#', '-'
        // and spaces are rejected.
        return Character.isLetterOrDigit(tokenChar) || additionalHashTagChars.contains(tokenChar);
    }

    public static String getNumOfUsesView(Context context, long numOfUses) {
        if (numOfUses > 0) {
            try {
                // Counts below 1000 show as-is: 999 gives "999 " plus the uses string. Counts of
                // 1000 and up go through Utilities.humanFormat with 0 as its second argument. If
                // that fails, the raw count is used. Zero or negative counts give an empty string.
                return (numOfUses < 1000) ? (numOfUses + " " + context.getString(R.string.uses)) : (Utilities.humanFormat(numOfUses, 0) + " " + context.getString(R.string.uses));
            } catch (Exception e) {
                return numOfUses + " " + context.getString(R.string.uses);
            }
        }
        return "";
    }

    public static String getReplaceText(String hashtagText) {
        //add space at the end
        return hashtagText + " ";
    }

    //region Hashtag autocomplete

    public static ArrayList<MultiObject> hashtagAutocomplete(Context context, String searchPhrase) {
        // An empty phrase, any exception, or a null parse result all give an empty list, never
        // null.
        ArrayList<MultiObject> multiObjects = new ArrayList<>();
        try {
            if (Utilities.isNotEmpty(searchPhrase)) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parameters.put("pageNumber", String.valueOf(1));
                parameters.put("from", String.valueOf(1));
                parameters.put("searchPhrase", searchPhrase);
                parameters.put("types", String.valueOf(3));
                String response = ServerUtilities.callServer("hashtagAutocomplete", "GET", parameters, context);
                Object[] results = ParseUtilities.parseHashtagAutocomplete(context, response);
                if (results != null && results.length > 0) {
                    // Only the first element of the parse result is used, and it is cast to a list
                    // of MultiObject.
                    multiObjects = (ArrayList<MultiObject>) results[0];
                }
            }
        } catch (Exception e) {
        }

        if(multiObjects == null) {
            multiObjects = new ArrayList<>();
        }
        return multiObjects;
    }

    //endregion

    public static int getHashtagDropDownVerticalOffset(Context context, int size) {
        try {
            Resources resources = context.getResources();

            int dropDownSize = resources.getDimensionPixelOffset(R.dimen.hashtag_dropdown_size);
            int rowSize = resources.getDimensionPixelOffset(R.dimen.hashtag_row_size);
            // Integer division counts the rows that fit in the dropdown. A row size of zero throws
            // and the method returns 0.
            int visibleCount = dropDownSize / rowSize;

            if (size > visibleCount) {
                size = visibleCount;
            }
            int padding = resources.getDimensionPixelOffset(R.dimen.hashtag_dropdown_padding_top_size);
            // The result is negative, which moves the dropdown up by the shown rows plus the top
            // padding. For example, dropdown 300, row 100, padding 20 and size 5 give 3 visible
            // rows and -(300+20) = -320.
            return -((rowSize * size) + padding);
        } catch (Exception e) {
        }

        return 0;
    }

    public static int getHashtagDropDownHeight(Context context, int size) {
        try {
            Resources resources = context.getResources();

            int dropDownSize = resources.getDimensionPixelOffset(R.dimen.hashtag_dropdown_size);
            int rowSize = resources.getDimensionPixelOffset(R.dimen.hashtag_row_size);

            int visibleCount = dropDownSize / rowSize;

            if (size > visibleCount) {
                size = visibleCount;
            }

            // This uses the same clamp as the offset, with no padding. For example, dropdown 300,
            // row 100 and size 2 give 200; size 9 gives 300.
            return rowSize * size;
        } catch (Exception e) {
        }

        return 0;
    }

    public static int getHashtagDropDownTranslationY(TextView editText) {
        int height = 0;
        try {
            int cursorPos = editText.getSelectionStart();

            Layout layout = editText.getLayout();
            int line = layout.getLineForOffset(cursorPos);
            int baseline = layout.getLineBaseline(line);
            int ascent = layout.getLineAscent(line);

            int[] location = new int[2];
            editText.getLocationOnScreen(location);

            Point point = new Point();
            point.x = (int) layout.getPrimaryHorizontal(cursorPos);
            // Ascent is negative, so baseline plus ascent is the top of the caret's line inside
            // the layout. Adding the view's screen y and subtracting its scroll gives a screen
            // position. For example, baseline 40, ascent -30, screen y 500 and scroll 0 give 510.
            point.y = baseline + ascent + location[1] - editText.getScrollY();

            // If the layout is not ready yet (null), the exception is caught and 0 is returned.
            height = point.y;
        } catch (Exception e) {
        }
        return height;
    }

    public static String getNameByAction(Context context, Hashtag hashtag) {
        String name = "";
        if (hashtag != null) {
            // ACTION_CREATE means adding a new hashtag
            if (hashtag.getAction() == Hashtag.ACTION_CREATE) {
                // For a hashtag being created with name "abc", this returns the add string
                // followed by "abc" in quotes. With no name it returns just the add string. Other
                // actions return the name or an empty string, and a null hashtag gives an empty
                // string.
                name = (Utilities.isNotEmpty(hashtag.getName())) ? (context.getString(R.string.add) + " \"" + hashtag.getName() + "\"") : context.getString(R.string.add);
            } else {
                if (Utilities.isNotEmpty(hashtag.getName())) {
                    name = hashtag.getName();
                }
            }
        }
        return name;
    }

    //endregion
}
