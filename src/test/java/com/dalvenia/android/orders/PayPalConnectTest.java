/*
 * End-to-end test of connecting PayPal from the Account settings screen. PayPalConnect first opens
 * a currency picker and then a web view, and each child's result is handed back to it by hand with
 * returnResult. Store is seeded with a PayPal login for the seller before any screen opens. The
 * test then expects the Account row to show that login with the chosen currency, and a reopened
 * connect screen to show the account as connected.
 */
package com.dalvenia.android.orders;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dalvenia.android.R;
import com.dalvenia.android.payment.PaymentAccountCurrencies;
import com.dalvenia.android.paypal.PayPalConnect;
import com.dalvenia.android.paypal.PayPalConnectWebView;
import com.dalvenia.android.settings.Account;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** Connect a PayPal account to get paid, from Settings → Account. */
public class PayPalConnectTest extends OrderScreens {

    @Test
    public void connectedAccountShowsInTheAccountRow() throws Exception {
        signUp(Store.user(Store.SELLER_ID));
        // The login is put under the Store class lock, the same lock the tests take around other
        // reads and writes of Store's collections.
        synchronized (Store.class) {
            Store.payPalLogins.put(Store.SELLER_ID, "noa.levi@mail.example");
        }
        // The Account controller is kept so that, after PayPalConnect finishes, Account can be
        // paused and resumed to refresh its PayPal row.
        ActivityController<Account> controller = Robolectric.buildActivity(Account.class).setup();
        Account account = controller.get();
        clickRow(account, context().getString(R.string.paypal));
        PayPalConnect connect = (PayPalConnect) next(account);

        // The operation button opens the currency picker for a result; its intent is kept so the
        // picker's answer can be matched back to it.
        Intent currenciesIntent = clickAndWait(connect, connect.findViewById(R.id.operationButton));
        PaymentAccountCurrencies currencies = (PaymentAccountCurrencies) launch(currenciesIntent);
        clickRow(currencies, "USD");
        returnResult(connect, currenciesIntent, currencies);
        // Once the currency comes back, the connect screen moves on by starting the web view, read
        // here from the screen's started intents.
        Intent webViewIntent = started(connect);
        PayPalConnectWebView webView = (PayPalConnectWebView) launch(webViewIntent);
        browse(webView);
        returnResult(connect, webViewIntent, webView);

        // The button reading done, together with the connected title, marks the connection as
        // complete.
        waitUntil(() -> textOf(connect, R.id.operationButton).equals(context().getString(R.string.done)));
        assertEquals(context().getString(R.string.server_status_paypal_connected_title), textOf(connect, R.id.title));
        pause();
        connect.findViewById(R.id.operationButton).performClick();
        waitUntil(connect::isFinishing);
        // Cycling Account through pause and resume is what the test relies on to show the new
        // "login | currency" text in the row.
        controller.pause().resume();
        waitUntil(() -> text(account, "noa.levi@mail.example | USD") != null);

        clickRow(account, context().getString(R.string.paypal));   // opened again, it shows the connected account
        PayPalConnect again = (PayPalConnect) next(account);
        waitUntil(() -> textOf(again, R.id.operationButton).equals(context().getString(R.string.done)));
    }
}
