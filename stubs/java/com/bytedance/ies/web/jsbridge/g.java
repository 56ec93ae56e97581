/* Stand-in for the internal web kit's JS bridge message (not served): only the members this app calls. */
package com.bytedance.ies.web.jsbridge;

import org.json.JSONObject;

/**
 * A call from the page: a = message type, b = callback id, c = method name, d = params,
 * e = JS SDK version, f = answer at once (a method sets it false to answer later itself).
 */
public class g {
    public String a;
    public String b;
    public String c;
    public JSONObject d;
    public String e;
    public boolean f = true;

    @Override
    public String toString() {
        return "{type=" + a + ", callbackId=" + b + ", func=" + c + ", params=" + d + "}";
    }
}
