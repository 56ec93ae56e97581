/*
 * Declares the row operations on CollectResponse_Room entries: insert, delete, update, clear,
 * lookup by key, full listing, oldest-first listing and counts. The methods marked @Override are
 * also declared by RoomDao, so generic cache code can call them through that type.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface CollectResponse_RoomDao extends RoomDao<CollectResponse_Room> {
  long insert(CollectResponse_Room response);
  int remove(CollectResponse_Room response);
  @Override
  int remove(List<CollectResponse_Room> response);
  int put(CollectResponse_Room response);
  /**
   * Updates existing rows only and returns how many rows changed.
   */
  int put(List<CollectResponse_Room> response);
  @Override
  void clear();
  CollectResponse_Room get(String key);
  @Override
  long loadMaxKey();
  List<CollectResponse_Room> getAll();
  @Override
  List<CollectResponse_Room> getLeastRecentlyUsed(long minSize);
  @Override
  long loadCount();
}
