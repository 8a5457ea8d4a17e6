/*
 * Stores and loads A1TicketType objects in the SQLite table ticketType through Room. The
 * constructor builds four reusable statement helpers against one RoomDatabase: insert-or-replace,
 * delete by key, update by key, and delete-all. Each write method runs one of these helpers inside
 * its own transaction. Each read method builds a query, binds its arguments, maps every row column
 * by column onto a new A1TicketType, and closes the cursor and releases the query in a finally
 * block. The delete and update statements identify a row by the pair ticketTypeCode plus seatCode.
 * Booleans are stored as integers 1 or 0.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1TicketType;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements TicketTypeDao on top of a single RoomDatabase. Apart from the final helper fields set
 * once in the constructor, it holds no state between calls. Each method does its work on the
 * calling thread and returns only when the statement or query has finished.
 */
@SuppressWarnings("unchecked")
public final class TicketTypeDao_Impl implements TicketTypeDao {
  /**
   * The database that every statement and query in this class runs on. The write methods begin,
   * commit and end their transactions on it, and the reads open their cursors through it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole object as one row. INSERT OR REPLACE means that a new row which conflicts with
   * an existing key or unique constraint replaces the old row instead of failing. insertTicketType
   * therefore also overwrites a stored ticket type.
   */
  private final EntityInsertionAdapter<A1TicketType> __insertionAdapterOfA1TicketType;

  /**
   * Deletes the single row whose ticketTypeCode and seatCode both equal the values of the given
   * object. No other field of the object is used.
   */
  private final EntityDeletionOrUpdateAdapter<A1TicketType> __deletionAdapterOfA1TicketType;

  /**
   * Rewrites every column of the row that matches the object's ticketTypeCode and seatCode.
   * Because of OR ABORT, a constraint violation stops the statement and is raised as an exception
   * instead of being skipped.
   */
  private final EntityDeletionOrUpdateAdapter<A1TicketType> __updateAdapterOfA1TicketType;

  /**
   * A pooled, reusable statement that clears the whole table. deleteAllTicketTypes acquires it for
   * each call and must release it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTicketTypes;

  /**
   * Only creates the helper objects, each holding its SQL text and binding logic. No row is read
   * or written here, so constructing the DAO does not change the table.
   */
  public TicketTypeDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfA1TicketType = new EntityInsertionAdapter<A1TicketType>(__db) {
      @Override
      public String createQuery() {
        // The 18 column names and the 18 placeholders must stay in the same order as the bind
        // indices 1 to 18 below. To add or move a column, change the list, the placeholders and
        // the bind calls together, or values will land in the wrong columns.
        return "INSERT OR REPLACE INTO `ticketType` (`ticketTypeCode`,`name`,`seatCode`,`seatDescription`,`minQty`,`price`,`seatQty`,`neverApplyBookingFee`,`requiresValidation`,`schemeCodes`,`promoProvider`,`schemePoints`,`schemeAccount`,`requiresPaidTicket`,`customSortTitle`,`customSortPriority`,`additionalInfoHeader`,`additionalInfoText`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1TicketType value) {
        // String fields may be null. A null is bound with bindNull so that the column stores SQL
        // NULL, and bindString is only ever given a non-null value. The same pattern is used for
        // every nullable string below.
        if (value.getTicketTypeCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTicketTypeCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSeatCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSeatCode());
        }
        if (value.getSeatDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSeatDescription());
        }
        // minQty, price and seatQty come from getters that return primitives and are bound without
        // a null check. These columns therefore always receive a number from this statement, never
        // NULL.
        stmt.bindLong(5, value.getMinQty());
        // price is bound as a floating-point double. The read methods get it back with getDouble.
        stmt.bindDouble(6, value.getPrice());
        stmt.bindLong(7, value.getSeatQty());
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The read methods
        // turn any non-zero integer back into true, so only 0 reads as false.
        _tmp = value.getNeverApplyBookingFee() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getRequiresValidation() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        if (value.getSchemeCodes() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSchemeCodes());
        }
        if (value.getPromoProvider() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPromoProvider());
        }
        // schemePoints and schemeAccount are bound as integers with no null case, the same as the
        // other numeric fields.
        stmt.bindLong(12, value.getSchemePoints());
        stmt.bindLong(13, value.getSchemeAccount());
        final int _tmp_2;
        _tmp_2 = value.getRequiresPaidTicket() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        if (value.getCustomSortTitle() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCustomSortTitle());
        }
        // customSortPriority is bound as an integer at position 16, between the two string columns
        // customSortTitle and additionalInfoHeader, matching the column order in the INSERT.
        stmt.bindLong(16, value.getCustomSortPriority());
        if (value.getAdditionalInfoHeader() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAdditionalInfoHeader());
        }
        if (value.getAdditionalInfoText() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAdditionalInfoText());
        }
      }
    };
    this.__deletionAdapterOfA1TicketType = new EntityDeletionOrUpdateAdapter<A1TicketType>(__db) {
      @Override
      public String createQuery() {
        // Matches on both key columns. A null ticketTypeCode or seatCode is bound as NULL, and "=
        // NULL" is never true in SQL, so an object with either key null deletes no row.
        return "DELETE FROM `ticketType` WHERE `ticketTypeCode` = ? AND `seatCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1TicketType value) {
        // Only the two key fields are bound, as positions 1 and 2. The other 16 fields of the
        // object have no effect on which row is deleted.
        if (value.getTicketTypeCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTicketTypeCode());
        }
        if (value.getSeatCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSeatCode());
        }
      }
    };
    this.__updateAdapterOfA1TicketType = new EntityDeletionOrUpdateAdapter<A1TicketType>(__db) {
      @Override
      public String createQuery() {
        // The SET list covers all 18 columns in the same order as the insert statement, and the
        // WHERE clause adds positions 19 and 20. The key columns are set to the same values that
        // the WHERE matches, so an update never moves a row to a different key.
        return "UPDATE OR ABORT `ticketType` SET `ticketTypeCode` = ?,`name` = ?,`seatCode` = ?,`seatDescription` = ?,`minQty` = ?,`price` = ?,`seatQty` = ?,`neverApplyBookingFee` = ?,`requiresValidation` = ?,`schemeCodes` = ?,`promoProvider` = ?,`schemePoints` = ?,`schemeAccount` = ?,`requiresPaidTicket` = ?,`customSortTitle` = ?,`customSortPriority` = ?,`additionalInfoHeader` = ?,`additionalInfoText` = ? WHERE `ticketTypeCode` = ? AND `seatCode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, A1TicketType value) {
        // Positions 1 to 18 bind the new column values, in the same order and with the same null
        // handling as the insertion adapter.
        if (value.getTicketTypeCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTicketTypeCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSeatCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSeatCode());
        }
        if (value.getSeatDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSeatDescription());
        }
        stmt.bindLong(5, value.getMinQty());
        stmt.bindDouble(6, value.getPrice());
        stmt.bindLong(7, value.getSeatQty());
        final int _tmp;
        // Booleans are written as 1 or 0 here as well, so an updated row reads back the same way
        // as an inserted one.
        _tmp = value.getNeverApplyBookingFee() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getRequiresValidation() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        if (value.getSchemeCodes() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSchemeCodes());
        }
        if (value.getPromoProvider() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPromoProvider());
        }
        stmt.bindLong(12, value.getSchemePoints());
        stmt.bindLong(13, value.getSchemeAccount());
        final int _tmp_2;
        _tmp_2 = value.getRequiresPaidTicket() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        if (value.getCustomSortTitle() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCustomSortTitle());
        }
        stmt.bindLong(16, value.getCustomSortPriority());
        if (value.getAdditionalInfoHeader() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAdditionalInfoHeader());
        }
        if (value.getAdditionalInfoText() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAdditionalInfoText());
        }
        // Positions 19 and 20 bind the WHERE key from the object's current values. If a caller
        // changes ticketTypeCode or seatCode on the object, the update looks for a row under the
        // new key and leaves the old row unchanged. If either key is null, no row matches.
        if (value.getTicketTypeCode() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getTicketTypeCode());
        }
        if (value.getSeatCode() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getSeatCode());
        }
      }
    };
    // Has no WHERE clause, so it removes every row in ticketType. It binds no arguments, which is
    // why this one statement can be shared by every call.
    this.__preparedStmtOfDeleteAllTicketTypes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from ticketType";
        return _query;
      }
    };
  }

  /**
   * Runs the insert in its own transaction. The success mark is set only after insert returns. If
   * insert throws, endTransaction runs without that mark, so nothing is committed and the
   * exception reaches the caller. The same order is used in each write method below.
   */
  @Override
  public void insertTicketType(final A1TicketType item) {
    // Checks that the call is not made from inside a suspending transaction before this blocking
    // transaction is started. Every method in this class performs this check before it touches the
    // database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfA1TicketType.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Any count of removed rows reported by handle is discarded. Deleting an object that has no
   * matching row is not an error and leaves the table unchanged.
   */
  @Override
  public void deleteTicketTYpe(final A1TicketType item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfA1TicketType.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * If no row matches the object's key, nothing is changed and nothing is inserted. Only
   * insertTicketType creates rows.
   */
  @Override
  public void updateTicketType(final A1TicketType item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfA1TicketType.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Takes the shared statement out of its pool before starting the transaction. It is released in
   * the finally block after endTransaction, so it goes back to the pool even if the delete throws
   * or the transaction rolls back.
   */
  @Override
  public void deleteAllTicketTypes() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTicketTypes.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTicketTypes.release(_stmt);
    }
  }

  /**
   * Returns every stored ticket type. The query has no ORDER BY, so the row order is whatever
   * SQLite produces and callers must not rely on it. An empty table gives an empty list, never
   * null.
   */
  @Override
  public List<A1TicketType> getAllTicketTypes() {
    final String _sql = "select * from ticketType";
    // Takes a pooled query object with zero arguments. It must be released after use, which the
    // finally block at the end of this method does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query synchronously, without copying the cursor and with no cancellation signal.
    // The try block that follows must close this cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is looked up by name once, before the loop, and reused for each row.
      // getColumnIndexOrThrow throws if a column is missing, so a table that lacks any of the 18
      // columns fails before any row is mapped.
      final int _cursorIndexOfTicketTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketTypeCode");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSeatCode = CursorUtil.getColumnIndexOrThrow(_cursor, "seatCode");
      final int _cursorIndexOfSeatDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "seatDescription");
      final int _cursorIndexOfMinQty = CursorUtil.getColumnIndexOrThrow(_cursor, "minQty");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSeatQty = CursorUtil.getColumnIndexOrThrow(_cursor, "seatQty");
      final int _cursorIndexOfNeverApplyBookingFee = CursorUtil.getColumnIndexOrThrow(_cursor, "neverApplyBookingFee");
      final int _cursorIndexOfRequiresValidation = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresValidation");
      final int _cursorIndexOfSchemeCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeCodes");
      final int _cursorIndexOfPromoProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "promoProvider");
      final int _cursorIndexOfSchemePoints = CursorUtil.getColumnIndexOrThrow(_cursor, "schemePoints");
      final int _cursorIndexOfSchemeAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeAccount");
      final int _cursorIndexOfRequiresPaidTicket = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresPaidTicket");
      final int _cursorIndexOfCustomSortTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortTitle");
      final int _cursorIndexOfCustomSortPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortPriority");
      final int _cursorIndexOfAdditionalInfoHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfoHeader");
      final int _cursorIndexOfAdditionalInfoText = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfoText");
      // The list is given an initial capacity equal to the row count, so it does not have to grow
      // while rows are added.
      final List<A1TicketType> _result = new ArrayList<A1TicketType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final A1TicketType _item;
        final String _tmpTicketTypeCode;
        // Each nullable string column is checked with isNull first, so a NULL in the database
        // becomes a Java null on the object instead of being converted to text.
        if (_cursor.isNull(_cursorIndexOfTicketTypeCode)) {
          _tmpTicketTypeCode = null;
        } else {
          _tmpTicketTypeCode = _cursor.getString(_cursorIndexOfTicketTypeCode);
        }
        // The object is created with its no-argument constructor and filled in with setters, one
        // column at a time. ticketTypeCode is set first only because it was read first.
        _item = new A1TicketType();
        _item.setTicketTypeCode(_tmpTicketTypeCode);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpSeatCode;
        if (_cursor.isNull(_cursorIndexOfSeatCode)) {
          _tmpSeatCode = null;
        } else {
          _tmpSeatCode = _cursor.getString(_cursorIndexOfSeatCode);
        }
        _item.setSeatCode(_tmpSeatCode);
        final String _tmpSeatDescription;
        if (_cursor.isNull(_cursorIndexOfSeatDescription)) {
          _tmpSeatDescription = null;
        } else {
          _tmpSeatDescription = _cursor.getString(_cursorIndexOfSeatDescription);
        }
        _item.setSeatDescription(_tmpSeatDescription);
        final int _tmpMinQty;
        // Numeric columns are read without a null check and passed straight to the setters that
        // take primitives.
        _tmpMinQty = _cursor.getInt(_cursorIndexOfMinQty);
        _item.setMinQty(_tmpMinQty);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        _item.setPrice(_tmpPrice);
        final int _tmpSeatQty;
        _tmpSeatQty = _cursor.getInt(_cursorIndexOfSeatQty);
        _item.setSeatQty(_tmpSeatQty);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNeverApplyBookingFee);
        // Any non-zero integer becomes true. For example, a stored 2 reads as true, and only 0
        // reads as false.
        _item.setNeverApplyBookingFee(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRequiresValidation);
        _item.setRequiresValidation(_tmp_1 != 0);
        final String _tmpSchemeCodes;
        if (_cursor.isNull(_cursorIndexOfSchemeCodes)) {
          _tmpSchemeCodes = null;
        } else {
          _tmpSchemeCodes = _cursor.getString(_cursorIndexOfSchemeCodes);
        }
        _item.setSchemeCodes(_tmpSchemeCodes);
        final String _tmpPromoProvider;
        if (_cursor.isNull(_cursorIndexOfPromoProvider)) {
          _tmpPromoProvider = null;
        } else {
          _tmpPromoProvider = _cursor.getString(_cursorIndexOfPromoProvider);
        }
        _item.setPromoProvider(_tmpPromoProvider);
        final int _tmpSchemePoints;
        _tmpSchemePoints = _cursor.getInt(_cursorIndexOfSchemePoints);
        _item.setSchemePoints(_tmpSchemePoints);
        final int _tmpSchemeAccount;
        _tmpSchemeAccount = _cursor.getInt(_cursorIndexOfSchemeAccount);
        _item.setSchemeAccount(_tmpSchemeAccount);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRequiresPaidTicket);
        _item.setRequiresPaidTicket(_tmp_2 != 0);
        final String _tmpCustomSortTitle;
        if (_cursor.isNull(_cursorIndexOfCustomSortTitle)) {
          _tmpCustomSortTitle = null;
        } else {
          _tmpCustomSortTitle = _cursor.getString(_cursorIndexOfCustomSortTitle);
        }
        _item.setCustomSortTitle(_tmpCustomSortTitle);
        final int _tmpCustomSortPriority;
        _tmpCustomSortPriority = _cursor.getInt(_cursorIndexOfCustomSortPriority);
        _item.setCustomSortPriority(_tmpCustomSortPriority);
        final String _tmpAdditionalInfoHeader;
        if (_cursor.isNull(_cursorIndexOfAdditionalInfoHeader)) {
          _tmpAdditionalInfoHeader = null;
        } else {
          _tmpAdditionalInfoHeader = _cursor.getString(_cursorIndexOfAdditionalInfoHeader);
        }
        _item.setAdditionalInfoHeader(_tmpAdditionalInfoHeader);
        final String _tmpAdditionalInfoText;
        if (_cursor.isNull(_cursorIndexOfAdditionalInfoText)) {
          _tmpAdditionalInfoText = null;
        } else {
          _tmpAdditionalInfoText = _cursor.getString(_cursorIndexOfAdditionalInfoText);
        }
        _item.setAdditionalInfoText(_tmpAdditionalInfoText);
        // The list keeps rows in cursor order. Rows that differ only in seatCode are kept as
        // separate objects.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to its pool. Both steps run on
      // every exit, including when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows with the given seatCode whose ticketTypeCode is in the list. The SQL text is
   * built at call time because the number of IN placeholders depends on the list size. ticketTypes
   * must not be null, because size() is called on it directly.
   */
  @Override
  public List<A1TicketType> getTicketTypeBySeatTypeAndPerformance(final String code,
      final List<String> ticketTypes) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from ticketType where seatCode = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and ticketTypeCode in (");
    final int _inputSize = ticketTypes.size();
    // Appends one placeholder per list element, separated by commas. For example, three ticket
    // type codes give "select * from ticketType where seatCode = ? and ticketTypeCode in (?,?,?)".
    // An empty list gives "in ()", which SQLite accepts and which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument for seatCode plus one per list element. For example, three codes give 4
    // arguments, bound at positions 1 to 4.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // code goes into position 1, the seatCode placeholder. A null code is bound as NULL, which
    // "seatCode = ?" never matches, so the result is then an empty list.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    // The list values start at position 2, right after seatCode, and go up by one each. Their
    // order must match the placeholder order built above.
    _argIndex = 2;
    for (String _item : ticketTypes) {
      // A null element is bound as NULL, which never matches inside IN. Duplicate codes in the
      // list do not duplicate rows, because IN only tests membership.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // From here on the column lookup and row mapping are the same as in getAllTicketTypes. The
    // loop variable is named _item_1 because _item is already used by the binding loop above.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTicketTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketTypeCode");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSeatCode = CursorUtil.getColumnIndexOrThrow(_cursor, "seatCode");
      final int _cursorIndexOfSeatDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "seatDescription");
      final int _cursorIndexOfMinQty = CursorUtil.getColumnIndexOrThrow(_cursor, "minQty");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSeatQty = CursorUtil.getColumnIndexOrThrow(_cursor, "seatQty");
      final int _cursorIndexOfNeverApplyBookingFee = CursorUtil.getColumnIndexOrThrow(_cursor, "neverApplyBookingFee");
      final int _cursorIndexOfRequiresValidation = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresValidation");
      final int _cursorIndexOfSchemeCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeCodes");
      final int _cursorIndexOfPromoProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "promoProvider");
      final int _cursorIndexOfSchemePoints = CursorUtil.getColumnIndexOrThrow(_cursor, "schemePoints");
      final int _cursorIndexOfSchemeAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeAccount");
      final int _cursorIndexOfRequiresPaidTicket = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresPaidTicket");
      final int _cursorIndexOfCustomSortTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortTitle");
      final int _cursorIndexOfCustomSortPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortPriority");
      final int _cursorIndexOfAdditionalInfoHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfoHeader");
      final int _cursorIndexOfAdditionalInfoText = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfoText");
      final List<A1TicketType> _result = new ArrayList<A1TicketType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final A1TicketType _item_1;
        final String _tmpTicketTypeCode;
        if (_cursor.isNull(_cursorIndexOfTicketTypeCode)) {
          _tmpTicketTypeCode = null;
        } else {
          _tmpTicketTypeCode = _cursor.getString(_cursorIndexOfTicketTypeCode);
        }
        _item_1 = new A1TicketType();
        _item_1.setTicketTypeCode(_tmpTicketTypeCode);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item_1.setName(_tmpName);
        final String _tmpSeatCode;
        if (_cursor.isNull(_cursorIndexOfSeatCode)) {
          _tmpSeatCode = null;
        } else {
          _tmpSeatCode = _cursor.getString(_cursorIndexOfSeatCode);
        }
        _item_1.setSeatCode(_tmpSeatCode);
        final String _tmpSeatDescription;
        if (_cursor.isNull(_cursorIndexOfSeatDescription)) {
          _tmpSeatDescription = null;
        } else {
          _tmpSeatDescription = _cursor.getString(_cursorIndexOfSeatDescription);
        }
        _item_1.setSeatDescription(_tmpSeatDescription);
        final int _tmpMinQty;
        _tmpMinQty = _cursor.getInt(_cursorIndexOfMinQty);
        _item_1.setMinQty(_tmpMinQty);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        _item_1.setPrice(_tmpPrice);
        final int _tmpSeatQty;
        _tmpSeatQty = _cursor.getInt(_cursorIndexOfSeatQty);
        _item_1.setSeatQty(_tmpSeatQty);
        final boolean _tmpNeverApplyBookingFee;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNeverApplyBookingFee);
        // The integer is first converted to a boolean local, with the same rule as the other
        // reads: any non-zero value is true.
        _tmpNeverApplyBookingFee = _tmp != 0;
        _item_1.setNeverApplyBookingFee(_tmpNeverApplyBookingFee);
        final boolean _tmpRequiresValidation;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRequiresValidation);
        _tmpRequiresValidation = _tmp_1 != 0;
        _item_1.setRequiresValidation(_tmpRequiresValidation);
        final String _tmpSchemeCodes;
        if (_cursor.isNull(_cursorIndexOfSchemeCodes)) {
          _tmpSchemeCodes = null;
        } else {
          _tmpSchemeCodes = _cursor.getString(_cursorIndexOfSchemeCodes);
        }
        _item_1.setSchemeCodes(_tmpSchemeCodes);
        final String _tmpPromoProvider;
        if (_cursor.isNull(_cursorIndexOfPromoProvider)) {
          _tmpPromoProvider = null;
        } else {
          _tmpPromoProvider = _cursor.getString(_cursorIndexOfPromoProvider);
        }
        _item_1.setPromoProvider(_tmpPromoProvider);
        final int _tmpSchemePoints;
        _tmpSchemePoints = _cursor.getInt(_cursorIndexOfSchemePoints);
        _item_1.setSchemePoints(_tmpSchemePoints);
        final int _tmpSchemeAccount;
        _tmpSchemeAccount = _cursor.getInt(_cursorIndexOfSchemeAccount);
        _item_1.setSchemeAccount(_tmpSchemeAccount);
        final boolean _tmpRequiresPaidTicket;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRequiresPaidTicket);
        _tmpRequiresPaidTicket = _tmp_2 != 0;
        _item_1.setRequiresPaidTicket(_tmpRequiresPaidTicket);
        final String _tmpCustomSortTitle;
        if (_cursor.isNull(_cursorIndexOfCustomSortTitle)) {
          _tmpCustomSortTitle = null;
        } else {
          _tmpCustomSortTitle = _cursor.getString(_cursorIndexOfCustomSortTitle);
        }
        _item_1.setCustomSortTitle(_tmpCustomSortTitle);
        final int _tmpCustomSortPriority;
        _tmpCustomSortPriority = _cursor.getInt(_cursorIndexOfCustomSortPriority);
        _item_1.setCustomSortPriority(_tmpCustomSortPriority);
        final String _tmpAdditionalInfoHeader;
        if (_cursor.isNull(_cursorIndexOfAdditionalInfoHeader)) {
          _tmpAdditionalInfoHeader = null;
        } else {
          _tmpAdditionalInfoHeader = _cursor.getString(_cursorIndexOfAdditionalInfoHeader);
        }
        _item_1.setAdditionalInfoHeader(_tmpAdditionalInfoHeader);
        final String _tmpAdditionalInfoText;
        if (_cursor.isNull(_cursorIndexOfAdditionalInfoText)) {
          _tmpAdditionalInfoText = null;
        } else {
          _tmpAdditionalInfoText = _cursor.getString(_cursorIndexOfAdditionalInfoText);
        }
        _item_1.setAdditionalInfoText(_tmpAdditionalInfoText);
        // Row order is again unspecified, because the query has no ORDER BY.
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose ticketTypeCode is in the list, whatever its seatCode. One code can
   * therefore produce several objects, one per seatCode row. The list must not be null.
   */
  @Override
  public List<A1TicketType> getTicketTypesByCodes(final List<String> ticketTypeCodes) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from ticketType where ticketTypeCode in (");
    final int _inputSize = ticketTypeCodes.size();
    // For example, two codes give "select * from ticketType where ticketTypeCode in (?,?)". An
    // empty list gives "in ()" and so an empty result list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // There are no fixed arguments, only one per list element. Binding starts at position 1.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ticketTypeCodes) {
      // A null code binds NULL and matches no row. Duplicate codes match the same rows only once.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // Column lookup and row mapping are the same as in the other list queries in this class.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTicketTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketTypeCode");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSeatCode = CursorUtil.getColumnIndexOrThrow(_cursor, "seatCode");
      final int _cursorIndexOfSeatDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "seatDescription");
      final int _cursorIndexOfMinQty = CursorUtil.getColumnIndexOrThrow(_cursor, "minQty");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSeatQty = CursorUtil.getColumnIndexOrThrow(_cursor, "seatQty");
      final int _cursorIndexOfNeverApplyBookingFee = CursorUtil.getColumnIndexOrThrow(_cursor, "neverApplyBookingFee");
      final int _cursorIndexOfRequiresValidation = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresValidation");
      final int _cursorIndexOfSchemeCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeCodes");
      final int _cursorIndexOfPromoProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "promoProvider");
      final int _cursorIndexOfSchemePoints = CursorUtil.getColumnIndexOrThrow(_cursor, "schemePoints");
      final int _cursorIndexOfSchemeAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeAccount");
      final int _cursorIndexOfRequiresPaidTicket = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresPaidTicket");
      final int _cursorIndexOfCustomSortTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortTitle");
      final int _cursorIndexOfCustomSortPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortPriority");
      final int _cursorIndexOfAdditionalInfoHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfoHeader");
      final int _cursorIndexOfAdditionalInfoText = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfoText");
      // The list is presized to the row count and filled in cursor order.
      final List<A1TicketType> _result = new ArrayList<A1TicketType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final A1TicketType _item_1;
        final String _tmpTicketTypeCode;
        if (_cursor.isNull(_cursorIndexOfTicketTypeCode)) {
          _tmpTicketTypeCode = null;
        } else {
          _tmpTicketTypeCode = _cursor.getString(_cursorIndexOfTicketTypeCode);
        }
        _item_1 = new A1TicketType();
        _item_1.setTicketTypeCode(_tmpTicketTypeCode);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item_1.setName(_tmpName);
        final String _tmpSeatCode;
        if (_cursor.isNull(_cursorIndexOfSeatCode)) {
          _tmpSeatCode = null;
        } else {
          _tmpSeatCode = _cursor.getString(_cursorIndexOfSeatCode);
        }
        _item_1.setSeatCode(_tmpSeatCode);
        final String _tmpSeatDescription;
        if (_cursor.isNull(_cursorIndexOfSeatDescription)) {
          _tmpSeatDescription = null;
        } else {
          _tmpSeatDescription = _cursor.getString(_cursorIndexOfSeatDescription);
        }
        _item_1.setSeatDescription(_tmpSeatDescription);
        final int _tmpMinQty;
        _tmpMinQty = _cursor.getInt(_cursorIndexOfMinQty);
        _item_1.setMinQty(_tmpMinQty);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        _item_1.setPrice(_tmpPrice);
        final int _tmpSeatQty;
        _tmpSeatQty = _cursor.getInt(_cursorIndexOfSeatQty);
        _item_1.setSeatQty(_tmpSeatQty);
        final boolean _tmpNeverApplyBookingFee;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNeverApplyBookingFee);
        _tmpNeverApplyBookingFee = _tmp != 0;
        _item_1.setNeverApplyBookingFee(_tmpNeverApplyBookingFee);
        final boolean _tmpRequiresValidation;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRequiresValidation);
        _tmpRequiresValidation = _tmp_1 != 0;
        _item_1.setRequiresValidation(_tmpRequiresValidation);
        final String _tmpSchemeCodes;
        if (_cursor.isNull(_cursorIndexOfSchemeCodes)) {
          _tmpSchemeCodes = null;
        } else {
          _tmpSchemeCodes = _cursor.getString(_cursorIndexOfSchemeCodes);
        }
        _item_1.setSchemeCodes(_tmpSchemeCodes);
        final String _tmpPromoProvider;
        if (_cursor.isNull(_cursorIndexOfPromoProvider)) {
          _tmpPromoProvider = null;
        } else {
          _tmpPromoProvider = _cursor.getString(_cursorIndexOfPromoProvider);
        }
        _item_1.setPromoProvider(_tmpPromoProvider);
        final int _tmpSchemePoints;
        _tmpSchemePoints = _cursor.getInt(_cursorIndexOfSchemePoints);
        _item_1.setSchemePoints(_tmpSchemePoints);
        final int _tmpSchemeAccount;
        _tmpSchemeAccount = _cursor.getInt(_cursorIndexOfSchemeAccount);
        _item_1.setSchemeAccount(_tmpSchemeAccount);
        final boolean _tmpRequiresPaidTicket;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRequiresPaidTicket);
        _tmpRequiresPaidTicket = _tmp_2 != 0;
        _item_1.setRequiresPaidTicket(_tmpRequiresPaidTicket);
        final String _tmpCustomSortTitle;
        if (_cursor.isNull(_cursorIndexOfCustomSortTitle)) {
          _tmpCustomSortTitle = null;
        } else {
          _tmpCustomSortTitle = _cursor.getString(_cursorIndexOfCustomSortTitle);
        }
        _item_1.setCustomSortTitle(_tmpCustomSortTitle);
        final int _tmpCustomSortPriority;
        _tmpCustomSortPriority = _cursor.getInt(_cursorIndexOfCustomSortPriority);
        _item_1.setCustomSortPriority(_tmpCustomSortPriority);
        final String _tmpAdditionalInfoHeader;
        if (_cursor.isNull(_cursorIndexOfAdditionalInfoHeader)) {
          _tmpAdditionalInfoHeader = null;
        } else {
          _tmpAdditionalInfoHeader = _cursor.getString(_cursorIndexOfAdditionalInfoHeader);
        }
        _item_1.setAdditionalInfoHeader(_tmpAdditionalInfoHeader);
        final String _tmpAdditionalInfoText;
        if (_cursor.isNull(_cursorIndexOfAdditionalInfoText)) {
          _tmpAdditionalInfoText = null;
        } else {
          _tmpAdditionalInfoText = _cursor.getString(_cursorIndexOfAdditionalInfoText);
        }
        _item_1.setAdditionalInfoText(_tmpAdditionalInfoText);
        _result.add(_item_1);
      }
      // An empty list is returned when nothing matches, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one ticket type by code alone, ignoring seatCode. If several rows share the code,
   * only the first row the cursor yields is returned. Without an ORDER BY, which of those rows
   * comes first is not defined.
   */
  @Override
  public A1TicketType getTicketTypeByCode(final String ticketTypeCode) {
    final String _sql = "select * from ticketType where ticketTypeCode = ?";
    // Takes a pooled query object with exactly one argument, matching the single placeholder. It
    // is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code is bound as NULL, which "= ?" never matches. A null argument therefore always
    // gives a null result.
    if (ticketTypeCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ticketTypeCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTicketTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketTypeCode");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSeatCode = CursorUtil.getColumnIndexOrThrow(_cursor, "seatCode");
      final int _cursorIndexOfSeatDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "seatDescription");
      final int _cursorIndexOfMinQty = CursorUtil.getColumnIndexOrThrow(_cursor, "minQty");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSeatQty = CursorUtil.getColumnIndexOrThrow(_cursor, "seatQty");
      final int _cursorIndexOfNeverApplyBookingFee = CursorUtil.getColumnIndexOrThrow(_cursor, "neverApplyBookingFee");
      final int _cursorIndexOfRequiresValidation = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresValidation");
      final int _cursorIndexOfSchemeCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeCodes");
      final int _cursorIndexOfPromoProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "promoProvider");
      final int _cursorIndexOfSchemePoints = CursorUtil.getColumnIndexOrThrow(_cursor, "schemePoints");
      final int _cursorIndexOfSchemeAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeAccount");
      final int _cursorIndexOfRequiresPaidTicket = CursorUtil.getColumnIndexOrThrow(_cursor, "requiresPaidTicket");
      final int _cursorIndexOfCustomSortTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortTitle");
      final int _cursorIndexOfCustomSortPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "customSortPriority");
      final int _cursorIndexOfAdditionalInfoHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfoHeader");
      final int _cursorIndexOfAdditionalInfoText = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfoText");
      final A1TicketType _result;
      // moveToFirst is false when the cursor has no rows. Any rows after the first are never read.
      if(_cursor.moveToFirst()) {
        // The single row is mapped with the same column rules as the list queries: isNull checks
        // for strings, and non-zero means true for flags.
        _result = new A1TicketType();
        final String _tmpTicketTypeCode;
        if (_cursor.isNull(_cursorIndexOfTicketTypeCode)) {
          _tmpTicketTypeCode = null;
        } else {
          _tmpTicketTypeCode = _cursor.getString(_cursorIndexOfTicketTypeCode);
        }
        _result.setTicketTypeCode(_tmpTicketTypeCode);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpSeatCode;
        if (_cursor.isNull(_cursorIndexOfSeatCode)) {
          _tmpSeatCode = null;
        } else {
          _tmpSeatCode = _cursor.getString(_cursorIndexOfSeatCode);
        }
        _result.setSeatCode(_tmpSeatCode);
        final String _tmpSeatDescription;
        if (_cursor.isNull(_cursorIndexOfSeatDescription)) {
          _tmpSeatDescription = null;
        } else {
          _tmpSeatDescription = _cursor.getString(_cursorIndexOfSeatDescription);
        }
        _result.setSeatDescription(_tmpSeatDescription);
        final int _tmpMinQty;
        _tmpMinQty = _cursor.getInt(_cursorIndexOfMinQty);
        _result.setMinQty(_tmpMinQty);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        _result.setPrice(_tmpPrice);
        final int _tmpSeatQty;
        _tmpSeatQty = _cursor.getInt(_cursorIndexOfSeatQty);
        _result.setSeatQty(_tmpSeatQty);
        final boolean _tmpNeverApplyBookingFee;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNeverApplyBookingFee);
        _tmpNeverApplyBookingFee = _tmp != 0;
        _result.setNeverApplyBookingFee(_tmpNeverApplyBookingFee);
        final boolean _tmpRequiresValidation;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRequiresValidation);
        _tmpRequiresValidation = _tmp_1 != 0;
        _result.setRequiresValidation(_tmpRequiresValidation);
        final String _tmpSchemeCodes;
        if (_cursor.isNull(_cursorIndexOfSchemeCodes)) {
          _tmpSchemeCodes = null;
        } else {
          _tmpSchemeCodes = _cursor.getString(_cursorIndexOfSchemeCodes);
        }
        _result.setSchemeCodes(_tmpSchemeCodes);
        final String _tmpPromoProvider;
        if (_cursor.isNull(_cursorIndexOfPromoProvider)) {
          _tmpPromoProvider = null;
        } else {
          _tmpPromoProvider = _cursor.getString(_cursorIndexOfPromoProvider);
        }
        _result.setPromoProvider(_tmpPromoProvider);
        final int _tmpSchemePoints;
        _tmpSchemePoints = _cursor.getInt(_cursorIndexOfSchemePoints);
        _result.setSchemePoints(_tmpSchemePoints);
        final int _tmpSchemeAccount;
        _tmpSchemeAccount = _cursor.getInt(_cursorIndexOfSchemeAccount);
        _result.setSchemeAccount(_tmpSchemeAccount);
        final boolean _tmpRequiresPaidTicket;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRequiresPaidTicket);
        _tmpRequiresPaidTicket = _tmp_2 != 0;
        _result.setRequiresPaidTicket(_tmpRequiresPaidTicket);
        final String _tmpCustomSortTitle;
        if (_cursor.isNull(_cursorIndexOfCustomSortTitle)) {
          _tmpCustomSortTitle = null;
        } else {
          _tmpCustomSortTitle = _cursor.getString(_cursorIndexOfCustomSortTitle);
        }
        _result.setCustomSortTitle(_tmpCustomSortTitle);
        final int _tmpCustomSortPriority;
        _tmpCustomSortPriority = _cursor.getInt(_cursorIndexOfCustomSortPriority);
        _result.setCustomSortPriority(_tmpCustomSortPriority);
        final String _tmpAdditionalInfoHeader;
        if (_cursor.isNull(_cursorIndexOfAdditionalInfoHeader)) {
          _tmpAdditionalInfoHeader = null;
        } else {
          _tmpAdditionalInfoHeader = _cursor.getString(_cursorIndexOfAdditionalInfoHeader);
        }
        _result.setAdditionalInfoHeader(_tmpAdditionalInfoHeader);
        final String _tmpAdditionalInfoText;
        if (_cursor.isNull(_cursorIndexOfAdditionalInfoText)) {
          _tmpAdditionalInfoText = null;
        } else {
          _tmpAdditionalInfoText = _cursor.getString(_cursorIndexOfAdditionalInfoText);
        }
        _result.setAdditionalInfoText(_tmpAdditionalInfoText);
      } else {
        // null means no row has this code. Callers must check for null before using the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are cleaned up whether a row was found, no row was found,
      // or mapping threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because this DAO uses no type converters. Each field is stored and read
   * directly as a string, integer, double or 0/1 flag by the bind and get calls above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
