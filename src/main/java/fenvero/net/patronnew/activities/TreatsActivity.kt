/*
 * Runs the screen where a patron adds treats (stock items) to the current order and sees the
 * running subtotal. onCreate checks that an event and performance are chosen, styles the page,
 * builds the group spinner and gives TreatItemAdapter a TreatQtyInterface callback. Plus and minus
 * taps change the shared orderItems in memory and write the change to the database on the disk
 * executor. They then call filterStockList on the main thread. That method applies selectedGroup
 * to treats and hands off to updateOrder, which reloads orderItems from the database, recomputes
 * the totals and pushes fresh data into both list adapters.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1adapters.CardSummaryAdapter
import fenvero.net.patronnew.a1adapters.TreatItemAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1StockItem
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import kotlinx.android.synthetic.main.activity_treats.*

class TreatsActivity : A1Activity() {

    // Assigned once in onCreate; updateOrder calls it through a safe call, so a refresh that
    // arrives before it is set changes nothing.
    private var adapter: TreatItemAdapter? = null
    // Computed once in onCreate and reused on every refresh as the CardSummaryAdapter background,
    // so it must be set before updateOrder first runs.
    private var mainBackground: Int = 0
    // An empty value means no filter: filterStockList then shows every treat, while any other
    // value keeps only treats whose group matches it exactly.
    private var selectedGroup: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_treats)

        // If either choice is missing, the app is restarted at InitialLoadingActivity with a
        // cleared task and none of the setup below runs.
        if (!chosenEventInitialized() || !chosenPerformanceInitialized()) {
            Log.e("EVENTERROR", "Reloading application")
            val intent = Intent(this, InitialLoadingActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else {
            // Sorting by itemType keeps order lines of the same type together before the adapters
            // first read them.
            if (orderItems.size > 1) {
                orderItems.sortBy { it.itemType }
            }

            // Treats are ordered by groupSort and then groupID; filterStockList keeps this order,
            // so list positions index into the sorted sequence.
            treats.sortWith(compareBy({ it.groupSort }, { it.groupID }))

            // The toolbar is only loaded when the title string exists.
            val addTreatsText = strings["app_addtreats"]
            if (addTreatsText != null) {
                loadToolBar(
                    addTreatsText, ContextCompat.getDrawable(
                        this,
                        A1Utils().getPageNumberDrawable(
                            this,
                            chosenCircuit!!,
                            chosenCinema!!,
                            chosenPerformance,
                            showTerms
                        )
                    )
                )
            }

            // mainBackground picks from the two background colors against the primary color, and
            // backColor then picks from the same two against mainBackground.
            mainBackground = A1Utils().getSuggestedColor(
                ContextCompat.getColor(this, R.color.primary),
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo)
            )
            val backColor =
                A1Utils().getSuggestedColor(
                    mainBackground,
                    ContextCompat.getColor(this, R.color.backgroundOne),
                    ContextCompat.getColor(this, R.color.backgroundTwo)
                )

            treatsLayout.setBackgroundColor(mainBackground)
            hiddenView.setBackgroundColor(backColor)

            // The circuit's straightCorners flag selects the square or rounded spinner background.
            val spinnerBackground = if (chosenCircuit!!.straightCorners) {
                R.drawable.spinner_background_straight
            } else {
                R.drawable.spinner_background
            }

            treatGroupSpinner.setBackgroundResource(spinnerBackground)

            treatsLbl.text = strings["app_treats"]
            treatSubText.text = strings["app_treatstext"]

            A1Utils().setupProgressView(
                this,
                progressBar,
                chosenCircuit!!,
                chosenCinema!!,
                chosenPerformance,
                showTerms
            )

            A1Utils().setupPerformanceHeader(
                this,
                layoutHolder,
                headerView,
                chosenEvent,
                chosenPerformance,
                mainBackground,
                chosenCinema!!,
                scrollerLayout,
                currentOrder,
                false,
                ticketsSummaryHeader,
                rcyCardSummary,
                chosenCircuit!!,
                strings
            )
            A1Utils().setupCardBackground(this, cardHolder, backColor, chosenCircuit)

            // The forward action chooses the next page in a fixed priority: terms when showTerms
            // is set, otherwise gift cards when the circuit offers them, otherwise checkout
            // review.
            A1Utils().setupBottomCardView(
                this,
                bottomCardView,
                mainBackground,
                View.OnClickListener {
                    if (showTerms) {
                        selectItem(A1MenuItems().terms)
                    } else if (chosenCircuit!!.giftCards) {
                        selectItem(A1MenuItems().giftCardsAndVouchers)
                    } else {
                        selectItem(A1MenuItems().checkoutReview)
                    }
                },
                View.OnClickListener { cancelBooking() }, chosenCircuit!!, false,
                strings
            )

            // Both label colors are chosen between black and white against backColor, the color
            // behind the labels.
            treatsLbl.setTextColor(
                A1Utils().getSuggestedColor(
                    backColor,
                    ContextCompat.getColor(this, R.color.black),
                    ContextCompat.getColor(this, R.color.white)
                )
            )

            treatSubText.setTextColor(
                A1Utils().getSuggestedColor(
                    backColor,
                    ContextCompat.getColor(this, R.color.black),
                    ContextCompat.getColor(this, R.color.white)
                )
            )

            // Android fires onItemSelected for a spinner's initial selection, and that posted call
            // gives the list its first load with no saved position.
            setupConcessionGroupSpinner()

            rcyTreats.layoutManager = LinearLayoutManager(this)
            adapter =
                TreatItemAdapter(
                    this,
                    chosenCinema!!,
                    chosenPerformance,
                    object : TreatQtyInterface {
                        // The first stock-item order line with this code is incremented in place.
                        // If none matches, a new line is inserted with quantity 1, the item price,
                        // 0 points and the current order ID.
                        override fun onPlusTreatQty(stockItem: A1StockItem, position: Int) {
                            var updatedOrderItem: A1OrderItem? = null
                            for (ot in orderItems) {
                                if (ot.itemType == ItemType.StockItem.id && ot.itemCode == stockItem.code) {
                                    ot.quantity += 1
                                    updatedOrderItem = ot
                                    break
                                }
                            }

                            // The write runs on the disk executor, and the refresh is queued only
                            // after it, so updateOrder rereads rows that already include this
                            // change.
                            AppExecutors.getInstance().diskIO().execute {
                                if (updatedOrderItem != null) {
                                    PatronDatabaseUtils().updateOrderItem(updatedOrderItem!!, this@TreatsActivity)
                                } else {
                                    PatronDatabaseUtils().insertOrderItem(
                                        this@TreatsActivity,
                                        A1OrderItem(
                                            stockItem.code,
                                            stockItem.title,
                                            1,
                                            stockItem.price,
                                            0,
                                            currentOrder?.orderID!!,
                                            ItemType.StockItem.id
                                        )
                                    )
                                }
                                AppExecutors.getInstance().mainThread().execute {
                                    filterStockList(position)
                                }
                            }
                        }

                        // The first matching line is decremented in place. If the line is then
                        // still above zero it is updated; otherwise it is deleted by order ID and
                        // item code.
                        override fun onMinusTreatQty(stockItem: A1StockItem, position: Int) {
                            var updatedOrderItem: A1OrderItem? = null
                            for (ot in orderItems) {
                                if (ot.itemType == ItemType.StockItem.id && ot.itemCode == stockItem.code) {
                                    ot.quantity -= 1
                                    updatedOrderItem = ot
                                    break
                                }
                            }

                            AppExecutors.getInstance().diskIO().execute {
                                // Example: a line at quantity 1 drops to 0 and is deleted; at
                                // quantity 3 it drops to 2 and is updated. With no matching line
                                // nothing is written, but the list still refreshes.
                                if (updatedOrderItem != null && updatedOrderItem!!.quantity > 0) {
                                    PatronDatabaseUtils().updateOrderItem(updatedOrderItem!!, this@TreatsActivity)
                                } else {
                                    if (updatedOrderItem != null && updatedOrderItem!!.itemCode != null) {
                                        PatronDatabaseUtils().deleteOrderItem(
                                            this@TreatsActivity,
                                            currentOrder!!.orderID,
                                            updatedOrderItem!!.itemCode
                                        )
                                    }
                                }
                                AppExecutors.getInstance().mainThread().execute {
                                    filterStockList(position)
                                }
                            }
                        }

                        // The error text is formatted with the performance's maxTickets as its
                        // argument, and the dialog appears only when both the message and title
                        // strings exist.
                        override fun onMaxQuantityReached() {
                            strings["app_maxtreaterror"]?.also { messageFormat ->
                                val msg =
                                    String.format(Locale.getDefault(), messageFormat, chosenPerformance.maxTickets)
                                strings["app_maxtreaterrortitle"]?.also {
                                    showErrorDialog(
                                        msg,
                                        it,
                                        object : A1DialogUtils.DialogUtilsInterface {
                                            override fun dismissDialog(alertDialog: AlertDialog) {
                                                alertDialog.dismiss()
                                            }
                                        },
                                        ""
                                    )
                                }
                            }
                        }
                    },
                    chosenCircuit!!
                )

            rcyTreats.adapter = adapter
            rcyTreats.itemAnimator = null

            rcyCardSummary.layoutManager = LinearLayoutManager(this)
            // Tapping the header toggles the card summary list and its separator; the arrow turns
            // to 180 degrees when opened and back to 0 when closed.
            ticketsSummaryHeader.setOnClickListener {
                if (rcyCardSummary.visibility == View.GONE) {
                    rcyTopSeparator.visibility = View.VISIBLE
                    rcyCardSummary.visibility = View.VISIBLE
                    // When the synopsis holder is showing while the summary opens, a click is
                    // simulated on headerView.
                    if (eventSynopsisHolder.visibility == View.VISIBLE) {
                        headerView.performClick()
                    }
                    ticketsSummayHeaderImageView.rotation = 180f
                } else {
                    rcyCardSummary.visibility = View.GONE
                    rcyTopSeparator.visibility = View.GONE
                    if (ticketsSummayHeaderImageView.rotation > 0.0f) {
                        ticketsSummayHeaderImageView.rotation = 0f
                    }
                }
            }
        }
    }

    // Entries are the "all groups" label (when that string exists) plus each distinct treat group.
    // The groups after the label are then sorted alphabetically, so the label stays at position 0.
    private fun setupConcessionGroupSpinner() {
        val spinnerValues = ArrayList<String>()

        strings["app_allgroups"]?.also { spinnerValues.add(it) }
        for (item in treats) {
            if (!spinnerValues.contains(item.group)) {
                spinnerValues.add(item.group)
            }
        }

        // subList is a view, so sorting it reorders spinnerValues in place from index 1 when the
        // label exists. Example: [All, Snacks, Drinks] becomes [All, Drinks, Snacks].
        spinnerValues.subList(if (strings["app_allgroups"] != null) 1 else 0, spinnerValues.size).sort()

        val adapter =
            ArrayAdapter(this, R.layout.a1spinner_item_custom, spinnerValues)
        adapter.setDropDownViewResource(R.layout.a1spinner_item_dropdown_custom)

        // The spinner is only made visible when there are at least two entries; nothing here hides
        // it again.
        if (spinnerValues.size > 1) {
            treatGroupSpinner.visibility = View.VISIBLE
        }

        treatGroupSpinner?.also { spinner ->
            spinner.adapter = adapter

            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    // The update is posted to run after the selection is handled. Position 0
                    // always clears the filter and any later position uses that entry as the group
                    // name.
                    spinner.post {
                        selectedGroup = if (position > 0) {
                            spinnerValues[position]
                        } else {
                            ""
                        }
                        // A group change passes NO_POSITION, so no item position is carried over
                        // into the new list.
                        filterStockList(RecyclerView.NO_POSITION)
                    }
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {
                }
            }
        }
    }

    // Builds the list of treats to show from treats and selectedGroup. It resolves the tapped
    // row's index in that list and passes both on to updateOrder.
    private fun filterStockList(position: Int) {
        var newPosition = position

        val tempTreats = ArrayList<A1StockItem>()

        if (selectedGroup.isEmpty()) {
            tempTreats.addAll(treats)
        } else {
            for (treat in treats) {
                if (treat.group == selectedGroup) {
                    tempTreats.add(treat)
                }
            }
        }

        val savedStock: A1StockItem?
        savedStock = if (position > RecyclerView.NO_POSITION) {
            tempTreats[position]
        } else {
            null
        }

        // newPosition ends as the last index whose code equals the saved item's code.
        if (savedStock != null) {
            for (item in tempTreats) {
                if (item.code == savedStock.code) {
                    newPosition = tempTreats.indexOf(item)
                }
            }
        }

        updateOrder(tempTreats, newPosition)
    }

    // Reloads the order lines, then updates the summary, the treat list and the subtotals; the
    // database read runs on the disk executor and all view work is posted to the main thread.
    private fun updateOrder(tempTreats: ArrayList<A1StockItem>, position: Int) {
        AppExecutors.getInstance().diskIO().execute {
            // The fetched list replaces the shared orderItems, so quantities edited in memory by
            // the callbacks are overwritten by the stored rows.
            orderItems = currentOrder?.orderID?.let {
                PatronDatabaseUtils().getOrderItems(
                    this,
                    it
                )
            } as ArrayList<A1OrderItem>
            AppExecutors.getInstance().mainThread().execute {
                // Totals are computed over every order line. Example: one line of price 2.5,
                // quantity 2 and 0 points plus one line of price 4.0, quantity 1 and 10 points
                // gives a subtotal of 9.0 and 10 points.
                var subtotal = 0.0
                var itemsPoints = 0
                for (ot in orderItems) {
                    itemsPoints += ot.quantity * ot.points
                    subtotal += ot.price * ot.quantity
                }

                // A new summary adapter is built on each refresh; if chosenCinema is null the list
                // gets no adapter.
                rcyCardSummary.adapter = chosenCinema?.let {
                    CardSummaryAdapter(
                        this,
                        it,
                        mainBackground,
                        orderItems
                    )
                }

                // The treat adapter receives the reloaded order lines, the filtered treats and the
                // row position to keep.
                adapter?.addData(orderItems, tempTreats, position)

                subtotalPriceText.text = chosenCinema?.let {
                    A1StringUtils().priceToCurrency(subtotal, it)
                }
                subtotalPointsText.text = String.format(
                    Locale.getDefault(), "%d %s",
                    itemsPoints, strings["app_points"]
                )

                // The points line is hidden whenever the points total is zero or below.
                if (itemsPoints <= 0) {
                    subtotalPointsText.visibility = View.GONE
                } else {
                    subtotalPointsText.visibility = View.VISIBLE
                }
            }
        }
    }

    // TreatItemAdapter reports quantity changes through these callbacks, passing the stock item
    // and the row index it holds for it, and reports a blocked increase through
    // onMaxQuantityReached.
    interface TreatQtyInterface {
        fun onPlusTreatQty(stockItem: A1StockItem, position: Int)
        fun onMinusTreatQty(stockItem: A1StockItem, position: Int)
        fun onMaxQuantityReached()
    }
}
