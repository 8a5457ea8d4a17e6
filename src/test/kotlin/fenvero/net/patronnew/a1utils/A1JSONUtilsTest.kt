/*
 * Checks A1JSONUtils from text clean-up, through live requests, to parsing circuit replies and
 * building the order post. Tests run under Robolectric and share one A1JSONUtils instance. Those
 * that touch the database start from TestApp.freshDb, and closeDb closes it after every test.
 * Request tests go through the private request helper, which merges the two A1RequestUtils
 * callbacks into one string that can be compared.
 */
package fenvero.net.patronnew.a1utils

import android.content.ContextWrapper
import android.content.res.Resources
import fenvero.net.patronnew.R
import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.TestApp.app
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1objects.A1Charge
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1objects.A1User
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.database.PatronDatabaseUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class A1JSONUtilsTest {
    /**
     * Runs after each test, so no open database carries into the next one.
     */
    @After fun closeDb() = TestApp.closeDb()

    /**
     * JUnit builds a new test object for each test, so this instance holds nothing from an earlier
     * test.
     */
    private val json = A1JSONUtils()

    @Test
    fun textIsCleanedAndOnlyObjectsParse() {
        // URL decoding turns "+" into a space and %26 into "&", and then the tag is dropped.
        assertEquals("Tom & Jerry", json.cleanJSONString("Tom+%26+Jerry<b>"))
        // The &amp; entity is unescaped as well.
        assertEquals("Fish & Chips", json.cleanJSONString("Fish &amp; Chips"))
        // Two breaks in a row become one newline, while a lone break is removed outright, as the
        // next check shows.
        assertEquals("One\nTwo", json.cleanJSONString("One<br/><br/>Two"))
        assertEquals("OneTwo", json.cleanJSONString("One<br/>Two"))
        assertEquals("Café\tBar", json.cleanJSONString("Caf\\u00e9\\tBar"))
        // A stray '%' fails the URL decoding: the text comes back untouched.
        assertEquals("100%+off", json.cleanJSONString("100%+off"))
        // The server sometimes runs two attributes together: a comma is put back between them.
        assertEquals("2", json.getRootJson(json.cleanJson("""{"@a":"1""@b":"2"}"""))!!.getString("@b"))
        // getRootJson gives null for empty text and for a top-level array, so callers get either
        // an object or nothing.
        assertNull(json.getRootJson(""))
        assertNull(json.getRootJson("[1]"))
    }

    /** Sends [function] to [url] through A1RequestUtils; returns "ok:<root keys>" or "error:<message>|<code>". */
    private fun request(url: String, function: String): String {
        // Whichever callback fires sets this; it stays null until then, which is what the wait
        // below polls for.
        var outcome: String? = null
        A1RequestUtils().apply {
            // The context, URL and circuit must be set before launchRequest; "FNV" is the circuit
            // sent with every request here.
            setRequiredParams(app, url, circuit = "FNV")
            addParam("function", function)
            setOnRequestError(object : A1RequestUtils.RequestError {
                override fun onRequestError(error: String, errorCode: String) { outcome = "error:$error|$errorCode" }
            })
            setOnRequestJSONComplete(object : A1RequestUtils.RequestJSONComplete {
                override fun onRequestJSONComplete(jsonRoot: JSONObject) { outcome = "ok:" + jsonRoot.keys().asSequence().toList() }
            })
        }.launchRequest()
        // Polls with a limit of 30; if neither callback fires, the !! below throws instead of
        // returning.
        TestApp.idleUntil(30) { outcome != null }
        return outcome!!
    }

    @Test
    fun requestsReportServerErrorsEmptyAndUnreadableReplies() {
        TestApp.host()
        val api = A1RequestStrings().getRequestURL(app)
        // A good reply yields its root keys, here only admitOne.
        assertEquals("ok:[admitOne]", request(api, "circuitInfo"))
        // A server-side error arrives with an empty message and the code 1001-01, so the code, not
        // the text, tells such errors apart.
        assertEquals("error:|1001-01", request(api, "noSuchFunction"))
        // An empty URL fails before anything is sent and carries no error code.
        assertEquals("error:No url found|", request("", "circuitInfo"))
        // A malformed address gets no reply body and is reported as empty JSON.
        assertEquals("error:Empty json returned|", request("not a url", "circuitInfo"))
        // The stub server's other paths answer with an image.
        assertEquals("error:Cannot parse json|", request(api.replace("firemonkey2.php", "poster.jpg"), "circuitInfo"))
        // A custom API value goes on as a query.
        val custom = object : ContextWrapper(app) {
            // Wraps the real resources and overrides only customAPI, so every other string still
            // resolves normally.
            override fun getResources() = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
                override fun getString(id: Int) = if (id == R.string.customAPI) "2" else super.getString(id)
            }
        }
        // With customAPI set to "2", the URL becomes the plain API address followed by ?fm=2.
        assertEquals("$api?fm=2", A1RequestStrings().getRequestURL(custom))
    }

    @Test
    fun sitesArriveAsOneObjectOrAList() {
        // Each load starts from an empty database, so cinema codes from an earlier case can't leak
        // into the next. It returns the circuit name or the error code, followed by the stored
        // cinema codes.
        fun load(sites: String): String {
            TestApp.freshDb()
            var outcome: String? = null
            // The result comes through the callback, so the outcome is polled for below rather
            // than read at once.
            json.loadCircuitInfo(JSONObject("""{"admitOne":{"name":"Fenvero"$sites}}"""), app, object : A1JSONUtils.CircuitAndSiteInterface {
                override fun onLoaded(circuit: A1Circuit) { outcome = circuit.name }
                override fun onError(error: String, errorCode: String) { outcome = errorCode }
            })
            TestApp.idleUntil { outcome != null }
            return outcome + TestApp.io { PatronDatabaseUtils().getAllCinemas(app).map { it.code } }
        }
        // A lone site object is stored the same way as a one-element list.
        assertEquals("Fenvero[FNV1]", load(""","sites":{"site":{"code":"FNV1"}}"""))
        assertEquals("Fenvero[FNV1, FNV2]", load(""","sites":{"site":[{"code":"FNV1"},{"code":"FNV2"}]}"""))
        // An empty list, a missing sites key and a site given as a plain string each fail with
        // their own code and store no cinema.
        assertEquals("2008-01[]", load(""","sites":{"site":[]}"""))
        assertEquals("2008-02[]", load(""))
        assertEquals("2009-01[]", load(""","sites":{"site":"FNV1"}"""))
    }

    /** The order post: one ticket entry per validation handle or scheme code, seats counted once per ticket line, amounts rounded to the unit. */
    @Test
    fun postArgsListEachTicketAndRoundAmounts() {
        // Builds a ticket type with one seat per ticket; set adjusts any other fields.
        fun type(code: String, seat: String, set: A1TicketType.() -> Unit = {}) = A1TicketType().apply { ticketTypeCode = code; seatCode = seat; seatQty = 1; set() }
        val types = arrayListOf(type("PRO", "STD") { promoProvider = "P"; requiresValidation = true }, type("SCH", "STD") { schemeCodes = "GOLD" }, type("ADT", "STD"), type("ADT", "PREM"))
        fun item(code: String, qty: Int, price: Double, kind: ItemType, set: A1OrderItem.() -> Unit = {}) =
            A1OrderItem(code, code, qty, price, 0, 1, kind.id).apply { seatCode = "STD"; validationCode = code; set() }
        // PRO carries two validation handles and SCH two scheme codes, each with quantity 2, so
        // each line splits into one entry per handle or code.
        val items = listOf(item("PRO", 2, 5.0, ItemType.Ticket) { validationHandles = "11,12" }, item("SCH", 2, 5.0, ItemType.Ticket) { validationCode = "A1,A2" },
            item("ADT", 1, 9.0, ItemType.Ticket), item("bookingFee", 1, 0.29, ItemType.BookingFee), item("GV1000", 1, -1.15, ItemType.GiftCard), item("BKF", 1, 0.29, ItemType.Charge))
        // A per-ticket charge, which the expected output reports together with the ticket count.
        val charges = arrayListOf(A1Charge().apply { code = "BKF"; perTicket = true })
        // Empty cinema, order, user, performance and circuit objects are enough to produce the
        // four fields checked here.
        val args = JSONObject(json.generatePostArgs(A1Cinema(), A1Order(), items, A1User(), A1Performance(), types, "", -1.0, charges, A1Circuit(), ""))
        // Amounts go out in hundredths. The 0.29 booking fee becomes 29, the -1.15 gift card
        // becomes 115 with its sign dropped, and the BKF charge becomes 29 with 5 twice, matching
        // the 2+2+1 tickets in the order. No item uses the PREM type, so only STD lines appear.
        assertEquals(listOf("PRO,STD,1,11,0/PRO,STD,1,12,0/SCH,STD,1,A1,1,0/SCH,STD,1,A2,1,0/ADT,STD,1,0", "29", "GV1000,115", "BKF:29:5:5"),
            listOf("tickets", "fee", "vouchers", "charges").map { args.getString(it) })
    }
}
