/*
 * Reads and writes rows of the appStrings table, each a stringID plus four text columns, as
 * A1String objects through Room. Every read acquires a pooled RoomSQLiteQuery, binds its arguments
 * and hands it to __query, which converts each cursor row and then releases both cursor and
 * statement. The single write runs the insertion adapter inside a transaction, with __bind
 * supplying the five values in the column order of the INSERT.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1String;

import android.database.Cursor;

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

public final class A1StringDao_Impl implements A1StringDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<A1String> __insertionAdapterOfA1String;

  public A1StringDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1String = new EntityInsertionAdapter<A1String>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a clash on a uniqueness constraint delete the stored row and write the
        // new one instead of failing, so insertString also serves as an update of all four texts.
        return "INSERT OR REPLACE INTO `appStrings` (`stringID`,`en`,`es`,`cat`,`pt`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1String value) {
        __bind(stmt, value);
      }
    };
  }

  @Override
  public ArrayList<A1String> getAllStrings() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM appStrings", 0);
    return __query(_statement);
  }

  @Override
  public A1String getStringForKey(final String key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM appStrings WHERE stringID = ?", 1);
    _statement.bindString(1, key);
    final List<A1String> _result = __query(_statement);
    // An empty result maps to null rather than an exception; otherwise the first row the cursor
    // yields is returned.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<A1String> getStringForKeys(final List<String> keys) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM appStrings WHERE stringID IN (");
    // One placeholder per key, comma-separated: three keys give IN (?,?,?). An empty list gives IN
    // (), which SQLite accepts and which matches no row; a duplicated key still matches each row
    // once, and rows come back in no order tied to the key list.
    StringUtil.appendPlaceholders(_stringBuilder, keys.size());
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), keys.size());
    int _argIndex = 1;
    for (String _item : keys) {
      // _argIndex starts at 1 because SQLite parameters are 1-based, and it advances in step with
      // the placeholders appended above.
      _statement.bindString(_argIndex++, _item);
    }
    return __query(_statement);
  }

  @Override
  public void insertString(final A1String item) {
    // The transaction makes the insert all-or-nothing: endTransaction commits only if
    // setTransactionSuccessful was reached, and rolls back if insert throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1String.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private static void __bind(SupportSQLiteStatement stmt, A1String value) {
    stmt.bindString(1, value.getStringID());
    stmt.bindString(2, value.getEn());
    stmt.bindString(3, value.getEs());
    stmt.bindString(4, value.getCat());
    stmt.bindString(5, value.getPt());
  }

  private static A1String __entityCursorConverter_fenveroNetPatronnewA1objectsA1String(Cursor cursor) {
    final A1String _entity = new A1String();
    _entity.setStringID(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "stringID")));
    _entity.setEn(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "en")));
    _entity.setEs(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "es")));
    _entity.setCat(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "cat")));
    _entity.setPt(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "pt")));
    return _entity;
  }

  private ArrayList<A1String> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ArrayList<A1String> _result = new ArrayList<A1String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1String(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
