/* Stand-in for the internal utility library com.bytedance.common.utility (not served): only the members this app calls. */
package com.bytedance.common.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public final class NetworkUtils {
    private NetworkUtils() {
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

    /** Whether the device is connected through wifi (not mobile data). */
    public static boolean b(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the device has a connected network. */
    public static boolean c(Context context) {
        return isNetworkAvailable(context);
    }

    /** URL-encodes the pairs as a query string (k1=v1&k2=v2) in the given charset. */
    public static String a(List<Pair<String, String>> params, String charset) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Pair<String, String> param : params) {
            if (param == null || param.first == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(param.first, charset)).append('=');
            if (param.second != null) {
                builder.append(encode(param.second, charset));
            }
        }
        return builder.toString();
    }

    private static String encode(String s, String charset) {
        try {
            return URLEncoder.encode(s, charset == null ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
