/*
 * Implements the DAO over the FetchFavoriteResponse table with Room. The constructor builds one
 * insert adapter, one delete adapter and one update adapter, plus a shared clear statement, and
 * each adapter binds the entity's fields to SQL parameters. Every write runs inside a database
 * transaction that is marked successful only after the adapter returns. Queries map cursor rows
 * back onto new FetchFavoriteResponse_Room objects and close the cursor and release the statement
 * in finally.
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

public class FetchFavoriteResponse_RoomDao_Impl implements FetchFavoriteResponse_RoomDao {
  private final RoomDatabase __db;
  /**
   * Built once and reused; it binds id, data, expireEndTime and timestamp in the column order of
   * its INSERT.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFetchFavoriteResponse_Room;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFetchFavoriteResponse_Room;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFetchFavoriteResponse_Room;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public FetchFavoriteResponse_RoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // If the insert breaks a table constraint, OR ABORT makes the statement fail and throw rather
    // than replace the existing row.
    this.__insertionAdapterOfFetchFavoriteResponse_Room = new EntityInsertionAdapter<FetchFavoriteResponse_Room>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `FetchFavoriteResponse`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FetchFavoriteResponse_Room value) {
        // Null id and data are bound as SQL NULL; the two long fields always carry a value.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.data == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.data);
        }
        stmt.bindLong(3, value.expireEndTime);
        stmt.bindLong(4, value.timestamp);
      }
    };
    // Rows are matched by id alone, so the delete removes the stored row with the entity's id
    // whatever its data holds.
    this.__deletionAdapterOfFetchFavoriteResponse_Room = new EntityDeletionOrUpdateAdapter<FetchFavoriteResponse_Room>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FetchFavoriteResponse` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FetchFavoriteResponse_Room value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    // The row to change is found by the entity's id, which is bound twice: once as the new value
    // at position 1 and once for the WHERE clause at position 5. A row that does not exist is not
    // created; the update just affects zero rows.
    this.__updateAdapterOfFetchFavoriteResponse_Room = new EntityDeletionOrUpdateAdapter<FetchFavoriteResponse_Room>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `FetchFavoriteResponse` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FetchFavoriteResponse_Room value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.data == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.data);
        }
        stmt.bindLong(3, value.expireEndTime);
        stmt.bindLong(4, value.timestamp);
        if (value.id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.id);
        }
      }
    };
    // The shared statement is compiled once and handed out through acquire and release, so clear
    // has to release it after use.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FetchFavoriteResponse";
        return _query;
      }
    };
  }

  @Override
  public long insert(FetchFavoriteResponse_Room e) {
    // Begin, mark successful, then end in finally. If insertAndReturnId throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      // Returns the row ID that SQLite assigns to the new row.
      long _result = __insertionAdapterOfFetchFavoriteResponse_Room.insertAndReturnId(e);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(FetchFavoriteResponse_Room e) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows the DELETE touched, which is 0 when no row had this id.
      _total +=__deletionAdapterOfFetchFavoriteResponse_Room.handle(e);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(List<FetchFavoriteResponse_Room> e) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per element and sums the affected rows, all in this
      // one transaction. A failure part-way through therefore rolls back every earlier delete in
      // the list.
      _total +=__deletionAdapterOfFetchFavoriteResponse_Room.handleMultiple(e);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(FetchFavoriteResponse_Room e) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns the count of rows updated. A result of 0 means nothing with this id was stored,
      // and adding it needs insert instead.
      _total +=__updateAdapterOfFetchFavoriteResponse_Room.handle(e);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(List<FetchFavoriteResponse_Room> e) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // Uses the same per-element work and summing as the list remove, so one failing element
      // undoes the whole batch.
      _total +=__updateAdapterOfFetchFavoriteResponse_Room.handleMultiple(e);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // There is no WHERE clause, so every row in the table is removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public FetchFavoriteResponse_Room get(String id) {
    final String _sql = "SELECT * FROM FetchFavoriteResponse WHERE id = ?";
    // A pooled query with one argument slot; it is released in finally so it goes back to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, and in SQL id = NULL is never true, so the lookup then finds
    // nothing and returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before any row is read; getColumnIndexOrThrow
      // throws if the result lacks a column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final FetchFavoriteResponse_Room _result;
      // Only the first matching row is read; with no match the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new FetchFavoriteResponse_Room();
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
    // MAX always yields exactly one row, so the 0 fallback below is reached only when the cursor
    // comes back empty.
    final String _sql = "SELECT MAX(id) from FetchFavoriteResponse";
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

  @Override
  public List<FetchFavoriteResponse_Room> getAll() {
    final String _sql = "SELECT * from FetchFavoriteResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // Sized to the cursor's row count up front so the list does not have to grow while rows are
      // copied.
      final List<FetchFavoriteResponse_Room> _result = new ArrayList<FetchFavoriteResponse_Room>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row. An empty table
      // gives an empty list, not null.
      while(_cursor.moveToNext()) {
        final FetchFavoriteResponse_Room _item;
        _item = new FetchFavoriteResponse_Room();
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
  public List<FetchFavoriteResponse_Room> getLeastRecentlyUsed(long limit) {
    // Ascending timestamp puts the entries with the smallest timestamps first; for example,
    // timestamps 5, 1 and 3 with limit 2 return the rows stamped 1 and 3.
    final String _sql = "SELECT * from FetchFavoriteResponse ORDER BY timestamp LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite treats a negative LIMIT as no limit, so such a value returns every row in timestamp
    // order.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final List<FetchFavoriteResponse_Room> _result = new ArrayList<FetchFavoriteResponse_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FetchFavoriteResponse_Room _item;
        _item = new FetchFavoriteResponse_Room();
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
    // COUNT(*) always returns one row, holding 0 for an empty table, so the 0L fallback is reached
    // only if the cursor is empty.
    final String _sql = "SELECT COUNT(*) from FetchFavoriteResponse";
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
