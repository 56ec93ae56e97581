/* Stand-in for the ByteDance account SDK (not served): only the members this app calls. */
package com.bytedance.sdk.account.a.a;

/**
 * Answer of a third-party sign-in or bind: e = the signed-in user (null when none), b = error code,
 * c / f = error message, b() = the profile key of an account that must be merged or registered.
 */
public class d extends b_2 {
    public com.bytedance.sdk.account.g.b_2 e;
    public String f;
    private final String profileKey;

    public d(com.bytedance.sdk.account.g.b_2 user, int errorCode, String message, String profileKey) {
        super(user != null, errorCode, message);
        this.e = user;
        this.f = message;
        this.profileKey = profileKey;
    }

    public String b() {
        return profileKey;
    }

    @Override
    public String toString() {
        return "d{user=" + (e == null ? null : e.d()) + ", error=" + b + ", message=" + c + ", profileKey=" + profileKey + "}";
    }
}
