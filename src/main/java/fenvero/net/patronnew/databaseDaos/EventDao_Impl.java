/*
 * Implements EventDao over a RoomDatabase. Every read acquires a pooled RoomSQLiteQuery, binds its
 * arguments and hands it to __query, which maps each cursor row to a new A1Event and then releases
 * the statement. Writes go through two adapters built once in the constructor: an INSERT OR
 * REPLACE that fills all 28 columns through __bind, and a DELETE matched on code and siteCode.
 * Each write runs in its own transaction. Six flags are stored as 1 or 0 and eventType as an
 * integer; every other column is text.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1Event;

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

public final class EventDao_Impl implements EventDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insertEvent call.
   */
  private final EntityInsertionAdapter<A1Event> __insertionAdapterOfA1Event;

  private final EntityDeletionOrUpdateAdapter<A1Event> __deletionAdapterOfA1Event;

  public EventDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1Event = new EntityInsertionAdapter<A1Event>(__db) {
      @Override
      public String createQuery() {
        // The column order must match the parameter indexes in __bind: code is 1, threeDee 19,
        // eventType 24 and siteCode 28. With OR REPLACE, an event whose key matches a stored row
        // replaces that row rather than making the insert throw.
        return "INSERT OR REPLACE INTO `event` (`code`,`eventClass`,`featureType`,`title`,`rating`,`ratingURL`,`ratingInfo`,`runningTime`,`ratingAdvice`,`releaseDate`,`genre`,`distributor`,`director`,`producer`,`writer`,`cast`,`trailer`,`synopsis`,`threeDee`,`posterExists`,`bannerExists`,`showcase`,`highlight`,`eventType`,`bannerURL`,`neverApplyBookingFee`,`imageURL`,`siteCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Event value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfA1Event = new EntityDeletionOrUpdateAdapter<A1Event>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on code and siteCode together, so the same code stored for another site
        // is left in place.
        return "DELETE FROM `event` WHERE `code` = ? AND `siteCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1Event value) {
        // Bound in the WHERE clause's order: code first, siteCode second.
        stmt.bindString(1, value.getCode());
        stmt.bindString(2, value.getSiteCode());
      }
    };
  }

  @Override
  public List<A1Event> getAllEvents() {
    // With zero arguments nothing needs binding; the list is empty when the table has no rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM event", 0);
    return __query(_statement);
  }

  @Override
  public A1Event getEventByCode(final String code) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM event WHERE code = ?", 1);
    _statement.bindString(1, code);
    final List<A1Event> _result = __query(_statement);
    // Only the first row is kept. The query has no ORDER BY, so when several sites store the same
    // code, SQLite decides which of them comes first.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<A1Event> getEventsByCode(final List<String> codes, final String siteCode) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL is built per call because the IN list length varies. For codes [A, B] the text
    // becomes IN (?,?) AND siteCode = ?.
    _stringBuilder.append("SELECT * FROM event WHERE code IN (");
    StringUtil.appendPlaceholders(_stringBuilder, codes.size());
    _stringBuilder.append(") AND siteCode = ?");
    // The argument count is the number of codes plus one for siteCode, so [A, B] needs 3.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), codes.size() + 1);
    int _argIndex = 1;
    // Codes fill indexes 1 to n in list order. For [A, B], A is bound at 1 and B at 2, leaving 3
    // for siteCode.
    for (String _item : codes) {
      _statement.bindString(_argIndex++, _item);
    }
    // siteCode always takes the last index. An empty list appends no placeholders, so only
    // siteCode is bound, at index 1.
    _statement.bindString(_argIndex++, siteCode);
    return __query(_statement);
  }

  @Override
  public List<A1Event> getEventsByEventType(final int eventType, final String siteCode) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM event WHERE eventType = ? AND siteCode = ?", 2);
    // eventType is bound as a long, which is how __bind stores it at index 24.
    _statement.bindLong(1, eventType);
    _statement.bindString(2, siteCode);
    return __query(_statement);
  }

  @Override
  public void insertEvent(final A1Event item) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1Event.insert(item);
      // Marking success before endTransaction makes the insert commit. If insert throws, this line
      // is skipped and endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEvent(final A1Event item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The deleted-row count from handle is discarded, so deleting an event that is not stored
      // does nothing and reports nothing.
      __deletionAdapterOfA1Event.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Fills indexes 1 to 28 in the INSERT's column order. The six boolean fields are written as 1 or
   * 0; for example, threeDee true binds 1 at index 19.
   */
  private static void __bind(SupportSQLiteStatement stmt, A1Event value) {
    stmt.bindString(1, value.getCode());
    stmt.bindString(2, value.getEventClass());
    stmt.bindString(3, value.getFeatureType());
    stmt.bindString(4, value.getTitle());
    stmt.bindString(5, value.getRating());
    stmt.bindString(6, value.getRatingURL());
    stmt.bindString(7, value.getRatingInfo());
    stmt.bindString(8, value.getRunningTime());
    stmt.bindString(9, value.getRatingAdvice());
    stmt.bindString(10, value.getReleaseDate());
    stmt.bindString(11, value.getGenre());
    stmt.bindString(12, value.getDistributor());
    stmt.bindString(13, value.getDirector());
    stmt.bindString(14, value.getProducer());
    stmt.bindString(15, value.getWriter());
    stmt.bindString(16, value.getCast());
    stmt.bindString(17, value.getTrailer());
    stmt.bindString(18, value.getSynopsis());
    stmt.bindLong(19, value.getThreeDee() ? 1 : 0);
    stmt.bindLong(20, value.getPosterExists() ? 1 : 0);
    stmt.bindLong(21, value.getBannerExists() ? 1 : 0);
    stmt.bindLong(22, value.getShowcase() ? 1 : 0);
    stmt.bindLong(23, value.getHighlight() ? 1 : 0);
    stmt.bindLong(24, value.getEventType());
    stmt.bindString(25, value.getBannerURL());
    stmt.bindLong(26, value.getNeverApplyBookingFee() ? 1 : 0);
    stmt.bindString(27, value.getImageURL());
    stmt.bindString(28, value.getSiteCode());
  }

  /**
   * Builds one A1Event from the cursor's current row. Each column is looked up by name, so the
   * result does not depend on the column order of SELECT *, and a missing column throws. Flags
   * read back as true for any nonzero value: a stored 1 gives true and a stored 0 gives false.
   */
  private static A1Event __entityCursorConverter_fenveroNetPatronnewA1objectsA1Event(Cursor cursor) {
    final A1Event _entity = new A1Event();
    _entity.setCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "code")));
    _entity.setEventClass(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "eventClass")));
    _entity.setFeatureType(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "featureType")));
    _entity.setTitle(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "title")));
    _entity.setRating(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "rating")));
    _entity.setRatingURL(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "ratingURL")));
    _entity.setRatingInfo(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "ratingInfo")));
    _entity.setRunningTime(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "runningTime")));
    _entity.setRatingAdvice(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "ratingAdvice")));
    _entity.setReleaseDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "releaseDate")));
    _entity.setGenre(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "genre")));
    _entity.setDistributor(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "distributor")));
    _entity.setDirector(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "director")));
    _entity.setProducer(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "producer")));
    _entity.setWriter(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "writer")));
    _entity.setCast(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "cast")));
    _entity.setTrailer(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "trailer")));
    _entity.setSynopsis(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "synopsis")));
    _entity.setThreeDee(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "threeDee")) != 0);
    _entity.setPosterExists(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "posterExists")) != 0);
    _entity.setBannerExists(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "bannerExists")) != 0);
    _entity.setShowcase(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "showcase")) != 0);
    _entity.setHighlight(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "highlight")) != 0);
    _entity.setEventType(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "eventType")));
    _entity.setBannerURL(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "bannerURL")));
    _entity.setNeverApplyBookingFee(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "neverApplyBookingFee")) != 0);
    _entity.setImageURL(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "imageURL")));
    _entity.setSiteCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "siteCode")));
    return _entity;
  }

  /**
   * Shared by all reads. It runs the statement, converts the rows in cursor order and returns the
   * list, which is empty when nothing matches.
   */
  private ArrayList<A1Event> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized to the row count, so the list does not grow while it fills.
      final ArrayList<A1Event> _result = new ArrayList<A1Event>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_fenveroNetPatronnewA1objectsA1Event(_cursor));
      }
      return _result;
    } finally {
      // Running in finally, this closes the cursor and returns the statement to Room's pool even
      // when a row fails to convert. The statement must not be reused after release.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every column maps directly to text, an integer or a
   * boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
