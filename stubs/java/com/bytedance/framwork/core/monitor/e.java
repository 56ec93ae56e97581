/* Stand-in for the internal monitor library (not served): only the members this app calls. */
package com.bytedance.framwork.core.monitor;

/** Sampling switch of the API monitor: a(url) tells whether the url is sampled (all are). */
public final class e {
    private e() {
    }

    public static boolean a(String url) {
        return url != null && !url.isEmpty();
    }
}
