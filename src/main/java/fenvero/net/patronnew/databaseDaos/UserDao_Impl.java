/*
 * Implements UserDao over a RoomDatabase. Each read acquires a pooled statement and hands it to
 * __query, which turns every cursor row into an A1User by column name, then closes the cursor and
 * releases the statement. insertUser runs the insertion adapter inside a transaction, and __bind
 * fills that adapter's INSERT OR REPLACE statement.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1User;

import android.database.Cursor;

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
 * Room DAO for the user table, which holds the one user with id 1.
 */
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<A1User> __insertionAdapterOfA1User;

  public UserDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // The adapter is built once per DAO. INSERT OR REPLACE means that saving a user whose id is
    // already stored overwrites that row instead of failing.
    this.__insertionAdapterOfA1User = new EntityInsertionAdapter<A1User>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user` (`id`,`loyaltyCardNumber`,`firstName`,`lastName`,`emailAddress`,`telephone`,`street`,`city`,`postcode`,`country`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1User value) {
        __bind(stmt, value);
      }
    };
  }

  @Override
  public A1User getUser() {
    // LIMIT 1 gives a list of zero or one user: null for an empty table, otherwise that row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `user` LIMIT 1", 0);
    final List<A1User> _result = __query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<A1User> getAllUsers() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `user`", 0);
    return __query(_statement);
  }

  @Override
  public void insertUser(final A1User user) {
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block commits only if setTransactionSuccessful was reached, so
    // a failing insert leaves the table as it was.
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1User.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private static void __bind(SupportSQLiteStatement stmt, A1User value) {
    // Placeholders are filled in the column order of the INSERT. bindString rejects null, so every
    // string field must be set before saving.
    stmt.bindLong(1, value.getId());
    stmt.bindString(2, value.getLoyaltyCardNumber());
    stmt.bindString(3, value.getFirstName());
    stmt.bindString(4, value.getLastName());
    stmt.bindString(5, value.getEmailAddress());
    stmt.bindString(6, value.getTelephone());
    stmt.bindString(7, value.getStreet());
    stmt.bindString(8, value.getCity());
    stmt.bindString(9, value.getPostcode());
    stmt.bindString(10, value.getCountry());
  }

  private static A1User __entityCursorConverter_fenveroNetPatronnewA1objectsA1User(Cursor cursor) {
    final A1User _entity = new A1User();
    // Columns are looked up by name, so their order under SELECT * does not matter; a missing
    // column throws.
    _entity.setId(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
    _entity.setLoyaltyCardNumber(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "loyaltyCardNumber")));
    _entity.setFirstName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "firstName")));
    _entity.setLastName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "lastName")));
    _entity.setEmailAddress(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "emailAddress")));
    _entity.setTelephone(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "telephone")));
    _entity.setStreet(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "street")));
    _entity.setCity(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "city")));
    _entity.setPostcode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "postcode")));
    _entity.setCountry(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "country")));
    return _entity;
  }

  private ArrayList<A1User> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from the row count so it need not grow.
      final ArrayList<A1User> _result = new ArrayList<A1User>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1User(_cursor));
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released back to the pool even when a row fails to
      // convert.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, since every bound field is an int or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
