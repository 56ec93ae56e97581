/* Stand-in for the internal HTTP client com.ss.android.socialbase.basenetwork (not served): only the members this app calls. */
package com.ss.android.socialbase.basenetwork;

/** A request as the client's hooks see it; a() is its url. */
public class b_2 extends NetworkRequest {
    public b_2(String url) {
        super(url);
    }

    public String a() {
        return getUrl();
    }
}
