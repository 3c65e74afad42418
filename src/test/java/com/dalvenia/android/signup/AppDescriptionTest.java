package com.dalvenia.android.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.LoadWebView;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.dalvenia.android.hashtags.ClickableForegroundColorSpan;
import com.dalvenia.android.ui.CircleIndicator;

import org.junit.Test;

import stubserver.Store;

/** Jobs: read the app description (onboarding), and the rows that lead to phone sign-up and to email log-in. */
public class AppDescriptionTest extends AppTest {

    @Test
    public void showsThePagerTextsWithTheirIndicatorAndTheTermsLinkOpensTheTerms() {
        AppDescription description = (AppDescription) next(start(Splash.class, null));
        ViewPager pager = description.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(text(description, "Buy and sell second-hand fashion with people near you"));
        assertEquals(3, ((CircleIndicator) description.findViewById(R.id.indicator)).getChildCount());

        TextView terms = description.findViewById(R.id.termsAndConditions);
        Spanned text = (Spanned) terms.getText();
        ClickableForegroundColorSpan[] links = text.getSpans(0, text.length(), ClickableForegroundColorSpan.class);
        assertEquals(3, links.length);
        links[0].onClick(terms);
        Activity web = next(description);
        assertTrue(web instanceof LoadWebView);
        assertEquals(Store.SITE + "terms", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void thePhoneNumberRowOpensIdentificationWithTheCountryOfStartUp() {
        AppDescription description = (AppDescription) next(start(Splash.class, null));
        description.findViewById(R.id.phoneNumberLayout).performClick();
        Activity identification = next(description);
        assertTrue(identification instanceof Identification);
        assertEquals("972", ((TextView) identification.findViewById(R.id.countryCode)).getText().toString());
        assertEquals("Israel", ((TextView) identification.findViewById(R.id.countryName)).getText().toString());
    }

    /** LogIn only shows its form: continue calls nothing and opens nothing. */
    @Test
    public void theEmailRowOfTheLogInStateOpensLogInWhoseContinueDoesNothing() {
        AppDescription description = (AppDescription) next(start(Splash.class, null));
        description.findViewById(R.id.stateTV).performClick();
        waitUntil(() -> description.findViewById(R.id.emailLayout).getAlpha() == 1);
        description.findViewById(R.id.emailLayout).performClick();
        Activity logIn = next(description);
        assertTrue(logIn instanceof LogIn);

        ((EditText) logIn.findViewById(R.id.email)).setText("noa.levi@mail.example");
        ((EditText) logIn.findViewById(R.id.password)).setText("secret");
        logIn.findViewById(R.id.continueLayout).performClick();
        waitUntil(() -> true);
        assertNull(nextStarted(logIn));
        assertFalse(logIn.isFinishing());
    }
}
