/*
 * Stores and reads user profiles in the user table and supplies the null-aware bind helpers that
 * the other DAOs here call. An insertion adapter built in the constructor writes users with OR
 * REPLACE, inside one transaction per batch. Both lookups, by one id or by a list of ids, build a
 * pooled query and hand it to readUsers. readUsers maps each row to a TUser, then closes the
 * cursor and releases the query. The class is not final because LoadingService extends it and
 * reuses __db.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of UserDao. NotifyDao's implementation extends it, since callers reach
 * the user queries through the notify DAO as well.
 */
public class UserDao_Impl implements UserDao {
  /**
   * Database shared with LoadingService, which inherits it.
   */
  public final RoomDatabase __db;

  /**
   * Binds the nineteen user columns by position; the bind indexes must match the column order in
   * createQuery.
   */
  public final EntityInsertionAdapter<TUser> __insertionAdapterOfTUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTUser = new EntityInsertionAdapter<TUser>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes saving a user whose key is already stored overwrite that row, so
        // repeated saves of one user leave one row.
        return "INSERT OR REPLACE INTO `user` (`userId`,`nickName`,`chatNo`,`portrait`,`gender`,`sign`,`region`,`birthday`,`job`,`star`,`remark`,`level`,`charmLvl`,`isShowMyLevel`,`showMedal`,`vip`,`isCertified`,`isCharged`,`isRealPerson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TUser value) {
        stmt.bindLong(1, value.getUserId());
        // Nullable text goes through bindString so a Java null is stored as SQL NULL.
        bindString(stmt, 2, value.getNickName());
        bindString(stmt, 3, value.getChatNo());
        bindString(stmt, 4, value.getPortrait());
        stmt.bindLong(5, value.getGender());
        bindString(stmt, 6, value.getSign());
        bindString(stmt, 7, value.getRegion());
        bindLong(stmt, 8, value.getBirthday());
        bindString(stmt, 9, value.getJob());
        // Nullable Integer fields are widened to Long for bindLong, and null stays null. readUsers
        // turns them back into Integer with getInt.
        bindLong(stmt, 10, value.getStar() == null ? null : (long) value.getStar());
        bindString(stmt, 11, value.getRemark());
        stmt.bindLong(12, value.getLevel());
        stmt.bindLong(13, value.getCharmLvl());
        // Booleans are stored as 1 or 0 and read back as true for any nonzero value.
        stmt.bindLong(14, value.getIsShowMyLevel() ? 1 : 0);
        bindLong(stmt, 15, value.getShowMedal() == null ? null : (long) value.getShowMedal());
        bindLong(stmt, 16, value.getVip() == null ? null : (long) value.getVip());
        stmt.bindLong(17, value.getIsCertified() ? 1 : 0);
        stmt.bindLong(18, value.getIsCharged() ? 1 : 0);
        stmt.bindLong(19, value.getIsRealPerson() ? 1 : 0);
      }
    };
  }

  /**
   * Package-level helper also used by FriendDao_Impl, NotifyManager, MessageRenderer and
   * LoadingService. It binds SQL NULL for a null value and the string otherwise.
   */
  static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Same null rule for nullable Long values; checking first means a null Long is never unboxed.
   */
  static void bindLong(SupportSQLiteStatement stmt, int index, Long value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  @Override
  public List<Long> insertAll(List<TUser> users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All users are written in one transaction, so one failing row rolls back the batch. The
      // returned ids follow list order.
      List<Long> _result = __insertionAdapterOfTUser.insertAndReturnIdsList(users);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TUser queryByUserId(long userId) {
    // There is one argument, the id, so the pooled query is acquired with a count of 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE userId = ?", 1);
    _statement.bindLong(1, userId);
    List<TUser> _list = readUsers(_statement);
    // Returns the first matching row, or null when no user has this id.
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public List<TUser> queryByUserIds(List<Long> userIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM user WHERE userId IN (");
    final int _inputSize = userIds.size();
    // One placeholder per id. For ids [7, 9] the SQL becomes "SELECT * FROM user WHERE userId IN
    // (?,?)", with 7 and 9 bound at indexes 1 and 2. An empty list gives "IN ()", which matches
    // nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    for (Long _item : userIds) {
      if (_item == null) {
        // A null id binds NULL, which never matches. Missing ids are left out of the result, and
        // duplicate ids still give one row each.
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    return readUsers(_statement);
  }

  private List<TUser> readUsers(RoomSQLiteQuery _statement) {
    // Callers hand over a query they acquired, and this method releases it in finally, so they
    // must not reuse it afterwards.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once and throw if the table lacks one.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfChatNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chatNo");
      final int _cursorIndexOfPortrait = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfSign = CursorUtil.getColumnIndexOrThrow(_cursor, "sign");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "job");
      final int _cursorIndexOfStar = CursorUtil.getColumnIndexOrThrow(_cursor, "star");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfCharmLvl = CursorUtil.getColumnIndexOrThrow(_cursor, "charmLvl");
      final int _cursorIndexOfIsShowMyLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowMyLevel");
      final int _cursorIndexOfShowMedal = CursorUtil.getColumnIndexOrThrow(_cursor, "showMedal");
      final int _cursorIndexOfVip = CursorUtil.getColumnIndexOrThrow(_cursor, "vip");
      final int _cursorIndexOfIsCertified = CursorUtil.getColumnIndexOrThrow(_cursor, "isCertified");
      final int _cursorIndexOfIsCharged = CursorUtil.getColumnIndexOrThrow(_cursor, "isCharged");
      final int _cursorIndexOfIsRealPerson = CursorUtil.getColumnIndexOrThrow(_cursor, "isRealPerson");
      final List<TUser> _result = new ArrayList<TUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TUser _item = new TUser();
        _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _item.setChatNo(_cursor.getString(_cursorIndexOfChatNo));
        _item.setPortrait(_cursor.getString(_cursorIndexOfPortrait));
        _item.setGender(_cursor.getInt(_cursorIndexOfGender));
        _item.setSign(_cursor.getString(_cursorIndexOfSign));
        _item.setRegion(_cursor.getString(_cursorIndexOfRegion));
        // The nullable columns birthday, star, showMedal and vip are checked with isNull, so SQL
        // NULL stays null instead of reading as 0.
        _item.setBirthday(_cursor.isNull(_cursorIndexOfBirthday) ? null : _cursor.getLong(_cursorIndexOfBirthday));
        _item.setJob(_cursor.getString(_cursorIndexOfJob));
        _item.setStar(_cursor.isNull(_cursorIndexOfStar) ? null : _cursor.getInt(_cursorIndexOfStar));
        _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _item.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _item.setCharmLvl(_cursor.getInt(_cursorIndexOfCharmLvl));
        _item.setIsShowMyLevel(_cursor.getInt(_cursorIndexOfIsShowMyLevel) != 0);
        _item.setShowMedal(_cursor.isNull(_cursorIndexOfShowMedal) ? null : _cursor.getInt(_cursorIndexOfShowMedal));
        _item.setVip(_cursor.isNull(_cursorIndexOfVip) ? null : _cursor.getInt(_cursorIndexOfVip));
        _item.setIsCertified(_cursor.getInt(_cursorIndexOfIsCertified) != 0);
        _item.setIsCharged(_cursor.getInt(_cursorIndexOfIsCharged) != 0);
        _item.setIsRealPerson(_cursor.getInt(_cursorIndexOfIsRealPerson) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released after the cursor closes, in finally, so a mapping error still
      // returns the pooled query.
      _statement.release();
    }
  }
}
