package com.wellavio.android.module.web;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;

/**
 * Stops a page that is being left: on pause of a finishing screen its loading stops; clean
 * blanks the page and drops its history before the view is destroyed.
 */
public final class WebViewCleaner {
    private WebViewCleaner() {
    }

    public static void onPause(Activity activity, WebView webView) {
        if (webView == null || activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            webView.stopLoading();
        }
    }

    public static void clean(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
