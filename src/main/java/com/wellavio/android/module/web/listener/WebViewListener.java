/*
 * Callback interface whose single method, onWebViewReady, takes no arguments.
 */
package com.wellavio.android.module.web.listener;

public interface WebViewListener {
    public void onWebViewReady();
}
