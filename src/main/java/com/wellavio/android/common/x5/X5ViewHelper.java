package com.wellavio.android.common.x5;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * Mixed content and third-party cookie settings of X5 web views.
 */
public final class X5ViewHelper {
    private X5ViewHelper() {
    }

    /** mode: 0 always allow, 1 never allow, 2 compatibility mode. */
    public static void setMixedContentMode(WebSettings settings, int mode) {
        if (settings != null) {
            settings.setMixedContentMode(mode);
        }
    }

    public static void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        if (webView != null) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, accept);
        }
    }
}
