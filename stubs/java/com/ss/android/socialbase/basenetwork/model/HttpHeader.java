/* Stand-in for the internal HTTP client com.ss.android.socialbase.basenetwork (not served): only the members this app calls. */
package com.ss.android.socialbase.basenetwork.model;

public class HttpHeader {
    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
