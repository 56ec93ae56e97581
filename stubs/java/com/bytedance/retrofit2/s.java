/* Stand-in for the internal retrofit fork com.bytedance.retrofit2 (not served): only the members this app calls. */
package com.bytedance.retrofit2;

import java.util.Collections;
import java.util.List;

/** A response: b() status code, c() headers, d() success, e() body. */
public class s<T> {
    private final int code;
    private final List<com.bytedance.retrofit2.a.b_2> headers;
    private final T body;

    public s(int code, List<com.bytedance.retrofit2.a.b_2> headers, T body) {
        this.code = code;
        this.headers = headers == null ? Collections.<com.bytedance.retrofit2.a.b_2>emptyList() : headers;
        this.body = body;
    }

    public int b() {
        return code;
    }

    public List<com.bytedance.retrofit2.a.b_2> c() {
        return headers;
    }

    public boolean d() {
        return code >= 200 && code < 300;
    }

    public T e() {
        return body;
    }
}
