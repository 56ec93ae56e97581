/*
 * Static helpers that load a URL into an X5 WebView, adding a Referer header only for http or
 * https URLs with a non-empty referrer. The two-argument overload passes a null referrer, so it
 * ends up loading with no extra headers.
 */
package com.wellavio.android.module.web;

import android.content.Context;

import com.bytedance.common.utility.StringUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public class UrlLoader {
    private static String lastUrl;
    private static Context appContext;
    private static boolean initialized;

    public static boolean isHttpUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static void loadUrl(String url, WebView webView) {
        loadUrl(url, webView, null, true);
    }

    public static void loadUrl(String url, WebView webView, String referrer, boolean addHeader) {
        if (webView == null || StringUtils.isEmpty(url)) {
            return;
        }
        if (!isHttpUrl(url)) {
            // Non-http URLs such as file: or javascript: never get a Referer, even when one is
            // passed.
            referrer = null;
        }
        HashMap<String, String> extraHeaders = new HashMap();
        if (!StringUtils.isEmpty(referrer)) {
            extraHeaders.put("Referer", referrer);
        }

        loadUrl(url, webView, extraHeaders);
    }
    public static void loadUrl(String url, WebView webView, HashMap<String, String> extraHeaders) {
        if (webView == null || StringUtils.isEmpty(url)) {
            return;
        }

        boolean isHttp = isHttpUrl(url);

        Context context = webView.getContext();
        // A null or empty map falls back to the plain loadUrl, so a call with no headers behaves
        // like loadUrl(url).
        if (extraHeaders != null && !extraHeaders.isEmpty()) {
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.loadUrl(url);
        }

    }


}
