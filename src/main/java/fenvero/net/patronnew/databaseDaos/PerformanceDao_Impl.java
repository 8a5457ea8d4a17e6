/*
 * Caches A1Performance rows and looks them up by a list of codes, by site, by a single code, or by
 * parent event within a site. Inserts replace a clashing row, updates abort on a constraint clash,
 * and deletes match performanceCode alone. Every read goes through __query, which converts rows
 * with the cursor converter and releases the pooled query. Every write runs alone in a transaction
 * on the shared database. __bind fixes the order of the 26 columns for both insert and update.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1Performance;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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

public final class PerformanceDao_Impl implements PerformanceDao {
  /**
   * Database handle shared by every adapter and query here; all writes open their transactions on
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter using OR REPLACE, so inserting a performance that clashes on a unique key
   * overwrites the old row instead of failing, unlike the OR ABORT insert in OrderItemDao_Impl.
   */
  private final EntityInsertionAdapter<A1Performance> __insertionAdapterOfA1Performance;

  /**
   * Delete adapter that matches only performanceCode; the other fields of the passed object play
   * no part.
   */
  private final EntityDeletionOrUpdateAdapter<A1Performance> __deletionAdapterOfA1Performance;

  /**
   * Update adapter using OR ABORT, with 27 placeholders; the last one is the key in the WHERE
   * clause.
   */
  private final EntityDeletionOrUpdateAdapter<A1Performance> __updateAdapterOfA1Performance;

  public PerformanceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1Performance = new EntityInsertionAdapter<A1Performance>(__db) {
      @Override
      public String createQuery() {
        // The 26 columns here line up one to one with __bind indexes 1 to 26. Swapping two columns
        // of the same type would store values in the wrong place without any error.
        return "INSERT OR REPLACE INTO `performance` (`performanceCode`,`time`,`hall`,`redirectURL`,`date`,`ticketMessage`,`seatMap`,`seatPlanCode`,`selectedSeats`,`bookingFee`,`bookingFeeCap`,`maxTickets`,`available`,`accessible`,`threedee`,`reserved`,`bookingFeeAsPercentage`,`omitBookingFeeForMembers`,`hasSchemeTickets`,`ratingTerms`,`ratingWarning`,`ticketTypes`,`seatTypes`,`attachedSpecials`,`parentEventID`,`siteCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Performance value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfA1Performance = new EntityDeletionOrUpdateAdapter<A1Performance>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `performance` WHERE `performanceCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Performance value) {
        stmt.bindString(1, value.getPerformanceCode());
      }
    };
    this.__updateAdapterOfA1Performance = new EntityDeletionOrUpdateAdapter<A1Performance>(__db) {
      @Override
      public String createQuery() {
        // SET takes placeholders 1 to 26 from __bind, and WHERE takes 27.
        return "UPDATE OR ABORT `performance` SET `performanceCode` = ?,`time` = ?,`hall` = ?,`redirectURL` = ?,`date` = ?,`ticketMessage` = ?,`seatMap` = ?,`seatPlanCode` = ?,`selectedSeats` = ?,`bookingFee` = ?,`bookingFeeCap` = ?,`maxTickets` = ?,`available` = ?,`accessible` = ?,`threedee` = ?,`reserved` = ?,`bookingFeeAsPercentage` = ?,`omitBookingFeeForMembers` = ?,`hasSchemeTickets` = ?,`ratingTerms` = ?,`ratingWarning` = ?,`ticketTypes` = ?,`seatTypes` = ?,`attachedSpecials` = ?,`parentEventID` = ?,`siteCode` = ? WHERE `performanceCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Performance value) {
        __bind(stmt, value);
        // For a performance with code "P1", the statement sets performanceCode to "P1" on the row
        // whose code is "P1". If no such row exists, nothing changes and no exception is thrown.
        stmt.bindString(27, value.getPerformanceCode());
      }
    };
  }

  @Override
  public List<A1Performance> getPerformancesByCodes(final List<String> codes) {
    // The IN list is built at run time because its length depends on codes. With three codes the
    // SQL ends in "IN (?,?,?)", and the codes are bound at 1, 2 and 3 in list order.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM performance WHERE performanceCode IN (");
    // With an empty list no placeholders are appended, and the query is acquired with zero
    // arguments.
    StringUtil.appendPlaceholders(_stringBuilder, codes.size());
    _stringBuilder.append(")");
    // The argument count given to acquire must match the number of placeholders written; both come
    // from codes.size().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), codes.size());
    int _argIndex = 1;
    // A code that appears twice is bound twice, but each matching row is still returned once,
    // because IN only tests membership.
    for (String _item : codes) {
      _statement.bindString(_argIndex++, _item);
    }
    return __query(_statement);
  }

  @Override
  public List<A1Performance> getAllPerformances(final String siteCode) {
    // Returns every performance for the site; an unknown siteCode gives an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM performance WHERE siteCode = ?", 1);
    _statement.bindString(1, siteCode);
    return __query(_statement);
  }

  @Override
  public A1Performance getPerformanceByID(final String code) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM performance WHERE performanceCode = ?", 1);
    _statement.bindString(1, code);
    final List<A1Performance> _result = __query(_statement);
    // All matching rows are read and only the first is kept, or null is returned when none match.
    // If several rows share the code, which one comes first is not fixed, since the SQL has no
    // ORDER BY.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<A1Performance> getPerformanceByEvent(final String parentID, final String siteCode) {
    // Both conditions must match, so a performance of the right event at another site is left out.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM performance WHERE parentEventID = ? AND siteCode = ?", 2);
    _statement.bindString(1, parentID);
    _statement.bindString(2, siteCode);
    return __query(_statement);
  }

  @Override
  public void insertPerformance(final A1Performance item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Under OR REPLACE, a stored row that clashes on a unique key is deleted and this one
      // inserted in its place, so duplicates do not make this call fail.
      __insertionAdapterOfA1Performance.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePerformance(final A1Performance item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is dropped, so deleting a code that is not stored
      // passes silently.
      __deletionAdapterOfA1Performance.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePerformance(final A1Performance item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // OR ABORT throws if the new values break a constraint, and endTransaction then rolls back.
      // An update that matches no row changes nothing.
      __updateAdapterOfA1Performance.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Fills the 26 shared placeholders: strings via bindString, the two fees as doubles, maxTickets
   * as a long, and the seven flags as 1 or 0.
   */
  private static void __bind(SupportSQLiteStatement stmt, A1Performance value) {
    stmt.bindString(1, value.getPerformanceCode());
    stmt.bindString(2, value.getTime());
    stmt.bindString(3, value.getHall());
    stmt.bindString(4, value.getRedirectURL());
    stmt.bindString(5, value.getDate());
    stmt.bindString(6, value.getTicketMessage());
    stmt.bindString(7, value.getSeatMap());
    stmt.bindString(8, value.getSeatPlanCode());
    stmt.bindString(9, value.getSelectedSeats());
    stmt.bindDouble(10, value.getBookingFee());
    stmt.bindDouble(11, value.getBookingFeeCap());
    stmt.bindLong(12, value.getMaxTickets());
    stmt.bindLong(13, value.getAvailable() ? 1 : 0);
    stmt.bindLong(14, value.getAccessible() ? 1 : 0);
    stmt.bindLong(15, value.getThreedee() ? 1 : 0);
    stmt.bindLong(16, value.getReserved() ? 1 : 0);
    stmt.bindLong(17, value.getBookingFeeAsPercentage() ? 1 : 0);
    stmt.bindLong(18, value.getOmitBookingFeeForMembers() ? 1 : 0);
    // The hasSchemeTickets column holds getIncludesSchemeTickets, and the converter reads it back
    // into setIncludesSchemeTickets, so renaming either side must keep this pairing.
    stmt.bindLong(19, value.getIncludesSchemeTickets() ? 1 : 0);
    stmt.bindString(20, value.getRatingTerms());
    stmt.bindString(21, value.getRatingWarning());
    stmt.bindString(22, value.getTicketTypes());
    stmt.bindString(23, value.getSeatTypes());
    stmt.bindString(24, value.getAttachedSpecials());
    stmt.bindString(25, value.getParentEventID());
    stmt.bindString(26, value.getSiteCode());
  }

  /**
   * Builds one performance from the current row, looking up columns by name; a missing column
   * makes getColumnIndexOrThrow throw.
   */
  private static A1Performance __entityCursorConverter_fenveroNetPatronnewA1objectsA1Performance(Cursor cursor) {
    final A1Performance _entity = new A1Performance();
    _entity.setPerformanceCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "performanceCode")));
    _entity.setTime(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "time")));
    _entity.setHall(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "hall")));
    _entity.setRedirectURL(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "redirectURL")));
    _entity.setDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "date")));
    _entity.setTicketMessage(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "ticketMessage")));
    _entity.setSeatMap(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "seatMap")));
    _entity.setSeatPlanCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "seatPlanCode")));
    _entity.setSelectedSeats(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "selectedSeats")));
    _entity.setBookingFee(cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "bookingFee")));
    _entity.setBookingFeeCap(cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "bookingFeeCap")));
    _entity.setMaxTickets(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "maxTickets")));
    // Flags read any nonzero value as true, matching the 1 or 0 written by __bind.
    _entity.setAvailable(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "available")) != 0);
    _entity.setAccessible(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "accessible")) != 0);
    _entity.setThreedee(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "threedee")) != 0);
    _entity.setReserved(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "reserved")) != 0);
    _entity.setBookingFeeAsPercentage(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "bookingFeeAsPercentage")) != 0);
    _entity.setOmitBookingFeeForMembers(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "omitBookingFeeForMembers")) != 0);
    _entity.setIncludesSchemeTickets(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "hasSchemeTickets")) != 0);
    _entity.setRatingTerms(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "ratingTerms")));
    _entity.setRatingWarning(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "ratingWarning")));
    _entity.setTicketTypes(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "ticketTypes")));
    _entity.setSeatTypes(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "seatTypes")));
    _entity.setAttachedSpecials(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "attachedSpecials")));
    _entity.setParentEventID(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "parentEventID")));
    _entity.setSiteCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "siteCode")));
    return _entity;
  }

  /**
   * Shared by the four readers. It runs the pooled query and converts rows in cursor order into a
   * list that is empty, not null, when nothing matches. The cursor is closed and the query
   * released in the finally, even if conversion throws.
   */
  private ArrayList<A1Performance> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false means no in-memory copy of the cursor, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ArrayList<A1Performance> _result = new ArrayList<A1Performance>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1Performance(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports that no type converters are needed, since every field is a text, number or flag
   * column.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
