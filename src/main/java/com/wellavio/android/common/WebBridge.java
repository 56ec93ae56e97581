package com.wellavio.android.common;

import android.view.View;

import org.json.JSONObject;

/**
 * A web page joined to native code: the view that shows it, and events sent to its script.
 */
public interface WebBridge {
    View getView();

    void sendToJs(String event, JSONObject data);
}
