/*
 * Declares the storage operations for UserTopicResponse_Room rows: insert; update one or many
 * through put; delete one or many through remove; clear; fetch by id or fetch all; and queries for
 * the maximum key, the row count and the n rows with the oldest timestamps.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface UserTopicResponse_RoomDao extends RoomDao<UserTopicResponse_Room> {
    long insert(UserTopicResponse_Room userTopicResponse_room);

    int remove(UserTopicResponse_Room userTopicResponse_room);

    @Override
    int remove(List<UserTopicResponse_Room> userTopicResponse_rooms);

    int put(UserTopicResponse_Room userTopicResponse_room);

    int put(List<UserTopicResponse_Room> userTopicResponse_rooms);

    @Override
    void clear();

    UserTopicResponse_Room get(String id);

    @Override
    long loadMaxKey();

    List<UserTopicResponse_Room> getAll();

    @Override
    List<UserTopicResponse_Room> getLeastRecentlyUsed(long n);

    @Override
    long loadCount();
}
