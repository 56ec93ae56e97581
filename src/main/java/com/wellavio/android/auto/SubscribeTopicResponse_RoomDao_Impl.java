/*
 * Stores SubscribeTopicResponse_Room rows in the SubscribeTopicResponse table, with a string id, a
 * blob of data, expireEndTime and timestamp. The constructor builds the insert, delete, update and
 * clear statements once, against the shared __db. Each write method wraps its statement in a
 * transaction: beginTransaction, then the statement, then setTransactionSuccessful, and
 * endTransaction in a finally block. Each read acquires a RoomSQLiteQuery, copies the cursor rows
 * into new SubscribeTopicResponse_Room objects, then closes the cursor and releases the query in a
 * finally block.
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

public class SubscribeTopicResponse_RoomDao_Impl implements SubscribeTopicResponse_RoomDao {
    private final RoomDatabase __db;
    /**
     * Runs INSERT OR ABORT, so a row that breaks a table constraint makes the insert fail rather
     * than replace the existing row.
     */
    private final EntityInsertionAdapter __insertionAdapterOfSubscribeTopicResponse_Room;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSubscribeTopicResponse_Room;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfSubscribeTopicResponse_Room;
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public SubscribeTopicResponse_RoomDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfSubscribeTopicResponse_Room = new EntityInsertionAdapter<SubscribeTopicResponse_Room>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, SubscribeTopicResponse_Room value) {
                // Positions 1 to 4 follow the column list in createQuery. A null id or data is
                // bound as SQL NULL because Android's bindString and bindBlob reject null
                // arguments.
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

                // Primitive longs cannot be null, so they are bound without a check.
                stmt.bindLong(3, value.expireEndTime);
                stmt.bindLong(4, value.timestamp);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `SubscribeTopicResponse`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
            }
        };
        this.__deletionAdapterOfSubscribeTopicResponse_Room = new EntityDeletionOrUpdateAdapter<SubscribeTopicResponse_Room>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, SubscribeTopicResponse_Room value) {
                // The delete statement has a single placeholder, so only the id is bound and the
                // other fields play no part in matching.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }

            }

            @Override
            public String createQuery() {
                return "DELETE FROM `SubscribeTopicResponse` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfSubscribeTopicResponse_Room = new EntityDeletionOrUpdateAdapter<SubscribeTopicResponse_Room>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, SubscribeTopicResponse_Room value) {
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
                // The id is bound twice: position 1 feeds SET id and position 5 feeds WHERE id.
                // For value.id "k" this runs SET id='k' ... WHERE id='k', so the row keeps its key
                // and is matched by it.
                if (value.id == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.id);
                }

            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `SubscribeTopicResponse` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
            }
        };
        // One shared statement is reused by clear; it deletes every row in the table.
        this.__preparedStmtOfClear = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM SubscribeTopicResponse";
                return _query;
            }
        };
    }

    @Override
    public long insert(SubscribeTopicResponse_Room item) {
        this.__db.beginTransaction();

        long insertedId;
        try {
            // The adapter binds item and returns the new row id. If it throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
            insertedId = this.__insertionAdapterOfSubscribeTopicResponse_Room.insertAndReturnId(item);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return insertedId;
    }

    @Override
    public int remove(SubscribeTopicResponse_Room item) {
        this.__db.beginTransaction();

        int count;
        try {
            // handle returns the number of rows deleted, which is 0 when no row has item's id.
            count = this.__deletionAdapterOfSubscribeTopicResponse_Room.handle(item) + 0;
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return count;
    }

    @Override
    public int remove(List<SubscribeTopicResponse_Room> item) {
        this.__db.beginTransaction();

        int count;
        try {
            // All items are deleted inside one transaction, so a failure on any item rolls back
            // the whole batch. The returned count is the total across items.
            count = this.__deletionAdapterOfSubscribeTopicResponse_Room.handleMultiple(item) + 0;
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return count;
    }

    @Override
    public int put(SubscribeTopicResponse_Room item) {
        this.__db.beginTransaction();

        int count;
        try {
            // Only rows that already exist are updated. An item whose id is absent adds nothing to
            // the count and is not inserted.
            count = this.__updateAdapterOfSubscribeTopicResponse_Room.handle(item) + 0;
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return count;
    }

    @Override
    public int put(List<SubscribeTopicResponse_Room> item) {
        this.__db.beginTransaction();

        int count;
        try {
            count = this.__updateAdapterOfSubscribeTopicResponse_Room.handleMultiple(item) + 0;
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return count;
    }

    @Override
    public void clear() {
        // The statement is acquired before the transaction and released after endTransaction, in
        // the finally block, so it is returned even when the delete throws.
        SupportSQLiteStatement stmt = this.__preparedStmtOfClear.acquire();
        this.__db.beginTransaction();

        try {
            stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfClear.release(stmt);
        }

    }

    @Override
    public SubscribeTopicResponse_Room get(String _field) {
        // The second argument is the number of bind slots. A null key is bound as NULL, and `id =
        // NULL` matches no row in SQL, so get(null) returns null.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SubscribeTopicResponse WHERE id = ?", 1);
        if (_field == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, _field);
        }

        Cursor _cursor = this.__db.query(_statement);

        SubscribeTopicResponse_Room _result;
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
            // the result.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
            int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            // Only the first row is read. When no row matches, the method returns null instead of
            // an empty object.
            if (_cursor.moveToFirst()) {
                _result = new SubscribeTopicResponse_Room();
                _result.id = _cursor.getString(_cursorIndexOfId);
                _result.data = _cursor.getBlob(_cursorIndexOfData);
                _result.expireEndTime = _cursor.getLong(_cursorIndexOfExpireEndTime);
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            } else {
                _result = null;
            }
        } finally {
            // The cursor is closed before the query object is released back to its pool.
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public long loadMaxKey() {
        // An aggregate with no GROUP BY always yields exactly one row, even for an empty table.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT MAX(id) from SubscribeTopicResponse", 0);
        Cursor _cursor = this.__db.query(_statement);

        long _result;
        try {
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0L;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public List<SubscribeTopicResponse_Room> getAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from SubscribeTopicResponse", 0);
        Cursor _cursor = this.__db.query(_statement);

        List<SubscribeTopicResponse_Room> _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
            int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            // The list is presized with the row count. An empty table yields an empty list, never
            // null.
            _result = new ArrayList<>(_cursor.getCount());

            // The cursor starts before the first row, so moveToNext visits every row in order.
            while (_cursor.moveToNext()) {
                SubscribeTopicResponse_Room _item = new SubscribeTopicResponse_Room();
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

    @Override
    public List<SubscribeTopicResponse_Room> getLeastRecentlyUsed(long count) {
        // Rows are ordered by ascending timestamp and limited to count. For example, with
        // timestamps 5, 1, 9, 2 and count 3, the rows with 1, 2 and 5 come back. In SQLite a
        // negative LIMIT removes the limit.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from SubscribeTopicResponse ORDER BY timestamp LIMIT ?", 1);
        _statement.bindLong(1, count);
        Cursor _cursor = this.__db.query(_statement);

        List<SubscribeTopicResponse_Room> _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
            int _cursorIndexOfExpireEndTime = _cursor.getColumnIndexOrThrow("expireEndTime");
            int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                SubscribeTopicResponse_Room _item = new SubscribeTopicResponse_Room();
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

    @Override
    public long loadCount() {
        // COUNT(*) always returns one row, which holds 0 for an empty table.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) from SubscribeTopicResponse", 0);
        Cursor _cursor = this.__db.query(_statement);

        long _result;
        try {
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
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
