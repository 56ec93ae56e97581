/*
 * Implements UserTopicResponse_RoomDao against the UserTopicResponse table, which has the columns
 * id, data, expireEndTime and timestamp. The constructor builds reusable adapters for insert,
 * delete by id, update by id and clear. Each write method runs its adapter between
 * beginTransaction and endTransaction and marks the transaction successful only after the adapter
 * returns, so an exception rolls the write back. Each read method acquires a RoomSQLiteQuery,
 * binds its arguments, copies cursor rows into UserTopicResponse_Room objects, and closes the
 * cursor and releases the query in finally.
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
public class UserTopicResponse_RoomDao_Impl implements UserTopicResponse_RoomDao {
  /**
   * Every adapter, query and transaction in this class runs on this one database.
   */
  private final RoomDatabase __db;

  /**
   * Writes all four columns with OR ABORT, so a constraint conflict (for example a duplicate id,
   * if id is constrained) aborts the statement and throws instead of replacing the row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserTopicResponse_Room;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserTopicResponse_Room;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserTopicResponse_Room;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public UserTopicResponse_RoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserTopicResponse_Room = new EntityInsertionAdapter<UserTopicResponse_Room>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `UserTopicResponse`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserTopicResponse_Room value) {
        // A null id or payload is bound explicitly as NULL, because the string and blob binders
        // take non-null values.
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
        // expireEndTime and timestamp are primitive longs, so they are bound directly with no null
        // check.
        stmt.bindLong(3, value.expireEndTime);
        stmt.bindLong(4, value.timestamp);
      }
    };
    // Matches rows by id alone; the other fields of the object passed in play no part in deletion.
    this.__deletionAdapterOfUserTopicResponse_Room = new EntityDeletionOrUpdateAdapter<UserTopicResponse_Room>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserTopicResponse` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserTopicResponse_Room value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    // Sets every column of the row whose id matches the object's id.
    this.__updateAdapterOfUserTopicResponse_Room = new EntityDeletionOrUpdateAdapter<UserTopicResponse_Room>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `UserTopicResponse` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserTopicResponse_Room value) {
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
        // Position 5 selects the row and position 1 rewrites the id, both from the same value.id,
        // so an update can never change a row's key.
        if (value.id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.id);
        }
      }
    };
    // Deletes every row in the table; the statement is shared and is acquired and released on each
    // clear call.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UserTopicResponse";
        return _query;
      }
    };
  }

  @Override
  public long insert(UserTopicResponse_Room userTopicResponse_room) {
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid of the new row; a conflict throws before the transaction is
      // marked successful.
      long _result = __insertionAdapterOfUserTopicResponse_Room.insertAndReturnId(userTopicResponse_room);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows deleted, which is 0 when no row has the object's id.
   */
  @Override
  public int remove(UserTopicResponse_Room userTopicResponse_room) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfUserTopicResponse_Room.handle(userTopicResponse_room);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(List<UserTopicResponse_Room> userTopicResponse_rooms) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // Deletes every object in one transaction and returns the summed count; for example, three
      // objects where one id is absent give 2.
      _total +=__deletionAdapterOfUserTopicResponse_Room.handleMultiple(userTopicResponse_rooms);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * put updates existing rows only and never inserts: an object with no matching id changes
   * nothing and returns 0, so a new row must go through insert first.
   */
  @Override
  public int put(UserTopicResponse_Room userTopicResponse_room) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfUserTopicResponse_Room.handle(userTopicResponse_room);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(List<UserTopicResponse_Room> userTopicResponse_rooms) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // Applies all updates in one transaction, so if any of them throws, none of them is kept.
      _total +=__updateAdapterOfUserTopicResponse_Room.handleMultiple(userTopicResponse_rooms);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction and released after it ends, inside finally,
    // so it is handed back even when execution throws.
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
  public UserTopicResponse_Room get(String id) {
    final String _sql = "SELECT * FROM UserTopicResponse WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and since id = NULL never matches in SQL, get(null) returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Fails immediately with an exception if the table lacks an expected column, rather than
      // reading the wrong field.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final UserTopicResponse_Room _result;
      // Only the first matching row is read; when nothing matches, the result is null rather than
      // an empty object.
      if(_cursor.moveToFirst()) {
        _result = new UserTopicResponse_Room();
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
    final String _sql = "SELECT MAX(id) from UserTopicResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // MAX always yields one row; on an empty table it holds NULL, which getLong reads as 0.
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
  public List<UserTopicResponse_Room> getAll() {
    final String _sql = "SELECT * from UserTopicResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // The list is presized to the cursor's row count, and rows come back in the order the query
      // returns them.
      final List<UserTopicResponse_Room> _result = new ArrayList<UserTopicResponse_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserTopicResponse_Room _item;
        _item = new UserTopicResponse_Room();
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
  public List<UserTopicResponse_Room> getLeastRecentlyUsed(long n) {
    // Rows are sorted by ascending timestamp, oldest first. For example, timestamps 30, 10 and 20
    // with n = 2 return the rows stamped 10 and 20; a negative n removes the limit in SQLite.
    final String _sql = "SELECT * from UserTopicResponse ORDER BY timestamp LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, n);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final List<UserTopicResponse_Room> _result = new ArrayList<UserTopicResponse_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserTopicResponse_Room _item;
        _item = new UserTopicResponse_Room();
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
    final String _sql = "SELECT COUNT(*) from UserTopicResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // COUNT(*) always returns exactly one row, so an empty table gives 0.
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
