package app.download.db;

import android.database.Cursor;

import com.evdarex.datacenter.services.download.db.entity.TRecord;

import e2.c0_2;
import e2.o_2;
import e2.p_2;
import e2.w_2;
import e2.z_2;

import g2.b_2;
import g2.c_2;

import h2.n_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordDaoImpl implements RecordDao {
  public final w_2 __db;

  public final p_2<TRecord> __insertionAdapterOfTRecord;

  public final p_2<TRecord> __insertionAdapterOfTRecord_1;

  public final o_2<TRecord> __deletionAdapterOfTRecord;

  public final o_2<TRecord> __updateAdapterOfTRecord;

  public final c0_2 __preparedStmtOfDeleteById;

  public RecordDaoImpl(w_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfTRecord = new p_2<TRecord>(__db) {
      @Override
      public String d() {
        // nullif turns an id of 0 into NULL, so a record with id 0 is written without an explicit
        // id; OR ABORT makes a conflicting row fail the insert instead of replacing it.
        return "INSERT OR ABORT INTO `record` (`id`,`url`,`path`,`time`,`contentType`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void g(n_2 stmt, TRecord value) {
        // Parameters 1 to 5 follow the column list in d(); a null url or path is bound as SQL
        // NULL.
        stmt.M(1, value.getId());
        if (value.getUrl() == null) {
          stmt.q0(2);
        } else {
          stmt.t(2, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.q0(3);
        } else {
          stmt.t(3, value.getPath());
        }
        stmt.M(4, value.getTime());
        stmt.M(5, value.getContentType());
      }
    };
    this.__insertionAdapterOfTRecord_1 = new p_2<TRecord>(__db) {
      @Override
      public String d() {
        // Same binding as the adapter above, but OR REPLACE removes a conflicting row and writes
        // this one in its place.
        return "INSERT OR REPLACE INTO `record` (`id`,`url`,`path`,`time`,`contentType`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void g(n_2 stmt, TRecord value) {
        stmt.M(1, value.getId());
        if (value.getUrl() == null) {
          stmt.q0(2);
        } else {
          stmt.t(2, value.getUrl());
        }
        if (value.getPath() == null) {
          stmt.q0(3);
        } else {
          stmt.t(3, value.getPath());
        }
        stmt.M(4, value.getTime());
        stmt.M(5, value.getContentType());
      }
    };
    this.__deletionAdapterOfTRecord = new o_2<TRecord>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `record` WHERE `id` = ?";
      }
    };
    this.__updateAdapterOfTRecord = new o_2<TRecord>(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `record` SET `id` = ?,`url` = ?,`path` = ?,`time` = ?,`contentType` = ? WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfDeleteById = new c0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM record WHERE record.id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(TRecord t) {
    // j() sits in finally so it runs even if the insert throws; B() is reached only after h
    // returns.
    __db.d();
    __db.e();
    try {
      long _result = __insertionAdapterOfTRecord.h(t);
      __db.B();
      return _result;
    } finally {
      __db.j();
    }
  }

  @Override
  public int deleteById(long id) {
    __db.d();
    n_2 _stmt = __preparedStmtOfDeleteById.a();
    int _argIndex = 1;
    // The id is bound before e(), and the statement goes back through f only after j(), both
    // inside finally.
    _stmt.M(_argIndex, id);
    __db.e();
    try {
      int _result = _stmt.w();
      __db.B();
      return _result;
    } finally {
      __db.j();
      __preparedStmtOfDeleteById.f(_stmt);
    }
  }

  @Override
  public TRecord findByUrl(String url) {
    final String _sql = "SELECT * FROM record WHERE url == ?";
    final z_2 _statement = z_2.l(_sql, 1);
    int _argIndex = 1;
    // A null url binds NULL, and "url == NULL" is never true in SQL, so a null url matches no row
    // and the method returns null.
    if (url == null) {
      _statement.q0(_argIndex);
    } else {
      _statement.t(_argIndex, url);
    }
    __db.d();
    final Cursor _cursor = c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.e(_cursor, "id");
      final int _cursorIndexOfUrl = b_2.e(_cursor, "url");
      final int _cursorIndexOfPath = b_2.e(_cursor, "path");
      final int _cursorIndexOfTime = b_2.e(_cursor, "time");
      final int _cursorIndexOfContentType = b_2.e(_cursor, "contentType");
      final TRecord _result;
      // Only the first matching row is read; if several records share a url, the rest are ignored.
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
      // Cursor and statement are released on every path, including when a column lookup throws.
      _cursor.close();
      _statement.o();
    }
  }
}
