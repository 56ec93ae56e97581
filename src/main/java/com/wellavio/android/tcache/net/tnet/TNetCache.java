/*
 * Fetches, converts and uploads entities of one class over the app's network client. The
 * constructor finds the entity's helper classes by reflection; these supply the URLs, the response
 * envelope types and the key reader. find and list send a request and convert the body through the
 * query's filter or the registered factories. keyOf posts an entity and reads the saved entity's
 * key back. The factory list is shared and guarded by this object's lock, and factories must be
 * added before any find or list call, because with none every conversion gives null.
 */
package com.wellavio.android.tcache.net.tnet;

import android.text.TextUtils;

import com.ss.android.socialbase.basenetwork.NetworkRequest;
import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.cache.ErrorInfo;
import com.wellavio.android.life.cache.KeyedEntity;
import com.wellavio.android.life.cache.QueryParams;
import com.wellavio.android.life.core.net.Converter;
import com.wellavio.android.life.core.net.NetCache;
import com.wellavio.android.life.core.net.UrlProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remote tier of a Box: fetches entities from the app's server through the app's network client
 * (NetworkRequest). The request goes to QueryParams.path with QueryParams.params, as a GET, or as
 * a form POST when the offset is 1. The body is turned into the result by the query's filter, or
 * else by the factories added with addInterceptor, read as the entity's "_Net$ResponseResult"
 * (single) or "_Net$ResponseResults" (list) envelope.
 */
public class TNetCache<T> implements NetCache<T> {
    /**
     * Compared with QueryParams.offset and with list's size. A value of 1 gives a form POST; 0 or
     * 2 gives a GET.
     */
    private static final int METHOD_POST = 1;

    /**
     * Only read under the lock. convert copies it first, so a concurrent addInterceptor cannot
     * disturb the loop.
     */
    private final List<Converter.ConverterFactory> interceptors = new ArrayList<>();
    private final Class<T> dataType;
    private final Type resultType;
    private final Type resultsType;
    private final KeyedEntity keyAccessor;
    private UrlProvider urls;

    public TNetCache(Class<T> dataClass) {
        dataType = dataClass;
        Class single = EntityUtils.getHelperClass(dataClass, "_Net$ResponseResult");
        Class list = EntityUtils.getHelperClass(dataClass, "_Net$ResponseResults");
        // When the entity has no single-result envelope class, the body is read as the entity
        // class itself.
        resultType = single != null ? single : dataClass;
        // This may be null; list then falls back to resultType.
        resultsType = list;
        keyAccessor = (KeyedEntity) EntityUtils.createHelper(dataClass);
        try {
            urls = (UrlProvider) EntityUtils.createHelper(dataClass, "_Net");
        } catch (RuntimeException e) {
            // With no URL helper, find(key) gives null and keyOf gives "" without any request
            // being sent.
            urls = null;
        }
    }

    @Override
    public T find(String key) {
        if (urls == null || TextUtils.isEmpty(urls.getGetUrl()) || TextUtils.isEmpty(key)) {
            return null;
        }
        String url = urls.getGetUrl();
        // Both "…/users" and "…/users/" with key "42" give "…/users/42".
        url = url.endsWith("/") ? url + key : url + "/" + key;
        // Errors on this path go into throwaway ErrorInfo objects, so the caller only sees null.
        return convertSingle(request(url, null, false, new ErrorInfo()), null, null, new ErrorInfo());
    }

    @Override
    public T find(QueryParams params, ErrorInfo errorInfo) {
        if (params == null || TextUtils.isEmpty(params.path)) {
            return null;
        }
        String body = request(params.path, params.params, params.offset == METHOD_POST, errorInfo);
        return convertSingle(body, params.filter, params.params, errorInfo);
    }

    /**
     * The key is carried by the query's own params (e.g. to_user_id), so this is the same request
     * as find(params).
     */
    @Override
    public T findByKey(String key, QueryParams params, ErrorInfo errorInfo) {
        return find(params, errorInfo);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<T> list(int size, Map<String, String> params, String from, Converter.ConverterFactory factory, ErrorInfo errorInfo) {
        if (TextUtils.isEmpty(from)) {
            return null;
        }
        String body = request(from, params, size == METHOD_POST, errorInfo);
        // A null body means the request failed, and request has already put the message into
        // errorInfo.
        if (body == null) {
            return null;
        }
        Type type = resultsType != null ? resultsType : resultType;
        Object result = convert(body, type, factory, params, errorInfo);
        if (result == null) {
            return null;
        }
        // A list envelope converts to a collection. A single result, as happens when resultType is
        // used, comes back as a one-element list.
        if (result instanceof Collection) {
            return (Collection<T>) result;
        }
        return Collections.singletonList((T) result);
    }

    /**
     * Sends the entity as JSON to the put URL and returns the key of the entity the server sends
     * back; "" when there is no put URL or the upload fails.
     */
    @Override
    public String keyOf(T item) {
        if (item == null || urls == null || TextUtils.isEmpty(urls.getPutUrl())) {
            return "";
        }
        try {
            Converter.ConverterFactory factory = firstInterceptor();
            // Only the first factory writes the upload. If no factory is registered, or it gives
            // no writer, the result is "".
            Converter<T, String> writer = factory != null ? factory.<String, T>getRequestConverter(dataType) : null;
            String json = writer != null ? writer.convert(item) : null;
            if (json == null) {
                return "";
            }
            ErrorInfo errorInfo = new ErrorInfo();
            String body;
            try {
                body = NetworkRequest.create(urls.getPutUrl())
                        .setBody(json.getBytes("UTF-8"))
                        .setContentType("application/json; charset=UTF-8")
                        .post();
            } catch (Exception e) {
                // A failed post gives "" and leaves no message anywhere.
                return "";
            }
            // The reply is read with the same single-result conversion that find uses.
            T saved = convertSingle(body, null, null, errorInfo);
            if (saved == null) {
                return "";
            }
            String key = keyAccessor.getKey(saved);
            return key == null ? "" : key;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void clear() {
        // nothing is held locally
    }

    @Override
    public void putAll(Collection<T> collection) {
        if (collection == null) {
            return;
        }
        for (T item : collection) {
            // Uploads one item at a time and discards each returned key, so a failure is silent
            // and does not stop the rest.
            keyOf(item);
        }
    }

    @Override
    public NetCache<T> addInterceptor(Converter.ConverterFactory factory) {
        if (factory != null) {
            synchronized (this) {
                interceptors.add(factory);
            }
        }
        return this;
    }

    private synchronized Converter.ConverterFactory firstInterceptor() {
        return interceptors.isEmpty() ? null : interceptors.get(0);
    }

    /**
     * Returns the body, or null with the failure's message in errorInfo.
     */
    private String request(String url, Map<String, String> params, boolean post, ErrorInfo errorInfo) {
        try {
            NetworkRequest request = NetworkRequest.create(url)
                    .setParams(params != null ? new HashMap<>(params) : null);
            // A GET goes through execute. In both cases the params are copied first, so later
            // changes to the caller's map do not reach the request.
            return post ? request.post() : request.execute();
        } catch (Exception e) {
            if (errorInfo != null) {
                // An exception without a message is recorded by its toString.
                errorInfo.errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private T convertSingle(String body, Converter.ConverterFactory filter, Map<String, String> params, ErrorInfo errorInfo) {
        if (body == null) {
            return null;
        }
        return (T) convert(body, resultType, filter, params, errorInfo);
    }

    /**
     * The filter, when given, decides alone; otherwise the first interceptor giving a non-null
     * result wins.
     */
    private Object convert(String body, Type type, Converter.ConverterFactory filter, Map<String, String> params, ErrorInfo errorInfo) {
        List<Converter.ConverterFactory> factories;
        if (filter != null) {
            // The filter decides alone. If it gives null, the registered factories are not tried.
            factories = Collections.singletonList(filter);
        } else {
            synchronized (this) {
                factories = new ArrayList<>(interceptors);
            }
        }
        for (Converter.ConverterFactory factory : factories) {
            Converter<String, Object> converter = factory.getResponseConverter(type);
            // A factory that cannot convert this type is skipped.
            if (converter == null) {
                continue;
            }
            try {
                Object result = converter.convert(body, errorInfo, params);
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                // The failure is recorded and the next factory is tried. A later success still
                // returns its result, but errorInfo keeps the last failure's message.
                if (errorInfo != null) {
                    errorInfo.errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
                }
            }
        }
        // Null when there are no factories or every one gave null or threw an exception.
        return null;
    }
}
