/*
 * Tests the product page, ProductInfo, opened from Main for items seeded in Store, and the screens
 * it opens. One test checks the text fields against the seeded item and follows the publisher,
 * brand and shipping taps. The others cover the full-screen photo and the page it hands back, the
 * share sheet's intents and copied link, a report stored in Store, and a supervisor's option and
 * delete, both of which change the item's status in Store. Started intents are read through
 * Robolectric's shadow of the page, and child activities are launched from them by hand.
 */
package com.dalvenia.android.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.R;
import com.dalvenia.android.hashtags.ViewHashtagActivity;
import com.dalvenia.android.images.ExpandMedia;
import com.dalvenia.android.profile.ViewProfile;
import com.dalvenia.android.report.ReportActivity;
import com.dalvenia.android.shippingoptions.ViewShippingOptions;
import com.dalvenia.android.supervisoroption.SupervisorOptions;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The product page and what it opens. */
public class ProductPageTest extends ProductScreens {

    @Test
    public void productPageShowsTheItemAndOpensThePublisherTheBrandAndTheShipping() {
        ProductInfo page = openProduct(startMain(Store.BUYER_ID), 101);
        assertEquals("Red summer dress", textOf(page, R.id.title));
        assertEquals("₪120", textOf(page, R.id.sellPriceTV));
        assertEquals("₪350", textOf(page, R.id.sellPriceExtraTV));
        // The saving is ₪350 − ₪120 = ₪230; 230 / 350 is about 65.7%, and the page is expected to
        // show 65%, the fraction dropped rather than rounded to 66.
        assertEquals("You save ₪230 (65%)", textOf(page, R.id.sellPriceSaveTV));
        assertEquals("Size - M  Condition - Like new", textOf(page, R.id.info));
        assertEquals("Noa Levi", textOf(page, R.id.name));
        assertEquals("2 Followers", textOf(page, R.id.followers));
        assertEquals("Northwind", textOf(page, R.id.brandHashtagName));
        // On the phone-sized screen set by ProductScreens' qualifiers, the title and the bottom
        // pre-order button both fit without scrolling.
        assertTrue(onScreen(page.findViewById(R.id.title)) && onScreen(page.findViewById(R.id.bottomOpenPreOrder)));
        View similar = page.findViewById(R.id.similarRecyclerView);
        // The similar items must have loaded into productsData and their list must have a height
        // before it can be scrolled into view.
        waitUntil(() -> page.productsData.size() > 0 && similar.getHeight() > 0);
        scrollTo(similar);
        // The similar grid lists the other two seeded items, in this order.
        assertEquals("[Denim jacket, White sneakers]", gridTitles(page).toString());
        // For this buyer both the supervisor options and delete are hidden; the supervisor test
        // below expects both shown.
        assertEquals(View.GONE, page.findViewById(R.id.supervisorOptionsLayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.deleteLayout).getVisibility());

        tap(page.findViewById(R.id.profileLayout));
        Intent profile = started(page);
        assertEquals(ViewProfile.class.getName(), profile.getComponent().getClassName());
        pause();
        tap(page.findViewById(R.id.brandHashtagLayout));
        assertEquals(ViewHashtagActivity.class.getName(), started(page).getComponent().getClassName());
        pause();
        tap(page.findViewById(R.id.shippingOptionsLayout));
        Activity shipping = next(page);
        assertTrue(shipping instanceof ViewShippingOptions);
        assertEquals("₪20", textOf(shipping, R.id.internalShippingPrice));
    }

    @Test
    public void aPhotoOpensFullScreenAndHandsItsPageBack() {
        ProductInfo page = openProduct(startMain(Store.BUYER_ID), 101);
        ViewPager pager = page.findViewById(R.id.viewPager);
        // The pager jumps to page 1 without animation; a positive scrollX shows the jump has been
        // laid out.
        pager.setCurrentItem(1, false);
        waitUntil(() -> pager.getScrollX() > 0);
        for (View picture : views(pager, View.class)) {
            // Pages kept off screen hold views with the same id, so only the picture whose page's
            // left edge equals the pager's scrollX, the visible one, is clicked.
            if (picture.getId() == R.id.pictureLayout && ((View) picture.getParent()).getLeft() == pager.getScrollX()) {
                picture.performClick();
            }
        }
        ShadowActivity.IntentForResult[] expand = new ShadowActivity.IntentForResult[1];
        // The loop polls until the page starts an activity for result; the one-slot array lets the
        // lambda keep what it found.
        waitUntil(() -> (expand[0] = shadowOf(page).getNextStartedActivityForResult()) != null);
        // The page starts the full-screen view for a result with request code 300, and
        // returnResult below hands that result back.
        assertEquals(300, expand[0].requestCode);
        Activity media = launch(expand[0].intent);
        assertTrue(media instanceof ExpandMedia);
        // Moving the pager to page 0 before returning means the final check proves the result
        // restored page 1, not that the pager never moved.
        pager.setCurrentItem(0, false);
        tap(media.findViewById(R.id.backLayout));
        returnResult(page, expand[0].intent, media);
        assertEquals(1, pager.getCurrentItem());
    }

    /** Opens the page's share sheet, scrolls its row of targets until the one with this title shows, and taps it. */
    private static void share(ProductInfo page, int title) {
        tap(page.findViewById(R.id.shareLayout));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first RecyclerView in the sheet is taken as the row of share targets.
        RecyclerView targets = views(sheet, RecyclerView.class).get(0);
        waitUntil(() -> {
            // Each poll scrolls half the row's width only while the target is absent, then checks
            // again; once it shows, the scroll amount is 0.
            targets.scrollBy(shows(sheet, page.getString(title)) ? 0 : targets.getWidth() / 2, 0);
            return shows(sheet, page.getString(title));
        });
        clickText(sheet, page.getString(title));
        pause();
    }

    @Test
    public void shareBuildsTheShareIntentsAndCopiesTheLink() {
        ProductInfo page = openProduct(startMain(Store.BUYER_ID), 101);
        share(page, R.string.whatsapp);
        // The WhatsApp target sends an ACTION_SEND intent restricted to its package, whose text
        // holds the title and ends with the item's link.
        Intent whatsApp = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains("Red summer dress"));
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).endsWith(Store.SITE + "p/101"));

        // Each share call opens the sheet afresh and ends with a pause, so the next started intent
        // belongs to this share.
        share(page, R.string.copy_link);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts only the bare link, Store.SITE + "p/101", on the clipboard.
        assertEquals(Store.SITE + "p/101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        share(page, R.string.more);
        Intent more = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        // More wraps a send intent in the system chooser, and its inner text is the bare link,
        // without the title.
        assertEquals(Store.SITE + "p/101", ((Intent) more.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportSendsSetReportForTheItem() {
        ProductInfo page = openProduct(startMain(Store.BUYER_ID), 102);
        tap(page.findViewById(R.id.reportLayout));
        Activity report = next(page);
        assertTrue(report instanceof ReportActivity);
        ((EditText) report.findViewById(R.id.reportText)).setText("This jacket is a copy.");
        report.findViewById(R.id.barButton).performClick();
        waitUntil(report::isFinishing);
        synchronized (Store.class) {
            // Exactly one report is expected: target 102 with target type 0 and the typed text,
            // read under the Store lock.
            assertEquals(1, Store.reports.size());
            assertEquals(102, Store.reports.get(0).get("targetId").getAsLong());
            assertEquals(0, Store.reports.get(0).get("targetType").getAsInt());
            assertEquals("This jacket is a copy.", Store.reports.get(0).get("text").getAsString());
        }
    }

    @Test
    public void aSupervisorAppliesAnOptionAndDeletesTheItem() {
        synchronized (Store.class) {
            // Putting the buyer into Store.supervisors before the page opens makes it show the
            // supervisor options and delete.
            Store.supervisors.add(Store.BUYER_ID);
        }
        ProductInfo page = openProduct(startMain(Store.BUYER_ID), 101);
        assertEquals(View.VISIBLE, page.findViewById(R.id.supervisorOptionsLayout).getVisibility());
        tap(page.findViewById(R.id.supervisorOptionsLayout));
        Activity options = next(page);
        assertTrue(options instanceof SupervisorOptions);
        ListView list = options.findViewById(R.id.listView);
        // The options list must hold 3 entries; the one at position 1 is applied, then confirmed
        // with yes.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 1, 1);
        choose(options.getString(R.string.yes));
        // Applying the option sets the item's stored status to 5, and a dialog then reports the
        // request accepted.
        waitUntil(() -> Store.product(101).get("status").getAsInt() == 5);
        waitUntil(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), options.getString(R.string.request_accepted)));

        pause();
        tap(page.findViewById(R.id.deleteLayout));
        choose(page.getString(R.string.delete));
        // Confirming delete finishes the page, and the item's stored status becomes 6.
        waitUntil(page::isFinishing);
        assertEquals(6, Store.product(101).get("status").getAsInt());
    }
}
