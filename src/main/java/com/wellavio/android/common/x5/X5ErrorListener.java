package com.wellavio.android.common.x5;

/**
 * Told when a page fails to load: the network error code or the HTTP status.
 */
public interface X5ErrorListener {
    void onError(int code);
}
