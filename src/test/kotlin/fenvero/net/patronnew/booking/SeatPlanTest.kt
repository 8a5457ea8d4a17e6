package fenvero.net.patronnew.booking

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import fenvero.net.patronnew.R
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
    /** J14: the held seats are drawn on the plan; tapping the first seat of row B moves the hold there. */
    @Test
    fun tappingASeatSwapsTheHold() {
        val seats = Steps.hold("BLUEHOUR", "P101", SeatPlanActivity::class.java, name = "Child")
        val plan = seats.findViewById<FrameLayout>(R.id.seatPlan)
        Steps.idle { plan.childCount > 0 && seats.currentOrder!!.seats.isNotEmpty() }
        val rowB = Steps.disk { PatronDatabaseUtils().getSeatsBySeatPlan(seats, seats.aSeatPlan.seatPlanCode) }
            .filter { it.rowLabel == "B" }.minBy { it.seatIndex }
        val before = seats.currentOrder!!.assignedSeatIDs
        Steps.find(plan) { it is ImageView && it.tag == rowB.seatIndex }!!.performClick()
        Steps.idle { seats.currentOrder!!.assignedSeatIDs != before }
        assertEquals(2, seats.currentOrder!!.assignedSeatIDs.split(",").size)
        assertTrue(seats.currentOrder!!.seats, seats.currentOrder!!.seats.contains("B"))
        assertEquals(Steps.order(seats)!!.assignedSeatIDs, seats.currentOrder!!.assignedSeatIDs)
    }
}
