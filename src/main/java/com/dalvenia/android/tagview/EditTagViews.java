/*
 * Shows a fixed image with a TagLayout over it in create mode, seeds the layout with two sample
 * hashtag tags, and connects the layout's callbacks to the rest of the app. A long press on empty
 * space reaches startAddTag, which stores the touch point and opens the hashtag picker.
 * onActivityResult then turns the picked Hashtag into a Tag at that stored point. A quick tap on a
 * tag reaches clickOnTagModeCreate, which shows a delete dialog. The dialog's answer comes back
 * through ExpandHandler and ends in deleteTagView. Changes to the layout are posted to a Handler
 * rather than made inline.
 */
package com.dalvenia.android.tagview;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Slide;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.hashtags.HashtagUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.Media;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EditTagViews extends Activity implements TagLayout.TagLayoutInterface {

    /**
     * Kept as a field so the anonymous Runnables and the static handler can be given the activity
     * directly.
     */
    private Activity activity = this;
    private TagLayout tagLayout;
    private ImageView image;
    /**
     * Point picked by startAddTag and held until the picker returns. -1 means no add is pending,
     * which Tag.isValid rejects, so an unpaired result adds nothing.
     */
    private int addItemX = -1;
    private int addItemY = -1;
    /**
     * Receives the delete dialog's result. It is created at the end of onCreate, so
     * clickOnTagModeCreate relies on onCreate having finished.
     */
    private ExpandHandler expandHandler = null;

    private void setupWindowAnimations() {
        // Content transitions exist only from Lollipop on; any failure is swallowed and the
        // default window animation stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            try {
                Slide transition = Utilities.getSlideForActivity(Gravity.BOTTOM);
                // requestFeature must run before setContentView, which is why onCreate calls this
                // method before inflating the layout.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(transition);
                getWindow().setReenterTransition(null);
            } catch (Exception ignored) {
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the app's configuration to the base resources before inflation, so the layout
        // and strings load under it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        setupWindowAnimations();
        setContentView(R.layout.edit_tag_views_layout);

        Utilities.handleWindow(activity, getWindow());

        image = findViewById(R.id.image);
        // fit() waits until the ImageView has a size, and centerCrop fills that size while keeping
        // the aspect ratio.
        Dalvenia.picasso.load("https://i.pinimg.com/564x/30/c2/ce/30c2ce4a32170c5e4a3243e4dedd54ca.jpg").centerCrop().fit().into(image);

        tagLayout = findViewById(R.id.tagLayout);
        tagLayout.setTagLayoutInterface(this);
        tagLayout.setActivity(activity);
        // MODE_CREATE makes TagLayout attach its touch listener; in its default view mode it
        // ignores touches.
        tagLayout.setMode(activity, TagLayout.MODE_CREATE);

        // Sample tags. x and y become each tag view's left and top margins, in pixels, inside the
        // layout.
        ArrayList<Tag> tagArrayList = new ArrayList<>();
        tagArrayList.add(new Tag()
                .setX(250)
                .setY(300)
                .setType(Tag.TYPE_HASHTAG)
                .setStyle(Tag.STYLE_DARK)
                .setObject(new Hashtag()
                        .setName("zara")
                        .setId(1052)
                        .setMedia(new Media()
                                .setUrl("https://storage.example/brands/Zara.png")
                                .setLastUpdated("1577055023450.0")
                        )
                )
        );
        tagArrayList.add(new Tag()
                .setX(450)
                .setY(700)
                .setType(Tag.TYPE_HASHTAG)
                .setStyle(Tag.STYLE_LIGHT)
                .setObject(new Hashtag()
                        .setName("asos")
                        .setId(1031)
                        .setMedia(new Media()
                                .setUrl("https://storage.example/brands/Asos.png")
                                .setLastUpdated("1577055011430.0")
                        )
                )
        );
        // Deferred with post so the tags are added after onCreate returns, because addItem places
        // and clamps tags against the layout's height.
        tagLayout.post(
                new Runnable() {
                    public void run() {
                        addTagsView(tagArrayList, 0);
                    }
                }
        );

        expandHandler = new ExpandHandler(activity);
    }

    //********************************************************************************************************************************************************************************
    //Actions on tagLayout

    public void addTagsView(ArrayList<Tag> tagArrayList, long delay) {
        // A null or empty list does nothing. Each tag is checked with Tag.isValid, and an invalid
        // one is skipped without stopping the loop.
        if (tagArrayList != null && tagArrayList.size() > 0) {
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            for (int i = 0; i < tagArrayList.size(); i++) {
                                Tag tag = tagArrayList.get(i);
                                if (Tag.isValid(tag)) {
                                    // Seeded tags appear at full size with no pop animation,
                                    // unlike tags the user adds.
                                    tagLayout.addItem(tag, false, TagLayout.FULL_SIZE);
                                }
                            }
                        }
                    },
                    delay);
        }//tags added here are not animated
    }

    /**
     * Adds one user-picked tag with the pop animation, which grows from MEDIUM_SIZE (0.7) and
     * overshoots to full size.
     */
    public void addTagView(Tag tag) {
        new Handler().post(
                new Runnable() {
                    public void run() {
                        if (tagLayout != null)
                            if (Tag.isValid(tag)) {
                                tagLayout.addItem(tag, true, TagLayout.MEDIUM_SIZE);
                            }
                    }
                }
        );
    }

    /**
     * The index is a child position in tagLayout, as given by indexOfChild. Removal is posted so
     * it runs after the dialog callback returns.
     */
    public void deleteTagView(final int tagViewIndex) {
        new Handler().post(
                new Runnable() {
                    public void run() {
                        if (tagLayout != null)
                            tagLayout.removeItem(tagViewIndex);
                    }
                }
        );
    }

    //********************************************************************************************************************************************************************************
    //Process on TagLayout

    @Override
    public void startAddTag(int x, int y) {
        // Saved for onActivityResult, because the picker's result arrives without a position.
        addItemX = x;
        addItemY = y;

        Utilities.logCat("startAddTag addItemX: " + addItemX);
        Utilities.logCat("startAddTag addItemY: " + addItemY);

        HashtagUtilities.openHashtags(activity, 2);
    }

    @Override
    public void clickOnTagModeCreate(Tag tag, int indexOfChild) {
        // For a hashtag tag, builds a light-gray header that names the tag when it has a name,
        // followed by a delete row with key code 32, the code ExpandHandler acts on.
        if (tag != null) {
            try {
                ArrayList<ExpandObject> arrayList = new ArrayList<>();
                String tagName = null;

                // Only hashtag tags get entries; any other type leaves the list empty, so no
                // dialog is shown.
                switch (tag.getType()) {
                    case Tag.TYPE_HASHTAG:
                        Hashtag hashtag = (Hashtag) tag.getObject();
                        if (Hashtag.isValid(hashtag)) {
                            tagName = hashtag.getName();
                        }
                        if (Utilities.isNotEmpty(tagName)) {
                            arrayList.add(new ExpandObject(activity.getString(R.string.delete_tag_first) + tagName + activity.getString(R.string.delete_tag_second) + "?", 0, R.color.light_gray, false));
                        } else {
                            arrayList.add(new ExpandObject(activity.getString(R.string.delete_tag), 0, R.color.light_gray, false));
                        }

                        arrayList.add(new ExpandObject(getString(R.string.delete), 32));
                        break;
                }

                if (arrayList.size() > 0) {
                    // The child index is handed to the dialog with expandHandler; ExpandHandler
                    // reads back a keyID and uses it as the index to remove.
                    Utilities.expandDialog(activity, expandHandler, arrayList, indexOfChild, Gravity.CENTER);
                }
            } catch (Exception ignored) {
            }
        }
    }

    //********************************************************************************************************************************************************************************
    //Process Event

    private static class ExpandHandler extends Handler {
        /**
         * Weak, so a pending message does not keep a finished activity in memory.
         */
        private final WeakReference<Activity> activity;

        public ExpandHandler(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    Activity activity = this.activity.get();
                    // Missing keys default to -1, which matches no case.
                    int keyCode = bundle.getInt("keyCode", -1);
                    int keyID = bundle.getInt("keyID", -1);

                    switch (keyCode) {
                        // 32 is the key code given to the delete row in clickOnTagModeCreate.
                        case 32:
                            // If the activity has been collected, or is not an EditTagViews, the
                            // call throws and the exception is swallowed.
                            try {
                                ((EditTagViews) activity).deleteTagView(keyID);
                            } catch (Exception ignored) {
                            }
                            break;
                    }
                }
            }
        }
    }

    //********************************************************************************************************************************************************************************
    //Process on Activity

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result of the hashtag picker, with the picked Hashtag in the "extraHashtag" extra.
            case 2500:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (data != null) {
                            try {
                                Hashtag hashtag = data.getParcelableExtra("extraHashtag");
                                if (Hashtag.isValid(hashtag)) {
                                    // Placed at the point stored by startAddTag, in dark style.
                                    addTagView(
                                            new Tag()
                                                    .setX(addItemX)
                                                    .setY(addItemY)
                                                    .setType(Tag.TYPE_HASHTAG)
                                                    .setStyle(Tag.STYLE_DARK)
                                                    .setObject(hashtag)
                                    );
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        break;
                }
                // Reset for every result code, including a cancel, so a later result cannot reuse
                // an old point.
                addItemX = -1;
                addItemY = -1;
                break;
        }
    }
}
