/*
 * Saves and loads circuit rows, a thirty-four-column record mapped to A1Circuit, through Room.
 * getCircuit runs a pooled statement once through __query, which converts the rows and then
 * releases cursor and statement, and returns the first row or null. getCircuitObservable gives the
 * same query to the invalidation tracker, which reruns it each time the circuit table changes
 * while observed, so its statement lives until the Callable is finalized. insertCircuit writes
 * through an OR REPLACE adapter inside a transaction, with __bind filling the parameters in the
 * column order of the INSERT.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1Circuit;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class CircuitDao_Impl implements CircuitDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<A1Circuit> __insertionAdapterOfA1Circuit;

  public CircuitDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1Circuit = new EntityInsertionAdapter<A1Circuit>(__db) {
      @Override
      public String createQuery() {
        // Thirty-four columns match thirty-four placeholders and __bind's indices 1 to 34; OR
        // REPLACE swaps out any row that clashes on a uniqueness constraint, so with no separate
        // update method, re-inserting a circuit is how every column gets refreshed.
        return "INSERT OR REPLACE INTO `circuit` (`circuitCode`,`name`,`threeDeeMessage`,`termsURL`,`privacyURL`,`termsCopy`,`movieIds`,`highlightEventCode`,`appAlert`,`loyalty`,`requireTelephone`,`giftCards`,`loyaltyTickets`,`loyaltyLength`,`loyaltySecLength`,`loyaltyPoints`,`minutesBeforeStart`,`use3dSecure`,`appTransportIgnore`,`bookingNonMarketing`,`bookingMarketing`,`returnNonMarketing`,`returnMarketing`,`optionalExtras`,`optionalCode`,`forceUpdate`,`straightCorners`,`capitalizedButtonText`,`shopEnabled`,`shopLink`,`shopLinkTitle`,`shopLinkDescription`,`splitSeatLabels`,`requireBillingDetails`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Circuit value) {
        __bind(stmt, value);
      }
    };
  }

  @Override
  public A1Circuit getCircuit(final String circuitCode) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM circuit WHERE circuitCode = ?", 1);
    _statement.bindString(1, circuitCode);
    final List<A1Circuit> _result = __query(_statement);
    // No match gives null, matching the nullable return type in CircuitDao.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public LiveData<A1Circuit> getCircuitObservable(final String circuitCode) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM circuit WHERE circuitCode = ?", 1);
    _statement.bindString(1, circuitCode);
    // Only the circuit table is watched, and false runs each query outside a transaction; the
    // LiveData runs the Callable on Room's query executor once it has an active observer.
    return __db.getInvalidationTracker().createLiveData(new String[] {"circuit"}, false, new Callable<A1Circuit>() {
      @Override
      public A1Circuit call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An empty cursor makes moveToFirst false, so observers receive null until a circuit
          // with this code is inserted, after which the invalidation reruns this query.
          return _cursor.moveToFirst() ? __entityCursorConverter_fenveroNetPatronnewA1objectsA1Circuit(_cursor) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound statement is shared by every rerun, so it goes back to the pool only when the
        // Callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public void insertCircuit(final A1Circuit item) {
    // The transaction commits only when setTransactionSuccessful is reached; if the adapter
    // throws, endTransaction rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1Circuit.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private static void __bind(SupportSQLiteStatement stmt, A1Circuit value) {
    // Index 1 is circuitCode, the value getCircuit and getCircuitObservable match on.
    stmt.bindString(1, value.getCircuitCode());
    stmt.bindString(2, value.getName());
    stmt.bindString(3, value.getThreeDeeMessage());
    stmt.bindString(4, value.getTermsURL());
    stmt.bindString(5, value.getPrivacyURL());
    stmt.bindString(6, value.getTermsCopy());
    // movieIds is held in one text column rather than in a separate table.
    stmt.bindString(7, value.getMovieIds());
    stmt.bindString(8, value.getHighlightEventCode());
    stmt.bindString(9, value.getAppAlert());
    // Booleans from here on are bound as 1 or 0 and read back as true for any non-zero value.
    stmt.bindLong(10, value.getLoyalty() ? 1 : 0);
    stmt.bindLong(11, value.getRequireTelephone() ? 1 : 0);
    stmt.bindLong(12, value.getGiftCards() ? 1 : 0);
    // The four loyalty counts are plain integers, bound with bindLong and read with getInt in the
    // converter.
    stmt.bindLong(13, value.getLoyaltyTickets());
    stmt.bindLong(14, value.getLoyaltyLength());
    stmt.bindLong(15, value.getLoyaltySecLength());
    stmt.bindLong(16, value.getLoyaltyPoints());
    // minutesBeforeStart is stored as a double, so fractional minutes such as 7.5 survive the
    // round trip.
    stmt.bindDouble(17, value.getMinutesBeforeStart());
    stmt.bindLong(18, value.getUse3dSecure() ? 1 : 0);
    stmt.bindString(19, value.getAppTransportIgnore());
    stmt.bindString(20, value.getBookingNonMarketing());
    stmt.bindString(21, value.getBookingMarketing());
    stmt.bindString(22, value.getReturnNonMarketing());
    stmt.bindString(23, value.getReturnMarketing());
    stmt.bindLong(24, value.getOptionalExtras() ? 1 : 0);
    stmt.bindString(25, value.getOptionalCode());
    stmt.bindLong(26, value.getForceUpdate() ? 1 : 0);
    stmt.bindLong(27, value.getStraightCorners() ? 1 : 0);
    stmt.bindLong(28, value.getCapitalizedButtonText() ? 1 : 0);
    stmt.bindLong(29, value.getShopEnabled() ? 1 : 0);
    stmt.bindString(30, value.getShopLink());
    stmt.bindString(31, value.getShopLinkTitle());
    stmt.bindString(32, value.getShopLinkDescription());
    stmt.bindLong(33, value.getSplitSeatLabels() ? 1 : 0);
    stmt.bindLong(34, value.getRequireBillingDetails() ? 1 : 0);
  }

  /**
   * Columns are found by name, so their order in the SELECT does not matter, but a missing one
   * makes getColumnIndexOrThrow throw.
   */
  private static A1Circuit __entityCursorConverter_fenveroNetPatronnewA1objectsA1Circuit(Cursor cursor) {
    final A1Circuit _entity = new A1Circuit();
    _entity.setCircuitCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "circuitCode")));
    _entity.setName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")));
    _entity.setThreeDeeMessage(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "threeDeeMessage")));
    _entity.setTermsURL(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "termsURL")));
    _entity.setPrivacyURL(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "privacyURL")));
    _entity.setTermsCopy(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "termsCopy")));
    _entity.setMovieIds(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "movieIds")));
    _entity.setHighlightEventCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "highlightEventCode")));
    _entity.setAppAlert(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "appAlert")));
    _entity.setLoyalty(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "loyalty")) != 0);
    _entity.setRequireTelephone(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "requireTelephone")) != 0);
    _entity.setGiftCards(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "giftCards")) != 0);
    _entity.setLoyaltyTickets(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "loyaltyTickets")));
    _entity.setLoyaltyLength(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "loyaltyLength")));
    _entity.setLoyaltySecLength(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "loyaltySecLength")));
    _entity.setLoyaltyPoints(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "loyaltyPoints")));
    _entity.setMinutesBeforeStart(cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "minutesBeforeStart")));
    _entity.setUse3dSecure(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "use3dSecure")) != 0);
    _entity.setAppTransportIgnore(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "appTransportIgnore")));
    _entity.setBookingNonMarketing(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "bookingNonMarketing")));
    _entity.setBookingMarketing(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "bookingMarketing")));
    _entity.setReturnNonMarketing(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "returnNonMarketing")));
    _entity.setReturnMarketing(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "returnMarketing")));
    _entity.setOptionalExtras(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "optionalExtras")) != 0);
    _entity.setOptionalCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "optionalCode")));
    _entity.setForceUpdate(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "forceUpdate")) != 0);
    _entity.setStraightCorners(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "straightCorners")) != 0);
    _entity.setCapitalizedButtonText(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "capitalizedButtonText")) != 0);
    _entity.setShopEnabled(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "shopEnabled")) != 0);
    _entity.setShopLink(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "shopLink")));
    _entity.setShopLinkTitle(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "shopLinkTitle")));
    _entity.setShopLinkDescription(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "shopLinkDescription")));
    _entity.setSplitSeatLabels(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "splitSeatLabels")) != 0);
    _entity.setRequireBillingDetails(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "requireBillingDetails")) != 0);
    return _entity;
  }

  private ArrayList<A1Circuit> __query(final RoomSQLiteQuery _statement) {
    // Room's guard against running this blocking query inside a coroutine-based transaction; the
    // LiveData path does not pass through here.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount presizes the list; the loop begins before the first row, so an unknown code
      // yields an empty list.
      final ArrayList<A1Circuit> _result = new ArrayList<A1Circuit>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1Circuit(_cursor));
      }
      return _result;
    } finally {
      // finally closes the cursor and releases the statement back to the pool even if converting a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column maps straight to a string, integer, double or boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
