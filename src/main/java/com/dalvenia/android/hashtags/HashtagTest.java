/*
 * An activity that tries out the two hashtag views. A read-only text view gets a HashtagHelper
 * whose click callback opens the hashtag view screen, and an autocomplete edit text gets a second
 * helper plus a MultiAdapter for suggestions. The adapter reads the caret position through a
 * callback. When a suggestion is picked, the text span recorded by the adapter's HashtagFilter
 * (start to end) is replaced with the chosen hashtag name and a space.
 */
package com.dalvenia.android.hashtags;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;

public class HashtagTest extends Activity {

    /**
     * Only on API 21 and above, this asks for content transitions, slides the screen in from the
     * bottom and clears the reenter transition. Any exception is swallowed, so older behaviour is
     * kept. It must run before setContentView, because Android rejects requestFeature once content
     * has been added.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Holds the activity itself so the anonymous listeners below can pass it where an Activity or
     * Context is needed, since inside them this is the listener.
     */
    private Activity activity = this;

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig to the base context's resources
        // before the layout is inflated, so the layout's resources are looked up with it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

        setupWindowAnimations();
        setContentView(R.layout.hashtag_test_layout);

        Utilities.handleWindow(activity, activity.getWindow());

        hashtagsText = (TextView) findViewById(R.id.hashtagsText);
        try {
            // Clicking a hashtag in the text view opens the view screen for a new Hashtag built
            // from the clicked text, with -1 as the caller code. Empty tags are ignored.
            hashtagHelperText = HashtagHelper.Creator.create(activity, getResources().getColor(R.color.color_primary), new HashtagHelper.OnHashTagClickListener() {
                @Override
                public void onHashTagClicked(String hashTag) {
                    if (Utilities.isNotEmpty(hashTag)) {
                        HashtagUtilities.openViewHashtag(activity, new Hashtag(hashTag), -1);
                    }
                }
            });
            hashtagHelperText.handle(hashtagsText);
        } catch (Exception e) {
        }
        hashtagsText.setText("שלום לכולם, משתפת לכם את ה #הארון_שלי אשמח ללייקים ולתגובות תהנו #חנות_לדוגמה");

        //edit text
        hashtagsEditText = (HashtagAutoCompleteTextView) findViewById(R.id.hashtagsEditText);

        // A null listener gives the edit text's helper no click action.
        hashtagHelperEditText = HashtagHelper.Creator.create(activity, getResources().getColor(R.color.color_primary), null);
        hashtagHelperEditText.handle(hashtagsEditText);

        final MultiAdapter multiAdapter = new MultiAdapter(activity, null, null);
        // Clicks are handled by the item click listener set below, not by the adapter.
        multiAdapter.setAdapterDealWithOnClick(false);
        multiAdapter.setTextCursorPositionListener(new MultiAdapter.FilterTextCursorPositionListener() {
            @Override
            public int currentFilterTextCursorPosition() {
                // The adapter gets the caret position of the edit text here. If reading the
                // selection throws, -1 is returned instead.
                try {
                    return hashtagsEditText.getSelectionStart();
                } catch (Exception e) {
                    return -1;
                }
            }
        });
        hashtagsEditText.setAdapter(multiAdapter);

        // The dropdown is as wide as the screen, has a fixed height from resources, and is
        // anchored to the edit text itself.
        hashtagsEditText.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
        hashtagsEditText.setDropDownHeight(getResources().getDimensionPixelOffset(R.dimen.hashtag_dropdown_size));

        hashtagsEditText.setDropDownAnchor(hashtagsEditText.getId());

        hashtagsEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    //get data
                    MultiObject multiObject = (MultiObject) parent.getItemAtPosition(position);
                    // data type 8 is a hashtag
                    if (multiObject != null && multiObject.getDataType() == 8) {
                        Hashtag hashtag = (Hashtag) multiObject.getObject();
                        if (hashtag != null && Utilities.isNotEmpty(hashtag.getName())) {
                            //remove gray text
                            hashtagsEditText.clearComposingText();

                            // The adapter's filter must be a HashtagFilter; a failed cast is
                            // caught below. Its start and end fields choose the span to replace.
                            // For example, with start 4 and end 8, the characters at indexes 4 to
                            // 7 become the name from getReplaceText, followed by a space.
                            HashtagFilter hashtagFilter = (HashtagFilter) multiAdapter.getFilter();

                            //add replace text
                            hashtagsEditText.getText().replace(hashtagFilter.start, hashtagFilter.end, HashtagUtilities.getReplaceText(hashtag.getName()));
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, such as a bad cast or an out-of-range span, is logged and
                    // the text is left as it was.
                    Utilities.logCat("onItemClick", e);
                }
            }
        });

    }

    //endregion

    //region Views

    private TextView hashtagsText;
    private HashtagAutoCompleteTextView hashtagsEditText;

    //endregion

    //region Objects

    private HashtagHelper hashtagHelperText;
    private HashtagHelper hashtagHelperEditText;

    //endregion
}
