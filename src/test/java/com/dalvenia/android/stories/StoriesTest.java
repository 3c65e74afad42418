/*
 * Tests the stories feature from Main, signed in as the seller. Activities run under Robolectric
 * controllers, so Main is paused and resumed and the screens over it are destroyed in the order a
 * device follows. The helpers compose: startMain signs up and builds Main, watch taps a bubble
 * found by bubble() and opens Stories through over(), page() finds a story page by its publisher's
 * title, and back() tears the screen down and resumes Main. likeAPhone runs before each test, and
 * settle() waits for the app's AsyncTask work to end. Each test checks both the screens and
 * Store's collections, changing Store under the Store.class monitor where it seeds data.
 */
package com.dalvenia.android.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.Main;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.dalvenia.android.camera.CropPhoto;
import com.dalvenia.android.camera.MultiPhotosSelect;
import com.dalvenia.android.lists.ExpandObject;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.Json;
import stubserver.Store;

/** Watching stories from the feed's row, liking and following, comments, posting and deleting a story. */
public class StoriesTest extends AppTest {

    /**
     * As on a phone in use: the screen is in touch mode (else the feed's list keeps its footer selected and scrolls
     * the stories row away), and frames come only as the clock advances (else a story runs its 5 s at the first idle).
     */
    @Before
    public void likeAPhone() {
        // Both settings are made before any activity is built, so the first feed layout already
        // runs under them.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ShadowChoreographer.setPaused(true);
    }

    /** The seller, signed up, at Main. */
    private static ActivityController<Main> startMain() {
        // Signing the seller up first is what makes Splash lead to Main rather than to the sign-in
        // screens.
        signUp(Store.user(Store.SELLER_ID));
        // The intent Splash started builds Main under a controller. setup() takes it through
        // create, start and resume.
        return Robolectric.buildActivity(Main.class, started(start(Splash.class, null))).setup();
    }

    /** The screen Main has just started, with Main paused beneath it as on a device. */
    private static <T extends Activity> ActivityController<T> over(ActivityController<Main> main, Class<T> type) {
        // The started intent is read before Main is paused, and Main pauses before the new screen
        // is set up.
        Intent started = started(main.get());
        main.pause();
        return Robolectric.buildActivity(type, started).setup();
    }

    /** Back at Main once the screen over it has finished: the screen goes, Main resumes. */
    private static void back(ActivityController<Main> main, ActivityController<?> screen) {
        // Screens only finish on their own. After that the controller runs the rest of their
        // lifecycle, and Main's resume comes last.
        waitUntil(() -> screen.get().isFinishing());
        screen.pause().stop().destroy();
        main.resume();
    }

    /** The bubble (its R.id.row) of the feed's stories row that shows this name. */
    private static View bubble(Activity main, String name) {
        // Returns null while no matching bubble is laid out, so waitFor keeps retrying.
        return waitFor(() -> {
            View found = null;
            for (RecyclerView row : views(main.getWindow().getDecorView(), RecyclerView.class)) {
                // Only lists whose adapter is a StoryHorizontalAdapter are searched. Because the
                // check sits in the loop condition, the scan of any other list ends at once.
                for (int i = 0; row.getAdapter() instanceof StoryHorizontalAdapter && i < row.getChildCount(); i++) {
                    TextView text = row.getChildAt(i).findViewById(R.id.name);
                    // onScreen skips children that are bound but not visible. If several children
                    // match, the last one found wins.
                    if (onScreen(text) && text.getText().toString().equals(name)) {
                        found = row.getChildAt(i).findViewById(R.id.row);
                    }
                }
            }
            return found;
        });
    }

    /** Taps the bubble of this name and opens the Stories it starts. */
    private static ActivityController<Stories> watch(ActivityController<Main> main, String name) {
        bubble(main.get(), name).performClick();
        return over(main, Stories.class);
    }

    /** The story page on screen that shows this publisher. */
    private static View page(Activity stories, String publisher) {
        return waitFor(() -> {
            TextView title = text(stories, publisher);
            // The publisher title sits three parents below the page view, so a change to the page
            // layout breaks this climb.
            return title == null ? null : (View) title.getParent().getParent().getParent();
        });
    }

    /** Waits for the app's background tasks, then for what they post to the main thread. */
    private static void settle() {
        // getActiveCount counts only the tasks running, so a task still queued and not yet started
        // is not waited for here.
        waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        waitUntil(() -> true);
    }

    private static long publisherId(JsonObject story) {
        // Stories are matched to a user by this nested publisher id.
        return story.getAsJsonObject("publisher").get("id").getAsLong();
    }

    @Test
    public void storiesPlayFromTheRowSwipeUpToTheProfileAndAreSentSeenOnLeaving() {
        ActivityController<Main> main = startMain();
        View border = bubble(main.get(), "Emma").findViewById(R.id.border);
        // Before the stories are watched, the bubble has the gradient stroke. After returning, it
        // must switch to the off-colour stroke.
        assertEquals(R.drawable.circle_big_transparent_color_stroke_gradient_color, shadowOf(border.getBackground()).getCreatedFromResId());

        ActivityController<Stories> stories = watch(main, "Emma");
        View page = page(stories.get(), "Emma Smith");
        // Two segments in the progress view means two stories from this publisher.
        assertEquals(2, ((StoriesProgressView) page.findViewById(R.id.stories)).getChildCount());
        // Only the first story is marked seen locally. Frames advance only with the clock, so the
        // second story has not started yet.
        waitUntil(() -> Dalvenia.isStorySeenLocal(203));
        assertFalse(Dalvenia.isStorySeenLocal(204));

        page.findViewById(R.id.bottomInnerTopTopLayout).performClick();
        ViewPager2 pager = stories.get().findViewById(R.id.viewPager);
        // Waiting for the pager to settle on the profile tab means the back press that follows
        // starts from a resting page.
        waitUntil(() -> pager.getCurrentItem() == StoriesAdapter.TAB_VIEW_PROFILE && pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE);
        // The first back press returns from the profile to the stories tab; the second closes
        // Stories.
        stories.get().onBackPressed();
        waitUntil(() -> pager.getCurrentItem() == StoriesAdapter.TAB_STORIES);
        stories.get().onBackPressed();
        back(main, stories);
        // The seen report reaches the server only on leaving. getOrDefault covers a story that has
        // no views entry yet.
        waitUntil(() -> Store.storyViews.getOrDefault(203L, Set.of()).contains(Store.SELLER_ID));

        View seen = bubble(main.get(), "Emma").findViewById(R.id.border);
        assertEquals(R.drawable.circle_big_transparent_color_stroke_off_color, shadowOf(seen.getBackground()).getCreatedFromResId());
    }

    @Test
    public void anotherPageOfPublishersLoadsAndTheLastPageEndsTheLoading() {
        // With one publisher per page, the three publishers need three loads before the adapter
        // holds 3 pages.
        Store.storiesPerPage = 1;
        Activity stories = watch(startMain(), "Dan").get();
        page(stories, "Dan Cohen");
        RecyclerView.Adapter<?> adapter = null;
        // The pager's inner list is found by its StoriesFragmentAdapter. It is copied into pages
        // because the lambda needs an effectively final variable.
        for (RecyclerView each : views(stories.getWindow().getDecorView(), RecyclerView.class)) {
            adapter = each.getAdapter() instanceof StoriesFragmentAdapter ? each.getAdapter() : adapter;
        }
        RecyclerView.Adapter<?> pages = adapter;
        waitUntil(() -> pages.getItemCount() == 3);
        // A publisher added now would come on a further page, which the last page says there is not.
        synchronized (Store.class) {
            // A new user, copied from the abroad user, gets a story dated 20 hours back, added
            // after the last page has come in.
            long late = Store.insert(Store.users, Store.user(Store.ABROAD_ID).deepCopy());
            Store.story(Store.nextId(), late, Store.media("late.png", "#000000", 1), "", System.currentTimeMillis() - 20 * 3600 * 1000L);
        }
        page(stories, "Dan Cohen").findViewById(R.id.skip).performClick();
        page(stories, "Emma Smith");
        settle();
        // Still 3 pages after skipping on: the story added late was not fetched.
        assertEquals(3, pages.getItemCount());
    }

    @Test
    public void aLikeAndAFollowChangeTheServerAndTheStory() {
        View page = page(watch(startMain(), "Emma").get(), "Emma Smith");
        page.findViewById(R.id.likeLayout).performClick();
        // The like reaches Store as an action targeting story 203 by the seller, and the count
        // shows 1.
        waitUntil(() -> Store.actions.stream().anyMatch(action -> action.get("targetId").getAsLong() == 203
                && action.get("userId").getAsLong() == Store.SELLER_ID));
        assertEquals("1", ((TextView) page.findViewById(R.id.numOfLikes)).getText().toString());

        TextView follow = page.findViewById(R.id.followButton);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        // The label flips at once on the tap, before the server has recorded the follow, which is
        // waited for afterwards.
        assertEquals("Following", follow.getText().toString());
        waitUntil(() -> Store.following.get(Store.SELLER_ID).contains(Store.ABROAD_ID));
    }

    @Test
    public void commentsListAndPostButNotAnEmptyOne() {
        synchronized (Store.class) {
            // Seeds one comment on story 203, so the list opens with a single entry.
            Store.storyComments.add(Json.obj("id", 900, "targetId", 203, "targetType", 3, "createdDate", 1, "modifiedDate", 1,
                    "publisher", Store.miniUser(Store.BUYER_ID), "text", "Where is this market?"));
        }
        Activity stories = watch(startMain(), "Emma").get();
        page(stories, "Emma Smith").findViewById(R.id.commentLayout).performClick();
        Activity comments = next(stories);
        waitUntil(() -> text(comments, "1 comments") != null && text(comments, "Where is this market?") != null);
        ListView list = comments.findViewById(R.id.listView);

        comments.findViewById(R.id.sendIV).performClick();
        // Sending with an empty input adds nothing: the list still has its one comment.
        assertEquals(1, list.getCount());
        ((EditText) comments.findViewById(R.id.inputComment)).setText("Love the colours!");
        comments.findViewById(R.id.sendIV).performClick();
        waitUntil(() -> text(comments, "2 comments") != null && text(comments, "Love the colours!") != null);
        // The new comment lands second in Store.storyComments, after the seeded one.
        assertEquals("Love the colours!", Store.storyComments.get(1).get("text").getAsString());
    }

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The user has let the app use the camera, the microphone and the photos before (so no request is pending). */
    private static void permissionsGranted() {
        // Granted up front so StoryCamera finds the camera, microphone and storage already
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** Picks a photo in the gallery (MultiPhotosSelect) and crops it (CropPhoto): their results, as they return them. */
    private static void pickAndCrop(Activity camera) throws IOException {
        // The stub's story-1.png bytes are written to a cache file that serves as the picked
        // photo.
        File photo = new File(context().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(Store.files.get("story-1.png").bytes);
        }
        camera.findViewById(R.id.photoGallery).performClick();
        // Delivers both grants with request code 2 to the camera's handler, after which the camera
        // must have started MultiPhotosSelect.
        camera.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The same result, with the file's path and position -1, answers both the gallery and the
        // crop screen.
        Intent result = new Intent().putExtra("photoPath", photo.getPath()).putExtra("photoPosition", -1);
        Intent gallery = started(camera);
        assertEquals(MultiPhotosSelect.class.getName(), gallery.getComponent().getClassName());
        shadowOf(camera).receiveResult(gallery, Activity.RESULT_OK, result);
        Intent crop = started(camera);
        assertEquals(CropPhoto.class.getName(), crop.getComponent().getClassName());
        // The camera's background work after the gallery result must end before the crop result is
        // delivered.
        settle();
        shadowOf(camera).receiveResult(crop, Activity.RESULT_OK, result);
    }

    @Test
    public void aPickedPhotoIsCroppedAndPostedTheFeedReloadsWithItAndTheTipShowsOnce() throws IOException {
        synchronized (Store.class) {
            // With the seller's stories removed, tapping the bubble labelled "Your story" opens
            // StoryCamera.
            Store.stories.removeIf(story -> publisherId(story) == Store.SELLER_ID);
        }
        ActivityController<Main> main = startMain();
        permissionsGranted();
        bubble(main.get(), "Your story").performClick();
        ActivityController<StoryCamera> camera = over(main, StoryCamera.class);
        View tip = camera.get().findViewById(R.id.storyTipLayout);
        waitUntil(() -> onScreen(tip));
        camera.get().findViewById(R.id.closeStoryTipForever).performClick();
        waitUntil(() -> tip.getVisibility() == View.GONE);

        pickAndCrop(camera.get());
        // The upload layout shows while the story is posted; the camera then finishes with
        // RESULT_OK, and Store holds a story by the seller.
        assertEquals(View.VISIBLE, camera.get().findViewById(R.id.uploadLayout).getVisibility());
        waitUntil(() -> camera.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera.get()).getResultCode());
        assertTrue(Store.stories.stream().anyMatch(story -> publisherId(story) == Store.SELLER_ID));
        // Main gets the camera's result by hand, answered under the intent that started the
        // camera.
        shadowOf(main.get()).receiveResult(camera.getIntent(), Activity.RESULT_OK, null);
        back(main, camera);
        // The row is looked up by a publisher's name once more, which waits until the reloaded row
        // has been laid out.
        bubble(main.get(), "Noa");

        // A new StoryCamera keeps the tip hidden, so the close-forever choice outlives the screen
        // it was made on.
        assertEquals(View.GONE, start(StoryCamera.class, null).findViewById(R.id.storyTipLayout).getVisibility());
    }

    @Test
    public void aStoryPastTheDaysLimitIsRefused() throws IOException {
        synchronized (Store.class) {
            for (int i = 0; i < 8; i++) {
                // Eight stories dated now, together with the seller's existing ones, make the 10
                // checked at the end.
                Store.story(Store.nextId(), Store.SELLER_ID, Store.media("story-1.png", "#F48FB1", 1), "", System.currentTimeMillis());
            }
        }
        signUp(Store.user(Store.SELLER_ID));
        permissionsGranted();
        Activity camera = start(StoryCamera.class, null);
        // The limit message is shown as soon as the camera opens.
        waitUntil(() -> text(camera, "You can post up to 10 stories a day.") != null);
        pickAndCrop(camera);
        settle();
        // The upload never starts, and the seller's stories stay at 10.
        assertEquals(View.GONE, camera.findViewById(R.id.uploadLayout).getVisibility());
        assertEquals(10, Store.stories.stream().filter(story -> publisherId(story) == Store.SELLER_ID).count());
    }

    @Test
    public void myStoryIsDeletedFromItsMoreMenuAndTheRowReloadsWithoutIt() {
        synchronized (Store.class) {
            // With story 202 gone, only the seller's story 201 is left to delete.
            Store.stories.removeIf(story -> story.get("id").getAsLong() == 202);
        }
        ActivityController<Main> main = startMain();
        ActivityController<Stories> stories = watch(main, "Noa");
        page(stories.get(), "Noa Levi").findViewById(R.id.moreLayout).performClick();
        ListView options = expandDialog().findViewById(R.id.expandList);
        int delete = 1;
        // The option title is checked before the click, so a change in the menu order fails here
        // rather than deleting something else.
        assertEquals(context().getString(R.string.delete_story), ((ExpandObject) options.getItemAtPosition(delete)).getTitle());
        options.performItemClick(options.getChildAt(delete), delete, delete);
        back(main, stories);
        // The deleted story stays in Store, with its status set to 2.
        assertEquals(2, Store.find(Store.stories, "id", 201).get("status").getAsInt());
        // After the reload the row shows the "Your story" bubble again.
        bubble(main.get(), "Your story");
    }
}
