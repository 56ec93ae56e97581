/*
 * DAO contract for the CheckUserInfoModifyStatusResponse table, declaring the same operations as
 * BizCollection_RoomDao over CheckUserInfoModifyStatusResponse_Room rows. These are insert,
 * removal and update of one row or a list, clear, lookup by id, a full scan, least-recently-used
 * selection, and the maximum key and row count.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface CheckUserInfoModifyStatusResponse_RoomDao extends RoomDao<CheckUserInfoModifyStatusResponse_Room> {
    long insert(CheckUserInfoModifyStatusResponse_Room data);

    int remove(CheckUserInfoModifyStatusResponse_Room data);
    @Override
    int remove(List<CheckUserInfoModifyStatusResponse_Room> data);

    int put(CheckUserInfoModifyStatusResponse_Room data);

    int put(List<CheckUserInfoModifyStatusResponse_Room> data);

    @Override
    void clear();

    /**
     * The id argument is the same string that getKey returns on a row object.
     */
    CheckUserInfoModifyStatusResponse_Room get(String id);

    @Override
    long loadMaxKey();

    List<CheckUserInfoModifyStatusResponse_Room> getAll();

    @Override
    List<CheckUserInfoModifyStatusResponse_Room> getLeastRecentlyUsed(long count);

    @Override
    long loadCount();
}
