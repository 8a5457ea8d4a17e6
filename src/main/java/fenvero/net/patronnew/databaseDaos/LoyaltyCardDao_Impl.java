/*
 * Implements LoyaltyCardDao with a single read of every stored card plus insert, delete and
 * update, each write run in its own transaction. The three adapters are built once in the
 * constructor. The insert and update adapters share __bind, which writes the nine fields in column
 * order. Reads go through __query, which turns each cursor row into a new A1LoyaltyCard, then
 * closes the cursor and releases the pooled statement. The defaultCard and expired flags are
 * stored as 1 or 0.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1LoyaltyCard;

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
 * Room DAO for the loyaltyCard table, keyed by cardNumber.
 */
public final class LoyaltyCardDao_Impl implements LoyaltyCardDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<A1LoyaltyCard> __insertionAdapterOfA1LoyaltyCard;

  private final EntityDeletionOrUpdateAdapter<A1LoyaltyCard> __deletionAdapterOfA1LoyaltyCard;

  private final EntityDeletionOrUpdateAdapter<A1LoyaltyCard> __updateAdapterOfA1LoyaltyCard;

  public LoyaltyCardDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1LoyaltyCard = new EntityInsertionAdapter<A1LoyaltyCard>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, inserting a card that is already stored overwrites that row rather than
        // throwing.
        return "INSERT OR REPLACE INTO `loyaltyCard` (`cardNumber`,`validationParam`,`defaultCard`,`schemeCode`,`expiryDate`,`expired`,`renewalDate`,`customerCode`,`lastName`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1LoyaltyCard value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfA1LoyaltyCard = new EntityDeletionOrUpdateAdapter<A1LoyaltyCard>(__db) {
      @Override
      public String createQuery() {
        // Only cardNumber identifies the row, so the other fields of the passed card need not
        // match what is stored.
        return "DELETE FROM `loyaltyCard` WHERE `cardNumber` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1LoyaltyCard value) {
        stmt.bindString(1, value.getCardNumber());
      }
    };
    this.__updateAdapterOfA1LoyaltyCard = new EntityDeletionOrUpdateAdapter<A1LoyaltyCard>(__db) {
      @Override
      public String createQuery() {
        // Sets all nine columns, including cardNumber, and finds the row by cardNumber at
        // parameter 10. Both places take the same value, so the key never changes. OR ABORT makes
        // a constraint violation throw.
        return "UPDATE OR ABORT `loyaltyCard` SET `cardNumber` = ?,`validationParam` = ?,`defaultCard` = ?,`schemeCode` = ?,`expiryDate` = ?,`expired` = ?,`renewalDate` = ?,`customerCode` = ?,`lastName` = ? WHERE `cardNumber` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1LoyaltyCard value) {
        __bind(stmt, value);
        // __bind fills 1 to 9 first, so the WHERE key goes at 10. For card X the statement sets
        // cardNumber = X WHERE cardNumber = X.
        stmt.bindString(10, value.getCardNumber());
      }
    };
  }

  @Override
  public List<A1LoyaltyCard> getAllLoyaltyCards() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM loyaltyCard", 0);
    return __query(_statement);
  }

  @Override
  public long insertLoyaltyCard(final A1LoyaltyCard item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the SQLite rowid of the row just written.
      final long _result = __insertionAdapterOfA1LoyaltyCard.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      // The finally block ends the transaction before the value reaches the caller, so the row is
      // committed by the time the id is seen.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLoyaltyCard(final A1LoyaltyCard item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle's row count is discarded, so deleting a card that is not stored removes nothing and
      // raises no error.
      __deletionAdapterOfA1LoyaltyCard.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLoyaltyCard(final A1LoyaltyCard item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An update whose cardNumber matches no row changes nothing and is not reported.
      __updateAdapterOfA1LoyaltyCard.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Indexes 1 to 9 match both the INSERT and the UPDATE column lists. For example, defaultCard
   * true binds 1 at index 3, and expired false binds 0 at index 6.
   */
  private static void __bind(SupportSQLiteStatement stmt, A1LoyaltyCard value) {
    stmt.bindString(1, value.getCardNumber());
    stmt.bindString(2, value.getValidationParam());
    stmt.bindLong(3, value.getDefaultCard() ? 1 : 0);
    stmt.bindString(4, value.getSchemeCode());
    stmt.bindString(5, value.getExpiryDate());
    stmt.bindLong(6, value.getExpired() ? 1 : 0);
    stmt.bindString(7, value.getRenewalDate());
    stmt.bindString(8, value.getCustomerCode());
    stmt.bindString(9, value.getLastName());
  }

  /**
   * Reads each column by name; any nonzero defaultCard or expired value reads as true.
   */
  private static A1LoyaltyCard __entityCursorConverter_fenveroNetPatronnewA1objectsA1LoyaltyCard(Cursor cursor) {
    final A1LoyaltyCard _entity = new A1LoyaltyCard();
    _entity.setCardNumber(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "cardNumber")));
    _entity.setValidationParam(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "validationParam")));
    _entity.setDefaultCard(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "defaultCard")) != 0);
    _entity.setSchemeCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "schemeCode")));
    _entity.setExpiryDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "expiryDate")));
    _entity.setExpired(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "expired")) != 0);
    _entity.setRenewalDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "renewalDate")));
    _entity.setCustomerCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "customerCode")));
    _entity.setLastName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "lastName")));
    return _entity;
  }

  private ArrayList<A1LoyaltyCard> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized to the row count, so a table with no cards yields an empty list.
      final ArrayList<A1LoyaltyCard> _result = new ArrayList<A1LoyaltyCard>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1LoyaltyCard(_cursor));
      }
      return _result;
    } finally {
      // Running in finally, this closes the cursor and returns the statement to Room's pool even
      // if a row fails to convert.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No converters are needed, since each field is a string or a boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
