/*
 * Checks the showtimes screen for the BLUEHOUR event: choosing a time that leads on to ticket
 * buying, how the date cards rebind, where the attribute chips of the showtime popup sit on a wide
 * window, and how the list is filtered by a special and by showing types. Each test starts the app
 * through Steps or, where an intent extra must change, builds the activity itself from the intent
 * the main screen started.
 */
package fenvero.net.patronnew.booking

import android.app.AlertDialog
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import fenvero.net.patronnew.R
import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.a1adapters.ShowtimesCardAdapter
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1objects.A1Special
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.activities.BuyTicketsActivity
import fenvero.net.patronnew.activities.ShowtimesActivity
import fenvero.net.patronnew.database.PatronDatabaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class ShowtimesTest {
    /** J11: the event's showtimes load with the stock items; a time → Continue → ticket types stored, a new order, BuyTickets. */
    @Test
    fun choosingAShowtimeOpensTicketsForANewOrder() {
        val showtimes = Steps.showtimes("BLUEHOUR")
        Steps.chooseShowtime(showtimes, "P101")
        // A date's card rebound to the next date holds that date's times alone.
        val list = showtimes.findViewById<RecyclerView>(R.id.performanceList)
        val cards = list.adapter as ShowtimesCardAdapter
        // Creates a new card holder, binds it to each given position in turn and counts its
        // buttons; with (0, 1) the holder shows date 0 first and is then rebound to date 1, so
        // equal counts mean the earlier bind's buttons were cleared.
        fun buttons(vararg at: Int) = (cards.onCreateViewHolder(list, 0) as ShowtimesCardAdapter.ShowtimeViewHolder).also { card -> at.forEach { cards.onBindViewHolder(card, it) } }.buttonHolder.childCount
        assertEquals(buttons(1), buttons(0, 1))
        val buy = TestApp.follow(BuyTicketsActivity::class.java).get()
        assertEquals("P101", buy.chosenPerformance.performanceCode)
        assertEquals(listOf("ADT", "CHD", "PASS", "MEMB", "PNTS", "PADT"), buy.chosenPerformance.ticketTypes.split(","))
        assertEquals("STD,PREM", buy.chosenPerformance.seatTypes)
        assertNotNull(Steps.order(buy))
        // Sorted so the check does not depend on the order in which the database returns the stock
        // items.
        assertEquals(listOf("COLA", "NACH", "POPL", "POPS", "WATR"), TestApp.io { PatronDatabaseUtils().getBookingConcessions(buy) }.map { it.code }.sorted())
        assertEquals(true, showtimes.chosenCinema!!.bookingConcessionsAvailable)
    }

    /** The showtime popup on a wide window: each attribute chip gets its own place in the row; one whose label is missing is left out. */
    @Test
    @Config(qualifiers = "w1000dp-h600dp")
    fun popupChipsEachTakeTheirOwnPlace() {
        val showtimes = Steps.showtimes("BLUEHOUR")
        // The first showtime is marked accessible and 3D and linked to specials 1 and 2, which the
        // next line defines with their names.
        val perf = showtimes.eventPerformances.first().apply { accessible = true; threedee = true; attachedSpecials = "1,2" }
        val specials = arrayListOf(A1Special().apply { specialID = 1; name = "Seniors" }, A1Special().apply { specialID = 2; name = "Subtitled" })
        A1DialogUtils().showPerformanceInformationPopup(showtimes, showtimes.chosenEvent, perf, specials, showtimes.chosenCinema!!, showtimes.chosenCircuit!!, object : A1DialogUtils.ConfirmDialogInterface {
            override fun onConfirmTapped(alertDialog: AlertDialog, editText: EditText?) {}
            override fun onCancelTapped(alertDialog: AlertDialog) {}
        }, showtimes.strings - "app_threedee")
        val chips = Steps.dialog()!!.findViewById<FrameLayout>(R.id.performanceTypeLayoutHolder)
        val places = (0 until chips.childCount).map { (chips.getChildAt(it).layoutParams as FrameLayout.LayoutParams).run { leftMargin to topMargin } }
        // Counts distinct (left, top) margin pairs, so chips stacked on the same spot count once
        // and fail the check.
        assertEquals(3, places.toSet().size)
    }

    /** J11 opened with no special name: every showtime is listed, none filtered by a special. */
    @Test
    fun showtimesWithNoSpecialNameListEveryShowtime() {
        val main = TestApp.startUp().get()
        main.chosenEvent = main.events.first { it.code == "BLUEHOUR" }
        main.selectItem(A1MenuItems().showtimes)
        TestApp.idleUntil { shadowOf(TestApp.app).peekNextStartedActivity()?.component?.className == ShowtimesActivity::class.java.name }
        // The intent the main screen started is taken from the shadow application, and its
        // specialName extra is removed before the activity is built from it.
        val intent = shadowOf(TestApp.app).nextStartedActivity.apply { removeExtra("specialName") }
        val showtimes = Robolectric.buildActivity(ShowtimesActivity::class.java, intent).setup().get()
        val time = showtimes.eventPerformances.first { it.performanceCode == "P103" }.time
        assertTrue(Steps.idle { Steps.withText(showtimes.window.decorView, time) != null })
    }

    /** J11: the Kids Club special ticked with wheelchair access lists the Kids Club showing (Screen 2, not accessible). */
    @Test
    fun specialAndWheelchairTypesListShowtimesOfEither() {
        val showtimes = Steps.showtimes("BLUEHOUR")
        // single also checks that P107 is the only showtime with that code.
        val kids = showtimes.eventPerformances.single { it.performanceCode == "P107" }
        val dates = showtimes.findViewById<Spinner>(R.id.dateSpinner)
        // Waits until the date spinner's adapter has been filled and holds the Kids Club showing's
        // date, which may happen after the screen opens.
        Steps.idle { (0 until (dates.adapter?.count ?: 0)).any { dates.adapter.getItem(it) == kids.date } }
        dates.setSelection((0 until dates.adapter.count).first { dates.adapter.getItem(it) == kids.date })
        Steps.idle { Steps.withText(showtimes.window.decorView, kids.time) != null }
        showtimes.findViewById<Spinner>(R.id.showingTypeSpinner).performClick()
        Steps.idle { Steps.dialog()?.let { Steps.withText(it.window!!.decorView, "Kids Club") } != null }
        for (type in listOf("Kids Club", "Wheelchair accessible")) Steps.withText(Steps.dialog()!!.window!!.decorView, type)!!.performClick()
        Steps.tap(R.id.btnConfirm)
        // Up to five seconds are allowed for the filtered list to show the Kids Club time.
        assertTrue(Steps.idle(5) { Steps.withText(showtimes.window.decorView, kids.time) != null })
    }
}
