/* Stand-in for the ByteDance account SDK (not served): only the members this app calls. */
package com.bytedance.sdk.account.a;

import com.bytedance.sdk.account.a.a.a_2;
import com.bytedance.sdk.account.a.a.b_2;
import com.bytedance.sdk.account.a.a.d;
import com.ss.android.account.passport.PassportStandIn;

import java.util.Map;

/**
 * Third-party platform API. Sign-in with a platform token (a) or code/uid (b) gives the passport
 * user of that platform account; a bind adds the platform to the signed-in user; c and d bind or
 * register by profile key. Answers come at once, on the calling thread.
 */
public class f {
    protected f() {
    }

    public void a(String type, String platform, String token, long expiresIn, Map<String, String> extra, a_2<d> callback) {
        callback.a(PassportStandIn.platformLogin(platform, token));
    }

    public void b(String type, String platform, String uid, long expiresIn, Map<String, String> extra, a_2<d> callback) {
        callback.a(PassportStandIn.platformLogin(platform, uid));
    }

    public void a(String type, String platform, String token, long expiresIn, Map<String, String> extra, com.ss.android.account.d callback) {
        bind(platform, token, callback);
    }

    public void b(String type, String platform, String uid, long expiresIn, Map<String, String> extra, com.ss.android.account.d callback) {
        bind(platform, uid, callback);
    }

    public void c(String type, String platform, String profileKey, long expiresIn, Map<String, String> extra, com.ss.android.account.d callback) {
        bind(platform, profileKey, callback);
    }

    public void d(String type, String platform, String profileKey, long expiresIn, Map<String, String> extra, com.ss.android.account.d callback) {
        d response = PassportStandIn.platformLogin(platform, profileKey);
        if (response.e != null) {
            callback.b(response);
        } else {
            callback.a(response);
        }
    }

    /** Unbinds the platform from the signed-in user. */
    public void a(String platform, a_2<b_2> callback) {
        callback.a(PassportStandIn.unbind(platform));
    }

    private static void bind(String platform, String credential, com.ss.android.account.d callback) {
        d response = PassportStandIn.bind(platform, credential);
        if (response.e != null) {
            callback.b(response);
        } else {
            callback.a(response);
        }
    }
}
