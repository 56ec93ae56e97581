package com.wellavio.android.common.security;

import android.net.Uri;

import java.util.Map;

/** Prepares request urls for the network layer: the given security params are added to the query. */
public final class SecurityUtils {
    private SecurityUtils() {
    }

    /** Returns url with params added to its query; with replace false, keys already there are kept. */
    public static String processUrl(String url, Map<String, String> params, boolean replace) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        if (replace) {
            builder.clearQuery();
            for (String name : uri.getQueryParameterNames()) {
                if (!params.containsKey(name)) {
                    for (String value : uri.getQueryParameters(name)) {
                        builder.appendQueryParameter(name, value);
                    }
                }
            }
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (replace || uri.getQueryParameter(entry.getKey()) == null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }
}
