/* Stand-in for the internal network utility com.ss.android.common.util.NetworkUtils (not served): only the members this app calls. */
package com.ss.android.common.util;

import android.content.Context;

import com.ss.android.http.legacy.a.c;
import com.ss.android.socialbase.basenetwork.NetworkRequest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** Whether the device has a connected network. */
    public static boolean c(Context context) {
        return com.bytedance.common.utility.NetworkUtils.isNetworkAvailable(context);
    }

    /** POSTs the pairs form-encoded to url through the app's HTTP client; at most maxLength bytes back. */
    public static String a(int maxLength, String url, List<c> body) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        if (body != null) {
            for (c pair : body) {
                params.put(pair.a(), pair.b());
            }
        }
        return NetworkRequest.create(url).setMaxLength(maxLength).setParams(params).post();
    }
}
