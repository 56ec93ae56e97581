/*
 * Stores RecommentTopicsResponse_Room records in the RecommentTopicsResponse table through Room.
 * Each row has four columns: a string id, a blob data, and the longs expireEndTime and timestamp.
 * The constructor builds one insert adapter, one delete adapter, one update adapter and one shared
 * clear statement. Each write method runs its adapter inside a transaction that commits only if
 * setTransactionSuccessful is reached, so an exception rolls that write back. Each read method
 * acquires a pooled RoomSQLiteQuery, binds any argument and copies cursor rows into new record
 * objects; the cursor is closed and the query released in finally.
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

public class RecommentTopicsResponse_RoomDao_Impl implements RecommentTopicsResponse_RoomDao {
    /**
     * Database that every adapter, statement and query here is bound to; it also supplies the
     * transactions and cursors.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfRecommentTopicsResponse_Room;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecommentTopicsResponse_Room;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfRecommentTopicsResponse_Room;

    /**
     * Compiled once and lent out per call through acquire and release, so clear reuses a single
     * statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;


    public RecommentTopicsResponse_RoomDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRecommentTopicsResponse_Room = new EntityInsertionAdapter<RecommentTopicsResponse_Room>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT means a constraint violation, such as an id already present under a
                // unique key, aborts the statement and throws instead of replacing the row.
                return "INSERT OR ABORT INTO `RecommentTopicsResponse`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecommentTopicsResponse_Room value) {
                // Placeholders are 1-based and follow the column list. A null id or null data is
                // bound as SQL NULL, while the two long fields are primitives and are always
                // bound.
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
        this.__deletionAdapterOfRecommentTopicsResponse_Room = new EntityDeletionOrUpdateAdapter<RecommentTopicsResponse_Room>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by id alone, so every other field of the passed record is
                // ignored.
                return "DELETE FROM `RecommentTopicsResponse` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecommentTopicsResponse_Room value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
            }
        };
        this.__updateAdapterOfRecommentTopicsResponse_Room = new EntityDeletionOrUpdateAdapter<RecommentTopicsResponse_Room>(__db) {
            @Override
            public String createQuery() {
                // The id fills both the SET clause and the WHERE clause. The row is therefore
                // found by the record's own id, and that id is written back unchanged.
                return "UPDATE OR ABORT `RecommentTopicsResponse` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecommentTopicsResponse_Room value) {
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
                // Placeholder 5 is the WHERE id. With a null id the condition id = NULL is never
                // true in SQL, so no row is updated and the count is 0.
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
                // No WHERE clause, so every row in the table is deleted.
                final String query = "DELETE FROM RecommentTopicsResponse";
                return query;
            }
        };
    }

    /**
     * Returns the row id that insertAndReturnId reports for the new row. On an abort the exception
     * passes through and the transaction ends without being marked successful.
     */
    @Override
    public long insert(RecommentTopicsResponse_Room record) {
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfRecommentTopicsResponse_Room.insertAndReturnId(record);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns how many rows the delete affected: 0 if no row has the record's id.
     */
    @Override
    public int remove(RecommentTopicsResponse_Room record) {
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __deletionAdapterOfRecommentTopicsResponse_Room.handle(record);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * handleMultiple runs the delete once per element and sums the affected counts, all in one
     * transaction. For example, three records of which two exist return 2, and an exception on any
     * element also undoes the earlier deletions.
     */
    @Override
    public int remove(List<RecommentTopicsResponse_Room> record) {
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __deletionAdapterOfRecommentTopicsResponse_Room.handleMultiple(record);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Update only: a record whose id is not in the table changes nothing and returns 0, and no row
     * is inserted.
     */
    @Override
    public int put(RecommentTopicsResponse_Room record) {
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __updateAdapterOfRecommentTopicsResponse_Room.handle(record);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same summing and single-transaction rule as the list form of remove, applied to updates.
     */
    @Override
    public int put(List<RecommentTopicsResponse_Room> record) {
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __updateAdapterOfRecommentTopicsResponse_Room.handleMultiple(record);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clear() {
        // The statement is acquired before the transaction begins. It is released in finally after
        // endTransaction, so it is returned to the shared slot even when execution throws.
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

    /**
     * Returns null when no row matches, including for a null key, which is bound as NULL and
     * cannot equal any id. Only the first matching row is read.
     */
    @Override
    public RecommentTopicsResponse_Room get(String key) {
        final String _sql = "SELECT * FROM RecommentTopicsResponse WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once by name before any row is read.
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final RecommentTopicsResponse_Room _result;
            if(_cursor.moveToFirst()) {
                _result = new RecommentTopicsResponse_Room();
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

    /**
     * Reads the first column of the first result row as a long. The 0L fallback applies only when
     * the cursor has no row at all.
     */
    @Override
    public long loadMaxKey() {
        final String _sql = "SELECT MAX(id) from RecommentTopicsResponse";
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
    public List<RecommentTopicsResponse_Room> getAll() {
        final String _sql = "SELECT * from RecommentTopicsResponse";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            // The list is presized to the cursor's row count, so adding every row causes no
            // regrowth.
            final List<RecommentTopicsResponse_Room> _result = new ArrayList<RecommentTopicsResponse_Room>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final RecommentTopicsResponse_Room _item;
                _item = new RecommentTopicsResponse_Room();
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

    /**
     * Sorts ascending by timestamp, so the smallest timestamps come first. For example, rows
     * stamped 5, 1, 9 and 3 with limit 2 return the rows stamped 1 and 3.
     */
    @Override
    public List<RecommentTopicsResponse_Room> getLeastRecentlyUsed(long limit) {
        final String _sql = "SELECT * from RecommentTopicsResponse ORDER BY timestamp LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The limit is bound as a placeholder value rather than concatenated into the SQL.
        _statement.bindLong(_argIndex, limit);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            final int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final List<RecommentTopicsResponse_Room> _result = new ArrayList<RecommentTopicsResponse_Room>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final RecommentTopicsResponse_Room _item;
                _item = new RecommentTopicsResponse_Room();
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

    /**
     * Returns the number of rows in the table, read from the single row that COUNT(*) produces.
     */
    @Override
    public long loadCount() {
        final String _sql = "SELECT COUNT(*) from RecommentTopicsResponse";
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
