/*
 * Declares the storage operations on FollowResponse_Room rows: lookup by id, listing all rows or
 * the least recently used ones, counting, inserting, put, and removing single entries or whole
 * lists.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface FollowResponse_RoomDao extends RoomDao<FollowResponse_Room> {

  @Override
  public void clear();


  public FollowResponse_Room get(String id);


  @Override
  public long loadMaxKey();


  public List<FollowResponse_Room> getAll();


  @Override
  public List<FollowResponse_Room> getLeastRecentlyUsed(long limit);


  @Override
  public long loadCount();


  public long insert(FollowResponse_Room e);


  public int put(FollowResponse_Room e);


  public int put(List<FollowResponse_Room> e);


  public int remove(FollowResponse_Room e);


  @Override
  public int remove(List<FollowResponse_Room> e);
}
