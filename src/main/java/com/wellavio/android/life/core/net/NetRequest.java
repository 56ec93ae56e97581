/*
 * Dao backed by HTTP calls: keyOf uploads an item and returns the key from the server's reply, and
 * find(key) fetches one item. Both go through callWithTimeout, which runs the call on a new thread
 * and waits up to five seconds when DebugFlags is enabled, and otherwise calls it directly. Upload
 * and fetch send a request through the transport, run the raw result through each factory's
 * request converter, and decode it with the response converters into resultType. URLs, response
 * types and key access come from helper classes that EntityUtils resolves from the data class.
 */
package com.wellavio.android.life.core.net;

import com.wellavio.android.life.core.util.DebugFlags;
import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.cache.ErrorInfo;
import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.life.cache.QueryParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NetRequest<T> implements NetCache<T> {
    /**
     * Factories in the order they were added. readWith takes the first non-null response
     * conversion, so earlier factories take precedence.
     */
    protected final List<Converter.ConverterFactory> interceptors = new ArrayList<>();
    protected Class resultType;
    protected Class resultsType;
    ApiTransport transport;
    Class<T> dataType;
    protected UrlProvider urls;
    protected KeyedEntity keyAccessor;

    public NetRequest(Class<T> dataClass) {
        dataType = dataClass;
        urls = (UrlProvider) EntityUtils.createHelper(dataClass, "_Net");
        // Nested types of the "_Net" helper. resultType is the target that upload and fetch decode
        // replies into.
        resultType = EntityUtils.getHelperClass(dataClass, "_Net$ResponseResult");
        resultsType = EntityUtils.getHelperClass(dataClass, "_Net$ResponseResults");
        keyAccessor = (KeyedEntity) EntityUtils.createHelper(dataClass);
    }

    // 条件满足时在子线程中执行，最多等待5秒
    private <T> T callWithTimeout(final Callable<T> callable, final T defaultValue) {
        T re;
        try {
            if (DebugFlags.isEnabled()) {
                // The worker counts the latch down whether the call succeeds or throws, so the
                // wait ends as soon as the call finishes.
                final CountDownLatch latch = new CountDownLatch(1);
                final ResultHolder<T> holder = new ResultHolder<>();
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            holder.value = callable.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        latch.countDown();
                    }
                };

                thread.start();
                try {
                    // If five seconds pass first or the wait is interrupted, the worker keeps
                    // running and holder.value is read as it stands, which is null if nothing has
                    // been stored yet.
                    latch.await(5000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                re = holder.value;
            } else {
                re = callable.call();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures on the threaded path are caught inside the worker, so there a failed or
            // timed-out call yields null rather than defaultValue.
            re = defaultValue;
        }
        return re;
    }

    @Override
    public String keyOf(final T item) {
        // Returns the key read from the server's reply. upload returns "" on any failure, and a
        // debug-mode timeout yields null.
        return callWithTimeout(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return doUpload();
            }

            public String doUpload() {
                return upload(item);
            }
        }, "");
    }

    @Override
    public T find(final String key) {
        // Gives null when the fetch fails or, in debug mode, takes longer than five seconds.
        return callWithTimeout(new Callable<T>() {
            @Override
            public T call() {
                return fetch(key);
            }
        }, null);
    }

    @Override
    public T find(QueryParams params, ErrorInfo errorInfo) {
        return null;
    }

    @Override
    public T findByKey(String key, QueryParams params, ErrorInfo errorInfo) {
        return null;
    }

    @Override
    public Collection<T> list(int size, Map<String, String> params, String from, Converter.ConverterFactory factory, ErrorInfo errorInfo) {
        return null;
    }

    @Override
    public void clear() {

    }

    @Override
    public void putAll(Collection<T> collection) {

    }

    protected String upload(T item) {
        // Without a transport nothing is sent and the empty key is returned.
        if (transport == null) {
            return "";
        }
        String key = "";
        try {
            // The item is posted to the put URL. The raw result is serialized for the request
            // converters, and its key part is extracted and deserialized for the response
            // converters.
            Object obj = transport.postRequest(urls.getPutUrl(), item, dataType);
            transport.writeWith(interceptors, dataType, transport.serialize(obj), item);
            Object json = transport.extractKey(obj);
            // If no converter succeeds, response is null and the resulting exception lands in the
            // catch, leaving key as "".
            ApiResponse response = (ApiResponse) transport.readWith(interceptors, resultType, transport.deserialize(json));
            key = keyAccessor.getKey(response.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    protected T fetch(String key) {
        if (transport == null) {
            return null;
        }
        T result = null;
        try {
            Map<String, String> query = null;
            // The key is the only path segment of a GET to the get URL, with no query map. A null
            // key is sent as the text "null".
            Object o = transport.getRequest(urls.getGetUrl(), query, String.valueOf(key));
            // A GET has no request item, so the request converters receive null.
            transport.writeWith(interceptors, dataType, transport.serialize(o), null);
            Object json = transport.extractKey(o);
            ApiResponse response = (ApiResponse) transport.readWith(interceptors, resultType, transport.deserialize(json));
            // Any exception along the chain, including a null response, is printed and null is
            // returned.
            result = (T) response.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public NetCache<T> addInterceptor(Converter.ConverterFactory factory) {
        // Synchronized on this object so that concurrent registrations append one at a time.
        synchronized (this) {
            interceptors.add(factory);
        }
        return this;
    }

    /**
     * Carries the worker thread's result back to the caller waiting in callWithTimeout.
     */
    static class ResultHolder<K> {
        K value;

        public ResultHolder() {}
    }
}
