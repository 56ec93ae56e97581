/*
 * DAO contract for the BizCollection table, implemented by BizCollection_RoomDao_Impl, where each
 * write runs in its own transaction.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface BizCollection_RoomDao extends RoomDao<BizCollection_Room> {
    long insert(BizCollection_Room data);

    int remove(BizCollection_Room data);
    @Override
    int remove(List<BizCollection_Room> data);

    /**
     * Updates only rows whose id already exists and returns how many changed; it never inserts.
     */
    int put(BizCollection_Room data);

    int put(List<BizCollection_Room> data);

    @Override
    void clear();

    BizCollection_Room get(String id);

    @Override
    long loadMaxKey();

    List<BizCollection_Room> getAll();

    @Override
    List<BizCollection_Room> getLeastRecentlyUsed(long count);

    @Override
    long loadCount();
}
