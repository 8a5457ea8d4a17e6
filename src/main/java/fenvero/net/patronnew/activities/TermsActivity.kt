/*
 * Runs the terms-and-conditions step of a booking. Terms are read from the local database on a
 * disk thread, then the main thread colours and fills the layout and builds the terms list and the
 * order summary. The adapter reports each term change through TermChangedInterface. Those
 * callbacks rewrite orderTerms, a list of "id,value" strings, and then call updateSummaryLayout,
 * which enables the confirm button only when orderTerms has as many entries as terms. Confirming
 * adds the new entries to the order's semicolon-separated udfs and moves to the next menu item.
 * Missing event or performance state restarts the app instead.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1adapters.CardSummaryAdapter
import fenvero.net.patronnew.a1adapters.TermsAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1Terms
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_terms.*

import java.util.Locale

class TermsActivity : A1Activity() {

    /**
     * Entries are "id,value" strings, where value is the converted checkbox flag or the typed
     * text; entries are matched by the text before the first comma.
     */
    internal var orderTerms = ArrayList<String>()

    private var termsAdapter : TermsAdapter? = null
    private var cardSummaryAdapter : CardSummaryAdapter? = null
    /**
     * Both colours stay 0 until the main-thread block in onCreate has run.
     */
    private var mainBackground = 0
    private var secondaryBackgroundColor = 0

    /**
     * Replaced by the database read; its size is the count that the confirm button waits for.
     */
    private var terms = ArrayList<A1Terms>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)

        if (chosenEventInitialized() && chosenPerformanceInitialized()) {
            // Sorting by itemType lets the summary list show items of the same type next to each
            // other.
            if (orderItems.size > 1) {
                orderItems.sortBy { it.itemType }
            }

            // The database read runs on the disk executor, and all view work is posted back to the
            // main thread.
            AppExecutors.getInstance().diskIO().execute {
                terms = PatronDatabaseUtils().getAllTerms(this@TermsActivity)

                AppExecutors.getInstance().mainThread().execute {
                    // Each getSuggestedColor call receives, as its first argument, the colour
                    // underneath: the secondary colour is derived from the main one, and the text
                    // colours from the secondary one.
                    mainBackground = A1Utils().getSuggestedColor(ContextCompat.getColor(this@TermsActivity, R.color.primary), ContextCompat.getColor(this@TermsActivity, R.color.backgroundOne), ContextCompat.getColor(this@TermsActivity, R.color.backgroundTwo))

                    secondaryBackgroundColor = A1Utils().getSuggestedColor(mainBackground, ContextCompat.getColor(this@TermsActivity, R.color.backgroundOne), ContextCompat.getColor(this@TermsActivity, R.color.backgroundTwo))

                    termsLayout.setBackgroundColor(mainBackground)
                    hiddenView.setBackgroundColor(secondaryBackgroundColor)

                    termsLbl.setTextColor(A1Utils().getSuggestedColor(secondaryBackgroundColor, ContextCompat.getColor(this@TermsActivity, R.color.black), ContextCompat.getColor(this@TermsActivity, R.color.white)))

                    termsText.setTextColor(A1Utils().getSuggestedColor(secondaryBackgroundColor, ContextCompat.getColor(this@TermsActivity, R.color.black), ContextCompat.getColor(this@TermsActivity, R.color.white)))

                    val toolbarTitle = strings["app_termsandconditions"]
                    if (toolbarTitle != null)
                        // The toolbar is loaded only when the string exists; chosenCircuit!! and
                        // chosenCinema!! throw if either is null.
                        loadToolBar(toolbarTitle, ContextCompat.getDrawable(this@TermsActivity, A1Utils().getPageNumberDrawable(this@TermsActivity, chosenCircuit!!, chosenCinema!!, chosenPerformance, showTerms)))

                    A1Utils().setupCardBackground(this@TermsActivity, cardHolder, secondaryBackgroundColor, chosenCircuit)

                    termsLbl.text = strings["app_termsandconditions"]

                    termsText.text = strings["app_termstext"]

                    A1Utils().setupProgressView(this@TermsActivity, progressBar, chosenCircuit!!, chosenCinema!!, chosenPerformance, showTerms)

                    A1Utils().setupPerformanceHeader(this@TermsActivity, layoutHolder, headerView, chosenEvent, chosenPerformance, mainBackground, chosenCinema!!, scrollerLayout, currentOrder, false, ticketsSummaryHeader, rcyCardSummary, chosenCircuit!!, strings)

                    A1Utils().setupBottomCardView(this@TermsActivity, bottomCardView, mainBackground, View.OnClickListener {
                        // The udfs write is queued on the disk executor, and selectItem is called
                        // right after queuing it, without waiting for the write.
                        AppExecutors.getInstance().diskIO().execute {
                            // Append accepted terms not already stored in the order's UDFs
                            val udfs = currentOrder!!.udfs.split(";")
                            // Matching is by exact string, e.g. udfs "5,1" with orderTerms
                            // ["5,1","7,hello"] becomes "5,1;7,hello", while "5,0" would be
                            // appended beside "5,1".
                            for (udf in orderTerms) {
                                var isNewUdf = true
                                for (existingUdf in udfs) {
                                    if (udf == existingUdf)
                                        isNewUdf = false
                                }

                                if (isNewUdf) {
                                    var needsSeparator = false
                                    // The separator is added only when udfs already has content,
                                    // so an empty udfs never starts with ";".
                                    if (currentOrder!!.udfs.isNotEmpty())
                                        needsSeparator = true

                                    if (needsSeparator)
                                        currentOrder!!.udfs += ";"

                                    currentOrder!!.udfs += udf
                                }
                            }

                            PatronDatabaseUtils().updateOrder(currentOrder!!, this@TermsActivity)
                        }

                        // The next step depends on the circuit's giftCards flag.
                        if (chosenCircuit!!.giftCards)
                            selectItem(A1MenuItems().giftCardsAndVouchers)
                        else
                            selectItem(A1MenuItems().checkoutReview)



                    }, View.OnClickListener { cancelBooking() }, chosenCircuit!!, false, strings)

                    confirmSelectionBtn.text = strings["app_accepttc"]


                    rcyTerms.layoutManager = LinearLayoutManager(this@TermsActivity)
                    termsAdapter = TermsAdapter(this@TermsActivity, terms, secondaryBackgroundColor, chosenCircuit!!, object: TermChangedInterface {
                        override fun onTermChanged(term: A1Terms, termActive: Boolean) {
                            // Unchecking removes every entry whose id part equals this term's id,
                            // whatever its value; checking appends without removing earlier
                            // entries.
                            val termUdf = "${term.id},${A1Utils().convertBoolToInt(termActive)}"
                            if (termActive)
                                orderTerms.add(termUdf)
                            else {
                                val newOrderTerms = ArrayList<String>()
                                for (orderTerm in orderTerms) {
                                    // Only element [0] of the split is compared, so commas inside
                                    // typed text do not affect matching.
                                    if (orderTerm.split(",")[0] != termUdf.split(",")[0])
                                        newOrderTerms.add(orderTerm)
                                }
                                orderTerms = newOrderTerms
                            }

                            // The summary is refreshed so the confirm button reflects the new
                            // entry count.
                            updateSummaryLayout(orderItems)
                        }

                        override fun onTermTextChanged(term: A1Terms, text: String) {
                            // Typed text replaces any entry for the same id and is kept only if it
                            // is longer than 3 characters, e.g. "abc" removes the entry while
                            // "abcd" stores "12,abcd" for id 12.
                            val termUdf = "${term.id},$text"

                            val newOrderTerms = ArrayList<String>()
                            for (orderTerm in orderTerms) {
                                if (orderTerm.split(",")[0] != termUdf.split(",")[0])
                                    newOrderTerms.add(orderTerm)
                            }

                            if (text.length > 3)
                                newOrderTerms.add(termUdf)

                            orderTerms = newOrderTerms

                            updateSummaryLayout(orderItems)
                        }
                    }, strings)

                    cardSummaryAdapter = CardSummaryAdapter(this@TermsActivity, chosenCinema!!, mainBackground, orderItems)

                    rcyCardSummary.layoutManager = LinearLayoutManager(this@TermsActivity)
                    rcyCardSummary.adapter = cardSummaryAdapter

                    // Toggles the summary list; opening it also collapses the synopsis by clicking
                    // the header when the synopsis is visible.
                    ticketsSummaryHeader.setOnClickListener {
                        if (rcyCardSummary.visibility == View.GONE) {
                            rcyTopSeparator.visibility = View.VISIBLE
                            rcyCardSummary.visibility = View.VISIBLE

                            if (eventSynopsisHolder.visibility == View.VISIBLE)
                                headerView.performClick()

                            ticketsSummayHeaderImageView.rotation = 180F
                        } else {
                            rcyCardSummary.visibility = View.GONE
                            rcyTopSeparator.visibility = View.GONE

                            if (ticketsSummayHeaderImageView.rotation > 0)
                                ticketsSummayHeaderImageView.rotation = 0F
                        }
                    }

                    // orderTerms starts empty here, so the button begins disabled unless no terms
                    // were loaded (0 equals 0).
                    updateSummaryLayout(orderItems)
                    updateOrderTerms()
                }
            }
        }
        else {
            Log.e("EVENTERROR", "Reloading application")

            val initialIntent = Intent(this, InitialLoadingActivity::class.java)
            // These flags clear the existing task, so the back stack does not return to this
            // screen.
            initialIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(initialIntent)
        }
    }

    /**
     * Hands the current selection to the adapter before attaching it; if termsAdapter is null,
     * setData is skipped and the list gets a null adapter.
     */
    private fun updateOrderTerms() {
        termsAdapter?.setData(orderTerms)
        rcyTerms.adapter = termsAdapter
    }

    /**
     * The parameter shadows the activity's orderItems. Totals are sums of price times quantity and
     * points times quantity, e.g. price 4.5 at qty 2 plus 3.0 at qty 1 gives 12.0, and 10 points
     * at qty 2 gives 20.
     */
    internal fun updateSummaryLayout(orderItems: ArrayList<A1OrderItem>) {
        var orderPrice = 0.0
        var orderPoints = 0

        for (orderItem in orderItems) {
            orderPoints += orderItem.points * orderItem.quantity
            orderPrice += orderItem.price * orderItem.quantity
        }

        // The check compares counts only; it does not check which ids are present.
        if (orderTerms.size == terms.size) {
            confirmSelectionBtn.also { btn ->
                A1Utils().drawFillButton(this@TermsActivity, btn, false, chosenCircuit)
                btn.isClickable = true
            }
        } else {
            // The disabled style is drawn only when chosenCircuit is non-null, but the button
            // becomes non-clickable in either case.
            if (chosenCircuit != null) {
                confirmSelectionBtn.also { btn ->
                    A1Utils().drawFillButton(this@TermsActivity, btn, false, chosenCircuit!!, true)
                }
            }

            confirmSelectionBtn.isClickable = false
        }

        // The subtotal text becomes null when chosenCinema is null.
        subtotalPriceText.text = chosenCinema?.let { A1StringUtils().priceToCurrency(orderPrice, it) }
        subtotalPointsText.text = String.format(Locale.getDefault(), "%d %s", orderPoints, strings["app_points"])

        // The points line is hidden when the order earns 0 points.
        if (orderPoints > 0)
            subtotalPointsText.visibility = View.VISIBLE
        else
            subtotalPointsText.visibility = View.GONE
    }

    /**
     * TermsAdapter calls these callbacks on a checkbox toggle or a text edit, so this activity
     * owns orderTerms.
     */
    interface TermChangedInterface {
        fun onTermChanged(term: A1Terms, termActive: Boolean)
        fun onTermTextChanged(term: A1Terms, text: String)
    }
}
