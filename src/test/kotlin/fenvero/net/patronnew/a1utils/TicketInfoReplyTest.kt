/*
 * Feeds ticket replies to A1JSONUtils.getTicketInfo and checks what it produces: the ticket and
 * seat codes it writes onto the performance, its scheme flag, the stored ticket types and the
 * error code for an empty list. parse runs each call on its own thread and joins that thread
 * before reading the result.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.database.PatronDatabase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TicketInfoReplyTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns the performance as the parser left it, along with "ok" or the failure code.
     */
    private fun parse(tickets: String): Pair<A1Performance, String> {
        val perf = A1Performance().apply { performanceCode = "P1" }
        // Stays empty if neither callback fires before the join.
        var outcome = ""
        // The app parses on its disk thread (Room refuses the main thread).
        thread { A1JSONUtils().getTicketInfo(JSONObject("""{"admitOne":{"tickets":$tickets}}"""), perf, app, object : A1JSONUtils.TicketParsingInterface {
            override fun onTicketParsingFailed(error: String, errorCode: String) { outcome = errorCode }
            override fun onTicketParsingSuccess() { outcome = "ok" }
        }) }.join()
        return perf to outcome
    }

    /** getPerfTicketInfo reply: one ticket or a list, stored with their seat types; none at all is error 2031-01. */
    @Test
    fun ticketsAndSeatTypesAreRead() {
        val adult = """{"ticketCode":"ADT","name":"Adult","seatCode":"STD","seatDescription":"Standard","price":1050,"seatQuantity":1}"""
        val sofa = """{"ticketCode":"SOFA","name":"Sofa","seatCode":"SOFA","seatDescription":"Sofa","price":2400,"seatQuantity":2,"schemeCodes":"GOLD"}"""
        val (one, ok1) = parse("""{"ticket":$adult}""")
        // A lone ticket object is read like a one-item list.
        assertEquals(listOf("ok", "ADT", "STD"), listOf(ok1, one.ticketTypes, one.seatTypes))
        val (two, ok2) = parse("""{"ticket":[$adult,$sofa]}""")
        // Codes are joined with commas, in the order of the reply.
        assertEquals(listOf("ok", "ADT,SOFA", "STD,SOFA"), listOf(ok2, two.ticketTypes, two.seatTypes))
        assertEquals(true, two.includesSchemeTickets)
        // The scheme flag is set whatever position the scheme ticket has in the list.
        assertEquals(true, parse("""{"ticket":[$sofa,$adult]}""").first.includesSchemeTickets)
        var stored = emptyList<fenvero.net.patronnew.a1objects.A1TicketType>()
        // Reads every ticket type stored by the parse calls above, since the database is not
        // cleared between them.
        thread { stored = PatronDatabase(app).ticketTypeDao().getAllTicketTypes() }.join()
        val sofaType = stored.first { it.ticketTypeCode == "SOFA" }
        // The price 2400 is stored as 24.0, converted from hundredths to units, and seatQuantity
        // is stored as seatQty.
        assertEquals(listOf(2, 24.0), listOf(sofaType.seatQty, sofaType.price))
        assertEquals("2031-01", parse("""{"ticket":[]}""").second)
    }
}
