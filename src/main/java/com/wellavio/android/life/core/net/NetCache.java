/*
 * Extends Dao with network lookups by query parameters or by key, and with sized listing that
 * reports problems through ErrorInfo. It also supports chained registration of converter
 * factories.
 */
package com.wellavio.android.life.core.net;

import com.wellavio.android.life.cache.Dao;
import com.wellavio.android.life.cache.ErrorInfo;
import com.wellavio.android.life.cache.QueryParams;

import java.util.Collection;
import java.util.Map;

public interface NetCache<T> extends Dao<T> {
    T find(QueryParams params, ErrorInfo errorInfo);

    T findByKey(String key, QueryParams params, ErrorInfo errorInfo);

    Collection<T> list(int size, Map<String, String> params, String from, Converter.ConverterFactory factory, ErrorInfo errorInfo);

    /**
     * Returns the cache itself, so several factories can be added in one chain.
     */
    NetCache<T> addInterceptor(Converter.ConverterFactory factory);
}
