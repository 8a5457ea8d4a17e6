/*
 * Implements OrderDao with pooled statements for the three reads and three adapters, built once in
 * the constructor, for insert, update and delete. Each write runs in its own transaction, which
 * commits only if the adapter call returns normally. The reads share __query, which maps each
 * cursor row to a new A1Order and releases the statement in a finally block. orderID is the only
 * integer column and serves as the row key for update and delete.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1Order;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the order table. order is an SQL keyword, so it is always quoted.
 */
public final class OrderDao_Impl implements OrderDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<A1Order> __insertionAdapterOfA1Order;

  private final EntityDeletionOrUpdateAdapter<A1Order> __deletionAdapterOfA1Order;

  private final EntityDeletionOrUpdateAdapter<A1Order> __updateAdapterOfA1Order;

  public OrderDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1Order = new EntityInsertionAdapter<A1Order>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an orderID of 0 into NULL, so SQLite assigns a new id; any other
        // value is inserted as given. With OR ABORT, inserting orderID 7 when 7 is already stored
        // throws instead of replacing the row.
        return "INSERT OR ABORT INTO `order` (`orderID`,`bookingHandle`,`performanceID`,`assignedSeatID`,`seats`,`udfs`,`customer`,`loyalty`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Order value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfA1Order = new EntityDeletionOrUpdateAdapter<A1Order>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `order` WHERE `orderID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Order value) {
        // Delete matches only on orderID, so the passed order's other fields need not equal the
        // stored ones.
        stmt.bindLong(1, value.getOrderID());
      }
    };
    this.__updateAdapterOfA1Order = new EntityDeletionOrUpdateAdapter<A1Order>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all eight columns of the row whose orderID is bound at parameter 9. Because the
        // SET writes the same orderID, the id itself never changes.
        return "UPDATE OR ABORT `order` SET `orderID` = ?,`bookingHandle` = ?,`performanceID` = ?,`assignedSeatID` = ?,`seats` = ?,`udfs` = ?,`customer` = ?,`loyalty` = ? WHERE `orderID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Order value) {
        __bind(stmt, value);
        // __bind fills indexes 1 to 8, so the WHERE key goes at 9.
        stmt.bindLong(9, value.getOrderID());
      }
    };
  }

  @Override
  public A1Order getOrderByID(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `order` WHERE orderID = ?", 1);
    _statement.bindLong(1, id);
    final List<A1Order> _result = __query(_statement);
    // Only the first row is used. With no row the method returns null, which the nullable Kotlin
    // declaration allows.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<A1Order> getAllOrders() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `order`", 0);
    return __query(_statement);
  }

  @Override
  public List<A1Order> getOrderByPerformanceID(final String performanceID) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `order` WHERE performanceID = ?", 1);
    // Returns every order for that performance, which may be none or several.
    _statement.bindString(1, performanceID);
    return __query(_statement);
  }

  @Override
  public long insertOrder(final A1Order order) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite stored. For example, it is the freshly assigned id when the
      // order's orderID was 0.
      final long _result = __insertionAdapterOfA1Order.insertAndReturnId(order);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrder(final A1Order order) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle's row count is discarded, so an order whose id is not stored leaves the table
      // unchanged without any error.
      __updateAdapterOfA1Order.handle(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOrder(final A1Order order) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting an order that is not stored removes nothing and is not reported.
      __deletionAdapterOfA1Order.handle(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * orderID is bound as given, including 0, which the INSERT's nullif then replaces. The seven
   * remaining fields are bound as strings in the table's column order, with the assignedSeatIDs
   * property going to the assignedSeatID column.
   */
  private static void __bind(SupportSQLiteStatement stmt, A1Order value) {
    stmt.bindLong(1, value.getOrderID());
    stmt.bindString(2, value.getBookingHandle());
    stmt.bindString(3, value.getPerformanceID());
    stmt.bindString(4, value.getAssignedSeatIDs());
    stmt.bindString(5, value.getSeats());
    stmt.bindString(6, value.getUdfs());
    stmt.bindString(7, value.getCustomer());
    stmt.bindString(8, value.getLoyalty());
  }

  /**
   * Reads by column name. The assignedSeatID column fills the assignedSeatIDs property, mirroring
   * __bind.
   */
  private static A1Order __entityCursorConverter_fenveroNetPatronnewA1objectsA1Order(Cursor cursor) {
    final A1Order _entity = new A1Order();
    _entity.setOrderID(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "orderID")));
    _entity.setBookingHandle(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "bookingHandle")));
    _entity.setPerformanceID(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "performanceID")));
    _entity.setAssignedSeatIDs(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "assignedSeatID")));
    _entity.setSeats(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "seats")));
    _entity.setUdfs(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "udfs")));
    _entity.setCustomer(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "customer")));
    _entity.setLoyalty(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "loyalty")));
    return _entity;
  }

  private ArrayList<A1Order> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized to the cursor's row count; the list is empty when no order matches.
      final ArrayList<A1Order> _result = new ArrayList<A1Order>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1Order(_cursor));
      }
      return _result;
    } finally {
      // Running in finally, this frees the cursor and the pooled statement even if a row fails to
      // convert.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No converters are needed, because every field is a long or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
