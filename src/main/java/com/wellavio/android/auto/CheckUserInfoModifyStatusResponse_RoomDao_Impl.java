/*
 * Stores and reads cached response entries as rows of a CheckUserInfoModifyStatusResponse table
 * with id, data, expireEndTime and timestamp columns, using Room's SQLite layer. The constructor
 * builds an insertion adapter, a delete adapter, an update adapter and a shared clear statement,
 * all against the given database. Each write method wraps its adapter call in a transaction. Each
 * read acquires a RoomSQLiteQuery, copies cursor rows into CheckUserInfoModifyStatusResponse_Room
 * objects, and closes the cursor and releases the query in a finally block. Single-row deletes,
 * updates and lookups all match rows by id.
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

public class CheckUserInfoModifyStatusResponse_RoomDao_Impl implements CheckUserInfoModifyStatusResponse_RoomDao {
  /**
   * Database that runs every adapter, statement and query here, and that supplies the transactions
   * around writes.
   */
  private final RoomDatabase __db;

  /**
   * Binds an entity into the INSERT OR ABORT statement, so a constraint violation aborts the
   * statement instead of replacing the existing row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCheckUserInfoModifyStatusResponse_Room;

  /**
   * Deletes by id alone; the entity's other fields are not bound and have no effect on which row
   * goes.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCheckUserInfoModifyStatusResponse_Room;

  /**
   * Rewrites all four columns of the row whose id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCheckUserInfoModifyStatusResponse_Room;

  /**
   * Pooled DELETE statement that clear() acquires and must release after each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CheckUserInfoModifyStatusResponse_RoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCheckUserInfoModifyStatusResponse_Room = new EntityInsertionAdapter<CheckUserInfoModifyStatusResponse_Room>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `CheckUserInfoModifyStatusResponse`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CheckUserInfoModifyStatusResponse_Room value) {
        // Null reference fields are sent through bindNull rather than bindString or bindBlob,
        // while the two long fields are primitives and are always bound directly.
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
        // Placeholder numbers follow the column list in the INSERT: 3 is expireEndTime and 4 is
        // timestamp.
        stmt.bindLong(3, value.expireEndTime);
        stmt.bindLong(4, value.timestamp);
      }
    };
    this.__deletionAdapterOfCheckUserInfoModifyStatusResponse_Room = new EntityDeletionOrUpdateAdapter<CheckUserInfoModifyStatusResponse_Room>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CheckUserInfoModifyStatusResponse` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CheckUserInfoModifyStatusResponse_Room value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfCheckUserInfoModifyStatusResponse_Room = new EntityDeletionOrUpdateAdapter<CheckUserInfoModifyStatusResponse_Room>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `CheckUserInfoModifyStatusResponse` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CheckUserInfoModifyStatusResponse_Room value) {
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
        // Parameter 5 is the WHERE id = ? placeholder and gets the same id as parameter 1. The
        // update can therefore change data and the times, but it never moves a row to a different
        // key.
        if (value.id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.id);
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM CheckUserInfoModifyStatusResponse";
        return _query;
      }
    };
  }

  @Override
  public long insert(CheckUserInfoModifyStatusResponse_Room response) {
    // The insert commits only if setTransactionSuccessful is reached; if insertAndReturnId throws,
    // endTransaction in the finally block ends the transaction without committing.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCheckUserInfoModifyStatusResponse_Room.insertAndReturnId(response);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(CheckUserInfoModifyStatusResponse_Room response) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows affected, so this is 0 when no row has the entity's id.
      _total += __deletionAdapterOfCheckUserInfoModifyStatusResponse_Room.handle(response);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(List<CheckUserInfoModifyStatusResponse_Room> response) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the delete once per element and sums the counts inside this one
      // transaction, so a failure part way leaves none of the deletes committed. An empty list
      // returns 0.
      _total += __deletionAdapterOfCheckUserInfoModifyStatusResponse_Room.handleMultiple(response);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(CheckUserInfoModifyStatusResponse_Room response) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // An entity whose id has no row updates nothing and returns 0; put does not insert missing
      // rows.
      _total += __updateAdapterOfCheckUserInfoModifyStatusResponse_Room.handle(response);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(List<CheckUserInfoModifyStatusResponse_Room> response) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Sums the per-entity update counts; for example, three entities where only two ids exist
      // returns 2.
      _total += __updateAdapterOfCheckUserInfoModifyStatusResponse_Room.handleMultiple(response);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction starts and released in finally after
    // endTransaction, so it goes back to the pool even if executeUpdateDelete throws.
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
  public CheckUserInfoModifyStatusResponse_Room get(String key) {
    final String _sql = "SELECT * FROM CheckUserInfoModifyStatusResponse WHERE id = ?";
    // Pooled query with one argument slot; the finally block releases it after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key is bound as SQL NULL, and in SQL the comparison id = NULL is never true, so
    // get(null) finds no row and returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name before reading, so the column order of SELECT *
      // does not matter; getColumnIndexOrThrow throws if a column is absent.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final CheckUserInfoModifyStatusResponse_Room _result;
      // Only the first matching row is read, and no match gives null.
      if(_cursor.moveToFirst()) {
        _result = new CheckUserInfoModifyStatusResponse_Room();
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
    final String _sql = "SELECT MAX(id) from CheckUserInfoModifyStatusResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // An aggregate query without GROUP BY yields one row, so the 0 fallback covers only a cursor
      // that has no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CheckUserInfoModifyStatusResponse_Room> getAll() {
    final String _sql = "SELECT * from CheckUserInfoModifyStatusResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // The list is presized to the cursor's row count, and the loop adds one entity per row in
      // cursor order.
      final List<CheckUserInfoModifyStatusResponse_Room> _result = new ArrayList<CheckUserInfoModifyStatusResponse_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CheckUserInfoModifyStatusResponse_Room _item;
        _item = new CheckUserInfoModifyStatusResponse_Room();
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
  public List<CheckUserInfoModifyStatusResponse_Room> getLeastRecentlyUsed(long minSize) {
    // Sorting by timestamp ascending puts the smallest timestamps first, and LIMIT caps the result
    // at minSize rows. For example, with minSize 3 and timestamps 50, 10, 40, 20 and 30, the rows
    // stamped 10, 20 and 30 are returned.
    final String _sql = "SELECT * from CheckUserInfoModifyStatusResponse ORDER BY timestamp LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, minSize);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final List<CheckUserInfoModifyStatusResponse_Room> _result = new ArrayList<CheckUserInfoModifyStatusResponse_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CheckUserInfoModifyStatusResponse_Room _item;
        _item = new CheckUserInfoModifyStatusResponse_Room();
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
    // COUNT(*) counts every row, including rows with a null id or null data.
    final String _sql = "SELECT COUNT(*) from CheckUserInfoModifyStatusResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
