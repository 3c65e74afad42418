/*
 * Robolectric tests for screens the app registers outside its main flow, run through the AppTest
 * helpers: start launches an activity from an intent or null, waitUntil and waitFor wait on a
 * condition, started gives the intent a screen launched, and signUp stores a user for screens that
 * need one. The first test checks a Lottie animation, an empty screen, the feed and the tutorial
 * one after another. The second types into and taps the hashtag sample. The third long-presses a
 * tag layout and returns a picked hashtag as an activity result.
 */
package com.dalvenia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewRootImpl;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.dalvenia.android.feed.FeedActivity;
import com.dalvenia.android.feed.FeedForYou;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.hashtags.HashtagAutoCompleteTextView;
import com.dalvenia.android.hashtags.HashtagTest;
import com.dalvenia.android.hashtags.HashtagsActivity;
import com.dalvenia.android.hashtags.ViewHashtagActivity;
import com.dalvenia.android.tagview.EditTagViews;
import com.dalvenia.android.tagview.TagLayout;
import com.dalvenia.android.tutorial.Tutorial;
import com.dalvenia.android.tutorial.TutorialActivity;
import com.dalvenia.android.tutorial.TutorialPage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The demo and orphan screens the manifest registers, each doing what its code does. */
public class DemoScreensTest extends AppTest {

    @Test
    public void theRocketTheEmptyScreenTheFeedAndTheTutorialDoTheirOneThing() {
        LottieAnimationView rocket = start(com.dalvenia.android.test.Test.class, null).findViewById(R.id.lottieAnimationView);
        // The composition loads from the raw resource asynchronously, so speed and frames are read
        // only once it is set.
        waitUntil(() -> rocket.getComposition() != null);   // res/raw/lottie_rocket.json
        assertEquals(0.5f, rocket.getSpeed(), 0);
        // the window manager shows the window (Robolectric never does); then the rocket plays by itself
        ((ViewRootImpl) rocket.getRootView().getParent()).dispatchAppVisibility(true);
        // Playback only advances frames after the window is marked visible, so a frame above zero
        // shows the animation started on its own.
        waitUntil(() -> rocket.getFrame() > 0);

        EmptyActivity empty = start(EmptyActivity.class, null);
        // Back is swallowed: the screen stays open.
        empty.onBackPressed();
        assertFalse(empty.isFinishing());

        // The feed screen needs a signed-up user before it starts.
        signUp(Store.user(Store.BUYER_ID));
        FeedActivity feed = start(FeedActivity.class, null);
        assertTrue(feed.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FeedForYou);
        ListView rows = feed.findViewById(R.id.listView);
        // The list has header or footer views, so its adapter is a HeaderViewListAdapter; counting
        // the wrapped adapter waits for real rows, not headers.
        waitUntil(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() > 0);   // getLobbyFeed's rows

        Tutorial tutorial = new Tutorial().setTutorialPages(new ArrayList<>(List.of(
                new TutorialPage().setTitle("Snap").setDescription("Take a photo of the item"),
                new TutorialPage().setTitle("Sell").setDescription("Set a price and publish"))));
        // The two-page tutorial travels in the intent under "extraTutorial", the key
        // TutorialActivity reads.
        TutorialActivity pages = start(TutorialActivity.class, new Intent(context(), TutorialActivity.class).putExtra("extraTutorial", tutorial));
        // One pager page per TutorialPage.
        assertEquals(2, ((ViewPager) pages.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertNotNull(text(pages, "Take a photo of the item"));
        // With no intent, and so no tutorial, the activity finishes at once.
        assertTrue(start(TutorialActivity.class, null).isFinishing());   // nothing to show
    }

    @Test
    public void hashtagTestOpensATappedHashtagAndCompletesATypedOne() {
        signUp(Store.user(Store.BUYER_ID));
        HashtagTest screen = start(HashtagTest.class, null);
        HashtagAutoCompleteTextView field = screen.findViewById(R.id.hashtagsEditText);
        field.requestFocus();
        // The text is set first and the cursor moved to its end, so the appended "n" arrives as a
        // typed character with the cursor inside "#vin", which starts the hashtag lookup.
        field.setText("Love it #vi");
        field.setSelection(field.length());
        field.append("n");   // typed with the cursor in the hashtag: hashtagAutocomplete
        // Suggestions arrive asynchronously, so the test waits for the adapter to fill.
        waitUntil(() -> field.getAdapter().getCount() > 0);
        // Robolectric reports the window as gone, so the dropdown never shows: its first row is tapped as a list over
        // the same adapter
        ListView dropDown = new ListView(screen);
        dropDown.setAdapter(field.getAdapter());
        // Position 0 picks the first suggestion, as a tap on the dropdown's first row would.
        field.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        // "#?" accepts the replaced tag with or without its hash sign, and the trailing space is
        // required.
        assertTrue(field.getText().toString().matches("Love it #?vintage "));   // the typed tag became the picked one

        TextView sample = screen.findViewById(R.id.hashtagsText);
        ClickableSpan[] tags = ((Spanned) sample.getText()).getSpans(0, sample.length(), ClickableSpan.class);
        // The sample text carries exactly two clickable hashtags.
        assertEquals(2, tags.length);
        tags[0].onClick(sample);
        Intent opened = started(screen);
        assertEquals(ViewHashtagActivity.class.getName(), opened.getComponent().getClassName());
        // The first span's Hashtag travels as a parcelable under "extraHashtag".
        assertEquals("הארון_שלי", ((Hashtag) opened.getParcelableExtra("extraHashtag")).getName());
    }

    @Test
    public void editTagViewsTagsThePhotoWhereItIsPressedWithThePickedHashtag() throws InterruptedException {
        EditTagViews screen = start(EditTagViews.class, null);
        TagLayout tags = screen.findViewById(R.id.tagLayout);
        long down = SystemClock.uptimeMillis();
        // A finger goes down at (100, 120) in the layout's coordinates.
        tags.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 120, 0));
        // The extra 50 ms keeps the hold clearly past LIMIT_PRESS, so the release counts as a long
        // press rather than a tap.
        Thread.sleep(TagLayout.LIMIT_PRESS + 50);   // a long press (the layout times it on the real clock)
        // The release at the same point ends the long press, which opens the hashtag picker.
        tags.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, 120, 0));
        Intent picker = started(screen);
        assertEquals(HashtagsActivity.class.getName(), picker.getComponent().getClassName());

        // RESULT_OK with a Hashtag under "extraHashtag" plays the picker returning its choice to
        // the tag screen.
        shadowOf((Activity) screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extraHashtag", new Hashtag(3, "Northwind")));
        waitUntil(() -> tags.getChildCount() == 3);   // the two starter tags and the picked one
    }
}
