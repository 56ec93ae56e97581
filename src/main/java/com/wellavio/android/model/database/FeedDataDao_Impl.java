/*
 * Implements the feed table operations on a RoomDatabase, using SQL statements built once in the
 * constructor. Each write runs inside a transaction that is marked successful only after its
 * statement runs, and the transaction is ended in a finally block, so a thrown exception leaves
 * the write uncommitted. The two delete statements are shared objects that each call acquires and
 * then releases. The query instead builds a pooled RoomSQLiteQuery on every call and maps each
 * cursor row to a DBFeedData. A row is identified by its list key, cell type and cell id together,
 * for replace, update and single delete alike.
 */
package com.wellavio.android.model.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class FeedDataDao_Impl implements FeedDataDao {
  /**
   * Supplies the transactions and queries for every method; the adapters and shared statements
   * below are bound to it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDBFeedData;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDBFeedData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFeedDataByListKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSingleFeedData;

  public FeedDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBFeedData = new EntityInsertionAdapter<DBFeedData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row with the same list key, cell type and cell id overwrite the
        // existing one, so inserting a cell twice keeps only the later display time and json.
        return "INSERT OR REPLACE INTO `feed`(`list_key`,`cell_type`,`cell_id`,`display_time`,`json`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBFeedData value) {
        // Parameters are 1-based and follow column order; a null list key or json is bound as SQL
        // NULL instead of being passed to bindString.
        if (value.getListKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getListKey());
        }
        stmt.bindLong(2, value.getCellType());
        stmt.bindLong(3, value.getCellId());
        stmt.bindDouble(4, value.getDisplayTime());
        if (value.getJson() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getJson());
        }
      }
    };
    this.__updateAdapterOfDBFeedData = new EntityDeletionOrUpdateAdapter<DBFeedData>(__db) {
      @Override
      public String createQuery() {
        // The WHERE parameters 6 to 8 take the key from the same object as the SET values, so only
        // the row with that key changes and its key columns are written back unchanged; with no
        // matching row nothing is updated and no error is raised.
        return "UPDATE OR ABORT `feed` SET `list_key` = ?,`cell_type` = ?,`cell_id` = ?,`display_time` = ?,`json` = ? WHERE `list_key` = ? AND `cell_type` = ? AND `cell_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBFeedData value) {
        if (value.getListKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getListKey());
        }
        stmt.bindLong(2, value.getCellType());
        stmt.bindLong(3, value.getCellId());
        stmt.bindDouble(4, value.getDisplayTime());
        if (value.getJson() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getJson());
        }
        if (value.getListKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getListKey());
        }
        stmt.bindLong(7, value.getCellType());
        stmt.bindLong(8, value.getCellId());
      }
    };
    this.__preparedStmtOfDeleteFeedDataByListKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IS is used instead of = so that a bound NULL also matches, since NULL = NULL is not true
        // in SQLite.
        String _query = "DELETE FROM feed WHERE list_key is ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSingleFeedData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM feed WHERE list_key is ? AND cell_type is ? AND cell_id is ?";
        return _query;
      }
    };
  }

  @Override
  public void insertFeed(DBFeedData... feedData) {
    __db.beginTransaction();
    try {
      // The whole batch goes through this one transaction, so a failure partway leaves none of the
      // items committed.
      __insertionAdapterOfDBFeedData.insert(feedData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFeedData(DBFeedData feedData) {
    __db.beginTransaction();
    try {
      __updateAdapterOfDBFeedData.handle(feedData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFeedDataByListKey(String listKey) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeedDataByListKey.acquire();
    __db.beginTransaction();
    try {
      if (listKey == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, listKey);
      }
      // Removes every row of that list; a key with no rows deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFeedDataByListKey.release(_stmt);
    }
  }

  @Override
  public void deleteSingleFeedData(String listKey, long cellType, long cellId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSingleFeedData.acquire();
    __db.beginTransaction();
    try {
      if (listKey == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, listKey);
      }
      // These two values complete the full key together with the list key, so at most one row is
      // removed.
      _stmt.bindLong(2, cellType);
      _stmt.bindLong(3, cellId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSingleFeedData.release(_stmt);
    }
  }

  @Override
  public List<DBFeedData> getFeedDataByListKey(String listKey) {
    // Sorted by display_time descending, so times 1.5, 3.0 and 2.0 come back as 3.0, 2.0, 1.5.
    final String _sql = "SELECT * FROM feed WHERE list_key is ? ORDER BY display_time DESC";
    // The second argument is the number of bind parameters in the SQL, which here is the single
    // list key.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (listKey == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, listKey);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException instead of returning rows.
      final int _cursorIndexOfListKey = _cursor.getColumnIndexOrThrow("list_key");
      final int _cursorIndexOfCellType = _cursor.getColumnIndexOrThrow("cell_type");
      final int _cursorIndexOfCellId = _cursor.getColumnIndexOrThrow("cell_id");
      final int _cursorIndexOfDisplayTime = _cursor.getColumnIndexOrThrow("display_time");
      final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
      // The list is sized from the row count; with no matching rows the loop never runs and an
      // empty list, not null, is returned.
      final List<DBFeedData> _result = new ArrayList<DBFeedData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBFeedData _item;
        final String _tmpListKey;
        _tmpListKey = _cursor.getString(_cursorIndexOfListKey);
        final long _tmpCellType;
        _tmpCellType = _cursor.getLong(_cursorIndexOfCellType);
        final long _tmpCellId;
        _tmpCellId = _cursor.getLong(_cursorIndexOfCellId);
        final double _tmpDisplayTime;
        _tmpDisplayTime = _cursor.getDouble(_cursorIndexOfDisplayTime);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        _item = new DBFeedData(_tmpListKey,_tmpCellType,_tmpCellId,_tmpDisplayTime,_tmpJson);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping throws, so neither leaks if
      // an exception escapes.
      _cursor.close();
      _statement.release();
    }
  }
}
