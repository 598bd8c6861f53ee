/*
 * Implements NotifyDao for the notify table on top of UserDao_Impl, inheriting its database field,
 * user queries and bind helpers. Most queries filter by a caller-given list of types. typedSql
 * expands that list into an IN clause with one placeholder each, bindTypes fills those
 * placeholders from index 1, and typedQuery adds any trailing long arguments after them. Reads go
 * through readNotifies or readCount, which close the cursor and release the query afterwards.
 * Writes go through update, which runs the built statement in its own transaction.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdarex.datacenter.db.entity.TNotify;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of NotifyDao, the one Database_Impl creates. The user queries come
 * from UserDao_Impl.
 */
public final class LoadingService extends UserDao_Impl implements NotifyDao {
  /**
   * Compiles the notify insert once and binds a TNotify's five fields by position.
   */
  public final EntityInsertionAdapter<TNotify> __insertionAdapterOfTNotify;

  public LoadingService(RoomDatabase __db) {
    // The superclass sets __db and builds the user insertion adapter, so the user methods work on
    // the same database as the notify ones.
    super(__db);
    this.__insertionAdapterOfTNotify = new EntityInsertionAdapter<TNotify>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite can assign the row id of an integer
        // primary key. A conflict aborts the statement and throws.
        return "INSERT OR ABORT INTO `notify` (`id`,`time`,`type`,`data`,`isRead`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TNotify value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTime());
        stmt.bindLong(3, value.getType());
        bindString(stmt, 4, value.getData());
        stmt.bindLong(5, value.getIsRead() ? 1 : 0);
      }
    };
  }

  @Override
  public long insert(TNotify notify) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. A throw here skips setTransactionSuccessful, so the insert rolls
      // back.
      long _result = __insertionAdapterOfTNotify.insertAndReturnId(notify);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Builds "head (?,?,...) tail" and binds the types first, then the extra long values.
   */
  private static RoomSQLiteQuery typedQuery(String head, List<Integer> types, String tail, long... extra) {
    // The argument count covers the IN placeholders plus the extras. For types [1, 2] and extras
    // 500 and 20 it is 4, with 1 and 2 at indexes 1 and 2 and 500 and 20 at indexes 3 and 4.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(typedSql(head, types, tail), types.size() + extra.length);
    int _argIndex = bindTypes(_statement, types);
    for (long _value : extra) {
      // Extras continue from the index bindTypes returns, so they always follow the types in
      // argument order.
      _statement.bindLong(_argIndex++, _value);
    }
    return _statement;
  }

  /** "head (?,?,...) tail", a placeholder for each type. */
  private static String typedSql(String head, List<Integer> types, String tail) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(head);
    // An empty types list yields "IN ()", which SQLite accepts and which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, types.size());
    _stringBuilder.append(tail);
    return _stringBuilder.toString();
  }

  /** Binds the types from the first argument on; returns the index of the next argument. */
  private static int bindTypes(SupportSQLiteProgram program, List<Integer> types) {
    int _argIndex = 1;
    for (Integer _item : types) {
      if (_item == null) {
        // A null element binds NULL, which an IN comparison never matches.
        program.bindNull(_argIndex);
      } else {
        program.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    return _argIndex;
  }

  @Override
  public TNotify queryLatest(List<Integer> types) {
    // Ordered by id descending with LIMIT 1, so the single row is the highest id among the types;
    // the result is null when none match.
    List<TNotify> _list = readNotifies(typedQuery("SELECT * FROM notify WHERE type IN (", types, ") ORDER BY id DESC LIMIT 1"));
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public int countUnread(List<Integer> types) {
    // Deletes rather than counts: every notify of these types is removed, and the number of
    // deleted rows is returned.
    return update("DELETE FROM notify WHERE type IN (", types, ")");
  }

  @Override
  public List<TNotify> queryPage(List<Integer> types, long beforeId, int size) {
    // For beforeId 500 and size 20, returns up to 20 rows of the types with an id below 500,
    // highest id first. Passing the last row's id fetches the next page. The int size widens to
    // long in the varargs.
    return readNotifies(typedQuery("SELECT * FROM notify WHERE type IN (", types, ") AND id < ? ORDER BY id DESC LIMIT ?", beforeId, size));
  }

  @Override
  public int countAll(List<Integer> types) {
    // Marks the unread rows of these types as read and returns how many changed, so a second call
    // in a row returns 0.
    return update("UPDATE notify SET isRead = 1 WHERE isRead = 0 AND type IN (", types, ")");
  }

  @Override
  public int countUnreadSystem(List<Integer> types) {
    // Counts only unread rows whose type is in the list.
    return readCount(typedQuery("SELECT COUNT(*) FROM notify WHERE isRead = 0 AND type IN (", types, ")"));
  }

  /**
   * Runs "head (?,?,...) tail", a delete or update with the types bound, in a transaction;
   * returns how many rows it changed.
   */
  private int update(String head, List<Integer> types, String tail) {
    __db.assertNotSuspendingTransaction();
    // The statement text depends on the list size, so it is compiled on the database for each
    // call. It is bound before the transaction begins.
    final SupportSQLiteStatement _stmt = __db.compileStatement(typedSql(head, types, tail));
    bindTypes(_stmt, types);
    __db.beginTransaction();
    try {
      // Returns the rows changed by the delete or update. A throw leaves the transaction unmarked,
      // so endTransaction rolls it back.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  private int readCount(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) gives one row; an empty cursor falls back to 0.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private List<TNotify> readNotifies(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name once per query and throw if missing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final List<TNotify> _result = new ArrayList<TNotify>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TNotify _item = new TNotify();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setData(_cursor.getString(_cursorIndexOfData));
        // isRead is stored as 0 or 1, and any nonzero value reads as true.
        _item.setIsRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
