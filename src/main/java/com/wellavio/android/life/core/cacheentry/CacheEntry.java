/*
 * Contract for a cached value that carries its key and a timestamp and can report whether it has
 * expired.
 */
package com.wellavio.android.life.core.cacheentry;

public interface CacheEntry<T> {
    T getObject();
    void setObject(T object, long timestamp);
    void setTimestamp(long timestamp);
    String getKey();
    void setKey(String key);
    boolean isExpire();
}
