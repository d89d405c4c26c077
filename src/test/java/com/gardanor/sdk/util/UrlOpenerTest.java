/*
 * Exercises UrlOpener.openLinkOrWebView and RedirectWebViewClient against Robolectric's package
 * manager and started-activity queue. Tests install fake apps with VIEW filters to steer which
 * activity an ACTION_VIEW intent targets, then take each started intent and check its component
 * and data. The third argument picks between opening directly and a hidden WebView path. On the
 * WebView path a store link opens at once, while a web link opens only after a timer, which
 * waitForTimeout waits out by sleeping and idling the main looper. The client tests feed redirects
 * and load errors to show that each client opens at most one link.
 */
package com.gardanor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UrlOpenerTest {

    private static final String STORE_URL = "market://details?id=com.example.game";
    private static final String WEB_URL = "https://example.com/ad";
    /**
     * This component is never installed, so whether it can be started depends on Robolectric's
     * checkActivities setting.
     */
    private static final ComponentName STOCK_BROWSER =
            new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");

    private final Application context = RuntimeEnvironment.getApplication();

    /** Installs an app whose one launcher activity also views what the filter matches. */
    private ComponentName install(String packageName, String scheme, String type) throws Exception {
        // The activity is named after the package, so each install gives a distinct component.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(activity);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        // DEFAULT and BROWSABLE are needed for the filter to match an ordinary view intent for a
        // link.
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme(scheme);
        // A null type leaves a filter that matches the scheme alone; the browser cases pass
        // text/html so that the app is picked as a browser.
        if (type != null) {
            view.addDataType(type);
        }
        packages.addIntentFilterForActivity(activity, view);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Attached to the same component, so both lookups lead to one activity.
        packages.addIntentFilterForActivity(activity, launcher);
        return activity;
    }

    private void assertOpened(ComponentName expected, String url) {
        // getNextStartedActivity removes the intent from the queue, so calls check starts in
        // order, and a later null means nothing more was started.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // A null expected component means an implicit intent left for the system to resolve.
        assertEquals(expected, started.getComponent());
        assertEquals(url, started.getDataString());
    }

    /** Waits out the 3 second timer, then up to 5 seconds more for a link to open. */
    private void waitForTimeout() throws InterruptedException {
        Thread.sleep(3000);
        // Polls every 100 ms for at most 50 rounds; peek leaves the intent queued for assertOpened
        // to take.
        for (int i = 0; i < 50 && shadowOf(context).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            // Idling runs work posted to the main looper, which the timer's result is expected to
            // need.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void storeLinkOpensInPlayStoreElseInSystemViewer() throws Exception {
        // With no store app installed, the link goes out as an implicit intent.
        UrlOpener.openLinkOrWebView(STORE_URL, context, true);
        assertOpened(null, STORE_URL);

        // A market scheme handler under this package makes the store link target that app
        // explicitly.
        ComponentName store = install("com.android.vending", "market", null);
        UrlOpener.openLinkOrWebView(STORE_URL, context, true);
        assertOpened(store, STORE_URL);
    }

    @Test
    public void webLinkOpensInFirstBrowserElseStockBrowserElseSystemViewer() throws Exception {
        // With activity checks on, starting the uninstalled stock browser is not possible, so the
        // opener has to fall back further.
        shadowOf(context).checkActivities(true);
        install("com.example.viewer", "https", null);
        UrlOpener.openLinkOrWebView(WEB_URL, context, true);
        // A viewer that filters only on the scheme is not taken as a browser, so the intent stays
        // implicit.
        assertOpened(null, WEB_URL);

        shadowOf(context).checkActivities(false);
        UrlOpener.openLinkOrWebView(WEB_URL, context, true);
        // With checks off, the uninstalled stock browser is targeted explicitly.
        assertOpened(STOCK_BROWSER, WEB_URL);

        ComponentName browser = install("com.example.browser", "https", "text/html");
        UrlOpener.openLinkOrWebView(WEB_URL, context, true);
        // An app filtering text/html over https is preferred over the stock browser.
        assertOpened(browser, WEB_URL);
    }

    @Test
    public void hiddenWebViewOpensStoreLinkAtOnceAndOtherLinksAfterTimeout() throws Exception {
        UrlOpener.openLinkOrWebView(STORE_URL, context, false);
        // Even on the WebView path, a store link opens immediately instead of waiting for the
        // timer.
        assertOpened(null, STORE_URL);

        ComponentName browser = install("com.example.browser", "https", "text/html");
        UrlOpener.openLinkOrWebView(WEB_URL, context, false);
        // Nothing opens before the timer fires.
        assertNull(shadowOf(context).getNextStartedActivity());
        waitForTimeout();
        // After the timeout, the original URL opens in the installed browser, because no redirect
        // was seen.
        assertOpened(browser, WEB_URL);
    }

    /** The request that WebView hands to onReceivedError from API 23 on. */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        // Only the URL and main-frame flag vary; the other methods return fixed values.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void redirectClientOpensOneLinkOnce() throws Exception {
        // The WebView is shared, but each client keeps its own state, so the four cases do not
        // affect one another.
        WebView webView = new WebView(context);
        RedirectWebViewClient storeSeen = new RedirectWebViewClient(WEB_URL, webView);
        RedirectWebViewClient failed = new RedirectWebViewClient(WEB_URL, webView);
        RedirectWebViewClient failedLater = new RedirectWebViewClient(WEB_URL, webView);
        RedirectWebViewClient followed = new RedirectWebViewClient(WEB_URL, webView);

        // An ordinary redirect is left for the WebView to load.
        assertFalse(storeSeen.shouldOverrideUrlLoading(webView, "https://example.com/hop"));
        // A store URL is intercepted and opened as an implicit intent.
        assertTrue(storeSeen.shouldOverrideUrlLoading(webView, STORE_URL));
        assertOpened(null, STORE_URL);
        // After opening once, the client still intercepts navigation, and the later null checks
        // show it opens nothing more.
        assertTrue(storeSeen.shouldOverrideUrlLoading(webView, "https://example.com/after"));

        // The older four-argument error callback opens the failing URL in the stock browser.
        failed.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://example.com/fail");
        assertOpened(STOCK_BROWSER, "https://example.com/fail");
        WebResourceError lookup = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "lookup";
            }
        };
        // The newer callback opens the URL as well when the request is for the main frame.
        failedLater.onReceivedError(webView, request("https://example.com/fail2", true), lookup);
        assertOpened(STOCK_BROWSER, "https://example.com/fail2");
        // Later errors, and a sub-resource's error before any redirect, open nothing.
        failed.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://example.com/fail");
        failedLater.onReceivedError(webView, request("https://example.com/fail2.png", false), lookup);
        followed.onReceivedError(webView, request("https://example.com/pixel.png", false), lookup);
        assertNull(shadowOf(context).getNextStartedActivity());

        // Returning false lets the load continue, and the client keeps this URL as the latest one
        // seen.
        assertFalse(followed.shouldOverrideUrlLoading(webView, "https://example.com/last"));
        waitForTimeout();
        // The timer opens the last URL that was followed, not the starting one.
        assertOpened(STOCK_BROWSER, "https://example.com/last");
        // The timer opens a single link and nothing after it.
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
