/*
 * Declares the persistence operations on GetFollowListResponse_Room rows keyed by a string: insert
 * returning a long; remove and put over one entity or a list, returning an int; a table-wide
 * clear; lookup by key; and queries for the maximum key, all rows, a bounded oldest-first slice
 * and the row count.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface GetFollowListResponse_RoomDao extends RoomDao<GetFollowListResponse_Room> {
    public long insert(GetFollowListResponse_Room entity);

    public int remove(List<GetFollowListResponse_Room> list);

    public int remove(GetFollowListResponse_Room entity);

    public int put(List<GetFollowListResponse_Room> list);

    public int put(GetFollowListResponse_Room entity);

    public void clear();

    public GetFollowListResponse_Room get(String key);

    public long loadMaxKey();

    public List<GetFollowListResponse_Room> getAll();

    public List<GetFollowListResponse_Room> getLeastRecentlyUsed(long limit);

    public long loadCount();
}
