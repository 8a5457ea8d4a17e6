/*
 * Defines the app's single Room SQLite database: the tables built from the listed entity classes,
 * a DAO getter for each group of queries, and the schema upgrades that bring an installed database
 * up to version 111. Callers get the database through PatronDatabase(context), which builds it
 * once behind a lock and then keeps returning the same object from the companion. When Room opens
 * the file, it compares the stored version with 111 and runs the registered migrations in
 * ascending order. If no chain of them reaches 111, the destructive fallback drops and recreates
 * every table, and the stored rows are lost.
 */
package fenvero.net.patronnew.database

import fenvero.net.patronnew.a1objects.A1Booking
import fenvero.net.patronnew.a1objects.A1Charge
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1LoyaltyCard
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1objects.A1Rating
import fenvero.net.patronnew.a1objects.A1SeatPlan
import fenvero.net.patronnew.a1objects.A1SeatPlanSeat
import fenvero.net.patronnew.a1objects.A1SeatType
import fenvero.net.patronnew.a1objects.A1AppSetting
import fenvero.net.patronnew.a1objects.A1Special
import fenvero.net.patronnew.a1objects.A1StockItem
import fenvero.net.patronnew.a1objects.A1String
import fenvero.net.patronnew.a1objects.A1Terms
import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1objects.A1User
import fenvero.net.patronnew.databaseDaos.A1StringDao
import fenvero.net.patronnew.databaseDaos.BookingDao
import fenvero.net.patronnew.databaseDaos.ChargeDao
import fenvero.net.patronnew.databaseDaos.CinemaDao
import fenvero.net.patronnew.databaseDaos.CircuitDao
import fenvero.net.patronnew.databaseDaos.EventDao
import fenvero.net.patronnew.databaseDaos.LoyaltyCardDao
import fenvero.net.patronnew.databaseDaos.OrderDao
import fenvero.net.patronnew.databaseDaos.OrderItemDao
import fenvero.net.patronnew.databaseDaos.PerformanceDao
import fenvero.net.patronnew.databaseDaos.RatingDao
import fenvero.net.patronnew.databaseDaos.SeatPlanDao
import fenvero.net.patronnew.databaseDaos.SeatPlanSeatDao
import fenvero.net.patronnew.databaseDaos.SeatTypeDao
import fenvero.net.patronnew.databaseDaos.SettingDao
import fenvero.net.patronnew.databaseDaos.SpecialDao
import fenvero.net.patronnew.databaseDaos.StockItemDao
import fenvero.net.patronnew.databaseDaos.TermsDao
import fenvero.net.patronnew.databaseDaos.TicketTypeDao
import fenvero.net.patronnew.databaseDaos.UserDao

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Each entity listed here becomes a table that Room checks when it opens the database. The version
 * must go up whenever an entity's columns change, and each increase needs a Migration in
 * buildDatabase that ends at the new number; otherwise an existing install takes the destructive
 * fallback and starts empty.
 */
@Database(
    entities = [
        A1String::class,
        A1LoyaltyCard::class,
        A1Cinema::class,
        A1Circuit::class,
        A1Order::class,
        A1OrderItem::class,
        A1User::class,
        A1TicketType::class,
        A1Event::class,
        A1Performance::class,
        A1SeatType::class,
        A1Charge::class,
        A1Special::class,
                  A1Booking::class,
            A1StockItem::class,
            A1Terms::class,
            A1AppSetting::class,
        A1Rating::class,
        A1SeatPlan::class,
        A1SeatPlanSeat::class,
    ],
    version = 111
)
/**
 * Room generates the concrete subclass and the body of every abstract DAO getter, so the database
 * is only obtained through Room's builder, as invoke does.
 */
abstract class PatronDatabase : RoomDatabase() {

    /**
     * Each getter returns a DAO bound to this database, so every DAO works on the same underlying
     * SQLite file and sees the writes of the others.
     */
    abstract fun a1StringDao(): A1StringDao

    abstract fun cinemaDao(): CinemaDao

    abstract fun circuitDao(): CircuitDao

    abstract fun loyaltyCardDao(): LoyaltyCardDao

    abstract fun orderDao(): OrderDao

    abstract fun orderItemDao():OrderItemDao

    abstract fun userDao(): UserDao

    abstract fun ticketTypeDao(): TicketTypeDao

    abstract fun eventDao(): EventDao

    abstract fun performanceDao(): PerformanceDao

    abstract fun seatTypeDao(): SeatTypeDao

    abstract fun chargeDao(): ChargeDao

    abstract fun specialDao(): SpecialDao

    abstract fun bookingDao(): BookingDao

    abstract fun stockItemDao(): StockItemDao

    abstract fun termsDao(): TermsDao

    abstract fun settingDao(): SettingDao

    abstract fun ratingDao(): RatingDao

    abstract fun seatPlanDao(): SeatPlanDao

    abstract fun seatPlanSeatDao(): SeatPlanSeatDao

    companion object {
        /**
         * Volatile lets the first, unsynchronized read in invoke see an instance that another
         * thread assigned inside the lock, rather than a stale null.
         */
        @Volatile
        private var instance: PatronDatabase? = null
        /**
         * A private monitor object, so no outside code can hold the lock that guards building.
         */
        private val LOCK = Any()

        /**
         * After each migration Room checks the resulting tables against what the entities declare,
         * so the column names, types, NOT NULL flags and primary key here must match the entity
         * that owns this table, or opening the database fails.
         */
        private val MIGRATION_98_99 = object : Migration(98, 99) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS appStrings (
                          stringID TEXT PRIMARY KEY NOT NULL,
                          en TEXT NOT NULL DEFAULT '',
                          es TEXT NOT NULL DEFAULT '',
                          cat TEXT NOT NULL DEFAULT '',
                          pt TEXT NOT NULL DEFAULT ''
                        )
                    """.trimIndent()
                )
            }
        }

        /**
         * SQLite only accepts a NOT NULL column in ADD COLUMN when a default is given, and DEFAULT
         * 0 also fills the new column in every existing row, so a cinema stored at version 99
         * reads back with 0 here.
         */
        private val MIGRATION_99_100 = object : Migration(99, 100) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE cinema ADD COLUMN freeSelectSeatPlan INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_101_102 = object : Migration(101, 102) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ticketType ADD COLUMN schemePoints INTEGER NOT NULL DEFAULT 0;")
                database.execSQL("ALTER TABLE ticketType ADD COLUMN schemeAccount INTEGER NOT NULL DEFAULT 0;")
            }
        }

        private val MIGRATION_102_103 = object : Migration(102, 103) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE orderItem ADD COLUMN points INTEGER NOT NULL DEFAULT 0;")
            }
        }

        private val MIGRATION_103_104 = object : Migration(103, 104) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The table name is quoted because ORDER is an SQL keyword; without the quotes the
                // statement would not parse.
                database.execSQL("ALTER TABLE 'order' ADD COLUMN customer TEXT NOT NULL DEFAULT '';")
                database.execSQL("ALTER TABLE 'order' ADD COLUMN loyalty TEXT NOT NULL DEFAULT '';")
            }
        }

        private val MIGRATION_104_105 = object : Migration(104, 105) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE circuit ADD COLUMN splitSeatLabels INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_105_106 = object : Migration(105, 106) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ticketType ADD COLUMN requiresPaidTicket INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_106_107 = object : Migration(106, 107) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The four address columns default to the empty string, so users stored before
                // version 107 read back with blank addresses rather than failing the NOT NULL
                // rule.
                database.execSQL("ALTER TABLE user ADD COLUMN street TEXT NOT NULL DEFAULT '';")
                database.execSQL("ALTER TABLE user ADD COLUMN city TEXT NOT NULL DEFAULT '';")
                database.execSQL("ALTER TABLE user ADD COLUMN postcode TEXT NOT NULL DEFAULT '';")
                database.execSQL("ALTER TABLE user ADD COLUMN country TEXT NOT NULL DEFAULT '';")
            }
        }

        private val MIGRATION_107_108 = object : Migration(107, 108) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE circuit ADD COLUMN requireBillingDetails INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * The rating table is keyed on the pair of countryCode and code, so the same code can
         * appear once per country, and IF NOT EXISTS stops this step from failing when the table
         * already exists.
         */
        private val MIGRATION_108_109 = object : Migration(108, 109) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS rating (
                          countryCode TEXT NOT NULL DEFAULT '',
                          code TEXT NOT NULL DEFAULT '',
                          link TEXT NOT NULL DEFAULT '',
                          description TEXT NOT NULL DEFAULT '',
                          PRIMARY KEY('countryCode', 'code')
                        )
                    """.trimIndent()
                )
            }
        }

        private val MIGRATION_109_110 = object : Migration(109, 110) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE cinema ADD COLUMN googlePayEnabled INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_110_111 = object : Migration(110, 111) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ticketType ADD COLUMN customSortTitle TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE ticketType ADD COLUMN customSortPriority INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE ticketType ADD COLUMN additionalInfoHeader TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE ticketType ADD COLUMN additionalInfoText TEXT NOT NULL DEFAULT ''")
            }
        }

        // Double-checked locking so only one database instance is ever built
        operator fun invoke(context: Context) = instance ?: synchronized(LOCK) {
            // Checked again inside the lock because another thread may have built and stored the
            // instance while this one waited; without this check a second database object would be
            // built.
            instance ?: buildDatabase(context).also {
                instance = it
            }
        }

        /**
         * Only the context from the first successful call is used, because later calls return the
         * cached instance. Room follows the registered migrations upward from the stored version:
         * from 104, for example, it runs 104→105 through 110→111, seven steps in order. No
         * migration starts at 100, so a file at version 100, or at any version below 98, has no
         * path and the destructive fallback rebuilds it empty. build() does not open the file;
         * migrations run when the first query opens it.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(
                context,
                    PatronDatabase::class.java, "patron_database"
            )
                    .addMigrations(MIGRATION_98_99, MIGRATION_99_100, MIGRATION_101_102, MIGRATION_102_103,
                            MIGRATION_103_104, MIGRATION_104_105, MIGRATION_105_106, MIGRATION_106_107,
                            MIGRATION_107_108, MIGRATION_108_109, MIGRATION_109_110, MIGRATION_110_111)
                    .fallbackToDestructiveMigration()
                    .build()
    }

}
