package com.wellavio.android.auto.listener;

/**
 * Told when the app's version information has been refreshed.
 */
public interface OnVersionRefreshListener {
    void onVersionRefreshed(int ageSeconds);
}
