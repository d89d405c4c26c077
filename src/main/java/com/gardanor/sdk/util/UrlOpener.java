/*
 * Opens a link outside the current app, using the Play Store app for store links and a browser for
 * everything else, with a chain of fallbacks. openLinkOrWebView either opens the link directly or
 * first loads it in a new WebView whose RedirectWebViewClient follows redirects and later calls
 * back into openLink or openInMarketApp. Each opening method catches its own failures, logs them
 * through Logger and moves on to the next fallback. The chain ends with a plain ACTION_VIEW intent
 * that lets the system choose a handler.
 */
package com.gardanor.sdk.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.util.List;

public class UrlOpener {

    /**
     * Package-private so RedirectWebViewClient can call it with the URL it settled on.
     */
    static void openLink(String url, Context context) {

        if (isMarketUrl(url)) {
            openInMarketApp(url, context);
        } else {
            openInBrowser(url, context);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void openLinkOrWebView(String url, Context context, boolean openLinkInApp) {

        // With openLinkInApp true, the WebView step is skipped and the link opens at once.
        if (openLinkInApp) {
            openLink(url, context);
            return;
        }
        if (isMarketUrl(url)) {
            openInMarketApp(url, context);
        } else {
            // JavaScript is enabled so redirects driven by page scripts can run; the client takes
            // over once a store link, an error or the timeout is reached.
            WebView wv = new WebView(context);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setWebViewClient(new RedirectWebViewClient(url, wv));
            wv.loadUrl(url);
        }

    }

    static boolean isMarketUrl(String url) {

        boolean result = false;
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (
                    "play.google.com".equalsIgnoreCase(host)
                            || "market.android.com".equalsIgnoreCase(host)
                            || "market".equalsIgnoreCase(scheme)
                            || url.toLowerCase().startsWith("play.google.com")
                            || url.toLowerCase().startsWith("market.android.com")
                    ) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    static void openInMarketApp(String url, Context context) {
        try {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            PackageManager pm = context.getPackageManager();
            intent.setData(uri);
            // Only resolvers of this VIEW intent are searched, and only the Play Store package
            // among them is used; any other app that can handle the URI is skipped.
            List<ResolveInfo> appInfoList = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo appInfo : appInfoList) {
                try {
                    if ("com.android.vending".equals(appInfo.activityInfo.packageName)) {
                        // The store's launch intent is reused but pointed at the exact resolved
                        // activity and the URI; if it cannot be built or started, the catch logs
                        // the failure and the loop goes on.
                        Intent browseIntent = pm.getLaunchIntentForPackage(appInfo.activityInfo.packageName);
                        ComponentName name = new ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name);
                        browseIntent.setAction(Intent.ACTION_VIEW);
                        browseIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        browseIntent.setComponent(name);
                        browseIntent.setData(uri);
                        context.startActivity(browseIntent);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.log(String.format("Can't start market (%s) %s [%s]", appInfo.activityInfo.packageName, url, ex.getMessage()));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(String.format("Error resolving list of apps: %s [%s]", url, e.getMessage()));
        }
        // Reached when no Play Store activity was found or every attempt failed; the system viewer
        // then picks any handler.
        openInSystemViewer(url, context);
    }

    private static void openInBrowser(String url, Context context) {
        try {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            PackageManager pm = context.getPackageManager();
            // Typing the data as text/html limits the query to apps that view web pages; the first
            // of them that starts without throwing wins.
            intent.setDataAndType(uri, "text/html");
            List<ResolveInfo> appInfoList = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo appInfo : appInfoList) {
                try {
                    Intent browseIntent = pm.getLaunchIntentForPackage(appInfo.activityInfo.packageName);
                    ComponentName name = new ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name);
                    browseIntent.setAction(Intent.ACTION_VIEW);
                    browseIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    browseIntent.setComponent(name);
                    browseIntent.setData(uri);
                    context.startActivity(browseIntent);
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.log(String.format("Can't start browser (%s) %s [%s]", appInfo.activityInfo.packageName, url, ex.getMessage()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(String.format("Error resolving list of browsers: %s [%s]", url, e.getMessage()));
        }
        // Reached only when no resolved browser started. It tries the stock Android browser by
        // explicit component and falls back to the system viewer if starting it throws.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String standardBrowserPackage = "com.android.browser";
            String standardBrowserClass = "com.android.browser.BrowserActivity";
            ComponentName name = new ComponentName(standardBrowserPackage, standardBrowserClass);
            intent.setComponent(name);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(String.format("Can't start default browser (com.android.browser) %s [%s]", url, e.getMessage()));
            openInSystemViewer(url, context);
        }
    }

    /**
     * Last fallback: an implicit VIEW intent with no category or type, so the system or the user
     * picks the app; a failure here is only logged.
     */
    private static void openInSystemViewer(final String url, final Context context) {
        try {
            Uri uri = Uri.parse(url);
            Intent openInSystemIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(openInSystemIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(String.format("Error opening browser: %s [%s]", url, e.getMessage()));
        }
    }
}
