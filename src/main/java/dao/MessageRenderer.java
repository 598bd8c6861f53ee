/*
 * Saves and loads users' extended profiles in the userExtendInfo table. Gson turns the attributes
 * array and the tags list into JSON text on the way in and back on the way out. insertAll writes
 * through the insertion adapter built in the constructor, inside one transaction. queryByUserIds
 * expands its id list into an IN clause, reads the matching rows and decodes the JSON columns.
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

import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of the dress DAO (MessageProviderBase) that Database_Impl creates. The
 * attributes and tags columns hold JSON arrays.
 */
public final class MessageRenderer implements MessageProviderBase {
  public final RoomDatabase __db;

  /**
   * Binds a profile's six columns by position. OR REPLACE means a profile whose key already exists
   * overwrites the stored row.
   */
  public final EntityInsertionAdapter<TUserExtendInfo> __insertionAdapterOfTUserExtendInfo;

  public MessageRenderer(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTUserExtendInfo = new EntityInsertionAdapter<TUserExtendInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `userExtendInfo` (`userId`,`province`,`city`,`hometown`,`attributes`,`tags`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TUserExtendInfo value) {
        stmt.bindLong(1, value.getUserId());
        UserDao_Impl.bindString(stmt, 2, value.getProvince());
        UserDao_Impl.bindString(stmt, 3, value.getCity());
        UserDao_Impl.bindString(stmt, 4, value.getHometown());
        // A null attributes or tags value stays SQL NULL instead of becoming the JSON text null,
        // which matches the null check on read.
        UserDao_Impl.bindString(stmt, 5, value.getAttributes() == null ? null : new Gson().toJson(value.getAttributes()));
        UserDao_Impl.bindString(stmt, 6, value.getTags() == null ? null : new Gson().toJson(value.getTags()));
      }
    };
  }

  @Override
  public List<Long> insertAll(List<TUserExtendInfo> extendInfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All profiles go in one transaction, so a failure on any of them rolls back the whole list.
      // The ids come back in list order.
      List<Long> _result = __insertionAdapterOfTUserExtendInfo.insertAndReturnIdsList(extendInfos);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TUserExtendInfo> queryByUserIds(List<Long> userIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM userExtendInfo WHERE userId IN (");
    final int _inputSize = userIds.size();
    // One placeholder per id; an empty list gives "IN ()", which matches nothing in SQLite.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    // The pooled query needs an argument count equal to the number of ids bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    for (Long _item : userIds) {
      if (_item == null) {
        // A null id binds NULL, which never matches in an IN list. Ids with no stored row are
        // simply absent, and repeated ids still yield each row once.
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "province");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfHometown = CursorUtil.getColumnIndexOrThrow(_cursor, "hometown");
      final int _cursorIndexOfAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "attributes");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final List<TUserExtendInfo> _result = new ArrayList<TUserExtendInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TUserExtendInfo _item = new TUserExtendInfo();
        _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        _item.setProvince(_cursor.getString(_cursorIndexOfProvince));
        _item.setCity(_cursor.getString(_cursorIndexOfCity));
        _item.setHometown(_cursor.getString(_cursorIndexOfHometown));
        final String _attributes = _cursor.getString(_cursorIndexOfAttributes);
        // attributes is decoded as long[], so Gson throws on stored text that is not a JSON array
        // of numbers.
        _item.setAttributes(_attributes == null ? null : new Gson().fromJson(_attributes, long[].class));
        final String _tags = _cursor.getString(_cursorIndexOfTags);
        // The anonymous TypeToken subclass keeps the List<String> element type that erasure would
        // otherwise lose, so tags come back as strings.
        _item.setTags(_tags == null ? null : new Gson().<List<String>>fromJson(_tags, new TypeToken<List<String>>() { }.getType()));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor and the query are given back in finally, even when decoding throws.
      _statement.release();
    }
  }
}
