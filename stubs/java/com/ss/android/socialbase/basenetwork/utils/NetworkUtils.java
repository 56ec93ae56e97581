/* Stand-in for the internal HTTP client com.ss.android.socialbase.basenetwork (not served): only the members this app calls. */
package com.ss.android.socialbase.basenetwork.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public enum CompressType {
        NONE, GZIP, DEFLATER
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the device has a connected network. */
    public static boolean b(Context context) {
        return isNetworkAvailable(context);
    }
}
