/*
 * Maps LikeResponse_Room objects to rows of the LikeResponse table and back, using Room's support
 * SQLite API. The constructor builds one statement adapter each for insert, delete by id and
 * update by id, plus a shared delete-all statement. Each write method wraps its adapter call in a
 * db transaction that is marked successful only after the call returns, so an exception rolls the
 * write back. Each read method acquires a pooled RoomSQLiteQuery, binds its arguments, and copies
 * cursor columns into new LikeResponse_Room objects. The cursor is then closed and the query
 * released in finally.
 */
package com.wellavio.android.auto;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LikeResponse_RoomDao_Impl implements LikeResponse_RoomDao {
  /**
   * Database that every adapter and query in this class runs against; the transaction calls below
   * act on it.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter deletionAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  private final SharedSQLiteStatement clearStatement;

  public LikeResponse_RoomDao_Impl(RoomDatabase db) {
    this.db = db;
    // Parameter positions 1 to 4 follow the column list in the INSERT. A null id or null data is
    // bound as SQL NULL, while the two long fields are always bound as numbers. OR ABORT makes a
    // constraint conflict fail the statement and throw, instead of replacing the row.
    this.insertionAdapter = new EntityInsertionAdapter<LikeResponse_Room>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `LikeResponse`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikeResponse_Room value) {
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
    // Deletes by id only, so other fields of the passed object are ignored. A null id binds NULL,
    // and since NULL = NULL is never true in SQL, no row is deleted.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<LikeResponse_Room>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `LikeResponse` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikeResponse_Room value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    // The id is bound twice, to the SET at position 1 and to the WHERE at position 5. An update
    // therefore rewrites data, expireEndTime and timestamp of the row whose id matches, and leaves
    // its id the same.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<LikeResponse_Room>(db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `LikeResponse` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikeResponse_Room value) {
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
    // Shared statement that empties the whole table; it is acquired and released around each
    // clear() call.
    this.clearStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LikeResponse";
        return _query;
      }
    };
  }

  @Override
  public long insert(LikeResponse_Room entity) {
    // Returns the SQLite row id of the new row. If insertAndReturnId throws,
    // setTransactionSuccessful is skipped and endTransaction in finally rolls back.
    db.beginTransaction();
    try {
      long _result = insertionAdapter.insertAndReturnId(entity);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int remove(LikeResponse_Room entity) {
    int _total = 0;
    db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is 0 when no row has that id.
      _total +=deletionAdapter.handle(entity);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int remove(List<LikeResponse_Room> entity) {
    int _total = 0;
    db.beginTransaction();
    try {
      // All deletes in the list share one transaction, so a failure partway undoes the earlier
      // ones. The result is the sum of rows deleted per element; for example, three entities of
      // which two exist give 2.
      _total +=deletionAdapter.handleMultiple(entity);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int put(LikeResponse_Room entity) {
    int _total = 0;
    db.beginTransaction();
    try {
      // Only updates existing rows: when no row has the entity's id it returns 0 and inserts
      // nothing, so new entries have to go through insert.
      _total +=updateAdapter.handle(entity);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int put(List<LikeResponse_Room> entity) {
    int _total = 0;
    db.beginTransaction();
    try {
      // Same single-transaction rule as the list remove; returns the total number of rows updated.
      _total +=updateAdapter.handleMultiple(entity);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = clearStatement.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      clearStatement.release(_stmt);
    }
  }

  @Override
  public LikeResponse_Room get(String id) {
    // Only the first matching row is read. A null id matches nothing, so the method returns null.
    final String _sql = "SELECT * FROM LikeResponse WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      // Column indices are looked up once by name before any row is read; getColumnIndexOrThrow
      // throws if a column is absent from the result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final LikeResponse_Room _result;
      if(_cursor.moveToFirst()) {
        _result = new LikeResponse_Room();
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
    // An aggregate without GROUP BY yields one row even on an empty table, so the 0L branch covers
    // only a cursor with no rows. Column 0 is read as a long.
    final String _sql = "SELECT MAX(id) from LikeResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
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
  public List<LikeResponse_Room> getAll() {
    final String _sql = "SELECT * from LikeResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // The list is presized to the row count; an empty table gives an empty list, never null.
      final List<LikeResponse_Room> _result = new ArrayList<LikeResponse_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LikeResponse_Room _item;
        _item = new LikeResponse_Room();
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
  public List<LikeResponse_Room> getLeastRecentlyUsed(long maxLength) {
    // Rows come in ascending timestamp order, oldest timestamps first, capped at maxLength rows.
    final String _sql = "SELECT * from LikeResponse ORDER BY timestamp LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, maxLength);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final List<LikeResponse_Room> _result = new ArrayList<LikeResponse_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LikeResponse_Room _item;
        _item = new LikeResponse_Room();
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
    // COUNT(*) returns exactly one row, so the 0L branch covers only a cursor with no rows.
    final String _sql = "SELECT COUNT(*) from LikeResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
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
