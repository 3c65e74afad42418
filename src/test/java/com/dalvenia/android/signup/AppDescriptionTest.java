/*
 * Starts Splash without signing in and follows it to AppDescription, the onboarding pager. Checks
 * that the pager's page count matches its indicator, that the terms line's first clickable span
 * loads the terms page, that an iw device gets Hebrew texts, and that the phone row opens
 * Identification with the start-up country.
 */
package com.dalvenia.android.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.LoadWebView;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.dalvenia.android.hashtags.ClickableForegroundColorSpan;
import com.dalvenia.android.ui.CircleIndicator;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubserver.Store;

/** Jobs: read the app description (onboarding), and the row that leads to phone sign-up. */
public class AppDescriptionTest extends AppTest {

    @Test
    public void showsThePagerTextsWithTheirIndicatorAndTheTermsLinkOpensTheTerms() {
        AppDescription description = (AppDescription) next(start(Splash.class, null));
        ViewPager pager = description.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(text(description, "Buy and sell second-hand fashion with people near you"));
        // The indicator draws one child per page, so its count must equal the adapter's 3.
        assertEquals(3, ((CircleIndicator) description.findViewById(R.id.indicator)).getChildCount());

        TextView terms = description.findViewById(R.id.termsAndConditions);
        Spanned text = (Spanned) terms.getText();
        ClickableForegroundColorSpan[] links = text.getSpans(0, text.length(), ClickableForegroundColorSpan.class);
        // The terms line carries three clickable spans; the first is expected to open the terms.
        assertEquals(3, links.length);
        links[0].onClick(terms);
        Activity web = next(description);
        assertTrue(web instanceof LoadWebView);
        // The web view's last loaded URL shows which page the link opened.
        assertEquals(Store.SITE + "terms", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "iw")
    public void onAHebrewDeviceThePagesAreInHebrew() {
        // The iw qualifier runs this test with a Hebrew device locale, so the first page's text
        // comes in Hebrew.
        AppDescription description = (AppDescription) next(start(Splash.class, null));
        assertNotNull(text(description, "קנו ומכרו אופנה יד שנייה עם אנשים בקרבתכם"));
    }

    @Test
    public void thePhoneNumberRowOpensIdentificationWithTheCountryOfStartUp() {
        AppDescription description = (AppDescription) next(start(Splash.class, null));
        description.findViewById(R.id.phoneNumberLayout).performClick();
        Activity identification = next(description);
        assertTrue(identification instanceof Identification);
        // The code 972 and the name Israel come from the start-up country, with nothing typed by
        // the user.
        assertEquals("972", ((TextView) identification.findViewById(R.id.countryCode)).getText().toString());
        assertEquals("Israel", ((TextView) identification.findViewById(R.id.countryName)).getText().toString());
    }
}
