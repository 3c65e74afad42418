package com.dalvenia.android.appdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubserver.Store;

/** Job: respond to a server-driven app dialog (getAppDialog, setAppDialog), on a phone-sized screen. */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppDialogTest extends AppTest {

    private static String title(Activity dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    /** onStartUp's callback: a dialog that can't be closed, whose box must be ticked before the button answers. */
    @Test
    public void theStartUpDialogIsAnsweredOnlyWithItsBoxTicked() {
        synchronized (Store.class) {
            Store.appDialogCallbacks.put(Store.SELLER_ID, "{\"type\":1,\"id\":7}");
        }
        AppDialogActivity dialog = (AppDialogActivity) next(startMain(Store.SELLER_ID));
        waitUntil(() -> title(dialog).equals("New selling rules"));
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());

        tap(dialog.findViewById(R.id.button));   // the first tap scrolls down to the box
        pause();
        tap(dialog.findViewById(R.id.button));
        waitUntil(() -> texts(dialog).contains("Please tick the box to continue."));
        assertFalse(dialog.isFinishing());

        tap(dialog.findViewById(R.id.checkboxLayout));
        pause();
        tap(dialog.findViewById(R.id.button));
        waitUntil(dialog::isFinishing);
        synchronized (Store.class) {
            JsonObject answer = Store.appDialogAnswers.get(0);
            assertEquals(Store.SELLER_ID, answer.get("userId").getAsLong());
            assertEquals(7, answer.getAsJsonObject("serverCallback").get("id").getAsInt());
            assertFalse(Store.appDialogCallbacks.containsKey(Store.SELLER_ID));
        }
    }

    /** Any answer may carry a callback: Main opens its dialog; this one may be closed and answers nothing. */
    @Test
    public void aCallbackInAnyAnswerOpensItsDialogFromMain() {
        Activity main = startMain(Store.SELLER_ID);
        synchronized (Store.class) {
            Store.nextAppDialogCallback = "{\"type\":2}";
        }
        // Main's own calls may all have answered already: a paid order makes it ask for the badges again
        context().sendBroadcast(new Intent("com.dalvenia.android.BROADCAST_ORDER_PURCHASE_SUCCESSFUL"));
        AppDialogActivity dialog = (AppDialogActivity) next(main);
        waitUntil(() -> title(dialog).equals("Summer sale"));
        dialog.onBackPressed();
        assertTrue(dialog.isFinishing());
        synchronized (Store.class) {
            assertTrue(Store.appDialogAnswers.isEmpty());
        }
    }
}
