/*
 * Stores and loads cinema rows, a forty-column record mapped to A1Cinema, through Room. One-shot
 * reads go through __query, which runs a pooled statement, converts every row with the shared
 * cursor converter and then releases cursor and statement. The LiveData reads instead hand a
 * Callable to the invalidation tracker, which reruns it whenever the cinema table changes while
 * observed, so their statements stay alive until the Callable itself is finalized. Insert, update
 * and delete each run one adapter call inside a transaction, and insert and update share __bind,
 * so its forty parameters must stay in the column order of both SQL strings.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1Cinema;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class CinemaDao_Impl implements CinemaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<A1Cinema> __insertionAdapterOfA1Cinema;

  private final EntityDeletionOrUpdateAdapter<A1Cinema> __deletionAdapterOfA1Cinema;

  private final EntityDeletionOrUpdateAdapter<A1Cinema> __updateAdapterOfA1Cinema;

  public CinemaDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1Cinema = new EntityInsertionAdapter<A1Cinema>(__db) {
      @Override
      public String createQuery() {
        // Forty columns and forty placeholders; OR REPLACE deletes any row that clashes on a
        // uniqueness constraint and writes this one, so insertCinema also refreshes a stored
        // cinema with all its fields.
        return "INSERT OR REPLACE INTO `cinema` (`code`,`name`,`shortName`,`webSite`,`telephone`,`address1`,`address2`,`geoLat`,`geoLon`,`siteAlert`,`termsOverride`,`certCode`,`currencyCode`,`loyaltyName`,`appPaymentMessage`,`currencyDelimiter`,`currencySymbol`,`bookingEnabled`,`infoOnly`,`useBarcodes`,`preferQR`,`eventCinema`,`useAltRef`,`sortShowcase`,`accessibleHalls`,`loyaltyPromo`,`showMarketing`,`marketingText`,`wheelchairSaleable`,`wheelchairSeatConfirmMessage`,`circuitCode`,`paypalEnabled`,`ageRestrictionEnabled`,`ageRestrictionRatings`,`bookingConcessionsAvailable`,`seenAlerts`,`disableLoyalty`,`showSeatPlanFilters`,`freeSelectSeatPlan`,`googlePayEnabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Cinema value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfA1Cinema = new EntityDeletionOrUpdateAdapter<A1Cinema>(__db) {
      @Override
      public String createQuery() {
        // Only the code is bound, so deleteCinema removes the row whose code matches the object's
        // code regardless of its other fields.
        return "DELETE FROM `cinema` WHERE `code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Cinema value) {
        stmt.bindString(1, value.getCode());
      }
    };
    this.__updateAdapterOfA1Cinema = new EntityDeletionOrUpdateAdapter<A1Cinema>(__db) {
      @Override
      public String createQuery() {
        // Code is both set and matched with the same value from the object, so an update rewrites
        // the other thirty-nine columns of the row with that code, and with no such row nothing
        // changes. OR ABORT makes a constraint clash fail the statement instead of replacing.
        return "UPDATE OR ABORT `cinema` SET `code` = ?,`name` = ?,`shortName` = ?,`webSite` = ?,`telephone` = ?,`address1` = ?,`address2` = ?,`geoLat` = ?,`geoLon` = ?,`siteAlert` = ?,`termsOverride` = ?,`certCode` = ?,`currencyCode` = ?,`loyaltyName` = ?,`appPaymentMessage` = ?,`currencyDelimiter` = ?,`currencySymbol` = ?,`bookingEnabled` = ?,`infoOnly` = ?,`useBarcodes` = ?,`preferQR` = ?,`eventCinema` = ?,`useAltRef` = ?,`sortShowcase` = ?,`accessibleHalls` = ?,`loyaltyPromo` = ?,`showMarketing` = ?,`marketingText` = ?,`wheelchairSaleable` = ?,`wheelchairSeatConfirmMessage` = ?,`circuitCode` = ?,`paypalEnabled` = ?,`ageRestrictionEnabled` = ?,`ageRestrictionRatings` = ?,`bookingConcessionsAvailable` = ?,`seenAlerts` = ?,`disableLoyalty` = ?,`showSeatPlanFilters` = ?,`freeSelectSeatPlan` = ?,`googlePayEnabled` = ? WHERE `code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Cinema value) {
        __bind(stmt, value);
        // Index 41 follows the forty SET values from __bind and fills the WHERE code placeholder.
        stmt.bindString(41, value.getCode());
      }
    };
  }

  @Override
  public LiveData<List<A1Cinema>> loadAllCinemasbyQuery(final SupportSQLiteQuery query) {
    // The tracker watches only the cinema table, so a caller's query that also reads other tables
    // is not rerun when those change; false runs each query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"cinema"}, false, new Callable<List<A1Cinema>>() {
      @Override
      public List<A1Cinema> call() throws Exception {
        // The caller owns query, so unlike the other reads it is not released here; its result
        // must include every cinema column, or getColumnIndexOrThrow in the converter throws.
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          final List<A1Cinema> _result = new ArrayList<A1Cinema>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1Cinema(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public List<A1Cinema> loadAllCinemas() {
    // Unlike the LiveData reads, this runs once on the calling thread and returns a snapshot list
    // that later writes do not update.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cinema", 0);
    return __query(_statement);
  }

  @Override
  public A1Cinema loadCinemaByName(final String name) {
    // name is not the delete or update key, so more than one cinema may share it; the first row
    // the cursor yields is returned, and without ORDER BY that choice is not fixed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cinema WHERE name = ?", 1);
    _statement.bindString(1, name);
    final List<A1Cinema> _result = __query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public A1Cinema loadCinemaByCode(final String code) {
    // A missing code gives null; code is the key used by update and delete.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cinema WHERE code = ?", 1);
    _statement.bindString(1, code);
    final List<A1Cinema> _result = __query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public LiveData<A1Cinema> loadCinemaByCodeLiveData(final String code) {
    // The statement is bound once here and reused by every rerun of the Callable, so it cannot be
    // released after the first query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cinema WHERE code = ?", 1);
    _statement.bindString(1, code);
    return __db.getInvalidationTracker().createLiveData(new String[] {"cinema"}, false, new Callable<A1Cinema>() {
      @Override
      public A1Cinema call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // moveToFirst is false on an empty cursor, so an unknown code posts null to observers
          // rather than throwing.
          return _cursor.moveToFirst() ? __entityCursorConverter_fenveroNetPatronnewA1objectsA1Cinema(_cursor) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Release waits until the Callable is garbage-collected, after which the LiveData can no
        // longer rerun it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<A1Cinema> loadCinemaByCodeObservable(final String code) {
    // Each call builds a new LiveData with its own statement; two calls with the same code do not
    // share one.
    return loadCinemaByCodeLiveData(code);
  }

  @Override
  public void insertCinema(final A1Cinema item) {
    // Room's guard against running this blocking write inside a coroutine-based transaction; the
    // transaction that follows commits only if setTransactionSuccessful is reached.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1Cinema.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCinema(final A1Cinema item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which is dropped here, so deleting a code that
      // is not stored passes silently.
      __deletionAdapterOfA1Cinema.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCinema(final A1Cinema item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfA1Cinema.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private static void __bind(SupportSQLiteStatement stmt, A1Cinema value) {
    stmt.bindString(1, value.getCode());
    stmt.bindString(2, value.getName());
    stmt.bindString(3, value.getShortName());
    stmt.bindString(4, value.getWebSite());
    stmt.bindString(5, value.getTelephone());
    stmt.bindString(6, value.getAddress1());
    stmt.bindString(7, value.getAddress2());
    // Coordinates are stored as text, not numbers, and read back with getString.
    stmt.bindString(8, value.getGeoLat());
    stmt.bindString(9, value.getGeoLon());
    stmt.bindString(10, value.getSiteAlert());
    stmt.bindString(11, value.getTermsOverride());
    stmt.bindString(12, value.getCertCode());
    stmt.bindString(13, value.getCurrencyCode());
    stmt.bindString(14, value.getLoyaltyName());
    stmt.bindString(15, value.getAppPaymentMessage());
    stmt.bindString(16, value.getCurrencyDelimiter());
    stmt.bindString(17, value.getCurrencySymbol());
    // From here, flags are stored as 1 or 0; the converter reads any non-zero value as true.
    stmt.bindLong(18, value.getBookingEnabled() ? 1 : 0);
    stmt.bindLong(19, value.getInfoOnly() ? 1 : 0);
    stmt.bindLong(20, value.getUseBarcodes() ? 1 : 0);
    stmt.bindLong(21, value.getPreferQR() ? 1 : 0);
    stmt.bindLong(22, value.getEventCinema() ? 1 : 0);
    stmt.bindLong(23, value.getUseAltRef() ? 1 : 0);
    stmt.bindLong(24, value.getSortShowcase() ? 1 : 0);
    stmt.bindString(25, value.getAccessibleHalls());
    // loyaltyPromo is a plain integer rather than a flag, so it is bound and read without the 1/0
    // conversion.
    stmt.bindLong(26, value.getLoyaltyPromo());
    stmt.bindLong(27, value.getShowMarketing() ? 1 : 0);
    stmt.bindString(28, value.getMarketingText());
    stmt.bindLong(29, value.getWheelchairSaleable() ? 1 : 0);
    stmt.bindString(30, value.getWheelchairSeatConfirmMessage());
    stmt.bindString(31, value.getCircuitCode());
    stmt.bindLong(32, value.getPaypalEnabled() ? 1 : 0);
    stmt.bindLong(33, value.getAgeRestrictionEnabled() ? 1 : 0);
    stmt.bindString(34, value.getAgeRestrictionRatings());
    stmt.bindLong(35, value.getBookingConcessionsAvailable() ? 1 : 0);
    stmt.bindLong(36, value.getSeenAlerts() ? 1 : 0);
    stmt.bindLong(37, value.getDisableLoyalty() ? 1 : 0);
    stmt.bindLong(38, value.getShowSeatPlanFilters() ? 1 : 0);
    stmt.bindLong(39, value.getFreeSelectSeatPlan() ? 1 : 0);
    stmt.bindLong(40, value.getGooglePayEnabled() ? 1 : 0);
  }

  /**
   * Looks up each column by name rather than position, so it serves any SELECT that returns all
   * forty cinema columns in any order, and throws if one is missing.
   */
  private static A1Cinema __entityCursorConverter_fenveroNetPatronnewA1objectsA1Cinema(Cursor cursor) {
    final A1Cinema _entity = new A1Cinema();
    _entity.setCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "code")));
    _entity.setName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")));
    _entity.setShortName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "shortName")));
    _entity.setWebSite(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "webSite")));
    _entity.setTelephone(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "telephone")));
    _entity.setAddress1(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "address1")));
    _entity.setAddress2(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "address2")));
    _entity.setGeoLat(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "geoLat")));
    _entity.setGeoLon(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "geoLon")));
    _entity.setSiteAlert(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "siteAlert")));
    _entity.setTermsOverride(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "termsOverride")));
    _entity.setCertCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "certCode")));
    _entity.setCurrencyCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "currencyCode")));
    _entity.setLoyaltyName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "loyaltyName")));
    _entity.setAppPaymentMessage(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "appPaymentMessage")));
    _entity.setCurrencyDelimiter(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "currencyDelimiter")));
    _entity.setCurrencySymbol(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "currencySymbol")));
    _entity.setBookingEnabled(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "bookingEnabled")) != 0);
    _entity.setInfoOnly(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "infoOnly")) != 0);
    _entity.setUseBarcodes(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "useBarcodes")) != 0);
    _entity.setPreferQR(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "preferQR")) != 0);
    _entity.setEventCinema(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "eventCinema")) != 0);
    _entity.setUseAltRef(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "useAltRef")) != 0);
    _entity.setSortShowcase(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "sortShowcase")) != 0);
    _entity.setAccessibleHalls(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "accessibleHalls")));
    _entity.setLoyaltyPromo(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "loyaltyPromo")));
    _entity.setShowMarketing(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "showMarketing")) != 0);
    _entity.setMarketingText(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "marketingText")));
    _entity.setWheelchairSaleable(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "wheelchairSaleable")) != 0);
    _entity.setWheelchairSeatConfirmMessage(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "wheelchairSeatConfirmMessage")));
    _entity.setCircuitCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "circuitCode")));
    _entity.setPaypalEnabled(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "paypalEnabled")) != 0);
    _entity.setAgeRestrictionEnabled(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "ageRestrictionEnabled")) != 0);
    _entity.setAgeRestrictionRatings(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "ageRestrictionRatings")));
    _entity.setBookingConcessionsAvailable(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "bookingConcessionsAvailable")) != 0);
    _entity.setSeenAlerts(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "seenAlerts")) != 0);
    _entity.setDisableLoyalty(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "disableLoyalty")) != 0);
    _entity.setShowSeatPlanFilters(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "showSeatPlanFilters")) != 0);
    _entity.setFreeSelectSeatPlan(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "freeSelectSeatPlan")) != 0);
    _entity.setGooglePayEnabled(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "googlePayEnabled")) != 0);
    return _entity;
  }

  private ArrayList<A1Cinema> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list; the loop starts before the first row, so an empty result returns
      // an empty list, not null.
      final ArrayList<A1Cinema> _result = new ArrayList<A1Cinema>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1Cinema(_cursor));
      }
      return _result;
    } finally {
      // finally closes the cursor and returns the pooled statement whether conversion succeeds or
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column here maps directly to a string, integer or boolean, so no
   * TypeConverter class is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
