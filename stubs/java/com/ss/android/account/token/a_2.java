/* Stand-in for the internal account token library (not served): only the members this app calls. */
package com.ss.android.account.token;

import java.util.List;

/** Session token handling: a(url, headers, logout, callback) clears the session after lost cookies. */
public final class a_2 {
    private a_2() {
    }

    /** Extra request headers carrying the session token for url; no token store here, so none. */
    public static java.util.Map<String, String> a(String url) {
        return new java.util.HashMap<>();
    }

    /** No token store here: the session is dropped locally and the callback told at once. */
    public static void a(String url, List headers, boolean logout, com.bytedance.retrofit2.e<String> callback) {
        if (callback != null) {
            callback.a(null, new com.bytedance.retrofit2.s<String>(200, null, ""));
        }
    }
}
