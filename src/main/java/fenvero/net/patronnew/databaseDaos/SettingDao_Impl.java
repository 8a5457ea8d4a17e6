/*
 * Implements SettingDao over Room for appSettings rows keyed by id. Inserts, updates and entity
 * deletes each run in their own transaction through adapters built once in the constructor, with
 * __bind supplying id and value to both insert and update. deleteSettingByKey instead reuses a
 * single compiled DELETE statement that it borrows and returns around the transaction.
 * getSettingValue reads one column straight from the cursor, while getSetting goes through __query
 * and the entity converter.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1AppSetting;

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

public final class SettingDao_Impl implements SettingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<A1AppSetting> __insertionAdapterOfA1AppSetting;

  private final EntityDeletionOrUpdateAdapter<A1AppSetting> __deletionAdapterOfA1AppSetting;

  private final EntityDeletionOrUpdateAdapter<A1AppSetting> __updateAdapterOfA1AppSetting;

  /**
   * Compiled once and shared across calls; each caller must acquire it and release it afterwards
   * so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSettingByKey;

  public SettingDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1AppSetting = new EntityInsertionAdapter<A1AppSetting>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns insertSetting into an upsert on id.
        return "INSERT OR REPLACE INTO `appSettings` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1AppSetting value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfA1AppSetting = new EntityDeletionOrUpdateAdapter<A1AppSetting>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `appSettings` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1AppSetting value) {
        stmt.bindString(1, value.getId());
      }
    };
    this.__updateAdapterOfA1AppSetting = new EntityDeletionOrUpdateAdapter<A1AppSetting>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `appSettings` SET `id` = ?,`value` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1AppSetting value) {
        __bind(stmt, value);
        // The WHERE key repeats the id bound at 1, so an update changes only the value of an
        // existing row.
        stmt.bindString(3, value.getId());
      }
    };
    this.__preparedStmtOfDeleteSettingByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM appSettings WHERE id = ?";
      }
    };
  }

  @Override
  public String getSettingValue(final String key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `value` FROM appSettings WHERE id = ?", 1);
    _statement.bindString(1, key);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column 0 is value, the only column selected; no matching row and a NULL value both yield
      // null.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public A1AppSetting getSetting(final String key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM appSettings WHERE id = ?", 1);
    _statement.bindString(1, key);
    final List<A1AppSetting> _result = __query(_statement);
    // The delete and update adapters match on id alone, so at most one row is expected; an empty
    // result maps to null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void insertSetting(final A1AppSetting item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1AppSetting.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSetting(final A1AppSetting item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfA1AppSetting.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSetting(final A1AppSetting item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfA1AppSetting.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSettingByKey(final String key) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken and bound before the transaction opens, and released only
    // after it ends, in the finally, so an exception cannot leave it checked out.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSettingByKey.acquire();
    _stmt.bindString(1, key);
    __db.beginTransaction();
    try {
      // The affected count is ignored; an unknown key deletes nothing without error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSettingByKey.release(_stmt);
    }
  }

  private static void __bind(SupportSQLiteStatement stmt, A1AppSetting value) {
    stmt.bindString(1, value.getId());
    stmt.bindString(2, value.getValue());
  }

  private static A1AppSetting __entityCursorConverter_fenveroNetPatronnewA1objectsA1AppSetting(Cursor cursor) {
    // Unlike the setter-based converters, this entity is built through its two-argument
    // constructor, id first, then value.
    return new A1AppSetting(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "id")), cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "value")));
  }

  private ArrayList<A1AppSetting> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // No cursor copy and no cancellation signal; the finally below closes the cursor and returns
    // the statement to Room's pool.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ArrayList<A1AppSetting> _result = new ArrayList<A1AppSetting>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1AppSetting(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Both columns are strings, so no type converter is needed.
    return Collections.emptyList();
  }
}
