package fenvero.net.patronnew.booking

import android.view.View
import fenvero.net.patronnew.R
import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.activities.MainActivity
import fenvero.net.patronnew.activities.SeatPlanActivity
import fenvero.net.patronnew.database.PatronDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class HoldTest {
    /** J13: Confirm holds the seats: the order gets the booking handle, its seats and its items; the seat plan opens. */
    @Test
    fun confirmHoldsSeatsUnderTheOrder() {
        val seats = Steps.hold("BLUEHOUR", "P101", SeatPlanActivity::class.java)
        val order = Steps.order(seats)!!
        assertTrue(order.bookingHandle.startsWith("H"))
        assertEquals(2, order.assignedSeatIDs.split(",").size)
        assertEquals(listOf("ADT" to 2), Steps.items(seats, ItemType.Ticket.id).map { it.itemCode to it.quantity })
    }

    /** J13 errors: a server refusal shows the app's message for its code, and the code. */
    @Test
    fun refusedHoldShowsItsMessage() {
        val buy = Steps.buyTickets("BLUEHOUR", "P101")
        Steps.ticket(buy, "Adult")
        buy.reserveTickets("BALCONY", buy.currentOrder!!, buy.orderItems, buy)
        val texts = Steps.awaitDialog("seating area")
        assertTrue(texts.toString(), texts.any { it.startsWith(buy.strings["app_seatingareanotavailableerror"]!!) && "A-1020-01" in it })
    }

    /** J-CANCEL: Cancel → Yes clears the hold and the order, and goes home. */
    @Test
    fun cancelRemovesTheOrder() {
        val seats = Steps.hold("BLUEHOUR", "P101", SeatPlanActivity::class.java)
        val id = Steps.order(seats)!!.orderID
        seats.findViewById<View>(R.id.cancelBtn).performClick()
        Steps.awaitDialog(seats.strings["app_cancelbooking"]!!)
        Steps.tap(R.id.dialogButtonCancel)
        TestApp.follow(MainActivity::class.java)
        assertNull(Steps.order(seats))
        assertNull(Steps.disk { PatronDatabase(seats).orderDao().getOrderByID(id) })
        assertTrue(Steps.disk { PatronDatabase(seats).orderItemDao().getOrderItems(id) }.isEmpty())
    }

    /** J-ORDER: on resume the hold is checked; an expired one ends the booking with its message. */
    @Test
    fun expiredHoldIsReported() {
        val held = TestApp.server.holdSeconds
        TestApp.server.holdSeconds = 0
        try {
            val seats = Steps.hold("BLUEHOUR", "P101", SeatPlanActivity::class.java)
            val texts = Steps.awaitDialog("expired")
            assertTrue(texts.toString(), texts.contains(seats.strings["app_bookingreservationexpired"]))
        } finally {
            TestApp.server.holdSeconds = held
        }
    }
}
