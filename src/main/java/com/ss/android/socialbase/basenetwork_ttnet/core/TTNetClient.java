/*
 * Sends GET and POST requests through API proxies that getApi builds per base URL and caches
 * through weak references. get and postInternal both split the URL into a base and a path plus a
 * query map, then run the call. They copy or report the response and turn non-success responses
 * and exceptions into strings set in the config. Before that, post assembles the body: optional
 * gzip or deflate compression, content headers, and then a multipart body, a raw byte body or a
 * form map. Each successful JSON body is also passed to the config's handleResponse hook.
 */
package com.ss.android.socialbase.basenetwork_ttnet.core;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.frameworks.baselib.network.http.util.h;
import com.bytedance.retrofit2.s;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.socialbase.basenetwork.NetworkRequest;
import com.ss.android.socialbase.basenetwork.client.NetworkClient;
import com.ss.android.socialbase.basenetwork.common.RequestHandle;
import com.ss.android.socialbase.basenetwork.model.HttpHeader;
import com.ss.android.socialbase.basenetwork.model.ResponseHeaders;
import com.ss.android.socialbase.basenetwork.model.multipart.BytePart;
import com.ss.android.socialbase.basenetwork.model.multipart.FilePart;
import com.ss.android.socialbase.basenetwork.model.multipart.Part;
import com.ss.android.socialbase.basenetwork.model.multipart.StringPart;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;
import com.ss.android.socialbase.basenetwork_ttnet.config.TTNetConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class TTNetClient implements NetworkClient {
    private static final String TAG = "c";
    protected final String userAgent = " ttnet/2.0.6.7";
    /**
     * Keyed by base URL. Weak references let an unused proxy be collected, after which getApi
     * builds a new one and puts it under the same key.
     */
    private HashMap<String, WeakReference<IExtendNetworkApi>> apiCache = new HashMap<>();
    private TTNetConfig config;

    public TTNetClient(TTNetConfig config) {
        this.config = config;
    }

    /**
     * Returns the cached proxy while it is still reachable, and otherwise builds one and replaces
     * the entry. An empty base URL gives null, which both callers turn into a null result.
     */
    protected IExtendNetworkApi getApi(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        IExtendNetworkApi iExtendNetworkApi = null;
        WeakReference<IExtendNetworkApi> weakReference = this.apiCache.get(str);
        if (weakReference != null && weakReference.get() != null) {
            iExtendNetworkApi = weakReference.get();
        }
        if (iExtendNetworkApi == null) {
            iExtendNetworkApi = RetrofitUtils.a(str, null, null).a(IExtendNetworkApi.class);
            this.apiCache.put(str, new WeakReference<>(iExtendNetworkApi));
        }
        return iExtendNetworkApi;
    }

    /**
     * Returned when the server answers but the response is not a success; null without a config.
     */
    private String getFallbackMessage() {
        return this.config == null ? null : this.config.getFailedResponse();
    }

    /**
     * Returned in place of a body whenever building, running or reading a call throws; null
     * without a config.
     */
    private String getFallbackError() {
        return this.config == null ? null : this.config.getErrorResponse();
    }

    /**
     * Case-insensitive search that returns the value of the first header with this name. Gives
     * null when the list or name is missing or nothing matches.
     */
    protected String findHeaderValue(List<com.bytedance.retrofit2.a.b_2> list, String str) {
        if (list == null || TextUtils.isEmpty(str)) {
            return null;
        }
        for (com.bytedance.retrofit2.a.b_2 header : list) {
            if (str.equalsIgnoreCase(header.a())) {
                return header.b();
            }
        }
        return null;
    }

    /**
     * Gives null when all three timeouts are zero or negative, so the call carries no timeout
     * object. Once any one is positive, all three are copied: connect 5000 with read 0 and write 0
     * sends 5000, 0 and 0.
     */
    private com.bytedance.ttnet.b.d buildTimeouts(NetworkRequest request) {
        if (request == null) {
            return null;
        }
        com.bytedance.ttnet.b.d timeouts = (request.getConnectTimeout() > 0 || request.getReadTimeout() > 0 || request.getWriteTimeout() > 0) ? new com.bytedance.ttnet.b.d() : null;
        if (timeouts != null) {
            timeouts.c = request.getConnectTimeout();
            timeouts.d = request.getReadTimeout();
            timeouts.e = request.getWriteTimeout();
        }
        return timeouts;
    }

    /**
     * Returns the body on success, the failed-response text on a non-success answer, the error
     * text on an exception, and null when the request, URL or proxy is missing.
     */
    @Override
    public String get(NetworkRequest request) {
        if (request == null) {
            return null;
        }
        String url = request.getUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Headers with a null or empty name are dropped, while a null value is kept as is.
        List<com.bytedance.retrofit2.a.b_2> headers = new ArrayList<>();
        if (request.getHeaders() != null) {
            for (HttpHeader header : request.getHeaders()) {
                String name = header.getName();
                String value = header.getValue();
                if (name != null && name.length() > 0) {
                    headers.add(new com.bytedance.retrofit2.a.b_2(name, value));
                }
            }
        }
        com.bytedance.ttnet.b.d timeouts = buildTimeouts(request);
        // Filled during the URL split and sent as the query map of the call.
        LinkedHashMap<String, String> queryMap = new LinkedHashMap<>();
        try {
            // The pair's first element selects the API proxy and the second is used as the request
            // path.
            Pair pair = h.a(url, queryMap);
            String baseUrl = (String) pair.first;
            String path = (String) pair.second;
            IExtendNetworkApi api = getApi(baseUrl);
            if (api == null) {
                return null;
            }
            // The length limit and the common-parameters flag are passed through from the request
            // unchanged.
            s<String> response = api.doGet(request.isAddCommonParams(), request.getMaxLength(), path, queryMap, headers, timeouts).a();
            ResponseHeaders responseHeaders = request.getResponseHeaders();
            if (responseHeaders != null) {
                // Only cache validation, signing and log id headers are handed back.
                for (com.bytedance.retrofit2.a.b_2 header : response.c()) {
                    String name = header.a();
                    if (!("ETag".equalsIgnoreCase(name) || "Last-Modified".equalsIgnoreCase(name) || "Cache-Control".equalsIgnoreCase(name) || "X-SS-SIGN".equalsIgnoreCase(name) || "X-TT-LOGID".equalsIgnoreCase(name))) {
                        continue;
                    }
                    responseHeaders.addHeader(new HttpHeader(name, header.b()));
                }
            }
            // On success the body goes through NetworkUtils.checkResponse before it is reported.
            // If that check throws, the catch below returns the error text instead of the body.
            if (response.d()) {
                String body = response.e();
                NetworkUtils.checkResponse(body);
                reportResponse(request, body, response.c());
                return body;
            }
            response.b();
            findHeaderValue(response.c(), "Reason-Phrase");
            return getFallbackMessage();
        } catch (Exception e) {
            return getFallbackError();
        }
    }

    /**
     * Parses the body as JSON and passes time, status_code, status_message, type, schema and title
     * to the config, using 0 or an empty string for missing keys. A body that is not a JSON object
     * is only logged, so the caller still returns it.
     */
    private void reportResponse(NetworkRequest request, String str, List<com.bytedance.retrofit2.a.b_2> list) {
        if (this.config == null || request == null || TextUtils.isEmpty(str)) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject == null) {
                return;
            }
            this.config.handleResponse(request, jSONObject.optLong("time", 0), jSONObject.optInt("status_code", 0), jSONObject.optString("status_message", ""), jSONObject.optInt("type", 0), jSONObject.optString("schema", ""), jSONObject.optString("title", ""), list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared to throw because closing the gzip stream in the finally block can raise an
     * exception that is not caught here. If writing the gzip data fails, the method returns null.
     */
    @Override
    public String post(NetworkRequest request) throws Exception {
        if (request == null) {
            return null;
        }
        String url = request.getUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        List<com.bytedance.retrofit2.a.b_2> headers = new ArrayList<>();
        if (request.getHeaders() != null) {
            for (HttpHeader header : request.getHeaders()) {
                String name = header.getName();
                String value = header.getValue();
                if (name != null && name.length() > 0) {
                    headers.add(new com.bytedance.retrofit2.a.b_2(name, value));
                }
            }
        }
        com.bytedance.ttnet.b.d timeouts = buildTimeouts(request);
        Map<String, String> map = null;
        com.bytedance.retrofit2.d.d byteBody = null;
        com.bytedance.retrofit2.d.g typedOutput = null;
        // Compression and the content headers apply only when a raw body is present. A request
        // without a body adds neither Content-Encoding nor Content-Type here.
        byte[] body = request.getBody();
        if (body != null) {
            int length = body.length;
            String contentEncoding = request.getContentEncoding();
            // Gzip applies to a body of any length and replaces the request's own content encoding
            // with gzip.
            if (NetworkUtils.CompressType.GZIP == request.getCompressType()) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8092);
                GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                try {
                    gZIPOutputStream.write(body);
                } catch (Throwable th) {
                    return null;
                } finally {
                    gZIPOutputStream.close();
                }
                body = byteArrayOutputStream.toByteArray();
                contentEncoding = "gzip";
            } else if (NetworkUtils.CompressType.DEFLATER == request.getCompressType() && length > 128) {
                ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream(8092);
                Deflater deflater = new Deflater();
                deflater.setInput(body);
                deflater.finish();
                byte[] buffer = new byte[8092];
                // Takes compressed output in buffer-sized chunks until all input is used up. end()
                // then frees the deflater's native memory.
                while (!deflater.finished()) {
                    byteArrayOutputStream2.write(buffer, 0, deflater.deflate(buffer));
                }
                deflater.end();
                body = byteArrayOutputStream2.toByteArray();
                contentEncoding = "deflate";
            }
            // Added after the caller's headers, so a caller header with the same name stays in the
            // list as well.
            if (!TextUtils.isEmpty(contentEncoding)) {
                headers.add(new com.bytedance.retrofit2.a.b_2("Content-Encoding", contentEncoding));
            }
            if (!TextUtils.isEmpty(request.getContentType())) {
                headers.add(new com.bytedance.retrofit2.a.b_2("Content-Type", request.getContentType()));
            }
        }
        // A multipart request sends its form fields as parts instead of a raw body or form map.
        if (request.getMultipart() != null) {
            com.bytedance.retrofit2.d.c multipart = new com.bytedance.retrofit2.d.c();
            typedOutput = multipart;
            Map<String, String> fields = request.getParams();
            // Form parameters become text parts first, skipping empty keys and null values. The
            // request's own parts follow in their order.
            if (fields != null && fields.size() > 0) {
                for (String key : fields.keySet()) {
                    String value = fields.get(key);
                    if (!TextUtils.isEmpty(key) && value != null) {
                        multipart.a(key, new com.bytedance.retrofit2.d.h(value));
                    }
                }
            }
            // Null parts and parts of any other type are skipped. Byte and file parts are built
            // with a null content type, and the raw body is not sent on this path.
            for (Part part : request.getMultipart().getParts()) {
                if (part != null) {
                    if (part instanceof StringPart) {
                        com.bytedance.retrofit2.d.h typedString = new com.bytedance.retrofit2.d.h((String) part.getValue());
                        multipart.a(part.getName(), typedString);
                    } else if (part instanceof BytePart) {
                        BytePart bytePart = (BytePart) part;
                        com.bytedance.retrofit2.d.d typedBytes = new com.bytedance.retrofit2.d.d(null, (byte[]) bytePart.getValue());
                        multipart.a(bytePart.getName(), typedBytes);
                    } else if (part instanceof FilePart) {
                        File file = (File) part.getValue();
                        com.bytedance.retrofit2.d.e typedFile = new com.bytedance.retrofit2.d.e(null, file);
                        multipart.a(part.getName(), typedFile);
                    }
                }
            }
        } else {
            if (body != null) {
                byteBody = new com.bytedance.retrofit2.d.d(request.getContentType(), body);
            }
            map = request.getParams();
        }
        // The body sent is the multipart body, else the raw bytes, else null, in which case
        // postInternal makes a form post with map.
        if (typedOutput == null) {
            typedOutput = byteBody;
        }
        return postInternal(request, request.isAddCommonParams(), request.getMaxLength(), url, map, typedOutput, headers, request.getRequestHandles(), timeouts);
    }

    /**
     * Uses the body post when a typed body exists. Otherwise it uses the form post with the params
     * map, or an empty map when that is null. Only the form post receives the timeouts.
     */
    private String postInternal(NetworkRequest request, boolean addCommonParams, int maxLength, String str, Map<String, String> map, com.bytedance.retrofit2.d.g typedOutput, List<com.bytedance.retrofit2.a.b_2> list, RequestHandle[] handles, com.bytedance.ttnet.b.d timeouts) throws Exception {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            LinkedHashMap<String, String> queryMap = new LinkedHashMap<>();
            Pair pair = h.a(str, queryMap);
            String baseUrl = (String) pair.first;
            String path = (String) pair.second;
            IExtendNetworkApi api = getApi(baseUrl);
            if (api == null) {
                return null;
            }
            com.bytedance.retrofit2.b_2<String> postBody;
            if (typedOutput != null) {
                postBody = api.postBody(addCommonParams, maxLength, path, queryMap, typedOutput, list);
            } else {
                Map<String, String> params;
                if (map == null) {
                    params = new HashMap<>();
                } else {
                    params = map;
                }
                postBody = api.doPost(addCommonParams, maxLength, path, queryMap, params, list, timeouts);
            }
            // The first slot hands the pending call back to the caller.
            if (handles != null && handles.length > 0) {
                handles[0] = new CallHolder(postBody);
            }
            // The handle is stored before the call runs, so it is already in the caller's array
            // while the call is in progress.
            s<String> response = postBody.a();
            if (response.d()) {
                String body = response.e();
                NetworkUtils.checkResponse(body);
                reportResponse(request, body, response.c());
                return body;
            }
            response.b();
            findHeaderValue(response.c(), "Reason-Phrase");
            return getFallbackMessage();
        } catch (Exception e) {
            return getFallbackError();
        }
    }

    /**
     * Wraps a pending call so it can be handed back through the RequestHandle array; it adds no
     * behaviour of its own.
     */
    public static class CallHolder implements RequestHandle {
        com.bytedance.retrofit2.b_2 call;

        public CallHolder(com.bytedance.retrofit2.b_2 call) {
            this.call = call;
        }
    }
}
