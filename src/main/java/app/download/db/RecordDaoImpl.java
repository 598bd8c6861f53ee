/*
 * Implements RecordDao on a Room RoomDatabase for the record table, whose columns are id, url,
 * path, time and contentType. The constructor prepares Room adapters: two inserts that differ in
 * conflict handling, a delete by id, a full-row update and a shared DELETE statement. insert runs
 * the INSERT OR ABORT adapter in a transaction and returns the new row id. deleteById binds the id
 * to the shared statement and returns how many rows were removed. findByUrl maps the first
 * matching row to a TRecord or returns null. Each method asserts it is not inside a suspending
 * transaction before using the database, and each statement or cursor it acquires is released in
 * finally.
 */
package app.download.db;

import android.database.Cursor;

import com.evdarex.datacenter.services.download.db.entity.TRecord;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordDaoImpl implements RecordDao {
  // Passed to every adapter and used for each transaction and query.
  public final RoomDatabase __db;

  // OR ABORT: a row that breaks a constraint makes the insert fail with an exception.
  public final EntityInsertionAdapter<TRecord> __insertionAdapterOfTRecord;

  // OR REPLACE: a conflicting existing row is replaced instead of failing.
  public final EntityInsertionAdapter<TRecord> __insertionAdapterOfTRecord_1;

  // Matches on id only.
  public final EntityDeletionOrUpdateAdapter<TRecord> __deletionAdapterOfTRecord;

  // Rewrites every column of the row whose id equals the record's id.
  public final EntityDeletionOrUpdateAdapter<TRecord> __updateAdapterOfTRecord;

  // Reuses one compiled DELETE across calls through acquire and release.
  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public RecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTRecord = new EntityInsertionAdapter<TRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL in place of an id of 0, so a record with id 0 is inserted with a
        // NULL id, while any other id, for example 7, is inserted as given.
        return "INSERT OR ABORT INTO `record` (`id`,`url`,`path`,`time`,`contentType`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TRecord value) {
        // Parameters 1 to 5 follow the column list in createQuery(); a null url or path is bound as SQL
        // NULL.
        stmt.bindLong(1, value.getId());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        stmt.bindLong(4, value.getTime());
        stmt.bindLong(5, value.getContentType());
      }
    };
    this.__insertionAdapterOfTRecord_1 = new EntityInsertionAdapter<TRecord>(__db) {
      @Override
      public String createQuery() {
        // Same nullif rule for id 0 as the OR ABORT adapter.
        return "INSERT OR REPLACE INTO `record` (`id`,`url`,`path`,`time`,`contentType`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TRecord value) {
        // Same binding order and null handling as the OR ABORT adapter.
        stmt.bindLong(1, value.getId());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        stmt.bindLong(4, value.getTime());
        stmt.bindLong(5, value.getContentType());
      }
    };
    this.__deletionAdapterOfTRecord = new EntityDeletionOrUpdateAdapter<TRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `record` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TRecord value) {
        // Only the id is bound; the other fields of the record do not affect the delete.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTRecord = new EntityDeletionOrUpdateAdapter<TRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `record` SET `id` = ?,`url` = ?,`path` = ?,`time` = ?,`contentType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TRecord value) {
        stmt.bindLong(1, value.getId());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        stmt.bindLong(4, value.getTime());
        stmt.bindLong(5, value.getContentType());
        // Parameter 6 is the WHERE id and equals parameter 1, so the row is rewritten in place
        // under the same id.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM record WHERE record.id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(TRecord t) {
    // endTransaction() sits in finally so it runs even if the insert throws; setTransactionSuccessful()
    // is reached only after insertAndReturnId returns.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the id of the inserted row.
      long _result = __insertionAdapterOfTRecord.insertAndReturnId(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(long id) {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The id is bound before beginTransaction(), and the statement goes back through release only
    // after endTransaction(), both inside finally.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, 0 when no row has that id.
      int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public TRecord findByUrl(String url) {
    // A null url is bound as SQL NULL, and NULL == NULL is not true in SQL, so findByUrl(null)
    // matches no row and returns null.
    final String _sql = "SELECT * FROM record WHERE url == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once per query; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final TRecord _result;
      // Only the first row is read; other records with the same url are ignored.
      if(_cursor.moveToFirst()) {
        _result = new TRecord();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _result.setPath(_cursor.getString(_cursorIndexOfPath));
        _result.setTime(_cursor.getLong(_cursorIndexOfTime));
        _result.setContentType(_cursor.getInt(_cursorIndexOfContentType));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including exceptions, so the cursor is closed and the query object is
      // released.
      _cursor.close();
      _statement.release();
    }
  }
}
