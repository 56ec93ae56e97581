/*
 * Reads and writes User_Room objects as rows of the User table through a Room database, using four
 * columns: id, data, expireEndTime and timestamp. The insert, remove, put and clear writes each
 * run in their own transaction, which commits only if the statement finishes without throwing, so
 * one failing row in a list rolls back the whole batch. The reads bind their arguments to a pooled
 * RoomSQLiteQuery, walk the Cursor and copy the columns into new User_Room objects. Each read
 * closes its cursor and releases its pooled statement in a finally block, so callers get plain
 * objects and no open database resources.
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

public class User_RoomDao_Impl implements User_RoomDao {
  /**
   * Every adapter and the clear statement below are built on this database, and its transaction
   * calls wrap every write.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUser_Room;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUser_Room;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUser_Room;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public User_RoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the four values in the order of the INSERT column list. A null id or data becomes SQL
    // NULL instead of throwing, while the two long fields are always bound as numbers.
    this.__insertionAdapterOfUser_Room = new EntityInsertionAdapter<User_Room>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a clash with an existing row's constraint fail the statement with an
        // exception, which propagates out of insert and rolls back its transaction.
        return "INSERT OR ABORT INTO `User`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, User_Room value) {
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.id);
        }
        if (value.data == null) {
          statement.bindNull(2);
        } else {
          statement.bindBlob(2, value.data);
        }
        statement.bindLong(3, value.expireEndTime);
        statement.bindLong(4, value.timestamp);
      }
    };
    // Deletes match on id alone. A null id binds NULL, and NULL = NULL is not true in SQL, so no
    // row is deleted and the count is 0.
    this.__deletionAdapterOfUser_Room = new EntityDeletionOrUpdateAdapter<User_Room>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `User` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, User_Room value) {
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfUser_Room = new EntityDeletionOrUpdateAdapter<User_Room>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, once as the SET value and once as the WHERE key, both from the
        // same field. So put rewrites the row whose id the object already carries and cannot move
        // a row to a new id, and a null id matches no row.
        return "UPDATE OR ABORT `User` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, User_Room value) {
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.id);
        }
        if (value.data == null) {
          statement.bindNull(2);
        } else {
          statement.bindBlob(2, value.data);
        }
        statement.bindLong(3, value.expireEndTime);
        statement.bindLong(4, value.timestamp);
        if (value.id == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.id);
        }
      }
    };
    // This statement takes no arguments, so it is compiled once and reused through acquire and
    // release.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM User";
        return _query;
      }
    };
  }

  @Override
  public long insert(final User_Room user) {
    // If setTransactionSuccessful is not reached, the endTransaction in the finally block rolls
    // the insert back. On success the result is the SQLite row id of the new row.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUser_Room.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows deleted: 0 or 1 for one user, because rows are matched by id.
   */
  @Override
  public int remove(final User_Room user) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __deletionAdapterOfUser_Room.handle(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(final List<User_Room> user) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple sums the affected rows over the list. For example, three users of which one
      // has no row returns 2, and all the deletes share one transaction.
      _total += __deletionAdapterOfUser_Room.handleMultiple(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows updated. A 0 means no row had that id, and nothing is inserted in
   * that case.
   */
  @Override
  public int put(final User_Room user) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfUser_Room.handle(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(final List<User_Room> user) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Sums the updated rows over the list in one transaction, so an exception on any element
      // undoes the updates already made.
      _total += __updateAdapterOfUser_Room.handleMultiple(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The shared statement is acquired before the transaction and released only after
    // endTransaction, so it is not handed to another caller while it is still running.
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
  public User_Room get(final String id) {
    final String _sql = "SELECT * FROM User WHERE id = ?";
    // A pooled query with one argument slot, which must be released; the finally block does that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so get then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column position is looked up once by name; getColumnIndexOrThrow throws if the result
      // lacks the column rather than returning an invalid index.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final User_Room _result;
      // Only the first row is read, since the lookup is by id equality; an empty cursor yields
      // null.
      if(_cursor.moveToFirst()) {
        _result = new User_Room();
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
    // An aggregate without GROUP BY always yields one row, so the else branch only guards against
    // a cursor with no rows.
    final String _sql = "SELECT MAX(id) from User";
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
  public List<User_Room> getAll() {
    final String _sql = "SELECT * from User";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // Presizing with getCount avoids regrowing the list. moveToNext starts from before the first
      // row, so every row is visited, and an empty table gives an empty list, not null.
      final List<User_Room> _result = new ArrayList<User_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User_Room _item;
        _item = new User_Room();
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
  public List<User_Room> getLeastRecentlyUsed(long size) {
    // Ascending timestamp puts the oldest entries first: with five rows and size 3, the three
    // lowest timestamps come back. In SQLite a negative LIMIT means no limit.
    final String _sql = "SELECT * from User ORDER BY timestamp LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, size);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final List<User_Room> _result = new ArrayList<User_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User_Room _item;
        _item = new User_Room();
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
    // COUNT(*) returns one row even for an empty table, where it holds 0.
    final String _sql = "SELECT COUNT(*) from User";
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
