/*
 * Provides typed lookups for one entity class by passing every call to a BoxImpl built in the
 * constructor, so a Box adds no caching logic of its own. The with* methods configure that
 * delegate and return this for chaining; a query made before a with* call runs without what that
 * call sets. The async variants run the matching synchronous call on the TaskManager pool, create
 * a fresh ErrorInfo for each call and report the outcome to a Logger2 callback.
 */
package com.wellavio.android.life.cache;

import android.content.Context;

import com.wellavio.android.life.core.net.Converter;
import com.wellavio.android.life.core.net.NetCache;
import com.wellavio.android.life.task.TaskManager;
import com.wellavio.android.tcache.logging.Logger2;

import java.util.Collection;

public class Box<T> {
    private Queryable<T> queryable;

    /**
     * Protected so that boxes come from BoxStore.createBox, which passes the store's context;
     * maxSizeByte sizes the in-memory layer.
     */
    protected Box(final BoxStore boxStore, final Class<T> cls, Context context, int maxSizeByte) {
        queryable = new BoxImpl<T>(boxStore, cls, context, maxSizeByte);
    }

    /**
     * 为远程数据源添加转换选项，返回自身，允许链式调用
     */
    public Box<T> withOptions(Converter.ConverterFactory c) {
        queryable.withOptions(c);
        return this;
    }

    /**
     * The delegate ignores a null Dao and keeps any earlier one; the Dao is consulted only when a
     * query's flags include 2.
     */
    public Box<T> withDao(Dao<T> dao) {
        queryable.withDao(dao);
        return this;
    }

    /**
     * 设置远程数据源，返回自身
     */
    public Box<T> withCache(final NetCache<T> netCache) {
        queryable.withCache(netCache);
        return this;
    }

    /**
     * A null result goes to cb.log with whatever code and message the query left in errorInfo, or
     * -1 and "" if nothing set them. The extra params are passed back unchanged to either
     * callback. The callback is untyped: the query's filter decides the result's type.
     */
    public void getAsync(final QueryParams param, final Logger2 cb, final Object... params) {
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ErrorInfo errorInfo = new ErrorInfo();
                T result = get(param, errorInfo);
                if (result == null) {
                    cb.log(errorInfo.errorCode, errorInfo.errorMessage, params);
                } else {
                    cb.logEntry(result, params);
                }

            }
        });
    }

    /**
     * Runs on the calling thread; getAsync wraps this call for a background thread.
     */
    public T get(final QueryParams param, final ErrorInfo errorInfo) {
        return queryable.get(param, errorInfo);
    }

    public T getByKey(final String key, final QueryParams param, final ErrorInfo errorInfo) {
        return queryable.getByKey(key, param, errorInfo);
    }

    /**
     * Same flow as getAsync but by key; an empty key or "0" yields null without touching the
     * ErrorInfo, so the callback gets log(-1, "", params).
     */
    public void getByKeyAsync(final String key, final QueryParams param, final Logger2 cb, final Object... params) {
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ErrorInfo errorInfo = new ErrorInfo();
                T result = getByKey(key, param, errorInfo);
                if (result == null) {
                    cb.log(errorInfo.errorCode, errorInfo.errorMessage, params);
                } else {
                    cb.logEntry(result, params);
                }
            }
        });
    }

    /**
     * Typed callback; a non-null but empty collection still goes to logEntry, and only a null
     * result reaches log.
     */
    public void getAllAsync(final QueryParams param, final Logger2<Collection<T>> cb, final Object... params) {
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ErrorInfo info = new ErrorInfo();
                Collection<T> result = getAll(param, info);
                if (result == null) {
                    cb.log(info.errorCode, info.errorMessage, params);
                } else {
                    cb.logEntry(result, params);
                }
            }
        });
    }

    public Collection<T> getAll(final QueryParams param, final ErrorInfo errorInfo) {
        // Spreads the QueryParams fields into the delegate's positional arguments, so param must
        // not be null.
        return queryable.getAll(param.offset, param.params, param.path, param.flags, param.filter, errorInfo);
    }

    public Dao<T> getDao() {
        return queryable.getDao();
    }

    public void clear() {
        // Empties the memory layer and, when one is set, the Dao; the remote source is left
        // untouched.
        queryable.clear();
    }
}
