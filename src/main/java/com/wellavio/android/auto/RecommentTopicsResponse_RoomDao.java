/*
 * Declares the Room operations on RecommentTopicsResponse_Room rows. insert adds a row, put
 * updates stored rows matched by id, and remove deletes by id; the int results count the rows
 * changed.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface RecommentTopicsResponse_RoomDao extends com.wellavio.android.tcache.db.room.RoomDao<RecommentTopicsResponse_Room> {

	long insert(RecommentTopicsResponse_Room dataEntry);

	int remove(RecommentTopicsResponse_Room dataEntry);

	@Override
	int remove(List<RecommentTopicsResponse_Room> dataEntries);

	int put(RecommentTopicsResponse_Room entry);

	int put(List<RecommentTopicsResponse_Room> entries);

	@Override
	long loadMaxKey();

	List<RecommentTopicsResponse_Room> getAll();

	@Override
	List<RecommentTopicsResponse_Room> getLeastRecentlyUsed(long limit);

	@Override
	long loadCount();

	/**
	 * Looks up the row whose id equals key and returns null when no row matches.
	 */
	RecommentTopicsResponse_Room get(String key);

	@Override
	void clear();
}
