/* Stand-in for the ByteDance account SDK (not served): only the members this app calls. */
package com.bytedance.sdk.account.g;

import com.ss.android.account.b.a_2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** A signed-in user: d() = user id, f() = name, a() = raw fields, e() = bindings by platform key. */
public class b_2 {
    private final long userId;
    private final String name;
    private final JSONObject raw;
    private final Map<String, a_2> bindings = new HashMap<>();

    public b_2(long userId, String name, JSONObject raw) {
        this.userId = userId;
        this.name = name;
        this.raw = raw == null ? new JSONObject() : raw;
    }

    public long d() {
        return userId;
    }

    public String f() {
        return name;
    }

    public JSONObject a() {
        return raw;
    }

    public Map<String, a_2> e() {
        return bindings;
    }

    @Override
    public String toString() {
        return "b_2{" + userId + ", " + name + "}";
    }
}
