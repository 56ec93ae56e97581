/*
 * Holds two options: hardware acceleration (on by default) and a user-agent suffix (empty by
 * default). A single apply call writes them, with fixed zoom, viewport and mixed-content settings,
 * onto an X5 web view. Each with call makes a fresh builder, so builders share no state.
 */
package com.wellavio.android.module.web;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.wellavio.android.common.x5.X5SettingsHelper;
import com.wellavio.android.common.x5.X5ViewHelper;
import com.wellavio.android.common.x5.X5WebViewHelper;

/**
 * Settings of the in-app browser's web view: scripts and storage on, zoom without controls, the
 * app's user-agent suffix, and software layers when hardware acceleration is off.
 */
public class WebSettingsBuilder {
    private final Context context;
    /**
     * While this stays true, apply leaves the view's layer type as it is.
     */
    private boolean hardwareAcceleration = true;
    /**
     * An empty suffix leaves the agent string untouched.
     */
    private String userAgent = "";

    private WebSettingsBuilder(Context context) {
        this.context = context;
    }

    public static WebSettingsBuilder with(Context context) {
        return new WebSettingsBuilder(context);
    }

    public WebSettingsBuilder enableHardwareAcceleration(boolean enable) {
        this.hardwareAcceleration = enable;
        return this;
    }

    public WebSettingsBuilder setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public void apply(WebView webView) {
        // With no view or context, apply returns without changing anything and gives no sign that
        // it did so.
        if (webView == null || context == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        // A view without settings also gets nothing, not even the layer change.
        if (settings == null) {
            return;
        }
        X5SettingsHelper.apply(settings, false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        X5WebViewHelper.setDisplayZoomControls(settings, false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        X5ViewHelper.setMixedContentMode(settings, 2);
        if (!TextUtils.isEmpty(userAgent)) {
            // The suffix follows a single space. For example, base "UA" and suffix "S" give "UA
            // S". Each apply on the same view reads the current agent, so a second call appends
            // the suffix again.
            settings.setUserAgentString(settings.getUserAgentString() + " " + userAgent);
        }
        // Only the switch to software is made. Passing true never moves the view back to a
        // hardware layer.
        if (!hardwareAcceleration) {
            webView.getView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
