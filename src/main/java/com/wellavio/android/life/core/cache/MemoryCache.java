/*
 * In-memory entity store built on an LruCache, with an absolute expiry deadline kept for each key.
 * keyOf stores an item and returns its key, and putAll stores each item the same way. find returns
 * an item only while its deadline lies ahead, and otherwise drops it from the LRU. Keys and
 * lifetimes are read and written through the helper that EntityUtils creates for the data class.
 */
package com.wellavio.android.life.core.cache;

import android.text.TextUtils;
import android.util.LruCache;

import com.wellavio.android.life.cache.Dao;
import com.wellavio.android.life.cache.EntityUtils;
import com.wellavio.android.life.cache.KeyedEntity;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MemoryCache<T> implements Dao<T> {
    /**
     * Source of generated keys: incrementAndGet yields 1, 2, 3 and so on, unique across threads.
     */
    AtomicLong idGenerator = new AtomicLong();
    LruCache<String, T> lruCache;
    /**
     * Deadline in epoch milliseconds for each key ever stored, which find compares with the
     * current time.
     */
    ConcurrentHashMap<String, Long> expireTimes = new ConcurrentHashMap<>();
    KeyedEntity keyAccessor;
    int maxSize = 0;

    public MemoryCache(Class<T> dataClass, int cacheSize) {
        maxSize = cacheSize;
        // With LruCache's default sizeOf each entry counts as one, so cacheSize caps the number of
        // entries.
        lruCache = new LruCache<>(cacheSize);
        keyAccessor = (KeyedEntity) EntityUtils.createHelper(dataClass);
    }

    @Override
    public void putAll(Collection<T> collection) {
        if (collection != null) {
            for (T item : collection) {
                keyOf(item);
            }
        }
    }

    @Override
    public String keyOf(T item) {
        String key = keyAccessor.getKey(item);
        // An empty key or "0" counts as unset, so the item gets the next counter value and that
        // key is written back into it. For example, after two generated keys the next one is "3".
        if (TextUtils.isEmpty(key) || key.equals("0")) {
            key = String.valueOf(idGenerator.incrementAndGet());
        }
        lruCache.put(key, item);
        keyAccessor.setKey(item, key);
        // An item whose expire time is 60000, stored at time t, stays findable while the clock is
        // below t + 60000.
        expireTimes.put(key, keyAccessor.getExpireTime(item) + System.currentTimeMillis());
        return key;
    }

    @Override
    public void clear() {
        lruCache.evictAll();
    }

    @Override
    public T find(String key) {
        Long time = expireTimes.get(key);
        // A key with no recorded deadline, or with a passed one, counts as missing, and its LRU
        // entry is removed so it is not served later.
        if (time != null && time > System.currentTimeMillis()) {
            return lruCache.get(key);
        } else {
            lruCache.remove(key);
            return null;
        }
    }
}
