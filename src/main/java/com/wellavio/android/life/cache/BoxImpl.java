/*
 * Answers queries for one entity class by layering an in-memory cache, an optional Dao and a
 * remote NetCache, chosen per call by the bit flags 1, 2 and 4. Key lookups try the chosen layers
 * in the order memory, Dao, remote, and they write a hit back into the faster layers through put,
 * which also hands changed entities to the SyncHelper. Non-key get and getAll ask only the remote
 * source and copy results into the Dao and memory layers that the flags select. The constructor
 * loads the entity helper and the SyncHelper by class name and throws if either is absent.
 */
package com.wellavio.android.life.cache;

import android.content.Context;
import android.text.TextUtils;

import com.wellavio.android.life.core.cache.MemoryCache;
import com.wellavio.android.life.core.net.Converter;
import com.wellavio.android.life.core.net.NetCache;
import com.wellavio.android.life.core.net.NetRequest;

import java.util.Collection;
import java.util.Map;

public class BoxImpl<T> implements Queryable<T> {
    private final Class<T> entityClass;
    private final BoxStore store;
    private Dao<T> dao;
    /**
     * Memory layer, always present; the constructor creates it with the caller's byte limit.
     */
    private Dao<T> cache;
    /**
     * Stays null if the default NetRequest can't be built; every remote branch checks for that.
     */
    private NetCache<T> remoteSource;
    /**
     * Generated helper whose getKey gives put the cache key of an entity.
     */
    KeyedEntity meta;
    SyncHelper syncHelper;

    public BoxImpl(BoxStore store, Class<T> entityClass, Context context, int maxSizeByte) {
        this.store = store;
        this.entityClass = entityClass;
        this.cache = new MemoryCache<T>(entityClass, maxSizeByte);
        // A failing default remote source is swallowed so the box still works from memory and the
        // Dao; withCache can supply one later.
        try {
            this.remoteSource = new NetRequest<T>(entityClass);
        } catch (Exception ignored) {
        }
        // Loads <SimpleName>_EntityHelper from the auto package, for example User_EntityHelper for
        // User.
        this.meta = EntityUtils.createHelper(entityClass);
        syncHelper = EntityUtils.createHelper("SyncHelper");
        syncHelper.init(context);
    }

    @Override
    public Queryable<T> withOptions(Converter.ConverterFactory c) {
        return setRemoteOptions(c);
    }

    @Override
    public Queryable<T> withDao(Dao<T> dao) {
        return setDao(dao);
    }

    public BoxImpl<T> setRemoteOptions(Converter.ConverterFactory c) {
        if (remoteSource != null) {
            remoteSource.addInterceptor(c);
        }
        return this;
    }

    public BoxImpl<T> setDao(Dao<T> dao) {
        // A null argument keeps the current Dao, so a Dao can't be removed this way.
        if (dao != null) {
            this.dao = dao;
        }
        return this;
    }

    @Override
    public Queryable<T> withCache(NetCache<T> netCache) {
        return setRemoteSource(netCache);
    }

    public BoxImpl<T> setRemoteSource(NetCache<T> remoteSource) {
        // A null argument keeps the current remote source, including the default NetRequest.
        if (remoteSource != null) {
            this.remoteSource = remoteSource;
        }
        return this;
    }

    @Override
    public Dao<T> getDao() {
        return this.dao;
    }

    @Override
    public void clear() {
        cache.clear();
        if (dao != null) {
            dao.clear();
        }
    }

    /**
     * 按key查询。flags按位组合：1 内存缓存，2 Dao，4 远程数据源
     */
    @Override
    public T getByKey(final String key, final QueryParams param, final ErrorInfo errorInfo) {
        // An empty key or "0" returns null before any layer is asked and leaves errorInfo
        // untouched.
        if (TextUtils.isEmpty(key) || key.equals("0")) {
            return null;
        }
        T result = null;
        // Only the listed combinations are handled; any other flags value, such as 0 or 8, returns
        // null.
        switch (param.flags) {
            case 1:
                result = cache.find(key);
                break;
            case 2:
                if (dao != null) {
                    result = dao.find(key);
                    // put ignores null, so a Dao miss writes nothing; true marks the entity as
                    // already in the Dao so it is written only to memory.
                    put(result, true);
                }
                break;
            case 3:
                result = cache.find(key);
                if (result == null) {
                    if (dao != null) {
                        result = dao.find(key);
                        put(result, true);
                    }
                }
                break;
            case 4:
                if (remoteSource != null) {
                    result = remoteSource.findByKey(key, param, errorInfo);
                    // false makes put also write the remote result into the Dao when one is set.
                    put(result, false);
                }
                break;
            case 5:
                result = cache.find(key);
                if (result == null) {
                    if (remoteSource != null) {
                        result = remoteSource.findByKey(key, param, errorInfo);
                        put(result, false);
                    }
                }
                break;
            // No break: on a memory miss control falls into case 6 to try the Dao and then the
            // remote source. With flags 7, a memory miss, a Dao miss and a remote hit lead to
            // put(result, false), which fills both the Dao and memory.
            case 7:
                result = cache.find(key);
                if (result != null) {
                    return result;
                }
            case 6:
                if (dao != null) {
                    result = dao.find(key);
                }

                // A Dao hit goes to memory only; a remote hit is also written to the Dao.
                if (result == null) {
                    if (remoteSource != null) {
                        result = remoteSource.findByKey(key, param, errorInfo);
                        if (result != null) {
                            put(result, false);
                        }
                    }
                } else {
                    put(result, true);
                }
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public T get(final QueryParams param, final ErrorInfo errorInfo) {
        T result = null;
        // Only the remote source serves non-key queries; without bit 4, for example with flags 3,
        // the result is null.
        if (remoteSource != null && (param.flags & 4) > 0) {
            result = remoteSource.find(param, errorInfo);
        }
        // A result of another class is returned uncached, since the query's filter decides the
        // result's type.
        if (result != null && entityClass.isInstance(result)) {
            if (result != null && dao != null && (param.flags & 2) > 0) {
                // Unlike getByKey, these writes bypass put, so no change check or sync happens.
                dao.keyOf(result);
            }
            if (result != null && (param.flags & 1) > 0) {
                cache.keyOf(result);
            }
        }
        return result;
    }

    @Override
    public Collection<T> getAll(final int offset, Map<String, String> params, final String path, final int flags, final Converter.ConverterFactory filter, final ErrorInfo errorInfo) {
        Collection<T> result = null;
        if (remoteSource != null && (flags & 4) > 0) {
            result = remoteSource.list(offset, params, path, filter, errorInfo);
        }
        // Only the first element's type is checked; an empty list is returned without caching.
        if (result != null && result.size() > 0 && entityClass.isInstance(result.toArray()[0])) {
            if (result != null && dao != null && (flags & 2) > 0) {
                dao.putAll(result);
            }
            if (result != null && (flags & 1) > 0) {
                cache.putAll(result);
            }
        }
        return result;
    }


    /**
     * Writes a key-lookup hit into memory, and also into the Dao when fromDb is false, then syncs
     * it if it differs from the previous cached value.
     */
    private void put(T t, boolean fromDb) {
        if (t != null && entityClass.isInstance(t)) {
            final String key = meta.getKey(t);
            // 与缓存中的旧值比较，有变化才同步
            T old = cache.find(key);
            // Read before the cache write so the comparison sees the old value; a cache miss gives
            // a null old value, which counts as changed.
            boolean isChanged = !t.equals(old);
            if (!fromDb && dao != null) {
                dao.keyOf(t);
            }
            cache.keyOf(t);
            if (isChanged) {
                // A reflection failure during sync is printed, and the cache writes above stand.
                try {
                    syncHelper.sync(t);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
