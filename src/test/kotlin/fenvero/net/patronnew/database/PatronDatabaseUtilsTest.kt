/*
 * Exercises PatronDatabaseUtils for settings, the chosen cinema, the current order, reloads of
 * keyed rows, the showing lists, cleanupSchedule and the one-time move of legacy bookings from
 * shared preferences. Helper functions build events and performances dated relative to today and
 * insert them at once, so each test can state its schedule in a few lines. Most checks run inside
 * TestApp.io because database work must stay off the main thread. closeDb releases the database
 * after each test.
 */
package fenvero.net.patronnew.database

import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.TestApp.app
import fenvero.net.patronnew.TestApp.io
import fenvero.net.patronnew.a1objects.A1Booking
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1LoyaltyCard
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1objects.A1SeatType
import fenvero.net.patronnew.a1objects.A1StockItem
import fenvero.net.patronnew.a1utils.A1DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PatronDatabaseUtilsTest {
    @After fun closeDb() = TestApp.closeDb()

    private val utils = PatronDatabaseUtils()
    /**
     * JUnit builds a new instance for every test, so each test starts from its own fresh database.
     */
    private val db = TestApp.freshDb()
    private val cinema = A1Cinema().apply { code = "C1" }
    // Performances stay bookable until a day after they start, so a date's shows count all day whatever the hour.
    private val circuit = A1Circuit().apply { minutesBeforeStart = -1440.0 }

    /**
     * For example, day(5) is this moment plus 5 × 86,400,000 ms, which is five days on, formatted
     * with dateToStr as the date string that performances store.
     */
    private fun day(offset: Int) = A1DateUtils().dateToStr(Date(System.currentTimeMillis() + offset * 86_400_000L), false)

    /**
     * The defaults make a movie at site C1, which is the cinema these tests query.
     */
    private fun event(code: String, type: A1Event.EventType = A1Event.EventType.Movie, site: String = "C1") =
        A1Event().apply { this.code = code; eventType = type.id; siteCode = site }.also { db.eventDao().insertEvent(it) }

    /**
     * Every show starts at 00:00 on its day. Today's show has therefore already begun: the
     * circuit's -1440 minute window still allows it, but the next-week list leaves it out.
     */
    private fun show(code: String, event: A1Event, dayOffset: Int, available: Boolean = true) = A1Performance().apply {
        performanceCode = code; parentEventID = event.code; siteCode = event.siteCode
        date = day(dayOffset); time = "00:00"; this.available = available
    }.also { db.performanceDao().insertPerformance(it) }

    /**
     * The id returned by insertOrder is written back so that bookings, items and the current order
     * can refer to this order.
     */
    private fun order(performance: String) = A1Order().apply { performanceID = performance }.also { it.orderID = db.orderDao().insertOrder(it) }

    @Test
    fun settingsStoreStringsBoolsChosenCinemaAndCurrentOrder() {
        // addBoolSetting writes on the disk thread: read after it has run.
        utils.addBoolSetting(app, "flag", true)
        // Booleans are stored as the strings 1 and 0.
        assertEquals("1", io { db.settingDao().getSettingValue("flag") })
        assertTrue(io { utils.getBoolSetting(app, "flag") })
        utils.addBoolSetting(app, "flag", false)
        assertEquals("0", io { db.settingDao().getSettingValue("flag") })
        // settingsOnDisk calls the utils and DAOs directly, so all of it runs inside io.
        io { settingsOnDisk() }
    }

    private fun settingsOnDisk() {
        // A key that was never set reads back as the empty string.
        assertEquals("", utils.getStringSettings(app, "k"))
        utils.addStringSetting(app, "k", "a")
        utils.addStringSetting(app, "k", "b")
        assertEquals("b", utils.getStringSettings(app, "k"))
        assertTrue(utils.checkSettingExists(app, "k"))
        // After a key is written as empty, checkSettingExists reports false, so an empty value
        // counts as unset.
        utils.addStringSetting(app, "k", "")
        assertFalse(utils.checkSettingExists(app, "k"))
        // Only the stored 1 reads as true. The text true reads back as false.
        utils.addStringSetting(app, "flag", "true")
        assertFalse(utils.getBoolSetting(app, "flag"))

        // With no chosen cinema, getSelectedCinema returns a cinema with an empty code rather than
        // null.
        assertEquals("", utils.getSelectedCinema(app, circuit).code)
        db.cinemaDao().insertCinema(cinema)
        utils.addStringSetting(app, "chosenCinema", "C1")
        assertEquals("C1", utils.getSelectedCinema(app, circuit).code)
        // A chosen code with no matching cinema row gives the same empty cinema.
        utils.addStringSetting(app, "chosenCinema", "GONE")
        assertEquals("", utils.getSelectedCinema(app, circuit).code)

        val order = order("P1")
        utils.setCurrentOrder(app, order)
        assertEquals(order.orderID, utils.getCurrentOrder(app)?.orderID)
        // This clears only the current-order setting. The order row itself stays readable by its
        // id.
        utils.deleteCurrentOrder(app)
        assertNull(utils.getCurrentOrder(app))
        assertNotNull(utils.getOrderByID(app, order.orderID))
    }

    @Test
    fun reloadsReplaceCinemasSeatTypesStockItemsAndLoyaltyCards() = io {
        // Each table gets Old and then New under the same key. Since every list holds only New,
        // the second insert replaces the first rather than adding a row.
        listOf("Old", "New").forEach { name ->
            db.cinemaDao().insertCinema(A1Cinema().apply { code = "C1"; this.name = name })
            db.seatTypeDao().insertSeatType(A1SeatType("S", name))
            db.stockItemDao().insertStockItem(A1StockItem().apply { code = "POPS"; title = name })
            db.loyaltyCardDao().insertLoyaltyCard(A1LoyaltyCard().apply { cardNumber = "6330"; lastName = name })
        }
        assertEquals(listOf("New"), db.cinemaDao().loadAllCinemas().map { it.name })
        assertEquals(listOf("New"), db.seatTypeDao().getSeatTypeByPerformance(listOf("S")).map { it.description })
        assertEquals(listOf("New"), utils.getBookingConcessions(app).map { it.title })
        assertEquals(listOf("New"), utils.getLoyaltyCards(app).map { it.lastName })
    }

    @Test
    fun showingListsPickEventsByDateWindowAvailabilitySiteAndType() = io {
        // Offsets are in days from today. The past, unavailable and other-site shows, and NOSHOWS,
        // which has no performance at all, are expected in none of the lists.
        show("PT", event("TODAY"), 0)
        show("PW", event("WEEK"), 5)
        show("PL", event("LATER"), 10)
        show("PY", event("PAST"), -2)
        show("PU", event("SOLDOUT"), 0, available = false)
        show("PX", event("ELSEWHERE", site = "C2"), 0)
        show("PE", event("LIVE", A1Event.EventType.EventCinema), 8)
        event("SOON", A1Event.EventType.ComingSoon)
        event("NOSHOWS")
        fun codes(list: List<A1Event>) = list.map { it.code }.toSet()
        assertEquals(setOf("TODAY"), codes(utils.getShowingToday(app, cinema, circuit)))
        // The week runs from now to seven days on: today's shows (dated midnight) fall before it.
        assertEquals(setOf("WEEK"), codes(utils.getShowingNextWeek(app, cinema)))
        // The full list has no upper date limit, so LATER at ten days is included, and it mixes
        // event types, so LIVE is included too.
        assertEquals(setOf("TODAY", "WEEK", "LATER", "LIVE"), codes(utils.getAllShowing(app, cinema, circuit)))
        assertEquals(setOf("TODAY", "WEEK", "LATER"), codes(utils.getEventsByEventType(app, A1Event.EventType.Movie.id, "C1", circuit)))
        assertEquals(setOf("LIVE"), codes(utils.getEventsByEventType(app, A1Event.EventType.EventCinema.id, "C1", circuit)))
        // A coming-soon event is listed without any performance, while a movie with none (NOSHOWS)
        // is not.
        assertEquals(setOf("SOON"), codes(utils.getEventsByEventType(app, A1Event.EventType.ComingSoon.id, "C1", circuit)))
    }

    @Test
    fun cleanupScheduleKeepsWhatOrdersNeedAndDropsTheRest() = io {
        // Setup: P2 is booked, PC is the current order, and PS belongs to an order with one item
        // and no booking.
        val kept = event("KEPT")
        show("P1", kept, 1)
        show("P2", kept, 2)
        show("P3", event("GONE"), 1)
        event("SOON", A1Event.EventType.ComingSoon)
        val booked = order("P2")
        utils.insertBooking(A1Booking("AUD1", "", booked.orderID, day(2)), app)
        val current = order("PC")
        utils.setCurrentOrder(app, current)
        val stale = order("PS")
        db.orderItemDao().insertOrderItem(A1OrderItem("ADT", "Adult", 1, 9.5, 0, stale.orderID, 1))

        // Only P2 survives, kept for its booked order and flagged unavailable. P1 goes even though
        // it is in the future. GONE loses its show and is dropped, while KEPT and SOON stay. The
        // booked and current orders stay, and the stale order goes together with its items.
        utils.cleanupSchedule(app, cinema, circuit, false, null)
        assertEquals(listOf("P2"), db.performanceDao().getAllPerformances("C1").map { it.performanceCode })
        assertFalse(utils.getPerformance(app, "P2")!!.available)
        assertEquals(setOf("KEPT", "SOON"), utils.getAllEvents(app, cinema).map { it.code }.toSet())
        assertEquals(setOf(booked.orderID, current.orderID), db.orderDao().getAllOrders().map { it.orderID }.toSet())
        assertTrue(db.orderItemDao().getOrderItems(stale.orderID).isEmpty())

        // For one event, the event goes even where an order keeps its performance.
        utils.cleanupSchedule(app, cinema, circuit, true, kept)
        assertEquals(setOf("SOON"), utils.getAllEvents(app, cinema).map { it.code }.toSet())
        // P2 survives this pass as well, because the booked order still needs it.
        assertNotNull(utils.getPerformance(app, "P2"))
    }

    @Test
    fun legacyBookingsMoveIntoTheDatabaseOnce() {
        // A booking in the shared-preferences JSON form. Its bookingInfo holds the title, the hall
        // and "day date @ time" on separate lines.
        val legacy = """[{"audit":"L100","altRef":"ALT","title":"Old Film","imgUrl":"","hallName":"Screen 3","seats":"F7,F8",
            "bookingInfo":"Old Film\nScreen 3\nTue 3 Jun 2025 @ 19:30"}]"""
        app.getSharedPreferences("Prefs", 0).edit().putString("bookings", legacy).commit()
        // Cleanup runs twice. single() below fails if the second run copies the booking again.
        repeat(2) { io { utils.cleanupSchedule(app, cinema, circuit, false, null) } }
        io {
            val booking = utils.getAllBookings(app).single()
            // The date is parsed from bookingInfo: "Tue 3 Jun 2025" becomes 03062025, and the
            // booking is flagged as legacy.
            assertEquals(listOf("L100", "ALT", "03062025", true), listOf(booking.bookingAudit, booking.bookingAltRef, booking.performanceDate, booking.legacyBooking))
            val order = utils.getOrderByID(app, booking.orderID)!!
            assertEquals("F7,F8", order.seats)
            val performance = utils.getPerformance(app, order.performanceID)!!
            assertEquals(listOf("Screen 3", "03062025", "19:30"), listOf(performance.hall, performance.date, performance.time))
            assertEquals("Old Film", utils.getEventByCode(app, performance.parentEventID)?.title)
            // The event created for the legacy booking can be found by its code but is not listed
            // for the cinema.
            assertTrue(utils.getAllEvents(app, cinema).isEmpty())
            // After the move, the legacyMigrated setting reads true.
            assertTrue(utils.getBoolSetting(app, "legacyMigrated"))
        }
    }
}
