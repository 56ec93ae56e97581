/* Stand-in for the internal network library's url builder (not served): only the members this app calls. */
package com.bytedance.frameworks.baselib.network.http.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** A base url plus query parameters, added in order and url-encoded; a(name, value) = addParam. */
public class UrlBuilder {
    private final String url;
    private final List<String[]> params = new ArrayList<>();

    public UrlBuilder(String url) {
        this.url = url;
    }

    public UrlBuilder() {
        this("");
    }

    public void addParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    public void addParam(String name, int value) {
        addParam(name, String.valueOf(value));
    }

    public void addParam(String name, long value) {
        addParam(name, String.valueOf(value));
    }

    public void addParam(String name, double value) {
        addParam(name, String.valueOf(value));
    }

    public void a(String name, String value) {
        addParam(name, value);
    }

    public void a(String name, int value) {
        addParam(name, value);
    }

    public void a(String name, long value) {
        addParam(name, value);
    }

    public void a(String name, double value) {
        addParam(name, value);
    }

    public String build() {
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.indexOf('?') < 0 ? '?' : '&');
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) {
                builder.append('&');
            }
            builder.append(encode(params.get(i)[0])).append('=').append(encode(params.get(i)[1]));
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return build();
    }

    private static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
