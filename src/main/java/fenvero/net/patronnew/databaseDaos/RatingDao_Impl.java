/*
 * Implements RatingDao. getRating binds the two lookup strings, reads rows through __query and
 * returns the first row or null. insertRating writes one row with OR REPLACE inside its own
 * transaction. __bind and the cursor converter map the four columns in the same order as the
 * INSERT statement.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1Rating;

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

public final class RatingDao_Impl implements RatingDao {
  private final RoomDatabase __db;

  /**
   * Insert adapter whose OR REPLACE makes an insert that clashes on a unique key overwrite the
   * stored rating instead of throwing.
   */
  private final EntityInsertionAdapter<A1Rating> __insertionAdapterOfA1Rating;

  public RatingDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1Rating = new EntityInsertionAdapter<A1Rating>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `rating` (`countryCode`,`code`,`link`,`description`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Rating value) {
        __bind(stmt, value);
      }
    };
  }

  @Override
  public A1Rating getRating(final String countryCode, final String code) {
    // Slots follow SQL order: countryCode goes in slot 1 and code in slot 2, and both must match.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rating WHERE countryCode = ? AND code = ?", 2);
    _statement.bindString(1, countryCode);
    _statement.bindString(2, code);
    final List<A1Rating> _result = __query(_statement);
    // Returns null when no row matches. With several matches, the first row from the cursor is
    // kept, and the SQL fixes no order.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void insertRating(final A1Rating item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1Rating.insert(item);
      // Success is marked only after insert returns. If it throws, endTransaction rolls back and
      // the exception reaches the caller.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Placeholders 1 to 4 follow the INSERT column order; all four are bound with bindString, with
   * no bindNull branch.
   */
  private static void __bind(SupportSQLiteStatement stmt, A1Rating value) {
    stmt.bindString(1, value.getCountryCode());
    stmt.bindString(2, value.getCode());
    stmt.bindString(3, value.getLink());
    stmt.bindString(4, value.getDescription());
  }

  /**
   * Reads the four columns by name; getColumnIndexOrThrow throws if the result lacks any of them.
   */
  private static A1Rating __entityCursorConverter_fenveroNetPatronnewA1objectsA1Rating(Cursor cursor) {
    final A1Rating _entity = new A1Rating();
    _entity.setCountryCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "countryCode")));
    _entity.setCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "code")));
    _entity.setLink(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "link")));
    _entity.setDescription(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "description")));
    return _entity;
  }

  /**
   * Closes the cursor and releases the pooled query in the finally, so neither is left open when
   * conversion throws.
   */
  private ArrayList<A1Rating> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ArrayList<A1Rating> _result = new ArrayList<A1Rating>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1Rating(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports that no type converters are needed, since all four columns are plain strings.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
