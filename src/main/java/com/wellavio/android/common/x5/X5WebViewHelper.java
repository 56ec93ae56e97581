/*
 * Static wrappers that pass resume, pause and zoom-control calls on to an X5 WebView or its
 * WebSettings, doing nothing when that object is null; the private constructor keeps the class
 * from being instantiated.
 */
package com.wellavio.android.common.x5;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * Null-safe life-cycle and settings calls on X5 web views.
 */
public final class X5WebViewHelper {
    private X5WebViewHelper() {
    }

    public static void resume(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }

    public static void pause(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }

    public static void setDisplayZoomControls(WebSettings settings, boolean show) {
        if (settings != null) {
            settings.setDisplayZoomControls(show);
        }
    }
}
