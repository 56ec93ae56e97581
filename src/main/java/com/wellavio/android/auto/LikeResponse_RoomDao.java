/*
 * Data-access contract for LikeResponse_Room rows: insert, delete and update by entity or list,
 * clear, lookup by key, and the count, max-key and least-recently-used queries declared by
 * RoomDao.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface LikeResponse_RoomDao extends RoomDao<LikeResponse_Room> {
  long insert(LikeResponse_Room i);

  int remove(LikeResponse_Room i);

  @Override
  int remove(List<LikeResponse_Room> i);

  int put(LikeResponse_Room i);

  int put(List<LikeResponse_Room> i);

  @Override
  void clear();

  LikeResponse_Room get(String key);

  @Override
  long loadMaxKey();

  /**
   * Returns every stored row, with no ordering specified here.
   */
  List<LikeResponse_Room> getAll();

  @Override
  List<LikeResponse_Room> getLeastRecentlyUsed(long limit);

  @Override
  long loadCount();
}
