/*
 * Declares the Room operations on RecommendTopic_Room rows. put updates existing rows by id, and
 * each int result is a count of rows changed.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface RecommendTopic_RoomDao extends com.wellavio.android.tcache.db.room.RoomDao<RecommendTopic_Room> {

	long insert(RecommendTopic_Room dataEntry);

	int remove(RecommendTopic_Room dataEntry);

	@Override
	int remove(List<RecommendTopic_Room> dataEntries);

	int put(RecommendTopic_Room entry);

	int put(List<RecommendTopic_Room> entries);

	@Override
	long loadMaxKey();

	List<RecommendTopic_Room> getAll();

	@Override
	List<RecommendTopic_Room> getLeastRecentlyUsed(long limit);

	@Override
	long loadCount();

	/**
	 * Looks up one row by id and returns null when no row matches.
	 */
	RecommendTopic_Room get(String key);

	@Override
	void clear();
}
