/*
 * Stores and reads Topic_Room cache rows in the `Topic` table of a Room database. The constructor
 * builds three entity adapters and one shared statement against the given database. Every write
 * method runs its adapter or statement inside a transaction that is marked successful only when
 * the call returns normally. Every query method takes a pooled RoomSQLiteQuery, copies cursor rows
 * onto new Topic_Room objects by column name, then closes the cursor and releases the query in a
 * finally block. Rows are matched by their `id` string, and `timestamp` orders the
 * least-recently-used read.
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
public class Topic_RoomDao_Impl implements Topic_RoomDao {
    private final RoomDatabase db;

    /**
     * Binds all four columns of a Topic_Room into the INSERT statement, which Room compiles once
     * and reuses.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Deletes by `id` only; the other fields of the passed entity are not read.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * Rewrites every column of the row whose `id` equals the entity's id; put uses it, so an
     * entity with no matching row changes nothing.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Reusable statement that empties the table; clear acquires it and releases it around each
     * run.
     */
    private final SharedSQLiteStatement clearStatement;

    public Topic_RoomDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<Topic_Room>(db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure, such as a duplicate key, abort the
                // statement and throw. That leaves insert's transaction unmarked, so it rolls
                // back.
                return "INSERT OR ABORT INTO `Topic`(`id`,`data`,`expireEndTime`,`timestamp`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Topic_Room value) {
                // Placeholder indexes start at 1 and follow the column list above; null fields are
                // bound as SQL NULL instead of being passed to bindString or bindBlob.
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
                // The two long fields are primitives and can't be null, so they are bound
                // directly.
                stmt.bindLong(3, value.expireEndTime);
                stmt.bindLong(4, value.timestamp);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Topic_Room>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Topic` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Topic_Room value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Topic_Room>(db) {
            @Override
            public String createQuery() {
                // The id appears twice: placeholder 1 rewrites it and placeholder 5 selects the
                // row. Both take value.id, so put can never move a row to another key.
                return "UPDATE OR ABORT `Topic` SET `id` = ?,`data` = ?,`expireEndTime` = ?,`timestamp` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Topic_Room value) {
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
                // Placeholder 5 feeds the WHERE clause; a null id binds NULL, and `id = NULL`
                // matches no row, so the update affects 0 rows.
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
                return "DELETE FROM Topic";
            }
        };
    }

    /**
     * Returns the SQLite row id of the new row as reported by insertAndReturnId; the local's
     * initial 0 is never returned.
     */
    @Override
    public long insert(Topic_Room topic) {
        long result = 0;
        // If insertAndReturnId throws, setTransactionSuccessful is skipped, and endTransaction in
        // finally rolls the insert back before the exception propagates.
        db.beginTransaction();
        try {
            result = insertionAdapter.insertAndReturnId(topic);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns how many rows the DELETE removed; 0 when no row has the entity's id.
     */
    @Override
    public int remove(Topic_Room topic) {
        int result = 0;
        db.beginTransaction();
        try {
            result += deletionAdapter.handle(topic);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs the delete once per element inside one transaction and returns the summed count, e.g.
     * three entities of which two exist give 2. An exception undoes every deletion in the batch.
     */
    @Override
    public int remove(List<Topic_Room> list) {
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
     * Update only: returns the number of rows changed and inserts nothing when the id is absent,
     * so new entries need insert first.
     */
    @Override
    public int put(Topic_Room topic) {
        int result = 0;
        db.beginTransaction();
        try {
            result += updateAdapter.handle(topic);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates each element in one transaction and returns the total rows changed; a failing
     * element rolls back the whole batch.
     */
    @Override
    public int put(List<Topic_Room> list) {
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

    /**
     * Deletes every row of the table in one transaction; the removed-row count is discarded.
     */
    @Override
    public void clear() {
        // The statement is acquired before the transaction starts and released last in finally,
        // after endTransaction, so it returns to the shared slot even when the delete throws.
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
     * Returns the row whose id equals key, or null when none matches.
     */
    @Override
    public Topic_Room get(String key) {
        final String sql = "SELECT * FROM Topic WHERE id = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        // A null key binds NULL; since `id = NULL` is never true in SQL, the query returns no row
        // and get returns null.
        if (key == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, key);
        }
        final Cursor cursor = db.query(statement);
        try {
            // Columns are looked up by name, so the mapping holds whatever the column order; a
            // missing column makes getColumnIndexOrThrow throw.
            final int cursorIndexOfid = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfdata = cursor.getColumnIndexOrThrow("data");
            final int cursorIndexOfexpireEndTime = cursor.getColumnIndexOrThrow("expireEndTime");
            final int cursorIndexOftimestamp = cursor.getColumnIndexOrThrow("timestamp");
            final Topic_Room _result;
            // Only the first row is read; with an empty cursor moveToFirst is false and the result
            // is null.
            if (cursor.moveToFirst()) {
                _result = new Topic_Room();
                _result.id = cursor.getString(cursorIndexOfid);
                _result.data = cursor.getBlob(cursorIndexOfdata);
                _result.expireEndTime = cursor.getLong(cursorIndexOfexpireEndTime);
                _result.timestamp = cursor.getLong(cursorIndexOftimestamp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to Room's pool; both steps run even
            // when mapping throws.
            cursor.close();
            statement.release();
        }
    }

    /**
     * Reads the value produced by MAX(id) from column 0 as a long; 0 when the cursor has no row.
     */
    @Override
    public long loadMaxKey() {
        final String sql = "SELECT MAX(id) from Topic";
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
     * Copies every row of the table, in the order SQLite returns them, into new Topic_Room
     * objects; an empty table gives an empty list, not null.
     */
    @Override
    public List<Topic_Room> getAll() {
        final String sql = "SELECT * from Topic";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        final Cursor cursor = db.query(statement);
        try {
            final int cursorIndexOfid = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfdata = cursor.getColumnIndexOrThrow("data");
            final int cursorIndexOfexpireEndTime = cursor.getColumnIndexOrThrow("expireEndTime");
            final int cursorIndexOftimestamp = cursor.getColumnIndexOrThrow("timestamp");
            // The list is presized to the cursor's row count; moveToNext starts before the first
            // row, so the loop visits each row once.
            final List<Topic_Room> _result = new ArrayList<Topic_Room>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Topic_Room _item;
                _item = new Topic_Room();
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
     * Returns up to limit rows, smallest timestamp first, e.g. limit 2 over timestamps 30, 10, 20
     * yields the rows stamped 10 and 20.
     */
    @Override
    public List<Topic_Room> getLeastRecentlyUsed(long limit) {
        final String sql = "SELECT * from Topic ORDER BY timestamp LIMIT ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        // LIMIT is bound as a parameter; SQLite treats a negative limit as no limit, so -1 returns
        // every row in timestamp order.
        statement.bindLong(_argIndex, limit);
        final Cursor cursor = db.query(statement);
        try {
            final int cursorIndexOfid = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfdata = cursor.getColumnIndexOrThrow("data");
            final int cursorIndexOfexpireEndTime = cursor.getColumnIndexOrThrow("expireEndTime");
            final int cursorIndexOftimestamp = cursor.getColumnIndexOrThrow("timestamp");
            final List<Topic_Room> _result = new ArrayList<Topic_Room>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Topic_Room _item;
                _item = new Topic_Room();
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
     * COUNT(*) yields one row even for an empty table, so an empty table returns 0 through the
     * count itself rather than the else branch.
     */
    @Override
    public long loadCount() {
        final String sql = "SELECT COUNT(*) from Topic";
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
