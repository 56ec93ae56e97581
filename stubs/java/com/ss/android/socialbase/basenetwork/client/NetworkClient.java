/* Stand-in for the internal HTTP client com.ss.android.socialbase.basenetwork (not served): only the members this app calls. */
package com.ss.android.socialbase.basenetwork.client;

import com.ss.android.socialbase.basenetwork.NetworkRequest;

/** Carries out a request: returns the response body, or throws on failure. */
public interface NetworkClient {
    String get(NetworkRequest request) throws Exception;

    String post(NetworkRequest request) throws Exception;
}
