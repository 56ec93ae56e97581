/*
 * Declares the storage operations for SubscribeTopicResponse_Room records keyed by a string id:
 * insert, delete, update, clear, lookups, a count, and a least-recently-used query.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public abstract interface SubscribeTopicResponse_RoomDao extends RoomDao<SubscribeTopicResponse_Room> {

    long insert(SubscribeTopicResponse_Room record);

    int remove(SubscribeTopicResponse_Room record);

    @Override
    int remove(List<SubscribeTopicResponse_Room> record);

    int put(SubscribeTopicResponse_Room record);

    int put(List<SubscribeTopicResponse_Room> record);

    @Override
    void clear();

    SubscribeTopicResponse_Room get(String key);

    @Override
    long loadMaxKey();

    List<SubscribeTopicResponse_Room> getAll();

    /**
     * Returns at most limit records, selected by their timestamp.
     */
    @Override
    List<SubscribeTopicResponse_Room> getLeastRecentlyUsed(long limit);

    @Override
    long loadCount();
}
