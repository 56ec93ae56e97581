/*
 * Stores sixteen SQLite tables that all share one four-column shape: a TEXT primary key `id`, a
 * nullable BLOB `data`, and two NOT NULL INTEGER columns, `expireEndTime` and `timestamp`.
 * createOpenHelper builds a RoomOpenHelper delegate that creates, drops, validates and opens these
 * tables, then passes it to the configured SQLite helper factory. The invalidation tracker watches
 * the same sixteen table names, and clearAllTables empties them in one transaction. Each DAO
 * accessor builds its DAO on first request, passes it this database, and returns that same
 * instance on later calls.
 */
package com.wellavio.android.auto;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Overrides AppDatabase_Room's open-helper, invalidation-tracker, clearing and DAO accessor
 * methods. The same sixteen table names appear in five separate lists: create, drop, validate,
 * track and clear. Adding or renaming a table means updating all five, or one of those paths will
 * silently skip it.
 */
public class AppDatabase_Room_Impl extends AppDatabase_Room {
  /**
   * Each DAO slot starts null and is filled at most once by its accessor. The volatile modifier
   * lets a thread that sees a non-null value on the unlocked fast path also see the DAO fully
   * built.
   */
  private volatile User_RoomDao _userRoomDao;

  private volatile LikeResponse_RoomDao _likeResponseRoomDao;

  private volatile Topic_RoomDao _topicRoomDao;

  private volatile RecommendTopic_RoomDao _recommendTopicRoomDao;

  private volatile RecommentTopicsResponse_RoomDao _recommentTopicsResponseRoomDao;

  private volatile SubscribeTopicResponse_RoomDao _subscribeTopicResponseRoomDao;

  private volatile UserTopicResponse_RoomDao _userTopicResponseRoomDao;

  private volatile ModifyUserResponse_RoomDao _modifyUserResponseRoomDao;

  private volatile CheckUserInfoModifyStatusResponse_RoomDao _checkUserInfoModifyStatusResponseRoomDao;

  private volatile UserProfileResponse_RoomDao _userProfileResponseRoomDao;

  private volatile GetFollowListResponse_RoomDao _getFollowListResponseRoomDao;

  private volatile FollowResponse_RoomDao _followResponseRoomDao;

  private volatile CollectResponse_RoomDao _collectResponseRoomDao;

  private volatile BizCollection_RoomDao _bizCollectionRoomDao;

  private volatile FetchFavoriteResponse_RoomDao _fetchFavoriteResponseRoomDao;

  /**
   * Last of the sixteen cached DAO slots, one per table. A new table needs a slot here, an
   * accessor below, and matching entries in each table list.
   */
  private volatile Person_RoomDao _personRoomDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 passed to Delegate is the schema version this code expects. The two strings after the
    // delegate are the identity hashes RoomOpenHelper compares against room_master_table on open.
    // The first of them must stay identical to the value written in createAllTables, or opening an
    // existing file fails the identity check.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a brand-new database file. IF NOT EXISTS lets the statements run again
        // without error if a table is already present. Because `id` is the primary key, inserting
        // a second row with an existing id conflicts rather than adding a duplicate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LikeResponse` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Topic` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecommendTopic` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecommentTopicsResponse` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SubscribeTopicResponse` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserTopicResponse` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ModifyUserResponse` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CheckUserInfoModifyStatusResponse` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserProfileResponse` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GetFollowListResponse` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FollowResponse` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CollectResponse` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BizCollection` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FetchFavoriteResponse` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Person` (`id` TEXT NOT NULL, `data` BLOB, `expireEndTime` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Room keeps its own bookkeeping table beside the entity tables. It holds a single row
        // that records the schema's identity hash for later opens to check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed primary key always leaves exactly one row. Running this
        // again overwrites the stored hash instead of failing on the key.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1d89b40bef3150f2e96808fde514fab1\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops each entity table but not room_master_table. When createAllTables runs afterwards,
        // it recreates the tables and its INSERT OR REPLACE overwrites the stored hash. IF EXISTS
        // keeps a missing table from aborting the rest of the list.
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        _db.execSQL("DROP TABLE IF EXISTS `LikeResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `Topic`");
        _db.execSQL("DROP TABLE IF EXISTS `RecommendTopic`");
        _db.execSQL("DROP TABLE IF EXISTS `RecommentTopicsResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `SubscribeTopicResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `UserTopicResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `ModifyUserResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `CheckUserInfoModifyStatusResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `UserProfileResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `GetFollowListResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `FollowResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `CollectResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `BizCollection`");
        _db.execSQL("DROP TABLE IF EXISTS `FetchFavoriteResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `Person`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no database callbacks were registered, so the null check avoids
        // a NullPointerException. Registered callbacks run in list order after the tables have
        // been created.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Storing the opened connection first means base-class operations that use mDatabase work
        // inside the callbacks that follow.
        mDatabase = _db;
        // Sets up change tracking on this connection before any user callback runs. A callback
        // that writes data is then already visible to observers.
        internalInitInvalidationTracker(_db);
        // User onOpen callbacks run last, after the connection and tracker are ready, on every
        // open and not just on creation.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Describes the expected User table column by column. After migrations run, RoomOpenHelper
        // calls this method to confirm the upgraded file matches the schema this code reads. The
        // map is sized for exactly the four columns added below.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(4);
        // TableInfo.Column takes name, declared type, NOT NULL flag, and position in the primary
        // key. The 1 here makes `id` the first and only key column; the 0 on the other columns
        // means they are not part of the key.
        _columnsUser.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        // `data` is the only column allowed to be null, which matches the BLOB column created
        // without NOT NULL in createAllTables.
        _columnsUser.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsUser.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsUser.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // These tables have no foreign keys and no indices, so both expected sets are empty. An
        // index added by a migration would make the comparison below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        // Reads the table's actual columns, keys and indices from the open file. If the table does
        // not exist at all, the result cannot equal the expected description.
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        // Compares the expected and found descriptions field by field. For example, if a migration
        // left `data` declared as TEXT instead of BLOB, the column maps differ and this branch
        // throws.
        if (! _infoUser.equals(_existingUser)) {
          // Throwing aborts the open, and the message prints both descriptions so the differing
          // column is easy to spot. The table checks run in a fixed order, so the first mismatch
          // stops validation and later tables are never checked.
          throw new IllegalStateException("Migration didn't properly handle User(com.wellavio.android.auto.User_Room).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // LikeResponse gets the same four-column check. This block runs only if User has already
        // passed.
        final HashMap<String, TableInfo.Column> _columnsLikeResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsLikeResponse.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsLikeResponse.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsLikeResponse.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsLikeResponse.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLikeResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLikeResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLikeResponse = new TableInfo("LikeResponse", _columnsLikeResponse, _foreignKeysLikeResponse, _indicesLikeResponse);
        final TableInfo _existingLikeResponse = TableInfo.read(_db, "LikeResponse");
        if (! _infoLikeResponse.equals(_existingLikeResponse)) {
          throw new IllegalStateException("Migration didn't properly handle LikeResponse(com.wellavio.android.auto.LikeResponse_Room).\n"
                  + " Expected:\n" + _infoLikeResponse + "\n"
                  + " Found:\n" + _existingLikeResponse);
        }
        // Topic is checked against the same expected shape. A table that a migration forgot to
        // create fails here, because reading a missing table yields a description with no columns.
        final HashMap<String, TableInfo.Column> _columnsTopic = new HashMap<String, TableInfo.Column>(4);
        _columnsTopic.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTopic.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsTopic.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsTopic.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTopic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTopic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTopic = new TableInfo("Topic", _columnsTopic, _foreignKeysTopic, _indicesTopic);
        final TableInfo _existingTopic = TableInfo.read(_db, "Topic");
        if (! _infoTopic.equals(_existingTopic)) {
          throw new IllegalStateException("Migration didn't properly handle Topic(com.wellavio.android.auto.Topic_Room).\n"
                  + " Expected:\n" + _infoTopic + "\n"
                  + " Found:\n" + _existingTopic);
        }
        // RecommendTopic check. The expected map is rebuilt per table instead of shared, so each
        // TableInfo carries its own table name for the error message.
        final HashMap<String, TableInfo.Column> _columnsRecommendTopic = new HashMap<String, TableInfo.Column>(4);
        _columnsRecommendTopic.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsRecommendTopic.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsRecommendTopic.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsRecommendTopic.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecommendTopic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecommendTopic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecommendTopic = new TableInfo("RecommendTopic", _columnsRecommendTopic, _foreignKeysRecommendTopic, _indicesRecommendTopic);
        final TableInfo _existingRecommendTopic = TableInfo.read(_db, "RecommendTopic");
        if (! _infoRecommendTopic.equals(_existingRecommendTopic)) {
          throw new IllegalStateException("Migration didn't properly handle RecommendTopic(com.wellavio.android.auto.RecommendTopic_Room).\n"
                  + " Expected:\n" + _infoRecommendTopic + "\n"
                  + " Found:\n" + _existingRecommendTopic);
        }
        // RecommentTopicsResponse is spelled exactly as in createAllTables. A spelling difference
        // between the two places would make read look up a table that does not exist, and
        // validation would fail.
        final HashMap<String, TableInfo.Column> _columnsRecommentTopicsResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsRecommentTopicsResponse.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsRecommentTopicsResponse.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsRecommentTopicsResponse.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsRecommentTopicsResponse.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecommentTopicsResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecommentTopicsResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecommentTopicsResponse = new TableInfo("RecommentTopicsResponse", _columnsRecommentTopicsResponse, _foreignKeysRecommentTopicsResponse, _indicesRecommentTopicsResponse);
        final TableInfo _existingRecommentTopicsResponse = TableInfo.read(_db, "RecommentTopicsResponse");
        if (! _infoRecommentTopicsResponse.equals(_existingRecommentTopicsResponse)) {
          throw new IllegalStateException("Migration didn't properly handle RecommentTopicsResponse(com.wellavio.android.auto.RecommentTopicsResponse_Room).\n"
                  + " Expected:\n" + _infoRecommentTopicsResponse + "\n"
                  + " Found:\n" + _existingRecommentTopicsResponse);
        }
        // SubscribeTopicResponse check, with the same columns, nullability and primary-key
        // position as the tables above.
        final HashMap<String, TableInfo.Column> _columnsSubscribeTopicResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsSubscribeTopicResponse.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsSubscribeTopicResponse.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsSubscribeTopicResponse.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsSubscribeTopicResponse.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubscribeTopicResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubscribeTopicResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubscribeTopicResponse = new TableInfo("SubscribeTopicResponse", _columnsSubscribeTopicResponse, _foreignKeysSubscribeTopicResponse, _indicesSubscribeTopicResponse);
        final TableInfo _existingSubscribeTopicResponse = TableInfo.read(_db, "SubscribeTopicResponse");
        if (! _infoSubscribeTopicResponse.equals(_existingSubscribeTopicResponse)) {
          throw new IllegalStateException("Migration didn't properly handle SubscribeTopicResponse(com.wellavio.android.auto.SubscribeTopicResponse_Room).\n"
                  + " Expected:\n" + _infoSubscribeTopicResponse + "\n"
                  + " Found:\n" + _existingSubscribeTopicResponse);
        }
        // UserTopicResponse check. The error message names both the table and the entity class
        // mapped onto it.
        final HashMap<String, TableInfo.Column> _columnsUserTopicResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsUserTopicResponse.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsUserTopicResponse.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsUserTopicResponse.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsUserTopicResponse.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserTopicResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserTopicResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserTopicResponse = new TableInfo("UserTopicResponse", _columnsUserTopicResponse, _foreignKeysUserTopicResponse, _indicesUserTopicResponse);
        final TableInfo _existingUserTopicResponse = TableInfo.read(_db, "UserTopicResponse");
        if (! _infoUserTopicResponse.equals(_existingUserTopicResponse)) {
          throw new IllegalStateException("Migration didn't properly handle UserTopicResponse(com.wellavio.android.auto.UserTopicResponse_Room).\n"
                  + " Expected:\n" + _infoUserTopicResponse + "\n"
                  + " Found:\n" + _existingUserTopicResponse);
        }
        // ModifyUserResponse check. A migration that added an extra column to this table would
        // fail here, because the found column map would have five entries instead of four.
        final HashMap<String, TableInfo.Column> _columnsModifyUserResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsModifyUserResponse.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsModifyUserResponse.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsModifyUserResponse.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsModifyUserResponse.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModifyUserResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModifyUserResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoModifyUserResponse = new TableInfo("ModifyUserResponse", _columnsModifyUserResponse, _foreignKeysModifyUserResponse, _indicesModifyUserResponse);
        final TableInfo _existingModifyUserResponse = TableInfo.read(_db, "ModifyUserResponse");
        if (! _infoModifyUserResponse.equals(_existingModifyUserResponse)) {
          throw new IllegalStateException("Migration didn't properly handle ModifyUserResponse(com.wellavio.android.auto.ModifyUserResponse_Room).\n"
                  + " Expected:\n" + _infoModifyUserResponse + "\n"
                  + " Found:\n" + _existingModifyUserResponse);
        }
        // CheckUserInfoModifyStatusResponse check, following the same sequence as the blocks
        // above: build the expected description, read the actual one, compare, and throw on a
        // mismatch.
        final HashMap<String, TableInfo.Column> _columnsCheckUserInfoModifyStatusResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsCheckUserInfoModifyStatusResponse.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsCheckUserInfoModifyStatusResponse.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsCheckUserInfoModifyStatusResponse.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsCheckUserInfoModifyStatusResponse.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCheckUserInfoModifyStatusResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCheckUserInfoModifyStatusResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCheckUserInfoModifyStatusResponse = new TableInfo("CheckUserInfoModifyStatusResponse", _columnsCheckUserInfoModifyStatusResponse, _foreignKeysCheckUserInfoModifyStatusResponse, _indicesCheckUserInfoModifyStatusResponse);
        final TableInfo _existingCheckUserInfoModifyStatusResponse = TableInfo.read(_db, "CheckUserInfoModifyStatusResponse");
        if (! _infoCheckUserInfoModifyStatusResponse.equals(_existingCheckUserInfoModifyStatusResponse)) {
          throw new IllegalStateException("Migration didn't properly handle CheckUserInfoModifyStatusResponse(com.wellavio.android.auto.CheckUserInfoModifyStatusResponse_Room).\n"
                  + " Expected:\n" + _infoCheckUserInfoModifyStatusResponse + "\n"
                  + " Found:\n" + _existingCheckUserInfoModifyStatusResponse);
        }
        // UserProfileResponse check. Its `timestamp` and `expireEndTime` must both be INTEGER NOT
        // NULL here, just as in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsUserProfileResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsUserProfileResponse.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsUserProfileResponse.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsUserProfileResponse.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsUserProfileResponse.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserProfileResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserProfileResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserProfileResponse = new TableInfo("UserProfileResponse", _columnsUserProfileResponse, _foreignKeysUserProfileResponse, _indicesUserProfileResponse);
        final TableInfo _existingUserProfileResponse = TableInfo.read(_db, "UserProfileResponse");
        if (! _infoUserProfileResponse.equals(_existingUserProfileResponse)) {
          throw new IllegalStateException("Migration didn't properly handle UserProfileResponse(com.wellavio.android.auto.UserProfileResponse_Room).\n"
                  + " Expected:\n" + _infoUserProfileResponse + "\n"
                  + " Found:\n" + _existingUserProfileResponse);
        }
        // GetFollowListResponse check. A nullable `expireEndTime` left by a migration would fail,
        // since the expected column has notNull set to true.
        final HashMap<String, TableInfo.Column> _columnsGetFollowListResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsGetFollowListResponse.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsGetFollowListResponse.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsGetFollowListResponse.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsGetFollowListResponse.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGetFollowListResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGetFollowListResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGetFollowListResponse = new TableInfo("GetFollowListResponse", _columnsGetFollowListResponse, _foreignKeysGetFollowListResponse, _indicesGetFollowListResponse);
        final TableInfo _existingGetFollowListResponse = TableInfo.read(_db, "GetFollowListResponse");
        if (! _infoGetFollowListResponse.equals(_existingGetFollowListResponse)) {
          throw new IllegalStateException("Migration didn't properly handle GetFollowListResponse(com.wellavio.android.auto.GetFollowListResponse_Room).\n"
                  + " Expected:\n" + _infoGetFollowListResponse + "\n"
                  + " Found:\n" + _existingGetFollowListResponse);
        }
        // FollowResponse check, reached only after every table above it has matched.
        final HashMap<String, TableInfo.Column> _columnsFollowResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsFollowResponse.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsFollowResponse.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsFollowResponse.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsFollowResponse.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFollowResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFollowResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFollowResponse = new TableInfo("FollowResponse", _columnsFollowResponse, _foreignKeysFollowResponse, _indicesFollowResponse);
        final TableInfo _existingFollowResponse = TableInfo.read(_db, "FollowResponse");
        if (! _infoFollowResponse.equals(_existingFollowResponse)) {
          throw new IllegalStateException("Migration didn't properly handle FollowResponse(com.wellavio.android.auto.FollowResponse_Room).\n"
                  + " Expected:\n" + _infoFollowResponse + "\n"
                  + " Found:\n" + _existingFollowResponse);
        }
        // CollectResponse check. Its expected shape is the same as every other table's; only the
        // name and the entity class in the error message differ.
        final HashMap<String, TableInfo.Column> _columnsCollectResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsCollectResponse.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsCollectResponse.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsCollectResponse.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsCollectResponse.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollectResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollectResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCollectResponse = new TableInfo("CollectResponse", _columnsCollectResponse, _foreignKeysCollectResponse, _indicesCollectResponse);
        final TableInfo _existingCollectResponse = TableInfo.read(_db, "CollectResponse");
        if (! _infoCollectResponse.equals(_existingCollectResponse)) {
          throw new IllegalStateException("Migration didn't properly handle CollectResponse(com.wellavio.android.auto.CollectResponse_Room).\n"
                  + " Expected:\n" + _infoCollectResponse + "\n"
                  + " Found:\n" + _existingCollectResponse);
        }
        // BizCollection check, identical in structure to the previous blocks.
        final HashMap<String, TableInfo.Column> _columnsBizCollection = new HashMap<String, TableInfo.Column>(4);
        _columnsBizCollection.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsBizCollection.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsBizCollection.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsBizCollection.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBizCollection = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBizCollection = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBizCollection = new TableInfo("BizCollection", _columnsBizCollection, _foreignKeysBizCollection, _indicesBizCollection);
        final TableInfo _existingBizCollection = TableInfo.read(_db, "BizCollection");
        if (! _infoBizCollection.equals(_existingBizCollection)) {
          throw new IllegalStateException("Migration didn't properly handle BizCollection(com.wellavio.android.auto.BizCollection_Room).\n"
                  + " Expected:\n" + _infoBizCollection + "\n"
                  + " Found:\n" + _existingBizCollection);
        }
        // FetchFavoriteResponse check. Changing any column here means changing the matching CREATE
        // statement too, or new installs and migrated installs would disagree.
        final HashMap<String, TableInfo.Column> _columnsFetchFavoriteResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsFetchFavoriteResponse.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsFetchFavoriteResponse.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsFetchFavoriteResponse.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsFetchFavoriteResponse.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFetchFavoriteResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFetchFavoriteResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFetchFavoriteResponse = new TableInfo("FetchFavoriteResponse", _columnsFetchFavoriteResponse, _foreignKeysFetchFavoriteResponse, _indicesFetchFavoriteResponse);
        final TableInfo _existingFetchFavoriteResponse = TableInfo.read(_db, "FetchFavoriteResponse");
        if (! _infoFetchFavoriteResponse.equals(_existingFetchFavoriteResponse)) {
          throw new IllegalStateException("Migration didn't properly handle FetchFavoriteResponse(com.wellavio.android.auto.FetchFavoriteResponse_Room).\n"
                  + " Expected:\n" + _infoFetchFavoriteResponse + "\n"
                  + " Found:\n" + _existingFetchFavoriteResponse);
        }
        // Person is the final table checked. If it matches, the method returns normally and the
        // open continues.
        final HashMap<String, TableInfo.Column> _columnsPerson = new HashMap<String, TableInfo.Column>(4);
        _columnsPerson.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsPerson.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsPerson.put("expireEndTime", new TableInfo.Column("expireEndTime", "INTEGER", true, 0));
        _columnsPerson.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPerson = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPerson = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPerson = new TableInfo("Person", _columnsPerson, _foreignKeysPerson, _indicesPerson);
        final TableInfo _existingPerson = TableInfo.read(_db, "Person");
        if (! _infoPerson.equals(_existingPerson)) {
          throw new IllegalStateException("Migration didn't properly handle Person(com.wellavio.android.auto.Person_Room).\n"
                  + " Expected:\n" + _infoPerson + "\n"
                  + " Found:\n" + _existingPerson);
        }
      }
    }, "1d89b40bef3150f2e96808fde514fab1", "ed3391e3d17ca363a5e5d8d3f72206d3");
    // Wraps the delegate-backed callback in the configuration that the SQLite helper factory
    // needs. configuration.name chooses the database file, and the factory controls how it is
    // opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory returns the helper but does not open the file yet. The callbacks above run
    // later, when a readable or writable database is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the tables named here are observed for changes, so writes to a table left off this list
    // would never notify listeners. The list matches the sixteen tables created above.
    return new InvalidationTracker(this, "User","LikeResponse","Topic","RecommendTopic","RecommentTopicsResponse","SubscribeTopicResponse","UserTopicResponse","ModifyUserResponse","CheckUserInfoModifyStatusResponse","UserProfileResponse","GetFollowListResponse","FollowResponse","CollectResponse","BizCollection","FetchFavoriteResponse","Person");
  }

  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, because deleting every row and the VACUUM below
    // both block on disk I/O.
    super.assertNotMainThread();
    // Fetching the writable database may open the file for the first time, which runs the create
    // or migrate callbacks before any rows are deleted.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through the RoomDatabase wrappers instead of calling _db directly, so
      // Room's invalidation tracker takes part and can notify observers once the deletions commit.
      super.beginTransaction();
      // DELETE removes rows but keeps each table and its schema, so validation and the DAOs keep
      // working afterwards. If any statement throws, the transaction is never marked successful
      // and every deletion is rolled back.
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `LikeResponse`");
      _db.execSQL("DELETE FROM `Topic`");
      _db.execSQL("DELETE FROM `RecommendTopic`");
      _db.execSQL("DELETE FROM `RecommentTopicsResponse`");
      _db.execSQL("DELETE FROM `SubscribeTopicResponse`");
      _db.execSQL("DELETE FROM `UserTopicResponse`");
      _db.execSQL("DELETE FROM `ModifyUserResponse`");
      _db.execSQL("DELETE FROM `CheckUserInfoModifyStatusResponse`");
      _db.execSQL("DELETE FROM `UserProfileResponse`");
      _db.execSQL("DELETE FROM `GetFollowListResponse`");
      _db.execSQL("DELETE FROM `FollowResponse`");
      _db.execSQL("DELETE FROM `CollectResponse`");
      _db.execSQL("DELETE FROM `BizCollection`");
      _db.execSQL("DELETE FROM `FetchFavoriteResponse`");
      _db.execSQL("DELETE FROM `Person`");
      // Reached only after all sixteen deletes succeed. Ending the transaction without this mark
      // would roll back the deletions made so far.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally, so the transaction is closed even when a delete throws. It
      // commits or rolls back depending on whether setTransactionSuccessful was reached.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // A transaction opened by the caller is still active after the endTransaction above, because
      // that call closes only the transaction begun here, and SQLite will not run VACUUM inside a
      // transaction.
      if (!_db.inTransaction()) {
        // VACUUM runs only when _db.inTransaction() returns false. Otherwise the rows are gone but the file
        // keeps its size.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public User_RoomDao roomDao_User() {
    // Fast path with no lock. Once the volatile field is set, every later call returns the cached
    // DAO without synchronizing.
    if (_userRoomDao != null) {
      return _userRoomDao;
    } else {
      // The lock and the second null check keep to one DAO instance when several threads race past
      // the first check together. Only the first thread to enter builds it.
      synchronized(this) {
        if(_userRoomDao == null) {
          // The DAO receives this database, and all sixteen DAOs share the same open helper and
          // invalidation tracker.
          _userRoomDao = new User_RoomDao_Impl(this);
        }
        return _userRoomDao;
      }
    }
  }

  @Override
  public LikeResponse_RoomDao roomDao_LikeResponse() {
    // Uses the same double-checked pattern as roomDao_User, caching a single LikeResponse DAO for
    // the life of this database object.
    if (_likeResponseRoomDao != null) {
      return _likeResponseRoomDao;
    } else {
      synchronized(this) {
        if(_likeResponseRoomDao == null) {
          _likeResponseRoomDao = new LikeResponse_RoomDao_Impl(this);
        }
        return _likeResponseRoomDao;
      }
    }
  }

  @Override
  public Topic_RoomDao roomDao_Topic() {
    // Topic DAO accessor. A concurrent first call blocks on this database's monitor, which every
    // accessor shares, until construction finishes.
    if (_topicRoomDao != null) {
      return _topicRoomDao;
    } else {
      synchronized(this) {
        if(_topicRoomDao == null) {
          _topicRoomDao = new Topic_RoomDao_Impl(this);
        }
        return _topicRoomDao;
      }
    }
  }

  @Override
  public RecommendTopic_RoomDao roomDao_RecommendTopic() {
    // The RecommendTopic DAO is created on first use only, so tables whose DAOs are never
    // requested cost no DAO object.
    if (_recommendTopicRoomDao != null) {
      return _recommendTopicRoomDao;
    } else {
      synchronized(this) {
        if(_recommendTopicRoomDao == null) {
          _recommendTopicRoomDao = new RecommendTopic_RoomDao_Impl(this);
        }
        return _recommendTopicRoomDao;
      }
    }
  }

  @Override
  public RecommentTopicsResponse_RoomDao roomDao_RecommentTopicsResponse() {
    // RecommentTopicsResponse accessor. Its name matches the table spelling used in every table
    // list above.
    if (_recommentTopicsResponseRoomDao != null) {
      return _recommentTopicsResponseRoomDao;
    } else {
      synchronized(this) {
        if(_recommentTopicsResponseRoomDao == null) {
          _recommentTopicsResponseRoomDao = new RecommentTopicsResponse_RoomDao_Impl(this);
        }
        return _recommentTopicsResponseRoomDao;
      }
    }
  }

  @Override
  public SubscribeTopicResponse_RoomDao roomDao_SubscribeTopicResponse() {
    // SubscribeTopicResponse accessor, built once and reused on every later call.
    if (_subscribeTopicResponseRoomDao != null) {
      return _subscribeTopicResponseRoomDao;
    } else {
      synchronized(this) {
        if(_subscribeTopicResponseRoomDao == null) {
          _subscribeTopicResponseRoomDao = new SubscribeTopicResponse_RoomDao_Impl(this);
        }
        return _subscribeTopicResponseRoomDao;
      }
    }
  }

  @Override
  public UserTopicResponse_RoomDao roomDao_UserTopicResponse() {
    // UserTopicResponse accessor. It returns inside the synchronized block, so the value returned
    // is the one seen under the lock.
    if (_userTopicResponseRoomDao != null) {
      return _userTopicResponseRoomDao;
    } else {
      synchronized(this) {
        if(_userTopicResponseRoomDao == null) {
          _userTopicResponseRoomDao = new UserTopicResponse_RoomDao_Impl(this);
        }
        return _userTopicResponseRoomDao;
      }
    }
  }

  @Override
  public ModifyUserResponse_RoomDao roomDao_ModifyUserResponse() {
    // ModifyUserResponse accessor, using the same lazy, locked construction as the others.
    if (_modifyUserResponseRoomDao != null) {
      return _modifyUserResponseRoomDao;
    } else {
      synchronized(this) {
        if(_modifyUserResponseRoomDao == null) {
          _modifyUserResponseRoomDao = new ModifyUserResponse_RoomDao_Impl(this);
        }
        return _modifyUserResponseRoomDao;
      }
    }
  }

  @Override
  public CheckUserInfoModifyStatusResponse_RoomDao roomDao_CheckUserInfoModifyStatusResponse() {
    // CheckUserInfoModifyStatusResponse accessor, built once per database instance.
    if (_checkUserInfoModifyStatusResponseRoomDao != null) {
      return _checkUserInfoModifyStatusResponseRoomDao;
    } else {
      synchronized(this) {
        if(_checkUserInfoModifyStatusResponseRoomDao == null) {
          _checkUserInfoModifyStatusResponseRoomDao = new CheckUserInfoModifyStatusResponse_RoomDao_Impl(this);
        }
        return _checkUserInfoModifyStatusResponseRoomDao;
      }
    }
  }

  @Override
  public UserProfileResponse_RoomDao roomDao_UserProfileResponse() {
    // UserProfileResponse accessor. After the first call, later calls see the non-null field and
    // skip the lock.
    if (_userProfileResponseRoomDao != null) {
      return _userProfileResponseRoomDao;
    } else {
      synchronized(this) {
        if(_userProfileResponseRoomDao == null) {
          _userProfileResponseRoomDao = new UserProfileResponse_RoomDao_Impl(this);
        }
        return _userProfileResponseRoomDao;
      }
    }
  }

  @Override
  public GetFollowListResponse_RoomDao roomDao_GetFollowListResponse() {
    // GetFollowListResponse accessor, using the same double-checked construction.
    if (_getFollowListResponseRoomDao != null) {
      return _getFollowListResponseRoomDao;
    } else {
      synchronized(this) {
        if(_getFollowListResponseRoomDao == null) {
          _getFollowListResponseRoomDao = new GetFollowListResponse_RoomDao_Impl(this);
        }
        return _getFollowListResponseRoomDao;
      }
    }
  }

  @Override
  public FollowResponse_RoomDao roomDao_FollowResponse() {
    // FollowResponse accessor. The DAO it returns works against the same connection that
    // clearAllTables empties.
    if (_followResponseRoomDao != null) {
      return _followResponseRoomDao;
    } else {
      synchronized(this) {
        if(_followResponseRoomDao == null) {
          _followResponseRoomDao = new FollowResponse_RoomDao_Impl(this);
        }
        return _followResponseRoomDao;
      }
    }
  }

  @Override
  public CollectResponse_RoomDao roomDao_CollectResponse() {
    // CollectResponse accessor, built lazily and cached in its volatile slot.
    if (_collectResponseRoomDao != null) {
      return _collectResponseRoomDao;
    } else {
      synchronized(this) {
        if(_collectResponseRoomDao == null) {
          _collectResponseRoomDao = new CollectResponse_RoomDao_Impl(this);
        }
        return _collectResponseRoomDao;
      }
    }
  }

  @Override
  public BizCollection_RoomDao roomDao_BizCollection() {
    // BizCollection accessor. It follows the same pattern: unlocked check, then locked check and
    // build.
    if (_bizCollectionRoomDao != null) {
      return _bizCollectionRoomDao;
    } else {
      synchronized(this) {
        if(_bizCollectionRoomDao == null) {
          _bizCollectionRoomDao = new BizCollection_RoomDao_Impl(this);
        }
        return _bizCollectionRoomDao;
      }
    }
  }

  @Override
  public FetchFavoriteResponse_RoomDao roomDao_FetchFavoriteResponse() {
    // FetchFavoriteResponse accessor, holding one instance for as long as this database object
    // exists.
    if (_fetchFavoriteResponseRoomDao != null) {
      return _fetchFavoriteResponseRoomDao;
    } else {
      synchronized(this) {
        if(_fetchFavoriteResponseRoomDao == null) {
          _fetchFavoriteResponseRoomDao = new FetchFavoriteResponse_RoomDao_Impl(this);
        }
        return _fetchFavoriteResponseRoomDao;
      }
    }
  }

  @Override
  public Person_RoomDao roomDao_Person() {
    // Person accessor, the last of the sixteen. A new table's accessor would follow this same
    // double-checked shape with its own volatile slot.
    if (_personRoomDao != null) {
      return _personRoomDao;
    } else {
      synchronized(this) {
        if(_personRoomDao == null) {
          _personRoomDao = new Person_RoomDao_Impl(this);
        }
        return _personRoomDao;
      }
    }
  }
}
