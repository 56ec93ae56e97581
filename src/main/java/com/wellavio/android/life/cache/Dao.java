/*
 * Storage layer a Box consults under flag 2: find reads by key, keyOf receives an entity to store,
 * clear empties the layer and putAll receives list results.
 */
package com.wellavio.android.life.cache;

import java.util.Collection;

public interface Dao<T> {
    T find(String key);

    String keyOf(T t);

    void clear();

    void putAll(Collection<T> collection);
}
