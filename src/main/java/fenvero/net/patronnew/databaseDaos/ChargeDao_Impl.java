/*
 * Implements ChargeDao over the charge table, converting between its seven columns and A1Charge
 * objects. The three reads bind a pooled RoomSQLiteQuery and pass it to __query, which builds the
 * list row by row and then releases cursor and statement. insertCharge writes through an OR
 * REPLACE insertion adapter inside a transaction, with __bind filling the parameters in the column
 * order of its INSERT.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1Charge;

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

public final class ChargeDao_Impl implements ChargeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<A1Charge> __insertionAdapterOfA1Charge;

  public ChargeDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1Charge = new EntityInsertionAdapter<A1Charge>(__db) {
      @Override
      public String createQuery() {
        // A clash on a uniqueness constraint deletes the stored row and writes this one, so
        // inserting the same charge twice leaves one row holding the latest values.
        return "INSERT OR REPLACE INTO `charge` (`code`,`name`,`description`,`termsURL`,`price`,`perTicket`,`chosen`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Charge value) {
        __bind(stmt, value);
      }
    };
  }

  @Override
  public List<A1Charge> getChargeItemsByCodes(final List<String> codes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM charge WHERE code IN (");
    // Two codes expand to IN (?,?); an empty list gives IN (), which SQLite accepts and which
    // matches nothing. The number of codes is bounded by SQLite's limit on bound parameters.
    StringUtil.appendPlaceholders(_stringBuilder, codes.size());
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), codes.size());
    int _argIndex = 1;
    // Binding starts at index 1 and follows the list order, matching the placeholders one to one.
    for (String _item : codes) {
      _statement.bindString(_argIndex++, _item);
    }
    return __query(_statement);
  }

  @Override
  public A1Charge getChargeItemByCode(final String code) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM charge WHERE code = ?", 1);
    _statement.bindString(1, code);
    final List<A1Charge> _result = __query(_statement);
    // No matching row gives null, which is the nullable A1Charge? of the interface.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<A1Charge> getCharges() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM charge", 0);
    return __query(_statement);
  }

  @Override
  public void insertCharge(final A1Charge item) {
    // The insert commits only if setTransactionSuccessful runs; an exception from the adapter
    // makes endTransaction roll it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1Charge.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private static void __bind(SupportSQLiteStatement stmt, A1Charge value) {
    stmt.bindString(1, value.getCode());
    stmt.bindString(2, value.getName());
    stmt.bindString(3, value.getDescription());
    stmt.bindString(4, value.getTermsURL());
    // price is a double column; perTicket and chosen below are stored as 1 or 0 and read back as
    // true for any non-zero value.
    stmt.bindDouble(5, value.getPrice());
    stmt.bindLong(6, value.getPerTicket() ? 1 : 0);
    stmt.bindLong(7, value.getChosen() ? 1 : 0);
  }

  private static A1Charge __entityCursorConverter_fenveroNetPatronnewA1objectsA1Charge(Cursor cursor) {
    final A1Charge _entity = new A1Charge();
    _entity.setCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "code")));
    _entity.setName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")));
    _entity.setDescription(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "description")));
    _entity.setTermsURL(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "termsURL")));
    _entity.setPrice(cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "price")));
    _entity.setPerTicket(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "perTicket")) != 0);
    _entity.setChosen(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "chosen")) != 0);
    return _entity;
  }

  private ArrayList<A1Charge> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ArrayList<A1Charge> _result = new ArrayList<A1Charge>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1Charge(_cursor));
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally returns the statement to Room's
      // pool even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
