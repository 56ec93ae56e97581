/*
 * Runs the SQL for the RecommendTopic table, whose columns id, data, expireEndTime and timestamp
 * mirror the fields of RecommendTopic_Room. The constructor builds one statement adapter each for
 * insert, delete by id and update by id, plus a shared statement for clear. Each write method
 * wraps its adapter call in a transaction. Each read method acquires a RoomSQLiteQuery, copies
 * cursor rows into new RecommendTopic_Room objects, and closes the cursor and releases the query
 * in a finally block.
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

public class RecommendTopic_RoomDao_Impl implements RecommendTopic_RoomDao {
  /**
   * Database against which every statement and transaction in this class runs.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRecommendTopic_Room;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecommendTopic_Room;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRecommendTopic_Room;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public RecommendTopic_RoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecommendTopic_Room = new EntityInsertionAdapter<RecommendTopic_Room>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes an insert that breaks a table constraint throw, rather than replace or
        // skip the row.
        return "INSERT OR ABORT INTO `RecommendTopic`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecommendTopic_Room value) {
        // Placeholders are numbered from 1 in the order of the column list. A null id or data
        // field is bound with bindNull, not with bindString or bindBlob.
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
    this.__deletionAdapterOfRecommendTopic_Room = new EntityDeletionOrUpdateAdapter<RecommendTopic_Room>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so the other fields of the passed entry do not affect which row is
        // deleted.
        return "DELETE FROM `RecommendTopic` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecommendTopic_Room value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfRecommendTopic_Room = new EntityDeletionOrUpdateAdapter<RecommendTopic_Room>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose id equals the entry's id. When no row matches,
        // nothing changes and no row is inserted.
        return "UPDATE OR ABORT `RecommendTopic` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecommendTopic_Room value) {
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
        // Placeholder 5 is the WHERE id. It is bound from the same id as placeholder 1, so the key
        // column is rewritten to its own value.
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
        final String _query = "DELETE FROM RecommendTopic";
        return _query;
      }
    };
  }

  @Override
  public long insert(RecommendTopic_Room dataEntry) {
    // Uses begin, mark successful, end. If the adapter throws, setTransactionSuccessful is
    // skipped, and endTransaction in finally rolls the work back.
    __db.beginTransaction();
    try {
      // Returns the SQLite row id that the insert produced.
      long _result = __insertionAdapterOfRecommendTopic_Room.insertAndReturnId(dataEntry);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(RecommendTopic_Room dataEntry) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns how many rows the DELETE changed; this is 0 when no stored row has this id.
      _total +=__deletionAdapterOfRecommendTopic_Room.handle(dataEntry);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(List<RecommendTopic_Room> dataEntries) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per entry inside this one transaction and sums the
      // counts; an empty list gives 0. For example, with three entries where one id is missing and
      // the other two each match one row, the result is 2.
      _total +=__deletionAdapterOfRecommendTopic_Room.handleMultiple(dataEntries);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(RecommendTopic_Room entry) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // Counts the updated rows. An entry whose id is not stored gives 0 and is not added, so new
      // rows have to go through insert.
      _total +=__updateAdapterOfRecommendTopic_Room.handle(entry);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int put(List<RecommendTopic_Room> entries) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // All entries are updated in one transaction, so an abort on any entry also rolls back the
      // updates to the entries before it.
      _total +=__updateAdapterOfRecommendTopic_Room.handleMultiple(entries);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The shared statement is acquired before the transaction begins and released in finally,
    // after endTransaction, so it can be handed out again even when the delete throws.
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
  public RecommendTopic_Room get(String key) {
    // The second argument is the number of placeholders in the query, here one.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM RecommendTopic WHERE id = ?", 1);
    // A null key binds NULL, and id = NULL is never true in SQL, so get(null) returns null.
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws if the result has no column of that name, which ties these
      // reads to the table's column names.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final RecommendTopic_Room _result;
      // Reads only the first row; when nothing matches, the result stays null.
      if(_cursor.moveToFirst()) {
        _result = new RecommendTopic_Room();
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
      // Closing the cursor and releasing the query also run when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long loadMaxKey() {
    // Reads the single MAX(id) value with getLong; the else branch gives 0 only when the cursor
    // has no row at all.
    final String _query = "SELECT MAX(id) from RecommendTopic";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_query, 0);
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
  public List<RecommendTopic_Room> getAll() {
    final String _query = "SELECT * from RecommendTopic";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_query, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // The list is sized to the row count up front. The query has no ORDER BY, so rows come back
      // in no set order.
      final List<RecommendTopic_Room> _result = new ArrayList<RecommendTopic_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecommendTopic_Room _item;
        _item = new RecommendTopic_Room();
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
  public List<RecommendTopic_Room> getLeastRecentlyUsed(long limit) {
    // Sorts by ascending timestamp, so the oldest stamps come first. For example, with timestamps
    // 5, 1 and 3 and a limit of 2, the rows stamped 1 and 3 are returned.
    final String _query = "SELECT * from RecommendTopic ORDER BY timestamp LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_query, 1);
    int _argIndex = 1;
    // limit is bound as a parameter, and SQLite treats a negative LIMIT as no limit.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final List<RecommendTopic_Room> _result = new ArrayList<RecommendTopic_Room>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecommendTopic_Room _item;
        _item = new RecommendTopic_Room();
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
    // COUNT(*) yields one row even on an empty table, so an empty table reads 0 from that row.
    final String _query = "SELECT COUNT(*) from RecommendTopic";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_query, 0);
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
