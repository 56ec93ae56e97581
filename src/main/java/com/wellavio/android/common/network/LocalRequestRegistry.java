/*
 * Records the tag a caller supplies for the request id carried in a URL's local_request_tag query
 * parameter. The tags live in a static concurrent map shared across threads.
 */
package com.wellavio.android.common.network;

import android.net.Uri;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class LocalRequestRegistry {
    private static String requestTagKey = "local_request_tag";
    private static Long requestIdSeed = 1L;
    private static ConcurrentHashMap<Long, String> pendingRequests = new ConcurrentHashMap();

    public static void registerLocalRequest(String url, String tag) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(tag)) {
            Uri uri = Uri.parse(url);
            String requestId = uri.getQueryParameter(requestTagKey);
            // Ids that do not parse as a long are silently skipped, and a repeated id overwrites
            // its earlier tag.
            if (!TextUtils.isEmpty(requestId)) {
                try {
                    Long id = Long.valueOf(requestId);
                    pendingRequests.put(id, tag);
                } catch (Exception ignored) {
                }
            }

        }
    }
}
