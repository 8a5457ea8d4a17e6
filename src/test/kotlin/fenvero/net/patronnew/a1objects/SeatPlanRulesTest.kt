package fenvero.net.patronnew.a1objects

import android.os.Looper
import android.view.View
import fenvero.net.patronnew.activities.SeatPlanActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SeatPlanRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    // Row A: STD seats 1–6, an aisle, a sofa (8–9, linked); row B: a wheelchair space, a PREM seat.
    private val plan = listOf("1|STD||1|1|A|1|0", "2|STD||2|1|A|2|0", "3|STD||3|1|A|3|0", "4|STD||4|1|A|4|0", "5|STD||5|1|A|5|0",
        "6|STD||6|1|A|6|0", "7|STD||8|1|A|7|3", "8|STD||9|1|A|8|0", "9|STD||1|2|B|1|1", "10|PREM||2|2|B|2|0").joinToString("~")

    private fun seatPlan(allowSingles: String = "0", resultText: String = "") = A1SeatPlan("SCREEN1.P101", JSONObject().put("admitOne",
        JSONObject().put("resultText", resultText).put("plan", plan).put("allowSingletons", allowSingles).put("screenPositionTop", "1")), app, A1Performance())

    /** seatPlanLayout reply: seats, flags, aisles and plan options are read; a reply with a result text gives an empty plan. */
    @Test
    fun layoutReplyIsParsed() {
        val sp = seatPlan()
        val seats = plan.split("~").mapIndexed { i, s -> A1SeatPlanSeat(s, i, sp.seatPlanCode) }
        assertEquals("SCREEN1.P101", sp.seatPlanCode)
        assertEquals(9 + 5, sp.totalColumns)
        assertEquals(2 + 6, sp.totalRows)
        assertTrue(sp.screenTop && !sp.allowSingles && sp.hasLinkedSeats && sp.hasWheelchairSeats && !sp.hasRestrictedSeats)
        assertEquals(listOf(6, 8), listOf(seats.indexOfFirst { it.rightLinked }, seats.indexOfFirst { it.wheelchair }))
        assertEquals("", seatPlan(resultText = "No plan").seatPlanCode)
    }

    /** Seat taps: sold, locked, another price area, a wheelchair space that can't be sold, my own seat, a free seat. */
    @Test
    fun seatTapsAreCheckedInOrder() {
        val sp = seatPlan()
        val keys = listOf("app_soldout", "app_isolatedlockedtitle", "app_seatsection", "app_wheelchairseat", "app_alreadypartofbookingtitle")
        val strings = keys.associateWith { it } + keys.associate { it.replace("title", "") + "message" to "m" }
        val perf = A1Performance().apply { seatMap = "0180100000" }
        val order = A1Order().apply { assignedSeatIDs = "4" }
        val ticket = A1TicketType().apply { seatCode = "STD" }
        val cinema = A1Cinema().apply { wheelchairSaleable = false }
        var last = "?"
        val tapped = object : SeatPlanActivity.SeatPlanSeatTappedInterface {
            override fun onSeatPlanSeatTapped(title: String, errorMessage: String, view: View, seatPlan: A1SeatPlan, isWheelchair: Boolean) { last = title }
        }
        fun tap(i: Int, s: String): String {
            sp.createSeatImage(app, A1SeatPlanSeat(s, i, sp.seatPlanCode), perf, order, ticket, cinema, 0, tapped, strings).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return last
        }
        val titles = plan.split("~").mapIndexed(::tap)
        assertEquals(listOf("", "app_soldout", "app_isolatedlockedtitle", "", "app_alreadypartofbookingtitle", "", "", "", "app_wheelchairseat", "app_seatsection"), titles)
        // An order with no seats yet still draws a sold seat.
        order.assignedSeatIDs = ""
        assertEquals("app_soldout", tap(1, plan.split("~")[1]))
    }

    /** A block must be free, inside one aisle and inside the plan; a lone free seat may not be left on either side. */
    @Test
    fun blocksAndSingletons() {
        val sp = seatPlan()
        val seats = plan.split("~").mapIndexed { i, s -> A1SeatPlanSeat(s, i, sp.seatPlanCode) }
        var lastColumn = 0
        seats.forEach { if (it.columnID == lastColumn + 1) it.isLeftEdge = false; lastColumn = it.columnID }
        seats[3].isAvailable = false
        assertTrue(sp.checkSeatsAreGood(1, 2, seats))
        assertEquals("1,2", sp.newSelectedSeats)
        assertFalse(sp.checkSeatsAreGood(2, 2, seats))
        assertFalse(sp.checkSeatsAreGood(5, 2, seats))
        assertFalse(sp.checkSeatsAreGood(9, 2, seats))
        assertTrue(sp.hasLeftSingleton(1, seats))
        assertFalse(sp.hasLeftSingleton(2, seats))
        assertTrue(sp.hasRightSingleton(0, 2, seats))
        assertFalse(sp.hasRightSingleton(1, 2, seats))
        assertTrue(sp.checkSofas(6, 2, seats))
        assertFalse(sp.checkSofas(5, 2, seats))
        assertTrue(sp.checkSofas(0, 2, seats))
        assertFalse(sp.checkSofas(6, 1, seats))
        // Seat 6 would be left alone before the aisle; a taken seat beside the block strands nothing.
        assertTrue(sp.hasRightSingleton(4, 1, seats))
        seats[4].isAvailable = false
        assertFalse(sp.hasRightSingleton(1, 2, seats))
    }
}
