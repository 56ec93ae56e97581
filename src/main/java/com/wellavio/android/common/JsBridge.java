/*
 * Keeps the state that decides each page call: the method table keyed by name, the set of names
 * open to every page, and the host list. handleMessage moves each message to the main thread.
 * dispatch parses it, checks the type, the method and the host, runs the method, and every reply
 * goes out through send, which builds one script url under the current namespace. Setters return
 * the bridge for chaining, and several of them only forward to another setter. release empties
 * both method tables and detaches the script object.
 */
package com.wellavio.android.common;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bytedance.ies.web.jsbridge.c;
import com.bytedance.ies.web.jsbridge.g;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.wellavio.android.auto.bridge.BridgeHandler;
import com.wellavio.android.common.x5.X5ErrorListener;
import com.wellavio.android.common.x5.WebViewUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Joins a web view's script to native methods.
 * <p>
 * The page calls through the object registered under the namespace (window.bytedance):
 * {@code bytedance.postMessage('{"__msg_type":"call","__callback_id":"1","func":"fetch","params":{...}}')}.
 * The call runs on the main thread: the method registered under func gets the message (g) and a
 * result object; unless it clears g.f the result goes back at once, else the method answers later
 * with {@link #sendResult}. Answers and events reach the page as
 * {@code <namespace>Bridge._handleMessageFromApp({"__msg_type":"callback"|"event", ...})}.
 * <p>
 * Methods in the public list may be called by any page; the others only by pages whose host is
 * allowed (no allowed hosts set: every host).
 */
public class JsBridge implements X5ErrorListener, WebBridge {
    private static final String TAG = "JsBridge";

    private WebView webView;
    /**
     * Names both the script object the page calls and the page's reply receiver (namespace +
     * "Bridge").
     */
    private String namespace = "bytedance";
    private BridgeHandler bridgeHandler;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    /**
     * Only registerMethod fills this map; setMethods never adds here, it only marks names as
     * public.
     */
    private final Map<String, c> methods = new HashMap<>();
    private final Set<String> publicMethods = new HashSet<>();
    private final List<String> allowedHosts = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 200 and is overwritten by each onError; nothing sets it back.
     */
    private int httpCode = 200;

    protected JsBridge(WebView webView) {
        this.webView = webView;
    }

    public static JsBridge create(WebView webView) {
        return new JsBridge(webView);
    }

    public JsBridge setNamespace(String namespace) {
        // Empty or unchanged names are ignored. With a handler attached, its object is moved under
        // the new name; without one only the field changes, and a later setBridgeHandler uses the
        // new name.
        if (!TextUtils.isEmpty(namespace) && !namespace.equals(this.namespace)) {
            if (webView != null && bridgeHandler != null) {
                webView.removeJavascriptInterface(this.namespace);
                webView.addJavascriptInterface(bridgeHandler, namespace);
            }
            this.namespace = namespace;
        }
        return this;
    }

    public JsBridge setBridgeName(String name) {
        return setNamespace(name);
    }

    public String getNamespace() {
        return namespace;
    }

    public JsBridge setBridgeHandler(BridgeHandler handler) {
        this.bridgeHandler = handler;
        // A null handler clears the field but leaves any object already added to the web view.
        if (webView != null && handler != null) {
            webView.addJavascriptInterface(handler, namespace);
        }
        return this;
    }

    public BridgeHandler getBridgeHandler() {
        return bridgeHandler;
    }

    public JsBridge setWebViewClient(WebViewClient client) {
        this.webViewClient = client;
        if (webView != null) {
            webView.setWebViewClient(client);
        }
        return this;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public JsBridge setWebChromeClient(WebChromeClient client) {
        this.webChromeClient = client;
        if (webView != null) {
            webView.setWebChromeClient(client);
        }
        return this;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public JsBridge setAllowedHosts(List<String> hosts) {
        // Replaces the whole list; null or an empty list lets every host call the restricted
        // methods.
        allowedHosts.clear();
        if (hosts != null) {
            allowedHosts.addAll(hosts);
        }
        return this;
    }

    /** Adds names to the methods any page may call. */
    public JsBridge setMethods(List<String> names) {
        if (names != null) {
            // Adds to the set: names from every call accumulate, and only release clears them.
            publicMethods.addAll(names);
        }
        return this;
    }

    public JsBridge setExtraMethods(List<String> names) {
        return setMethods(names);
    }

    public JsBridge setSupportedMethods(List<String> names) {
        return setMethods(names);
    }

    public JsBridge setWhiteList(List<String> names) {
        return setMethods(names);
    }

    public JsBridge exposeMethodNames(List<String> names) {
        return setMethods(names);
    }

    public JsBridge registerMethod(String name, c method) {
        // Empty names and null methods are skipped; a repeated name replaces the earlier method.
        if (!TextUtils.isEmpty(name) && method != null) {
            methods.put(name, method);
        }
        return this;
    }

    public JsBridge registerHandler(String name, c method) {
        return registerMethod(name, method);
    }

    public boolean isMethodRegistered(String name) {
        return methods.containsKey(name);
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public View getView() {
        return webView;
    }

    /** 200 until the page reports a load error; then that error's code. */
    public int getHttpCode() {
        return httpCode;
    }

    public int getStatusCode() {
        return httpCode;
    }

    @Override
    public void onError(int code) {
        // Stores whatever code the error listener reports, replacing the previous one.
        httpCode = code;
    }

    /** A message posted by the page; handled on the main thread. */
    public void handleMessage(final String message) {
        // Page calls arrive on the web view's script thread; posting them moves dispatch, the
        // method and its reply onto the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
        }
    }

    private void dispatch(String message) {
        g msg;
        try {
            JSONObject json = new JSONObject(message);
            msg = new g();
            msg.a = json.optString("__msg_type");
            // A missing id becomes null, and sendResult sends nothing for a null id.
            msg.b = json.optString("__callback_id", null);
            msg.c = json.optString("func");
            msg.d = json.optJSONObject("params");
            // Methods always get a params object, {} when the page sent none.
            if (msg.d == null) {
                msg.d = new JSONObject();
            }
            msg.e = json.optString("JSSDK");
        } catch (Exception e) {
            // Unparsable text gets no answer at all, since no callback id could be read from it.
            Log.w(TAG, "bad message from page: " + message);
            return;
        }
        // Only call messages are handled; any other type is dropped without an answer.
        if (!"call".equals(msg.a)) {
            return;
        }
        c method = methods.get(msg.c);
        if (method == null) {
            // Example: a func that was never registered answers cb404, before the host is checked
            // at all.
            sendError(msg.b, "cb404");
            return;
        }
        // A public name passes on any host; any other name needs isHostAllowed, else the page gets
        // cb403.
        if (!publicMethods.contains(msg.c) && !isHostAllowed()) {
            sendError(msg.b, "cb403");
            return;
        }
        JSONObject result = new JSONObject();
        try {
            method.a(msg, result);
        } catch (Exception e) {
            Log.w(TAG, "method " + msg.c + " failed", e);
            try {
                result.put("code", 0);
            } catch (Exception ignored) {
            }
        }
        if (msg.f) {
            sendResult(msg.b, result);
        }
    }

    private boolean isHostAllowed() {
        if (allowedHosts.isEmpty()) {
            return true;
        }
        // The host comes from the web view's current url, not from anything in the message; no url
        // or no host refuses the call.
        String url = webView == null ? null : webView.getUrl();
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String allowed : allowedHosts) {
            // Exact host or a subdomain: with "example.com" allowed, "m.example.com" passes but
            // "badexample.com" does not, because the suffix check includes the dot.
            if (host.equals(allowed) || host.endsWith("." + allowed)) {
                return true;
            }
        }
        return false;
    }

    private void sendError(String callbackId, String errorCode) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("__msg_type", "callback");
            answer.put("__callback_id", callbackId);
            // Errors carry an empty __params object alongside the code.
            answer.put("__err_code", errorCode);
            answer.put("__params", new JSONObject());
            send(answer);
        } catch (Exception ignored) {
        }
    }

    /** Answers the page's call callbackId with data. */
    public void sendResult(String callbackId, JSONObject data) {
        // A null callback id sends nothing.
        if (callbackId == null) {
            return;
        }
        try {
            JSONObject answer = new JSONObject();
            answer.put("__msg_type", "callback");
            answer.put("__callback_id", callbackId);
            // Null data is sent as {}.
            answer.put("__params", data == null ? new JSONObject() : data);
            send(answer);
        } catch (Exception ignored) {
        }
    }

    public void invokeJsCallback(String callbackId, JSONObject data) {
        sendResult(callbackId, data);
    }

    /** Sends the event to the page's listeners of that name. */
    public void sendEvent(String event, JSONObject data) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("__msg_type", "event");
            answer.put("__event_id", event);
            answer.put("__params", data == null ? new JSONObject() : data);
            send(answer);
        } catch (Exception ignored) {
        }
    }

    public void sendJsEvent(String event, JSONObject data) {
        sendEvent(event, data);
    }

    @Override
    public void sendToJs(String event, JSONObject data) {
        sendEvent(event, data);
    }

    private void send(final JSONObject answer) {
        // The answer's JSON text goes straight into a javascript: url under the namespace current
        // when send runs, e.g. bytedanceBridge._handleMessageFromApp({...}).
        final String script = "javascript:" + namespace + "Bridge._handleMessageFromApp(" + answer + ")";
        Runnable run = new Runnable() {
            @Override
            public void run() {
                WebViewUtils.loadJavascript(webView, script);
            }
        };
        // Runs at once when already on the main thread, otherwise posted, so the script is always
        // loaded on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    /** Drops the methods and unhooks the page's object; the web view itself stays. */
    public void release() {
        methods.clear();
        // The public names are cleared too, so a bridge used again needs its names set again as
        // well as its methods.
        publicMethods.clear();
        if (webView != null && bridgeHandler != null) {
            webView.removeJavascriptInterface(namespace);
        }
        // The web view and its two clients are left as they were set.
        bridgeHandler = null;
    }
}
