/*
 * Declares the feed table operations: a batch insert, a single-row update, deletes by list key or
 * by full key, and a query by list key.
 */
package com.wellavio.android.model.database;

import java.util.List;

public interface FeedDataDao {
    void insertFeed(DBFeedData... feedData);

    void updateFeedData(DBFeedData feedData);

    void deleteFeedDataByListKey(String listKey);

    void deleteSingleFeedData(String listKey, long cellType, long cellId);

    List<DBFeedData> getFeedDataByListKey(String listKey);
}
