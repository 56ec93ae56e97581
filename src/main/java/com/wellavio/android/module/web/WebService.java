/*
 * A single shared facade for web features, where each method logs and then delegates to
 * ImagePreloadWebViewClient or WebViewPreloader. goWebPage is the exception: it starts
 * BrowserActivity itself. Being an enum constant, INSTANCE is the one instance.
 */
package com.wellavio.android.module.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.wellavio.android.common.JsBridge;
import com.wellavio.android.module.web.UI.BrowserActivity;

import java.lang.ref.WeakReference;
import java.util.Set;

import logging.core.Logger2;

public enum WebService {
    INSTANCE;
    private String TAG = "WebService";
    public void preloadImage(Set<String> urls) {
        Logger2.tag(TAG).info("preload image");
        ImagePreloadWebViewClient.preloadImages(urls);
    }
    public String preloadWebview(Context context, boolean isTRSDKTAvailable) {
        Logger2.tag(TAG).info("preloadWebview");
        WebViewPreloader.INSTANCE.preloadWebview(context,isTRSDKTAvailable);
        // The preloader's outcome is not passed back, and the method always returns an empty
        // string.
        return "";
    }

    public WeakReference<JsBridge> attach(WeakReference host, String webViewName, String url) {
        Logger2.tag(TAG).info("attach");
      // The host and the returned bridge are wrapped in WeakReference, so they don't keep the host
      // or bridge alive. The same reference is what detach expects later.
      return  WebViewPreloader.INSTANCE.attach(host, webViewName, url);
    }

    public void detach(WeakReference jsBridgeWeakReference) {
        Logger2.tag(TAG).info("detach");
        WebViewPreloader.INSTANCE.detach(jsBridgeWeakReference);
    }

    public void goWebPage(Activity activity, Uri uri, String title) {
        Logger2.tag(TAG).info("goWebPage");
        // activity must be non-null, since it both builds the Intent and starts it. The page is
        // passed as the Intent data Uri and the title under the "title" extra.
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.setData(uri);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
}
