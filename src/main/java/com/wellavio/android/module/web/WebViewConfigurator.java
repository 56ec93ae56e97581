/*
 * A builder that applies a fixed set of X5 WebView settings plus two adjustable options, hardware
 * acceleration and a user agent suffix. Obtain one through create, chain the setters, then call
 * apply on each WebView. The context is held weakly, and apply does nothing once it is gone, when
 * the view is null, or when the view has no settings.
 */
package com.wellavio.android.module.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;

import com.wellavio.android.common.x5.X5SettingsHelper;
import com.wellavio.android.common.x5.X5ViewHelper;
import com.wellavio.android.common.x5.X5WebViewHelper;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

public class WebViewConfigurator {
    /**
     * These options have no setters, so they keep these defaults in every instance.
     */
    private boolean javaScriptEnabled = true;
    private boolean zoomEnabled = true;
    private boolean wideViewPort = true;
    private boolean extraEnabled = true;
    private boolean domStorageEnabled = true;
    private boolean allowFileAccess = true;
    private boolean blockNetworkImages = true;
    private boolean hardwareAccelerated = true;//默认打开硬件加速
    /**
     * When the suffix is empty or null, the user agent is left unchanged.
     */
    private String userAgentSuffix = "";
    private WeakReference<Context> contextRef;


    public static WebViewConfigurator create(Context context) {
        return new WebViewConfigurator(context);
    }

    private WebViewConfigurator(Context context) {
        this.contextRef = new WeakReference(context);
    }

    public WebViewConfigurator setHardwareAccelerated(boolean enabled) {
        this.hardwareAccelerated = enabled;
        return this;
    }
    public WebViewConfigurator setUserAgentSuffix(String userAgentSuffix) {
        this.userAgentSuffix = userAgentSuffix;
        return this;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public void apply(WebView webView) {
        if (webView == null || this.contextRef.get() == null) {
            return;
        }

        WebSettings settings = webView.getSettings();

        if (settings == null) {
            return;
        }

        // Each setting group has its own try block, so a failure in one does not stop the settings
        // after it. The zoom block catches Throwable and ignores it.
        try {
            settings.setJavaScriptEnabled(this.javaScriptEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.zoomEnabled) {
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
                X5WebViewHelper.setDisplayZoomControls(settings, false);
            } else {
                settings.setSupportZoom(false);
            }
        } catch (Throwable e) {
        }

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(this.wideViewPort);
        settings.setDomStorageEnabled(this.domStorageEnabled);
        settings.setAllowFileAccess(this.allowFileAccess);
        // The field is passed negated, so with its default of true, network images are not
        // blocked.
        settings.setBlockNetworkImage(!this.blockNetworkImages);
        settings.setJavaScriptEnabled(true);
        if (!TextUtils.isEmpty(this.userAgentSuffix)) {
            // The suffix follows "; " after the current user agent, so "…Mobile" with suffix
            // "App/1" becomes "…Mobile; App/1". Each apply call appends it again, so one view
            // should be configured once.
            settings.setUserAgentString(webView.getSettings().getUserAgentString() + "; " + this.userAgentSuffix);
        }

        // The layer type is changed only when acceleration was switched off, and any failure there
        // is ignored.
        if (!this.hardwareAccelerated) {
            try {
                ViewCompat.setLayerType(webView, 1, null);
            } catch (Throwable e) {
            }
        }
        // These helper calls run last, whatever the options above were set to.
        X5SettingsHelper.apply(webView.getSettings(), true);
        this.applyExtra(webView, this.extraEnabled);
        X5ViewHelper.setMixedContentMode(webView.getSettings(), 2);
        X5ViewHelper.setAcceptThirdPartyCookies(webView, true);
    }

    private void applyExtra(WebView webView, boolean enable) {

    }
}
