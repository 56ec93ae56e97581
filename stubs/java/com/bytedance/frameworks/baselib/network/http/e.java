/* Stand-in for the internal network library (TTNet adapter, not served): only the members this app calls. */
package com.bytedance.frameworks.baselib.network.http;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registry of hooks (url parameter hooks, cookie providers) handed to the network library. */
public final class e {
    private static final List<Object> HOOKS = new CopyOnWriteArrayList<>();

    private e() {
    }

    public static void a(Object hook) {
        if (hook != null) {
            HOOKS.add(hook);
        }
    }

    public static List<Object> a() {
        return HOOKS;
    }
}
