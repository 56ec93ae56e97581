/*
 * Runs every read and write for the BizCollection table on one RoomDatabase. The constructor
 * prepares three entity adapters (insert, delete by id and update by id) and one shared clear
 * statement. Each write method wraps its adapter call in a transaction. Each query acquires a
 * RoomSQLiteQuery, copies cursor rows into BizCollection_Room objects, and closes the cursor and
 * releases the query in finally. Rows carry four columns, id, data, expireEndTime and timestamp,
 * bound in that order.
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

public class BizCollection_RoomDao_Impl implements BizCollection_RoomDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every call on this DAO.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBizCollection_Room;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBizCollection_Room;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBizCollection_Room;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public BizCollection_RoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBizCollection_Room = new EntityInsertionAdapter<BizCollection_Room>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: if a row breaks a table constraint, the statement aborts and throws rather
        // than replacing anything, so rewriting a stored entry goes through put.
        return "INSERT OR ABORT INTO `BizCollection`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BizCollection_Room value) {
        // Parameters are 1-based; a null id or data is bound as SQL NULL, because bindString and
        // bindBlob reject null.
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
    this.__deletionAdapterOfBizCollection_Room = new EntityDeletionOrUpdateAdapter<BizCollection_Room>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BizCollection` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BizCollection_Room value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfBizCollection_Room = new EntityDeletionOrUpdateAdapter<BizCollection_Room>(__db) {
      @Override
      public String createQuery() {
        // The same id fills both SET id at index 1 and the WHERE clause at index 5, so the matched
        // row keeps its key.
        return "UPDATE OR ABORT `BizCollection` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BizCollection_Room value) {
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
        // With a null id the WHERE clause becomes id = NULL, which matches no row, so nothing is
        // updated.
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
        // Removes every row in one statement; the table itself remains.
        String _query = "DELETE FROM BizCollection";
        return _query;
      }
    };
  }

  @Override
  public long insert(BizCollection_Room data) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the insert back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfBizCollection_Room.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(BizCollection_Room data) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is 0 when no row has that id.
      _total +=__deletionAdapterOfBizCollection_Room.handle(data);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(List<BizCollection_Room> data) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // All deletions share one transaction, so an exception partway through keeps none of them;
      // the result is the summed row count.
      _total +=__deletionAdapterOfBizCollection_Room.handleMultiple(data);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(BizCollection_Room data) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // The update count is 0 when the id is not stored, and in that case nothing is written.
      _total +=__updateAdapterOfBizCollection_Room.handle(data);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(List<BizCollection_Room> data) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfBizCollection_Room.handleMultiple(data);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it is returned even if the delete throws.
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
  public BizCollection_Room get(String id) {
    final String _sql = "SELECT * FROM BizCollection WHERE id = ?";
    // The 1 is the number of bind arguments the query holds.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and since NULL equals nothing in SQL, the lookup then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws if a column is missing, so a table lacking one of the four
      // columns fails here instead of returning partial rows.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final BizCollection_Room _result;
      // Only the first row is read; if there is none, the method returns null rather than an empty
      // object.
      if(_cursor.moveToFirst()) {
        _result = new BizCollection_Room();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.id = _tmpId;
        final byte[] _tmpData;
        _tmpData = _cursor.getBlob(_cursorIndexOfData);
        _result.data = _tmpData;
        final long _tmpExpireEndTime;
        _tmpExpireEndTime = _cursor.getLong(_cursorIndexOfExpireEndTime);
        _result.expireEndTime = _tmpExpireEndTime;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.timestamp = _tmpTimestamp;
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
    final String _sql = "SELECT MAX(id) from BizCollection";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // The fallback 0 is used only when the cursor has no row at all.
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
  public List<BizCollection_Room> getAll() {
    final String _sql = "SELECT * from BizCollection";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // Presized to the row count; moveToNext starts before the first row, so every row is
      // visited, and an empty table gives an empty list, never null.
      final List<BizCollection_Room> _result = new ArrayList<BizCollection_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BizCollection_Room _item;
        _item = new BizCollection_Room();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.id = _tmpId;
        final byte[] _tmpData;
        _tmpData = _cursor.getBlob(_cursorIndexOfData);
        _item.data = _tmpData;
        final long _tmpExpireEndTime;
        _tmpExpireEndTime = _cursor.getLong(_cursorIndexOfExpireEndTime);
        _item.expireEndTime = _tmpExpireEndTime;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.timestamp = _tmpTimestamp;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BizCollection_Room> getLeastRecentlyUsed(long count) {
    // Ascending order puts the smallest timestamps first: with timestamps 5, 1 and 9 and a count
    // of 2, the rows with 1 and then 5 come back. In SQLite a negative count means no limit.
    final String _sql = "SELECT * from BizCollection ORDER BY timestamp LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final List<BizCollection_Room> _result = new ArrayList<BizCollection_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BizCollection_Room _item;
        _item = new BizCollection_Room();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.id = _tmpId;
        final byte[] _tmpData;
        _tmpData = _cursor.getBlob(_cursorIndexOfData);
        _item.data = _tmpData;
        final long _tmpExpireEndTime;
        _tmpExpireEndTime = _cursor.getLong(_cursorIndexOfExpireEndTime);
        _item.expireEndTime = _tmpExpireEndTime;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.timestamp = _tmpTimestamp;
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
    // COUNT(*) returns one row even on an empty table, so the fallback 0 is reached only if the
    // cursor has no row.
    final String _sql = "SELECT COUNT(*) from BizCollection";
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
