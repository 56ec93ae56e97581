/*
 * Defines the feed database. Its open helper creates, drops and checks the single feed table, an
 * invalidation tracker watches that table, and one FeedDataDao is created lazily and shared. The
 * helper's delegate is called when the database is created and opened, and it forwards both events
 * to any registered callbacks. validateMigration rejects a feed table whose columns or key differ
 * from the expected layout. clearAllTables empties the table and then compacts the file.
 */
package com.wellavio.android.model.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class FeedDatabase_Impl extends FeedDatabase {
  /**
   * volatile lets the unsynchronized first check in feedDataDao see a fully built instance once
   * another thread has published it.
   */
  private volatile FeedDataDao _feedDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version at which this helper opens the database.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The primary key is list key, cell type and cell id together, and every column rejects
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feed` (`list_key` TEXT NOT NULL, `cell_type` INTEGER NOT NULL, `cell_id` INTEGER NOT NULL, `display_time` REAL NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`list_key`, `cell_type`, `cell_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored value is the same string passed to RoomOpenHelper below, which checks the
        // stored row against it when the database opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"585eee102eb9a9275672033a51d31ab6\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the feed table is dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `feed`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker is initialized before the callbacks run,
        // so a callback can already use both.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFeed = new HashMap<String, TableInfo.Column>(5);
        // The last argument is the column's position in the primary key: 1 to 3 for the key
        // columns and 0 for columns outside the key.
        _columnsFeed.put("list_key", new TableInfo.Column("list_key", "TEXT", true, 1));
        _columnsFeed.put("cell_type", new TableInfo.Column("cell_type", "INTEGER", true, 2));
        _columnsFeed.put("cell_id", new TableInfo.Column("cell_id", "INTEGER", true, 3));
        _columnsFeed.put("display_time", new TableInfo.Column("display_time", "REAL", true, 0));
        _columnsFeed.put("json", new TableInfo.Column("json", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeed = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeed = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeed = new TableInfo("feed", _columnsFeed, _foreignKeysFeed, _indicesFeed);
        // Reads the actual layout from the open database; any difference in columns, types,
        // nullability, key order, foreign keys or indices throws, with both layouts in the
        // message.
        final TableInfo _existingFeed = TableInfo.read(_db, "feed");
        if (! _infoFeed.equals(_existingFeed)) {
          throw new IllegalStateException("Migration didn't properly handle feed(com.wellavio.android.model.database.DBFeedData).\n"
                  + " Expected:\n" + _infoFeed + "\n"
                  + " Found:\n" + _existingFeed);
        }
      }
    }, "585eee102eb9a9275672033a51d31ab6", "d66190ea2828b7058a136cb1b736154a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
            .builder(configuration.context)
            .name(configuration.name)
            .callback(_openHelper)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the feed table is tracked, since it is the single table this database defines.
    return new InvalidationTracker(this, "feed");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and vacuum below
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `feed`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after endTransaction because SQLite refuses VACUUM inside a
      // transaction, and VACUUM is skipped while an outer transaction is still open; the
      // checkpoint cursor is closed at once because only its side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FeedDataDao feedDataDao() {
    // Double-checked locking: once the DAO is set, this path returns it without locking, and the
    // second check under the lock stops two threads from each creating one.
    if (_feedDataDao != null) {
      return _feedDataDao;
    } else {
      synchronized(this) {
        if(_feedDataDao == null) {
          _feedDataDao = new FeedDataDao_Impl(this);
        }
        return _feedDataDao;
      }
    }
  }
}
