/*
 * Stores and reads FollowResponse_Room rows in the FollowResponse table of a Room database. Each
 * row has a string id, a serialized byte-array payload, an expiry end time and a timestamp. The
 * constructor builds an insert adapter, a delete-by-id adapter, an update-by-id adapter and a
 * shared statement that deletes the whole table, all bound to one RoomDatabase. Every write runs
 * inside a beginTransaction/setTransactionSuccessful/endTransaction block, so a throw before
 * setTransactionSuccessful rolls the write back. Every read acquires a pooled RoomSQLiteQuery,
 * maps cursor rows to new FollowResponse_Room objects, and closes the cursor and releases the
 * query in finally.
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

public class FollowResponse_RoomDao_Impl implements FollowResponse_RoomDao{
    /**
     * Every adapter and query in this class uses this database, and every transaction here is
     * opened and ended on it.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfFollowResponse_Room;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFollowResponse_Room;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfFollowResponse_Room;
    /**
     * Backs clear(). acquire and release must come in pairs so the shared compiled statement can
     * be handed out again.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public FollowResponse_RoomDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfFollowResponse_Room = new EntityInsertionAdapter<FollowResponse_Room>(database) {
            public String createQuery() {
                // With OR ABORT, a violated constraint such as a duplicate key makes the statement
                // fail and undo its own changes instead of replacing the existing row.
                return "INSERT OR ABORT INTO `FollowResponse`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
            }

            // Parameter positions are 1-based and follow the column order of the INSERT. A null id
            // or data is bound explicitly with bindNull rather than passed to bindString or
            // bindBlob.
            public void bind(SupportSQLiteStatement statement, FollowResponse_Room value) {
                if(value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }

                if(value.data == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, value.data);
                }

                // expireEndTime and timestamp are primitive longs, so they are bound with no null
                // check.
                statement.bindLong(3, value.expireEndTime);
                statement.bindLong(4, value.timestamp);
            }
        };
        this.__deletionAdapterOfFollowResponse_Room = new EntityDeletionOrUpdateAdapter<FollowResponse_Room>(database) {
            public String createQuery() {
                return "DELETE FROM `FollowResponse` WHERE `id` = ?";
            }

            // Only the key is bound, because the DELETE matches on id alone.
            public void bind(SupportSQLiteStatement statement, FollowResponse_Room value) {
                if(value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }

            }
        };
        this.__updateAdapterOfFollowResponse_Room = new EntityDeletionOrUpdateAdapter<FollowResponse_Room>(database) {
            public String createQuery() {
                // SET rewrites all four columns, including id, and WHERE matches the entity's id.
                // The same id value is therefore bound twice, at positions 1 and 5.
                return "UPDATE OR ABORT `FollowResponse` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement statement, FollowResponse_Room value) {
                if(value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }

                if(value.data == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, value.data);
                }

                statement.bindLong(3, value.expireEndTime);
                statement.bindLong(4, value.timestamp);
                // Position 5 feeds the WHERE clause. For a null id, SQL `id = NULL` is never true,
                // so no row is updated.
                if(value.id == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.id);
                }

            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(database) {
            public String createQuery() {
                // There is no WHERE clause, so every row in the table is deleted.
                String _query = "DELETE FROM FollowResponse";
                return _query;
            }
        };
    }

    /**
     * Returns the new row's rowid from insertAndReturnId. If OR ABORT rejects the row, the
     * exception propagates before setTransactionSuccessful and nothing is committed.
     */
    public long insert(FollowResponse_Room entity) {
        this.__db.beginTransaction();

        long _retval;
        try {
            _retval = this.__insertionAdapterOfFollowResponse_Room.insertAndReturnId(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return _retval;
    }

    /**
     * Returns the number of rows deleted, which is 0 when no stored row has this entity's id.
     */
    public int remove(FollowResponse_Room entity) {
        int _total = 0;
        this.__db.beginTransaction();

        try {
            _total += this.__deletionAdapterOfFollowResponse_Room.handle(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return _total;
    }

    /**
     * handleMultiple sums the affected rows over the list inside one transaction, so either every
     * delete commits or none does. An empty list returns 0.
     */
    public int remove(List<FollowResponse_Room> list) {
        int _total = 0;
        this.__db.beginTransaction();

        try {
            _total += this.__deletionAdapterOfFollowResponse_Room.handleMultiple(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return _total;
    }

    /**
     * Updates an existing row only and never inserts, so an id that isn't stored yields 0.
     */
    public int put(FollowResponse_Room item) {
        int _total = 0;
        this.__db.beginTransaction();

        try {
            _total += this.__updateAdapterOfFollowResponse_Room.handle(item);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return _total;
    }

    /**
     * Runs every update in one transaction and returns the total number of rows changed across the
     * list.
     */
    public int put(List<FollowResponse_Room> list) {
        int _total = 0;
        this.__db.beginTransaction();

        try {
            _total += this.__updateAdapterOfFollowResponse_Room.handleMultiple(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return _total;
    }

    public void clear() {
        // The statement is acquired before the transaction begins and released in finally after it
        // ends, so it is returned to the pool even when executeUpdateDelete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfClear.acquire();
        this.__db.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfClear.release(_stmt);
        }

    }

    /**
     * Returns the row with this id, or null when none matches. Only the cursor's first row is
     * read.
     */
    public FollowResponse_Room get(String id) {
        String _sql = "SELECT * FROM FollowResponse WHERE id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if(id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }

        Cursor _cursor = this.__db.query(_statement);

        FollowResponse_Room _result;
        try {
            // Each column index is resolved once by name. getColumnIndexOrThrow throws
            // IllegalArgumentException if the table lacks that column.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
            int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            if(_cursor.moveToFirst()) {
                _result = new FollowResponse_Room();
                // getString and getBlob return null for SQL NULL, so a stored null id or data
                // comes back as null.
                _result.id = _cursor.getString(_cursorIndexOfId);
                _result.data = _cursor.getBlob(_cursorIndexOfData);
                _result.expireEndTime = _cursor.getLong(_cursorIndexOfExpireEndTime);
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            } else {
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * Reads MAX(id) from column 0. An aggregate with no GROUP BY returns one row, and on an empty
     * table that row holds NULL, which getLong reads as 0. The 0L branch is used only if the
     * cursor has no rows at all.
     */
    public long loadMaxKey() {
        String _sql = "SELECT MAX(id) from FollowResponse";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__db.query(_statement);

        long _result;
        try {
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
                // The early return still runs finally, so the cursor is closed and the query
                // released before the value is handed back.
                return _result;
            } else {
                _result = 0L;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * Loads every row. The list is presized to the cursor's row count and comes back empty, not
     * null, when the table has no rows.
     */
    public List<FollowResponse_Room> getAll() {
        String _sql = "SELECT * from FollowResponse";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__db.query(_statement);

        FollowResponse_Room _item;
        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
            int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
                _item = new FollowResponse_Room();
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.data = _cursor.getBlob(_cursorIndexOfData);
                _item.expireEndTime = _cursor.getLong(_cursorIndexOfExpireEndTime);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * Returns at most limit rows in ascending timestamp order. For example, with timestamps 30, 10
     * and 20 and a limit of 2, the rows stamped 10 and 20 come back in that order. A negative
     * limit removes the bound in SQLite.
     */
    public List<FollowResponse_Room> getLeastRecentlyUsed(long limit) {
        String _sql = "SELECT * from FollowResponse ORDER BY timestamp LIMIT ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, limit);
        Cursor _cursor = this.__db.query(_statement);

        FollowResponse_Room _item;
        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
            int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
                _item = new FollowResponse_Room();
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.data = _cursor.getBlob(_cursorIndexOfData);
                _item.expireEndTime = _cursor.getLong(_cursorIndexOfExpireEndTime);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * COUNT(*) yields exactly one row, so the value normally comes from getLong(0). The 0L
     * fallback applies only if the cursor is empty.
     */
    public long loadCount() {
        String _sql = "SELECT COUNT(*) from FollowResponse";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__db.query(_statement);

        long _result;
        try {
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
                return _result;
            } else {
                _result = 0L;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }
}
