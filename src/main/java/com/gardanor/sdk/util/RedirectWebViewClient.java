/*
 * Follows an ad link inside a WebView until it reaches a store link, an error or a 3-second
 * timeout, then hands one URL to UrlOpener to open outside the WebView. The constructor starts a
 * Timer whose task posts message 0 to a Handler, which calls handleTimeout on the thread that owns
 * the Handler's Looper. shouldOverrideUrlLoading records each new URL in url, so the timeout opens
 * the last one seen. The redirected flag, shared by all these paths, keeps the link from being
 * opened twice.
 */
package com.gardanor.sdk.util;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class RedirectWebViewClient extends WebViewClient {

    /**
     * Once set, every later navigation is cancelled and no further link is opened.
     */
    boolean redirected = false;
    boolean fallbackStarted = false;

    String url;

    /**
     * Built with the no-argument Handler constructor, so the client must be created on a thread
     * that has a Looper, normally the main thread.
     */
    MessageHandler handler = new MessageHandler(this);
    private Timer timer;
    protected WeakReference<WebView> webViewRef;

    public RedirectWebViewClient(String url, WebView webView) {

        webViewRef = new WeakReference<WebView>(webView);
        this.url = url;
        scheduleRedirect();

    }

    // Opens the last known URL directly if no redirect happened within 3 seconds
    private void scheduleRedirect() {
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 3000);
    }

    private void handleTimeout(Message msg) {
        switch (msg.what) {
            case 0:
                // fallbackStarted stops a second timeout message from acting, and redirect's own
                // check covers every other path.
                if (!redirected && !fallbackStarted) {
                    fallbackStarted = true;
                    redirect(url);
                }
                break;
        }
    }

    private void redirect(String url) {
        // Opens at most one link: a later error, or one after the store link or the timeout, is
        // skipped.
        if (redirected) {
            return;
        }
        // Set before opening so later callbacks treat the redirect as done. A null URL or a
        // collected WebView still marks it. The timer is no longer needed.
        redirected = true;
        cancelTimer();
        WebView webView = webViewRef.get();
        if (webView != null && url != null) {
            UrlOpener.openLink(url, webView.getContext());
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            // Also drops a timeout message that was posted but not yet handled, so it cannot act
            // after cancellation.
            handler.removeMessages(0);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        redirect(failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only the page's own error counts; a failing image or script is not the link.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (request == null || request.isForMainFrame())) {
            redirect(request == null ? null : String.valueOf(request.getUrl()));
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        boolean result = false;
        this.url = url;
        // After the hand-off, returning true cancels each further load, so the WebView stops
        // following the chain.
        if (redirected) {
            result = true;
        } else if (UrlOpener.isMarketUrl(url)) {
            result = true;
            if (!redirected) {
                WebView webView = webViewRef.get();
                redirected = true;
                cancelTimer();
                if (webView != null) {
                    UrlOpener.openInMarketApp(url, webView.getContext());
                }
            }
        }

        return result;
    }

    /**
     * Holds its client weakly so a pending timeout message does not keep the client alive; a
     * message for a collected client is ignored.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<RedirectWebViewClient> owner;

        public MessageHandler(RedirectWebViewClient owner) {
            this.owner = new WeakReference<RedirectWebViewClient>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            RedirectWebViewClient client = owner.get();
            if (client != null) {
                client.handleTimeout(msg);
            }
        }

    }

}
