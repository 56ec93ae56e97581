/* Stand-in for the legacy http library's name/value pair com.ss.android.http.legacy.a.c (not served): only the members this app calls. */
package com.ss.android.http.legacy.a;

/** One form field: a() is the name, b() the value. */
public class c {
    private final String name;
    private final String value;

    public c(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String a() {
        return name;
    }

    public String b() {
        return value;
    }
}
