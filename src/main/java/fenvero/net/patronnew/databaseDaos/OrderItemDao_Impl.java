/*
 * Moves A1OrderItem objects into and out of SQLite through Room, turning each object into
 * statement parameters with __bind and each result row back into an object with the cursor
 * converter. Both readers pass a pooled query to __query, which owns the cursor and releases the
 * query when it is done. Each write runs alone in a transaction on the shared RoomDatabase. The
 * three bulk deletes reuse cached compiled statements, which must be acquired, bound, executed and
 * released in that order. Rows are filtered by parent order ID, optionally narrowed by itemType or
 * itemCode.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1OrderItem;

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
 * Room DAO for the orderItem table. Items belong to an order through orderParentID.
 */
public final class OrderItemDao_Impl implements OrderItemDao {
  /**
   * Database handle passed in by the caller; every adapter, cached statement and query below is
   * created against it, and all transactions are opened on it.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter whose statement uses OR ABORT, so inserting an item whose key clashes with a
   * stored row throws, and the surrounding transaction then rolls back.
   */
  private final EntityInsertionAdapter<A1OrderItem> __insertionAdapterOfA1OrderItem;

  /**
   * Delete adapter that matches on orderItemID alone; every other field of the passed item is
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter<A1OrderItem> __deletionAdapterOfA1OrderItem;

  /**
   * Update adapter that rewrites all fourteen columns of the row whose orderItemID equals the
   * item's.
   */
  private final EntityDeletionOrUpdateAdapter<A1OrderItem> __updateAdapterOfA1OrderItem;

  /**
   * Compiled once and reused by deleteOrderItemsByOrderID; SharedSQLiteStatement hands out this
   * cached statement when it is free.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOrderItemsByOrderID;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOrderItemsByOrderIDAndItemCode;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOrderItemsByOrderIDAndItemType;

  public OrderItemDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1OrderItem = new EntityInsertionAdapter<A1OrderItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an orderItemID of 0 as NULL, which for an integer primary key lets
        // SQLite assign the next rowid; any other value, such as 42, is stored as given. The 14
        // columns line up with __bind indexes 1 to 14.
        return "INSERT OR ABORT INTO `orderItem` (`orderItemID`,`description`,`quantity`,`price`,`itemCode`,`validationCode`,`orderParentID`,`validated`,`validationHandles`,`validationStatus`,`itemType`,`seatCode`,`loyaltyCards`,`points`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1OrderItem value) {
        // Binding goes through the same helper the update adapter uses, so insert and update keep
        // one column order.
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfA1OrderItem = new EntityDeletionOrUpdateAdapter<A1OrderItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `orderItem` WHERE `orderItemID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1OrderItem value) {
        stmt.bindLong(1, value.getOrderItemID());
      }
    };
    this.__updateAdapterOfA1OrderItem = new EntityDeletionOrUpdateAdapter<A1OrderItem>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 14 are the SET values and 15 is the WHERE key, so the key is rewritten
        // with the same value it is matched on.
        return "UPDATE OR ABORT `orderItem` SET `orderItemID` = ?,`description` = ?,`quantity` = ?,`price` = ?,`itemCode` = ?,`validationCode` = ?,`orderParentID` = ?,`validated` = ?,`validationHandles` = ?,`validationStatus` = ?,`itemType` = ?,`seatCode` = ?,`loyaltyCards` = ?,`points` = ? WHERE `orderItemID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1OrderItem value) {
        __bind(stmt, value);
        // Index 15 is the WHERE slot. For an item with orderItemID 7, the statement sets
        // orderItemID to 7 on the row whose orderItemID is 7. If no row has that key, nothing
        // changes and no error is raised.
        stmt.bindLong(15, value.getOrderItemID());
      }
    };
    this.__preparedStmtOfDeleteOrderItemsByOrderID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM orderItem WHERE orderParentID = ?";
      }
    };
    this.__preparedStmtOfDeleteOrderItemsByOrderIDAndItemCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM orderItem WHERE orderParentID = ? AND itemCode = ?";
      }
    };
    this.__preparedStmtOfDeleteOrderItemsByOrderIDAndItemType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM orderItem WHERE orderParentID = ? AND itemType = ?";
      }
    };
  }

  @Override
  public List<A1OrderItem> getOrderItems(final long orderID) {
    // Pooled query with one bind slot. __query releases it after reading, so it must not be used
    // after that call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM orderItem WHERE orderParentID = ?", 1);
    _statement.bindLong(1, orderID);
    // Gives an empty list, not null, when the order has no items.
    return __query(_statement);
  }

  @Override
  public List<A1OrderItem> getOrderItemsByType(final int type, final long orderID) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM orderItem WHERE itemType = ? AND orderParentID = ?", 2);
    // Bound in SQL order: itemType goes in slot 1 and orderParentID in slot 2.
    _statement.bindLong(1, type);
    _statement.bindLong(2, orderID);
    return __query(_statement);
  }

  @Override
  public void insertOrderItem(final A1OrderItem item) {
    // Room check that this blocking call is not made from inside a suspending transaction's
    // context; it throws if it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1OrderItem.insert(item);
      // Reached only if insert did not throw. endTransaction then commits; otherwise it rolls back
      // and the exception reaches the caller.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrderItem(final A1OrderItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, and that count is dropped here, so updating an
      // item whose ID has no row passes silently.
      __updateAdapterOfA1OrderItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOrderItem(final A1OrderItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only the key is matched, and deleting an item that is not stored is not an error.
      __deletionAdapterOfA1OrderItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOrderItemsByOrderID(final long orderID) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally after
    // endTransaction, so the cached statement goes back even when execution fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrderItemsByOrderID.acquire();
    _stmt.bindLong(1, orderID);
    __db.beginTransaction();
    try {
      // Removes every item of the order; zero matching rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOrderItemsByOrderID.release(_stmt);
    }
  }

  @Override
  public void deleteOrderItemsByOrderIDAndItemCode(final long orderID, final String itemCode) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrderItemsByOrderIDAndItemCode.acquire();
    _stmt.bindLong(1, orderID);
    // Both conditions must hold: only items of this order whose itemCode equals this string are
    // removed.
    _stmt.bindString(2, itemCode);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOrderItemsByOrderIDAndItemCode.release(_stmt);
    }
  }

  @Override
  public void deleteOrderItemsByOrderIDAndItemType(final long orderID, final int itemType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrderItemsByOrderIDAndItemType.acquire();
    _stmt.bindLong(1, orderID);
    // itemType is widened to a long for binding and compared against the column's integer value.
    _stmt.bindLong(2, itemType);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOrderItemsByOrderIDAndItemType.release(_stmt);
    }
  }

  /**
   * Shared by insert and update. It fills placeholders 1 to 14 in column order, storing booleans
   * as 1 or 0 and strings via bindString with no bindNull branch. Reordering columns in either SQL
   * string means changing these indexes too.
   */
  private static void __bind(SupportSQLiteStatement stmt, A1OrderItem value) {
    stmt.bindLong(1, value.getOrderItemID());
    stmt.bindString(2, value.getDescription());
    stmt.bindLong(3, value.getQuantity());
    stmt.bindDouble(4, value.getPrice());
    stmt.bindString(5, value.getItemCode());
    stmt.bindString(6, value.getValidationCode());
    stmt.bindLong(7, value.getOrderParentID());
    stmt.bindLong(8, value.getValidated() ? 1 : 0);
    stmt.bindString(9, value.getValidationHandles());
    stmt.bindString(10, value.getValidationStatus());
    stmt.bindLong(11, value.getItemType());
    stmt.bindString(12, value.getSeatCode());
    stmt.bindString(13, value.getLoyaltyCards());
    stmt.bindLong(14, value.getPoints());
  }

  /**
   * Builds an item from the cursor's current row, looking up each column by name.
   * getColumnIndexOrThrow throws if the result lacks a column, so a SELECT that omits one fails
   * here rather than leaving a field at its default.
   */
  private static A1OrderItem __entityCursorConverter_fenveroNetPatronnewA1objectsA1OrderItem(Cursor cursor) {
    final A1OrderItem _entity = new A1OrderItem();
    _entity.setOrderItemID(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "orderItemID")));
    _entity.setDescription(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "description")));
    _entity.setQuantity(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "quantity")));
    _entity.setPrice(cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "price")));
    _entity.setItemCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "itemCode")));
    _entity.setValidationCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "validationCode")));
    _entity.setOrderParentID(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "orderParentID")));
    // Any nonzero value, not only 1, reads back as true.
    _entity.setValidated(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "validated")) != 0);
    _entity.setValidationHandles(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "validationHandles")));
    _entity.setValidationStatus(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "validationStatus")));
    _entity.setItemType(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "itemType")));
    _entity.setSeatCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "seatCode")));
    _entity.setLoyaltyCards(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "loyaltyCards")));
    _entity.setPoints(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "points")));
    return _entity;
  }

  /**
   * Runs a pooled query and converts every row in cursor order. The finally closes the cursor and
   * releases the query to the pool, even when conversion throws.
   */
  private ArrayList<A1OrderItem> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not first copied into memory, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from the row count before iteration starts.
      final ArrayList<A1OrderItem> _result = new ArrayList<A1OrderItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1OrderItem(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Tells Room that no TypeConverter classes are needed, since every field maps directly to an
   * integer, real or text column.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
