/*
 * Opens another user's profile as the app's avatars do and checks its header texts, its items
 * feed, its more menu and the follow button. The follow tests check both the button label and the
 * counts on screen and the stub Store's following sets and counts, so the server side is asserted
 * together with the UI. openProfile returns once the swipe refresh has stopped, which marks the
 * feed as loaded. The last test hosts the same profile in ViewProfileFragment through
 * ViewProfile1, built by hand.
 */
package com.dalvenia.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.R;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.review.ReviewsActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Another user's profile (ViewProfile, and ViewProfileFragment in ViewProfile1), following and
 *  unfollowing them. */
public class ViewProfileTest extends ProfileScreens {

    /** Opens the user's profile the way the app's avatars and names do, and waits for the server's feed. */
    private static ViewProfile openProfile(Activity from, long userId) {
        ProfileUtilities.openViewProfile(from, miniUser(userId), -1L);
        ViewProfile profile = (ViewProfile) next(from);
        // The refresh indicator stops after the feed response, so the profile's data is complete
        // on return.
        waitUntil(() -> !((SwipeRefreshLayout) profile.findViewById(R.id.swipe_container)).isRefreshing());
        return profile;
    }

    private static TextView followButton(Activity screen) {
        return screen.findViewById(R.id.followButton);
    }

    @Test
    public void profileShowsHeaderItemsAndMenu() {
        ViewProfile profile = openProfile(startMain(Store.BUYER_ID), Store.SELLER_ID);
        List<String> texts = texts(profile);
        assertTrue(texts.containsAll(List.of("Noa Levi", "1 sold", "Following", "2  Followers  1  Following",
                "Selling the clothes I no longer wear. Quick replies, shipping all over Israel.")));
        List<Long> items = new ArrayList<>();
        // Row 0 of data is skipped as the header; each later row wraps a list of Products,
        // flattened here into their ids in screen order.
        for (MultiObject row : profile.data.subList(1, profile.data.size())) {
            ((List<?>) row.getObject()).forEach(product -> items.add(((Product) product).getId()));
        }
        // Four items of the seller, in the order 101 to 104.
        assertEquals(List.of(101L, 102L, 103L, 104L), items);

        profile.findViewById(R.id.moreLayout).performClick();
        // The more menu offers exactly two choices; "Read reviews" must start ReviewsActivity.
        assertEquals(2, expandDialog().<ListView>findViewById(R.id.expandList).getCount());
        choose("Read reviews");
        Intent reviews = started(profile);
        assertEquals(ReviewsActivity.class.getName(), reviews.getComponent().getClassName());
    }

    @Test
    public void followThenConfirmedUnfollowChangeButtonAndBothUsersCounts() {
        // ABROAD opens BUYER's profile, whom they do not follow yet, so the button reads Follow.
        ViewProfile profile = openProfile(startMain(Store.ABROAD_ID), Store.BUYER_ID);
        assertEquals("Follow", followButton(profile).getText().toString());
        followButton(profile).performClick();
        waitUntil(() -> "Following".equals(followButton(profile).getText().toString()));
        // The counts on screen are the viewed user's: followers go from 1 to 2.
        assertTrue(text(profile, "2  Followers  1  Following") != null);
        waitUntil(() -> Store.following.get(Store.ABROAD_ID).contains(Store.BUYER_ID));
        // The follower's own following count in the Store rises to 2 as well.
        assertEquals(2, Store.miniUser(Store.ABROAD_ID).getAsJsonObject("follow").get("numOfFollowing").getAsInt());

        pause();
        // Tapping while following asks for confirmation; only choosing Unfollow there removes the
        // follow.
        followButton(profile).performClick();
        choose("Unfollow");
        waitUntil(() -> "Follow".equals(followButton(profile).getText().toString()));
        assertTrue(text(profile, "1  Followers  1  Following") != null);
        waitUntil(() -> !Store.following.get(Store.ABROAD_ID).contains(Store.BUYER_ID));
        // The viewed user's follower count in the Store drops back to 1.
        assertEquals(1, Store.miniUser(Store.BUYER_ID).getAsJsonObject("follow").get("numOfFollowers").getAsInt());
    }

    /** ViewProfile1 (registered, started by nothing) hosts ViewProfileFragment: cancelling the confirmation keeps the follow. */
    @Test
    public void cancelledUnfollowInViewProfileFragmentKeepsFollowing() {
        startMain(Store.BUYER_ID);
        // Built by hand because no screen starts ViewProfile1; the mini user and -1L match what
        // openViewProfile is called with elsewhere here.
        Intent intent = new Intent(context(), ViewProfile1.class).putExtra("extraMiniUser", miniUser(Store.SELLER_ID))
                .putExtra("extraMiniUserId", -1L).putExtra("extraCanEdit", false);
        Activity host = start(ViewProfile1.class, intent);
        // The fragment's button exists only after the fragment is attached, so the wait also
        // checks it for null.
        waitUntil(() -> followButton(host) != null && "Following".equals(followButton(host).getText().toString()));
        followButton(host).performClick();
        // Closes the confirmation dialog instead of choosing Unfollow.
        expandDialog().findViewById(R.id.closeExpandLayout).performClick();
        pause();
        // After a pause both the button and the Store still show the follow.
        assertEquals("Following", followButton(host).getText().toString());
        assertTrue(Store.following.get(Store.BUYER_ID).contains(Store.SELLER_ID));
    }
}
