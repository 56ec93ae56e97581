/*
 * Stores and reads GetFollowListResponse_Room rows in the GetFollowListResponse table through
 * Room's SQLite layer. The constructor builds one insert, delete and update adapter and one shared
 * clear statement, and every later call reuses them. Each write runs inside a transaction on __db
 * that is marked successful only after the adapter or statement returns, so an exception rolls the
 * write back. Each read acquires a RoomSQLiteQuery, binds its arguments, maps cursor columns by
 * name onto new entity objects, then closes the cursor and releases the query in finally.
 */
package com.wellavio.android.auto;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class GetFollowListResponse_RoomDao_Impl implements GetFollowListResponse_RoomDao {
  /**
   * Database that every adapter, statement, query and transaction in this class runs against; the
   * adapters are tied to it in the constructor.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfGetFollowListResponse_Room;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGetFollowListResponse_Room;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGetFollowListResponse_Room;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public GetFollowListResponse_RoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGetFollowListResponse_Room = new EntityInsertionAdapter<GetFollowListResponse_Room>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and surface as an exception,
        // which insert then lets roll back its transaction.
        return "INSERT OR ABORT INTO `GetFollowListResponse`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GetFollowListResponse_Room i) {
        if (i.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, i.id);
        }
        if (i.data == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, i.data);
        }
        stmt.bindLong(3, i.expireEndTime);
        stmt.bindLong(4, i.timestamp);
      }
    };
    this.__deletionAdapterOfGetFollowListResponse_Room = new EntityDeletionOrUpdateAdapter<GetFollowListResponse_Room>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `GetFollowListResponse` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GetFollowListResponse_Room i) {
        // Only the id is bound, because the delete matches on `id` alone and ignores the entity's
        // other fields.
        if (i.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, i.id);
        }
      }
    };
    this.__updateAdapterOfGetFollowListResponse_Room = new EntityDeletionOrUpdateAdapter<GetFollowListResponse_Room>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `GetFollowListResponse` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GetFollowListResponse_Room i) {
        if (i.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, i.id);
        }
        if (i.data == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, i.data);
        }
        stmt.bindLong(3, i.expireEndTime);
        stmt.bindLong(4, i.timestamp);
        // Placeholder 5 is the WHERE id and is bound from the same field as SET `id`, so the row
        // is found by the entity's own id and its id is rewritten to the same value. An entity
        // whose id matches no row updates nothing, and handle counts 0.
        if (i.id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, i.id);
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed. SharedSQLiteStatement keeps this compiled
        // statement for reuse across clear calls.
        final String _query = "DELETE FROM GetFollowListResponse";
        return _query;
      }
    };
  }

  @Override
  public long insert(GetFollowListResponse_Room i) {
    __db.beginTransaction();
    try {
      // The returned long is the SQLite row id of the new row, not the string id column.
      long _result = __insertionAdapterOfGetFollowListResponse_Room.insertAndReturnId(i);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(GetFollowListResponse_Room i) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows the delete touched: 1 when a row has this id, 0 when
      // none does.
      _total += __deletionAdapterOfGetFollowListResponse_Room.handle(i);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(List<GetFollowListResponse_Room> i) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the delete once per list element and sums the counts. All of them
      // share one transaction, so a failure partway through rolls back the earlier deletions as
      // well.
      _total += __deletionAdapterOfGetFollowListResponse_Room.handleMultiple(i);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(GetFollowListResponse_Room i) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // For example, put returns 1 when a row with the entity's id exists and 0 when none does.
      _total += __updateAdapterOfGetFollowListResponse_Room.handle(i);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(List<GetFollowListResponse_Room> i) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfGetFollowListResponse_Room.handleMultiple(i);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction begins and released in finally after
    // endTransaction, so it goes back to the shared slot even when executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public GetFollowListResponse_Room get(String key) {
    final String _sql = "SELECT * FROM GetFollowListResponse WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and `id = NULL` is never true in SQL, so get(null) matches no row and
    // returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name; getColumnIndexOrThrow throws IllegalArgumentException if
      // the table has no such column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final GetFollowListResponse_Room _result;
      // Only the first matching row is read. With no match, the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new GetFollowListResponse_Room();
        _result.id = _cursor.getString(_cursorIndexOfId);
        _result.data = _cursor.getBlob(_cursorIndexOfData);
        _result.expireEndTime = _cursor.getLong(_cursorIndexOfExpireEndTime);
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long loadMaxKey() {
    final String _sql = "SELECT MAX(id) from GetFollowListResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // An aggregate query yields one row, so the 0 fallback applies only if the cursor has no row
      // at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GetFollowListResponse_Room> getAll() {
    final String _sql = "SELECT * from GetFollowListResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // The list is presized to the cursor's row count. The cursor starts before the first row, so
      // moveToNext visits every row exactly once.
      final List<GetFollowListResponse_Room> _result = new ArrayList<GetFollowListResponse_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GetFollowListResponse_Room _item;
        _item = new GetFollowListResponse_Room();
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item.data = _cursor.getBlob(_cursorIndexOfData);
        _item.expireEndTime = _cursor.getLong(_cursorIndexOfExpireEndTime);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GetFollowListResponse_Room> getLeastRecentlyUsed(long limit) {
    // Rows come back in ascending timestamp order, smallest first, with at most limit rows. For
    // example, with timestamps 50, 10, 30 and 20 and limit 3, the rows with 10, 20 and 30 are
    // returned. A negative LIMIT means no limit in SQLite.
    final String _sql = "SELECT * from GetFollowListResponse ORDER BY timestamp LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final List<GetFollowListResponse_Room> _result = new ArrayList<GetFollowListResponse_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GetFollowListResponse_Room _item;
        _item = new GetFollowListResponse_Room();
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item.data = _cursor.getBlob(_cursorIndexOfData);
        _item.expireEndTime = _cursor.getLong(_cursorIndexOfExpireEndTime);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long loadCount() {
    // COUNT(*) yields one row even on an empty table, where its value is 0.
    final String _sql = "SELECT COUNT(*) from GetFollowListResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
