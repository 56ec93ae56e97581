/* Stand-in for the internal HTTP client com.ss.android.socialbase.basenetwork (not served): only the members this app calls. */
package com.ss.android.socialbase.basenetwork;

import java.util.Map;

/**
 * The short-named entry of the HTTP client: a(url) starts a request (b(n) = max response bytes,
 * a(bytes) = body, a(map) = params, b(type) = content type, p() = GET, q() = POST); a() is the
 * client set-up, where the app registers its client factory and host depend.
 */
public class c_2 extends NetworkRequest {

    private c_2(String url) {
        super(url);
    }

    public static c_2 a(String url) {
        return new c_2(url);
    }

    public static Setup a() {
        return Setup.INSTANCE;
    }

    public c_2 b(int maxLength) {
        setMaxLength(maxLength);
        return this;
    }

    public c_2 a(byte[] body) {
        setBody(body);
        return this;
    }

    public c_2 a(Map<String, String> params) {
        setParams(params);
        return this;
    }

    /** Retry count; this client makes one attempt. */
    public c_2 a(int retryCount) {
        return this;
    }

    /** Body compression: only NONE is sent as is; this client never compresses. */
    public c_2 a(com.ss.android.socialbase.basenetwork.utils.NetworkUtils.CompressType compressType) {
        return this;
    }

    /**
     * Request body encoding ("gzip" or "deflate": the body is sent compressed). Takes a CharSequence
     * because the static a(String) starts a request.
     */
    public c_2 a(CharSequence encoding) {
        String name = String.valueOf(encoding);
        if ("gzip".equalsIgnoreCase(name)) {
            setCompressType(com.ss.android.socialbase.basenetwork.utils.NetworkUtils.CompressType.GZIP);
        } else if ("deflate".equalsIgnoreCase(name)) {
            setCompressType(com.ss.android.socialbase.basenetwork.utils.NetworkUtils.CompressType.DEFLATER);
        }
        return this;
    }

    public c_2 b(String contentType) {
        setContentType(contentType);
        return this;
    }

    /** GET. */
    public String p() throws Exception {
        return execute();
    }

    /** POST. */
    public String q() throws Exception {
        return post();
    }

    /** Holds the client factory and the host depend the app registers at start. */
    public static final class Setup {
        static final Setup INSTANCE = new Setup();

        private volatile Object clientFactory;
        private volatile Object depend;

        public void a(Object clientFactory, Object depend) {
            this.clientFactory = clientFactory;
            this.depend = depend;
        }

        public Object getClientFactory() {
            return clientFactory;
        }

        public Object getDepend() {
            return depend;
        }
    }
}
