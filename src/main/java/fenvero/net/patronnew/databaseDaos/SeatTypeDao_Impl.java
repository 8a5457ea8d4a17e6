/*
 * Maps A1SeatType objects to and from the seatType table through Room. Each write method opens its
 * own transaction and hands the object to one of three adapters, each holding SQL fixed in the
 * constructor. The insert and update adapters share __bind for the column values. The lookup
 * method builds an IN query sized to its argument and passes it to __query, which turns each
 * cursor row into a new A1SeatType.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1SeatType;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the seatType table: one row per seat type code.
 */
public final class SeatTypeDao_Impl implements SeatTypeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<A1SeatType> __insertionAdapterOfA1SeatType;

  private final EntityDeletionOrUpdateAdapter<A1SeatType> __deletionAdapterOfA1SeatType;

  private final EntityDeletionOrUpdateAdapter<A1SeatType> __updateAdapterOfA1SeatType;

  public SeatTypeDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1SeatType = new EntityInsertionAdapter<A1SeatType>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes insertSeatType an upsert: a row that clashes on the key is replaced
        // rather than raising an error.
        return "INSERT OR REPLACE INTO `seatType` (`seatTypeCode`,`description`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1SeatType value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfA1SeatType = new EntityDeletionOrUpdateAdapter<A1SeatType>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `seatType` WHERE `seatTypeCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1SeatType value) {
        // Only the key is bound, so the description held by the passed object plays no part in
        // which row is removed.
        stmt.bindString(1, value.getSeatTypeCode());
      }
    };
    this.__updateAdapterOfA1SeatType = new EntityDeletionOrUpdateAdapter<A1SeatType>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `seatType` SET `seatTypeCode` = ?,`description` = ? WHERE `seatTypeCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1SeatType value) {
        __bind(stmt, value);
        // Parameter 3 is the WHERE key; 1 and 2 come from __bind. Since 1 and 3 carry the same
        // code, an update rewrites the description but never moves a row to a new code.
        stmt.bindString(3, value.getSeatTypeCode());
      }
    };
  }

  @Override
  public List<A1SeatType> getSeatTypeByPerformance(final List<String> codes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM seatType where seatTypeCode in (");
    // One placeholder per code, bound in list order below: codes ["A", "B"] give "in (?,?)" with
    // "A" at index 1 and "B" at index 2. A code listed twice still matches its row once.
    StringUtil.appendPlaceholders(_stringBuilder, codes.size());
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), codes.size());
    int _argIndex = 1;
    for (String _item : codes) {
      _statement.bindString(_argIndex++, _item);
    }
    return __query(_statement);
  }

  @Override
  public void insertSeatType(final A1SeatType item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1SeatType.insert(item);
      // Marked successful only after the insert returns; if it throws, endTransaction in the
      // finally rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSeatType(final A1SeatType item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which is dropped, so deleting an absent code is
      // not an error.
      __deletionAdapterOfA1SeatType.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSeatType(final A1SeatType item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfA1SeatType.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Positions 1 and 2 follow the column order written in both the insert and update SQL, so
   * changing the order in one place breaks the other.
   */
  private static void __bind(SupportSQLiteStatement stmt, A1SeatType value) {
    stmt.bindString(1, value.getSeatTypeCode());
    stmt.bindString(2, value.getDescription());
  }

  private static A1SeatType __entityCursorConverter_fenveroNetPatronnewA1objectsA1SeatType(Cursor cursor) {
    final A1SeatType _entity = new A1SeatType();
    _entity.setSeatTypeCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "seatTypeCode")));
    _entity.setDescription(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "description")));
    return _entity;
  }

  private ArrayList<A1SeatType> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor, and null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ArrayList<A1SeatType> _result = new ArrayList<A1SeatType>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1SeatType(_cursor));
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement back to Room's pool happen even when
      // conversion throws; the statement must not be touched after this.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
