/*
 * Runs the steps after the hold on the NORTHLINE showing P104. Steps.hold opens ChargesActivity,
 * and each step's confirm button leads to the next screen: TreatsActivity, then TermsActivity,
 * then GiftVoucherActivity. Checks read the order's item lines through Steps.items and its answers
 * through Steps.order. The terms test then builds its own TermsAdapter. It rebinds one holder
 * across several terms to check which term its text box and checkbox report.
 */
package fenvero.net.patronnew.booking

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import fenvero.net.patronnew.R
import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1adapters.TermsAdapter
import fenvero.net.patronnew.a1objects.A1Terms
import fenvero.net.patronnew.activities.ChargesActivity
import fenvero.net.patronnew.activities.GiftVoucherActivity
import fenvero.net.patronnew.activities.TermsActivity
import fenvero.net.patronnew.activities.TreatsActivity
import fenvero.net.patronnew.database.PatronDatabase
import fenvero.net.patronnew.database.PatronDatabaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The steps after the hold on an unreserved showing (P104): charges, treats, terms. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class ExtrasTest {
    /**
     * Every screen in this flow moves on through the same confirmSelectionBtn.
     */
    private fun confirm(a: android.app.Activity) = a.findViewById<View>(R.id.confirmSelectionBtn).performClick()

    /**
     * before() runs while charges is open and before its confirm, so database edits made there are
     * present when TreatsActivity loads.
     */
    private fun treats(before: () -> Unit = {}): TreatsActivity {
        val charges = Steps.hold("NORTHLINE", "P104", ChargesActivity::class.java)
        Steps.idle(3)
        before()
        confirm(charges)
        return TestApp.follow(TreatsActivity::class.java).get()
    }

    /** J15: switching the optional charge on adds it to the order, once. */
    @Test
    fun optionalChargeIsAdded() {
        val charges = Steps.hold("NORTHLINE", "P104", ChargesActivity::class.java)
        // The charge switch is waited for until it is shown, since the list fills after the screen
        // opens.
        Steps.idle { Steps.find(charges.window.decorView) { it.id == R.id.chargeSelected && it.isShown } != null }
        Steps.find(charges.window.decorView) { it.id == R.id.chargeSelected }!!.performClick()
        Steps.idle { Steps.items(charges, ItemType.Charge.id).isNotEmpty() }
        // One click must give a single DON line of quantity 1.
        assertEquals(listOf("DON" to 1), Steps.items(charges, ItemType.Charge.id).map { it.itemCode to it.quantity })
    }

    /** J16: treats are listed by group sort and the all-groups label comes first (drinks here: "Ales", sort 0); + on a treat adds a stock
     *  item line; a second + raises its quantity. */
    @Test
    fun treatsAreAdded() {
        val treats = treats {
            TestApp.io {
                val dao = PatronDatabase(TestApp.app).stockItemDao()
                // Moves every Drinks item into a group "Ales" with sort 0, before the treats
                // screen reads them.
                dao.getAllBookingConcessions().filter { it.group == "Drinks" }.forEach { dao.updateStockItem(it.apply { group = "Ales"; groupSort = 0 }) }
            }
        }
        // With sort 0, the re-grouped items must head the list, COLA before WATR.
        assertEquals(listOf("COLA", "WATR"), treats.treats.take(2).map { it.code })
        assertEquals(treats.strings["app_allgroups"], treats.findViewById<Spinner>(R.id.treatGroupSpinner).getItemAtPosition(0))
        // Steps.ticket finds the row by its shown title, so the title is read from the treat whose
        // code is POPS.
        val title = treats.treats.first { it.code == "POPS" }.title
        Steps.ticket(treats, title)
        Steps.ticket(treats, title)
        Steps.idle { Steps.items(treats, ItemType.StockItem.id).sumOf { it.quantity } == 2 }
        // The second tap must raise the existing line to 2 rather than add a second POPS line.
        assertEquals(listOf("POPS" to 2), Steps.items(treats, ItemType.StockItem.id).map { it.itemCode to it.quantity })
    }

    /** J17: Continue is not clickable until every term is answered; then the answers go on the order. */
    @Test
    fun termsMustBeAnswered() {
        val treats = treats()
        Steps.idle(3)
        confirm(treats)
        val terms = TestApp.follow(TermsActivity::class.java).get()
        // Terms load after the screen opens; the first visible checkbox marks the list as bound.
        Steps.idle { Steps.find(terms.window.decorView) { it is CheckBox && it.isShown } != null }
        assertFalse(terms.findViewById<View>(R.id.confirmSelectionBtn).isClickable)
        (Steps.find(terms.window.decorView) { it is CheckBox && it.isShown } as CheckBox).isChecked = true
        // The text term sits at position 1; scrolling there makes sure its edit box is laid out
        // before it is searched for.
        terms.findViewById<RecyclerView>(R.id.rcyTerms).scrollToPosition(1)
        Steps.idle { Steps.find(terms.window.decorView) { it.id == R.id.termsEdit && it.isShown } != null }
        (Steps.find(terms.window.decorView) { it.id == R.id.termsEdit && it.isShown } as EditText).setText("A friend")
        assertTrue(terms.findViewById<View>(R.id.confirmSelectionBtn).isClickable)
        confirm(terms)
        TestApp.follow(GiftVoucherActivity::class.java)
        // udfs holds "id,answer" pairs separated by ";", compared as a set so their order does not
        // matter: the checkbox term answers 1 and the text term "A friend".
        assertEquals(setOf("1,1", "2,A friend"), Steps.order(terms)!!.udfs.split(";").toSet())

        // One holder rebound across the terms (a third one typed) shows and reports only the term it shows.
        val said = ArrayList<String>()
        // A third term with ID 3 and type EDITTEXT is added, so one holder can be rebound onto a
        // typed term with no saved answer.
        val all = TestApp.io { PatronDatabaseUtils().getAllTerms(terms) }.apply { add(A1Terms().also { it.id = "3"; it.type = "EDITTEXT" }) }
        val adapter = TermsAdapter(terms, all, 0, terms.chosenCircuit!!, object : TermsActivity.TermChangedInterface {
            override fun onTermChanged(term: A1Terms, termActive: Boolean) { said += "${term.id},$termActive" }
            override fun onTermTextChanged(term: A1Terms, text: String) { said += "${term.id},$text" }
        }, terms.strings)
        // The text after the first comma is kept whole, so term 2's answer reads back as "Radio,
        // TV".
        adapter.setData(arrayListOf("1,1", "2,Radio, TV"))
        val row = adapter.onCreateViewHolder(terms.findViewById(R.id.rcyTerms), 0)
        // Binds the one shared holder at a position and returns what its edit box then shows.
        fun bind(at: Int) = adapter.onBindViewHolder(row, at).let { row.termsEdit.text.toString() }
        assertEquals("Radio, TV", bind(1))
        bind(0)
        // Term 3 has no saved answer, so the box must be empty rather than keep term 2's text.
        assertEquals("", bind(2))
        row.termsEdit.setText("Cinema")
        // Binding reports nothing; typing reports only term 3, the term the holder now shows.
        assertEquals(listOf("3,Cinema"), said)
        // With the saved answers cleared, rebinding the checkbox term must leave it unchecked.
        adapter.setData(arrayListOf())
        bind(0)
        assertFalse(row.termsCheck.isChecked)
    }
}
