/*
 * Implements SpecialDao over Room for A1Special rows keyed by specialID. Insert and update go
 * through adapters built in the constructor and share __bind, which writes all fifteen columns in
 * a fixed order; deleteAllSpecial runs one shared, precompiled DELETE. Both reads pass a
 * RoomSQLiteQuery to __query, which builds a new A1Special from each cursor row with the
 * converter, turning the integer flags back into booleans.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1Special;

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

public final class SpecialDao_Impl implements SpecialDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<A1Special> __insertionAdapterOfA1Special;

  private final EntityDeletionOrUpdateAdapter<A1Special> __updateAdapterOfA1Special;

  /**
   * Compiled once; deleteAllSpecial borrows it with acquire and must hand it back with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSpecial;

  public SpecialDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1Special = new EntityInsertionAdapter<A1Special>(__db) {
      @Override
      public String createQuery() {
        // Fifteen columns and fifteen placeholders, in the same order __bind uses. OR REPLACE lets
        // insertSpecial overwrite a row with the same specialID.
        return "INSERT OR REPLACE INTO `special` (`specialID`,`name`,`image`,`description`,`moreInfoText`,`moreInfoURL`,`performanceLabel`,`linkedPerfLimit`,`performances`,`homeScreenLink`,`performanceTypes`,`priceCard`,`featureTypes`,`filters`,`subtitled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Special value) {
        __bind(stmt, value);
      }
    };
    this.__updateAdapterOfA1Special = new EntityDeletionOrUpdateAdapter<A1Special>(__db) {
      @Override
      public String createQuery() {
        // Sixteen placeholders: the fifteen SET values from __bind and the WHERE key at 16.
        return "UPDATE OR ABORT `special` SET `specialID` = ?,`name` = ?,`image` = ?,`description` = ?,`moreInfoText` = ?,`moreInfoURL` = ?,`performanceLabel` = ?,`linkedPerfLimit` = ?,`performances` = ?,`homeScreenLink` = ?,`performanceTypes` = ?,`priceCard` = ?,`featureTypes` = ?,`filters` = ?,`subtitled` = ? WHERE `specialID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Special value) {
        __bind(stmt, value);
        // The key bound at 16 equals the one bound at 1, so the row keeps its specialID; an id
        // with no row updates nothing.
        stmt.bindLong(16, value.getSpecialID());
      }
    };
    this.__preparedStmtOfDeleteAllSpecial = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM special";
      }
    };
  }

  @Override
  public List<A1Special> getAllSpecials() {
    // No parameters and no ORDER BY, so the list comes back in an order SQL leaves unspecified.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM special", 0);
    return __query(_statement);
  }

  @Override
  public A1Special getSpecialByID(final int specialID) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM special WHERE specialID = ?", 1);
    _statement.bindLong(1, specialID);
    final List<A1Special> _result = __query(_statement);
    // specialID is the key the update matches on, so only the first row can be used and an empty
    // result becomes null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void insertSpecial(final A1Special item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1Special.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSpecial(final A1Special item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfA1Special.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllSpecial() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired outside the transaction and released in the finally after
    // endTransaction, so a failed delete still returns it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSpecial.acquire();
    __db.beginTransaction();
    try {
      // If execution throws, endTransaction rolls back, because success is set only afterwards.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllSpecial.release(_stmt);
    }
  }

  private static void __bind(SupportSQLiteStatement stmt, A1Special value) {
    stmt.bindLong(1, value.getSpecialID());
    stmt.bindString(2, value.getName());
    stmt.bindString(3, value.getImage());
    stmt.bindString(4, value.getDescription());
    stmt.bindString(5, value.getMoreInfoText());
    stmt.bindString(6, value.getMoreInfoUrl());
    stmt.bindString(7, value.getPerformanceLabel());
    stmt.bindLong(8, value.getLinkedPerfLimit());
    stmt.bindString(9, value.getPerformances());
    // Booleans are stored as integers: true becomes 1 and false 0, and the converter reads any
    // nonzero value back as true.
    stmt.bindLong(10, value.getHomeScreenLink() ? 1 : 0);
    stmt.bindString(11, value.getPerformanceTypes());
    // Column priceCard is fed from the priceCards property; the converter maps it back the same
    // way.
    stmt.bindString(12, value.getPriceCards());
    stmt.bindString(13, value.getFeatureTypes());
    stmt.bindString(14, value.getFilters());
    stmt.bindLong(15, value.getSubtitled() ? 1 : 0);
  }

  private static A1Special __entityCursorConverter_fenveroNetPatronnewA1objectsA1Special(Cursor cursor) {
    final A1Special _entity = new A1Special();
    // getColumnIndexOrThrow fails if a named column is absent from the result, so the column names
    // here must match the table exactly.
    _entity.setSpecialID(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "specialID")));
    _entity.setName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")));
    _entity.setImage(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "image")));
    _entity.setDescription(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "description")));
    _entity.setMoreInfoText(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "moreInfoText")));
    _entity.setMoreInfoUrl(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "moreInfoURL")));
    _entity.setPerformanceLabel(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "performanceLabel")));
    _entity.setLinkedPerfLimit(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "linkedPerfLimit")));
    _entity.setPerformances(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "performances")));
    // A stored 1 reads back as true and 0 as false.
    _entity.setHomeScreenLink(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "homeScreenLink")) != 0);
    _entity.setPerformanceTypes(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "performanceTypes")));
    _entity.setPriceCards(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "priceCard")));
    _entity.setFeatureTypes(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "featureTypes")));
    _entity.setFilters(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "filters")));
    _entity.setSubtitled(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "subtitled")) != 0);
    return _entity;
  }

  private ArrayList<A1Special> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized to the cursor's row count so the list does not grow while filling.
      final ArrayList<A1Special> _result = new ArrayList<A1Special>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1Special(_cursor));
      }
      return _result;
    } finally {
      // Runs on success and on failure, returning the query object to Room's pool; it is not used
      // again after this.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Every column is a string, an int or a boolean flag, all handled without type converters.
    return Collections.emptyList();
  }
}
