package com.wellavio.android.common.x5;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Base web client of the app's X5 web views: http(s) links stay in the view; other schemes
 * (life1389://, tel:, ...) are not loaded by the page. Subclasses report load errors to the
 * listener.
 */
public class X5WebClient extends WebViewClient {
    protected final X5ErrorListener errorListener;

    public X5WebClient() {
        this(null);
    }

    public X5WebClient(X5ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return url == null || !(url.startsWith("http://") || url.startsWith("https://"));
    }
}
