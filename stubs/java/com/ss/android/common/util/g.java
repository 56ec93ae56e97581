/* Stand-in for the internal network utility's short-named url builder com.ss.android.common.util.g (not served): only the members this app calls. */
package com.ss.android.common.util;

/** A base url plus query parameters: g(url), a(name, value) adds one, toString() gives the url. */
public class g extends com.bytedance.frameworks.baselib.network.http.util.UrlBuilder {
    public g(String url) {
        super(url);
    }
}
