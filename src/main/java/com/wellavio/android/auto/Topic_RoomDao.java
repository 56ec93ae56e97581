/*
 * Declares the insert, remove, put, get and bulk-query operations on Topic_Room rows. Members
 * marked @Override restate RoomDao methods, and the others are added here.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface Topic_RoomDao extends RoomDao<Topic_Room> {

    long insert(Topic_Room dao);

    int remove(Topic_Room item);

    @Override
    int remove(List<Topic_Room> item);

    int put(Topic_Room dao);

    int put(List<Topic_Room> item);

    @Override
    void clear();

    Topic_Room get(String key);

    @Override
    long loadMaxKey();

    List<Topic_Room> getAll();

    @Override
    List<Topic_Room> getLeastRecentlyUsed(long size);

    @Override
    long loadCount();

}
