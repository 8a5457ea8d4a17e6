/*
 * Implements StockItemDao over Room for A1StockItem rows keyed by code. Each write opens a
 * transaction and passes the item to an adapter compiled in the constructor. Insert and update
 * both take their nine column values from __bind, and update adds the key as a tenth parameter.
 * getAllBookingConcessions runs one fixed query through __query, which converts every cursor row
 * into a new A1StockItem.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1StockItem;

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
 * Room DAO for the stockItems table. The column group is an SQL keyword, so every name is quoted.
 */
public final class StockItemDao_Impl implements StockItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<A1StockItem> __insertionAdapterOfA1StockItem;

  private final EntityDeletionOrUpdateAdapter<A1StockItem> __deletionAdapterOfA1StockItem;

  private final EntityDeletionOrUpdateAdapter<A1StockItem> __updateAdapterOfA1StockItem;

  public StockItemDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1StockItem = new EntityInsertionAdapter<A1StockItem>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes insertStockItem an upsert on code; the nine columns are in __bind's
        // order.
        return "INSERT OR REPLACE INTO `stockItems` (`code`,`title`,`description`,`price`,`imageURL`,`groupID`,`groupSort`,`group`,`isBookingConcession`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1StockItem value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfA1StockItem = new EntityDeletionOrUpdateAdapter<A1StockItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `stockItems` WHERE `code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1StockItem value) {
        // Only code decides which row is removed.
        stmt.bindString(1, value.getCode());
      }
    };
    this.__updateAdapterOfA1StockItem = new EntityDeletionOrUpdateAdapter<A1StockItem>(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders: nine SET values, then the WHERE code at 10.
        return "UPDATE OR ABORT `stockItems` SET `code` = ?,`title` = ?,`description` = ?,`price` = ?,`imageURL` = ?,`groupID` = ?,`groupSort` = ?,`group` = ?,`isBookingConcession` = ? WHERE `code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1StockItem value) {
        __bind(stmt, value);
        // Same code as position 1, so an update never changes a row's key, and an unknown code
        // touches no rows.
        stmt.bindString(10, value.getCode());
      }
    };
  }

  @Override
  public List<A1StockItem> getAllBookingConcessions() {
    // Reads every stockItems row, with no filter and no ORDER BY.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM stockItems", 0);
    return __query(_statement);
  }

  @Override
  public void insertStockItem(final A1StockItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, success is never marked and endTransaction in the finally rolls it
      // back.
      __insertionAdapterOfA1StockItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStockItem(final A1StockItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The deleted-row count is dropped; removing an item that is not stored is silent.
      __deletionAdapterOfA1StockItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateStockItem(final A1StockItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfA1StockItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private static void __bind(SupportSQLiteStatement stmt, A1StockItem value) {
    stmt.bindString(1, value.getCode());
    stmt.bindString(2, value.getTitle());
    stmt.bindString(3, value.getDescription());
    // price is bound here and read back in the converter as a double.
    stmt.bindDouble(4, value.getPrice());
    stmt.bindString(5, value.getImageURL());
    // The int group fields widen to long for binding and are read back with getInt.
    stmt.bindLong(6, value.getGroupID());
    stmt.bindLong(7, value.getGroupSort());
    stmt.bindString(8, value.getGroup());
    // true is stored as 1 and false as 0; the converter treats any nonzero value as true.
    stmt.bindLong(9, value.isBookingConcession() ? 1 : 0);
  }

  private static A1StockItem __entityCursorConverter_fenveroNetPatronnewA1objectsA1StockItem(Cursor cursor) {
    final A1StockItem _entity = new A1StockItem();
    // Each column is looked up by name, which throws if the result lacks it, so column order in
    // the table does not matter here.
    _entity.setCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "code")));
    _entity.setTitle(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "title")));
    _entity.setDescription(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "description")));
    _entity.setPrice(cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "price")));
    _entity.setImageURL(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "imageURL")));
    _entity.setGroupID(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "groupID")));
    _entity.setGroupSort(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "groupSort")));
    _entity.setGroup(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "group")));
    _entity.setBookingConcession(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isBookingConcession")) != 0);
    return _entity;
  }

  private ArrayList<A1StockItem> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // No cursor copy and no cancellation; the finally closes the cursor and returns the statement
    // to Room's pool even when conversion throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ArrayList<A1StockItem> _result = new ArrayList<A1StockItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1StockItem(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // All column types map directly, so no type converter is listed.
    return Collections.emptyList();
  }
}
