package com.dalvenia.android.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvenia.android.AppTest;
import com.dalvenia.android.Main;
import com.dalvenia.android.R;
import com.dalvenia.android.paypal.PayPalPaymentWebView;
import com.dalvenia.android.paypal.PayPalWebConfig;
import com.dalvenia.android.product.ProductInfo;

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

    /** PreOrder, opened by the Buy button of the product's page, which its card in Main's feed opens. */
    static PreOrder preOrder(Main main, long productId) {
        ProductInfo productInfo = openProduct(main, productId);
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
        returnResult(preOrder, payIntent, payment);
    }

    /** A 10% coupon on the Store user, as the server hands it out with the user. */
    static void giveCoupon(long userId) {
        Store.user(userId).add("coupon", Json.obj("id", 7, "percent", 10, "code", "WELCOME10", "title", COUPON_TITLE,
                "description", "On anything you buy this month.", "expirationDate", System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
    }

    /** Waits until the view shows, clicks it, and returns the intent the activity then starts. */
    static Intent clickAndWait(Activity activity, View view) {
        waitUntil(view::isShown);
        tap(view);
        return started(activity);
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

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
