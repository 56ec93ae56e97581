package com.wellavio.android.common.security;

import com.ss.android.common.applog.AppLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The ids requests are signed with: taken again from AppLog when its config changes. */
public final class RequestSigner {
    private static volatile Map<String, String> securityParams = Collections.emptyMap();

    private RequestSigner() {
    }

    /** Reads the current device and install ids from AppLog. */
    public static void updateSecurityInfo() {
        Map<String, String> params = new HashMap<>();
        AppLog.a(params);
        securityParams = Collections.unmodifiableMap(params);
    }
}
