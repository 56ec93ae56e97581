/*
 * Declares the persistence operations over FetchFavoriteResponse_Room rows that
 * FetchFavoriteResponse_RoomDao_Impl carries out: lookup by id, full and least-recently-used
 * listings, counting, insert, update through put, and deletion.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface FetchFavoriteResponse_RoomDao extends RoomDao<FetchFavoriteResponse_Room> {

  @Override
  public void clear();


  /**
   * Returns null when no row has this id.
   */
  public FetchFavoriteResponse_Room get(String id);


  @Override
  public long loadMaxKey();


  public List<FetchFavoriteResponse_Room> getAll();


  @Override
  public List<FetchFavoriteResponse_Room> getLeastRecentlyUsed(long limit);


  @Override
  public long loadCount();


  public long insert(FetchFavoriteResponse_Room e);


  public int put(FetchFavoriteResponse_Room e);


  public int put(List<FetchFavoriteResponse_Room> e);


  public int remove(FetchFavoriteResponse_Room e);


  @Override
  public int remove(List<FetchFavoriteResponse_Room> e);
}
