/*
 * Implements TermsDao over Room for A1Terms rows keyed by id. Inserting uses OR ABORT rather than
 * an upsert, so a term whose id is already stored is rejected instead of replaced. Update and
 * delete match on id, each write runs in its own transaction, and loadTerms reads every row
 * through __query and the cursor converter.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1Terms;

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

public final class TermsDao_Impl implements TermsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<A1Terms> __insertionAdapterOfA1Terms;

  private final EntityDeletionOrUpdateAdapter<A1Terms> __deletionAdapterOfA1Terms;

  private final EntityDeletionOrUpdateAdapter<A1Terms> __updateAdapterOfA1Terms;

  public TermsDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1Terms = new EntityInsertionAdapter<A1Terms>(__db) {
      @Override
      public String createQuery() {
        // A duplicate id makes the insert throw a constraint error; insertTerms then skips
        // setTransactionSuccessful and the transaction rolls back. An existing term must be
        // changed through updateTerms instead.
        return "INSERT OR ABORT INTO `terms` (`id`,`title`,`description`,`type`,`url`,`isUDF`,`viewed`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Terms value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfA1Terms = new EntityDeletionOrUpdateAdapter<A1Terms>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `terms` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Terms value) {
        // Only the id decides which row is deleted.
        stmt.bindString(1, value.getId());
      }
    };
    this.__updateAdapterOfA1Terms = new EntityDeletionOrUpdateAdapter<A1Terms>(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders: seven SET values from __bind and the WHERE id at 8.
        return "UPDATE OR ABORT `terms` SET `id` = ?,`title` = ?,`description` = ?,`type` = ?,`url` = ?,`isUDF` = ?,`viewed` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Terms value) {
        __bind(stmt, value);
        // The same id as position 1, so the row keeps its key; an id with no stored row changes
        // nothing.
        stmt.bindString(8, value.getId());
      }
    };
  }

  @Override
  public List<A1Terms> loadTerms() {
    // No filter and no ORDER BY, so every stored term comes back in an order SQL leaves
    // unspecified.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM terms", 0);
    return __query(_statement);
  }

  @Override
  public void insertTerms(final A1Terms item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1Terms.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction; without the success mark set just before, the insert is
      // undone.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTerms(final A1Terms item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so a missing term is no error.
      __deletionAdapterOfA1Terms.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTerms(final A1Terms item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfA1Terms.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Columns are bound in the order listed in both the insert and update SQL; the two flags go in
   * as 1 or 0.
   */
  private static void __bind(SupportSQLiteStatement stmt, A1Terms value) {
    stmt.bindString(1, value.getId());
    stmt.bindString(2, value.getTitle());
    stmt.bindString(3, value.getDescription());
    stmt.bindString(4, value.getType());
    stmt.bindString(5, value.getUrl());
    stmt.bindLong(6, value.isUDF() ? 1 : 0);
    stmt.bindLong(7, value.getViewed() ? 1 : 0);
  }

  private static A1Terms __entityCursorConverter_fenveroNetPatronnewA1objectsA1Terms(Cursor cursor) {
    final A1Terms _entity = new A1Terms();
    _entity.setId(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
    _entity.setTitle(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "title")));
    _entity.setDescription(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "description")));
    _entity.setType(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "type")));
    _entity.setUrl(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "url")));
    // Any nonzero stored value reads back as true, so 1 gives true and 0 false.
    _entity.setUDF(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isUDF")) != 0);
    _entity.setViewed(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "viewed")) != 0);
    return _entity;
  }

  private ArrayList<A1Terms> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // No cursor copy and no cancellation signal; the cursor is closed and the statement released
    // in the finally even if a row fails to convert.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Capacity matches the row count, so the list needs no regrowth.
      final ArrayList<A1Terms> _result = new ArrayList<A1Terms>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1Terms(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Every column is a string or an integer flag, so no type converter is needed.
    return Collections.emptyList();
  }
}
