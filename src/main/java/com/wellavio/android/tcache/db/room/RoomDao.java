/*
 * Row operations RoomCache calls per cached type: insert, keyed get, removal, overwrite, clear,
 * maximum key, count, least-recently-used selection.
 */
package com.wellavio.android.tcache.db.room;

import java.util.List;

public interface RoomDao<T> {
    long insert(T entryInfo);
    T get(final String key);
    int remove(T entry);
    int remove(List<T> entries);
    void clear();
    int put(final T entry);
    long loadMaxKey();
    long loadCount();
    List<T> getLeastRecentlyUsed(final long TrimCount);
}
