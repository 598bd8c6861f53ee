/*
 * Keeps per-conversation state in the conversation table: a conversation id and whether its video
 * tip was closed. findConversation reads one row by id into a TConversation. insertAll writes a
 * list through an OR REPLACE adapter inside one transaction.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdarex.datacenter.db.entity.TConversation;

import java.util.List;

/**
 * Room-style implementation of the conversation DAO (JsonParser) that Database_Impl creates.
 */
public final class NotifyManager implements JsonParser {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<TConversation> __insertionAdapterOfTConversation;

  public NotifyManager(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTConversation = new EntityInsertionAdapter<TConversation>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a stored row with the same key, so saving a changed flag replaces
        // the old value instead of failing.
        return "INSERT OR REPLACE INTO `conversation` (`conversationId`,`isVideoTipClosed`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TConversation value) {
        UserDao_Impl.bindString(stmt, 1, value.getConversationId());
        // The flag is stored as 1 or 0 and read back as true for any nonzero value.
        stmt.bindLong(2, value.getIsVideoTipClosed() ? 1 : 0);
      }
    };
  }

  @Override
  public TConversation findConversation(String conversationId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM conversation WHERE conversationId = ?", 1);
    // A null id binds NULL, and since "= NULL" is never true in SQL, the lookup then returns null.
    if (conversationId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, conversationId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      final int _cursorIndexOfIsVideoTipClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideoTipClosed");
      // No row means no stored state, so the method returns null rather than a default object.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      return new TConversation(_cursor.getString(_cursorIndexOfConversationId), _cursor.getInt(_cursorIndexOfIsVideoTipClosed) != 0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> insertAll(List<TConversation> conversations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in list order, and a failure on any item rolls back the whole list.
      List<Long> _result = __insertionAdapterOfTConversation.insertAndReturnIdsList(conversations);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
