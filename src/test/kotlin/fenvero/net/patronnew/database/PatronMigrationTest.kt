/*
 * Tests the Room migration path. It writes a patron_database file shaped like an old install, then
 * reopens it through TestApp.freshDb(keepFile = true). oldDatabase copies the current schema's
 * CREATE statements, strips the columns that later migrations add, leaves out rating, inserts one
 * order, one user and one ticket type, and stamps the version. Starting from 101, those rows must
 * survive at version 111 with the new columns at their defaults. Starting from 100, the rows must
 * be gone.
 */
package fenvero.net.patronnew.database

import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.TestApp.io
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PatronMigrationTest {
    @After fun closeDb() = TestApp.closeDb()

    /** Columns the migrations 101→102 … 110→111 add, by table; 108→109 adds the table rating. */
    private val added = mapOf(
        "ticketType" to "schemePoints|schemeAccount|requiresPaidTicket|customSortTitle|customSortPriority|additionalInfoHeader|additionalInfoText",
        "orderItem" to "points", "order" to "customer|loyalty", "circuit" to "splitSeatLabels|requireBillingDetails",
        "user" to "street|city|postcode|country", "cinema" to "googlePayEnabled")

    /** Writes patron_database as an install at [version] left it: the current tables less what later migrations add. */
    private fun oldDatabase(version: Int) {
        val current = TestApp.freshDb()
        // Reads each table's CREATE statement from sqlite_master. SQLite's and Room's bookkeeping
        // tables are skipped, and so is rating, which only the 108→109 migration adds.
        val tables = current.openHelper.readableDatabase.query("SELECT name, sql FROM sqlite_master WHERE type = 'table' " +
                "AND name NOT LIKE 'sqlite%' AND name NOT IN ('android_metadata', 'room_master_table', 'rating')").use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList()
        }
        // The Room database is closed before its file is deleted and rewritten through plain
        // SQLite.
        current.close()
        TestApp.app.deleteDatabase("patron_database")
        TestApp.app.openOrCreateDatabase("patron_database", 0, null).use { db ->
            tables.forEach { (name, sql) -> db.execSQL(added[name]?.let { sql.replace(Regex(",\\s*`($it)` [A-Z ]+"), "") } ?: sql) }
            // Only columns that existed at the old version are filled. The stripped ones must get
            // their values from the migrations, which the checks below expect as empty strings, 0
            // and false.
            db.execSQL("INSERT INTO `order` (bookingHandle, performanceID, assignedSeatID, seats, udfs) VALUES ('H1', 'P1', '', 'A1,A2', '')")
            db.execSQL("INSERT INTO user (id, loyaltyCardNumber, firstName, lastName, emailAddress, telephone) VALUES (1, '', 'Ann', 'Lee', 'a@b.c', '')")
            db.execSQL("INSERT INTO ticketType (ticketTypeCode, name, seatCode, seatDescription, minQty, price, seatQty, " +
                    "neverApplyBookingFee, requiresValidation, schemeCodes, promoProvider) VALUES ('ADT', 'Adult', 'S', 'Std', 1, 9.5, 1, 0, 0, '', '')")
            // Room compares this stored version with its own to choose which migrations to run on
            // open.
            db.version = version
        }
    }

    @Test
    fun migrationsFrom101KeepDataAndOlderVersionsStartEmpty() {
        oldDatabase(101)
        // Room runs 101→102 … 110→111, then checks every table against the entities (it throws on a mismatch).
        val db = TestApp.freshDb(keepFile = true)
        io {
            assertEquals(111, db.openHelper.readableDatabase.version)
            val order = db.orderDao().getOrderByID(1)!!
            // customer and loyalty come from the migrations and read back as empty strings.
            assertEquals(listOf("H1", "A1,A2", "", ""), listOf(order.bookingHandle, order.seats, order.customer, order.loyalty))
            val user = db.userDao().getUser()!!
            assertEquals(listOf("Ann", "a@b.c", "", ""), listOf(user.firstName, user.emailAddress, user.street, user.country))
            val ticket = db.ticketTypeDao().getTicketTypeByCode("ADT")!!
            assertEquals(listOf(9.5, 0, false, "", 0), listOf(ticket.price, ticket.schemePoints, ticket.requiresPaidTicket, ticket.customSortTitle, ticket.customSortPriority))
            // rating exists after the migrations but holds no rows.
            assertNull(db.ratingDao().getRating("GB", "PG"))
        }
        // No migration leads from 100 to 101: the destructive fallback recreates every table empty.
        oldDatabase(100)
        val dropped = TestApp.freshDb(keepFile = true)
        io {
            assertEquals(111, dropped.openHelper.readableDatabase.version)
            assertNull(dropped.orderDao().getOrderByID(1))
            assertNull(dropped.userDao().getUser())
        }
    }
}
