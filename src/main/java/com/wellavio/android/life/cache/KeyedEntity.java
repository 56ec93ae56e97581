/*
 * Helper contract for reading and setting an entity's key and expiry; BoxImpl.put uses getKey to
 * find the cache entry.
 */
package com.wellavio.android.life.cache;

public interface KeyedEntity<T> {
    long getExpireTime(final T t);

    String getKey(final T t);

    void setKey(final T t, final String key);
}
