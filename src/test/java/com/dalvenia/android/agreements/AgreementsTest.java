/*
 * Checks that a seller with unsigned agreements is sent from Main to Agreements, which lists them,
 * ignores Back and finishes only once Sign is tapped, after which the stub Store no longer holds
 * that seller's entry. Every read and write of the shared Store maps is done under a lock on
 * Store.class.
 */
package com.dalvenia.android.agreements;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.R;

import org.junit.Test;

import stubserver.Json;
import stubserver.Store;

/** Job: accept updated agreements — Main opens Agreements when onStartUp reports unsigned ones. */
public class AgreementsTest extends AppTest {

    @Test
    public void unsignedAgreementsOpenFromMainBlockBackAndCloseOnceSigned() {
        synchronized (Store.class) {
            Store.unsignedAgreements.put(Store.SELLER_ID, Json.arr(Store.agreements));
        }
        Agreements agreements = (Agreements) next(startMain(Store.SELLER_ID));
        String text = ((TextView) agreements.findViewById(R.id.text)).getText().toString();
        assertTrue(text, text.contains("Terms of use") && text.contains("Privacy policy"));

        agreements.onBackPressed();
        assertFalse(agreements.isFinishing());
        agreements.findViewById(R.id.signAgreements).performClick();
        // The sign request completes after the click returns, so the test waits for the screen to
        // finish before it checks the Store.
        waitUntil(agreements::isFinishing);
        synchronized (Store.class) {
            assertFalse(Store.unsignedAgreements.containsKey(Store.SELLER_ID));
        }
    }
}
