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
    /** J12: + and − change the row and the total at each tap; a promo ticket needs a valid code; a member ticket needs a loyalty card and its scheme. */
    @Test
    fun ticketsAreAddedRemovedAndValidated() {
        val buy = Steps.buyTickets("BLUEHOUR", "P103")
        fun tap(name: String, shown: String, total: String, button: Int = R.id.plusImageView) {
            Steps.ticket(buy, name, button)
            assertEquals(shown to total, (Steps.inRow(buy, name, R.id.ticketQty) as TextView).text.toString() to buy.findViewById<TextView>(R.id.subtotalPriceText).text.toString())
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

        Steps.ticket(buy, "Free pass")
        assertTrue(Steps.inRow(buy, "Free pass", R.id.requiresValidation).isShown)
        Steps.dialog()!!.findViewById<EditText>(R.id.editText).setText("PASS9999")
        Steps.tap(R.id.dialogButtonConfirm)
        assertTrue(Steps.awaitDialog("already been used").isNotEmpty())
        Steps.tap(R.id.dialogButton)
        assertEquals(0, Steps.quantity(buy, "PASS"))
        Steps.ticket(buy, "Free pass")
        Steps.dialog()!!.findViewById<EditText>(R.id.editText).setText("PASS1234")
        Steps.tap(R.id.dialogButtonConfirm)
        Steps.idle { Steps.quantity(buy, "PASS") == 1 }
        assertEquals("PASS1234", buy.orderItems.first { it.itemCode == "PASS" }.validationCode)

        Steps.ticket(buy, "Member free ticket")
        Steps.dialog()!!.findViewById<EditText>(R.id.validationParamEdit).setText("6330001000000001")
        Steps.dialog()!!.findViewById<EditText>(R.id.lastNameEdit).setText("Smith")
        Steps.tap(R.id.dialogButtonConfirm)
        Steps.idle { Steps.quantity(buy, "MEMB") == 1 }
        assertEquals("6330001000000001", buy.orderItems.first { it.itemCode == "MEMB" }.loyaltyCards)
    }

    /** Limits and fees: the fee per paid seat stops at bookingFeeCap (3.00); past maxTickets (10) the toast says so. */
    @Test
    fun maxTicketsAndBookingFeeCap() {
        val buy = Steps.buyTickets("BLUEHOUR", "P101")
        Steps.ticket(buy, "Adult")
        val fee = { buy.orderItems.filter { it.itemType == ItemType.BookingFee.id }.sumOf { it.price * it.quantity } }
        assertEquals(0.75, fee(), 0.001)
        repeat(9) { Steps.ticket(buy, "Adult") }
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
    }
}
