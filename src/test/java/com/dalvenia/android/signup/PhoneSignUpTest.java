/*
 * Walks the phone sign-up from AppDescription through Identification and Verification, reading
 * each code from the stub Store's phoneCodes map, keyed by country code, a dash and the number. A
 * new number ends in SignUp, a number the Store already knows signs in and goes through Splash to
 * Main, wrong codes bring error dialogs, and a resend raises the Store's send count. The
 * AppDescription controller is kept in a field so a test can bring that screen back to the front
 * after the sign-up screens close.
 */
package com.dalvenia.android.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Main;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/**
 * Job: sign up with a phone number. AppDescription's phone row → Identification (country and number) →
 * identification → Verification (the code the stub server logs) → verification.
 */
public class PhoneSignUpTest extends AppTest {
    /**
     * Set by identification() and used later to resume AppDescription; null until that helper
     * runs.
     */
    private ActivityController<AppDescription> description;

    /** Splash → AppDescription → Identification, with onStartUp's country (Israel, 972). */
    private Identification identification() {
        // The AppDescription that Splash starts is rebuilt with its own controller so it can be
        // paused, stopped and restarted.
        description = Robolectric.buildActivity(AppDescription.class, started(start(Splash.class, null))).setup();
        description.get().findViewById(R.id.phoneNumberLayout).performClick();
        Identification identification = (Identification) next(description.get());
        // Stopped so it sits behind Identification as a screen left in the background.
        description.pause().stop();
        return identification;
    }

    private Verification verification(String phoneNumber) {
        Identification identification = identification();
        ((EditText) identification.findViewById(R.id.phoneNumber)).setText(phoneNumber);
        identification.findViewById(R.id.continueLayout).performClick();
        return (Verification) next(identification);
    }

    private static String code(String phoneNumber) {
        // phoneCodes is read under Store.class's lock, as every access in these tests is; for
        // 0509876543 the key is "972-0509876543".
        synchronized (Store.class) {
            return Store.phoneCodes.get("972-" + phoneNumber).get("code").getAsString();
        }
    }

    /** Types the code and taps continue (which ignores taps within a second of the last one). */
    private static void enterCode(Verification verification, String code) {
        // The pause lets repeated calls get past that one-second guard on continue.
        pause();
        ((EditText) verification.findViewById(R.id.code)).setText(code);
        verification.findViewById(R.id.continueLayout).performClick();
    }

    @Test
    public void aNewPhoneNumberIsVerifiedWithTheLoggedCodeAndGoesOnToSignUp() {
        Verification verification = verification("0509876543");
        // The title shows the full number as the country code, a dash and the number.
        assertEquals("972-0509876543", ((TextView) verification.findViewById(R.id.title)).getText().toString());
        enterCode(verification, code("0509876543"));

        SignUp signUp = (SignUp) next(verification);
        assertEquals("Israel", ((TextView) signUp.findViewById(R.id.country)).getText().toString());
        SignUpObject signUpObject = signUp.getIntent().getParcelableExtra("extraSignUpObject");
        // The verification type 3 and the full number travel to SignUp inside the sign-up object.
        assertEquals(3, signUpObject.getVerification().getType());
        assertEquals("972-0509876543", signUpObject.getVerification().getId());
    }

    @Test
    public void aKnownPhoneNumberSignsTheUserInAndReachesMain() {
        // 0501234567 is a number the Store already links to the seller, as the final user id check
        // confirms.
        Verification verification = verification("0501234567");
        enterCode(verification, code("0501234567"));
        waitUntil(verification::isFinishing);

        description.restart().resume();   // back in front once Verification and Identification have closed
        Activity splash = next(description.get());
        assertTrue(splash instanceof Splash);
        assertTrue(next(splash) instanceof Main);
        assertEquals(Store.SELLER_ID, MySharedPreferences.getUserId(context()));
    }

    @Test
    public void wrongCodesAnswerMinus11AndAfterThreeOfThemMinus12() {
        Verification verification = verification("0509876543");
        // Picks a code that is sure to differ from the real one.
        String wrong = code("0509876543").equals("0000") ? "1111" : "0000";
        for (int i = 0; i < 3; i++) {
            enterCode(verification, wrong);
            // Each wrong try shows the mismatch message, dismissed before the next try.
            waitUntil(() -> dialogText(R.id.regular_text).equals("The code you typed is not the one we sent."));
            ShadowDialog.getLatestDialog().dismiss();
        }
        enterCode(verification, code("0509876543"));
        // After three wrong tries even the right code gets the too-many-attempts message, and
        // Verification stays open.
        waitUntil(() -> dialogText(R.id.regular_text).equals("Too many attempts. Please try again later."));
        assertFalse(verification.isFinishing());
    }

    @Test
    public void codeNotReceivedSendsANewCode() {
        Verification verification = verification("0509876543");
        pause();
        // Tapping code-not-received makes the Store send again, so "sends" reaches 2: the first
        // send plus this one.
        verification.findViewById(R.id.codeNotReceived).performClick();
        waitUntil(() -> {
            synchronized (Store.class) {
                return Store.phoneCodes.get("972-0509876543").get("sends").getAsInt() == 2;
            }
        });
        // The code read now is the latest one, and it still leads on to SignUp.
        enterCode(verification, code("0509876543"));
        assertTrue(next(verification) instanceof SignUp);
    }

    @Test
    public void aNumberTheConfigurationRefusesIsNotSent() {
        Identification identification = identification();
        ((EditText) identification.findViewById(R.id.phoneNumber)).setText("12345");
        identification.findViewById(R.id.continueLayout).performClick();
        waitUntil(() -> texts(identification).contains("Please enter a valid phone number."));
        assertNull(nextStarted(identification));
        synchronized (Store.class) {
            assertTrue(Store.phoneCodes.isEmpty());
        }
    }
}
