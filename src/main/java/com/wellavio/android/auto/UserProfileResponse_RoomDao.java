/*
 * Declares the database operations for UserProfileResponse_Room rows;
 * UserProfileResponse_RoomDao_Impl implements them.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface UserProfileResponse_RoomDao extends RoomDao<UserProfileResponse_Room> {

    /**
     * Returns null when no row has the key.
     */
    UserProfileResponse_Room get(String key);

    @Override
    long loadMaxKey();

    List<UserProfileResponse_Room> getAll();


    @Override
    List<UserProfileResponse_Room> getLeastRecentlyUsed(long count);

    @Override
    long loadCount();


    @Override
    int remove(List<UserProfileResponse_Room> entry);

    long insert(UserProfileResponse_Room entry);

    int put(List<UserProfileResponse_Room> entry);

    int remove(UserProfileResponse_Room entry);

    /**
     * Update only; returns 0 and stores nothing when no row has the entry's id.
     */
    int put(UserProfileResponse_Room entry);


    @Override
    void clear();
}
