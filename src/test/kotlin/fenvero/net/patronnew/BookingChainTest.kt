/*
 * Drives one booking under Robolectric from the app's start-up through showtimes, tickets, seats,
 * charges, treats, terms, gift cards, review and checkout, against a stub server started for this
 * test alone. Each step waits for a view to show, taps it, then takes the next activity the app
 * started, checks its class and builds it from that intent so its extras carry on. Payment runs
 * twice: the card page's failure redirect must bring the unpaid message, and then a gift card
 * covering the order completes it with a booking number.
 */
package fenvero.net.patronnew

import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1StockItem
import fenvero.net.patronnew.activities.BookingsActivity
import fenvero.net.patronnew.activities.BuyTicketsActivity
import fenvero.net.patronnew.activities.ChargesActivity
import fenvero.net.patronnew.activities.CheckoutDetailsActivity
import fenvero.net.patronnew.activities.CheckoutPaymentActivity
import fenvero.net.patronnew.activities.CheckoutReviewActivity
import fenvero.net.patronnew.activities.GiftVoucherActivity
import fenvero.net.patronnew.activities.SeatPlanActivity
import fenvero.net.patronnew.activities.ShowtimesActivity
import fenvero.net.patronnew.activities.TermsActivity
import fenvero.net.patronnew.activities.TreatsActivity
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.booking.Steps
import fenvero.net.patronnew.stubserver.StubHosts
import fenvero.net.patronnew.stubserver.StubServer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import java.net.URL

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class BookingChainTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper (and its delayed posts) until [get] answers, while the disk thread and the server work. */
    private fun <T> await(what: String, get: () -> T?): T {
        // Keeps the last answer, so the first non-null result ends the wait and is returned. After
        // 60 seconds without one, the test fails and names what it awaited.
        var got: T? = null
        Steps.idle(60) { got = get(); got != null }
        return got ?: throw AssertionError("timed out waiting for $what")
    }

    /**
     * Collects matches depth first, each view's descendants before the view itself, so firstOrNull
     * gives the first match in layout order.
     */
    private fun views(root: View, match: (View) -> Boolean): List<View> =
        (if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), match) } else emptyList()) + listOf(root).filter(match)

    /**
     * Returns null unless the most recent dialog is still showing, so a dismissed dialog's buttons
     * are never tapped.
     */
    private fun dialogView(id: Int): View? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.findViewById(id)

    /**
     * A view that exists but is not shown keeps the wait going.
     */
    private fun tap(what: String, get: () -> View?) = await(what) { get()?.takeIf { it.isShown } }.performClick()

    private fun <T : Activity> next(cls: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so each call checks the very next
        // start. Any other activity started in between fails the class check.
        val intent = await(cls.simpleName) { shadowOf(app).nextStartedActivity }
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Waits for the continue button to be shown and enabled before tapping it.
     */
    private fun Activity.confirm() = tap("$localClassName continue") { findViewById<View>(R.id.confirmSelectionBtn)?.takeIf { it.isEnabled } }

    @Test
    fun bookingChainRunsFromStartToPaymentAgainstTheStubServer() {
        // A server of its own: the gift card this chain spends keeps its balance on TestApp.server for the other tests.
        TestApp.server // started first, so that TestApp.startUp's first use does not point the hosts at it
        val server = StubServer.start()
        StubHosts.install(server.port)
        try {
            bookFromStartToPayment()
        } finally {
            server.stop()
            StubHosts.install(TestApp.server.port) // the hosts point at a live server again
            TestApp.idleUntil(1) // the last screen's disk work ends on this database
            TestApp.closeDb() // the next test opens its own database: this server's booking numbers are not in it
        }
    }

    @Suppress("DEPRECATION")
    private fun bookFromStartToPayment() {
        // Start-up on a fresh database: data fetch, then the closest cinema from a location near Riverside (FNV1).
        val home = TestApp.startUp().intent

        // Showtimes, with the extras the home screen's event card hands on.
        val showtimes = Robolectric.buildActivity(ShowtimesActivity::class.java, Intent(app, ShowtimesActivity::class.java).putExtras(home)
            .putExtra("eventCode", "BLUEHOUR").putExtra("isWhenEdit", false).putExtra("returnEventDetails", false).putExtra("specialName", "")
            .putParcelableArrayListExtra("orderItems", ArrayList<A1OrderItem>()).putParcelableArrayListExtra("treats", ArrayList<A1StockItem>())).setup().get()
        // A showtime button is any view whose parent has id buttonView; the first one in layout
        // order is taken.
        tap("a showtime") { views(showtimes.window.decorView) { (it.parent as? View)?.id == R.id.buttonView }.firstOrNull() }
        tap("performance popup") { dialogView(R.id.btnConfirm) }

        val tickets = next(BuyTicketsActivity::class.java)
        // Taps the plus or minus button of the ticket row named Adult, then waits until the order
        // holds that many ADT tickets, so each tap starts from the previous tap's result: plus,
        // plus, minus leaves 1.
        fun adult(button: Int, quantity: Int) {
            tap("Adult button") { views(tickets.window.decorView) { it.id == R.id.buyTicketHolder && it.findViewById<TextView>(R.id.ticketName).text == "Adult" }.firstOrNull()?.findViewById(button) }
            await("$quantity Adult") { tickets.orderItems.firstOrNull { it.itemCode == "ADT" && it.quantity == quantity } }
        }
        adult(R.id.plusImageView, 1)
        adult(R.id.plusImageView, 2)
        adult(R.id.minusImageView, 1)
        tickets.confirm()

        val seats = next(SeatPlanActivity::class.java)
        // The seat plan step must yield a non-empty booking handle starting with H.
        assertTrue(await("booking handle") { seats.currentOrder?.bookingHandle?.takeIf { it.isNotEmpty() } }.startsWith("H"))
        seats.confirm()
        next(ChargesActivity::class.java).confirm()
        next(TreatsActivity::class.java).confirm()

        val terms = next(TermsActivity::class.java)
        tap("terms box") { views(terms.window.decorView) { it is CheckBox && it.id == R.id.termsCheckbox && it.isShown }.firstOrNull() }
        await("terms text box") { views(terms.window.decorView) { it is EditText && it.id == R.id.termsEdit && it.isShown }.firstOrNull() as? EditText }.setText("A friend")
        terms.confirm()

        val giftCards = next(GiftVoucherActivity::class.java)
        giftCards.confirm()
        next(CheckoutReviewActivity::class.java).confirm()

        // A paid order goes to the card page, which the billing stand-in leaves unpaid.
        val details = next(CheckoutDetailsActivity::class.java)
        fun fillIn(details: Activity) = listOf(R.id.edtFirstName to "Ann", R.id.edtLastName to "Smith", R.id.edtEmail to "ann@example.com")
            .forEach { (id, text) -> details.findViewById<EditText>(id)?.setText(text) }
        fillIn(details)
        tap("card button") { details.findViewById(R.id.debitButton) }
        val payment = next(CheckoutPaymentActivity::class.java)
        val webView = payment.findViewById<WebView>(R.id.a1webview)
        val page = await("payment page") { shadowOf(webView).webViewClient }
        // With a null request, the client's intercept returns the card page. Its replace('...')
        // target is resolved against the app's redirect URL, so a relative path such as
        // appfail.php becomes a full URL.
        val reply = String(page.shouldInterceptRequest(webView, null as WebResourceRequest?)!!.data.readBytes())
        val failPage = URL(URL(A1RequestStrings().redirectURL(payment)), Regex("replace\\('([^']+)'").find(reply)!!.groupValues[1]).toString()
        assertTrue(failPage, failPage.contains("appfail.php"))
        page.shouldOverrideUrlLoading(webView, failPage)
        await("unpaid error") { (dialogView(R.id.dialogText) as? TextView)?.takeIf { it.text.contains("Payment was not taken") } }
        tap("payment error OK") { dialogView(R.id.dialogButton) }
        next(CheckoutReviewActivity::class.java)

        // Back on the gift card step, a gift card covers the whole order: it goes through postPrePaidOrder.
        giftCards.findViewById<EditText>(R.id.codeEdt)?.setText("6330990011112222")
        // The gift card screen from the first pass is still live and is reused here.
        tap("validate") { giftCards.findViewById(R.id.validateBtn) }
        tap("gift card applied") { dialogView(R.id.dialogButton) }
        giftCards.confirm()
        next(CheckoutReviewActivity::class.java).confirm()
        val freeDetails = next(CheckoutDetailsActivity::class.java)
        fillIn(freeDetails)
        tap("complete order") { freeDetails.findViewById<View>(R.id.debitButton) }
        // The completion text must end with a full stop, a space and six digits beginning with 4,
        // as in "... confirmed. 401234".
        await("booking complete") { (dialogView(R.id.dialogText) as? TextView)?.takeIf { it.text.matches(Regex(".*\\. 4\\d{5}")) } }
        tap("go to bookings") { dialogView(R.id.dialogButtonConfirm) }
        next(BookingsActivity::class.java)
    }
}
