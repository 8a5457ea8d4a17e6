/*
 * Defines the concrete Room database for twenty tables. It builds the SQLite open helper, whose
 * callback creates, drops, opens and validates the schema, and registers the same twenty table
 * names with an invalidation tracker. It can also wipe every row on request and hands out one
 * lazily created DAO per interface. Room calls createOpenHelper and createInvalidationTracker
 * while setting the database up; the open callback then runs createAllTables on a new file or
 * onValidateSchema after migrations, and onOpen stores the live connection before the tracker is
 * initialised. Table names must stay identical across the create, drop, validate, tracker and
 * clear lists, because each list is written out separately.
 */
package fenvero.net.patronnew.database;

import fenvero.net.patronnew.databaseDaos.A1StringDao;
import fenvero.net.patronnew.databaseDaos.A1StringDao_Impl;
import fenvero.net.patronnew.databaseDaos.BookingDao;
import fenvero.net.patronnew.databaseDaos.BookingDao_Impl;
import fenvero.net.patronnew.databaseDaos.ChargeDao;
import fenvero.net.patronnew.databaseDaos.ChargeDao_Impl;
import fenvero.net.patronnew.databaseDaos.CinemaDao;
import fenvero.net.patronnew.databaseDaos.CinemaDao_Impl;
import fenvero.net.patronnew.databaseDaos.CircuitDao;
import fenvero.net.patronnew.databaseDaos.CircuitDao_Impl;
import fenvero.net.patronnew.databaseDaos.EventDao;
import fenvero.net.patronnew.databaseDaos.EventDao_Impl;
import fenvero.net.patronnew.databaseDaos.LoyaltyCardDao;
import fenvero.net.patronnew.databaseDaos.LoyaltyCardDao_Impl;
import fenvero.net.patronnew.databaseDaos.OrderDao;
import fenvero.net.patronnew.databaseDaos.OrderDao_Impl;
import fenvero.net.patronnew.databaseDaos.OrderItemDao;
import fenvero.net.patronnew.databaseDaos.OrderItemDao_Impl;
import fenvero.net.patronnew.databaseDaos.PerformanceDao;
import fenvero.net.patronnew.databaseDaos.PerformanceDao_Impl;
import fenvero.net.patronnew.databaseDaos.RatingDao;
import fenvero.net.patronnew.databaseDaos.RatingDao_Impl;
import fenvero.net.patronnew.databaseDaos.SeatPlanDao;
import fenvero.net.patronnew.databaseDaos.SeatPlanDao_Impl;
import fenvero.net.patronnew.databaseDaos.SeatPlanSeatDao;
import fenvero.net.patronnew.databaseDaos.SeatPlanSeatDao_Impl;
import fenvero.net.patronnew.databaseDaos.SeatTypeDao;
import fenvero.net.patronnew.databaseDaos.SeatTypeDao_Impl;
import fenvero.net.patronnew.databaseDaos.SettingDao;
import fenvero.net.patronnew.databaseDaos.SettingDao_Impl;
import fenvero.net.patronnew.databaseDaos.SpecialDao;
import fenvero.net.patronnew.databaseDaos.SpecialDao_Impl;
import fenvero.net.patronnew.databaseDaos.StockItemDao;
import fenvero.net.patronnew.databaseDaos.StockItemDao_Impl;
import fenvero.net.patronnew.databaseDaos.TermsDao;
import fenvero.net.patronnew.databaseDaos.TermsDao_Impl;
import fenvero.net.patronnew.databaseDaos.TicketTypeDao;
import fenvero.net.patronnew.databaseDaos.TicketTypeDao_Impl;
import fenvero.net.patronnew.databaseDaos.UserDao;
import fenvero.net.patronnew.databaseDaos.UserDao_Impl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements every abstract DAO accessor of the superclass and the schema hooks RoomDatabase
 * needs. Room's database builder creates this class and passes it the configuration that
 * createOpenHelper later reads.
 */
@SuppressWarnings("unchecked")
public final class PatronDatabase_Impl extends PatronDatabase {
  /**
   * Each of the twenty volatile fields below caches one DAO, created on first request by its
   * accessor; null means not yet created. Volatile lets a thread that skips the lock still see a
   * fully built instance written by another thread, which the double-checked accessors depend on.
   * Nothing in this class resets them, so each cached DAO lives as long as this database object.
   */
  private volatile CircuitDao _circuitDao;

  private volatile SettingDao _settingDao;

  private volatile CinemaDao _cinemaDao;

  private volatile EventDao _eventDao;

  private volatile PerformanceDao _performanceDao;

  private volatile TicketTypeDao _ticketTypeDao;

  private volatile SeatTypeDao _seatTypeDao;

  private volatile OrderDao _orderDao;

  private volatile OrderItemDao _orderItemDao;

  private volatile SeatPlanSeatDao _seatPlanSeatDao;

  private volatile SeatPlanDao _seatPlanDao;

  private volatile ChargeDao _chargeDao;

  private volatile SpecialDao _specialDao;

  private volatile UserDao _userDao;

  private volatile BookingDao _bookingDao;

  private volatile StockItemDao _stockItemDao;

  private volatile TermsDao _termsDao;

  private volatile LoyaltyCardDao _loyaltyCardDao;

  private volatile A1StringDao _a1StringDao;

  private volatile RatingDao _ratingDao;

  /**
   * Builds the open helper Room uses for every connection. The RoomOpenHelper callback wraps the
   * delegate defined inline, so the helper's create, upgrade, downgrade and open events are routed
   * through createAllTables, dropAllTables, onValidateSchema and onOpen below. The configuration
   * supplies the context, the file name and the helper factory; the factory chooses the SQLite
   * implementation, so the same delegate works with any factory passed in.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 111. The two hash strings after it are the
    // identity hash and the legacy hash that RoomOpenHelper compares with the value stored in
    // room_master_table when a file is opened; a mismatch makes opening fail. The identity hash
    // also appears in createAllTables, and both copies must change together, or freshly created
    // files would fail their own check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(111) {
      // Runs when the open helper creates a new file, and again after dropAllTables when a
      // migration falls back to recreating the tables. Every statement uses IF NOT EXISTS, so an
      // existing table of the same name is skipped with its old shape instead of causing an error,
      // leaving any difference for onValidateSchema to catch. Every column is NOT NULL with no
      // default, so SQLite rejects any insert that binds null to any column.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // appSettings keys rows by the TEXT id, so a second row with an id already present
        // violates the primary key unless the statement used asks SQLite to replace or ignore it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `appSettings` (`id` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // circuit holds 34 columns keyed by circuitCode. TEXT columns hold strings and INTEGER
        // columns whole numbers, and minutesBeforeStart is the only REAL column. This list must
        // match the 34 entries checked in onValidateSchema one for one, by name, type and key
        // position.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `circuit` (`circuitCode` TEXT NOT NULL, `name` TEXT NOT NULL, `threeDeeMessage` TEXT NOT NULL, `termsURL` TEXT NOT NULL, `privacyURL` TEXT NOT NULL, `termsCopy` TEXT NOT NULL, `movieIds` TEXT NOT NULL, `highlightEventCode` TEXT NOT NULL, `appAlert` TEXT NOT NULL, `loyalty` INTEGER NOT NULL, `requireTelephone` INTEGER NOT NULL, `giftCards` INTEGER NOT NULL, `loyaltyTickets` INTEGER NOT NULL, `loyaltyLength` INTEGER NOT NULL, `loyaltySecLength` INTEGER NOT NULL, `loyaltyPoints` INTEGER NOT NULL, `minutesBeforeStart` REAL NOT NULL, `use3dSecure` INTEGER NOT NULL, `appTransportIgnore` TEXT NOT NULL, `bookingNonMarketing` TEXT NOT NULL, `bookingMarketing` TEXT NOT NULL, `returnNonMarketing` TEXT NOT NULL, `returnMarketing` TEXT NOT NULL, `optionalExtras` INTEGER NOT NULL, `optionalCode` TEXT NOT NULL, `forceUpdate` INTEGER NOT NULL, `straightCorners` INTEGER NOT NULL, `capitalizedButtonText` INTEGER NOT NULL, `shopEnabled` INTEGER NOT NULL, `shopLink` TEXT NOT NULL, `shopLinkTitle` TEXT NOT NULL, `shopLinkDescription` TEXT NOT NULL, `splitSeatLabels` INTEGER NOT NULL, `requireBillingDetails` INTEGER NOT NULL, PRIMARY KEY(`circuitCode`))");
        // cinema has 40 columns keyed by code. Its circuitCode is an ordinary TEXT column with no
        // foreign key, so SQLite does not check that a matching circuit row exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cinema` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `shortName` TEXT NOT NULL, `webSite` TEXT NOT NULL, `telephone` TEXT NOT NULL, `address1` TEXT NOT NULL, `address2` TEXT NOT NULL, `geoLat` TEXT NOT NULL, `geoLon` TEXT NOT NULL, `siteAlert` TEXT NOT NULL, `termsOverride` TEXT NOT NULL, `certCode` TEXT NOT NULL, `currencyCode` TEXT NOT NULL, `loyaltyName` TEXT NOT NULL, `appPaymentMessage` TEXT NOT NULL, `currencyDelimiter` TEXT NOT NULL, `currencySymbol` TEXT NOT NULL, `bookingEnabled` INTEGER NOT NULL, `infoOnly` INTEGER NOT NULL, `useBarcodes` INTEGER NOT NULL, `preferQR` INTEGER NOT NULL, `eventCinema` INTEGER NOT NULL, `useAltRef` INTEGER NOT NULL, `sortShowcase` INTEGER NOT NULL, `accessibleHalls` TEXT NOT NULL, `loyaltyPromo` INTEGER NOT NULL, `showMarketing` INTEGER NOT NULL, `marketingText` TEXT NOT NULL, `wheelchairSaleable` INTEGER NOT NULL, `wheelchairSeatConfirmMessage` TEXT NOT NULL, `circuitCode` TEXT NOT NULL, `paypalEnabled` INTEGER NOT NULL, `ageRestrictionEnabled` INTEGER NOT NULL, `ageRestrictionRatings` TEXT NOT NULL, `bookingConcessionsAvailable` INTEGER NOT NULL, `seenAlerts` INTEGER NOT NULL, `disableLoyalty` INTEGER NOT NULL, `showSeatPlanFilters` INTEGER NOT NULL, `freeSelectSeatPlan` INTEGER NOT NULL, `googlePayEnabled` INTEGER NOT NULL, PRIMARY KEY(`code`))");
        // event uses a composite key of code then siteCode, so the same code may be stored once
        // per siteCode. For example, rows (E1, S1) and (E1, S2) coexist, while a second (E1, S1)
        // conflicts with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event` (`code` TEXT NOT NULL, `eventClass` TEXT NOT NULL, `featureType` TEXT NOT NULL, `title` TEXT NOT NULL, `rating` TEXT NOT NULL, `ratingURL` TEXT NOT NULL, `ratingInfo` TEXT NOT NULL, `runningTime` TEXT NOT NULL, `ratingAdvice` TEXT NOT NULL, `releaseDate` TEXT NOT NULL, `genre` TEXT NOT NULL, `distributor` TEXT NOT NULL, `director` TEXT NOT NULL, `producer` TEXT NOT NULL, `writer` TEXT NOT NULL, `cast` TEXT NOT NULL, `trailer` TEXT NOT NULL, `synopsis` TEXT NOT NULL, `threeDee` INTEGER NOT NULL, `posterExists` INTEGER NOT NULL, `bannerExists` INTEGER NOT NULL, `showcase` INTEGER NOT NULL, `highlight` INTEGER NOT NULL, `eventType` INTEGER NOT NULL, `bannerURL` TEXT NOT NULL, `neverApplyBookingFee` INTEGER NOT NULL, `imageURL` TEXT NOT NULL, `siteCode` TEXT NOT NULL, PRIMARY KEY(`code`, `siteCode`))");
        // performance is keyed by performanceCode alone, although it also carries siteCode and
        // parentEventID; a given performance code therefore maps to at most one row whatever its
        // site. bookingFee and bookingFeeCap are REAL, so they are stored as floating-point
        // values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `performance` (`performanceCode` TEXT NOT NULL, `time` TEXT NOT NULL, `hall` TEXT NOT NULL, `redirectURL` TEXT NOT NULL, `date` TEXT NOT NULL, `ticketMessage` TEXT NOT NULL, `seatMap` TEXT NOT NULL, `seatPlanCode` TEXT NOT NULL, `selectedSeats` TEXT NOT NULL, `bookingFee` REAL NOT NULL, `bookingFeeCap` REAL NOT NULL, `maxTickets` INTEGER NOT NULL, `available` INTEGER NOT NULL, `accessible` INTEGER NOT NULL, `threedee` INTEGER NOT NULL, `reserved` INTEGER NOT NULL, `bookingFeeAsPercentage` INTEGER NOT NULL, `omitBookingFeeForMembers` INTEGER NOT NULL, `hasSchemeTickets` INTEGER NOT NULL, `ratingTerms` TEXT NOT NULL, `ratingWarning` TEXT NOT NULL, `ticketTypes` TEXT NOT NULL, `seatTypes` TEXT NOT NULL, `attachedSpecials` TEXT NOT NULL, `parentEventID` TEXT NOT NULL, `siteCode` TEXT NOT NULL, PRIMARY KEY(`performanceCode`))");
        // ticketType keys on ticketTypeCode plus seatCode, so one ticket type code can appear once
        // per seat code. For example, code T with seat codes A and B gives two rows with their own
        // price and quantities.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ticketType` (`ticketTypeCode` TEXT NOT NULL, `name` TEXT NOT NULL, `seatCode` TEXT NOT NULL, `seatDescription` TEXT NOT NULL, `minQty` INTEGER NOT NULL, `price` REAL NOT NULL, `seatQty` INTEGER NOT NULL, `neverApplyBookingFee` INTEGER NOT NULL, `requiresValidation` INTEGER NOT NULL, `schemeCodes` TEXT NOT NULL, `promoProvider` TEXT NOT NULL, `schemePoints` INTEGER NOT NULL, `schemeAccount` INTEGER NOT NULL, `requiresPaidTicket` INTEGER NOT NULL, `customSortTitle` TEXT NOT NULL, `customSortPriority` INTEGER NOT NULL, `additionalInfoHeader` TEXT NOT NULL, `additionalInfoText` TEXT NOT NULL, PRIMARY KEY(`ticketTypeCode`, `seatCode`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `seatType` (`seatTypeCode` TEXT NOT NULL, `description` TEXT NOT NULL, PRIMARY KEY(`seatTypeCode`))");
        // The name `order` is backtick-quoted because ORDER is an SQL keyword, and every statement
        // that names this table quotes it the same way, as the drop and delete lists do. orderID
        // is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted with a null orderID gets the
        // next id from SQLite, and ids of deleted rows are not handed out again because SQLite
        // records the highest id used in sqlite_sequence.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `order` (`orderID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookingHandle` TEXT NOT NULL, `performanceID` TEXT NOT NULL, `assignedSeatID` TEXT NOT NULL, `seats` TEXT NOT NULL, `udfs` TEXT NOT NULL, `customer` TEXT NOT NULL, `loyalty` TEXT NOT NULL)");
        // orderItem also autoincrements its key. orderParentID is a plain INTEGER with no foreign
        // key, so SQLite neither checks it against `order` nor removes items when their order row
        // is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `orderItem` (`orderItemID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `description` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `price` REAL NOT NULL, `itemCode` TEXT NOT NULL, `validationCode` TEXT NOT NULL, `orderParentID` INTEGER NOT NULL, `validated` INTEGER NOT NULL, `validationHandles` TEXT NOT NULL, `validationStatus` TEXT NOT NULL, `itemType` INTEGER NOT NULL, `seatCode` TEXT NOT NULL, `loyaltyCards` TEXT NOT NULL, `points` INTEGER NOT NULL)");
        // seatPlanSeat keys each seat by seatPlanID and seatIndex, giving one row per index within
        // a plan. For example, a plan with 120 seats is stored as 120 rows sharing the same
        // seatPlanID with different seatIndex values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `seatPlanSeat` (`seatPlanID` TEXT NOT NULL, `seatIndex` INTEGER NOT NULL, `seatID` INTEGER NOT NULL, `columnID` INTEGER NOT NULL, `rowID` INTEGER NOT NULL, `priceArea` TEXT NOT NULL, `rowLabel` TEXT NOT NULL, `columnLabel` TEXT NOT NULL, `wheelchair` INTEGER NOT NULL, `restricted` INTEGER NOT NULL, `rightLinked` INTEGER NOT NULL, `isAvailable` INTEGER NOT NULL, `isLeftEdge` INTEGER NOT NULL, PRIMARY KEY(`seatPlanID`, `seatIndex`))");
        // seatPlan keys on seatPlanCode plus performanceCode, so the same plan code can be stored
        // separately for each performance code; performance.seatPlanCode alone does not identify a
        // single seatPlan row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `seatPlan` (`seatPlanCode` TEXT NOT NULL, `planStr` TEXT NOT NULL, `screenTop` INTEGER NOT NULL, `allowSingles` INTEGER NOT NULL, `allowSplitSofas` INTEGER NOT NULL, `totalColumns` INTEGER NOT NULL, `totalRows` INTEGER NOT NULL, `hasLinkedSeats` INTEGER NOT NULL, `hasRestrictedSeats` INTEGER NOT NULL, `hasWheelChairSeats` INTEGER NOT NULL, `seatSize` INTEGER NOT NULL, `performanceCode` TEXT NOT NULL, PRIMARY KEY(`seatPlanCode`, `performanceCode`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `charge` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `termsURL` TEXT NOT NULL, `price` REAL NOT NULL, `perTicket` INTEGER NOT NULL, `chosen` INTEGER NOT NULL, PRIMARY KEY(`code`))");
        // special has an INTEGER primary key without AUTOINCREMENT, unlike order and orderItem, so
        // SQLite keeps no sqlite_sequence entry for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `special` (`specialID` INTEGER NOT NULL, `name` TEXT NOT NULL, `image` TEXT NOT NULL, `description` TEXT NOT NULL, `moreInfoText` TEXT NOT NULL, `moreInfoURL` TEXT NOT NULL, `performanceLabel` TEXT NOT NULL, `linkedPerfLimit` INTEGER NOT NULL, `performances` TEXT NOT NULL, `homeScreenLink` INTEGER NOT NULL, `performanceTypes` TEXT NOT NULL, `priceCard` TEXT NOT NULL, `featureTypes` TEXT NOT NULL, `filters` TEXT NOT NULL, `subtitled` INTEGER NOT NULL, PRIMARY KEY(`specialID`))");
        // user keys on an INTEGER id. Its loyaltyCardNumber is a TEXT column with no foreign key
        // to loyaltyCard.cardNumber, so SQLite does not check that such a card row exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER NOT NULL, `loyaltyCardNumber` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `emailAddress` TEXT NOT NULL, `telephone` TEXT NOT NULL, `street` TEXT NOT NULL, `city` TEXT NOT NULL, `postcode` TEXT NOT NULL, `country` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // booking is keyed by the TEXT bookingAudit. Its orderID is INTEGER like order.orderID but
        // carries no foreign key, so SQLite does not require a matching order row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `booking` (`bookingAudit` TEXT NOT NULL, `bookingAltRef` TEXT NOT NULL, `orderID` INTEGER NOT NULL, `performanceDate` TEXT NOT NULL, `cinemaCode` TEXT NOT NULL, `legacyBooking` INTEGER NOT NULL, `seatString` TEXT NOT NULL, PRIMARY KEY(`bookingAudit`))");
        // The column `group` is quoted because GROUP is an SQL keyword, and any SQL against
        // stockItems that names that column must quote it the same way.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stockItems` (`code` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `price` REAL NOT NULL, `imageURL` TEXT NOT NULL, `groupID` INTEGER NOT NULL, `groupSort` INTEGER NOT NULL, `group` TEXT NOT NULL, `isBookingConcession` INTEGER NOT NULL, PRIMARY KEY(`code`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `terms` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `type` TEXT NOT NULL, `url` TEXT NOT NULL, `isUDF` INTEGER NOT NULL, `viewed` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // loyaltyCard is keyed by cardNumber, so each card number is stored once, together with
        // its expiry and renewal TEXT columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `loyaltyCard` (`cardNumber` TEXT NOT NULL, `validationParam` TEXT NOT NULL, `defaultCard` INTEGER NOT NULL, `schemeCode` TEXT NOT NULL, `expiryDate` TEXT NOT NULL, `expired` INTEGER NOT NULL, `renewalDate` TEXT NOT NULL, `customerCode` TEXT NOT NULL, `lastName` TEXT NOT NULL, PRIMARY KEY(`cardNumber`))");
        // appStrings keeps one row per stringID with a NOT NULL TEXT column for each of en, es,
        // cat and pt, so a row cannot be stored with any of those four values left null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `appStrings` (`stringID` TEXT NOT NULL, `en` TEXT NOT NULL, `es` TEXT NOT NULL, `cat` TEXT NOT NULL, `pt` TEXT NOT NULL, PRIMARY KEY(`stringID`))");
        // rating uses the pair countryCode then code as its key, so the same code can appear once
        // under each countryCode.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rating` (`countryCode` TEXT NOT NULL, `code` TEXT NOT NULL, `link` TEXT NOT NULL, `description` TEXT NOT NULL, PRIMARY KEY(`countryCode`, `code`))");
        // room_master_table holds the identity hash that RoomOpenHelper reads back on each open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 keeps a single row, so a repeated run overwrites
        // the stored hash instead of adding a row. The literal must equal the identity hash passed
        // to RoomOpenHelper; otherwise the first open after creation fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '329dcdabc53c8512baaaaa199a1e617c')");
      }

      // Used when a migration falls back to destruction: every entity table is dropped, and the
      // createAllTables call that follows rebuilds them and rewrites room_master_table. IF EXISTS
      // lets it run against a file where some tables were never created. All rows in these tables
      // are lost.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `appSettings`");
        _db.execSQL("DROP TABLE IF EXISTS `circuit`");
        _db.execSQL("DROP TABLE IF EXISTS `cinema`");
        _db.execSQL("DROP TABLE IF EXISTS `event`");
        _db.execSQL("DROP TABLE IF EXISTS `performance`");
        _db.execSQL("DROP TABLE IF EXISTS `ticketType`");
        _db.execSQL("DROP TABLE IF EXISTS `seatType`");
        _db.execSQL("DROP TABLE IF EXISTS `order`");
        _db.execSQL("DROP TABLE IF EXISTS `orderItem`");
        _db.execSQL("DROP TABLE IF EXISTS `seatPlanSeat`");
        _db.execSQL("DROP TABLE IF EXISTS `seatPlan`");
        _db.execSQL("DROP TABLE IF EXISTS `charge`");
        _db.execSQL("DROP TABLE IF EXISTS `special`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `booking`");
        _db.execSQL("DROP TABLE IF EXISTS `stockItems`");
        _db.execSQL("DROP TABLE IF EXISTS `terms`");
        _db.execSQL("DROP TABLE IF EXISTS `loyaltyCard`");
        _db.execSQL("DROP TABLE IF EXISTS `appStrings`");
        _db.execSQL("DROP TABLE IF EXISTS `rating`");
        // Registered callbacks hear about the destructive migration only after every table is
        // gone. The null check covers a configuration that supplied no callback list, and the size
        // is read once before the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables for a new file and forwards the event to each registered
      // callback in list order. Callbacks therefore see all twenty tables already present, for
      // example to seed initial rows.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored first, because the invalidation tracker set up on the next line
        // and the callbacks after it work through this database.
        mDatabase = _db;
        // Prepares the tracker on this connection, so that writes to any of the twenty tracked
        // tables can later be reported to observers.
        internalInitInvalidationTracker(_db);
        // Callbacks receive onOpen only after the connection is stored and the tracker is ready,
        // in the order they were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Before migrations run, Room's FTS content-sync triggers are removed so that migration
        // SQL does not fire them. createInvalidationTracker registers no FTS shadow tables for
        // this schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty: no step is needed after migrations for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each of the twenty tables, as SQLite reports it, with the shape the entities
      // expect, in a fixed order, and returns a failed result at the first mismatch, so later
      // tables are not checked once one fails. Each Column gives the name, declared type, not-null
      // flag, position in the primary key (0 for none) and default value. The default is null
      // throughout, matching CREATE statements that declare no defaults.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 2 matches the number of columns put in. TableInfo equality compares
        // these maps by column name, so the order of the put calls does not matter.
        final HashMap<String, TableInfo.Column> _columnsAppSettings = new HashMap<String, TableInfo.Column>(2);
        // true marks the column NOT NULL, and 1 makes id the first and only primary-key column, as
        // in PRIMARY KEY(`id`).
        _columnsAppSettings.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSettings.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Foreign-key and index sets are empty here and for every table below, matching SQL that
        // declares neither. Adding either to an entity needs matching changes both here and in
        // createAllTables.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppSettings = new TableInfo("appSettings", _columnsAppSettings, _foreignKeysAppSettings, _indicesAppSettings);
        // Reads the live table's columns, foreign keys and indices from SQLite. A table that does
        // not exist yields an empty description, which then fails the equals check below.
        final TableInfo _existingAppSettings = TableInfo.read(_db, "appSettings");
        if (! _infoAppSettings.equals(_existingAppSettings)) {
          // The message names the table and its entity class and prints both descriptions, so a
          // schema error shows exactly which column differs. RoomOpenHelper turns a false result
          // into an exception, so opening stops instead of going on with a mismatched table.
          return new RoomOpenHelper.ValidationResult(false, "appSettings(fenvero.net.patronnew.a1objects.A1AppSetting).\n"
                  + " Expected:\n" + _infoAppSettings + "\n"
                  + " Found:\n" + _existingAppSettings);
        }
        // The capacity of 34 equals the number of columns in the circuit CREATE statement. A
        // column added to one list but not the other makes the maps differ, and validation fails
        // for this table.
        final HashMap<String, TableInfo.Column> _columnsCircuit = new HashMap<String, TableInfo.Column>(34);
        _columnsCircuit.put("circuitCode", new TableInfo.Column("circuitCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("threeDeeMessage", new TableInfo.Column("threeDeeMessage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("termsURL", new TableInfo.Column("termsURL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("privacyURL", new TableInfo.Column("privacyURL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("termsCopy", new TableInfo.Column("termsCopy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("movieIds", new TableInfo.Column("movieIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("highlightEventCode", new TableInfo.Column("highlightEventCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("appAlert", new TableInfo.Column("appAlert", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("loyalty", new TableInfo.Column("loyalty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("requireTelephone", new TableInfo.Column("requireTelephone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("giftCards", new TableInfo.Column("giftCards", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("loyaltyTickets", new TableInfo.Column("loyaltyTickets", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("loyaltyLength", new TableInfo.Column("loyaltyLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("loyaltySecLength", new TableInfo.Column("loyaltySecLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("loyaltyPoints", new TableInfo.Column("loyaltyPoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // REAL here must match the REAL declared for minutesBeforeStart. Declaring INTEGER in only
        // one of the two places fails validation, even though SQLite itself would accept either
        // kind of value.
        _columnsCircuit.put("minutesBeforeStart", new TableInfo.Column("minutesBeforeStart", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("use3dSecure", new TableInfo.Column("use3dSecure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("appTransportIgnore", new TableInfo.Column("appTransportIgnore", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("bookingNonMarketing", new TableInfo.Column("bookingNonMarketing", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("bookingMarketing", new TableInfo.Column("bookingMarketing", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("returnNonMarketing", new TableInfo.Column("returnNonMarketing", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("returnMarketing", new TableInfo.Column("returnMarketing", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("optionalExtras", new TableInfo.Column("optionalExtras", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("optionalCode", new TableInfo.Column("optionalCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("forceUpdate", new TableInfo.Column("forceUpdate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("straightCorners", new TableInfo.Column("straightCorners", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("capitalizedButtonText", new TableInfo.Column("capitalizedButtonText", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("shopEnabled", new TableInfo.Column("shopEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("shopLink", new TableInfo.Column("shopLink", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("shopLinkTitle", new TableInfo.Column("shopLinkTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("shopLinkDescription", new TableInfo.Column("shopLinkDescription", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("splitSeatLabels", new TableInfo.Column("splitSeatLabels", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCircuit.put("requireBillingDetails", new TableInfo.Column("requireBillingDetails", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCircuit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCircuit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCircuit = new TableInfo("circuit", _columnsCircuit, _foreignKeysCircuit, _indicesCircuit);
        final TableInfo _existingCircuit = TableInfo.read(_db, "circuit");
        if (! _infoCircuit.equals(_existingCircuit)) {
          return new RoomOpenHelper.ValidationResult(false, "circuit(fenvero.net.patronnew.a1objects.A1Circuit).\n"
                  + " Expected:\n" + _infoCircuit + "\n"
                  + " Found:\n" + _existingCircuit);
        }
        // cinema expects 40 columns, all NOT NULL, with only code in the primary key (position 1).
        final HashMap<String, TableInfo.Column> _columnsCinema = new HashMap<String, TableInfo.Column>(40);
        _columnsCinema.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("shortName", new TableInfo.Column("shortName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("webSite", new TableInfo.Column("webSite", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("telephone", new TableInfo.Column("telephone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("address1", new TableInfo.Column("address1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("address2", new TableInfo.Column("address2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("geoLat", new TableInfo.Column("geoLat", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("geoLon", new TableInfo.Column("geoLon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("siteAlert", new TableInfo.Column("siteAlert", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("termsOverride", new TableInfo.Column("termsOverride", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("certCode", new TableInfo.Column("certCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("currencyCode", new TableInfo.Column("currencyCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("loyaltyName", new TableInfo.Column("loyaltyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("appPaymentMessage", new TableInfo.Column("appPaymentMessage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("currencyDelimiter", new TableInfo.Column("currencyDelimiter", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("currencySymbol", new TableInfo.Column("currencySymbol", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("bookingEnabled", new TableInfo.Column("bookingEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("infoOnly", new TableInfo.Column("infoOnly", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("useBarcodes", new TableInfo.Column("useBarcodes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("preferQR", new TableInfo.Column("preferQR", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("eventCinema", new TableInfo.Column("eventCinema", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("useAltRef", new TableInfo.Column("useAltRef", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("sortShowcase", new TableInfo.Column("sortShowcase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("accessibleHalls", new TableInfo.Column("accessibleHalls", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("loyaltyPromo", new TableInfo.Column("loyaltyPromo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("showMarketing", new TableInfo.Column("showMarketing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("marketingText", new TableInfo.Column("marketingText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("wheelchairSaleable", new TableInfo.Column("wheelchairSaleable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("wheelchairSeatConfirmMessage", new TableInfo.Column("wheelchairSeatConfirmMessage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("circuitCode", new TableInfo.Column("circuitCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("paypalEnabled", new TableInfo.Column("paypalEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("ageRestrictionEnabled", new TableInfo.Column("ageRestrictionEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("ageRestrictionRatings", new TableInfo.Column("ageRestrictionRatings", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("bookingConcessionsAvailable", new TableInfo.Column("bookingConcessionsAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("seenAlerts", new TableInfo.Column("seenAlerts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("disableLoyalty", new TableInfo.Column("disableLoyalty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("showSeatPlanFilters", new TableInfo.Column("showSeatPlanFilters", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("freeSelectSeatPlan", new TableInfo.Column("freeSelectSeatPlan", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCinema.put("googlePayEnabled", new TableInfo.Column("googlePayEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCinema = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCinema = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCinema = new TableInfo("cinema", _columnsCinema, _foreignKeysCinema, _indicesCinema);
        final TableInfo _existingCinema = TableInfo.read(_db, "cinema");
        if (! _infoCinema.equals(_existingCinema)) {
          return new RoomOpenHelper.ValidationResult(false, "cinema(fenvero.net.patronnew.a1objects.A1Cinema).\n"
                  + " Expected:\n" + _infoCinema + "\n"
                  + " Found:\n" + _existingCinema);
        }
        // event expects 28 columns with a two-column primary key.
        final HashMap<String, TableInfo.Column> _columnsEvent = new HashMap<String, TableInfo.Column>(28);
        _columnsEvent.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("eventClass", new TableInfo.Column("eventClass", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("featureType", new TableInfo.Column("featureType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("rating", new TableInfo.Column("rating", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("ratingURL", new TableInfo.Column("ratingURL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("ratingInfo", new TableInfo.Column("ratingInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("runningTime", new TableInfo.Column("runningTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("ratingAdvice", new TableInfo.Column("ratingAdvice", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("releaseDate", new TableInfo.Column("releaseDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("genre", new TableInfo.Column("genre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("distributor", new TableInfo.Column("distributor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("director", new TableInfo.Column("director", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("producer", new TableInfo.Column("producer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("writer", new TableInfo.Column("writer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("cast", new TableInfo.Column("cast", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("trailer", new TableInfo.Column("trailer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("synopsis", new TableInfo.Column("synopsis", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("threeDee", new TableInfo.Column("threeDee", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("posterExists", new TableInfo.Column("posterExists", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("bannerExists", new TableInfo.Column("bannerExists", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("showcase", new TableInfo.Column("showcase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("highlight", new TableInfo.Column("highlight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("eventType", new TableInfo.Column("eventType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("bannerURL", new TableInfo.Column("bannerURL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("neverApplyBookingFee", new TableInfo.Column("neverApplyBookingFee", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("imageURL", new TableInfo.Column("imageURL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // siteCode is declared last but has primary-key position 2, because positions follow the
        // PRIMARY KEY(`code`, `siteCode`) clause, not column order. Swapping 1 and 2 would fail
        // validation against the created table.
        _columnsEvent.put("siteCode", new TableInfo.Column("siteCode", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvent = new TableInfo("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final TableInfo _existingEvent = TableInfo.read(_db, "event");
        if (! _infoEvent.equals(_existingEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "event(fenvero.net.patronnew.a1objects.A1Event).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        // performance expects 26 columns. Its siteCode keeps position 0 here, unlike event's
        // siteCode, because it is not part of this table's key.
        final HashMap<String, TableInfo.Column> _columnsPerformance = new HashMap<String, TableInfo.Column>(26);
        _columnsPerformance.put("performanceCode", new TableInfo.Column("performanceCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("hall", new TableInfo.Column("hall", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("redirectURL", new TableInfo.Column("redirectURL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("ticketMessage", new TableInfo.Column("ticketMessage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("seatMap", new TableInfo.Column("seatMap", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("seatPlanCode", new TableInfo.Column("seatPlanCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("selectedSeats", new TableInfo.Column("selectedSeats", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("bookingFee", new TableInfo.Column("bookingFee", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("bookingFeeCap", new TableInfo.Column("bookingFeeCap", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("maxTickets", new TableInfo.Column("maxTickets", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("available", new TableInfo.Column("available", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("accessible", new TableInfo.Column("accessible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("threedee", new TableInfo.Column("threedee", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("reserved", new TableInfo.Column("reserved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("bookingFeeAsPercentage", new TableInfo.Column("bookingFeeAsPercentage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("omitBookingFeeForMembers", new TableInfo.Column("omitBookingFeeForMembers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("hasSchemeTickets", new TableInfo.Column("hasSchemeTickets", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("ratingTerms", new TableInfo.Column("ratingTerms", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("ratingWarning", new TableInfo.Column("ratingWarning", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("ticketTypes", new TableInfo.Column("ticketTypes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("seatTypes", new TableInfo.Column("seatTypes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("attachedSpecials", new TableInfo.Column("attachedSpecials", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("parentEventID", new TableInfo.Column("parentEventID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerformance.put("siteCode", new TableInfo.Column("siteCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPerformance = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPerformance = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPerformance = new TableInfo("performance", _columnsPerformance, _foreignKeysPerformance, _indicesPerformance);
        final TableInfo _existingPerformance = TableInfo.read(_db, "performance");
        if (! _infoPerformance.equals(_existingPerformance)) {
          return new RoomOpenHelper.ValidationResult(false, "performance(fenvero.net.patronnew.a1objects.A1Performance).\n"
                  + " Expected:\n" + _infoPerformance + "\n"
                  + " Found:\n" + _existingPerformance);
        }
        final HashMap<String, TableInfo.Column> _columnsTicketType = new HashMap<String, TableInfo.Column>(18);
        _columnsTicketType.put("ticketTypeCode", new TableInfo.Column("ticketTypeCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // seatCode sits third among the columns but is second in the key, matching PRIMARY
        // KEY(`ticketTypeCode`, `seatCode`).
        _columnsTicketType.put("seatCode", new TableInfo.Column("seatCode", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("seatDescription", new TableInfo.Column("seatDescription", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("minQty", new TableInfo.Column("minQty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("price", new TableInfo.Column("price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("seatQty", new TableInfo.Column("seatQty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("neverApplyBookingFee", new TableInfo.Column("neverApplyBookingFee", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("requiresValidation", new TableInfo.Column("requiresValidation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("schemeCodes", new TableInfo.Column("schemeCodes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("promoProvider", new TableInfo.Column("promoProvider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("schemePoints", new TableInfo.Column("schemePoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("schemeAccount", new TableInfo.Column("schemeAccount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("requiresPaidTicket", new TableInfo.Column("requiresPaidTicket", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("customSortTitle", new TableInfo.Column("customSortTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("customSortPriority", new TableInfo.Column("customSortPriority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("additionalInfoHeader", new TableInfo.Column("additionalInfoHeader", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTicketType.put("additionalInfoText", new TableInfo.Column("additionalInfoText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTicketType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTicketType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTicketType = new TableInfo("ticketType", _columnsTicketType, _foreignKeysTicketType, _indicesTicketType);
        final TableInfo _existingTicketType = TableInfo.read(_db, "ticketType");
        if (! _infoTicketType.equals(_existingTicketType)) {
          return new RoomOpenHelper.ValidationResult(false, "ticketType(fenvero.net.patronnew.a1objects.A1TicketType).\n"
                  + " Expected:\n" + _infoTicketType + "\n"
                  + " Found:\n" + _existingTicketType);
        }
        // seatType expects two columns, with seatTypeCode as its single key.
        final HashMap<String, TableInfo.Column> _columnsSeatType = new HashMap<String, TableInfo.Column>(2);
        _columnsSeatType.put("seatTypeCode", new TableInfo.Column("seatTypeCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatType.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSeatType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSeatType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSeatType = new TableInfo("seatType", _columnsSeatType, _foreignKeysSeatType, _indicesSeatType);
        final TableInfo _existingSeatType = TableInfo.read(_db, "seatType");
        if (! _infoSeatType.equals(_existingSeatType)) {
          return new RoomOpenHelper.ValidationResult(false, "seatType(fenvero.net.patronnew.a1objects.A1SeatType).\n"
                  + " Expected:\n" + _infoSeatType + "\n"
                  + " Found:\n" + _existingSeatType);
        }
        final HashMap<String, TableInfo.Column> _columnsOrder = new HashMap<String, TableInfo.Column>(8);
        // orderID is expected as INTEGER at key position 1. AUTOINCREMENT is not part of
        // TableInfo's column description, so removing it from the CREATE statement would not be
        // caught here.
        _columnsOrder.put("orderID", new TableInfo.Column("orderID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("bookingHandle", new TableInfo.Column("bookingHandle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("performanceID", new TableInfo.Column("performanceID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("assignedSeatID", new TableInfo.Column("assignedSeatID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("seats", new TableInfo.Column("seats", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("udfs", new TableInfo.Column("udfs", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("customer", new TableInfo.Column("customer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("loyalty", new TableInfo.Column("loyalty", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrder = new TableInfo("order", _columnsOrder, _foreignKeysOrder, _indicesOrder);
        final TableInfo _existingOrder = TableInfo.read(_db, "order");
        if (! _infoOrder.equals(_existingOrder)) {
          return new RoomOpenHelper.ValidationResult(false, "order(fenvero.net.patronnew.a1objects.A1Order).\n"
                  + " Expected:\n" + _infoOrder + "\n"
                  + " Found:\n" + _existingOrder);
        }
        // orderItem expects 14 columns, with orderItemID as the single key and orderParentID as an
        // ordinary column (position 0).
        final HashMap<String, TableInfo.Column> _columnsOrderItem = new HashMap<String, TableInfo.Column>(14);
        _columnsOrderItem.put("orderItemID", new TableInfo.Column("orderItemID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("price", new TableInfo.Column("price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("itemCode", new TableInfo.Column("itemCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("validationCode", new TableInfo.Column("validationCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("orderParentID", new TableInfo.Column("orderParentID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("validated", new TableInfo.Column("validated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("validationHandles", new TableInfo.Column("validationHandles", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("validationStatus", new TableInfo.Column("validationStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("seatCode", new TableInfo.Column("seatCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("loyaltyCards", new TableInfo.Column("loyaltyCards", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderItem.put("points", new TableInfo.Column("points", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrderItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrderItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrderItem = new TableInfo("orderItem", _columnsOrderItem, _foreignKeysOrderItem, _indicesOrderItem);
        final TableInfo _existingOrderItem = TableInfo.read(_db, "orderItem");
        if (! _infoOrderItem.equals(_existingOrderItem)) {
          return new RoomOpenHelper.ValidationResult(false, "orderItem(fenvero.net.patronnew.a1objects.A1OrderItem).\n"
                  + " Expected:\n" + _infoOrderItem + "\n"
                  + " Found:\n" + _existingOrderItem);
        }
        final HashMap<String, TableInfo.Column> _columnsSeatPlanSeat = new HashMap<String, TableInfo.Column>(13);
        _columnsSeatPlanSeat.put("seatPlanID", new TableInfo.Column("seatPlanID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // seatIndex is the second key column after seatPlanID (position 1), matching PRIMARY
        // KEY(`seatPlanID`, `seatIndex`).
        _columnsSeatPlanSeat.put("seatIndex", new TableInfo.Column("seatIndex", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlanSeat.put("seatID", new TableInfo.Column("seatID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlanSeat.put("columnID", new TableInfo.Column("columnID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlanSeat.put("rowID", new TableInfo.Column("rowID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlanSeat.put("priceArea", new TableInfo.Column("priceArea", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlanSeat.put("rowLabel", new TableInfo.Column("rowLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlanSeat.put("columnLabel", new TableInfo.Column("columnLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlanSeat.put("wheelchair", new TableInfo.Column("wheelchair", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlanSeat.put("restricted", new TableInfo.Column("restricted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlanSeat.put("rightLinked", new TableInfo.Column("rightLinked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlanSeat.put("isAvailable", new TableInfo.Column("isAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlanSeat.put("isLeftEdge", new TableInfo.Column("isLeftEdge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSeatPlanSeat = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSeatPlanSeat = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSeatPlanSeat = new TableInfo("seatPlanSeat", _columnsSeatPlanSeat, _foreignKeysSeatPlanSeat, _indicesSeatPlanSeat);
        final TableInfo _existingSeatPlanSeat = TableInfo.read(_db, "seatPlanSeat");
        if (! _infoSeatPlanSeat.equals(_existingSeatPlanSeat)) {
          return new RoomOpenHelper.ValidationResult(false, "seatPlanSeat(fenvero.net.patronnew.a1objects.A1SeatPlanSeat).\n"
                  + " Expected:\n" + _infoSeatPlanSeat + "\n"
                  + " Found:\n" + _existingSeatPlanSeat);
        }
        // seatPlan expects 12 columns.
        final HashMap<String, TableInfo.Column> _columnsSeatPlan = new HashMap<String, TableInfo.Column>(12);
        _columnsSeatPlan.put("seatPlanCode", new TableInfo.Column("seatPlanCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlan.put("planStr", new TableInfo.Column("planStr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlan.put("screenTop", new TableInfo.Column("screenTop", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlan.put("allowSingles", new TableInfo.Column("allowSingles", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlan.put("allowSplitSofas", new TableInfo.Column("allowSplitSofas", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlan.put("totalColumns", new TableInfo.Column("totalColumns", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlan.put("totalRows", new TableInfo.Column("totalRows", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlan.put("hasLinkedSeats", new TableInfo.Column("hasLinkedSeats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlan.put("hasRestrictedSeats", new TableInfo.Column("hasRestrictedSeats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlan.put("hasWheelChairSeats", new TableInfo.Column("hasWheelChairSeats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeatPlan.put("seatSize", new TableInfo.Column("seatSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // performanceCode is the last column and the second key column, matching PRIMARY
        // KEY(`seatPlanCode`, `performanceCode`).
        _columnsSeatPlan.put("performanceCode", new TableInfo.Column("performanceCode", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSeatPlan = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSeatPlan = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSeatPlan = new TableInfo("seatPlan", _columnsSeatPlan, _foreignKeysSeatPlan, _indicesSeatPlan);
        final TableInfo _existingSeatPlan = TableInfo.read(_db, "seatPlan");
        if (! _infoSeatPlan.equals(_existingSeatPlan)) {
          return new RoomOpenHelper.ValidationResult(false, "seatPlan(fenvero.net.patronnew.a1objects.A1SeatPlan).\n"
                  + " Expected:\n" + _infoSeatPlan + "\n"
                  + " Found:\n" + _existingSeatPlan);
        }
        // charge expects seven columns keyed by code, with price as REAL.
        final HashMap<String, TableInfo.Column> _columnsCharge = new HashMap<String, TableInfo.Column>(7);
        _columnsCharge.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharge.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharge.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharge.put("termsURL", new TableInfo.Column("termsURL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharge.put("price", new TableInfo.Column("price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharge.put("perTicket", new TableInfo.Column("perTicket", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCharge.put("chosen", new TableInfo.Column("chosen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCharge = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCharge = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCharge = new TableInfo("charge", _columnsCharge, _foreignKeysCharge, _indicesCharge);
        final TableInfo _existingCharge = TableInfo.read(_db, "charge");
        if (! _infoCharge.equals(_existingCharge)) {
          return new RoomOpenHelper.ValidationResult(false, "charge(fenvero.net.patronnew.a1objects.A1Charge).\n"
                  + " Expected:\n" + _infoCharge + "\n"
                  + " Found:\n" + _existingCharge);
        }
        // special expects 15 columns, with the INTEGER specialID as its key.
        final HashMap<String, TableInfo.Column> _columnsSpecial = new HashMap<String, TableInfo.Column>(15);
        _columnsSpecial.put("specialID", new TableInfo.Column("specialID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("moreInfoText", new TableInfo.Column("moreInfoText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("moreInfoURL", new TableInfo.Column("moreInfoURL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("performanceLabel", new TableInfo.Column("performanceLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("linkedPerfLimit", new TableInfo.Column("linkedPerfLimit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("performances", new TableInfo.Column("performances", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("homeScreenLink", new TableInfo.Column("homeScreenLink", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("performanceTypes", new TableInfo.Column("performanceTypes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("priceCard", new TableInfo.Column("priceCard", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("featureTypes", new TableInfo.Column("featureTypes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("filters", new TableInfo.Column("filters", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecial.put("subtitled", new TableInfo.Column("subtitled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpecial = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpecial = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpecial = new TableInfo("special", _columnsSpecial, _foreignKeysSpecial, _indicesSpecial);
        final TableInfo _existingSpecial = TableInfo.read(_db, "special");
        if (! _infoSpecial.equals(_existingSpecial)) {
          return new RoomOpenHelper.ValidationResult(false, "special(fenvero.net.patronnew.a1objects.A1Special).\n"
                  + " Expected:\n" + _infoSpecial + "\n"
                  + " Found:\n" + _existingSpecial);
        }
        // user expects ten columns, with id as its INTEGER key.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(10);
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("loyaltyCardNumber", new TableInfo.Column("loyaltyCardNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("firstName", new TableInfo.Column("firstName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("lastName", new TableInfo.Column("lastName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("emailAddress", new TableInfo.Column("emailAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("telephone", new TableInfo.Column("telephone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("street", new TableInfo.Column("street", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("postcode", new TableInfo.Column("postcode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(fenvero.net.patronnew.a1objects.A1User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // booking expects seven columns keyed by bookingAudit. orderID here is position 0, not a
        // key.
        final HashMap<String, TableInfo.Column> _columnsBooking = new HashMap<String, TableInfo.Column>(7);
        _columnsBooking.put("bookingAudit", new TableInfo.Column("bookingAudit", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooking.put("bookingAltRef", new TableInfo.Column("bookingAltRef", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooking.put("orderID", new TableInfo.Column("orderID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooking.put("performanceDate", new TableInfo.Column("performanceDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooking.put("cinemaCode", new TableInfo.Column("cinemaCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooking.put("legacyBooking", new TableInfo.Column("legacyBooking", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBooking.put("seatString", new TableInfo.Column("seatString", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBooking = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBooking = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBooking = new TableInfo("booking", _columnsBooking, _foreignKeysBooking, _indicesBooking);
        final TableInfo _existingBooking = TableInfo.read(_db, "booking");
        if (! _infoBooking.equals(_existingBooking)) {
          return new RoomOpenHelper.ValidationResult(false, "booking(fenvero.net.patronnew.a1objects.A1Booking).\n"
                  + " Expected:\n" + _infoBooking + "\n"
                  + " Found:\n" + _existingBooking);
        }
        final HashMap<String, TableInfo.Column> _columnsStockItems = new HashMap<String, TableInfo.Column>(9);
        _columnsStockItems.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStockItems.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStockItems.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStockItems.put("price", new TableInfo.Column("price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStockItems.put("imageURL", new TableInfo.Column("imageURL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStockItems.put("groupID", new TableInfo.Column("groupID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStockItems.put("groupSort", new TableInfo.Column("groupSort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Map keys and column names are unquoted, because TableInfo holds names as SQLite reports
        // them; the backticks are needed only inside SQL text.
        _columnsStockItems.put("group", new TableInfo.Column("group", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStockItems.put("isBookingConcession", new TableInfo.Column("isBookingConcession", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStockItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStockItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStockItems = new TableInfo("stockItems", _columnsStockItems, _foreignKeysStockItems, _indicesStockItems);
        final TableInfo _existingStockItems = TableInfo.read(_db, "stockItems");
        if (! _infoStockItems.equals(_existingStockItems)) {
          return new RoomOpenHelper.ValidationResult(false, "stockItems(fenvero.net.patronnew.a1objects.A1StockItem).\n"
                  + " Expected:\n" + _infoStockItems + "\n"
                  + " Found:\n" + _existingStockItems);
        }
        // terms expects seven columns keyed by the TEXT id.
        final HashMap<String, TableInfo.Column> _columnsTerms = new HashMap<String, TableInfo.Column>(7);
        _columnsTerms.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerms.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerms.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerms.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerms.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerms.put("isUDF", new TableInfo.Column("isUDF", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerms.put("viewed", new TableInfo.Column("viewed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTerms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTerms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTerms = new TableInfo("terms", _columnsTerms, _foreignKeysTerms, _indicesTerms);
        final TableInfo _existingTerms = TableInfo.read(_db, "terms");
        if (! _infoTerms.equals(_existingTerms)) {
          return new RoomOpenHelper.ValidationResult(false, "terms(fenvero.net.patronnew.a1objects.A1Terms).\n"
                  + " Expected:\n" + _infoTerms + "\n"
                  + " Found:\n" + _existingTerms);
        }
        // loyaltyCard expects nine columns keyed by cardNumber.
        final HashMap<String, TableInfo.Column> _columnsLoyaltyCard = new HashMap<String, TableInfo.Column>(9);
        _columnsLoyaltyCard.put("cardNumber", new TableInfo.Column("cardNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoyaltyCard.put("validationParam", new TableInfo.Column("validationParam", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoyaltyCard.put("defaultCard", new TableInfo.Column("defaultCard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoyaltyCard.put("schemeCode", new TableInfo.Column("schemeCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoyaltyCard.put("expiryDate", new TableInfo.Column("expiryDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoyaltyCard.put("expired", new TableInfo.Column("expired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoyaltyCard.put("renewalDate", new TableInfo.Column("renewalDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoyaltyCard.put("customerCode", new TableInfo.Column("customerCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoyaltyCard.put("lastName", new TableInfo.Column("lastName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLoyaltyCard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLoyaltyCard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLoyaltyCard = new TableInfo("loyaltyCard", _columnsLoyaltyCard, _foreignKeysLoyaltyCard, _indicesLoyaltyCard);
        final TableInfo _existingLoyaltyCard = TableInfo.read(_db, "loyaltyCard");
        if (! _infoLoyaltyCard.equals(_existingLoyaltyCard)) {
          return new RoomOpenHelper.ValidationResult(false, "loyaltyCard(fenvero.net.patronnew.a1objects.A1LoyaltyCard).\n"
                  + " Expected:\n" + _infoLoyaltyCard + "\n"
                  + " Found:\n" + _existingLoyaltyCard);
        }
        // appStrings expects five columns: stringID as the key, plus the four TEXT value columns.
        final HashMap<String, TableInfo.Column> _columnsAppStrings = new HashMap<String, TableInfo.Column>(5);
        _columnsAppStrings.put("stringID", new TableInfo.Column("stringID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppStrings.put("en", new TableInfo.Column("en", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppStrings.put("es", new TableInfo.Column("es", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppStrings.put("cat", new TableInfo.Column("cat", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppStrings.put("pt", new TableInfo.Column("pt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppStrings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppStrings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppStrings = new TableInfo("appStrings", _columnsAppStrings, _foreignKeysAppStrings, _indicesAppStrings);
        final TableInfo _existingAppStrings = TableInfo.read(_db, "appStrings");
        if (! _infoAppStrings.equals(_existingAppStrings)) {
          return new RoomOpenHelper.ValidationResult(false, "appStrings(fenvero.net.patronnew.a1objects.A1String).\n"
                  + " Expected:\n" + _infoAppStrings + "\n"
                  + " Found:\n" + _existingAppStrings);
        }
        final HashMap<String, TableInfo.Column> _columnsRating = new HashMap<String, TableInfo.Column>(4);
        _columnsRating.put("countryCode", new TableInfo.Column("countryCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // code is key position 2 after countryCode, matching PRIMARY KEY(`countryCode`, `code`).
        _columnsRating.put("code", new TableInfo.Column("code", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRating.put("link", new TableInfo.Column("link", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRating.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRating = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRating = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRating = new TableInfo("rating", _columnsRating, _foreignKeysRating, _indicesRating);
        final TableInfo _existingRating = TableInfo.read(_db, "rating");
        if (! _infoRating.equals(_existingRating)) {
          return new RoomOpenHelper.ValidationResult(false, "rating(fenvero.net.patronnew.a1objects.A1Rating).\n"
                  + " Expected:\n" + _infoRating + "\n"
                  + " Found:\n" + _existingRating);
        }
        // Reached only when all twenty tables matched; the true flag with a null message reports
        // success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "329dcdabc53c8512baaaaa199a1e617c", "8b0f431a981826e4649235bc03471d13");
    // Puts the callback into a configuration that also carries the context and the file name from
    // Room's configuration. A null name, as used for an in-memory database, is passed on
    // unchanged.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory builds the helper. No connection is opened here, so the delegate
    // methods above run later, on first access to a readable or writable database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the tracker that watches the same twenty tables created above, so that observers can be
   * told when any of them changes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No table has an FTS shadow table, so the shadow-table map is empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // No database views are declared, so no view needs mapping to underlying tables.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must match the created tables exactly; a table left out here would not notify
    // observers when its rows change.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "appSettings","circuit","cinema","event","performance","ticketType","seatType","order","orderItem","seatPlanSeat","seatPlan","charge","special","user","booking","stockItems","terms","loyaltyCard","appStrings","rating");
  }

  /**
   * Deletes every row from all twenty tables in one transaction and then compacts the file. The
   * schema, room_master_table and the cached DAOs stay as they are.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    // Getting the writable database opens it if needed, which runs the create or migrate steps
    // before any delete.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Using RoomDatabase's transaction methods rather than the raw connection keeps the
      // invalidation tracker in step, so observers of these tables are told after the transaction
      // ends.
      super.beginTransaction();
      // No foreign keys link these tables, so the deletes can run in any order without constraint
      // errors.
      _db.execSQL("DELETE FROM `appSettings`");
      _db.execSQL("DELETE FROM `circuit`");
      _db.execSQL("DELETE FROM `cinema`");
      _db.execSQL("DELETE FROM `event`");
      _db.execSQL("DELETE FROM `performance`");
      _db.execSQL("DELETE FROM `ticketType`");
      _db.execSQL("DELETE FROM `seatType`");
      // DELETE leaves the sqlite_sequence entry for `order` in place, so the next new order gets
      // an id above the highest one used before clearing, not 1.
      _db.execSQL("DELETE FROM `order`");
      _db.execSQL("DELETE FROM `orderItem`");
      _db.execSQL("DELETE FROM `seatPlanSeat`");
      _db.execSQL("DELETE FROM `seatPlan`");
      _db.execSQL("DELETE FROM `charge`");
      _db.execSQL("DELETE FROM `special`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `booking`");
      _db.execSQL("DELETE FROM `stockItems`");
      _db.execSQL("DELETE FROM `terms`");
      _db.execSQL("DELETE FROM `loyaltyCard`");
      _db.execSQL("DELETE FROM `appStrings`");
      _db.execSQL("DELETE FROM `rating`");
      // Marked successful only after all twenty deletes. If any delete throws, this line is
      // skipped and endTransaction rolls every delete back.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure, committing or rolling back. The checkpoint and VACUUM
      // below also run after a failed delete, before the exception propagates.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
      // transaction is still open. Otherwise it rebuilds the file and returns the space freed by
      // the deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the type converter classes its implementation says it needs. Room
   * checks these lists against the converters supplied in the configuration and fails when a
   * required one is missing.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keys are the DAO interfaces, not the implementations, matching the types the accessors below
    // return.
    _typeConvertersMap.put(CircuitDao.class, CircuitDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SettingDao.class, SettingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CinemaDao.class, CinemaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EventDao.class, EventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PerformanceDao.class, PerformanceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TicketTypeDao.class, TicketTypeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SeatTypeDao.class, SeatTypeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OrderDao.class, OrderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OrderItemDao.class, OrderItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SeatPlanSeatDao.class, SeatPlanSeatDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SeatPlanDao.class, SeatPlanDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChargeDao.class, ChargeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SpecialDao.class, SpecialDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BookingDao.class, BookingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StockItemDao.class, StockItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TermsDao.class, TermsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LoyaltyCardDao.class, LoyaltyCardDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(A1StringDao.class, A1StringDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RatingDao.class, RatingDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Returns an empty set: no auto-migration spec classes are required, so the configuration need
   * not supply any.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations exist, so opening a file with an older schema version depends on
    // Migration objects in the configuration or, where the configuration allows it, on the
    // destructive path through dropAllTables and createAllTables.
    return Arrays.asList();
  }

  /**
   * Creates the DAO at most once per database object, using double-checked locking on the volatile
   * field.
   */
  @Override
  public CircuitDao circuitDao() {
    // Fast path: once the DAO exists, calls return without locking, and the volatile read
    // guarantees the object is fully constructed.
    if (_circuitDao != null) {
      return _circuitDao;
    } else {
      // Locks on the database itself, the same monitor every other accessor here uses, so
      // first-time creation of different DAOs is serialised.
      synchronized(this) {
        // Checked again inside the lock, because another thread may have created the DAO while
        // this one waited; without this check two instances could be built and one overwritten.
        if(_circuitDao == null) {
          // The DAO receives this database, so its queries run through the open helper and
          // invalidation tracker set up above.
          _circuitDao = new CircuitDao_Impl(this);
        }
        // Returning inside the lock hands back the stored instance, whichever thread created it.
        return _circuitDao;
      }
    }
  }

  /**
   * Same check, lock, re-check order as circuitDao. When several threads call it at first use, all
   * of them receive one shared instance, because the later ones find the field already set inside
   * the lock.
   */
  @Override
  public SettingDao settingDao() {
    if (_settingDao != null) {
      return _settingDao;
    } else {
      synchronized(this) {
        if(_settingDao == null) {
          _settingDao = new SettingDao_Impl(this);
        }
        return _settingDao;
      }
    }
  }

  /**
   * The cached instance belongs to this database object. Another database object, even for the
   * same file, builds its own, since the cache is an instance field.
   */
  @Override
  public CinemaDao cinemaDao() {
    if (_cinemaDao != null) {
      return _cinemaDao;
    } else {
      synchronized(this) {
        if(_cinemaDao == null) {
          _cinemaDao = new CinemaDao_Impl(this);
        }
        return _cinemaDao;
      }
    }
  }

  /**
   * This accessor runs no query itself; it only stores and returns the instance, so the database
   * is opened when the DAO's own methods are called.
   */
  @Override
  public EventDao eventDao() {
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new EventDao_Impl(this);
        }
        return _eventDao;
      }
    }
  }

  /**
   * The cached instance survives clearAllTables, which deletes rows but never resets these fields.
   */
  @Override
  public PerformanceDao performanceDao() {
    if (_performanceDao != null) {
      return _performanceDao;
    } else {
      synchronized(this) {
        if(_performanceDao == null) {
          _performanceDao = new PerformanceDao_Impl(this);
        }
        return _performanceDao;
      }
    }
  }

  /**
   * Dropping the outer null check would still give one instance, but every call would then take
   * the shared lock.
   */
  @Override
  public TicketTypeDao ticketTypeDao() {
    if (_ticketTypeDao != null) {
      return _ticketTypeDao;
    } else {
      synchronized(this) {
        if(_ticketTypeDao == null) {
          _ticketTypeDao = new TicketTypeDao_Impl(this);
        }
        return _ticketTypeDao;
      }
    }
  }

  /**
   * Never returns null: whenever the field is null, it is assigned inside the lock before the
   * return.
   */
  @Override
  public SeatTypeDao seatTypeDao() {
    if (_seatTypeDao != null) {
      return _seatTypeDao;
    } else {
      synchronized(this) {
        if(_seatTypeDao == null) {
          _seatTypeDao = new SeatTypeDao_Impl(this);
        }
        return _seatTypeDao;
      }
    }
  }

  /**
   * Lazily created like the others. It is a separate instance from the orderItemDao accessor's,
   * and nothing in this class ties the two together.
   */
  @Override
  public OrderDao orderDao() {
    if (_orderDao != null) {
      return _orderDao;
    } else {
      synchronized(this) {
        if(_orderDao == null) {
          _orderDao = new OrderDao_Impl(this);
        }
        return _orderDao;
      }
    }
  }

  /**
   * Follows the same pattern; the lock is contended only until this field is first set.
   */
  @Override
  public OrderItemDao orderItemDao() {
    if (_orderItemDao != null) {
      return _orderItemDao;
    } else {
      synchronized(this) {
        if(_orderItemDao == null) {
          _orderItemDao = new OrderItemDao_Impl(this);
        }
        return _orderItemDao;
      }
    }
  }

  /**
   * The constructor receives this database even before it has opened a connection, since nothing
   * here checks that createOpenHelper has run.
   */
  @Override
  public SeatPlanSeatDao seatPlanSeatDao() {
    if (_seatPlanSeatDao != null) {
      return _seatPlanSeatDao;
    } else {
      synchronized(this) {
        if(_seatPlanSeatDao == null) {
          _seatPlanSeatDao = new SeatPlanSeatDao_Impl(this);
        }
        return _seatPlanSeatDao;
      }
    }
  }

  /**
   * Same once-only creation. Because the field is volatile, a thread on the fast path cannot see a
   * partly constructed instance.
   */
  @Override
  public SeatPlanDao seatPlanDao() {
    if (_seatPlanDao != null) {
      return _seatPlanDao;
    } else {
      synchronized(this) {
        if(_seatPlanDao == null) {
          _seatPlanDao = new SeatPlanDao_Impl(this);
        }
        return _seatPlanDao;
      }
    }
  }

  /**
   * Follows the same pattern. A thread that loses the race inside the lock returns the instance
   * the winning thread stored, not a new one.
   */
  @Override
  public ChargeDao chargeDao() {
    if (_chargeDao != null) {
      return _chargeDao;
    } else {
      synchronized(this) {
        if(_chargeDao == null) {
          _chargeDao = new ChargeDao_Impl(this);
        }
        return _chargeDao;
      }
    }
  }

  /**
   * Created on first call and then reused for the life of this database object.
   */
  @Override
  public SpecialDao specialDao() {
    if (_specialDao != null) {
      return _specialDao;
    } else {
      synchronized(this) {
        if(_specialDao == null) {
          _specialDao = new SpecialDao_Impl(this);
        }
        return _specialDao;
      }
    }
  }

  /**
   * Follows the same pattern; concurrent first calls still produce a single instance, because
   * creation happens only while holding the monitor of this database.
   */
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Same lazy creation; the instance is bound to this database and its invalidation tracker from
   * construction onward.
   */
  @Override
  public BookingDao bookingDao() {
    if (_bookingDao != null) {
      return _bookingDao;
    } else {
      synchronized(this) {
        if(_bookingDao == null) {
          _bookingDao = new BookingDao_Impl(this);
        }
        return _bookingDao;
      }
    }
  }

  /**
   * Follows the same pattern; the accessor neither checks the thread nor opens a connection,
   * unlike clearAllTables.
   */
  @Override
  public StockItemDao stockItemDao() {
    if (_stockItemDao != null) {
      return _stockItemDao;
    } else {
      synchronized(this) {
        if(_stockItemDao == null) {
          _stockItemDao = new StockItemDao_Impl(this);
        }
        return _stockItemDao;
      }
    }
  }

  /**
   * Created once and cached; later calls take the unsynchronised branch.
   */
  @Override
  public TermsDao termsDao() {
    if (_termsDao != null) {
      return _termsDao;
    } else {
      synchronized(this) {
        if(_termsDao == null) {
          _termsDao = new TermsDao_Impl(this);
        }
        return _termsDao;
      }
    }
  }

  /**
   * Same double-checked creation, sharing the monitor on this database with the other nineteen
   * accessors.
   */
  @Override
  public LoyaltyCardDao loyaltyCardDao() {
    if (_loyaltyCardDao != null) {
      return _loyaltyCardDao;
    } else {
      synchronized(this) {
        if(_loyaltyCardDao == null) {
          _loyaltyCardDao = new LoyaltyCardDao_Impl(this);
        }
        return _loyaltyCardDao;
      }
    }
  }

  /**
   * Follows the same pattern for the A1StringDao interface, whose implementation is given this
   * database on construction.
   */
  @Override
  public A1StringDao a1StringDao() {
    if (_a1StringDao != null) {
      return _a1StringDao;
    } else {
      synchronized(this) {
        if(_a1StringDao == null) {
          _a1StringDao = new A1StringDao_Impl(this);
        }
        return _a1StringDao;
      }
    }
  }

  /**
   * Last of the twenty accessors; it is created lazily under the same lock and cached for the life
   * of this database object.
   */
  @Override
  public RatingDao ratingDao() {
    if (_ratingDao != null) {
      return _ratingDao;
    } else {
      synchronized(this) {
        if(_ratingDao == null) {
          _ratingDao = new RatingDao_Impl(this);
        }
        return _ratingDao;
      }
    }
  }
}
