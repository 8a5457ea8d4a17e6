package fenvero.net.patronnew.booking

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1adapters.TicketTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class BuyTicketsTest {
    /** J12: + and − change the row and the total at each tap; a promo ticket needs a valid code; − on a validated ticket keeps its line once;
     *  validated tickets that outnumber the others lose one ticket, and only one; a member ticket needs a loyalty card and its scheme. */
    @Test
    fun ticketsAreAddedRemovedAndValidated() {
        val buy = Steps.buyTickets("BLUEHOUR", "P103")
        fun tap(name: String, shown: String, total: String, button: Int = R.id.plusImageView) {
            Steps.ticket(buy, name, button)
            assertEquals(shown to total, (Steps.inRow(buy, name, R.id.ticketQty) as TextView).text.toString() to buy.findViewById<TextView>(R.id.subtotalPriceText).text.toString())
        }
        fun promo(name: String, code: String) {
            Steps.ticket(buy, name)
            Steps.dialog()!!.findViewById<EditText>(R.id.editText).setText(code)
            Steps.tap(R.id.dialogButtonConfirm)
        }
        tap("Adult", "1", "£11.25")
        tap("Adult", "2", "£22.50")
        tap("Child", "1", "£30.75")
        tap("Child", "0", "£22.50", R.id.minusImageView)
        // The Adult row's holder rebound to Child (below its minimum) keeps no Adult minus.
        val list = generateSequence(Steps.inRow(buy, "Adult", R.id.ticketName)) { it.parent as? View }.first { it is RecyclerView } as RecyclerView
        val types = list.adapter as TicketTypeAdapter
        val row = types.onCreateViewHolder(list, 0).also { types.onBindViewHolder(it, 0); types.onBindViewHolder(it, 1) }
        assertEquals("Child", row.ticketName.text.toString())
        row.minusImage.performClick()
        Steps.idle(1)
        assertEquals(2, Steps.quantity(buy, "ADT"))

        assertTrue(Steps.inRow(buy, "Free pass", R.id.requiresValidation).isShown)
        promo("Free pass", "PASS9999")
        assertTrue(Steps.awaitDialog("already been used").isNotEmpty())
        Steps.tap(R.id.dialogButton)
        assertEquals(0, Steps.quantity(buy, "PASS"))
        promo("Free pass", "PASS1234")
        Steps.idle { Steps.quantity(buy, "PASS") == 1 }
        assertEquals("PASS1234", buy.orderItems.first { it.itemCode == "PASS" }.validationCode)
        promo("Free pass", "PASS1234")
        Steps.idle { Steps.quantity(buy, "PASS") == 2 }
        Steps.ticket(buy, "Free pass", R.id.minusImageView)
        assertEquals(1 to 1, buy.orderItems.count { it.itemCode == "PASS" } to Steps.quantity(buy, "PASS"))
        buy.tTypes.first { it.ticketTypeCode == "CHD" }.promoProvider = "FNVPASS"
        promo("Child", "PASS1234")
        Steps.idle { Steps.quantity(buy, "CHD") == 1 }
        Steps.ticket(buy, "Adult", R.id.minusImageView)
        assertEquals(listOf(1, 0, 1), listOf("ADT", "PASS", "CHD").map { Steps.quantity(buy, it) })

        Steps.ticket(buy, "Member free ticket")
        Steps.dialog()!!.findViewById<EditText>(R.id.validationParamEdit).setText("6330001000000001")
        Steps.dialog()!!.findViewById<EditText>(R.id.lastNameEdit).setText("Smith")
        Steps.tap(R.id.dialogButtonConfirm)
        Steps.idle { Steps.quantity(buy, "MEMB") == 1 }
        assertEquals("6330001000000001", buy.orderItems.first { it.itemCode == "MEMB" }.loyaltyCards)
    }

    /** Limits and fees: a seat fee (0.75) above the cap is charged at the cap; the fee per paid seat stops at bookingFeeCap (3.00), filling
     *  up to it when a ticket brings more seats than fit; a ticket of minQty 2 is refused at 9 of maxTickets (10); past 10 the toast says so. */
    @Test
    fun maxTicketsAndBookingFeeCap() {
        val buy = Steps.buyTickets("BLUEHOUR", "P101")
        buy.chosenPerformance.bookingFeeCap = 0.5
        Steps.ticket(buy, "Adult")
        val fee = { buy.orderItems.filter { it.itemType == ItemType.BookingFee.id }.sumOf { it.price * it.quantity } }
        assertEquals(0.5, fee(), 0.001)
        buy.chosenPerformance.bookingFeeCap = 3.0
        repeat(4) { Steps.ticket(buy, "Adult") }
        assertEquals(2.5, fee(), 0.001)
        buy.tTypes.first { it.ticketTypeCode == "CHD" }.minQty = 2
        Steps.ticket(buy, "Child")
        assertEquals(2 to 3.0, Steps.quantity(buy, "CHD") to fee())
        Steps.ticket(buy, "Child", R.id.minusImageView)
        repeat(4) { Steps.ticket(buy, "Adult") }
        Steps.ticket(buy, "Child")
        assertTrue(Steps.awaitDialog(buy.strings["app_cannot_purchase_more_than"]!!).isNotEmpty())
        Steps.tap(R.id.dialogButton)
        assertEquals(0, Steps.quantity(buy, "CHD"))
        Steps.ticket(buy, "Adult")
        assertEquals(10, Steps.quantity(buy, "ADT"))
        assertEquals(3.0, fee(), 0.001)
        Steps.ticket(buy, "Child")
        assertEquals(0, Steps.quantity(buy, "CHD"))
        assertEquals(buy.strings["app_toomanytickets"], ShadowToast.getTextOfLatestToast())
    }

    /** A type's maxOrderQty stops its own line; a Premium ticket in a Standard order is refused (2003-01), as is a discount with no paid ticket (2006-01). */
    @Test
    fun perTypeLimitAndAdjustRules() {
        val buy = Steps.buyTickets("BLUEHOUR", "P103")
        Steps.ticket(buy, "Adult")
        buy.tTypes.first { it.ticketTypeCode == "CHD" }.maxOrderQty = 1
        Steps.ticket(buy, "Child")
        Steps.ticket(buy, "Child")
        assertEquals(1, Steps.quantity(buy, "CHD"))
        assertEquals(buy.strings["app_toomanytickets"], ShadowToast.getTextOfLatestToast())

        Steps.ticket(buy, "Adult premium")
        assertTrue(Steps.awaitDialog("A-2003-01").any { it.startsWith(buy.strings["app_mixedseatingerror"]!!) })
        Steps.tap(R.id.dialogButton)
        assertEquals(0, Steps.quantity(buy, "PADT"))
        Steps.ticket(buy, "Adult", R.id.minusImageView)
        Steps.ticket(buy, "Child", R.id.minusImageView)
        assertEquals(0, Steps.quantity(buy, "ADT") + Steps.quantity(buy, "CHD"))
        buy.tTypes.first { it.ticketTypeCode == "PASS" }.requiresPaidTicket = true
        Steps.ticket(buy, "Free pass")
        assertTrue(Steps.awaitDialog("A-2006-01").any { it.startsWith(buy.strings["app_discountticketerror"]!!) })
        Steps.tap(R.id.dialogButton)

        // One paid ticket and one pass: a second discount of another type is refused too.
        Steps.ticket(buy, "Adult")
        Steps.ticket(buy, "Free pass")
        Steps.dialog()!!.findViewById<EditText>(R.id.editText).setText("PASS1234")
        Steps.tap(R.id.dialogButtonConfirm)
        Steps.idle { Steps.quantity(buy, "PASS") == 1 }
        buy.tTypes.first { it.ticketTypeCode == "CHD" }.apply { requiresValidation = true; requiresPaidTicket = true }
        Steps.ticket(buy, "Child")
        assertTrue(Steps.awaitDialog("A-2006-01").isNotEmpty())
        assertEquals(0, Steps.quantity(buy, "CHD"))
    }
}
