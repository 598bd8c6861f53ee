/*
 * Implements the abstract Room database. It describes twelve tables for an SQLite file at schema
 * version 8, checks an existing file against that description, tracks the same twelve tables for
 * change notifications, empties them on request, and hands out one lazily built data access object
 * per getter. createOpenHelper wraps a RoomOpenHelper.Delegate whose createAllTables,
 * dropAllTables, onValidateSchema and open callbacks RoomOpenHelper runs as the file is created,
 * migrated or opened. onOpen stores the connection in the base class's mDatabase and starts the
 * invalidation tracker before any registered callback runs. The five DAO fields are shared across
 * threads, and their getters fill each one at most once, under a lock on this object.
 */
package com.evdarex.datacenter.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import dao.FriendDao;
import dao.FriendDao_Impl;
import dao.JsonParser;
import dao.LoadingService;
import dao.MessageProviderBase;
import dao.MessageRenderer;
import dao.NotifyDao;
import dao.NotifyManager;
import dao.UserDao;
import dao.UserDao_Impl;

/**
 * Holds one cached instance per DAO getter, plus the delegate logic that reads and writes the base
 * class's mCallbacks and mDatabase.
 */
public final class Database_Impl extends Database {
  /**
   * Null until the first getUserDao call. Volatile lets the unlocked first check in the getter see
   * a fully built object published by another thread, which the double-checked pattern depends on.
   */
  public volatile UserDao userDao;

  /**
   * Null until the first getFriendDao call, which stores a FriendDao_Impl here.
   */
  public volatile FriendDao friendDao;

  /**
   * Null until the first getConversationDao call, which stores a NotifyManager here.
   */
  public volatile JsonParser conversationDao;

  /**
   * Null until the first getNotifyDao call, which stores a LoadingService here.
   */
  public volatile NotifyDao notifyDao;

  /**
   * Null until the first getDressDao call, which stores a MessageRenderer here.
   */
  public volatile MessageProviderBase dressDao;

  // Builds the open helper for schema version 8 with its identity hashes.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 8 passed here, the CREATE statements in createAllTables, the checks in onValidateSchema
    // and the table list in createInvalidationTracker() must change together; otherwise
    // onValidateSchema returns false for the first table that differs.
    final RoomOpenHelper openHelperFactory = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      // Builds every table for a file that lacks them. IF NOT EXISTS turns each statement into a
      // no-op for a table already present, so running it again does not fail.
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // Has 19 columns, of which eight are NOT NULL: userId, gender, level, charmLvl,
        // isShowMyLevel, isCertified, isCharged and isRealPerson. These eight are exactly the ones
        // flagged true in onValidateSchema. userId is the only key, so each user has at most one
        // row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userId` INTEGER NOT NULL, `nickName` TEXT, `chatNo` TEXT, `portrait` TEXT, `gender` INTEGER NOT NULL, `sign` TEXT, `region` TEXT, `birthday` INTEGER, `job` TEXT, `star` INTEGER, `remark` TEXT, `level` INTEGER NOT NULL, `charmLvl` INTEGER NOT NULL, `isShowMyLevel` INTEGER NOT NULL, `showMedal` INTEGER, `vip` INTEGER, `isCertified` INTEGER NOT NULL, `isCharged` INTEGER NOT NULL, `isRealPerson` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // Holds only a userId key, so the presence of a row is the whole record, and a userId can
        // appear at most once; blacklist and channel_friend below follow the same shape.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `friend` (`userId` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `blacklist` (`userId` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // The key here is TEXT and NOT NULL, so every row needs a conversationId string;
        // isVideoTipClosed is the only other column and may not be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `conversation` (`conversationId` TEXT NOT NULL, `isVideoTipClosed` INTEGER NOT NULL, PRIMARY KEY(`conversationId`))");
        // groupId is the key, and imId, groupName and groupAvatar may each be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `imgroup` (`groupId` INTEGER NOT NULL, `imId` TEXT, `groupName` TEXT, `groupAvatar` TEXT, PRIMARY KEY(`groupId`))");
        // Holds only groupId keys, one row per id; no foreign key ties it to imgroup, so a groupId
        // may exist here without a matching imgroup row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `imgrouplist` (`groupId` INTEGER NOT NULL, PRIMARY KEY(`groupId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channel_friend` (`userId` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // SQLite assigns id with AUTOINCREMENT, which never reuses the id of a deleted row.
        // clearAllTables deletes rows but leaves that counter alone, so ids keep rising after a
        // clear. data is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notify` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `type` INTEGER NOT NULL, `data` TEXT, `isRead` INTEGER NOT NULL)");
        // momentId is NOT NULL, so every row needs one, while userId, interactiveId and srcId may
        // be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `interactive` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `type` INTEGER NOT NULL, `userId` INTEGER, `momentId` INTEGER NOT NULL, `interactiveId` INTEGER, `srcId` INTEGER)");
        // Each row has its own id, and no unique rule covers userId, dressType or dressId, so the
        // same pair of userId and dressType can appear in several rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `userDressInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `dressType` INTEGER NOT NULL, `dressId` INTEGER NOT NULL, `dressEndTime` INTEGER NOT NULL)");
        // Has the same autoincrement key as userDressInfo but only userId and dressType, with
        // nothing unique across them, so repeated pairs are allowed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `userDressInfoLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `dressType` INTEGER NOT NULL)");
        // Keyed by userId like user, so there is at most one row per user. No foreign key links it
        // to user, and all five text columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `userExtendInfo` (`userId` INTEGER NOT NULL, `province` TEXT, `city` TEXT, `hometown` TEXT, `attributes` TEXT, `tags` TEXT, PRIMARY KEY(`userId`))");
        // Only the row with id 42 is written, and INSERT OR REPLACE keeps it to one row. The hash
        // stored here is the same string passed as the first hash to RoomOpenHelper below, so change both
        // together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cecc8179c2052799bfdaccc287820057')");
      }

      // Drops the twelve data tables but leaves room_master_table, then tells each callback that a
      // destructive migration happened. RoomOpenHelper calls createAllTables after this to rebuild
      // the empty schema.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `friend`");
        _db.execSQL("DROP TABLE IF EXISTS `blacklist`");
        _db.execSQL("DROP TABLE IF EXISTS `conversation`");
        _db.execSQL("DROP TABLE IF EXISTS `imgroup`");
        _db.execSQL("DROP TABLE IF EXISTS `imgrouplist`");
        _db.execSQL("DROP TABLE IF EXISTS `channel_friend`");
        _db.execSQL("DROP TABLE IF EXISTS `notify`");
        _db.execSQL("DROP TABLE IF EXISTS `interactive`");
        _db.execSQL("DROP TABLE IF EXISTS `userDressInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `userDressInfoLog`");
        _db.execSQL("DROP TABLE IF EXISTS `userExtendInfo`");
        // mCallbacks may be null, so every pass over it is guarded. The size is read once before the loop,
        // so entries added while it runs are not visited.
        if (Database_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = Database_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Database_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only the registered callbacks. The tables come from createAllTables, which
      // RoomOpenHelper calls before this, so callbacks already see the full schema.
      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        if (Database_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = Database_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Database_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // The order matters. mDatabase is set first, so the tracker and the callbacks that follow
      // both work on this open connection.
      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        Database_Impl.this.mDatabase = _db;
        // Attaches change tracking to this connection, covering the tables named in
        // createInvalidationTracker.
        Database_Impl.this.internalInitInvalidationTracker(_db);
        if (Database_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = Database_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Database_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Left empty: createAllTables declares no FTS tables, so no sync triggers need to be rebuilt
      // after a migration.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers found in the file before migrations run, so a migration
        // step does not trip over them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares every table on disk with the expected schema.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // The capacity equals the column count, 19 here. Entries are keyed by column name, so a
        // repeated name would replace the earlier entry. The third argument is true exactly for
        // the columns createAllTables declares NOT NULL: for example, gender is true, birthday is false. The
        // fourth is 1 only for the PRIMARY KEY column.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(19);
        // The null fifth argument means no DEFAULT value is expected, which matches
        // createAllTables, where no column has one. A key position of 1 marks userId as the sole
        // key column.
        _columnsUser.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, 1));
        _columnsUser.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0, null, 1));
        _columnsUser.put("chatNo", new TableInfo.Column("chatNo", "TEXT", false, 0, null, 1));
        _columnsUser.put("portrait", new TableInfo.Column("portrait", "TEXT", false, 0, null, 1));
        _columnsUser.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, 1));
        _columnsUser.put("sign", new TableInfo.Column("sign", "TEXT", false, 0, null, 1));
        _columnsUser.put("region", new TableInfo.Column("region", "TEXT", false, 0, null, 1));
        _columnsUser.put("birthday", new TableInfo.Column("birthday", "INTEGER", false, 0, null, 1));
        _columnsUser.put("job", new TableInfo.Column("job", "TEXT", false, 0, null, 1));
        _columnsUser.put("star", new TableInfo.Column("star", "INTEGER", false, 0, null, 1));
        _columnsUser.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, 1));
        _columnsUser.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, 1));
        _columnsUser.put("charmLvl", new TableInfo.Column("charmLvl", "INTEGER", true, 0, null, 1));
        _columnsUser.put("isShowMyLevel", new TableInfo.Column("isShowMyLevel", "INTEGER", true, 0, null, 1));
        _columnsUser.put("showMedal", new TableInfo.Column("showMedal", "INTEGER", false, 0, null, 1));
        _columnsUser.put("vip", new TableInfo.Column("vip", "INTEGER", false, 0, null, 1));
        _columnsUser.put("isCertified", new TableInfo.Column("isCertified", "INTEGER", true, 0, null, 1));
        _columnsUser.put("isCharged", new TableInfo.Column("isCharged", "INTEGER", true, 0, null, 1));
        _columnsUser.put("isRealPerson", new TableInfo.Column("isRealPerson", "INTEGER", true, 0, null, 1));
        // Both sets are empty because the CREATE statement declares no foreign keys or indices.
        // Adding one in SQL without adding it here makes the equality check below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // Reads the table as it exists in the opened file, so the comparison is against disk and
        // not against the CREATE text.
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        // Returns at the first mismatch, so the tables after it go unchecked and the message names
        // only one table.
        if (!_infoUser.equals(_existingUser)) {
          // The message is the table name, the entity class in parentheses, then the expected and
          // found descriptions, for example "user(com.evdarex.datacenter.db.entity.TUser).\n
          // Expected:\n…". RoomOpenHelper reports this text when validation fails.
          return new RoomOpenHelper.ValidationResult(false, "user(com.evdarex.datacenter.db.entity.TUser).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // friend, blacklist, channel_friend and imgrouplist each expect a single INTEGER key
        // column at position 1 and nothing else. A column added to any of them in SQL must also be
        // added to its map.
        final HashMap<String, TableInfo.Column> _columnsFriend = new HashMap<String, TableInfo.Column>(1);
        _columnsFriend.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFriend = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFriend = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFriend = new TableInfo("friend", _columnsFriend, _foreignKeysFriend, _indicesFriend);
        final TableInfo _existingFriend = TableInfo.read(_db, "friend");
        if (!_infoFriend.equals(_existingFriend)) {
          return new RoomOpenHelper.ValidationResult(false, "friend(com.evdarex.datacenter.db.entity.TFriend).\n"
                  + " Expected:\n" + _infoFriend + "\n"
                  + " Found:\n" + _existingFriend);
        }
        final HashMap<String, TableInfo.Column> _columnsBlacklist = new HashMap<String, TableInfo.Column>(1);
        _columnsBlacklist.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlacklist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlacklist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlacklist = new TableInfo("blacklist", _columnsBlacklist, _foreignKeysBlacklist, _indicesBlacklist);
        final TableInfo _existingBlacklist = TableInfo.read(_db, "blacklist");
        if (!_infoBlacklist.equals(_existingBlacklist)) {
          return new RoomOpenHelper.ValidationResult(false, "blacklist(com.evdarex.datacenter.db.entity.TBlacklist).\n"
                  + " Expected:\n" + _infoBlacklist + "\n"
                  + " Found:\n" + _existingBlacklist);
        }
        final HashMap<String, TableInfo.Column> _columnsConversation = new HashMap<String, TableInfo.Column>(2);
        // This key is TEXT, not INTEGER, so the declared type here has to stay "TEXT" to equal
        // what TableInfo.read reports.
        _columnsConversation.put("conversationId", new TableInfo.Column("conversationId", "TEXT", true, 1, null, 1));
        _columnsConversation.put("isVideoTipClosed", new TableInfo.Column("isVideoTipClosed", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConversation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConversation = new TableInfo("conversation", _columnsConversation, _foreignKeysConversation, _indicesConversation);
        final TableInfo _existingConversation = TableInfo.read(_db, "conversation");
        if (!_infoConversation.equals(_existingConversation)) {
          return new RoomOpenHelper.ValidationResult(false, "conversation(com.evdarex.datacenter.db.entity.TConversation).\n"
                  + " Expected:\n" + _infoConversation + "\n"
                  + " Found:\n" + _existingConversation);
        }
        // The capacity is 4 for groupId plus three nullable text columns, and only groupId is
        // marked true.
        final HashMap<String, TableInfo.Column> _columnsImgroup = new HashMap<String, TableInfo.Column>(4);
        _columnsImgroup.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, 1));
        _columnsImgroup.put("imId", new TableInfo.Column("imId", "TEXT", false, 0, null, 1));
        _columnsImgroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
        _columnsImgroup.put("groupAvatar", new TableInfo.Column("groupAvatar", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImgroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImgroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImgroup = new TableInfo("imgroup", _columnsImgroup, _foreignKeysImgroup, _indicesImgroup);
        final TableInfo _existingImgroup = TableInfo.read(_db, "imgroup");
        if (!_infoImgroup.equals(_existingImgroup)) {
          return new RoomOpenHelper.ValidationResult(false, "imgroup(com.evdarex.datacenter.db.entity.TIMGroup).\n"
                  + " Expected:\n" + _infoImgroup + "\n"
                  + " Found:\n" + _existingImgroup);
        }
        final HashMap<String, TableInfo.Column> _columnsImgrouplist = new HashMap<String, TableInfo.Column>(1);
        _columnsImgrouplist.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImgrouplist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImgrouplist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImgrouplist = new TableInfo("imgrouplist", _columnsImgrouplist, _foreignKeysImgrouplist, _indicesImgrouplist);
        final TableInfo _existingImgrouplist = TableInfo.read(_db, "imgrouplist");
        if (!_infoImgrouplist.equals(_existingImgrouplist)) {
          return new RoomOpenHelper.ValidationResult(false, "imgrouplist(com.evdarex.datacenter.db.entity.TIMGroupList).\n"
                  + " Expected:\n" + _infoImgrouplist + "\n"
                  + " Found:\n" + _existingImgrouplist);
        }
        final HashMap<String, TableInfo.Column> _columnsChannelFriend = new HashMap<String, TableInfo.Column>(1);
        _columnsChannelFriend.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannelFriend = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannelFriend = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannelFriend = new TableInfo("channel_friend", _columnsChannelFriend, _foreignKeysChannelFriend, _indicesChannelFriend);
        final TableInfo _existingChannelFriend = TableInfo.read(_db, "channel_friend");
        if (!_infoChannelFriend.equals(_existingChannelFriend)) {
          return new RoomOpenHelper.ValidationResult(false, "channel_friend(com.evdarex.datacenter.db.entity.TChannelFriend).\n"
                  + " Expected:\n" + _infoChannelFriend + "\n"
                  + " Found:\n" + _existingChannelFriend);
        }
        final HashMap<String, TableInfo.Column> _columnsNotify = new HashMap<String, TableInfo.Column>(5);
        // AUTOINCREMENT is not part of this description; id is only expected to be an INTEGER key
        // at position 1, so dropping AUTOINCREMENT from the SQL would still pass here.
        _columnsNotify.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsNotify.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsNotify.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsNotify.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsNotify.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotify = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotify = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotify = new TableInfo("notify", _columnsNotify, _foreignKeysNotify, _indicesNotify);
        final TableInfo _existingNotify = TableInfo.read(_db, "notify");
        if (!_infoNotify.equals(_existingNotify)) {
          return new RoomOpenHelper.ValidationResult(false, "notify(com.evdarex.datacenter.db.entity.TNotify).\n"
                  + " Expected:\n" + _infoNotify + "\n"
                  + " Found:\n" + _existingNotify);
        }
        // There are eight columns. userId, interactiveId and srcId are false because
        // createAllTables omits NOT NULL for them, and momentId is true.
        final HashMap<String, TableInfo.Column> _columnsInteractive = new HashMap<String, TableInfo.Column>(8);
        _columnsInteractive.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsInteractive.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsInteractive.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, 1));
        _columnsInteractive.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsInteractive.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0, null, 1));
        _columnsInteractive.put("momentId", new TableInfo.Column("momentId", "INTEGER", true, 0, null, 1));
        _columnsInteractive.put("interactiveId", new TableInfo.Column("interactiveId", "INTEGER", false, 0, null, 1));
        _columnsInteractive.put("srcId", new TableInfo.Column("srcId", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInteractive = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInteractive = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInteractive = new TableInfo("interactive", _columnsInteractive, _foreignKeysInteractive, _indicesInteractive);
        final TableInfo _existingInteractive = TableInfo.read(_db, "interactive");
        if (!_infoInteractive.equals(_existingInteractive)) {
          return new RoomOpenHelper.ValidationResult(false, "interactive(com.evdarex.datacenter.db.entity.TInteractive).\n"
                  + " Expected:\n" + _infoInteractive + "\n"
                  + " Found:\n" + _existingInteractive);
        }
        // Every column of userDressInfo is NOT NULL in createAllTables, so all five entries are
        // true and only id has a key position.
        final HashMap<String, TableInfo.Column> _columnsUserDressInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsUserDressInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsUserDressInfo.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, 1));
        _columnsUserDressInfo.put("dressType", new TableInfo.Column("dressType", "INTEGER", true, 0, null, 1));
        _columnsUserDressInfo.put("dressId", new TableInfo.Column("dressId", "INTEGER", true, 0, null, 1));
        _columnsUserDressInfo.put("dressEndTime", new TableInfo.Column("dressEndTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserDressInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserDressInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserDressInfo = new TableInfo("userDressInfo", _columnsUserDressInfo, _foreignKeysUserDressInfo, _indicesUserDressInfo);
        final TableInfo _existingUserDressInfo = TableInfo.read(_db, "userDressInfo");
        if (!_infoUserDressInfo.equals(_existingUserDressInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "userDressInfo(com.evdarex.datacenter.db.entity.TUserDressInfo).\n"
                  + " Expected:\n" + _infoUserDressInfo + "\n"
                  + " Found:\n" + _existingUserDressInfo);
        }
        // All three columns are true for not null, with id as the sole key.
        final HashMap<String, TableInfo.Column> _columnsUserDressInfoLog = new HashMap<String, TableInfo.Column>(3);
        _columnsUserDressInfoLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsUserDressInfoLog.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, 1));
        _columnsUserDressInfoLog.put("dressType", new TableInfo.Column("dressType", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserDressInfoLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserDressInfoLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserDressInfoLog = new TableInfo("userDressInfoLog", _columnsUserDressInfoLog, _foreignKeysUserDressInfoLog, _indicesUserDressInfoLog);
        final TableInfo _existingUserDressInfoLog = TableInfo.read(_db, "userDressInfoLog");
        if (!_infoUserDressInfoLog.equals(_existingUserDressInfoLog)) {
          return new RoomOpenHelper.ValidationResult(false, "userDressInfoLog(com.evdarex.datacenter.db.entity.TUserDressInfoLog).\n"
                  + " Expected:\n" + _infoUserDressInfoLog + "\n"
                  + " Found:\n" + _existingUserDressInfoLog);
        }
        // userId is the key and the five text columns are false, matching their nullable
        // declarations.
        final HashMap<String, TableInfo.Column> _columnsUserExtendInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsUserExtendInfo.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, 1));
        _columnsUserExtendInfo.put("province", new TableInfo.Column("province", "TEXT", false, 0, null, 1));
        _columnsUserExtendInfo.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, 1));
        _columnsUserExtendInfo.put("hometown", new TableInfo.Column("hometown", "TEXT", false, 0, null, 1));
        _columnsUserExtendInfo.put("attributes", new TableInfo.Column("attributes", "TEXT", false, 0, null, 1));
        _columnsUserExtendInfo.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserExtendInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserExtendInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserExtendInfo = new TableInfo("userExtendInfo", _columnsUserExtendInfo, _foreignKeysUserExtendInfo, _indicesUserExtendInfo);
        final TableInfo _existingUserExtendInfo = TableInfo.read(_db, "userExtendInfo");
        if (!_infoUserExtendInfo.equals(_existingUserExtendInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "userExtendInfo(com.evdarex.datacenter.db.entity.TUserExtendInfo).\n"
                  + " Expected:\n" + _infoUserExtendInfo + "\n"
                  + " Found:\n" + _existingUserExtendInfo);
        }
        // Reached only when all twelve tables matched, so the open can continue without an error
        // message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cecc8179c2052799bfdaccc287820057", "caec0c1ac60f0afdc8a2df81c7df32b0");
    // openHelperFactory reaches the returned object only through this chain, built with
    // configuration.context and configuration.name and passed to its sqliteOpenHelperFactory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(openHelperFactory)
        .build();
    // The factory comes from the configuration, so the caller decides which SQLite helper
    // implementation opens the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Both maps are empty because the schema has no FTS shadow tables or views. The twelve names
   * must match createAllTables, since a table left out would not notify observers of changes.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","friend","blacklist","conversation","imgroup","imgrouplist","channel_friend","notify","interactive","userDressInfo","userDressInfoLog","userExtendInfo");
  }

  // Empties the twelve tables in one transaction; the schema and room_master_table stay.
  @Override
  public void clearAllTables() {
    // Rejects a call from the main thread through the base class's check, because the twelve
    // DELETEs block.
    super.assertNotMainThread();
    // Getting the writable database may first run creation, migration or validation through the
    // helper from createOpenHelper.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is opened on the RoomDatabase rather than on _db, so the base class can
      // keep its change tracking in step with the deletes.
      super.beginTransaction();
      // The delete order does not matter, because no table declares a foreign key on another.
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `friend`");
      _db.execSQL("DELETE FROM `blacklist`");
      _db.execSQL("DELETE FROM `conversation`");
      _db.execSQL("DELETE FROM `imgroup`");
      _db.execSQL("DELETE FROM `imgrouplist`");
      _db.execSQL("DELETE FROM `channel_friend`");
      _db.execSQL("DELETE FROM `notify`");
      _db.execSQL("DELETE FROM `interactive`");
      _db.execSQL("DELETE FROM `userDressInfo`");
      _db.execSQL("DELETE FROM `userDressInfoLog`");
      _db.execSQL("DELETE FROM `userExtendInfo`");
      // Without this mark, endTransaction rolls back every DELETE. If any statement throws, the
      // mark is skipped and all twelve tables keep their rows.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded, closing the transaction that the try opened.
      super.endTransaction();
    }
  }

  /**
   * The unlocked read serves every call after the first. The second null check under the lock
   * keeps two racing threads from each building a UserDao_Impl, so all callers share one instance.
   */
  @Override
  public UserDao getUserDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new UserDao_Impl(this);
        }
        return userDao;
      }
    }
  }

  /**
   * Follows the same double-checked pattern, building FriendDao_Impl once. All five getters lock
   * on this object, so a slow first construction in one delays the first call of the others.
   */
  @Override
  public FriendDao getFriendDao() {
    if (friendDao != null) {
      return friendDao;
    } else {
      synchronized(this) {
        if(friendDao == null) {
          friendDao = new FriendDao_Impl(this);
        }
        return friendDao;
      }
    }
  }

  /**
   * Builds a NotifyManager once and returns it as the JsonParser this getter declares.
   */
  @Override
  public JsonParser getConversationDao() {
    if (conversationDao != null) {
      return conversationDao;
    } else {
      synchronized(this) {
        if(conversationDao == null) {
          conversationDao = new NotifyManager(this);
        }
        return conversationDao;
      }
    }
  }

  /**
   * Builds a LoadingService once and returns it as the NotifyDao.
   */
  @Override
  public NotifyDao getNotifyDao() {
    if (notifyDao != null) {
      return notifyDao;
    } else {
      synchronized(this) {
        if(notifyDao == null) {
          notifyDao = new LoadingService(this);
        }
        return notifyDao;
      }
    }
  }

  /**
   * Builds a MessageRenderer once and returns it as the MessageProviderBase; later calls skip the
   * lock through the volatile read.
   */
  @Override
  public MessageProviderBase getDressDao() {
    if (dressDao != null) {
      return dressDao;
    } else {
      synchronized(this) {
        if(dressDao == null) {
          dressDao = new MessageRenderer(this);
        }
        return dressDao;
      }
    }
  }
}
