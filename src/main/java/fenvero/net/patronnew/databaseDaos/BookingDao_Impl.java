/*
 * Maps rows of the booking table to A1Booking objects and back through Room, with separate
 * adapters for insert, delete and update. Reads acquire a pooled RoomSQLiteQuery, bind it and pass
 * it to __query, which converts each cursor row and then releases cursor and statement. Each write
 * runs inside its own transaction, so one call either fully applies or rolls back. Insert and
 * update share __bind for their first seven parameters, which must stay in the column order of
 * both SQL strings.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1Booking;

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
 * Room DAO for the booking table, keyed by bookingAudit.
 */
public final class BookingDao_Impl implements BookingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<A1Booking> __insertionAdapterOfA1Booking;

  private final EntityDeletionOrUpdateAdapter<A1Booking> __deletionAdapterOfA1Booking;

  private final EntityDeletionOrUpdateAdapter<A1Booking> __updateAdapterOfA1Booking;

  public BookingDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1Booking = new EntityInsertionAdapter<A1Booking>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes an insert that clashes on bookingAudit or any other unique value fail
        // with a constraint exception instead of overwriting; changing a stored booking goes
        // through updateBooking instead.
        return "INSERT OR ABORT INTO `booking` (`bookingAudit`,`bookingAltRef`,`orderID`,`performanceDate`,`cinemaCode`,`legacyBooking`,`seatString`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Booking value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfA1Booking = new EntityDeletionOrUpdateAdapter<A1Booking>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `booking` WHERE `bookingAudit` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Booking value) {
        stmt.bindString(1, value.getBookingAudit());
      }
    };
    this.__updateAdapterOfA1Booking = new EntityDeletionOrUpdateAdapter<A1Booking>(__db) {
      @Override
      public String createQuery() {
        // The key column is both set and matched using the same value from the object, so an
        // update rewrites the other six columns of the row with that bookingAudit and never moves
        // a booking to a new key. If no row matches, nothing changes and no error is raised.
        return "UPDATE OR ABORT `booking` SET `bookingAudit` = ?,`bookingAltRef` = ?,`orderID` = ?,`performanceDate` = ?,`cinemaCode` = ?,`legacyBooking` = ?,`seatString` = ? WHERE `bookingAudit` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Booking value) {
        __bind(stmt, value);
        // Parameter 8 is the WHERE placeholder, after the seven SET values bound by __bind.
        stmt.bindString(8, value.getBookingAudit());
      }
    };
  }

  @Override
  public List<A1Booking> getAllBookings() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM booking", 0);
    return __query(_statement);
  }

  @Override
  public A1Booking getBookingForOrderID(final long orderID) {
    // orderID is not the delete or update key, so several rows may share it; without ORDER BY the
    // one returned is whichever the cursor yields first, and no match gives null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM booking where booking.orderID == ?", 1);
    _statement.bindLong(1, orderID);
    final List<A1Booking> _result = __query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public A1Booking getBookingForAudit(final String audit) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM booking where booking.bookingAudit == ?", 1);
    _statement.bindString(1, audit);
    final List<A1Booking> _result = __query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void insertBooking(final A1Booking item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1Booking.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBooking(final A1Booking item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the bookingAudit and runs the DELETE; an object whose key matches no row
      // deletes nothing and raises no error.
      __deletionAdapterOfA1Booking.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateBooking(final A1Booking item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfA1Booking.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private static void __bind(SupportSQLiteStatement stmt, A1Booking value) {
    stmt.bindString(1, value.getBookingAudit());
    stmt.bindString(2, value.getBookingAltRef());
    stmt.bindLong(3, value.getOrderID());
    stmt.bindString(4, value.getPerformanceDate());
    stmt.bindString(5, value.getCinemaCode());
    // Booleans are stored as 1 or 0; the converter reads any non-zero integer back as true.
    stmt.bindLong(6, value.getLegacyBooking() ? 1 : 0);
    stmt.bindString(7, value.getSeatString());
  }

  private static A1Booking __entityCursorConverter_fenveroNetPatronnewA1objectsA1Booking(Cursor cursor) {
    final A1Booking _entity = new A1Booking();
    _entity.setBookingAudit(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "bookingAudit")));
    _entity.setBookingAltRef(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "bookingAltRef")));
    _entity.setOrderID(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "orderID")));
    _entity.setPerformanceDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "performanceDate")));
    _entity.setCinemaCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "cinemaCode")));
    _entity.setLegacyBooking(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "legacyBooking")) != 0);
    _entity.setSeatString(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "seatString")));
    return _entity;
  }

  private ArrayList<A1Booking> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list up front; moveToNext starts before the first row, so an empty
      // result returns an empty list.
      final ArrayList<A1Booking> _result = new ArrayList<A1Booking>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1Booking(_cursor));
      }
      return _result;
    } finally {
      // The finally block closes the cursor and returns the pooled statement even when a row
      // conversion throws, for instance when getColumnIndexOrThrow finds a column missing.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
