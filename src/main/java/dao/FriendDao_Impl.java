/*
 * Stores and reads moment interactions in the interactive table through Room, implementing
 * FriendDao over one RoomDatabase. The constructor prepares an insertion adapter and two shared
 * statements once. Each public method then runs a single statement, and writes are wrapped in a
 * transaction that commits only when the statement returns without throwing. Reads borrow a pooled
 * RoomSQLiteQuery and close the cursor and release the query in a finally block, so a failed read
 * still gives both back.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdarex.datacenter.db.entity.TInteractive;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of FriendDao.
 */
public final class FriendDao_Impl implements FriendDao {
  /**
   * The database every statement and transaction here runs on; the adapter and shared statements
   * are bound to it at construction.
   */
  public final RoomDatabase __db;

  /**
   * Compiles the insert once and binds a TInteractive's eight fields by position, so the column
   * order in createQuery and the bind indexes must stay in step.
   */
  public final EntityInsertionAdapter<TInteractive> __insertionAdapterOfTInteractive;

  /**
   * Reused compiled statement for markAllRead; acquire and release must pair so the next caller
   * can reuse it.
   */
  public final SharedSQLiteStatement __preparedStmtOfMarkAllRead;

  public final SharedSQLiteStatement __preparedStmtOfResetUnread;

  public FriendDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTInteractive = new EntityInsertionAdapter<TInteractive>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, which for an integer primary key lets SQLite
        // choose the row id. OR ABORT makes a conflicting row throw and leaves the table
        // unchanged.
        return "INSERT OR ABORT INTO `interactive` (`id`,`time`,`isRead`,`type`,`userId`,`momentId`,`interactiveId`,`srcId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TInteractive value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTime());
        // Booleans are stored as 1 or 0, and queryBefore maps any nonzero value back to true.
        stmt.bindLong(3, value.getIsRead() ? 1 : 0);
        stmt.bindLong(4, value.getType());
        // userId, interactiveId and srcId may be null, so they go through the shared helper that
        // binds SQL NULL for them. id, time, type and momentId are bound directly.
        UserDao_Impl.bindLong(stmt, 5, value.getUserId());
        stmt.bindLong(6, value.getMomentId());
        UserDao_Impl.bindLong(stmt, 7, value.getInteractiveId());
        UserDao_Impl.bindLong(stmt, 8, value.getSrcId());
      }
    };
    this.__preparedStmtOfMarkAllRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE interactive SET isRead = 1 WHERE isRead = 0";
      }
    };
    this.__preparedStmtOfResetUnread = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM interactive";
      }
    };
  }

  @Override
  public long insert(TInteractive interactive) {
    // Room's guard that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. An ABORT conflict throws here and skips setTransactionSuccessful,
      // so endTransaction rolls back.
      long _result = __insertionAdapterOfTInteractive.insertAndReturnId(interactive);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countUnread() {
    // No arguments are bound, so the pooled query is acquired with an argument count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM interactive WHERE isRead = 0", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) yields one row; the 0 fallback covers a cursor with no rows.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int markAllRead() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllRead.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, which the isRead = 0 filter limits to the rows that
      // were unread. A second call in a row returns 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so the shared statement is free for
      // the next call.
      __preparedStmtOfMarkAllRead.release(_stmt);
    }
  }

  @Override
  public int resetUnread() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetUnread.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row, read or not, and returns the count of all rows removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetUnread.release(_stmt);
    }
  }

  @Override
  public List<TInteractive> queryBefore(long time, int size) {
    // Paging by time: for time 1000 and size 20 it returns at most 20 rows with time strictly
    // below 1000, newest first. Passing the last row's time fetches the next page, and rows
    // sharing that exact time are not included.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM interactive WHERE time < ? ORDER BY time DESC LIMIT ?", 2);
    _statement.bindLong(1, time);
    _statement.bindLong(2, size);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, and throw if the table lacks a
      // column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfMomentId = CursorUtil.getColumnIndexOrThrow(_cursor, "momentId");
      final int _cursorIndexOfInteractiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "interactiveId");
      final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
      final List<TInteractive> _result = new ArrayList<TInteractive>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TInteractive _item = new TInteractive();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        _item.setIsRead(_cursor.getInt(_cursorIndexOfIsRead) != 0);
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        // Nullable columns are checked with isNull so SQL NULL becomes a Java null rather than 0.
        _item.setUserId(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getLong(_cursorIndexOfUserId));
        _item.setMomentId(_cursor.getLong(_cursorIndexOfMomentId));
        _item.setInteractiveId(_cursor.isNull(_cursorIndexOfInteractiveId) ? null : _cursor.getLong(_cursorIndexOfInteractiveId));
        _item.setSrcId(_cursor.isNull(_cursorIndexOfSrcId) ? null : _cursor.getLong(_cursorIndexOfSrcId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
