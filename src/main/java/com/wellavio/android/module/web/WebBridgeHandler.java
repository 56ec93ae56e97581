package com.wellavio.android.module.web;

import android.content.Context;

import com.wellavio.android.auto.bridge.BridgeHandler;
import com.wellavio.android.common.JsBridge;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's page-side object (window.bytedance): takes the page's calls to the bridge, names the
 * hosts whose pages may call every method, and sends native events to the page.
 */
public class WebBridgeHandler extends BridgeHandler {
    /** The app's own web hosts: offline pages, server-rendered pages and the API. */
    private static final List<String> ALLOWED_HOSTS = Arrays.asList(
            "static.example", "www.shop.example", "shop.example", "api.example", "127.0.0.1", "localhost");
    /** Methods any page may call. */
    private static final List<String> PUBLIC_METHODS = Arrays.asList("ready", "isSupported");

    private Context context;

    public WebBridgeHandler(Context context) {
        this.context = context;
    }

    public List<String> getAllowedHosts() {
        return new ArrayList<>(ALLOWED_HOSTS);
    }

    @Override
    public List<String> getMethods() {
        return new ArrayList<>(PUBLIC_METHODS);
    }

    public Context getContext() {
        return context;
    }

    /** Sends an event (pageVisibility, onDataFromNative, ...) to the page. */
    public void dispatchEvent(String event, JSONObject data) {
        JsBridge bridge = getJsBridge();
        if (bridge != null) {
            bridge.sendEvent(event, data);
        }
    }

    public void release() {
        JsBridge bridge = getJsBridge();
        if (bridge != null) {
            bridge.release();
        }
        setJsBridge(null);
        context = null;
    }
}
