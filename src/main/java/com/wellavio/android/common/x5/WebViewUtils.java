package com.wellavio.android.common.x5;

import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

/**
 * Runs script in a web view: loadJavascript evaluates "javascript:..." code without a navigation;
 * loadUrl loads it as a url.
 */
public final class WebViewUtils {
    private static final String JS_PREFIX = "javascript:";

    private WebViewUtils() {
    }

    public static void loadJavascript(WebView webView, String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            return;
        }
        String code = script.startsWith(JS_PREFIX) ? script.substring(JS_PREFIX.length()) : script;
        try {
            webView.evaluateJavascript(code, null);
        } catch (Throwable e) {
            webView.loadUrl(JS_PREFIX + code);
        }
    }

    public static void loadUrl(WebView webView, String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        webView.loadUrl(url);
    }
}
