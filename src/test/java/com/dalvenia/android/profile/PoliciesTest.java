/*
 * Checks policies in two modes: a buyer reads the seller's ViewPolicies, whose rows show each
 * policy's status, then opens their own EditPolicies. statusOf reads the status text beside a
 * policy's name in the same row. In the editor, rows appear only after the switch is turned on,
 * start Off, and take a value chosen from a dialog.
 */
package com.dalvenia.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalvenia.android.R;
import com.dalvenia.android.policies.EditPolicies;
import com.dalvenia.android.policies.PoliciesUtilities;
import com.dalvenia.android.policies.ViewPolicies;

import org.junit.Test;

import stubserver.Store;

/** A seller's policies, read-only, and my own policies edited (no server calls). */
public class PoliciesTest extends ProfileScreens {

    /** The status text in the row that shows this policy. */
    private static String statusOf(Activity screen, String policy) {
        return ((TextView) ((View) text(screen, policy).getParent()).findViewById(R.id.extraText)).getText().toString();
    }

    @Test
    public void sellerPoliciesAreShownAndMineAreSwitchedOnAndSet() {
        Activity main = startMain(Store.BUYER_ID);
        PoliciesUtilities.openViewPolicies(main, miniUser(Store.SELLER_ID));
        ViewPolicies view = (ViewPolicies) next(main);
        waitUntil(() -> text(view, "Returns accepted") != null);
        assertTrue(texts(view).contains("What Noa allows"));
        assertEquals("Yes", statusOf(view, "Returns accepted"));
        assertEquals("Ask me", statusOf(view, "International shipping"));

        PoliciesUtilities.openEditPolicies(main);
        EditPolicies edit = (EditPolicies) next(main);
        // The policy rows are absent until the switch is clicked.
        assertNull(text(edit, "Returns accepted"));
        edit.findViewById(R.id.rmSwitch).performClick();
        waitUntil(() -> text(edit, "Returns accepted") != null);
        assertEquals("Off", statusOf(edit, "Returns accepted"));
        clickRow(edit, "Returns accepted");
        choose("Yes");
        waitUntil(() -> "Yes".equals(statusOf(edit, "Returns accepted")));
    }
}
