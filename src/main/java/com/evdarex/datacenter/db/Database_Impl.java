package com.evdarex.datacenter.db;

import e2.m_2;
import e2.y_2;

import g2.g_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import dao.FriendDao;
import dao.FriendDao_Impl;
import json.JsonParser;
import dao.LoadingService;
import dao.MessageProviderBase;
import dao.MessageRenderer;
import dao.NotifyDao;
import dao.NotifyManager;
import dao.UserDao;
import dao.UserDao_Impl;

/**
 * Each volatile DAO field starts null and is set at most once, under the lock on this object, by
 * its getter.
 */
public final class Database_Impl extends Database {
  public volatile UserDao userDao;

  public volatile FriendDao friendDao;

  public volatile JsonParser conversationDao;

  public volatile NotifyDao notifyDao;

  public volatile MessageProviderBase dressDao;

  // Builds the open helper for schema version 8 with its identity hashes.
  @Override
  public h2.k_2 i(m_2 configuration) {
    // The 8 passed here, the CREATE statements in a, the checks in g and the table list in h()
    // must change together; otherwise g returns false for the first table that differs.
    final y_2 openHelperFactory = new y_2(configuration, new y_2.a_2(8) {
      @Override
      public void a(final h2.j_2 _db) {
        _db.s("CREATE TABLE IF NOT EXISTS `user` (`userId` INTEGER NOT NULL, `nickName` TEXT, `chatNo` TEXT, `portrait` TEXT, `gender` INTEGER NOT NULL, `sign` TEXT, `region` TEXT, `birthday` INTEGER, `job` TEXT, `star` INTEGER, `remark` TEXT, `level` INTEGER NOT NULL, `charmLvl` INTEGER NOT NULL, `isShowMyLevel` INTEGER NOT NULL, `showMedal` INTEGER, `vip` INTEGER, `isCertified` INTEGER NOT NULL, `isCharged` INTEGER NOT NULL, `isRealPerson` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        _db.s("CREATE TABLE IF NOT EXISTS `friend` (`userId` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        _db.s("CREATE TABLE IF NOT EXISTS `blacklist` (`userId` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        _db.s("CREATE TABLE IF NOT EXISTS `conversation` (`conversationId` TEXT NOT NULL, `isVideoTipClosed` INTEGER NOT NULL, PRIMARY KEY(`conversationId`))");
        _db.s("CREATE TABLE IF NOT EXISTS `imgroup` (`groupId` INTEGER NOT NULL, `imId` TEXT, `groupName` TEXT, `groupAvatar` TEXT, PRIMARY KEY(`groupId`))");
        _db.s("CREATE TABLE IF NOT EXISTS `imgrouplist` (`groupId` INTEGER NOT NULL, PRIMARY KEY(`groupId`))");
        _db.s("CREATE TABLE IF NOT EXISTS `channel_friend` (`userId` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        _db.s("CREATE TABLE IF NOT EXISTS `notify` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `type` INTEGER NOT NULL, `data` TEXT, `isRead` INTEGER NOT NULL)");
        _db.s("CREATE TABLE IF NOT EXISTS `interactive` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `type` INTEGER NOT NULL, `userId` INTEGER, `momentId` INTEGER NOT NULL, `interactiveId` INTEGER, `srcId` INTEGER)");
        _db.s("CREATE TABLE IF NOT EXISTS `userDressInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `dressType` INTEGER NOT NULL, `dressId` INTEGER NOT NULL, `dressEndTime` INTEGER NOT NULL)");
        _db.s("CREATE TABLE IF NOT EXISTS `userDressInfoLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `dressType` INTEGER NOT NULL)");
        _db.s("CREATE TABLE IF NOT EXISTS `userExtendInfo` (`userId` INTEGER NOT NULL, `province` TEXT, `city` TEXT, `hometown` TEXT, `attributes` TEXT, `tags` TEXT, PRIMARY KEY(`userId`))");
        // Only the row with id 42 is written, and INSERT OR REPLACE keeps it to one row. The hash
        // stored here is the same string passed as the first hash to y_2 below, so change both
        // together.
        _db.s("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.s("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cecc8179c2052799bfdaccc287820057')");
      }

      @Override
      public void b(final h2.j_2 _db) {
        _db.s("DROP TABLE IF EXISTS `user`");
        _db.s("DROP TABLE IF EXISTS `friend`");
        _db.s("DROP TABLE IF EXISTS `blacklist`");
        _db.s("DROP TABLE IF EXISTS `conversation`");
        _db.s("DROP TABLE IF EXISTS `imgroup`");
        _db.s("DROP TABLE IF EXISTS `imgrouplist`");
        _db.s("DROP TABLE IF EXISTS `channel_friend`");
        _db.s("DROP TABLE IF EXISTS `notify`");
        _db.s("DROP TABLE IF EXISTS `interactive`");
        _db.s("DROP TABLE IF EXISTS `userDressInfo`");
        _db.s("DROP TABLE IF EXISTS `userDressInfoLog`");
        _db.s("DROP TABLE IF EXISTS `userExtendInfo`");
        // h may be null, so every pass over it is guarded. The size is read once before the loop,
        // so entries added while it runs are not visited.
        if (Database_Impl.this.h != null) {
          for (int _i = 0, _size = Database_Impl.this.h.size(); _i < _size; _i++) {
            Database_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(final h2.j_2 _db) {
        if (Database_Impl.this.h != null) {
          for (int _i = 0, _size = Database_Impl.this.h.size(); _i < _size; _i++) {
            Database_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(final h2.j_2 _db) {
        Database_Impl.this.a = _db;
        Database_Impl.this.u(_db);
        if (Database_Impl.this.h != null) {
          for (int _i = 0, _size = Database_Impl.this.h.size(); _i < _size; _i++) {
            Database_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(final h2.j_2 _db) {
      }

      @Override
      public void f(final h2.j_2 _db) {
        g2.c_2.a(_db);
      }

      // Compares every table on disk with the expected schema.
      @Override
      public y_2.b_2 g(final h2.j_2 _db) {
        // The capacity equals the column count, 19 here. Entries are keyed by column name, so a
        // repeated name would replace the earlier entry. The third argument is true exactly for
        // the columns a declares NOT NULL: for example, gender is true, birthday is false. The
        // fourth is 1 only for the PRIMARY KEY column.
        final HashMap<String, g_2.a_2> _columnsUser = new HashMap<String, g_2.a_2>(19);
        _columnsUser.put("userId", new g_2.a_2("userId", "INTEGER", true, 1, null, 1));
        _columnsUser.put("nickName", new g_2.a_2("nickName", "TEXT", false, 0, null, 1));
        _columnsUser.put("chatNo", new g_2.a_2("chatNo", "TEXT", false, 0, null, 1));
        _columnsUser.put("portrait", new g_2.a_2("portrait", "TEXT", false, 0, null, 1));
        _columnsUser.put("gender", new g_2.a_2("gender", "INTEGER", true, 0, null, 1));
        _columnsUser.put("sign", new g_2.a_2("sign", "TEXT", false, 0, null, 1));
        _columnsUser.put("region", new g_2.a_2("region", "TEXT", false, 0, null, 1));
        _columnsUser.put("birthday", new g_2.a_2("birthday", "INTEGER", false, 0, null, 1));
        _columnsUser.put("job", new g_2.a_2("job", "TEXT", false, 0, null, 1));
        _columnsUser.put("star", new g_2.a_2("star", "INTEGER", false, 0, null, 1));
        _columnsUser.put("remark", new g_2.a_2("remark", "TEXT", false, 0, null, 1));
        _columnsUser.put("level", new g_2.a_2("level", "INTEGER", true, 0, null, 1));
        _columnsUser.put("charmLvl", new g_2.a_2("charmLvl", "INTEGER", true, 0, null, 1));
        _columnsUser.put("isShowMyLevel", new g_2.a_2("isShowMyLevel", "INTEGER", true, 0, null, 1));
        _columnsUser.put("showMedal", new g_2.a_2("showMedal", "INTEGER", false, 0, null, 1));
        _columnsUser.put("vip", new g_2.a_2("vip", "INTEGER", false, 0, null, 1));
        _columnsUser.put("isCertified", new g_2.a_2("isCertified", "INTEGER", true, 0, null, 1));
        _columnsUser.put("isCharged", new g_2.a_2("isCharged", "INTEGER", true, 0, null, 1));
        _columnsUser.put("isRealPerson", new g_2.a_2("isRealPerson", "INTEGER", true, 0, null, 1));
        // Both sets stay empty because no table declares a foreign key or an index. Adding either
        // in a needs a matching entry here.
        final HashSet<g_2.b_2> _foreignKeysUser = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesUser = new HashSet<g_2.d_2>(0);
        final g_2 _infoUser = new g_2("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final g_2 _existingUser = g_2.a(_db, "user");
        // Any difference between the description built above and the one read back for "user" ends
        // validation here with false.
        if (!_infoUser.equals(_existingUser)) {
          return new y_2.b_2(false, "user(com.evdarex.datacenter.db.entity.TUser).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // friend, blacklist and channel_friend each hold only a userId key, so a user appears at
        // most once in each.
        final HashMap<String, g_2.a_2> _columnsFriend = new HashMap<String, g_2.a_2>(1);
        _columnsFriend.put("userId", new g_2.a_2("userId", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysFriend = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesFriend = new HashSet<g_2.d_2>(0);
        final g_2 _infoFriend = new g_2("friend", _columnsFriend, _foreignKeysFriend, _indicesFriend);
        final g_2 _existingFriend = g_2.a(_db, "friend");
        if (!_infoFriend.equals(_existingFriend)) {
          return new y_2.b_2(false, "friend(com.evdarex.datacenter.db.entity.TFriend).\n"
                  + " Expected:\n" + _infoFriend + "\n"
                  + " Found:\n" + _existingFriend);
        }
        final HashMap<String, g_2.a_2> _columnsBlacklist = new HashMap<String, g_2.a_2>(1);
        _columnsBlacklist.put("userId", new g_2.a_2("userId", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysBlacklist = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesBlacklist = new HashSet<g_2.d_2>(0);
        final g_2 _infoBlacklist = new g_2("blacklist", _columnsBlacklist, _foreignKeysBlacklist, _indicesBlacklist);
        final g_2 _existingBlacklist = g_2.a(_db, "blacklist");
        if (!_infoBlacklist.equals(_existingBlacklist)) {
          return new y_2.b_2(false, "blacklist(com.evdarex.datacenter.db.entity.TBlacklist).\n"
                  + " Expected:\n" + _infoBlacklist + "\n"
                  + " Found:\n" + _existingBlacklist);
        }
        // conversationId is TEXT and the key, and it is marked not-null here just as in a.
        final HashMap<String, g_2.a_2> _columnsConversation = new HashMap<String, g_2.a_2>(2);
        _columnsConversation.put("conversationId", new g_2.a_2("conversationId", "TEXT", true, 1, null, 1));
        _columnsConversation.put("isVideoTipClosed", new g_2.a_2("isVideoTipClosed", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysConversation = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesConversation = new HashSet<g_2.d_2>(0);
        final g_2 _infoConversation = new g_2("conversation", _columnsConversation, _foreignKeysConversation, _indicesConversation);
        final g_2 _existingConversation = g_2.a(_db, "conversation");
        if (!_infoConversation.equals(_existingConversation)) {
          return new y_2.b_2(false, "conversation(com.evdarex.datacenter.db.entity.TConversation).\n"
                  + " Expected:\n" + _infoConversation + "\n"
                  + " Found:\n" + _existingConversation);
        }
        final HashMap<String, g_2.a_2> _columnsImgroup = new HashMap<String, g_2.a_2>(4);
        _columnsImgroup.put("groupId", new g_2.a_2("groupId", "INTEGER", true, 1, null, 1));
        _columnsImgroup.put("imId", new g_2.a_2("imId", "TEXT", false, 0, null, 1));
        _columnsImgroup.put("groupName", new g_2.a_2("groupName", "TEXT", false, 0, null, 1));
        _columnsImgroup.put("groupAvatar", new g_2.a_2("groupAvatar", "TEXT", false, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysImgroup = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesImgroup = new HashSet<g_2.d_2>(0);
        final g_2 _infoImgroup = new g_2("imgroup", _columnsImgroup, _foreignKeysImgroup, _indicesImgroup);
        final g_2 _existingImgroup = g_2.a(_db, "imgroup");
        if (!_infoImgroup.equals(_existingImgroup)) {
          return new y_2.b_2(false, "imgroup(com.evdarex.datacenter.db.entity.TIMGroup).\n"
                  + " Expected:\n" + _infoImgroup + "\n"
                  + " Found:\n" + _existingImgroup);
        }
        final HashMap<String, g_2.a_2> _columnsImgrouplist = new HashMap<String, g_2.a_2>(1);
        _columnsImgrouplist.put("groupId", new g_2.a_2("groupId", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysImgrouplist = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesImgrouplist = new HashSet<g_2.d_2>(0);
        final g_2 _infoImgrouplist = new g_2("imgrouplist", _columnsImgrouplist, _foreignKeysImgrouplist, _indicesImgrouplist);
        final g_2 _existingImgrouplist = g_2.a(_db, "imgrouplist");
        if (!_infoImgrouplist.equals(_existingImgrouplist)) {
          return new y_2.b_2(false, "imgrouplist(com.evdarex.datacenter.db.entity.TIMGroupList).\n"
                  + " Expected:\n" + _infoImgrouplist + "\n"
                  + " Found:\n" + _existingImgrouplist);
        }
        final HashMap<String, g_2.a_2> _columnsChannelFriend = new HashMap<String, g_2.a_2>(1);
        _columnsChannelFriend.put("userId", new g_2.a_2("userId", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysChannelFriend = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesChannelFriend = new HashSet<g_2.d_2>(0);
        final g_2 _infoChannelFriend = new g_2("channel_friend", _columnsChannelFriend, _foreignKeysChannelFriend, _indicesChannelFriend);
        final g_2 _existingChannelFriend = g_2.a(_db, "channel_friend");
        if (!_infoChannelFriend.equals(_existingChannelFriend)) {
          return new y_2.b_2(false, "channel_friend(com.evdarex.datacenter.db.entity.TChannelFriend).\n"
                  + " Expected:\n" + _infoChannelFriend + "\n"
                  + " Found:\n" + _existingChannelFriend);
        }
        final HashMap<String, g_2.a_2> _columnsNotify = new HashMap<String, g_2.a_2>(5);
        _columnsNotify.put("id", new g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsNotify.put("time", new g_2.a_2("time", "INTEGER", true, 0, null, 1));
        _columnsNotify.put("type", new g_2.a_2("type", "INTEGER", true, 0, null, 1));
        _columnsNotify.put("data", new g_2.a_2("data", "TEXT", false, 0, null, 1));
        _columnsNotify.put("isRead", new g_2.a_2("isRead", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysNotify = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesNotify = new HashSet<g_2.d_2>(0);
        final g_2 _infoNotify = new g_2("notify", _columnsNotify, _foreignKeysNotify, _indicesNotify);
        final g_2 _existingNotify = g_2.a(_db, "notify");
        if (!_infoNotify.equals(_existingNotify)) {
          return new y_2.b_2(false, "notify(com.evdarex.datacenter.db.entity.TNotify).\n"
                  + " Expected:\n" + _infoNotify + "\n"
                  + " Found:\n" + _existingNotify);
        }
        // userId, interactiveId and srcId may be null, but momentId may not; these flags follow
        // the NOT NULL markers in a.
        final HashMap<String, g_2.a_2> _columnsInteractive = new HashMap<String, g_2.a_2>(8);
        _columnsInteractive.put("id", new g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsInteractive.put("time", new g_2.a_2("time", "INTEGER", true, 0, null, 1));
        _columnsInteractive.put("isRead", new g_2.a_2("isRead", "INTEGER", true, 0, null, 1));
        _columnsInteractive.put("type", new g_2.a_2("type", "INTEGER", true, 0, null, 1));
        _columnsInteractive.put("userId", new g_2.a_2("userId", "INTEGER", false, 0, null, 1));
        _columnsInteractive.put("momentId", new g_2.a_2("momentId", "INTEGER", true, 0, null, 1));
        _columnsInteractive.put("interactiveId", new g_2.a_2("interactiveId", "INTEGER", false, 0, null, 1));
        _columnsInteractive.put("srcId", new g_2.a_2("srcId", "INTEGER", false, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysInteractive = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesInteractive = new HashSet<g_2.d_2>(0);
        final g_2 _infoInteractive = new g_2("interactive", _columnsInteractive, _foreignKeysInteractive, _indicesInteractive);
        final g_2 _existingInteractive = g_2.a(_db, "interactive");
        if (!_infoInteractive.equals(_existingInteractive)) {
          return new y_2.b_2(false, "interactive(com.evdarex.datacenter.db.entity.TInteractive).\n"
                  + " Expected:\n" + _infoInteractive + "\n"
                  + " Found:\n" + _existingInteractive);
        }
        // Neither userId nor dressType is a key, so several rows may share a user and dress type.
        // Only id is unique.
        final HashMap<String, g_2.a_2> _columnsUserDressInfo = new HashMap<String, g_2.a_2>(5);
        _columnsUserDressInfo.put("id", new g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsUserDressInfo.put("userId", new g_2.a_2("userId", "INTEGER", true, 0, null, 1));
        _columnsUserDressInfo.put("dressType", new g_2.a_2("dressType", "INTEGER", true, 0, null, 1));
        _columnsUserDressInfo.put("dressId", new g_2.a_2("dressId", "INTEGER", true, 0, null, 1));
        _columnsUserDressInfo.put("dressEndTime", new g_2.a_2("dressEndTime", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysUserDressInfo = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesUserDressInfo = new HashSet<g_2.d_2>(0);
        final g_2 _infoUserDressInfo = new g_2("userDressInfo", _columnsUserDressInfo, _foreignKeysUserDressInfo, _indicesUserDressInfo);
        final g_2 _existingUserDressInfo = g_2.a(_db, "userDressInfo");
        if (!_infoUserDressInfo.equals(_existingUserDressInfo)) {
          return new y_2.b_2(false, "userDressInfo(com.evdarex.datacenter.db.entity.TUserDressInfo).\n"
                  + " Expected:\n" + _infoUserDressInfo + "\n"
                  + " Found:\n" + _existingUserDressInfo);
        }
        final HashMap<String, g_2.a_2> _columnsUserDressInfoLog = new HashMap<String, g_2.a_2>(3);
        _columnsUserDressInfoLog.put("id", new g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsUserDressInfoLog.put("userId", new g_2.a_2("userId", "INTEGER", true, 0, null, 1));
        _columnsUserDressInfoLog.put("dressType", new g_2.a_2("dressType", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysUserDressInfoLog = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesUserDressInfoLog = new HashSet<g_2.d_2>(0);
        final g_2 _infoUserDressInfoLog = new g_2("userDressInfoLog", _columnsUserDressInfoLog, _foreignKeysUserDressInfoLog, _indicesUserDressInfoLog);
        final g_2 _existingUserDressInfoLog = g_2.a(_db, "userDressInfoLog");
        if (!_infoUserDressInfoLog.equals(_existingUserDressInfoLog)) {
          return new y_2.b_2(false, "userDressInfoLog(com.evdarex.datacenter.db.entity.TUserDressInfoLog).\n"
                  + " Expected:\n" + _infoUserDressInfoLog + "\n"
                  + " Found:\n" + _existingUserDressInfoLog);
        }
        final HashMap<String, g_2.a_2> _columnsUserExtendInfo = new HashMap<String, g_2.a_2>(6);
        _columnsUserExtendInfo.put("userId", new g_2.a_2("userId", "INTEGER", true, 1, null, 1));
        _columnsUserExtendInfo.put("province", new g_2.a_2("province", "TEXT", false, 0, null, 1));
        _columnsUserExtendInfo.put("city", new g_2.a_2("city", "TEXT", false, 0, null, 1));
        _columnsUserExtendInfo.put("hometown", new g_2.a_2("hometown", "TEXT", false, 0, null, 1));
        _columnsUserExtendInfo.put("attributes", new g_2.a_2("attributes", "TEXT", false, 0, null, 1));
        _columnsUserExtendInfo.put("tags", new g_2.a_2("tags", "TEXT", false, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysUserExtendInfo = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesUserExtendInfo = new HashSet<g_2.d_2>(0);
        final g_2 _infoUserExtendInfo = new g_2("userExtendInfo", _columnsUserExtendInfo, _foreignKeysUserExtendInfo, _indicesUserExtendInfo);
        final g_2 _existingUserExtendInfo = g_2.a(_db, "userExtendInfo");
        if (!_infoUserExtendInfo.equals(_existingUserExtendInfo)) {
          return new y_2.b_2(false, "userExtendInfo(com.evdarex.datacenter.db.entity.TUserExtendInfo).\n"
                  + " Expected:\n" + _infoUserExtendInfo + "\n"
                  + " Found:\n" + _existingUserExtendInfo);
        }
        // Reached only when all twelve tables matched.
        return new y_2.b_2(true, null);
      }
    }, "cecc8179c2052799bfdaccc287820057", "caec0c1ac60f0afdc8a2df81c7df32b0");
    // openHelperFactory reaches the returned object only through this chain, built with
    // configuration.b and configuration.c and passed to configuration.a.a.
    final h2.k_2.b_2 _sqliteConfig = h2.k_2.b_2.a(configuration.b)
        .c(configuration.c)
        .b(openHelperFactory)
        .a();
    final h2.k_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public androidx.room.c_2 h() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "user","friend","blacklist","conversation","imgroup","imgrouplist","channel_friend","notify","interactive","userDressInfo","userDressInfoLog","userExtendInfo");
  }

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
