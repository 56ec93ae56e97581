/* Stand-in for the ByteDance account SDK (not served): only the members this app calls. */
package com.bytedance.sdk.account.a.a;

/** Plain response: a = success, b = error code, c = message. */
public class b_2 {
    public boolean a;
    public int b;
    public String c;

    public b_2(boolean success, int errorCode, String message) {
        a = success;
        b = errorCode;
        c = message;
    }
}
