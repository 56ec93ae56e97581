/*
 * Contract between Box and its delegate: key and non-key lookups that fill an ErrorInfo, list
 * queries with the QueryParams fields spread out, and chainable setters for the remote source, its
 * converter and the Dao.
 */
package com.wellavio.android.life.cache;

import com.wellavio.android.life.core.net.Converter;
import com.wellavio.android.life.core.net.NetCache;

import java.util.Collection;
import java.util.Map;

public interface Queryable<T> {
    /**
     * BoxImpl treats the first argument as the entity key.
     */
    T getByKey(String column, QueryParams param, ErrorInfo info);
    Collection<T> getAll(int offset, Map<String, String> params, String path, int flags, Converter.ConverterFactory filter, ErrorInfo errorInfo);
    void clear();
    Dao<T> getDao();
    T get(QueryParams param, ErrorInfo errorInfo);

    Queryable<T> withCache(NetCache<T> netCache);
    Queryable<T> withOptions(Converter.ConverterFactory c);
    Queryable<T> withDao(Dao<T> dao);
}
