/* Stand-in for the Weibo SDK (not served): only the members this app calls. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/** An access token: c() = uid, b() = token, d() = expiry in milliseconds. */
public class b_2 {
    private final String uid;
    private final String token;
    private final long expiresInMillis;

    private b_2(String uid, String token, long expiresInMillis) {
        this.uid = uid;
        this.token = token;
        this.expiresInMillis = expiresInMillis;
    }

    /** Reads uid, access_token and expires_in (seconds) from the authorisation reply. */
    public static b_2 a(Bundle values) {
        long expires = 0;
        try {
            expires = Long.parseLong(String.valueOf(values.get("expires_in"))) * 1000L;
        } catch (NumberFormatException e) {
            expires = 0;
        }
        return new b_2(values.getString("uid"), values.getString("access_token"), expires);
    }

    public String c() {
        return uid;
    }

    public String b() {
        return token;
    }

    public long d() {
        return expiresInMillis;
    }
}
