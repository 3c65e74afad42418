/*
 * Shows each publisher's stories as one full-screen page of a RecyclerView and plays them with a
 * StoriesProgressView on each page. Which page is current comes from the host listener's tab
 * position. The progress callbacks move that page's start position in the shared data list and
 * redraw it through the view holder kept for that position. Like and follow taps update local
 * state first (Dalvenia.storiesLikes, FollowUtilities), redraw, and then post the change from a
 * background AsyncTask. Choices in the "more" and unfollow dialogs come back as keyCode messages
 * to a weakly referenced Handler. The host must set the listener: without it the tab position
 * reads 0 and every navigation call does nothing.
 */
package com.dalvenia.android.stories;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.comments.CommentsUtilities;
import com.dalvenia.android.follow.Follow;
import com.dalvenia.android.follow.FollowUtilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Statistics;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every bound page registers this adapter as its StoriesListener, so onNext, onPrev and onComplete
 * act on the page at the current tab position, whichever page's progress bar fired them.
 */
public class StoriesFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StoriesProgressView.StoriesListener {
    private Context context;
    private Activity activity;
    private Fragment fragment;
    /**
     * Shared with the caller and changed in place: start positions and story like values are
     * written back into these same StoriesData objects.
     */
    private ArrayList<StoriesData> data;
    private Resources res;
    /**
     * Filled on every bind and keyed by adapter position. Progress callbacks, pause and resume
     * calls and dialog results reach a page's views only through this map, using the tab position
     * as the key.
     */
    private HashMap<Integer, ViewHolderDefault> viewHolderHashMap=new HashMap<Integer, ViewHolderDefault>();
    private Transformation transformationFull;
    /**
     * Picasso holds a Target only weakly, so each Target created in updateUiByStory is kept here
     * until its own load or failure callback removes it.
     */
    private final List<Target> targets = new ArrayList<Target>();
    private ExpandHandler expandHandler=null;
    /**
     * Fade time in milliseconds for hiding and showing the overlay bars while a finger is down on
     * the tap zones.
     */
    public static final long ANIMATION_DURATION=500;
    public static final long NO_ANIMATION_DURATION=0;
    /**
     * A touch held longer than this many milliseconds counts as a hold to pause rather than a tap,
     * so it does not trigger skip or reverse.
     */
    public static final long LIMIT_PRESS=500;
    /**
     * Tension 4 gives the like icon's pop from 0.2x a clear overshoot past full size before it
     * settles.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
    /**
     * Size in dp that publisher avatars are resized down to before they are drawn into the
     * circular view.
     */
    public static final float PICTURE_SIZE_PUBLISHER=40;
    public static final int STYLE_DEFAULT=0;
    /**
     * Never reassigned, so every position reports view type STYLE_DEFAULT and onBindViewHolder
     * always takes its one branch.
     */
    private int style=STYLE_DEFAULT;

    /**
     * Time of the last ACTION_DOWN on a tap zone. ACTION_UP compares against it to tell a hold
     * from a tap.
     */
    private long pressTime=0;
    /**
     * One debounce time shared by all follow buttons on all pages.
     */
    private long lastClickTime=0;
    /**
     * Tab whose stories were last started. The starting value of -1 matches no tab, so the first
     * startStories call goes through. A repeat call for the same tab is ignored until the host
     * changes this field.
     */
    private int startStoriesTabPosition =-1;
    private StoriesFragmentAdapter.StoriesFragmentAdapterListener storiesFragmentAdapterListener =null;

    public StoriesFragmentAdapter(Activity activity, Fragment fragment, Context context, ArrayList<StoriesData> data) {
        super();
        this.activity=activity;
        this.fragment=fragment;
        this.context=context;
        this.data=data;

        res=context.getResources();
        // Rounded-corner transformation with a 12 dp radius and center crop.
        transformationFull=new RoundedTransformationBuilder()
                .cornerRadiusDp(12)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        // The handler takes the adapter as its dialog callback target, so the menus built later
        // can dispatch back here.
        this.expandHandler=new ExpandHandler(this);
    }

    /**
     * Lets the host reset the guard in startStories, for example to -1, so that the same tab can
     * be started again.
     */
    public void setStartStoriesTabPosition(int startStoriesTabPosition) {
        this.startStoriesTabPosition = startStoriesTabPosition;
    }

    /**
     * The host owns the pager. It reports the current tab and carries out tab switches, closing,
     * profile navigation and story status changes. Each wrapper method in the adapter does
     * nothing, or returns 0, when no listener is set.
     */
    public interface StoriesFragmentAdapterListener{
        void setCurrentItemLocal(int which);
        void finishStories();
        void moveToViewProfile();
        void launchSetStoryStatusTask(Context context, Story currentStory, int type);
        int getTabPosition();
    }

    public StoriesFragmentAdapter setStoriesFragmentAdapterListener(StoriesFragmentAdapter.StoriesFragmentAdapterListener storiesFragmentAdapterListener) {
        this.storiesFragmentAdapterListener = storiesFragmentAdapterListener;
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses the same stories layout, whatever the requested view type.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stories_item_layout, parent, false);
        return new ViewHolderDefault(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Throws from ArrayList.get if position is outside data; getItemCount guards this in
        // normal RecyclerView use.
        final StoriesData storiesData=getItem(position);
        if(holder.getItemViewType()==STYLE_DEFAULT){
            final ViewHolderDefault viewHolderDefault=(ViewHolderDefault)holder;
            // Remembers this holder as the views for this position, replacing any holder stored
            // earlier for the same position.
            viewHolderHashMap.put(position, viewHolderDefault);

            ArrayList<Story> outerStories=storiesData.getStories();
            if(outerStories==null){
                outerStories=new ArrayList<Story>();
            }

            MiniUser outerPublisher=storiesData.getPublisher();
            if(outerPublisher==null){
                outerPublisher=new MiniUser();
            }

            // A tap on the reverse zone steps back one story. Whether the click fires at all
            // depends on onTouchLocal's return value for the same gesture.
            viewHolderDefault.reverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(viewHolderDefault.storiesProgressView!=null) {
                        viewHolderDefault.storiesProgressView.reverse();
                    }
                }
            });
            // Reverse and skip share onTouchLocal. Touching pauses playback and fades the bars. A
            // release that comes after a long hold swallows the click.
            viewHolderDefault.reverse.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    return onTouchLocal(viewHolderDefault,v, event);
                }
            });
            viewHolderDefault.skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(viewHolderDefault.storiesProgressView!=null) {
                        viewHolderDefault.storiesProgressView.skip();
                    }
                }
            });
            viewHolderDefault.skip.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    return onTouchLocal(viewHolderDefault,v, event);
                }
            });

            // One duration for each story of this page, in list order. The progress view gets one
            // segment per entry.
            final long[] durations = StoriesUtilities.getDurations(outerStories);
            viewHolderDefault.storiesProgressView.setStoriesCountWithDurations(durations);
            // Connects this page's progress view to the adapter's onNext, onPrev and onComplete.
            viewHolderDefault.storiesProgressView.setStoriesListener(StoriesFragmentAdapter.this);

            viewHolderDefault.backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishStories();
                }
            });
            viewHolderDefault.bottomInnerTopTopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(storiesFragmentAdapterListener!=null){
                        storiesFragmentAdapterListener.moveToViewProfile();
                    }
                }
            });

            // The publisher name may take the screen width minus 160 dp (STYLE_DEFAULT is 0). On a
            // 1080 px screen at density 3, that is 1080 - 480 = 600 px.
            viewHolderDefault.title.setMaxWidth(Utilities.getWidthPx(context)-Utilities.dpToPx(context,STYLE_DEFAULT+160f));

            // The "write comment" text, the comment count and the comment area all open comments
            // for the story now shown on this page, and all pause playback first.
            viewHolderDefault.writeComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComments(viewHolderDefault,activity,getCurrentStory(storiesData));
                }
            });
            viewHolderDefault.numOfComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComments(viewHolderDefault,activity,getCurrentStory(storiesData));
                }
            });
            viewHolderDefault.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComments(viewHolderDefault,activity,getCurrentStory(storiesData));
                }
            });

            // The like tap runs the animated path of updateLike. Any exception, such as a missing
            // story, is swallowed.
            viewHolderDefault.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        final Story story=getCurrentStory(storiesData);
                        // A story whose id is -1 is ignored.
                        if(story.getId()!=-1){

                            updateLike(story,storiesData,position,viewHolderDefault,true);
                        }
                    }catch(Exception e){

                    }
                }
            });
            // Builds the "more" menu from the current story's permission. Errors are swallowed.
            viewHolderDefault.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Story story=getCurrentStory(storiesData);
                        onMoreClick(activity,story,viewHolderDefault);
                    } catch (Exception e) {
                        
                    }
                }
            });

            // First draw loads the image straight into the view (start false), so binding by
            // itself neither pauses playback nor marks the story as seen.
            updateUiByStory(viewHolderDefault,getCurrentStory(storiesData),false);
            // Playback starts at bind time only for a page whose StoriesData has startStories set
            // to 1. Other pages start through onPageSelectedLocal.
            if(storiesData.getStartStories()==1){
                startStories(viewHolderDefault,getCurrentStory(storiesData));
            }

            // Each of the four corner views gets a white corner drawable recolored to black, which
            // rounds the page edges against a black frame.
            viewHolderDefault.cornerTopLeft.setBackground(
                    IconColorChanger.convertBitmapToDrawable(context,
                            IconColorChanger.getBitmapByColor(
                                    context.getResources().getColor(R.color.black),
                                    context, R.drawable.corner_top_left_white_radius_large)));
            viewHolderDefault.cornerTopRight.setBackground(
                    IconColorChanger.convertBitmapToDrawable(context,
                            IconColorChanger.getBitmapByColor(
                                    context.getResources().getColor(R.color.black),
                                    context, R.drawable.corner_top_right_white_radius_large)));
            viewHolderDefault.cornerBottomRight.setBackground(
                    IconColorChanger.convertBitmapToDrawable(context,
                            IconColorChanger.getBitmapByColor(
                                    context.getResources().getColor(R.color.black),
                                    context, R.drawable.corner_bottom_right_white_radius_large)));
            viewHolderDefault.cornerBottomLeft.setBackground(
                    IconColorChanger.convertBitmapToDrawable(context,
                            IconColorChanger.getBitmapByColor(
                                    context.getResources().getColor(R.color.black),
                                    context, R.drawable.corner_bottom_left_white_radius_large)));
        }
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if(data!=null){
            return data.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position){
        // The same value for every position, because style is never changed.
        return style;
    }

    public StoriesData getItem(int position) {
        return data.get(position);
    }

    /**
     * The current page index as the host reports it. Without a listener this is 0.
     */
    public int getTabPosition() {
        if(storiesFragmentAdapterListener!=null){
            return storiesFragmentAdapterListener.getTabPosition();
        }else {
            return 0;
        }
    }

    public void finishStories() {
        if(storiesFragmentAdapterListener!=null){
            storiesFragmentAdapterListener.finishStories();
        }
    }

    public void setCurrentItemLocal(int which) {
        if(storiesFragmentAdapterListener!=null){
            storiesFragmentAdapterListener.setCurrentItemLocal(which);
        }
    }

    /**
     * Only a null element is replaced by an empty StoriesData. An out-of-range tab position throws
     * from getItem.
     */
    public StoriesData getStoriesData(){
        StoriesData storiesData=getItem(getTabPosition());
        if(storiesData==null){
            storiesData=new StoriesData();
        }
        return storiesData;
    }

    /**
     * Passing null means "the page at the current tab position". A missing list, an out-of-range
     * start position or any other exception gives a new empty Story, so callers never receive
     * null.
     */
    public Story getCurrentStory(StoriesData storiesData){
        Story currentStory=null;
        try{
            if(storiesData==null){
                storiesData=getItem(getTabPosition());
            }
            if(storiesData!=null){
                ArrayList<Story> outerStories=storiesData.getStories();
                if(outerStories!=null){
                    // The story shown is the one at the page's start position. For example, a
                    // start position of 2 in a list of 4 gives the third story.
                    currentStory=outerStories.get(storiesData.getStartPosition());
                }
            }
        }catch(Exception e){

        }
        if(currentStory==null){
            currentStory=new Story();
        }
        return currentStory;
    }

    /**
     * Falls back to 0 when the current page cannot be read, so playback then starts from the first
     * story.
     */
    public int getStartPosition(){
        int startPosition=0;
        try{
            StoriesData storiesData=getItem(getTabPosition());
            if(storiesData!=null){
                startPosition=storiesData.getStartPosition();
            }
        }catch(Exception e){

        }
        return startPosition;
    }

    @Override
    public void onNext() {
        int tabPosition=getTabPosition();
        StoriesData storiesData=getItem(tabPosition);
        if(storiesData!=null){
            final ArrayList<Story> outerStories=storiesData.getStories();
            if(outerStories!=null){
                int newStartPosition=storiesData.getStartPosition()+1;
                // With 3 stories and a start position of 2, the new position would be 3, which is
                // not below 3, so nothing changes. onComplete handles the end of the page.
                if(newStartPosition>=outerStories.size()){
                    return;
                }
                storiesData.setStartPosition(newStartPosition);
                // Writes back the same object. The start position was already changed on it.
                data.set(tabPosition, storiesData);
                updateUiByStory(viewHolderHashMap.get(tabPosition),getCurrentStory(null),true);
            }
        }
    }

    @Override
    public void onPrev() {
        int tabPosition=getTabPosition();
        StoriesData storiesData=getItem(tabPosition);
        if(storiesData!=null){
            int startPosition=storiesData.getStartPosition();
            // On tab 1 at story 0, this switches to tab 0. The new position then becomes -1 and
            // the method returns below. On tab 0 at story 0, nothing happens.
            if(startPosition==0&&tabPosition>0){
                setCurrentItemLocal(tabPosition-1);
            }
            int newStartPosition=startPosition-1;
            if(newStartPosition<0){
                return;
            }
            // Only reached when startPosition was at least 1, so the stored value stays between 0
            // and size - 1.
            storiesData.setStartPosition(newStartPosition);
            data.set(tabPosition, storiesData);
            updateUiByStory(viewHolderHashMap.get(tabPosition),getCurrentStory(null),true);
        }
    }

    @Override
    public void onComplete() {
        int tabPosition=getTabPosition();
        StoriesData storiesData=getItem(tabPosition);
        if(storiesData!=null){
            // Rewinding to story 0 means that returning to this page later starts it from the
            // beginning.
            storiesData.setStartPosition(0);

            data.set(tabPosition, storiesData);

            // Clears the progress view's complete flag so that this page can play again.
            viewHolderHashMap.get(tabPosition).storiesProgressView.setIsComplete(false);

            // With 3 pages, tabs 0 and 1 move on to the next tab. Tab 2 is not below 2, so
            // finishStories closes the viewer.
            if(tabPosition<data.size()-1){
                setCurrentItemLocal(tabPosition+1);
            }else{
                finishStories();
            }
        }
    }

    /**
     * The host calls this on a page change. It pauses the old page's holder and starts the new
     * one. startStories ignores the call if that tab was already started.
     */
    public void onPageSelectedLocal(int position,int old_position) {
        pauseStories(viewHolderHashMap.get(old_position));
        startStories(viewHolderHashMap.get(position),getCurrentStory(null));
    }



    /**
     * Handles a touch on the skip or reverse zone. The return value decides whether the click
     * listener on the same view still fires.
     */
    private boolean onTouchLocal(ViewHolderDefault viewHolderDefault,View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records when the hold began and freezes playback while the finger is down.
                pressTime = System.currentTimeMillis();
                if(viewHolderDefault.storiesProgressView!=null) {
                    viewHolderDefault.storiesProgressView.pause();
                }
                animateView(viewHolderDefault,false,ANIMATION_DURATION);
                // Returning false lets the rest of the gesture, and with it the click, continue.
                return false;
            case MotionEvent.ACTION_UP:
                long now = System.currentTimeMillis();
                if(viewHolderDefault.storiesProgressView!=null) {
                    viewHolderDefault.storiesProgressView.resume();
                }
                animateView(viewHolderDefault,true,ANIMATION_DURATION);
                // Down at 1000 ms and up at 1700 ms gives 700 > 500, so the event is consumed and
                // no skip or reverse happens. Up at 1300 ms gives 300, so false is returned and
                // the click fires.
                return LIMIT_PRESS < now - pressTime;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture brings the bars back, but playback is not resumed here.
                animateView(viewHolderDefault,true,ANIMATION_DURATION);
                return false;
        }
        return false;
    }
    
    /**
     * Redraws one page for the given story: image, avatar, name, description, counters, like icon,
     * follow button and "more" visibility. With start true, playback is paused while the image
     * loads, resumed when loading ends, and the story is marked as seen.
     */
    public void updateUiByStory(final ViewHolderDefault viewHolder, Story story, boolean start) {

        // A null story is drawn as an empty Story, so the views are cleared rather than left
        // showing the previous story.
        if(story==null){
            story=new Story();
        }

        final Media mediaV=story.getMedia();
        final Media mediaC=mediaV==null?new Media():mediaV;


        MiniUser publisher=story.getPublisher();
        if(publisher==null){
            publisher=new MiniUser();
        }

        final MiniUser publisherF=publisher;

        Statistics statistics=story.getStatistics();
        if(statistics==null){
            statistics=new Statistics();
        }


        // A permission of 0 hides the "more" button but keeps its space in the layout (INVISIBLE).
        // Any other value shows it.
        int permission=story.getPermission();
        if(permission==0){
            viewHolder.moreLayout.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.moreLayout.setVisibility(View.VISIBLE);
        }


        // ImageUtilities decides the URL and whether it may be served from cache.
        ImageCache imageCache= ImageUtilities.getMediaUrl(context, mediaC);
        RequestCreator rq= Dalvenia.picasso.load(imageCache.getUrl());

        // When the media is not marked as cacheable, Picasso skips both its disk cache and its
        // memory cache for this request.
        if (!imageCache.getFromCache()) {
            rq=rq
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    ;
        }

        // Only the start path pauses playback for the load. The non-start path just loads the
        // image into the view.
        if(start){
            // The load callbacks drive playback: onPrepareLoad pauses and shows the spinner, and
            // both success and failure hide it and resume. A failed image therefore still lets the
            // timer run.
            Target target=new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if(bitmap!=null) {
                        viewHolder.picture.setImageBitmap(bitmap);
                    }
                    // Drops the strong reference held in targets once the load is settled.
                    targets.remove(this);
                    if(viewHolder.progressWheel!=null) {
                        viewHolder.progressWheel.setVisibility(View.INVISIBLE);
                        if(viewHolder.progressWheel.isSpinning()){
                            viewHolder.progressWheel.stopSpinning();
                        }
                    }
                    resumeStories(viewHolder,false);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    viewHolder.picture.setImageBitmap(null);
                    targets.remove(this);
                    if(viewHolder.progressWheel!=null) {
                        viewHolder.progressWheel.setVisibility(View.INVISIBLE);
                        if(viewHolder.progressWheel.isSpinning()){
                            viewHolder.progressWheel.stopSpinning();
                        }
                    }
                    resumeStories(viewHolder,false);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // Pausing here keeps the story's segment from running while the image is still
                    // loading.
                    pauseStories(viewHolder);
                    viewHolder.picture.setImageBitmap(null);
                    if(viewHolder.progressWheel!=null) {
                        viewHolder.progressWheel.setVisibility(View.VISIBLE);
                        if(!viewHolder.progressWheel.isSpinning()){
                            viewHolder.progressWheel.spin();
                        }
                    }
                }
            };

            rq.into(target);
            // Added after into(), because Picasso may deliver a memory-cache hit synchronously
            // inside into(). In that case the removal in the callback comes first and the Target
            // is then left in the list.
            targets.add(target);
        }else{
            rq.into(viewHolder.picture);
        }



        // Avatars are loaded at 40 dp, only ever scaled down, with a placeholder shown both while
        // loading and on error.
        if(publisher.getMedia()!=null){
            Media mediaP=publisher.getMedia();
            ImageCache imageCacheP=ImageUtilities.getMediaUrl(context, mediaP);
            RequestCreator rp=Dalvenia.picasso.load(imageCacheP.getUrl()).resize(Utilities.dpToPx(context, PICTURE_SIZE_PUBLISHER), Utilities.dpToPx(context, PICTURE_SIZE_PUBLISHER)).onlyScaleDown().centerCrop()
                    .placeholder(R.drawable.place_holder_user_light)
                    .error(R.drawable.place_holder_user_light);
            if (!imageCacheP.getFromCache()) {
                rp=rp.networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        ;
            }
            rp.into(viewHolder.circularPicture);
        }else{
            // Cancels any pending avatar load for this view so that a slower earlier request
            // cannot replace the placeholder.
            Dalvenia.picasso.cancelRequest(viewHolder.circularPicture);
            viewHolder.circularPicture.setImageResource(R.drawable.place_holder_user_light);
        }

        if(viewHolder.title!=null){
            viewHolder.title.setText(Utilities.getFullName(context,publisher.getFirstName(),publisher.getLastName()));
        }

        // The description row is removed from the layout (GONE) when the story has no description,
        // and its text is cleared.
        if(viewHolder.description!=null&&viewHolder.bottomInnerTopBottomLayout!=null){
            if(Utilities.isNotEmpty(story.getDescription())){
                viewHolder.bottomInnerTopBottomLayout.setVisibility(View.VISIBLE);
                viewHolder.description.setText(story.getDescription());
            }else{
                viewHolder.bottomInnerTopBottomLayout.setVisibility(View.GONE);
                viewHolder.description.setText("");
            }
        }

        updateNumOfComments(story,viewHolder);

        updateNumOfViews(context,story,viewHolder);

        int tabPosition=getTabPosition();
        // Draws the like icon without animation, using the page at the current tab position as
        // context.
        updateLike(story, getStoriesData(),tabPosition,viewHolder,false);
        updateNumOfLikes(story,viewHolder);

        updateFollowButton(publisher, viewHolder);


        // A story is reported as seen once it is shown as the playing story and only while its
        // isSeen is still 0.
        if(start&&story.getIsSeen()==0){
            StoriesUtilities.updateStorySeen(story.getId(),false);
        }


        // A "Story View" event is logged on every redraw, including redraws that are not for a
        // started story.
        try{
            AnalyticsUtilities.logEvent(context, "Story View");
        }catch(Exception e){

        }
    }

    /**
     * Starts playback on a page, once per tab. The work is posted to a Handler on the calling
     * thread's Looper, so it runs after the current message, such as a bind or page change, has
     * finished.
     */
    public void startStories(final StoriesFragmentAdapter.ViewHolderDefault viewHolder, final Story story) {
        final int tabPosition=getTabPosition();
        // Repeated start requests for the tab already started, for example from rebinding, are
        // ignored.
        if(startStoriesTabPosition!=tabPosition) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(viewHolder!=null&&viewHolder.storiesProgressView!=null) {
                        // The guard is recorded only when the holder exists, so a start attempted
                        // with no holder can be retried.
                        startStoriesTabPosition = tabPosition;
                        int startPosition = getStartPosition();
                        // Playback resumes from the page's saved start position. The story's image
                        // is then reloaded through the pausing Target.
                        viewHolder.storiesProgressView.startStories(startPosition);
                        updateUiByStory(viewHolder,story, true);
                        animateView(viewHolder,true,NO_ANIMATION_DURATION);
                    }
                }
            });
        }
    }

    /**
     * Resumes the page at the current tab position. Errors, such as a missing listener result, are
     * swallowed.
     */
    public void resumeStoriesAutomatic(boolean reset) {
        try{
            int tabPosition=getTabPosition();
            resumeStories(viewHolderHashMap.get(tabPosition),reset);
        }catch(Exception e){

        }
    }

    /**
     * The resume is posted, but the optional redraw and the bar reset run immediately, before it.
     */
    public void resumeStories(final StoriesFragmentAdapter.ViewHolderDefault viewHolder, final boolean reset) {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(viewHolder!=null&&viewHolder.storiesProgressView!=null) {
                    viewHolder.storiesProgressView.resume();
                }
            }
        });
        if(reset){
            // With reset, the page is redrawn from the current tab's story without starting a
            // Target load.
            updateUiByStoryAutomatic(viewHolder);
        }
        animateView(viewHolder,true,NO_ANIMATION_DURATION);
    }
    /**
     * Redraws without start, so playback is not paused and the story is not marked as seen.
     */
    public void updateUiByStoryAutomatic(StoriesFragmentAdapter.ViewHolderDefault vhd){
        updateUiByStory(vhd, getCurrentStory(null),false);
    }

    /**
     * Pauses the page at the current tab position. Errors are swallowed.
     */
    public void pauseStoriesAutomatic() {
        try{
            int tabPosition=getTabPosition();
            pauseStories(viewHolderHashMap.get(tabPosition));
        }catch(Exception e){

        }
    }
    /**
     * The pause is posted rather than run directly, so a pause queued after a start on the same
     * Handler thread takes effect after that start.
     */
    public void pauseStories(final StoriesFragmentAdapter.ViewHolderDefault viewHolder) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(viewHolder!=null&&viewHolder.storiesProgressView!=null) {
                    viewHolder.storiesProgressView.pause();
                }
            }
        });
    }

    /**
     * Pass a duration of 0 to switch instantly. The end actions set the final alpha explicitly.
     */
    public void animateView(final StoriesFragmentAdapter.ViewHolderDefault viewHolder, boolean show, long duration){
        try{
            if(viewHolder!=null){
                // Each layout is checked separately, so a layout without a bottom bar still fades
                // its progress bar.
                if(viewHolder.bottomLayout!=null){
                    if(show) {
                        viewHolder.bottomLayout.animate().alpha(1).setDuration(duration).setInterpolator(new FastOutSlowInInterpolator())
                                .withEndAction(
                                        new Runnable() {
                                            public void run() {
                                                viewHolder.bottomLayout.setAlpha(1);
                                            }
                                        });
                    }else{
                        viewHolder.bottomLayout.animate().alpha(0).setDuration(duration).setInterpolator(new FastOutSlowInInterpolator())
                                .withEndAction(
                                        new Runnable() {
                                            public void run() {
                                                viewHolder.bottomLayout.setAlpha(0);
                                            }
                                        });
                    }
                }

                if(viewHolder.barLayout!=null){
                    if(show) {
                        viewHolder.barLayout.animate().alpha(1).setDuration(duration).setInterpolator(new FastOutSlowInInterpolator())
                                .withEndAction(
                                        new Runnable() {
                                            public void run() {
                                                viewHolder.barLayout.setAlpha(1);
                                            }
                                        });
                    }else{
                        viewHolder.barLayout.animate().alpha(0).setDuration(duration).setInterpolator(new FastOutSlowInInterpolator())
                                .withEndAction(
                                        new Runnable() {
                                            public void run() {
                                                viewHolder.barLayout.setAlpha(0);
                                            }
                                        });

                    }

                }
            }
        }catch(Exception e){

        }
    }


    /**
     * Playback is paused before the comments open. Nothing here resumes it, so resuming is left to
     * the host.
     */
    public void openComments(StoriesFragmentAdapter.ViewHolderDefault viewHolder,Activity activity,final Story story){
        pauseStories(viewHolder);

        CommentsUtilities.openComments(activity,3, story);
    }

    /**
     * The comment counter uses statistics type 3. Any error leaves the previous text in place.
     */
    public void updateNumOfComments(Story story, StoriesFragmentAdapter.ViewHolderDefault vhd) {
        try{
            if(vhd!=null&&vhd.numOfComments!=null){
                vhd.numOfComments.setText(StoriesUtilities.getStoriesStatisticsViewByType(story.getId(),story.getStatistics(),3));
            }
        }catch(Exception e){

        }
    }


    /**
     * Whether a story is liked is read from Dalvenia.storiesLikes by story id, not from
     * Story.getLike. With animate true, the icon pops from 0.2x to full size over 300 ms, and the
     * like state only flips when the animation ends. With animate false, the icon and count are
     * simply redrawn.
     */
    private void updateLike(final Story story, final StoriesData storiesData, final int position, final StoriesFragmentAdapter.ViewHolderDefault vhd, boolean animate) {
        if(animate){
            AnimatorSet likeAnimatorSet = new AnimatorSet();

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(vhd.likeIV, "scaleX", 0.2f, 1f);
            scaleXAnimator.setDuration(300);
            scaleXAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(vhd.likeIV, "scaleY", 0.2f, 1f);
            scaleYAnimator.setDuration(300);
            scaleYAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);

            // The start listener draws the icon in the color of the state the toggle will produce:
            // white if the story is liked now, the secondary color if it is not. This matches the
            // colors used below once the toggle at the end has run.
            scaleYAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if(Dalvenia.storiesLikes.contains(story.getId())){
                        vhd.likeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white),context, R.drawable.heart_full_white));
                    }else{
                        vhd.likeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary),context, R.drawable.heart_full_white));
                    }
                }
            });
            likeAnimatorSet.play(scaleXAnimator).with(scaleYAnimator);

            // The toggle runs only when both scale animations end, so a quick second tap sees the
            // state before the first toggle.
            likeAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetLikeAnimationState(story,storiesData,position,vhd);
                }
            });
            likeAnimatorSet.start();
        }else{
            // Liked is drawn in the secondary color and not liked in white, followed by the count.
            if(Dalvenia.storiesLikes.contains(story.getId())){
                vhd.likeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary),context, R.drawable.heart_full_white));
            }else{
                vhd.likeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white),context, R.drawable.heart_full_white));
            }
            updateNumOfLikes(story,vhd);
        }
    }

    /**
     * The like counter uses statistics type 0 for the story's id. Errors leave the old text.
     */
    public void updateNumOfLikes(Story story, StoriesFragmentAdapter.ViewHolderDefault vhd) {
        try{
            if(vhd!=null&&vhd.numOfLikes!=null){
                vhd.numOfLikes.setText(StoriesUtilities.getStoriesStatisticsViewByType(story.getId(),story.getStatistics(),0));
            }
        }catch(Exception e){

        }
    }

    /**
     * Shows nothing when there are no views. Otherwise it shows the formatted count, then a space
     * and the localized word, for example "12 views" for 12.
     */
    public void updateNumOfViews(Context context, Story story, StoriesFragmentAdapter.ViewHolderDefault vhd) {
        try{
            if(vhd!=null&&vhd.numOfViews!=null){
                String text="";
                Statistics statistics=story.getStatistics();
                if(statistics!=null&&statistics.getNumOfViews()>0){
                    text=StoriesUtilities.getCountView(statistics.getNumOfViews())+" "+context.getString(R.string.views);
                }
                vhd.numOfViews.setText(text);
            }
        }catch(Exception e){

        }
    }

    /**
     * Flips membership in Dalvenia.storiesLikes: 1 means now liked and 0 means now unliked. The
     * local state, the statistics and the count change first, and only then is the request sent.
     * Nothing here reads the server reply back into storiesLikes.
     */
    private void resetLikeAnimationState(final Story story, final StoriesData storiesData, int position, final StoriesFragmentAdapter.ViewHolderDefault vhd) {
        try{
            int newLikeValue;
            if(Dalvenia.storiesLikes.contains(story.getId())){
                newLikeValue=0;
                Dalvenia.storiesLikes.remove(story.getId());
            }else{
                newLikeValue=1;
                Dalvenia.storiesLikes.add(story.getId());
            }

            // A null storiesData skips the write-back, but the statistics update and the request
            // below still happen.
            if(storiesData!=null){
                int startPosition=storiesData.getStartPosition();

                final ArrayList<Story> outerStories=storiesData.getStories();
                if(outerStories!=null){
                    // The like value is stored only when the page's start position is inside its
                    // list. The story then replaces the entry at that position.
                    if(outerStories.size()>startPosition){
                        story.setLike(newLikeValue);
                        outerStories.set(startPosition,story);
                    }
                }
                // position is the tab position passed in from the like tap or from
                // updateUiByStory.
                data.set(position,storiesData);
            }

            // Local like statistics are changed for type 0 with the new value before the count is
            // redrawn, so the counter updates without waiting for the server.
            StoriesUtilities.updateStoryStatistics(story.getId(), story.getStatistics(), 0, newLikeValue);
            updateNumOfLikes(story,vhd);

            // Sends the like as target type 3, action 0, with operation 1 or 0 on the thread pool.
            // The reply is only used for the status check in SetActionTask.
            launchSetActionTask(context, 3, story.getId(), 0,newLikeValue);
        }catch(Exception e){

        }
    }


    /**
     * Receives dialog choices as messages whose bundle holds a "keyCode". It holds the adapter
     * through a WeakReference, so a pending message does not keep the adapter alive.
     */
    private static class ExpandHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message != null) {
                Bundle bundle = message.getData();
                if (bundle != null) {
                    StoriesFragmentAdapter frag = (StoriesFragmentAdapter) adapter.get();
                    
                    // A missing key reads as -1, which matches no case and does nothing. The
                    // unfollow dialog's title entry carries 0 and is ignored as well.
                    int keyCode = bundle.getInt("keyCode", -1);

                    switch (keyCode) {
                        // 19 is the code of the unfollow entry in askBeforeUnfollow. It unfollows
                        // the current story's publisher, redraws that page's follow button and
                        // resumes playback.
                        case 19:
                            try{
                                int tabPosition=frag.getTabPosition();
                                Story currentStory=frag.getCurrentStory(null);
                                frag.updateFollow(frag.context,false, currentStory.getPublisher(),frag.viewHolderHashMap.get(tabPosition));
                                frag.resumeStories(frag.viewHolderHashMap.get(tabPosition),false);
                            }catch(Exception e){

                            }
                            break;
                        // Only resumes the current page.
                        case 31:
                            try{
                                int tabPosition=frag.getTabPosition();
                                frag.resumeStories(frag.viewHolderHashMap.get(tabPosition),false);
                            }catch(Exception e){

                            }
                            break;
                        // 29 is the code of the "create new story" entry in onMoreClick. It opens
                        // the story camera.
                        case 29:
                            try{
                                StoriesUtilities.openStoryCamera(frag.activity);
                            }catch(Exception e){

                            }
                            break;
                        // 30 is the code of the "delete story" entry in onMoreClick. It asks the
                        // host to set the current story's status to deleted.
                        case 30:
                            try{
                                frag.launchSetStoryStatusTask(frag.activity,frag.getCurrentStory(null), Story.STORY_STATUS_DELETED);
                            }catch(Exception e){

                            }
                            break;
                    }
                }
            }
        }
        /**
         * Typed as a plain RecyclerView.Adapter and cast back to StoriesFragmentAdapter when a
         * message arrives.
         */
        private final WeakReference<RecyclerView.Adapter> adapter;

        public ExpandHandler(RecyclerView.Adapter adapter) {
            this.adapter = new WeakReference<RecyclerView.Adapter>(adapter);
        }

    }

    /**
     * Posts one action (target type, target id, action type, operation) for the logged-in user to
     * the "setAction" endpoint, then passes the reply status to Utilities.checkServerException.
     */
    public class SetActionTask extends AsyncTask<Void, Void, Map<String, Object>> {
        
        private Context context;
        private int targetType;
        private long targetId;
        private int actionType;
        private int actionOperation;

        public SetActionTask(Context context, int targetType, long targetId, int actionType, int actionOperation) {
            this.context = context;
            this.targetType = targetType;
            this.targetId=targetId;
            this.actionType=actionType;
            this.actionOperation=actionOperation;
        }

        @Override
        protected void onPreExecute() {
            // Only target type 3 with action type 0, as sent by the like toggle, logs "Story Like
            // Clicked".
            if(targetType==3) {
                switch (actionType) {
                    case 0:
                        AnalyticsUtilities.logEvent(context, "Story Like Clicked");
                        break;
                }
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> map = null;
            try {
                Map<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));

                mapParams.put("targetType", String.valueOf(targetType));
                mapParams.put("targetId", String.valueOf(targetId));
                mapParams.put("actionType", String.valueOf(actionType));
                mapParams.put("actionOperation", String.valueOf(actionOperation));

                String serverResponse = ServerUtilities.callServer("setAction", "POST", mapParams, context);
                map = ParseUtilities.parseSetAction(context, serverResponse);

            } catch (Exception e) { }
            return map;
        }
        @Override
        protected void onPostExecute(final Map<String, Object> map) {
            // A null or empty map means no status check is made.
            if(map!=null&&map.size()>0){
                int status=0;
                try{
                    // A missing or non-integer "status" fails the cast, is caught and leaves
                    // status at 0, and 0 is still passed to the check.
                    status=(int)map.get("status");
                }catch(Exception e){

                }

                Utilities.checkServerException(context,status);
            }
        }
    }


    /**
     * Tasks are run on the shared thread pool, so quick repeated likes do not wait for each other.
     */
    public void launchSetActionTask(Context context, int targetType,long targetId,
                                    int actionType,int actionOperation){
        new SetActionTask(context,targetType,targetId,actionType,actionOperation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Sets the follow button's visibility, label and background for a publisher, and installs its
     * click behavior. A null publisher hides the button.
     */
    public void updateFollowButton(final MiniUser publisher, final StoriesFragmentAdapter.ViewHolderDefault viewHolder) {
        if(publisher!=null){
            Follow follow;
            if(publisher.getFollow()==null){
                follow=new Follow();
            }else{
                follow=publisher.getFollow();
            }

            // The button is hidden for the user's own stories and whenever canFollow is not 1. A
            // missing Follow counts as not followable.
            boolean userMatch=MySharedPreferences.getUserId(context)==publisher.getId();

            if(userMatch||follow.getCanFollow()!=1){
                viewHolder.followButton.setVisibility(View.GONE);
            }else{
                viewHolder.followButton.setVisibility(View.VISIBLE);

                // "Following" is shown when the server reports a follow that has not been undone
                // on this device, or when the follow was made on this device. Otherwise "follow"
                // is shown.
                if((follow.getIsFollowTarget()==1&&!FollowUtilities.didUnfollowLocally(publisher))
                        ||FollowUtilities.isFollowTargetLocal(publisher)){
                    viewHolder.followButton.setText(context.getString(R.string.me_following));
                    viewHolder.followButton.setTextColor(res.getColor(R.color.white));
                    viewHolder.followButton.setBackgroundResource(R.drawable.unselected_transparent_hollow_rectangle_small_button_off);
                }else{
                    viewHolder.followButton.setText(context.getString(R.string.follow));
                    viewHolder.followButton.setTextColor(res.getColor(R.color.white));
                    viewHolder.followButton.setBackgroundResource(R.drawable.color_secondary_full_rectangle_small_button_off);
                }
                viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks less than 1000 ms after the last accepted click are dropped. With
                        // clicks at 5000 ms and 5600 ms, 600 is not above 1000, so the second one
                        // is ignored. The time is shared by all pages.
                        long lastClickTimeCurr=System.currentTimeMillis();
                        if (lastClickTimeCurr - lastClickTime > 1000) {
                            lastClickTime = lastClickTimeCurr;
                            // Publishers with id -1 are ignored. When already followed, the click
                            // asks for confirmation; otherwise it follows at once.
                            if(publisher.getId()!=-1){
                                Follow follow=publisher.getFollow();
                                if(follow==null){
                                    follow=new Follow();
                                }
                                if((follow.getIsFollowTarget()==1&&!FollowUtilities.didUnfollowLocally(publisher))
                                        ||FollowUtilities.isFollowTargetLocal(publisher)){
                                    askBeforeUnfollow(context,publisher,viewHolder);
                                }else{
                                    updateFollow(context,true,publisher,viewHolder);
                                }
                            }
                        }
                    }
                });
            }
        }else{
            viewHolder.followButton.setVisibility(View.GONE);
        }
    }


    /**
     * Records a follow (true) or unfollow (false) for a publisher and sends it as target type 1
     * with value 1 or 0.
     */
    public void updateFollow(Context context, boolean follow,
                             MiniUser outerPublisher,StoriesFragmentAdapter.ViewHolderDefault viewHolder) {
        if(outerPublisher!=null){
            try{
                int follow_value=follow?1:0;
                // The local flag, the following list and the button are updated only when the
                // publisher already carries a Follow object. The request below is sent in either
                // case.
                if(outerPublisher.getFollow()!=null){
                    outerPublisher.getFollow().setIsFollowTarget(follow_value);
                    FollowUtilities.updateFollowing(context,outerPublisher,follow);

                    updateFollowButton(outerPublisher,viewHolder);
                }

                launchSetFollowTask(context,outerPublisher.getId(),1,follow_value);
            }catch(Exception e){

            }
        }
    }


    /**
     * Pauses playback and shows a centered dialog whose unfollow entry comes back to expandHandler
     * as keyCode 19.
     */
    public void askBeforeUnfollow(Context context, MiniUser publisher, StoriesFragmentAdapter.ViewHolderDefault viewHolder){
        final ArrayList<ExpandObject> expandObjectList= new ArrayList<>();
        // The question entry, built from the first name in quotes and carrying code 0, appears
        // only when the publisher has a non-empty first name.
        if(publisher!=null&&Utilities.isNotEmpty(publisher.getFirstName())) {
            String title=context.getString(R.string.sure_you_want_to_unfollow);
            title+=" \""+publisher.getFirstName()+"\"?";
            expandObjectList.add(new ExpandObject(title,0, R.color.light_gray,false));
        }

        // This entry is added unconditionally, so the list is never empty and the dialog always
        // opens.
        expandObjectList.add(new ExpandObject(context.getString(R.string.unfollow),19));

        if(expandObjectList.size()>0){
            pauseStories(viewHolder);
            Utilities.expandDialog(context,expandHandler,expandObjectList,-1, Gravity.CENTER,true);
        }
    }

    /**
     * Posts a follow change (target id, target type, follow 1 or 0) for the logged-in user to the
     * "setFollow" endpoint. The parsed reply is not used afterwards.
     */
    public class SetFollowTask extends AsyncTask<Void, Void, Map<String, Object>> {
        
        private Context context;
        private long targetId;
        private int targetType;
        private int follow;

        public SetFollowTask(Context context, long targetId, int targetType, int follow) {
            this.context = context;
            this.targetId=targetId;
            this.targetType=targetType;
            this.follow=follow;
        }

        @Override
        protected void onPreExecute() {
            // "Story Start Follow" is logged for every request, including unfollows.
            AnalyticsUtilities.logEvent(context, "Story Start Follow");
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> map = null;
            try {
                Map<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                mapParams.put("targetId", String.valueOf(targetId));
                mapParams.put("targetType", String.valueOf(targetType));
                mapParams.put("follow", String.valueOf(follow));
                // Exceptions from the call or from parsing are logged, and the task returns null.
                String serverResponse = ServerUtilities.callServer("setFollow", "POST", mapParams, context);
                map = ParseUtilities.parseSetFollow(context, serverResponse);
            } catch (Exception e) {
                Utilities.logCat("Exception",e);
            }
            return map;
        }
        @Override
        protected void onPostExecute(final Map<String, Object> map) {

        }
    }


    public void launchSetFollowTask(Context context, long targetId, int targetType, int follow){
        new SetFollowTask(context,targetId,targetType,follow).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the "more" menu from the story's permission. 1 offers delete only, 2 offers "create
     * new story" and delete, and any other non-zero value builds an empty list, so nothing is
     * paused or shown.
     */
    public void onMoreClick(Context context,Story story, StoriesFragmentAdapter.ViewHolderDefault vhd){
        try{

            int permission= story.getPermission();
            if(permission!=0){
                final ArrayList<ExpandObject> expandObjectList= new ArrayList<>();

                switch(permission){
                    case 1:
                        expandObjectList.add(new ExpandObject(context.getString(R.string.delete_story), 30));
                        break;

                    case 2:
                        expandObjectList.add(new ExpandObject(context.getString(R.string.create_new_story_one_line), 29));
                        expandObjectList.add(new ExpandObject(context.getString(R.string.delete_story), 30));
                        break;
                }

                // Playback is paused only when a dialog is actually shown. Resuming relies on a
                // chosen entry reaching the handler.
                if(expandObjectList.size()>0){
                    pauseStories(vhd);
                    Utilities.expandDialog(context,expandHandler,expandObjectList,-1, Gravity.CENTER,true);
                }
            }
        }catch (Exception e){

        }
    }


    /**
     * Passes the status change to the host. Nothing happens without a listener, and errors are
     * swallowed.
     */
    public void launchSetStoryStatusTask(Context context, Story currentStory, int type) {
        try{
            if(storiesFragmentAdapterListener!=null){
                storiesFragmentAdapterListener.launchSetStoryStatusTask(context,currentStory,type);
            }
        }catch(Exception e){

        }
    }


    /**
     * Holds one page's views, looked up once per inflated layout, so that later redraws do not
     * search the view tree again.
     */
    public class ViewHolderDefault extends RecyclerView.ViewHolder {
        public View background;
        public View reverse;
        public View skip;
        public RelativeLayout barLayout;
        public StoriesProgressView storiesProgressView;
        public RelativeLayout backLayout;
        public ProgressWheel progressWheel;
        public ImageView picture;
        public TextView followButton;
        public RelativeLayout bottomLayout;
        public CircleRectView circularPicture;
        public TextView title;
        public RelativeLayout bottomInnerTopTopLayout;
        public RelativeLayout bottomInnerTopBottomLayout;
        public TextView description;
        public TextView writeComment;
        public TextView numOfComments;
        public RelativeLayout commentLayout;
        public ImageView likeIV;
        public RelativeLayout likeLayout;
        public TextView numOfLikes;
        public RelativeLayout moreLayout;
        public TextView numOfViews;
        public View cornerTopLeft;
        public View cornerTopRight;
        public View cornerBottomRight;
        public View cornerBottomLeft;


        /**
         * Each lookup yields null if the layout lacks that id. Several redraw paths check for null
         * before using a view, but not all of them do.
         */
        public ViewHolderDefault(View view) {
            super(view);
            background = (View) view.findViewById(R.id.background);
            reverse = (View) view.findViewById(R.id.reverse);
            skip = (View) view.findViewById(R.id.skip);
            barLayout = (RelativeLayout) view.findViewById(R.id.barLayout);
            storiesProgressView = (StoriesProgressView) view.findViewById(R.id.stories);
            backLayout = (RelativeLayout) view.findViewById(R.id.backLayout);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progressWheel);
            picture = (ImageView) view.findViewById(R.id.picture);
            followButton = (TextView) view.findViewById(R.id.followButton);
            bottomLayout =(RelativeLayout) view.findViewById(R.id.bottomLayout);
            circularPicture = (CircleRectView) view.findViewById(R.id.circularPicture);
            title = (TextView) view.findViewById(R.id.title);
            bottomInnerTopTopLayout =(RelativeLayout) view.findViewById(R.id.bottomInnerTopTopLayout);
            bottomInnerTopBottomLayout = (RelativeLayout) view.findViewById(R.id.bottomInnerTopBottomLayout);
            description = (TextView) view.findViewById(R.id.description);
            writeComment = (TextView) view.findViewById(R.id.writeComment);
            numOfComments = (TextView) view.findViewById(R.id.numOfComments);
            commentLayout =(RelativeLayout) view.findViewById(R.id.commentLayout);
            likeIV = (ImageView) view.findViewById(R.id.likeIV);
            likeLayout =(RelativeLayout) view.findViewById(R.id.likeLayout);
            numOfLikes = (TextView) view.findViewById(R.id.numOfLikes);
            moreLayout =(RelativeLayout) view.findViewById(R.id.moreLayout);
            numOfViews = (TextView) view.findViewById(R.id.numOfViews);
            cornerTopLeft = (View) view.findViewById(R.id.cornerTopLeft);
            cornerTopRight = (View) view.findViewById(R.id.cornerTopRight);
            cornerBottomRight = (View) view.findViewById(R.id.cornerBottomRight);
            cornerBottomLeft = (View) view.findViewById(R.id.cornerBottomLeft);
        }
    }
}
