/*
 * Checks the followers screen opened from the Profile tab's follow counts, and the follow
 * suggestions screen. followButtonOf finds a row's follow button through the parent of the name's
 * text view, so it works only once that row is drawn. The list test checks both pages of the
 * pager, follows a user from a row, confirms both Store.following and the button label, then opens
 * that user's profile; the suggestions test checks that both followers are listed and that Maybe
 * later closes the screen.
 */
package com.dalvenia.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.Primary;
import com.dalvenia.android.R;
import com.dalvenia.android.follow.FollowUtilities;
import com.dalvenia.android.follow.Followers;
import com.dalvenia.android.follow.FollowingSuggestion;

import org.junit.Test;

import stubserver.Store;

/** Followers and following lists, and the follow suggestions. */
public class FollowTest extends ProfileScreens {

    /** The follow button in the row that shows this user, on screen. */
    private static TextView followButtonOf(Activity screen, String name) {
        // text yields null when the name is not shown, so callers wait for the row first.
        return ((View) text(screen, name).getParent()).findViewById(R.id.followButton);
    }

    @Test
    public void followersAndFollowingListUsersAndFollowFromARow() {
        Activity main = startMain(Store.SELLER_ID);
        openTab(main, Primary.TAB_PROFILE);
        main.findViewById(R.id.followLayout).performClick();
        Followers followers = (Followers) next(main);
        TextView title = followers.findViewById(R.id.title);
        // The title shows the current page's count: 2 followers here, 1 following after switching.
        waitUntil(() -> text(followers, "Emma Smith") != null && "2".equals(title.getText().toString()));
        assertEquals("Following", followButtonOf(followers, "Dan Cohen").getText().toString());
        assertEquals("Follow", followButtonOf(followers, "Emma Smith").getText().toString());

        ViewPager pager = followers.findViewById(R.id.pager);
        clickText(followers.getWindow().getDecorView(), "Following");
        settle(followers, pager, 1);
        waitUntil(() -> "1".equals(title.getText().toString()) && text(followers, "Dan Cohen") != null);
        // Emma follows the seller without being followed back, so she is absent from Following.
        assertNull(text(followers, "Emma Smith"));

        pause();
        clickText(followers.getWindow().getDecorView(), "Followers");
        settle(followers, pager, 0);
        followButtonOf(followers, "Emma Smith").performClick();
        // The wait needs both the store change and the button's new label.
        waitUntil(() -> Store.following.get(Store.SELLER_ID).contains(Store.ABROAD_ID)
                && "Following".equals(followButtonOf(followers, "Emma Smith").getText().toString()));
        pause();
        clickRow(followers, "Emma Smith");
        Intent profile = started(followers);
        assertEquals(ViewProfile.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void followingSuggestionListsMyFollowers() {
        Activity main = startMain(Store.SELLER_ID);
        FollowUtilities.openFollowingSuggestion(main);
        FollowingSuggestion suggestions = (FollowingSuggestion) next(main);
        waitUntil(() -> text(suggestions, "Dan Cohen") != null && text(suggestions, "Emma Smith") != null);
        clickText(suggestions.getWindow().getDecorView(), "Maybe later");
        assertTrue(suggestions.isFinishing());
    }
}
