/*
 * Declares the User_Room storage operations: insert, update through put, delete through remove,
 * clear, lookups by id or all rows, and queries for the maximum key, the row count and the n
 * oldest rows by timestamp.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface User_RoomDao extends RoomDao<User_Room> {
    long insert(User_Room user_room);

    int remove(User_Room user_room);

    @Override
    int remove(List<User_Room> user_rooms);

    int put(User_Room user_room);

    int put(List<User_Room> user_rooms);

    @Override
    void clear();

    /**
     * Returns the single row with this id, or null when there is none.
     */
    User_Room get(String id);

    @Override
    long loadMaxKey();

    List<User_Room> getAll();

    @Override
    List<User_Room> getLeastRecentlyUsed(long n);

    @Override
    long loadCount();
}
