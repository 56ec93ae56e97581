/* Stand-in for the internal log-upload service (not served): only the members this app calls.
 * Sources are registered by name; nothing uploads them here. */
package com.bytedance.article.common.a.f;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class b_2 {
    private static final Map<String, d> SOURCES = new ConcurrentHashMap<>();

    private b_2() {
    }

    public static void a(String name, d source) {
        if (name != null && source != null) {
            SOURCES.put(name, source);
        }
    }

    public static d a(String name) {
        return name == null ? null : SOURCES.get(name);
    }
}
