/*
 * Stores the seats of seat plans, each identified by a plan ID together with an index, and reads
 * back every seat of one plan. Inserts replace a clashing seat, updates and deletes match on both
 * identifying fields, and deleteAllSeatPlanSeats clears the table through a cached statement.
 * __bind writes the thirteen columns for insert and update, and the cursor converter reads them
 * back by name. __query owns the pooled query and cursor of the single reader. Each write runs
 * alone in a transaction.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1SeatPlanSeat;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the seatPlanSeat table, keyed by seatPlanID and seatIndex.
 */
public final class SeatPlanSeatDao_Impl implements SeatPlanSeatDao {
  /**
   * Database handle shared by all adapters, the cached statement and the reader.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter using OR REPLACE, so inserting a seat that clashes on a unique key overwrites
   * the stored one instead of failing.
   */
  private final EntityInsertionAdapter<A1SeatPlanSeat> __insertionAdapterOfA1SeatPlanSeat;

  /**
   * Delete adapter that matches on seatPlanID and seatIndex together, so a seat in another plan
   * with the same index is untouched.
   */
  private final EntityDeletionOrUpdateAdapter<A1SeatPlanSeat> __deletionAdapterOfA1SeatPlanSeat;

  /**
   * Update adapter with 15 placeholders: thirteen SET values followed by the two WHERE parts.
   */
  private final EntityDeletionOrUpdateAdapter<A1SeatPlanSeat> __updateAdapterOfA1SeatPlanSeat;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSeatPlanSeats;

  public SeatPlanSeatDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1SeatPlanSeat = new EntityInsertionAdapter<A1SeatPlanSeat>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `seatPlanSeat` (`seatPlanID`,`seatIndex`,`seatID`,`columnID`,`rowID`,`priceArea`,`rowLabel`,`columnLabel`,`wheelchair`,`restricted`,`rightLinked`,`isAvailable`,`isLeftEdge`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1SeatPlanSeat value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfA1SeatPlanSeat = new EntityDeletionOrUpdateAdapter<A1SeatPlanSeat>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `seatPlanSeat` WHERE `seatPlanID` = ? AND `seatIndex` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1SeatPlanSeat value) {
        stmt.bindString(1, value.getSeatPlanID());
        stmt.bindLong(2, value.getSeatIndex());
      }
    };
    this.__updateAdapterOfA1SeatPlanSeat = new EntityDeletionOrUpdateAdapter<A1SeatPlanSeat>(__db) {
      @Override
      public String createQuery() {
        // Both identifying columns also appear in SET, so they are rewritten with the same values
        // they are matched on.
        return "UPDATE OR ABORT `seatPlanSeat` SET `seatPlanID` = ?,`seatIndex` = ?,`seatID` = ?,`columnID` = ?,`rowID` = ?,`priceArea` = ?,`rowLabel` = ?,`columnLabel` = ?,`wheelchair` = ?,`restricted` = ?,`rightLinked` = ?,`isAvailable` = ?,`isLeftEdge` = ? WHERE `seatPlanID` = ? AND `seatIndex` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1SeatPlanSeat value) {
        __bind(stmt, value);
        stmt.bindString(14, value.getSeatPlanID());
        // For a seat with plan ID "A" and index 5, SET is filled from __bind, then seatPlanID "A"
        // is bound at 14 and seatIndex 5 at 15. If no such seat exists, nothing changes.
        stmt.bindLong(15, value.getSeatIndex());
      }
    };
    this.__preparedStmtOfDeleteAllSeatPlanSeats = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM seatPlanSeat";
      }
    };
  }

  @Override
  public List<A1SeatPlanSeat> getSeatsBySeatPlanID(final String seatPlanID) {
    // Returns seats in cursor order, which this SQL does not fix since it has no ORDER BY; an
    // unknown plan ID gives an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM seatPlanSeat where seatPlanID = ?", 1);
    _statement.bindString(1, seatPlanID);
    return __query(_statement);
  }

  @Override
  public void insertSeatPlanSeat(final A1SeatPlanSeat item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1SeatPlanSeat.insert(item);
      // Marked successful only after insert returns; if it throws, endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSeatPlanSeat(final A1SeatPlanSeat item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row count from handle is dropped, so deleting a seat that is not stored passes
      // silently.
      __deletionAdapterOfA1SeatPlanSeat.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSeatPlanSeat(final A1SeatPlanSeat item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // OR ABORT throws if the new values break a constraint, and endTransaction then rolls back.
      __updateAdapterOfA1SeatPlanSeat.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllSeatPlanSeats() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally after it ends, so the cached
    // statement is returned even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSeatPlanSeats.acquire();
    __db.beginTransaction();
    try {
      // Clears the seats of every plan, not just one.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllSeatPlanSeats.release(_stmt);
    }
  }

  /**
   * Placeholders 1 to 13 follow the INSERT column order: index and IDs as longs, priceArea and the
   * labels as strings, and the five flags as 1 or 0.
   */
  private static void __bind(SupportSQLiteStatement stmt, A1SeatPlanSeat value) {
    stmt.bindString(1, value.getSeatPlanID());
    stmt.bindLong(2, value.getSeatIndex());
    stmt.bindLong(3, value.getSeatID());
    stmt.bindLong(4, value.getColumnID());
    stmt.bindLong(5, value.getRowID());
    stmt.bindString(6, value.getPriceArea());
    stmt.bindString(7, value.getRowLabel());
    stmt.bindString(8, value.getColumnLabel());
    stmt.bindLong(9, value.getWheelchair() ? 1 : 0);
    stmt.bindLong(10, value.getRestricted() ? 1 : 0);
    stmt.bindLong(11, value.getRightLinked() ? 1 : 0);
    // isAvailable() and isLeftEdge() fill the isAvailable and isLeftEdge columns, and the
    // converter writes them back through setAvailable and setLeftEdge.
    stmt.bindLong(12, value.isAvailable() ? 1 : 0);
    stmt.bindLong(13, value.isLeftEdge() ? 1 : 0);
  }

  /**
   * Builds a seat by column name, reading the index and IDs with getInt; a missing column makes
   * getColumnIndexOrThrow throw.
   */
  private static A1SeatPlanSeat __entityCursorConverter_fenveroNetPatronnewA1objectsA1SeatPlanSeat(Cursor cursor) {
    final A1SeatPlanSeat _entity = new A1SeatPlanSeat();
    _entity.setSeatPlanID(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "seatPlanID")));
    _entity.setSeatIndex(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "seatIndex")));
    _entity.setSeatID(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "seatID")));
    _entity.setColumnID(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "columnID")));
    _entity.setRowID(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "rowID")));
    _entity.setPriceArea(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "priceArea")));
    _entity.setRowLabel(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "rowLabel")));
    _entity.setColumnLabel(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "columnLabel")));
    // Any nonzero value reads as true, matching the 1 or 0 written by __bind.
    _entity.setWheelchair(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "wheelchair")) != 0);
    _entity.setRestricted(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "restricted")) != 0);
    _entity.setRightLinked(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "rightLinked")) != 0);
    _entity.setAvailable(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isAvailable")) != 0);
    _entity.setLeftEdge(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isLeftEdge")) != 0);
    return _entity;
  }

  /**
   * Runs the pooled query and converts rows in cursor order. The cursor is closed and the query
   * released in the finally, even if conversion throws.
   */
  private ArrayList<A1SeatPlanSeat> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ArrayList<A1SeatPlanSeat> _result = new ArrayList<A1SeatPlanSeat>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1SeatPlanSeat(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports that no type converters are needed, since every field is a text, integer or flag
   * column.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
