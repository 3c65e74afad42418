package com.dalvenia.android.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Main;
import com.dalvenia.android.PrimaryTabAdapter;
import com.dalvenia.android.R;
import com.dalvenia.android.Splash;
import com.dalvenia.android.general.RowObject;
import com.dalvenia.android.paypal.PayPalPaymentWebView;
import com.dalvenia.android.paypal.PayPalWebConfig;
import com.dalvenia.android.product.ProductInfo;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Json;
import stubserver.Store;

/** Shared steps of the checkout, shipping-address, PayPal and order tests. */
abstract class OrderScreens extends AppTest {
    static final String COUPON_TITLE = "10% off your first purchase";

    static Main startMain(long userId) {
        signUp(Store.user(userId));
        return (Main) next(start(Splash.class, null));
    }

    /** The product's page, opened as the app's product cards open it, once the server's product is on it. */
    static ProductInfo openProduct(Activity from, long productId) {
        ProductInfo.navigate(from, null, null, productId, false);
        ProductInfo productInfo = (ProductInfo) next(from);
        waitUntil(() -> textOf(productInfo, R.id.title).length() > 0 && productInfo.findViewById(R.id.bottomOpenPreOrder).isShown());
        return productInfo;
    }

    /** PreOrder, opened by the product page's Buy button. */
    static PreOrder preOrder(Activity from, long productId) {
        ProductInfo productInfo = openProduct(from, productId);
        return (PreOrder) launch(clickAndWait(productInfo, productInfo.findViewById(R.id.bottomOpenPreOrder)));
    }

    /**
     * Taps Purchase, lets PayPal's stand-in approve the payment or not, goes through its pages in the web view and
     * hands the web view's result back to PreOrder.
     */
    static void pay(PreOrder preOrder, boolean approve) throws Exception {
        Intent payIntent = clickAndWait(preOrder, preOrder.findViewById(R.id.payPal));
        if (approve) {
            PayPalWebConfig config = payIntent.getParcelableExtra("extraPayPalWebConfig");
            synchronized (Store.class) {
                Store.payPalPaid.add(config.getTempOrderId());
            }
        }
        PayPalPaymentWebView payment = (PayPalPaymentWebView) launch(payIntent);
        browse(payment);
        returnResult(payment, preOrder, payIntent);
    }

    /** A 10% coupon on the Store user, as the server hands it out with the user. */
    static void giveCoupon(long userId) {
        Store.user(userId).add("coupon", Json.obj("id", 7, "percent", 10, "code", "WELCOME10", "title", COUPON_TITLE,
                "description", "On anything you buy this month.", "expirationDate", System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
    }

    /** Waits until the view shows, clicks it, and returns the intent the activity then starts. */
    static Intent clickAndWait(Activity activity, View view) {
        waitUntil(view::isShown);
        view.performClick();
        return nextStartedOrWait(activity);
    }

    static Intent nextStartedOrWait(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    /** Hands the finished activity's result to its opener's own onActivityResult. */
    static void returnResult(Activity finished, Activity opener, Intent request) {
        waitUntil(finished::isFinishing);
        shadowOf(opener).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Under Robolectric a WebView loads nothing: this fetches the stand-in page the activity's web view is on from the
     * stub server and tells the activity's own WebViewClient what a WebView would (onPageFinished, then
     * shouldOverrideUrlLoading with the URL the page redirects to), until a page leads nowhere or the activity finishes.
     */
    static void browse(Activity activity) throws Exception {
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl();
        while (!activity.isFinishing()) {
            String html;
            try (InputStream in = new URL(url).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            client.onPageFinished(webView, url);
            Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(html);
            if (activity.isFinishing() || !redirect.find()) {
                return;
            }
            client.shouldOverrideUrlLoading(webView, redirect.group(1));
            url = shadowOf(webView).getLastLoadedUrl();
        }
    }

    static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view in the dialog shown last, or "". */
    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static PrimaryTabAdapter primaryAdapter(Main main) {
        for (ViewPager pager : views(main.getWindow().getDecorView(), ViewPager.class)) {
            if (pager.getAdapter() instanceof PrimaryTabAdapter) {
                return (PrimaryTabAdapter) pager.getAdapter();
            }
        }
        throw new AssertionError("no Primary");
    }

    /** Lets the screens' one-second tap guards (on the real clock) pass. */
    static void pause() {
        try {
            Thread.sleep(1001);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The list position (the header is 0) of the row with this title, or -1. */
    static int rowPosition(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof RowObject && title.equals(((RowObject) list.getItemAtPosition(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the list row with this title once it is there. */
    static void clickRow(Activity activity, String title) {
        waitUntil(() -> rowPosition(activity, title) > 0);
        ListView list = activity.findViewById(R.id.listView);
        int position = rowPosition(activity, title);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Waits for the list dialog Utilities.expandDialog shows and picks the option with this title. */
    static void choose(String option) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.expandList) != null);
        pickInListDialog(option);
    }
}
