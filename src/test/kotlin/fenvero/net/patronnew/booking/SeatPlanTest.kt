/*
 * Drives the seat plan for a held order: two Adult seats are held for P103, then seats are tapped
 * by their row and column labels, and both the order in memory and the stored order are checked. A
 * seat's image is found through its tag, which carries that seat's index from the database.
 */
package fenvero.net.patronnew.booking

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import fenvero.net.patronnew.R
import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.a1objects.A1SeatPlanSeat
import fenvero.net.patronnew.activities.SeatPlanActivity
import fenvero.net.patronnew.database.PatronDatabaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class SeatPlanTest {
    /** J14: the held Adult seats are drawn on the plan; tapping B3 moves the hold there; a Premium seat is refused. */
    @Test
    fun tappingASeatSwapsTheHold() {
        val seats = Steps.hold("BLUEHOUR", "P103", SeatPlanActivity::class.java)
        val plan = seats.findViewById<FrameLayout>(R.id.seatPlan)
        Steps.idle { plan.childCount > 0 && seats.currentOrder!!.seats.isNotEmpty() }
        val all = TestApp.io { PatronDatabaseUtils().getSeatsBySeatPlan(seats, seats.aSeatPlan.seatPlanCode) }
        // Looks up the seat with that row and column label in the stored plan, then taps the first
        // ImageView whose tag equals its seatIndex; first throws if no such seat exists.
        fun tap(row: String, column: String) =
            Steps.find(plan) { it is ImageView && it.tag == all.first { s -> s.rowLabel == row && s.columnLabel == column }.seatIndex }!!.performClick()
        val before = seats.currentOrder!!.seats
        tap("B", "3")
        Steps.idle { seats.currentOrder!!.seats != before } // the seat text changes after the seat ids
        assertEquals(2, seats.currentOrder!!.assignedSeatIDs.split(",").size)
        assertTrue(seats.currentOrder!!.seats, seats.currentOrder!!.seats.contains("B3"))
        assertEquals(Steps.order(seats)!!.assignedSeatIDs, seats.currentOrder!!.assignedSeatIDs)

        val held = seats.currentOrder!!.assignedSeatIDs
        tap("F", "2")
        assertTrue(Steps.awaitDialog(seats.strings["app_differentareamessage"]!!).isNotEmpty())
        // A refused tap must leave the stored hold as it was before the tap.
        assertEquals(held, Steps.order(seats)!!.assignedSeatIDs)
    }
}
