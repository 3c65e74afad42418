/*
 * Binds a list of StoryPreview items to horizontal RecyclerView rows in one of three layouts
 * picked by the adapter-wide style: small circles with the publisher's picture and name, small
 * circles with the story's own picture, or large rounded cards with the story picture and a small
 * publisher avatar. Because getItemViewType returns that one style for every position, every row
 * in an adapter uses the same holder class. Each bind loads images through the shared Picasso
 * instance and picks drawables and text colours from the theme mode read at bind time. It also
 * wires a row tap to clickOnStory, which opens either the story camera or the story viewer over
 * storiesPreviews.
 */
package com.dalvenia.android.stories;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

/**
 * The Context given to the constructor must be an Activity, because clickOnStory casts it to one
 * to open the camera or the viewer; any other Context fails with ClassCastException on the first
 * tap.
 */
public class StoryHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values double as RecyclerView view types: getItemViewType returns them and both switch
     * statements match on them. Any other value falls to the mini publisher layout when holders
     * are created.
     */
    public static final int STYLE_MINI_PUBLISHER = 0;
    public static final int STYLE_LARGE = 1;
    public static final int STYLE_MINI_STORY = 2;

    /**
     * Edge lengths in dp for the requested bitmap: the mini circle picture and the avatar on large
     * cards. Each is converted with Utilities.dpToPx and used as both width and height together
     * with onlyScaleDown, so smaller sources are not enlarged.
     */
    public static final float PICTURE_SIZE_MINI = 58f;
    public static final float PICTURE_SIZE_LARGE_PUBLISHER = 31f;

    /**
     * Every row's click listener shares this one field, so a tap on any item blocks taps on all
     * other items for the next second, not only repeats on the same row.
     */
    private long last_click_time = 0;
    /**
     * Read on every holder creation and type lookup. Set it through setStyle before the list is
     * laid out, because rows already on screen keep their layout until they are rebound.
     */
    private int style = STYLE_LARGE;
    private Context context;
    /**
     * Built once in the constructor with the border colour for the theme mode at that moment, so a
     * later theme change does not show until a new adapter is made. Only the large card picture
     * uses it.
     */
    private Transformation transformationFull = null;
    private Resources res;
    /**
     * When non-null, large-style story picture requests carry this tag, so Picasso's tag-based
     * pause, resume and cancel calls can act on them; other image requests in this adapter are
     * never tagged.
     */
    private String picassoTag = null;
    /**
     * Source of the rows: one item per row, and its size is the row count.
     */
    private ArrayList<StoryPreview> data;
    /**
     * Passed whole to the story viewer on a tap, together with the parent position stored on the
     * tapped item rather than the adapter position.
     */
    private ArrayList<StoriesPreview> storiesPreviews;
    /**
     * Forwarded unchanged to StoriesUtilities.openStories; it stays -1 unless setCalledFrom is
     * called.
     */
    private int calledFrom = -1;

    /**
     * Both lists are kept by reference, so changes the caller makes to them appear after a notify
     * call. data must be non-null because getItemCount reads its size.
     */
    public StoryHorizontalAdapter(Context context, ArrayList<StoryPreview> data, ArrayList<StoriesPreview> storiesPreviews) {
        this.context = context;
        this.data = data;
        this.storiesPreviews = storiesPreviews;
        this.res = context.getResources();

        // theme mode 2 selects the dark mode resources
        int theme_mode = MySharedPreferences.getThemeMode(context);
        // Corners of 8 dp and a 2 dp border; the border is a faint white in mode 2 and a faint
        // black otherwise.
        transformationFull = new RoundedTransformationBuilder()
                .cornerRadiusDp(8f)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .borderColor(theme_mode == 2 ? this.res.getColor(R.color.white_transparent_15) : this.res.getColor(R.color.black_transparent_05))
                .borderWidth(2f)
                .build();
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setPicassoTag(String picassoTag) {
        this.picassoTag = picassoTag;
    }

    public void setCalledFrom(int calledFrom) {
        this.calledFrom = calledFrom;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case inflates with attachToRoot false because RecyclerView attaches the row itself.
        // The two mini styles share one layout and differ only in how they are bound.
        switch (style) {
            case STYLE_MINI_PUBLISHER:
            default: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.story_mini_horizontal_item_layout, parent, false);
                return new ViewHolderMiniPublisher(view);
            }
            case STYLE_MINI_STORY: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.story_mini_horizontal_item_layout, parent, false);
                return new ViewHolderMiniStory(view);
            }
            case STYLE_LARGE: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.story_large_horizontal_item_layout, parent, false);
                return new ViewHolderLarge(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read on every bind so that recycled rows pick up the current theme mode for drawables
        // and text colours.
        int theme_mode = MySharedPreferences.getThemeMode(context);

        // A null item, story or publisher is replaced with an empty object, so the code below
        // needs no null checks. The final copies exist because the anonymous click listener can
        // only capture effectively final locals, and these variables are reassigned.
        StoryPreview storyPreview = getItem(position);
        if (storyPreview == null) storyPreview = new StoryPreview();
        final StoryPreview finalStoryPreview = storyPreview;

        Story story = finalStoryPreview.getStory();
        if (story == null) story = new Story();
        final Story finalStory = story;

        MiniUser publisher = story.getPublisher();
        if (publisher == null) publisher = new MiniUser();
        final MiniUser finalPublisher = publisher;

        // Switches on the holder's own view type, which equals style, so each cast below matches
        // the holder made in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case STYLE_MINI_PUBLISHER: {
                ViewHolderMiniPublisher view_holder = (ViewHolderMiniPublisher) holder;

                // A new listener is set on every bind, so a recycled row opens the story it shows
                // now rather than the one it was first bound to.
                view_holder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ignore repeated taps within one second
                        long current_time = System.currentTimeMillis();
                        // Example: if the last tap was at t=5000 ms, a tap at 5800 is dropped and
                        // a tap at 6001 goes through. The first tap always passes because the
                        // field starts at 0.
                        if (current_time - last_click_time > 1000) {
                            last_click_time = current_time;
                            clickOnStory(finalStory, finalStoryPreview.getParentPosition());
                        }
                    }
                });

                // Only stories with action 1 get the ring. The ring is grey when getIsSeen returns
                // 1 or Dalvenia.isStorySeenLocal reports the id, and gradient otherwise. INVISIBLE
                // rather than GONE keeps the row the same size.
                if (finalStory.getAction() == 1) {
                    view_holder.border.setVisibility(View.VISIBLE);
                    if (finalStory.getIsSeen() == 1 || Dalvenia.isStorySeenLocal(finalStory.getId())) {
                        view_holder.border.setBackgroundResource(theme_mode == 2 ? R.drawable.circle_big_transparent_color_stroke_off_color_dark_mode : R.drawable.circle_big_transparent_color_stroke_off_color);
                    } else {
                        view_holder.border.setBackgroundResource(R.drawable.circle_big_transparent_color_stroke_gradient_color);
                    }
                } else view_holder.border.setVisibility(View.INVISIBLE);

                // The overlay shows only for the new-story entry. Both branches set visibility
                // because a recycled holder may have shown the other kind before.
                if (finalStory.getAction() == Story.STORY_ACTION_NEW_STORY) {
                    view_holder.actionLayout.setVisibility(View.VISIBLE);
                    view_holder.actionLayout.setBackgroundResource(theme_mode == 2 ? R.drawable.circle_dark_mode_color : R.drawable.circle_white_color);
                } else {
                    view_holder.actionLayout.setVisibility(View.INVISIBLE);
                }

                // Mini publisher rows show the publisher's picture, not the story's.
                if (finalPublisher.getMedia() != null) {
                    Media media = finalPublisher.getMedia();
                    // getMediaUrl returns the URL along with a flag. When the flag is false,
                    // Picasso is told to skip both its memory cache and its disk cache, so the
                    // image is loaded again over the network.
                    ImageCache media_url = ImageUtilities.getMediaUrl(context, media);
                    RequestCreator request_creator = Dalvenia.picasso
                            .load(media_url.getUrl())
                            .resize(Utilities.dpToPx(context, PICTURE_SIZE_MINI), Utilities.dpToPx(context, PICTURE_SIZE_MINI))
                            .onlyScaleDown()
                            .centerCrop()
                            .placeholder(theme_mode == 2 ? R.drawable.place_holder_story_circle_dark_mode : R.drawable.place_holder_story_circle)
                            .error(theme_mode == 2 ? R.drawable.place_holder_story_circle_dark_mode : R.drawable.place_holder_story_circle);
                    if (media_url.getFromCache() == false) {
                        request_creator = request_creator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                    }

                    request_creator.into(view_holder.picture);
                } else {
                    // With no media, the placeholder drawable is set directly and no Picasso
                    // request is made.
                    view_holder.picture.setImageResource(theme_mode == 2 ? R.drawable.place_holder_story_circle_dark_mode : R.drawable.place_holder_story_circle);
                }

                // Shows the new-story label for that action and the publisher's name otherwise, in
                // the theme's text colour.
                view_holder.name.setText(getNameByAction(context, finalStory.getAction(), finalPublisher));
                view_holder.name.setTextColor(Utilities.getThemeColorByMode(context, theme_mode, 2));

            } break;
            // Same as the mini publisher case, except that the picture comes from the story's own
            // media and the name label is hidden.
            case STYLE_MINI_STORY: {
                ViewHolderMiniStory view_holder = (ViewHolderMiniStory) holder;

                view_holder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ignore repeated taps within one second
                        long current_time = System.currentTimeMillis();
                        if (current_time - last_click_time > 1000) {
                            last_click_time = current_time;
                            clickOnStory(finalStory, finalStoryPreview.getParentPosition());
                        }
                    }
                });

                if (finalStory.getAction() == 1) {
                    view_holder.border.setVisibility(View.VISIBLE);
                    if (finalStory.getIsSeen() == 1 || Dalvenia.isStorySeenLocal(finalStory.getId())) {
                        view_holder.border.setBackgroundResource(theme_mode == 2 ? R.drawable.circle_big_transparent_color_stroke_off_color_dark_mode : R.drawable.circle_big_transparent_color_stroke_off_color);
                    } else {
                        view_holder.border.setBackgroundResource(R.drawable.circle_big_transparent_color_stroke_gradient_color);
                    }
                } else view_holder.border.setVisibility(View.INVISIBLE);

                if (finalStory.getAction() == Story.STORY_ACTION_NEW_STORY) {
                    view_holder.actionLayout.setVisibility(View.VISIBLE);
                    view_holder.actionLayout.setBackgroundResource(theme_mode == 2 ? R.drawable.circle_dark_mode_color : R.drawable.circle_white_color);
                } else {
                    view_holder.actionLayout.setVisibility(View.INVISIBLE);
                }

                if (finalStory.getMedia() != null) {
                    Media media = finalStory.getMedia();
                    ImageCache media_url = ImageUtilities.getMediaUrl(context, media);
                    RequestCreator request_creator = Dalvenia.picasso
                            .load(media_url.getUrl())
                            .resize(Utilities.dpToPx(context, PICTURE_SIZE_MINI), Utilities.dpToPx(context, PICTURE_SIZE_MINI))
                            .onlyScaleDown()
                            .centerCrop()
                            .placeholder(theme_mode == 2 ? R.drawable.place_holder_story_circle_dark_mode : R.drawable.place_holder_story_circle)
                            .error(theme_mode == 2 ? R.drawable.place_holder_story_circle_dark_mode : R.drawable.place_holder_story_circle);
                    if (media_url.getFromCache() == false) {
                        request_creator = request_creator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                    }

                    request_creator.into(view_holder.picture);
                } else {
                    view_holder.picture.setImageResource(theme_mode == 2 ? R.drawable.place_holder_story_circle_dark_mode : R.drawable.place_holder_story_circle);
                }

                // GONE takes the label out of the layout, because this style reuses the layout
                // that includes a name view.
                view_holder.name.setVisibility(View.GONE);
            } break;
            // Large cards show a story picture that fit() sizes to the view with the rounded
            // transformation, a seen-state ring around the small publisher avatar, and a title and
            // text that are empty for every action but new story.
            case STYLE_LARGE: {
                ViewHolderLarge view_holder = (ViewHolderLarge) holder;

                view_holder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ignore repeated taps within one second
                        long current_time = System.currentTimeMillis();
                        if (current_time - last_click_time > 1000) {
                            last_click_time = current_time;
                            clickOnStory(finalStory, finalStoryPreview.getParentPosition());
                        }
                    }
                });

                if (finalStory.getMedia() != null) {
                    Media media = finalStory.getMedia();
                    ImageCache media_url = ImageUtilities.getMediaUrl(context, media);
                    // fit() waits until the ImageView has been measured and cannot be combined
                    // with resize. The placeholder and error drawables depend on the action, so
                    // the new-story card gets its own image.
                    RequestCreator request_creator = Dalvenia.picasso
                            .load(media_url.getUrl())
                            .fit()
                            .transform(transformationFull)
                            .centerCrop()
                            .placeholder(getPlaceholderByAction(finalStory.getAction(), theme_mode))
                            .error(getPlaceholderByAction(finalStory.getAction(), theme_mode));
                    if (media_url.getFromCache() == false) {
                        request_creator = request_creator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                    }
                    if (picassoTag != null) {
                        request_creator.tag(picassoTag);
                    }

                    request_creator.into(view_holder.picture);
                } else {
                    view_holder.picture.setImageResource(getPlaceholderByAction(finalStory.getAction(), theme_mode));
                }

                // Unlike in the mini styles, this ring is always visible and does not depend on
                // the action; it uses the small ring drawables.
                if (finalStory.getIsSeen() == 1 || Dalvenia.isStorySeenLocal(finalStory.getId())) {
                    view_holder.border.setBackgroundResource(theme_mode == 2 ? R.drawable.circle_small_transparent_color_stroke_off_color_dark_mode : R.drawable.circle_small_transparent_color_stroke_off_color);
                } else {
                    view_holder.border.setBackgroundResource(R.drawable.circle_small_transparent_color_stroke_gradient_color);
                }

                if (finalPublisher.getMedia() != null) {
                    Media media = finalPublisher.getMedia();
                    ImageCache media_url = ImageUtilities.getMediaUrl(context, media);
                    RequestCreator request_creator = Dalvenia.picasso
                            .load(media_url.getUrl())
                            .resize(Utilities.dpToPx(context, PICTURE_SIZE_LARGE_PUBLISHER), Utilities.dpToPx(context, PICTURE_SIZE_LARGE_PUBLISHER))
                            .onlyScaleDown()
                            .centerCrop()
                            .placeholder(theme_mode == 2 ? R.drawable.place_holder_user_dark_mode : R.drawable.place_holder_user)
                            .error(theme_mode == 2 ? R.drawable.place_holder_user_dark_mode : R.drawable.place_holder_user);
                    if (media_url.getFromCache() == false) {
                        request_creator = request_creator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
                    }

                    request_creator.into(view_holder.circularPicture);
                } else {
                    view_holder.circularPicture.setImageResource(theme_mode == 2 ? R.drawable.place_holder_user_dark_mode : R.drawable.place_holder_user);
                }

                // For other actions the empty strings clear any text left from a recycled card.
                view_holder.title.setText(getTitleByAction(context, finalStory.getAction()));
                view_holder.title.setTextColor(Utilities.getThemeColorByMode(context, theme_mode, 2));
                view_holder.text.setText(getTextByAction(context, finalStory.getAction()));
                view_holder.text.setTextColor(Utilities.getThemeColorByMode(context, theme_mode, 2));
            } break;
        }
    }

    /**
     * Returns the localized story label for the new-story action. Every other action falls through
     * to Utilities.getFullName, called with the publisher's first name and null as the second
     * argument.
     */
    public String getNameByAction(Context context, int action, MiniUser publisher) {
        switch (action) {
            case Story.STORY_ACTION_NEW_STORY: {
                return context.getString(R.string.story);
            }
        }

        return Utilities.getFullName(context, publisher.getFirstName(), null);
    }

    /**
     * This method and getTextByAction both return an empty string for any action except new story,
     * so large cards for ordinary stories show no title or text.
     */
    public String getTitleByAction(Context context, int action) {
        switch (action) {
            case Story.STORY_ACTION_NEW_STORY: {
                return context.getString(R.string.plus_sign);
            }
            default: {
                return "";
            }
        }
    }

    public String getTextByAction(Context context, int action) {
        switch (action) {
            case Story.STORY_ACTION_NEW_STORY: {
                return context.getString(R.string.create_new_story);
            }
            default: {
                return "";
            }
        }
    }

    /**
     * A null story is ignored. The new-story entry opens the camera; any other story opens the
     * viewer with calledFrom, the whole storiesPreviews list and the given position. The bind code
     * passes StoryPreview.getParentPosition as that position, so it is -1 when never set.
     */
    public void clickOnStory(Story story, int position) {
        if (story == null) return;

        if (story.getAction() == Story.STORY_ACTION_NEW_STORY) {
            StoriesUtilities.openStoryCamera((Activity) context);
        } else {
            StoriesUtilities.openStories((Activity) context, calledFrom, storiesPreviews, position);
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from data alone; storiesPreviews can have a different length.
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so RecyclerView keeps holders of only one kind for
        // each style.
        return style;
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside data and can return null entries,
     * which onBindViewHolder replaces with empty objects.
     */
    public StoryPreview getItem(int position) {
        return data.get(position);
    }

    /**
     * Rectangle placeholders for large cards: a separate one for the new-story card, and mode 2
     * swaps each for its dark variant.
     */
    public int getPlaceholderByAction(int action, int theme_mode) {
        switch (action) {
            case Story.STORY_ACTION_NEW_STORY: {
                return theme_mode == 2 ? R.drawable.place_holder_story_new_rectangle_long_small_dark_mode : R.drawable.place_holder_story_new_rectangle_long_small;
            }
            default: {
                return theme_mode == 2 ? R.drawable.place_holder_story_rectangle_long_small_dark_mode : R.drawable.place_holder_story_rectangle_long_small;
            }
        }
    }

    /**
     * Holder for the mini publisher style. It looks up each view once when the holder is created,
     * so binding does not repeat findViewById calls.
     */
    public class ViewHolderMiniPublisher extends RecyclerView.ViewHolder {

        public RelativeLayout row;
        public RelativeLayout actionLayout;
        public View border;
        public CircleRectView picture;
        public TextView name;

        public ViewHolderMiniPublisher(View v) {
            super(v);

            row = v.findViewById(R.id.row);
            actionLayout = v.findViewById(R.id.actionLayout);
            border = v.findViewById(R.id.border);
            picture = v.findViewById(R.id.picture);
            name = v.findViewById(R.id.name);
        }
    }

    /**
     * Holder for large cards, built from the large layout; picture is a plain ImageView that
     * transformationFull rounds.
     */
    public class ViewHolderLarge extends RecyclerView.ViewHolder {

        public RelativeLayout row;
        public ImageView picture;
        public View border;
        public CircleRectView circularPicture;
        public TextView title;
        public TextView text;

        public ViewHolderLarge(View v) {
            super(v);

            row = v.findViewById(R.id.row);
            picture = v.findViewById(R.id.picture);
            border = v.findViewById(R.id.border);
            circularPicture = v.findViewById(R.id.circularPicture);
            title = v.findViewById(R.id.title);
            text = v.findViewById(R.id.text);
        }
    }

    /**
     * Has the same fields and ids as the mini publisher holder because both inflate the same
     * layout. It is a separate class so the casts in onBindViewHolder match the style.
     */
    public class ViewHolderMiniStory extends RecyclerView.ViewHolder {

        public RelativeLayout row;
        public RelativeLayout actionLayout;
        public View border;
        public CircleRectView picture;
        public TextView name;

        public ViewHolderMiniStory(View v) {
            super(v);

            row = v.findViewById(R.id.row);
            actionLayout = v.findViewById(R.id.actionLayout);
            border = v.findViewById(R.id.border);
            picture = v.findViewById(R.id.picture);
            name = v.findViewById(R.id.name);
        }
    }
}
