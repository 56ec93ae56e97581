/*
 * Implements the data-access object for the CollectResponse table using Room's support classes.
 * Each row holds an id string, a data blob, and two longs: expireEndTime and timestamp. Every
 * write (insert, delete, update, clear) runs inside a transaction on the shared RoomDatabase. The
 * transaction is marked successful only after the statement returns, so an exception skips that
 * step and endTransaction in finally rolls the change back. Reads take a pooled RoomSQLiteQuery,
 * bind its arguments, copy cursor rows into CollectResponse_Room objects, and close the cursor and
 * release the query in finally.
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

@SuppressWarnings("unchecked")
public class CollectResponse_RoomDao_Impl implements CollectResponse_RoomDao {
  /**
   * Every adapter and shared statement below is bound to this database, so their writes join the
   * transactions begun here.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR ABORT: a row that breaks a unique or primary key constraint makes the insert throw
   * instead of replacing the existing row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCollectResponse_Room;

  /**
   * Matches rows by id alone; the other fields of the object passed in are never read.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCollectResponse_Room;

  /**
   * Rewrites every column of the row whose id matches the object's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCollectResponse_Room;

  /**
   * Built once and handed out through acquire/release, so clear reuses one compiled DELETE
   * statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CollectResponse_RoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCollectResponse_Room = new EntityInsertionAdapter<CollectResponse_Room>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `CollectResponse`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CollectResponse_Room value) {
        // Bind positions 1 to 4 follow the column order written in the INSERT; a null id or data
        // is bound as SQL NULL.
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
        // expireEndTime and timestamp are primitives, so they are bound directly with no null
        // check.
        stmt.bindLong(3, value.expireEndTime);
        stmt.bindLong(4, value.timestamp);
      }
    };
    this.__deletionAdapterOfCollectResponse_Room = new EntityDeletionOrUpdateAdapter<CollectResponse_Room>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CollectResponse` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CollectResponse_Room value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfCollectResponse_Room = new EntityDeletionOrUpdateAdapter<CollectResponse_Room>(__db) {
      @Override
      public String createQuery() {
        // id is bound twice, as the SET value at position 1 and the WHERE value at position 5,
        // both from the same field. The row is therefore rewritten under its existing key, and
        // this statement cannot move a row to a new id.
        return "UPDATE OR ABORT `CollectResponse` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CollectResponse_Room value) {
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
        // Position 5 feeds the WHERE clause, so it must repeat the same id bound at position 1.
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
        // Has no WHERE clause, so it deletes every row in the table.
        final String _query = "DELETE FROM CollectResponse";
        return _query;
      }
    };
  }

  @Override
  public long insert(CollectResponse_Room data) {
    __db.beginTransaction();
    try {
      // Returns the SQLite row id that the inserted row received.
      long _result = __insertionAdapterOfCollectResponse_Room.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(CollectResponse_Room data) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows deleted: 0 when no row has this id.
      _total += __deletionAdapterOfCollectResponse_Room.handle(data);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(List<CollectResponse_Room> data) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple deletes each element and sums the counts. The whole list shares one
      // transaction, so a failure partway through undoes the earlier deletes as well.
      _total += __deletionAdapterOfCollectResponse_Room.handleMultiple(data);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(CollectResponse_Room data) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Only updates: if no row has this id, nothing is inserted and the method returns 0.
      _total += __updateAdapterOfCollectResponse_Room.handle(data);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(List<CollectResponse_Room> data) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Updates each element and sums the affected rows; one transaction covers the whole list.
      _total += __updateAdapterOfCollectResponse_Room.handleMultiple(data);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction begins and released only after it ends, so
    // it is always returned to the pool even when execution throws.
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
  public CollectResponse_Room get(String key) {
    final String _sql = "SELECT * FROM CollectResponse WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and "id = NULL" never matches in SQL, so get(null) returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws if the column is missing, so a schema without these columns
      // fails here instead of reading wrong indexes.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final CollectResponse_Room _result;
      // Only the first row is read; when no row matches, the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new CollectResponse_Room();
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
    // An aggregate without GROUP BY returns exactly one row, so the else branch is reached only if
    // the cursor has no rows at all.
    final String _sql = "SELECT MAX(id) from CollectResponse";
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

  @Override
  public List<CollectResponse_Room> getAll() {
    final String _sql = "SELECT * from CollectResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // The list is pre-sized to the row count so it does not grow while rows are added.
      final List<CollectResponse_Room> _result = new ArrayList<CollectResponse_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CollectResponse_Room _item;
        _item = new CollectResponse_Room();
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
  public List<CollectResponse_Room> getLeastRecentlyUsed(long limit) {
    // ORDER BY timestamp is ascending, so the smallest timestamps come first. For example, limit 3
    // over 10 rows returns the 3 rows with the lowest timestamps. In SQLite a negative LIMIT means
    // no bound, so every row is returned.
    final String _sql = "SELECT * from CollectResponse ORDER BY timestamp LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final List<CollectResponse_Room> _result = new ArrayList<CollectResponse_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CollectResponse_Room _item;
        _item = new CollectResponse_Room();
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
    // COUNT(*) always yields one row, so the value is 0 for an empty table.
    final String _sql = "SELECT COUNT(*) from CollectResponse";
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
