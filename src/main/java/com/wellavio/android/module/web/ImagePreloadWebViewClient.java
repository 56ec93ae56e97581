/*
 * A web view client that logs page events, reports page loads and failures as
 * "life_load_web_status" tracking events, and passes error codes on to the listener given at
 * construction. A static helper warms Fresco's decoded image cache for a set of URLs. It uses a
 * static application context, which must be set through setAppContext before preloadImages is
 * called.
 */
package com.wellavio.android.module.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bytedance.common.utility.Logger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.wellavio.android.common.monitor.EventTracker;
import com.wellavio.android.common.x5.X5ErrorListener;
import com.wellavio.android.common.x5.X5WebClient;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.Set;

import org.json.JSONObject;

import logging.core.Logger2;

public class ImagePreloadWebViewClient extends X5WebClient {

    /**
     * The field is static, so one context set through setAppContext serves every instance and the
     * static preload helper.
     */
    private static Context appContext;
    /**
     * This is the same listener handed to the base class, kept here so that onError can be called
     * on it directly.
     */
    private X5ErrorListener jsBridge;

    public static void setAppContext(Context appContext) {
        ImagePreloadWebViewClient.appContext = appContext;
    }

    public ImagePreloadWebViewClient(X5ErrorListener listener) {
        super(listener);
        jsBridge = listener;
    }

    public static void preloadImages(Set<String> urls) {
        //检查网络
        if (!NetworkUtils.a(appContext)) {
            return;
        }

        // Each URL is fetched as a decoded image. The returned data source is not kept, so the
        // fetch serves only to fill the pipeline's cache.
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        for (String url : urls) {
            imagePipeline.fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build(), appContext);
            Logger2.tag("PicPreloadWebViewClient").info("preloadImage "+url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Both intercept overloads only pass through to the base client and return what it
        // returns.
        WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);
        return webResourceResponse;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        WebResourceResponse webResourceResponse = super.shouldInterceptRequest(webView, request);
        return webResourceResponse;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        Logger2.tag("PicPreloadWebViewClient").info("onPageFinished url="+s);
        super.onPageFinished(webView, s);
        try {
            JSONObject jObject=new JSONObject();
            jObject.put("request_url",s);
            // Status 0 marks a finished load, and the payload holds only the page URL.
            EventTracker.track("life_load_web_status",0,jObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        Logger2.tag("PicPreloadWebViewClient").info("onPageStarted s:"+s);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {
        Logger2.tag("PicPreloadWebViewClient").info("onReceivedError errcode "+i+"description "+s+" url"+s1);
        super.onReceivedError(webView, i, s, s1);
        // This runs before the try block, so the HtmlCache entry for the failing URL s1 is removed
        // even if tracking or the listener throws.
        HtmlCache.Companion.getInstance().removeCachedHtml(s1);
        try {
            JSONObject jObject=new JSONObject();
            jObject.put("request_url",s1);
            jObject.put("error_code",i);
            jObject.put("error_msg",s);
            // Status 1 marks a failure under the same event name as success, with URL, code and
            // description in the payload.
            EventTracker.track("life_load_web_status",1,jObject);
            Logger.e("onReceivedError","code:"+i+"---desc:"+s+"---url:"+s1);
            Logger2.tag("PicPreloadWebViewClient").info("onReceivedError jsBridge "+jsBridge);
            // Because this call is inside the try block, an exception from the listener is caught
            // and printed.
            jsBridge .onError(i);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        Logger2.tag("PicPreloadWebViewClient").info("onReceivedHttpError errcode "+webResourceResponse.getStatusCode()+"description "+webResourceResponse.getReasonPhrase());
        try {
            JSONObject jObject=new JSONObject();
            // The HTTP status and reason come from the response, and unlike the other handlers
            // this payload has no request_url.
            jObject.put("error_code",webResourceResponse.getStatusCode());
            jObject.put("error_msg",webResourceResponse.getReasonPhrase());
            jObject.put("error_data", webResourceResponse.getData());
            EventTracker.track("life_load_web_status",1,jObject);
            Logger2.tag("PicPreloadWebViewClient").info("onReceivedHttpError jsBridge "+jsBridge);
            jsBridge .onError(webResourceResponse.getStatusCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("onReceivedError","onReceivedHttpError code:"+webResourceResponse.getStatusCode());
        jsBridge .onError(webResourceResponse.getStatusCode());
    }
}
