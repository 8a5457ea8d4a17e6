/*
 * Sets up checkout tests without walking the booking screens. start runs the app's start-up and
 * loads the circuit, cinema, events, performances and strings into GlobalObject; when tickets are
 * given, it also fetches the performance's ticket types, stores a current order, reserves seats on
 * the stub server and stores the ticket and booking fee items. open then launches a checkout
 * screen with that order passed as intent extras, and request sends calls through the app's own
 * request class and waits for the reply.
 */
package fenvero.net.patronnew.checkout

import android.app.Activity
import android.content.Intent
import android.view.View
import fenvero.net.patronnew.R
import fenvero.net.patronnew.GlobalObject
import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1strings.A1ArgStrings
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1RequestUtils
import fenvero.net.patronnew.activities.InitialLoadingActivity
import fenvero.net.patronnew.activities.MainActivity
import fenvero.net.patronnew.booking.Steps
import fenvero.net.patronnew.database.PatronDatabase
import fenvero.net.patronnew.database.PatronDatabaseUtils
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric

/** The app started as a user starts it (closest cinema London), then an order in progress stored as the booking steps store it. */
class Checkout(private val perfCode: String = "P104", private vararg val tickets: Pair<String, Int>) {
    val app get() = TestApp.app
    val db = PatronDatabaseUtils()
    lateinit var circuit: A1Circuit
    lateinit var cinema: A1Cinema
    lateinit var performance: A1Performance
    val order = A1Order()
    /**
     * Lines added here after start reach a screen through open's intent extra, but they are stored
     * only where a test inserts them.
     */
    val items = ArrayList<A1OrderItem>()

    /** Start-up, then (with tickets) getPerfTicketInfo, the order row, reserveSeats and its items. */
    fun start(): Checkout {
        startUp()
        TestApp.io {
            circuit = db.getCircuit(app)!!
            cinema = db.getSelectedCinema(app, circuit)
            GlobalObject.cinemas = db.getAllCinemas(app)
            GlobalObject.events = db.getAllEvents(app, cinema)
            GlobalObject.performances = db.getAllPerformances(app, cinema)
            GlobalObject.strings = ArrayList(PatronDatabase(app).a1StringDao().getAllStrings())
            performance = db.getPerformance(app, perfCode)!!
        }
        // Without tickets, no order is stored and the performance's ticket types are not fetched.
        if (tickets.isEmpty()) return this
        val info = request(A1ArgStrings().argsFunction to "getPerfTicketInfo", A1ArgStrings().argsPerformance to perfCode)
        var parsed = false
        TestApp.io {
            // Old ticket types are deleted before the reply is parsed, so the lookups below see
            // only this performance's types.
            PatronDatabase(app).ticketTypeDao().deleteAllTicketTypes()
            A1JSONUtils().getTicketInfo(info, performance, app, object : A1JSONUtils.TicketParsingInterface {
                override fun onTicketParsingSuccess() { parsed = true }
                override fun onTicketParsingFailed(error: String, errorCode: String) { error("tickets: $errorCode $error") }
            })
        }
        // Parsing reports through its callback; a failure throws from inside that callback.
        TestApp.idleUntil { parsed }
        order.performanceID = perfCode
        // The inserted row's id becomes orderID, and every item below is filed under it.
        TestApp.io { order.orderID = PatronDatabase(app).orderDao().insertOrder(order); db.setCurrentOrder(app, order) }
        val held = request(A1ArgStrings().argsFunction to A1RequestStrings().requestResveration, A1ArgStrings().argsPerformance to perfCode,
            A1ArgStrings().argsSeatType to "STD", A1ArgStrings().argsQty to tickets.sumOf { it.second }.toString())
        order.bookingHandle = held.getJSONObject("admitOne").getString(A1JSONUtils().tagHandle)
        TestApp.io {
            db.updateOrder(order, app)
            for ((code, qty) in tickets) {
                // Each code takes the ticket type priced for the STD seat type; first throws if
                // the code has no such type.
                val type = db.getTicketTypesByCodes(app, listOf(code)).first { it.seatCode == "STD" }
                items += A1OrderItem(code, type.name, qty, type.price, type.schemePoints, order.orderID, ItemType.Ticket.id).also { it.seatCode = type.seatCode }
            }
            val fees = tickets.sumOf { it.second }
            // One booking fee line whose quantity equals the ticket count: for example, three
            // tickets at a fee of 0.75 give the 2.25 shown in the review test.
            items += A1OrderItem("bookingFee", "Booking fee", fees, performance.bookingFee, 0, order.orderID, ItemType.BookingFee.id)
            items.forEach { db.insertOrderItem(app, it) }
        }
        return this
    }

    /** A booking screen opened with the extras A1Activity.selectItem gives it. */
    fun <T : Activity> open(type: Class<T>, extra: Intent.() -> Unit = {}): T {
        val intent = Intent(app, type).putExtra("eventCode", performance.parentEventID).putExtra("perfCode", perfCode)
            .putExtra("order", order).putExtra("cinema", cinema).putExtra("circuit", circuit)
            .putParcelableArrayListExtra("orderItems", items).apply(extra)
        // After setup, the main looper runs for up to three seconds so that work the screen posts
        // on opening can finish.
        return Robolectric.buildActivity(type, intent).setup().get().also { TestApp.idleUntil(3) }
    }

    /** A request to the stub server through the app's own transport. */
    fun request(vararg args: Pair<String, String>): JSONObject {
        var reply: JSONObject? = null
        var failed: String? = null
        A1RequestUtils().apply {
            // Each request goes to the app's request URL, with site FNV1 added before the given
            // arguments.
            setRequiredParams(app, A1RequestStrings().getRequestURL(app), "", "", "FNV")
            addParam(A1ArgStrings().argsSite, "FNV1")
            args.forEach { (k, v) -> addParam(k, v) }
            setOnRequestJSONComplete(object : A1RequestUtils.RequestJSONComplete { override fun onRequestJSONComplete(jsonRoot: JSONObject) { reply = jsonRoot } })
            setOnRequestError(object : A1RequestUtils.RequestError { override fun onRequestError(error: String, errorCode: String) { failed = "$errorCode $error" } })
            launchRequest()
        }
        TestApp.idleUntil { reply != null || failed != null }
        // Throws with the arguments and the error code and text when the request failed.
        return reply ?: error("request ${args.toList()}: $failed")
    }

    companion object {
        /** The app's start-up to MainActivity, as Steps.main, where a run before may have chosen the cinema already (no prompt then). */
        fun startUp() {
            TestApp.host()
            Robolectric.buildActivity(InitialLoadingActivity::class.java).setup()
            Steps.idle { Steps.dialog() != null }
            TestApp.simulateLocation()
            // The click below is skipped when no confirm button came within ten seconds.
            Steps.idle(10) { Steps.dialog()?.findViewById<View>(R.id.dialogButtonConfirm) != null }
            Steps.dialog()?.findViewById<View>(R.id.dialogButtonConfirm)?.performClick()
            // MainActivity is given up to 60 seconds to open after start-up.
            TestApp.follow(MainActivity::class.java, 60)
        }

        /** Waits for a showing dialog whose texts hold [part], checks that it came, and closes it; returns its texts. */
        fun dialogWith(part: String, seconds: Long = 15): String {
            val texts = Steps.awaitDialog(part, seconds).joinToString(" | ")
            assertTrue("dialog with '$part', saw: $texts", part in texts)
            // Dismissed so that the next awaitDialog waits for a new dialog rather than reading
            // this one.
            Steps.dialog()!!.dismiss()
            return texts
        }
    }
}
