/*
 * Checks the Settings hub and its sub-screens by tapping list rows by their action constant and
 * reading the intents they start. Each row starts either LoadWebView with a stub site URL, a
 * chooser wrapping a share or mail intent, or one of the app's screens. The language and currency
 * tests pick one row of a one-choice list, leave with back, then check the saved preference, the
 * Store's user record and the re-rendered texts, including a converted product price. Settings is
 * built with its own controller there so it can be stopped and resumed to see it redraw.
 */
package com.dalvenia.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.LoadWebView;
import com.dalvenia.android.Main;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.general.RowObject;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.paypal.PayPalConnect;
import com.dalvenia.android.profile.PromoteProfile;
import com.dalvenia.android.shippingaddresses.ViewShippingAddresses;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The settings hub, language (Hebrew/English), currency and account. */
public class SettingsTest extends AppTest {

    /** Taps the list row with this action (Settings' and Account's rows) and waits for what it starts. */
    private static Intent tapRow(Activity screen, int action) {
        pause();
        ListView list = screen.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by their RowObject action rather than position; the instanceof
            // check skips headers and other item kinds.
            if (list.getItemAtPosition(i) instanceof RowObject && ((RowObject) list.getItemAtPosition(i)).getAction() == action) {
                list.performItemClick(list, i, i);
                return waitFor(() -> shadowOf(screen).getNextStartedActivity());   // any app's: share sheets, mail too
            }
        }
        // Fails with the missing action's value when no row carries it.
        throw new AssertionError("no row " + action);
    }

    /** Picks the row at an index of a one-choice list (Language, Currencies) and leaves the screen with back. */
    private static void choose(Activity screen, int index) {
        ListView list = screen.findViewById(R.id.listView);
        // Position index + 1 must exist; for index 1, the list needs at least three rows.
        waitUntil(() -> list.getCount() > index + 1);
        list.performItemClick(list, index + 1, index + 1);   // after the header
        // The screen is left with back, and the helper returns only once it is finishing.
        screen.onBackPressed();
        waitUntil(screen::isFinishing);
    }

    /** Whether a shown TextView of the activity (scrolled into view or not) has exactly this text. */
    private static boolean shows(Activity activity, String text) {
        // isShown also requires every parent to be visible, so texts left on hidden views do not
        // count.
        return views(activity.getWindow().getDecorView(), TextView.class).stream().anyMatch(view -> view.isShown() && view.getText().toString().equals(text));
    }

    private static String url(Intent webView) {
        // Every web row must start LoadWebView; the page it loads comes from its extraUrl extra.
        assertEquals(LoadWebView.class.getName(), webView.getComponent().getClassName());
        return webView.getStringExtra("extraUrl");
    }

    @Test
    public void theProfileGearOpensSettingsWhoseRowsOpenTheirScreens() {
        Main main = startMain(Store.SELLER_ID);
        // Tab 4 is the profile tab, which holds the settings gear.
        openTab(main, 4);
        main.findViewById(R.id.settingsLayout).performClick();
        Activity settings = next(main);
        assertTrue(settings instanceof Settings);

        Intent invite = tapRow(settings, Settings.ACTION_INVITE_FRIENDS);
        // Invite wraps an ACTION_SEND in a chooser; its shared text must end with the app's page
        // on the stub site.
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        Intent share = invite.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Store.SITE + "app"));
        // The message row is a chooser too; its inner intent is a mailto whose first recipient is
        // the support address.
        Intent mail = ((Intent) tapRow(settings, Settings.ACTION_SEND_US_A_MESSAGE).getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("info@dalvenia.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(Store.SITE + "faq", url(tapRow(settings, Settings.ACTION_FAQ)));
        assertEquals(Store.SITE + "fees", url(tapRow(settings, Settings.ACTION_PAYMENT_POLICY_AND_FEES)));
        assertEquals(Store.SITE + "become-a-seller", url(tapRow(settings, Settings.ACTION_BECOME_SELLER)));
        assertEquals(Store.SITE + "terms", url(tapRow(settings, Settings.ACTION_TERMS)));
        assertEquals(Store.SITE + "privacy", url(tapRow(settings, Settings.ACTION_PRIVACY_POLICY)));
        // Promote starts PromoteProfile, which PromoteProfileTest follows further.
        assertEquals(PromoteProfile.class.getName(), tapRow(settings, Settings.ACTION_PROMOTE_YOUR_CLOSET).getComponent().getClassName());

        // tapRow only records the start, so Account is launched from the returned intent before
        // its own rows are tapped.
        Activity account = launch(tapRow(settings, Settings.ACTION_ACCOUNT));
        assertTrue(account instanceof Account);
        assertEquals(PayPalConnect.class.getName(), tapRow(account, Account.ACTION_PAYPAL).getComponent().getClassName());
        assertEquals(ViewShippingAddresses.class.getName(), tapRow(account, Account.ACTION_SHIPPING_ADDRESSES).getComponent().getClassName());
    }

    @Test
    public void choosingHebrewSavesItClearsTheCachesAndRerendersTheScreensInHebrew() {
        Main main = startMain(Store.SELLER_ID);
        // A non-null currency list is set first, so the null checked after the change shows the
        // language switch cleared it.
        Dalvenia.setCurrencies(new ArrayList<>(List.of(new Currency())));
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, new Intent(main, Settings.class)).setup();
        Activity language = launch(tapRow(settings.get(), Settings.ACTION_LANGUAGE));
        assertTrue(language instanceof Language);

        choose(language, 0);   // Hebrew
        // Hebrew is saved locally as "iw" and on the Store user as language 0.
        assertEquals("iw", MySharedPreferences.getLanguageMode(context()));
        assertEquals(0, Store.user(Store.SELLER_ID).get("language").getAsInt());
        assertNull(Dalvenia.globalCurrencies);
        waitUntil(() -> shows(main, "התראות"));   // the Notifications tab's title
        settings.pause().stop().restart().start().resume();   // back in Settings
        // Both the Settings title and the language row are redrawn in Hebrew.
        waitUntil(() -> shows(settings.get(), "הגדרות") && shows(settings.get(), "עברית"));
    }

    @Test
    public void choosingACurrencySavesItAndSettingsShowsIt() {
        // Only signUp here, without Main; Settings is built directly and first shows ILS.
        signUp(Store.user(Store.SELLER_ID));
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, new Intent(context(), Settings.class)).setup();
        assertTrue(shows(settings.get(), "ILS"));
        Activity currencies = launch(tapRow(settings.get(), Settings.ACTION_CURRENCY));
        assertTrue(currencies instanceof Currencies);
        ListView list = currencies.findViewById(R.id.listView);
        waitUntil(() -> list.getCount() == 4);   // the header and getCurrencies' three
        // Position 0 is the header, so USD at position 2 is index 1 for choose below.
        assertEquals("USD", ((RowObject) list.getItemAtPosition(2)).getTitle());

        choose(currencies, 1);   // USD
        // The pick is saved both on the Store user and in MySharedPreferences.
        assertEquals("USD", Store.user(Store.SELLER_ID).getAsJsonObject("currency").get("description").getAsString());
        assertEquals("USD", MySharedPreferences.getCurrency(context()).getDescription());
        settings.pause().stop().restart().start().resume();   // back in Settings
        waitUntil(() -> shows(settings.get(), "USD"));
        // prices show in it: the seller's ₪120 dress at 0.27 dollars a shekel
        assertEquals("$32", textOf(openProduct(settings.get(), 101), R.id.sellPriceTV).replace(" ", ""));
    }
}
