/*
 * Drives the seller from Main's Profile tab through the settings gear and the "Promote your
 * closet" row into PromoteProfile, taps its first tip and reads the clipboard. The expected link
 * is built from the stub Store's site address, so the check holds whatever host the Store serves.
 */
package com.dalvenia.android.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.dalvenia.android.Primary;
import com.dalvenia.android.R;

import org.junit.Test;

import stubserver.Store;

/** Promoting my closet copies my profile link. */
public class PromoteProfileTest extends ProfileScreens {

    @Test
    public void promoteYourClosetCopiesMyProfileLink() {
        Activity main = startMain(Store.SELLER_ID);
        openTab(main, Primary.TAB_PROFILE);
        main.findViewById(R.id.settingsLayout).performClick();
        Activity settings = next(main);
        // The row may not be listed yet when Settings opens, so the test polls for its text before
        // clicking it.
        waitUntil(() -> text(settings, "Promote your closet") != null);
        clickRow(settings, "Promote your closet");
        PromoteProfile promote = (PromoteProfile) next(settings);
        promote.findViewById(R.id.firstTipTV).performClick();
        ClipboardManager clipboard = (ClipboardManager) promote.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item must be exactly the site address followed by "u/1", compared as
        // plain text.
        assertEquals(Store.SITE + "u/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
