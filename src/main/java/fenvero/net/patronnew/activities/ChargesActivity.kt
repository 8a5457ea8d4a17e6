/*
 * Shows one optional charge, looked up by the circuit's optional code, as a switch on a booking
 * page, with the order's summary underneath. Turning the switch on writes a charge order item to
 * the database, and turning it off deletes it. Each toggle then calls setupSummaryInfo, which
 * rereads the order's items and rebuilds the subtotal text and the summary list. Database work
 * runs on the disk executor and every view change is posted back to the main thread. The shared
 * orderItems list is reassigned on each refresh, and the containsCharge flag keeps a second charge
 * row from being inserted.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1adapters.CardSummaryAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1Charge
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_charges.*
import java.util.Locale

class ChargesActivity : A1Activity(){

    /**
     * True when orderItems already held a Charge item when the page was built. It is set by the
     * scan in onCreate and cleared when the switch is turned off, so turning the switch back on
     * inserts the row again.
     */
    private var containsCharge = false

    /**
     * Replaced by a new adapter on every summary refresh rather than updated in place.
     */
    private var cardSummaryAdapter: CardSummaryAdapter? = null
    /**
     * Callbacks that receive an A1Charge: one to show more detail about it and one to refresh
     * summary information.
     */
    interface ChargeCardFunctions{
        fun onShowMoreInfo(charge: A1Charge)
        fun onRefreshSummaryInfo(charge: A1Charge)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charges)

        // Without both selections the page cannot be built, so the else branch restarts from the
        // loading screen.
        if (chosenEventInitialized() && chosenPerformanceInitialized()){

            //Sort the order items by type
            if (orderItems.size > 1){
                // Groups items by ascending type id before the first adapter is built; lists with
                // zero or one item are left as they are.
                orderItems.sortBy { it.itemType }
            }



            // The charge lookup reads the database, so it runs on the disk executor and posts all
            // view setup back to the main thread.
            AppExecutors.getInstance().diskIO().execute {


                // Requires chosenCircuit and a stored charge for its optional code; if either is
                // null, this throws on the disk thread before any view is set up.
                val additionalCharge = PatronDatabaseUtils().getChargeByCode(this, chosenCircuit!!.optionalCode)!!

                AppExecutors.getInstance().mainThread().execute {

                    /**
                     * Load Toolbar
                     */
                    loadToolBar(
                        title =  additionalCharge.name,
                        toolbarIcon = ContextCompat.getDrawable(
                            this,
                            A1Utils().getPageNumberDrawable(this, chosenCircuit!!, chosenCinema!!, chosenPerformance, showTerms)
                        )
                    )
                    //Get the color to be used throughout the page's background
                    val mainBackground: Int = A1Utils().getSuggestedColor(
                        ContextCompat.getColor(this, R.color.primary),
                        ContextCompat.getColor(this, R.color.backgroundOne),
                        ContextCompat.getColor(this, R.color.backgroundTwo)
                    )


                    //Secondary background color, contrasting with mainBackground
                    val secondaryBackground = A1Utils().getSuggestedColor(
                        mainBackground,
                        ContextCompat.getColor(this, R.color.backgroundOne),
                        ContextCompat.getColor(this, R.color.backgroundTwo)
                    )

                    // The page takes the main color and the hidden view takes the contrasting
                    // secondary color.
                    findViewById<ConstraintLayout>(R.id.chargesLayout).setBackgroundColor(mainBackground)
                    findViewById<ConstraintLayout>(R.id.hiddenView).setBackgroundColor(secondaryBackground)

                    //Setup the progress bar
                    A1Utils().setupProgressView(this, progressBar, chosenCircuit!!, chosenCinema!!, chosenPerformance, showTerms)

                    //Call function to setup the header for the event synopsis etc
                    A1Utils().setupPerformanceHeader(this, layoutHolder, headerView, chosenEvent, chosenPerformance, mainBackground, chosenCinema!!,
                        scrollerLayout, currentOrder, false, ticketsSummaryHeader, rcyCardSummary, chosenCircuit!!, strings)

                    // The charge card sits on the secondary color and the bottom card on the main
                    // color, matching the text colors picked below.
                    A1Utils().setupCardBackground(this, cardHolderLayout, secondaryBackground, chosenCircuit)
                    A1Utils().setupCardBackground(this, bottomCardView, mainBackground, chosenCircuit)

                    //Adjust the height of the scrollview using the height of the header view
                    A1Utils().adjustScrollViewHeight(layoutHolder, scrollerLayout)

                    //Add on click listeners to the bottom card view
                    A1Utils().setupBottomCardView(this, bottomCardView, mainBackground,
                        { continueBooking() },
                        { cancelBooking() },
                        chosenCircuit!!, false, strings)

                    // Text sits on the secondaryBackground card, so black or white is picked to
                    // contrast with it.
                    chargesLbl.setTextColor( A1Utils().getSuggestedColor(secondaryBackground , ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white) ))
                    chargeDescription.setTextColor( A1Utils().getSuggestedColor(secondaryBackground , ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white) ))

                    //Style the switch
                    chargeSelected.typeface = ResourcesCompat.getFont(this, R.font.quicksand_medium)
                    chargeSelected.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                    chargeSelected.setTextColor(A1Utils().getSuggestedColor(secondaryBackground , ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white) ))

                    // use a linear layout manager
                    val mLayoutManager = LinearLayoutManager(this)
                    rcyCardSummary.layoutManager = mLayoutManager

                    // This first adapter shows the in-memory orderItems until setupSummaryInfo
                    // replaces it with a list reread from the database.
                    cardSummaryAdapter = CardSummaryAdapter(
                        this,
                        chosenCinema!!,
                        mainBackground,
                       orderItems
                    )

                    rcyCardSummary.adapter = cardSummaryAdapter

                    chargesLbl.text = additionalCharge.name
                    chargeDescription.text = additionalCharge.description

                    // Sets the flag when any item has the Charge type id; nothing clears it inside
                    // this loop.
                    for (item in orderItems){
                        if (item.itemType == ItemType.Charge.id) {
                            containsCharge = true
                        }
                    }

                    // The listener is attached before isChecked is set below, so restoring an
                    // existing charge runs through this same path.
                    chargeSelected.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                        if (isChecked) { //The switch for the charge is on
                            // Sums ticket quantities, not ticket rows; for example, Ticket items
                            // with quantities 2 and 3 give 5.
                            var ticketCount = 0

                            for (item in orderItems){
                                if (item.itemType == ItemType.Ticket.id){
                                    ticketCount += item.quantity
                                }
                            }

                            // Skips the insert when the order already has a charge, so the
                            // restored on-state adds no duplicate.
                            if (!containsCharge){
                                // A per-ticket charge is stored as one row whose quantity is the
                                // ticket count, so 5 tickets at price p add 5p to the subtotal.
                                // Otherwise the quantity is 1.
                                if (additionalCharge.perTicket){
                                    PatronDatabaseUtils().insertOrderItem(this, A1OrderItem(
                                        additionalCharge.code,
                                        additionalCharge.name,
                                        ticketCount,
                                        additionalCharge.price,
                                        0,
                                        currentOrder!!.orderID,
                                        ItemType.Charge.id
                                    ))
                                }else{
                                    PatronDatabaseUtils().insertOrderItem(this, A1OrderItem(
                                        additionalCharge.code,
                                        additionalCharge.name,
                                        1,
                                        additionalCharge.price,
                                        0,
                                        currentOrder!!.orderID,
                                        ItemType.Charge.id
                                    ))
                                }

                            }

                        }else{ //charge switch is off
                            // Removes the row by order id and charge code.
                            PatronDatabaseUtils().deleteOrderItem(this,
                                currentOrder!!.orderID,
                                additionalCharge.code)

                            containsCharge = false
                        }
                        additionalCharge.chosen = isChecked
                        // Refreshes the totals after every toggle, in both directions.
                        setupSummaryInfo(mainBackground)

                    }

                    // A switch only fires its listener when its state changes. With a charge
                    // already present, false→true fires it: nothing is inserted, chosen becomes
                    // true, and the summary is refreshed. With no charge, the state stays false
                    // and nothing fires.
                    chargeSelected.isChecked = containsCharge

                    // Toggles the summary list and its separator, with the header arrow showing
                    // which state is active.
                    ticketsSummaryHeader.setOnClickListener{

                        if (rcyCardSummary.visibility == View.GONE){


                            rcyTopSeparator.visibility = View.VISIBLE
                            rcyCardSummary.visibility = View.VISIBLE

                            //Hide event synopsis if not already hidden
                            if (eventSynopsisHolder.visibility == View.VISIBLE){
                                // Collapses the synopsis through the header's own click handler,
                                // so the synopsis and the summary are not both open.
                                headerView.performClick()
                            }


                            // Turns the arrow to point the other way while the list is open.
                            ticketsSummayHeaderImageView.rotation = 180F

                        }else{ //rcyCardSummary.visibility == view.VISIBLE
                            rcyCardSummary.visibility = View.GONE
                            rcyTopSeparator.visibility = View.GONE

                            if (ticketsSummayHeaderImageView.rotation > 0F){
                                ticketsSummayHeaderImageView.rotation = 0F
                            }
                        }

                    }

                    // Fills the subtotal once on load, before any toggle.
                    setupSummaryInfo(mainBackground)
                }
            }




        }else{
            //Reload the application
            Log.e("EVENTERROR", "Reloading application")

            val i = Intent(this, InitialLoadingActivity::class.java)
            // Clearing the task removes this page and the pages behind it, so Back cannot return
            // to a page whose selections are missing.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }



    }

    /**
     * Rereads the order's items on the disk thread, sums price and points, and then shows the
     * results and a fresh adapter on the main thread.
     */
    private fun setupSummaryInfo(mainBackground: Int) {

        var totalPrice = 0.0
        var chargeTotal = 0.0
        var totalPoints = 0

        AppExecutors.getInstance().diskIO().execute {
            // Replaces the shared orderItems with the stored rows, so the inserts and deletes made
            // by the switch are included.
            orderItems = currentOrder?.let { PatronDatabaseUtils().getOrderItems(this, it.orderID) } as ArrayList<A1OrderItem>

            for (item in orderItems){

                if (item.itemType == ItemType.Charge.id){
                    chargeTotal += ( item.price * item.quantity )
                }
                // Every item type counts toward the totals. For example, two tickets at 8.5 with
                // 10 points each plus a charge of quantity 2 at 1.0 with 0 points give a price of
                // 19.0 and 20 points.
                totalPoints += ( item.quantity * item.points )
                totalPrice += (item.price * item.quantity)

            }

            AppExecutors.getInstance().mainThread().execute {
                subtotalPriceText.text = chosenCinema?.let { A1StringUtils().priceToCurrency(totalPrice, it) }
                subtotalPointsText.text = String.format(Locale.getDefault(),"%d %s", totalPoints,"points")


                // The points line is shown only when the order earns a positive number of points.
                if (totalPoints <= 0){
                    subtotalPointsText.visibility = View.GONE
                }else{
                    subtotalPointsText.visibility = View.VISIBLE
                }

                // Without a chosen cinema the adapter is null, which leaves the summary list
                // empty.
                cardSummaryAdapter = chosenCinema?.let {
                    CardSummaryAdapter(
                        this,
                        it,
                        mainBackground,
                        orderItems
                    )
                }
                rcyCardSummary.adapter = cardSummaryAdapter
            }
        }

    }

    /**
     * Each check is tried in order and the first match wins: concessions, then terms, then gift
     * cards, and otherwise the checkout review.
     */
    private fun continueBooking(){

        if (chosenCinema?.bookingConcessionsAvailable == true){
            //Move to concessions
            selectItem(A1MenuItems().bookingConcessions)
        }else{
            if (showTerms){
                //Show Terms
                selectItem(A1MenuItems().terms)
            }else{
                if (chosenCircuit?.giftCards == true){
                    //Purchase gift cards and vouchers
                    selectItem(A1MenuItems().giftCardsAndVouchers)
                }else{
                    //Move to basket
                    selectItem(A1MenuItems().checkoutReview)
                }
            }
        }
    }


}
