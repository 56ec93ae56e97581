/*
 * Declares the read and write operations for ModifyUserResponse_Room cache rows on top of RoomDao,
 * with the entity type fixed. These are insert, update through put, delete, full clear, lookup by
 * id, and count, max-key and least-recently-used queries.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface ModifyUserResponse_RoomDao extends RoomDao<ModifyUserResponse_Room> {
    public long insert(ModifyUserResponse_Room ModifyUserResponse);

    public int remove(ModifyUserResponse_Room ModifyUserResponse);

    @Override
    public int remove(List<ModifyUserResponse_Room> ModifyUserResponseList);

    /**
     * Both put overloads return a row count as an int, while insert returns a long.
     */
    public int put(ModifyUserResponse_Room ModifyUserResponse);

    public int put(List<ModifyUserResponse_Room> ModifyUserResponseList);

    @Override
    public void clear();

    public ModifyUserResponse_Room get(String id);

    @Override
    public long loadMaxKey();

    public List<ModifyUserResponse_Room> getAll();

    @Override
    public List<ModifyUserResponse_Room> getLeastRecentlyUsed(long maxLength);

    @Override
    public long loadCount();
}
