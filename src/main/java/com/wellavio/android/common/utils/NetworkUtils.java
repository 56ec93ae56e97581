package com.wellavio.android.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network facts for display.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** The active connection as text, e.g. "WIFI" or "MOBILE_LTE"; "NONE" when offline. */
    public static String getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        String sub = info.getSubtypeName();
        return sub == null || sub.isEmpty() ? info.getTypeName() : info.getTypeName() + "_" + sub;
    }
}
