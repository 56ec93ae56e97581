/* Stand-in for the internal network library (TTNet adapter, not served): only the members this app calls. */
package com.ss.android.socialbase.basenetwork_ttnet.core;

/** The hook that adds the common query parameters to each url; the default leaves it as it is. */
public class b_2 {
    protected final com.ss.android.socialbase.basenetwork_ttnet.a.a_2 depend;

    public b_2(com.ss.android.socialbase.basenetwork_ttnet.a.a_2 depend) {
        this.depend = depend;
    }

    public String a(String url, boolean replace) {
        return url;
    }
}
