/*
 * Tests the checkout screens against the stub server, each starting from an order stored by
 * Checkout rather than from the booking screens. It covers gift cards and vouchers, the review
 * list and total, the details form's checks, booking at zero total and by paid card, the posted
 * order arguments and the Google Pay request, and the replies to a payment status check. Dialogs
 * are awaited and closed with dialogWith, and bookings are checked by reading the audit number
 * from the completion text and looking it up in the database.
 */
package fenvero.net.patronnew.checkout

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fenvero.net.patronnew.R
import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1User
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1PaymentUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.activities.CheckoutDetailsActivity
import fenvero.net.patronnew.activities.CheckoutPaymentActivity
import fenvero.net.patronnew.activities.CheckoutReviewActivity
import fenvero.net.patronnew.activities.GiftVoucherActivity
import fenvero.net.patronnew.booking.Steps
import fenvero.net.patronnew.checkout.Checkout.Companion.dialogWith
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    /** J18 and the gift card checks: a voucher and a gift card cover what is owed; repeated, empty and unknown cards are refused. */
    @Test
    fun giftCardsAndVouchers() {
        val c = Checkout("P104", "ADT" to 2).start() // 21.00 + fee 1.50
        val page = c.open(GiftVoucherActivity::class.java)
        fun validate(code: String) {
            page.findViewById<EditText>(R.id.codeEdt).setText(code)
            page.findViewById<View>(R.id.validateBtn).performClick()
        }
        validate("GV1000")
        Steps.awaitDialog("Applied")
        assertEquals(listOf(page.strings["app_giftvoucherapplied"], page.strings["app_giftvoucherappliedmessage"]),
            listOf(R.id.dialogHeader, R.id.dialogText).map { Steps.dialog()!!.findViewById<TextView>(it).text.toString() })
        Steps.dialog()!!.dismiss()
        validate("6330990011112222")
        dialogWith("Applied")
        val cards = TestApp.io { c.db.getOrderItemsByType(c.app, ItemType.GiftCard.id, c.order.orderID) }
        // The two lines add up to -22.50, which covers the 21.00 of tickets plus the 1.50 fee, so
        // the subtotal should reach £0.00.
        assertEquals(mapOf("GV1000" to -10.0, "6330990011112222" to -12.5), cards.associate { it.itemCode to it.price })
        // The subtotal may change after the dialog, so the test waits up to five seconds before
        // checking it.
        TestApp.idleUntil(5) { page.findViewById<TextView>(R.id.subtotalPriceText).text.toString() == "£0.00" }
        assertEquals("£0.00", page.findViewById<TextView>(R.id.subtotalPriceText).text.toString())
        validate("6330990011112222")
        dialogWith("A-1059-01")
        validate("6330990033334444")
        dialogWith("A-2024-01")
        validate("6330990099999999")
        dialogWith("This number is not recognised.")
    }

    /** J19 and the order total: the review lists tickets, fee and gift card in their sections, and sums them. */
    @Test
    fun reviewShowsLinesAndTotal() {
        val c = Checkout("P104", "ADT" to 2, "CHD" to 1).start() // 21.00 + 7.50 + fee 2.25
        // This gift card line is only added to the in-memory list and reaches the review through
        // open's intent extra.
        c.items += A1OrderItem("GV0500", "Gift Card/Voucher Code", 1, -5.0, 0, c.order.orderID, ItemType.GiftCard.id).also { it.validationCode = "GV0500" }
        val page = c.open(CheckoutReviewActivity::class.java)
        assertEquals(listOf("Adult: x2 £21.00", "Child: x1 £7.50", "Booking fee £2.25"), rows(page.findViewById(R.id.rcyTickets)))
        assertEquals(listOf("GV0500 £-5.00"), rows(page.findViewById(R.id.rcyGiftCards)))
        // 21.00 + 7.50 + 2.25 = 30.75, and the -5.00 gift card brings it to £25.75.
        assertEquals("£25.75", page.findViewById<TextView>(R.id.subtotalPriceText).text.toString())
    }

    /** Each row of a review list as its adapter binds it. */
    private fun rows(list: RecyclerView): List<String> {
        // Cast to take a plain ViewHolder so that createViewHolder and bindViewHolder can be
        // called without the adapter's own holder type.
        @Suppress("UNCHECKED_CAST") val a = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until a.itemCount).map { i -> a.createViewHolder(list, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView }
            .map { v -> listOf(R.id.reviewTitle, R.id.reviewDescription).joinToString(" ") { v.findViewById<TextView>(it).text } }
    }

    /** J20: each missing or invalid detail stops the order with its own code; valid details are saved and lead to card payment. */
    @Test
    fun detailsFormChecks() {
        val c = Checkout("P104", "ADT" to 2).start()
        // Both flags are set before the page opens, so the telephone and billing fields are
        // checked as well.
        c.circuit.requireTelephone = true
        c.circuit.requireBillingDetails = true
        val page = c.open(CheckoutDetailsActivity::class.java)
        // All fields are emptied first, so no value already in a field gets past a check.
        listOf(R.id.edtFirstName, R.id.edtLastName, R.id.edtEmail, R.id.edtTelephone, R.id.edtStreet, R.id.edtCity, R.id.edtPostcode)
            .forEach { page.findViewById<EditText>(it).setText("") }
        val steps = listOf(R.id.edtFirstName to "Ann", R.id.edtLastName to "Lee", R.id.edtEmail to "ann@", R.id.edtEmail to "ann@example.com",
            R.id.edtTelephone to "0207", R.id.edtTelephone to "02070000001", R.id.edtStreet to "1 River Walk", R.id.edtCity to "London",
            R.id.edtPostcode to "SE1 9AA")
        val codes = listOf("2014-01", "2015-01", "2016-01", "2017-01", "2018-01", "2018-02", "2033-01", "2034-01", "2035-01")
        // Each click must show the next code in order, and only then is the matching step applied:
        // for example, the fourth click comes after the email was set to the incomplete value, and
        // the fifth after it was corrected. The ninth step fills the postcode, so the tenth click
        // below goes through.
        codes.forEachIndexed { i, code ->
            page.findViewById<View>(R.id.debitButton).performClick()
            dialogWith("A-$code")
            steps.getOrNull(i)?.let { (field, value) -> page.findViewById<EditText>(field).setText(value) }
        }
        page.findViewById<View>(R.id.debitButton).performClick()
        val payment = TestApp.follow(CheckoutPaymentActivity::class.java)
        assertEquals("CARD", payment.intent.getStringExtra("paymentMethod"))
        // The details entered are stored as the user and read back here by email.
        assertEquals("ann@example.com", TestApp.io { c.db.getUser(c.app)?.emailAddress })
    }

    /** J21 zero total: an order the gift card covers goes through postPrePaidOrder and is booked. */
    @Test
    fun zeroTotalOrderIsBooked() {
        val c = Checkout("P104", "CHD" to 1).start() // 7.50 + fee 0.75
        // The -8.25 line equals 7.50 + 0.75, so nothing is left to pay.
        c.items += A1OrderItem("6330990011112222", "Gift Card/Voucher Code", 1, -8.25, 0, c.order.orderID, ItemType.GiftCard.id)
            .also { it.validationCode = it.itemCode }
        TestApp.io {
            // Unlike in the review test, this line is also stored, and a user is saved so that the
            // details form passes without typing.
            c.db.insertOrderItem(c.app, c.items.last())
            c.db.saveUser(c.app, A1User().apply { firstName = "Ann"; lastName = "Lee"; emailAddress = "ann@example.com" })
        }
        val page = c.open(CheckoutDetailsActivity::class.java)
        // The label is checked first because, as paidCardIsBooked shows, the same button leads to
        // card payment when something is owed.
        assertEquals("Complete order", page.findViewById<TextView>(R.id.debitButton).text.toString())
        page.findViewById<View>(R.id.debitButton).performClick()
        // The audit number is read from the completion dialog's text and must lead back to this
        // order's booking.
        val audit = Regex("Order no\\. (\\d+)").find(dialogWith("Booking complete"))!!.groupValues[1]
        val booking = TestApp.io { c.db.getBookingByAudit(c.app, audit) }!!
        assertEquals(c.order.orderID, booking.orderID)
        assertNull(TestApp.io { c.db.getCurrentOrder(c.app) })
    }

    /** J21 card, paid (billing stand-in set to paid here only; Google Pay stays unavailable): a payment POST that fails shows the payment
     *  error; the success redirect checks the payment and books. */
    @Test
    fun paidCardIsBooked() {
        val c = Checkout("P104", "ADT" to 2).start()
        TestApp.io { c.db.saveUser(c.app, A1User().apply { firstName = "Ann"; lastName = "Lee"; emailAddress = "ann@example.com" }) }
        val details = c.open(CheckoutDetailsActivity::class.java)
        assertEquals(View.GONE, details.findViewById<View>(R.id.gPayButton).visibility)
        details.findViewById<View>(R.id.debitButton).performClick()
        val page = TestApp.follow(CheckoutPaymentActivity::class.java).get()
        val web = page.findViewById<WebView>(R.id.a1webview)
        // The WebView loads nothing under Robolectric: hand its client the first request and the page's redirect, as the WebView would.
        Steps.idle { shadowOf(web).webViewClient != null }
        val failed = shadowOf(web).webViewClient
        val port = System.getProperty("stubserver.port")
        // Pointing the stub server's port property at 1 makes the first POST fail to connect; the
        // old value is put back in finally so that later requests reach the server.
        System.setProperty("stubserver.port", "1") // nothing listens there: the POST cannot connect
        try {
            failed.shouldInterceptRequest(web, null as android.webkit.WebResourceRequest?)
        } finally {
            System.setProperty("stubserver.port", port)
        }
        dialogWith(page.strings["app_paymenterror"]!!)
        // Reloading the payment page installs a new client, which is awaited by identity against
        // the failed one.
        page.navigateToPaymentPage()
        Steps.idle { shadowOf(web).webViewClient !== failed }
        val client = shadowOf(web).webViewClient
        // Paid is set only around the second intercept and reset in finally, so no other request
        // sees a paid billing reply.
        TestApp.server.billing.paid = true
        val html = try {
            client.shouldInterceptRequest(web, null as android.webkit.WebResourceRequest?)!!.data.bufferedReader().readText()
        } finally {
            TestApp.server.billing.paid = false
        }
        // The reply page redirects with location.replace; its target is taken from the script and
        // must be the success page.
        val next = Regex("location.replace\\('([^']+)'\\)").find(html)!!.groupValues[1]
        assertTrue(next, next.startsWith("appsuccess.php"))
        // The relative target is resolved against the payment submit page's address before the
        // client is asked to load it.
        client.shouldOverrideUrlLoading(web, URL(URL("https://mobileapi.ticketco.example/cc/appsubmit.php"), next).toString())
        // Thirty seconds are allowed for the payment check and the booking to finish.
        val audit = Regex("Order no\\. (\\d+)").find(dialogWith("Booking complete", 30))!!.groupValues[1]
        assertEquals(c.order.orderID, TestApp.io { c.db.getBookingByAudit(c.app, audit) }!!.orderID)
    }

    /** The order post (generatePostArgs) and the Google Pay request (A1PaymentUtils): names, minor units and each list's format. */
    @Test
    fun postArgsAndPaymentRequest() {
        val c = Checkout("P104", "ADT" to 2).start()
        c.items += A1OrderItem("POPS", "Popcorn", 2, 4.5, 0, c.order.orderID, ItemType.StockItem.id)
        c.items += listOf("6330990011112222" to -12.5, "GV1000" to -10.0)
            .map { (code, price) -> A1OrderItem(code, "Gift Card/Voucher Code", 1, price, 0, c.order.orderID, ItemType.GiftCard.id).also { it.validationCode = code } }
        val page = c.open(CheckoutReviewActivity::class.java)
        val user = A1User().apply { firstName = "Ann"; lastName = "Lee"; emailAddress = "ann@example.com"; telephone = "02070000001" }
        val types = TestApp.io { c.db.getTicketTypesByCodes(c.app, listOf("ADT")) }
        val args = JSONObject(A1JSONUtils().generatePostArgs(c.cinema, c.order, c.items, user, c.performance, types, "tok", 9.5, TestApp.io { c.db.getCharges(c.app) }, c.circuit, ""))
        // Amounts are positive minor units: the 1.50 fee as 150, the -12.50 card as 1250 and the
        // -10.00 voucher as 1000. Each stock line gives its code and quantity.
        val expected = mapOf("site" to "FNV1", "handle" to c.order.bookingHandle, "name" to "Ann Lee", "email" to "ann@example.com", "phone" to "02070000001",
            "platform" to "2", "fee" to "150", "perfCode" to "P104", "tickets" to "ADT,STD,2,0", "giftCards" to "6330990011112222,1250",
            "vouchers" to "GV1000,1000", "stock" to "POPS,2", "t" to "tok")
        // Only the listed keys are compared, so extra fields in the post do not fail the check,
        // while a missing key compares as null.
        assertEquals(expected, expected.mapValues { args.opt(it.key)?.toString() })
        val pay = A1PaymentUtils().getPaymentDataRequest(9.5, c.cinema, page, page).get()
        assertEquals("9.50", pay.getJSONObject("transactionInfo").getString("totalPrice"))
        assertEquals(c.cinema.name, pay.getJSONObject("merchantInfo").getString("merchantName"))
    }

    /** checkPaymentStatus: a valid order without references, a refused order, and a numbered fail code each show their payment error. */
    @Test
    fun paymentStatusReplies() {
        val c = Checkout("P104", "ADT" to 1).start()
        val page = c.open(CheckoutReviewActivity::class.java)
        // A given URL is passed with true as the flag beside it, so the first two cases check a
        // JSON reply and the third checks a redirect URL.
        fun check(reply: String?, url: String? = null) = A1Utils().checkPaymentStatus(url, url != null, page, c.cinema, c.order,
            reply?.let { JSONObject(it) }, c.performance, null, page.chosenEvent, c.circuit, page.strings)
        check("""{"admitOne":{"orderValid":1,"auditRef":"400777","altReference":""}}""")
        dialogWith("A-2024-02")
        check("""{"admitOne":{"orderValid":0,"auditRef":"400777","altReference":"700777"}}""")
        dialogWith("A-2025-02")
        check(null, "https://mobileapi.ticketco.example/cc/appfail.php?e=12-Timeout")
        // The fail code from the URL is shown, and the dialog must not hold the text Error code.
        assertTrue("Error code" !in dialogWith("12-Timeout"))
        // None of the three replies may store a booking for the audit number they carry.
        assertNull(TestApp.io { c.db.getBookingByAudit(c.app, "400777") })
    }
}
