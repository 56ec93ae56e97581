/*
 * Persists UserProfileResponse_Room entries in the `UserProfileResponse` table through Room. The
 * constructor compiles an insert adapter, a delete-by-id adapter and an update-by-id adapter, plus
 * a shared statement that empties the table. insert, remove, put and clear each run inside a
 * transaction marked successful only after the adapter call returns, so a thrown exception rolls
 * the change back. The query methods take a pooled RoomSQLiteQuery, bind any argument, copy the
 * four columns of each cursor row into a new entry, and release the cursor and query in finally.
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
public class UserProfileResponse_RoomDao_Impl implements UserProfileResponse_RoomDao {
    private final RoomDatabase db;

    /**
     * Writes id, data, expireEndTime and timestamp, in that placeholder order, into a new row.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Needs only the id; data and the time fields of the entity are ignored when deleting.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * Overwrites all four columns of the row keyed by the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    private final SharedSQLiteStatement clearStatement;

    public UserProfileResponse_RoomDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<UserProfileResponse_Room>(db) {
            @Override
            public String createQuery() {
                // With OR ABORT, a violated constraint such as a duplicate key throws instead of
                // replacing the row.
                return "INSERT OR ABORT INTO `UserProfileResponse`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserProfileResponse_Room value) {
                // A null id or data is stored as SQL NULL; an entry that was never filled has id
                // "" and null data, so it binds '' and NULL.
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
                // expireEndTime and timestamp are primitive longs, bound without a null check; an
                // entry that was never filled stores -1 and 0.
                stmt.bindLong(3, value.expireEndTime);
                stmt.bindLong(4, value.timestamp);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<UserProfileResponse_Room>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `UserProfileResponse` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserProfileResponse_Room value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserProfileResponse_Room>(db) {
            @Override
            public String createQuery() {
                // The last placeholder selects the row. Because it is bound from the same id as
                // the first, the key column is rewritten with its own value.
                return "UPDATE OR ABORT `UserProfileResponse` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserProfileResponse_Room value) {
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
                // A null id here binds NULL into the WHERE clause, which no row equals, so put
                // reports 0.
                if (value.id == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.id);
                }
            }
        };
        this.clearStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM UserProfileResponse";
            }
        };
    }

    /**
     * Returns the row id SQLite assigned to the inserted row.
     */
    @Override
    public long insert(UserProfileResponse_Room userProfileResponse) {
        long result = 0;
        // Wrapping the single insert in a transaction lets endTransaction in finally roll it back
        // if insertAndReturnId throws.
        db.beginTransaction();
        try {
            result = insertionAdapter.insertAndReturnId(userProfileResponse);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the count the DELETE affected; 0 when no row has the entry's id.
     */
    @Override
    public int remove(UserProfileResponse_Room entry) {
        int result = 0;
        db.beginTransaction();
        try {
            result += deletionAdapter.handle(entry);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One transaction for the whole list: the per-entry delete counts are added up, e.g. 4 entries
     * of which 3 exist return 3. An exception undoes every deletion in the batch.
     */
    @Override
    public int remove(List<UserProfileResponse_Room> list) {
        int result = 0;
        db.beginTransaction();
        try {
            result += deletionAdapter.handleMultiple(list);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Changes existing rows only; an entry that was never inserted leaves the table untouched and
     * yields 0.
     */
    @Override
    public int put(UserProfileResponse_Room entry) {
        int result = 0;
        db.beginTransaction();
        try {
            result += updateAdapter.handle(entry);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sums the rows updated across the list in a single transaction; any failure rolls back all of
     * them.
     */
    @Override
    public int put(List<UserProfileResponse_Room> list) {
        int result = 0;
        db.beginTransaction();
        try {
            result += updateAdapter.handleMultiple(list);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void clear() {
        // Acquired outside the transaction and released after endTransaction, so the shared
        // statement is returned even when the delete fails.
        final SupportSQLiteStatement stmt = clearStatement.acquire();
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            clearStatement.release(stmt);
        }
    }

    /**
     * Looks up one entry by id; yields null for an unknown or null key.
     */
    @Override
    public UserProfileResponse_Room get(String key) {
        final String sql = "SELECT * FROM UserProfileResponse WHERE id = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        // bindNull keeps a null key away from bindString; the resulting `id = NULL` test matches
        // nothing.
        if (key == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, key);
        }
        final Cursor cursor = db.query(statement);
        try {
            // Column positions are resolved by name once, before reading; getColumnIndexOrThrow
            // throws if a column is missing.
            final int cursorIndexOfid = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfdata = cursor.getColumnIndexOrThrow("data");
            final int cursorIndexOfexpireEndTime = cursor.getColumnIndexOrThrow("expireEndTime");
            final int cursorIndexOftimestamp = cursor.getColumnIndexOrThrow("timestamp");
            final UserProfileResponse_Room _result;
            // moveToFirst fails on an empty result, which is how a missing key becomes null.
            if (cursor.moveToFirst()) {
                _result = new UserProfileResponse_Room();
                _result.id = cursor.getString(cursorIndexOfid);
                _result.data = cursor.getBlob(cursorIndexOfdata);
                _result.expireEndTime = cursor.getLong(cursorIndexOfexpireEndTime);
                _result.timestamp = cursor.getLong(cursorIndexOftimestamp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released; the finally block runs on
            // return and on exceptions alike.
            cursor.close();
            statement.release();
        }
    }

    /**
     * Returns MAX(id) read with getLong from the first column, or 0 if the cursor has no row.
     */
    @Override
    public long loadMaxKey() {
        final String sql = "SELECT MAX(id) from UserProfileResponse";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        final Cursor cursor = db.query(statement);
        try {
            final long _result;
            if (cursor.moveToFirst()) {
                _result = cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Returns all rows as new entries; an empty table gives an empty list, not null.
     */
    @Override
    public List<UserProfileResponse_Room> getAll() {
        final String sql = "SELECT * from UserProfileResponse";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        final Cursor cursor = db.query(statement);
        try {
            final int cursorIndexOfid = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfdata = cursor.getColumnIndexOrThrow("data");
            final int cursorIndexOfexpireEndTime = cursor.getColumnIndexOrThrow("expireEndTime");
            final int cursorIndexOftimestamp = cursor.getColumnIndexOrThrow("timestamp");
            // Capacity comes from getCount, so the list does not grow while rows are added.
            final List<UserProfileResponse_Room> _result = new ArrayList<UserProfileResponse_Room>(cursor.getCount());
            while (cursor.moveToNext()) {
                final UserProfileResponse_Room _item;
                _item = new UserProfileResponse_Room();
                _item.id = cursor.getString(cursorIndexOfid);
                _item.data = cursor.getBlob(cursorIndexOfdata);
                _item.expireEndTime = cursor.getLong(cursorIndexOfexpireEndTime);
                _item.timestamp = cursor.getLong(cursorIndexOftimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Smallest timestamp first: with timestamps 5, 1, 9 and limit 2, the rows stamped 1 and 5 come
     * back.
     */
    @Override
    public List<UserProfileResponse_Room> getLeastRecentlyUsed(long limit) {
        final String sql = "SELECT * from UserProfileResponse ORDER BY timestamp LIMIT ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        // The limit is a bound parameter; a negative value lifts the cap in SQLite, returning
        // every row in timestamp order.
        statement.bindLong(_argIndex, limit);
        final Cursor cursor = db.query(statement);
        try {
            final int cursorIndexOfid = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfdata = cursor.getColumnIndexOrThrow("data");
            final int cursorIndexOfexpireEndTime = cursor.getColumnIndexOrThrow("expireEndTime");
            final int cursorIndexOftimestamp = cursor.getColumnIndexOrThrow("timestamp");
            final List<UserProfileResponse_Room> _result = new ArrayList<UserProfileResponse_Room>(cursor.getCount());
            while (cursor.moveToNext()) {
                final UserProfileResponse_Room _item;
                _item = new UserProfileResponse_Room();
                _item.id = cursor.getString(cursorIndexOfid);
                _item.data = cursor.getBlob(cursorIndexOfdata);
                _item.expireEndTime = cursor.getLong(cursorIndexOfexpireEndTime);
                _item.timestamp = cursor.getLong(cursorIndexOftimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Reads the single COUNT(*) row; an empty table gives 0 through the count itself, not through
     * the else branch.
     */
    @Override
    public long loadCount() {
        final String sql = "SELECT COUNT(*) from UserProfileResponse";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        final Cursor cursor = db.query(statement);
        try {
            final long _result;
            if (cursor.moveToFirst()) {
                _result = cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
