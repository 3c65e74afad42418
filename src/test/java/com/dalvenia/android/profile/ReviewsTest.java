/*
 * Covers the reviews of a seller's profile: the profile's summary row opens ReviewsActivity, whose
 * "Write a review" action is refused unless the buyer has an order from the seller, and otherwise
 * starts WriteReview, whose result makes the reviews screen reload. Each test seeds the stub Store
 * (reviews, orders, user fields) before opening screens, then checks both the views and the Store.
 * openSellerReviews skips the profile page and opens ReviewsActivity directly. rate imitates a
 * finger by sending one down and one up event at the same point on the CustomRatingBar.
 */
package com.dalvenia.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenia.android.R;
import com.dalvenia.android.review.Review;
import com.dalvenia.android.review.ReviewsActivity;
import com.dalvenia.android.review.WriteReview;
import com.dalvenia.android.ui.CustomRatingBar;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import stubserver.Json;
import stubserver.Store;

/** Reading a user's reviews, and writing one where the server allows it. */
public class ReviewsTest extends ProfileScreens {

    /** The buyer opens the seller's reviews the way profile pages do. */
    private static ReviewsActivity openSellerReviews() {
        Activity main = startMain(Store.BUYER_ID);
        // The seller's mini user goes in as "extraMiniUser"; main only serves as the intent's
        // context.
        ReviewsActivity reviews = (ReviewsActivity) launch(new Intent(main, ReviewsActivity.class).putExtra("extraMiniUser", miniUser(Store.SELLER_ID)));
        // Returns only once the reviews layout is on screen, so callers can read its views without
        // waiting again.
        waitUntil(() -> onScreen(reviews.findViewById(R.id.reviewsLayout)));
        return reviews;
    }

    /** Taps the star bar at a fraction of its width, as a finger would. */
    private static void rate(CustomRatingBar bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        // Only x chooses the score, measured from the bar's left edge; y is kept at mid-height so
        // the touch lands inside the bar.
        float x = bar.getWidth() * fraction, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event shares the down time and follows 10 ms later, so the two events form one
        // completed gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void profileReviewsShowSummaryAndListAndWritingNeedsAPurchase() {
        // Seeds one existing review of the seller, written by the ABROAD user with rating 4, so
        // both screens have something to list.
        Store.reviews.add(Json.obj("id", 301, "targetId", Store.SELLER_ID, "targetType", 1, "publisher", Store.miniUser(Store.ABROAD_ID),
                "rating", 4, "text", "Lovely bag, as described.", "createdDate", 1, "modifiedDate", 1));
        // The summary texts checked below expect one review at 4, so the seller's record is set to
        // match the seeded review.
        Store.user(Store.SELLER_ID).addProperty("totalReviews", 1);
        Store.miniUser(Store.SELLER_ID).addProperty("rating", 4.0);
        Activity main = startMain(Store.BUYER_ID);
        ProfileUtilities.openViewProfile(main, miniUser(Store.SELLER_ID), -1L);
        Activity profile = next(main);
        // The profile fills in after its server response; this text appears once the review count
        // has been loaded.
        waitUntil(() -> text(profile, "(Read all 1 reviews)") != null);
        profile.findViewById(R.id.reviewsLayout).performClick();
        ReviewsActivity reviews = (ReviewsActivity) next(profile);
        waitUntil(() -> text(reviews, "Lovely bag, as described.") != null);
        // The summary joins the rating and the count as "4 (1 reviews)"; the seeded review's
        // author and the prompt naming the seller are also expected.
        assertTrue(texts(reviews).containsAll(List.of("4 (1 reviews)", "Emma Smith", "Write a review about Noa")));
        // The buyer has no order from the seller in this test, so the overlay that marks writing
        // as unavailable is visible.
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.reviewDisabledView).getVisibility());

        // The tap still does something while writing is unavailable: it shows the explanation
        // instead of opening WriteReview.
        text(reviews, "Write a review").performClick();
        waitUntil(() -> text(reviews, "You can review a seller after buying from them") != null);
        // A null here shows that no activity was started by the tap.
        assertNull(nextStarted(reviews));
    }

    @Test
    public void buyerWritesAReviewAndTheSellersRatingChanges() {
        // Gives the buyer an order of product 103, one of the seller's items in ViewProfileTest,
        // which is what allows writing.
        order(Store.BUYER_ID, 103);
        ReviewsActivity reviews = openSellerReviews();
        // With the order in place the overlay is GONE, not merely invisible.
        assertEquals(View.GONE, reviews.findViewById(R.id.reviewDisabledView).getVisibility());
        text(reviews, "Write a review").performClick();
        // The started intent is kept so the result can later be routed back to the reviews screen
        // with returnResult.
        Intent writeIntent = started(reviews);
        WriteReview write = (WriteReview) launch(writeIntent);
        View save = write.findViewById(R.id.barButton);
        // With no earlier review by this buyer the form opens empty, and Save stays off until a
        // rating exists.
        waitUntil(() -> Store.reviews.isEmpty() && !save.isEnabled());
        rate(write.findViewById(R.id.ratingBar), 0.8f);
        ((EditText) write.findViewById(R.id.reviewText)).setText("Sneakers arrived clean and on time.");
        assertTrue(save.isEnabled());
        save.performClick();
        // WriteReview finishes itself once the server has accepted the review, leaving RESULT_OK
        // for the reviews screen.
        waitUntil(write::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
        // Hands WriteReview's result to the reviews screen as a returning activity would, which
        // triggers the reload checked below.
        returnResult(reviews, writeIntent, write);

        // Back on the reviews, the list and the summary are reloaded.
        ListView list = reviews.findViewById(R.id.listView);
        // Looked up inside bottomLayout so the title id resolves to the summary bar's title.
        TextView summary = reviews.findViewById(R.id.bottomLayout).findViewById(R.id.title);
        // The Store had no reviews before, so of the three adapter rows only position 1 is the new
        // review; the summary reads 4 over one review.
        waitUntil(() -> list.getAdapter().getCount() == 3 && "4 (1 reviews)".equals(summary.getText().toString()));
        assertEquals("Sneakers arrived clean and on time.", ((Review) list.getAdapter().getItem(1)).getText());
        JsonObject seller = Store.user(Store.SELLER_ID);
        // The single new rating of four stars gives the seller an average of 4.0 in the Store as
        // well.
        assertEquals(4.0, seller.getAsJsonObject("miniUser").get("rating").getAsDouble(), 0);
        assertEquals(1, seller.get("totalReviews").getAsInt());
        // Saving also logs an event of kind "review", checked as the Store's most recent event.
        assertEquals("review", Store.events.get(Store.events.size() - 1).get("kind").getAsString());
    }

    @Test
    public void myEarlierReviewWithoutARatingKeepsSaveOffUntilIRate() {
        // Besides the order, the buyer already has a review of the seller with text but no rating
        // field, which WriteReview loads.
        order(Store.BUYER_ID, 103);
        Store.reviews.add(Json.obj("id", 302, "targetId", Store.SELLER_ID, "targetType", 1, "publisher", Store.miniUser(Store.BUYER_ID),
                "text", "Still waiting for the parcel.", "createdDate", 1, "modifiedDate", 1));
        ReviewsActivity reviews = openSellerReviews();
        text(reviews, "Write a review").performClick();
        WriteReview write = (WriteReview) next(reviews);
        EditText reviewText = write.findViewById(R.id.reviewText);
        // The form fills from the earlier review, yet the text box stays INVISIBLE and Save stays
        // off while there is no rating.
        waitUntil(() -> reviewText.getText().toString().equals("Still waiting for the parcel."));
        assertEquals(View.INVISIBLE, reviewText.getVisibility());
        assertFalse(write.findViewById(R.id.barButton).isEnabled());

        // Rating is what reveals the text box and enables Save.
        rate(write.findViewById(R.id.ratingBar), 0.6f);
        assertEquals(View.VISIBLE, reviewText.getVisibility());
        assertTrue(write.findViewById(R.id.barButton).isEnabled());

        // A finger that slides on past the last star gives the top rating, no more.
        CustomRatingBar bar = write.findViewById(R.id.ratingBar);
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Down at 0.6 of the width, a move to 1.3 times the width, past the right edge, then up
        // there: the score stops at 5 and does not exceed it.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.6f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, bar.getWidth() * 1.3f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, bar.getWidth() * 1.3f, y, 0));
        assertEquals(5f, bar.getScore(), 0);
    }
}
