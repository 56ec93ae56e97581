/* Stand-in for the ByteDance account SDK (not served): only the members this app calls. */
package com.ss.android.account;


/** Callback of a bind: a(r, tip, confirm, token) = the account exists, a(r) = error, b(r) = bound. */
public interface d {
    void a(com.bytedance.sdk.account.a.a.d response, String errorTip, String confirmTip, String authToken);

    void a(com.bytedance.sdk.account.a.a.d response);

    void b(com.bytedance.sdk.account.a.a.d response);
}
