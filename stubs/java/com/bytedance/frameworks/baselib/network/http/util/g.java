/* Stand-in for the internal network library's short-named url builder (not served): only the members this app calls. */
package com.bytedance.frameworks.baselib.network.http.util;

/** The url builder under its short name: g(url), a(name, value) adds a query parameter, a() builds the url. */
public class g extends UrlBuilder {
    public g(String url) {
        super(url);
    }

    public g() {
        super();
    }

    public String a() {
        return build();
    }
}
