/*
 * Implements SeatPlanDao over the seatPlan table. Inserts replace a clashing row, the two lookups
 * return the first match or null, and deleteAllSeatPlans empties the table with a cached
 * statement. __bind and the cursor converter carry the twelve columns, storing flags as 1 or 0.
 * Reads go through __query, which releases the pooled query and the cursor. Each write runs alone
 * in a transaction.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1SeatPlan;

import android.database.Cursor;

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
 * Room DAO for the seatPlan table, keyed by seatPlanCode and performanceCode.
 */
public final class SeatPlanDao_Impl implements SeatPlanDao {
  private final RoomDatabase __db;

  /**
   * Insert adapter using OR REPLACE, so saving a plan that clashes on a unique key overwrites the
   * stored one.
   */
  private final EntityInsertionAdapter<A1SeatPlan> __insertionAdapterOfA1SeatPlan;

  /**
   * Cached compiled DELETE, reused across calls; acquire and release bracket each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSeatPlans;

  public SeatPlanDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1SeatPlan = new EntityInsertionAdapter<A1SeatPlan>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `seatPlan` (`seatPlanCode`,`planStr`,`screenTop`,`allowSingles`,`allowSplitSofas`,`totalColumns`,`totalRows`,`hasLinkedSeats`,`hasRestrictedSeats`,`hasWheelChairSeats`,`seatSize`,`performanceCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1SeatPlan value) {
        __bind(stmt, value);
      }
    };
    this.__preparedStmtOfDeleteAllSeatPlans = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM seatPlan";
      }
    };
  }

  @Override
  public void insertSeatPlan(final A1SeatPlan plan) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1SeatPlan.insert(plan);
      // Marked successful only after insert returns; an exception skips this, so endTransaction
      // rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public A1SeatPlan getPlanByID(final String planID) {
    // Whole matching rows are read and only the first is kept.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM seatPlan WHERE seatPlanCode = ?", 1);
    _statement.bindString(1, planID);
    final List<A1SeatPlan> _result = __query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public A1SeatPlan getPlanByPerformance(final String performanceID) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM seatPlan WHERE performanceCode = ?", 1);
    _statement.bindString(1, performanceID);
    final List<A1SeatPlan> _result = __query(_statement);
    // If more than one row has this performanceCode, which one is returned depends on cursor
    // order, since the SQL has no ORDER BY. null means no plan is stored for the performance.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void deleteAllSeatPlans() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally after it ends, so the cached
    // statement goes back even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSeatPlans.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of seatPlan only; rows in seatPlanSeat are untouched. An empty table is
      // not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllSeatPlans.release(_stmt);
    }
  }

  /**
   * Placeholders 1 to 12 follow the INSERT column order: the two codes and planStr as strings,
   * totalColumns, totalRows and seatSize as longs, and the six flags as 1 or 0.
   */
  private static void __bind(SupportSQLiteStatement stmt, A1SeatPlan value) {
    stmt.bindString(1, value.getSeatPlanCode());
    stmt.bindString(2, value.getPlanStr());
    stmt.bindLong(3, value.getScreenTop() ? 1 : 0);
    stmt.bindLong(4, value.getAllowSingles() ? 1 : 0);
    stmt.bindLong(5, value.getAllowSplitSofas() ? 1 : 0);
    stmt.bindLong(6, value.getTotalColumns());
    stmt.bindLong(7, value.getTotalRows());
    stmt.bindLong(8, value.getHasLinkedSeats() ? 1 : 0);
    stmt.bindLong(9, value.getHasRestrictedSeats() ? 1 : 0);
    // The hasWheelChairSeats column, with a capital C, pairs with getHasWheelchairSeats, and the
    // converter reads the same column name back.
    stmt.bindLong(10, value.getHasWheelchairSeats() ? 1 : 0);
    stmt.bindLong(11, value.getSeatSize());
    stmt.bindString(12, value.getPerformanceCode());
  }

  /**
   * Builds a plan by column name; getColumnIndexOrThrow throws if the result lacks a column.
   */
  private static A1SeatPlan __entityCursorConverter_fenveroNetPatronnewA1objectsA1SeatPlan(Cursor cursor) {
    final A1SeatPlan _entity = new A1SeatPlan();
    _entity.setSeatPlanCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "seatPlanCode")));
    _entity.setPlanStr(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "planStr")));
    // Any nonzero value reads as true, matching the 1 or 0 written by __bind.
    _entity.setScreenTop(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "screenTop")) != 0);
    _entity.setAllowSingles(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "allowSingles")) != 0);
    _entity.setAllowSplitSofas(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "allowSplitSofas")) != 0);
    _entity.setTotalColumns(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "totalColumns")));
    _entity.setTotalRows(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "totalRows")));
    _entity.setHasLinkedSeats(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "hasLinkedSeats")) != 0);
    _entity.setHasRestrictedSeats(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "hasRestrictedSeats")) != 0);
    _entity.setHasWheelchairSeats(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "hasWheelChairSeats")) != 0);
    _entity.setSeatSize(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "seatSize")));
    _entity.setPerformanceCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "performanceCode")));
    return _entity;
  }

  /**
   * Runs the pooled query and converts rows in cursor order. The cursor is closed and the query
   * released in the finally, even if conversion throws.
   */
  private ArrayList<A1SeatPlan> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ArrayList<A1SeatPlan> _result = new ArrayList<A1SeatPlan>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1SeatPlan(_cursor));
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
