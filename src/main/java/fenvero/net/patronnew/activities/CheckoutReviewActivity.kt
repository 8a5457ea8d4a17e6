/*
 * Builds the checkout review screen, which shows the order grouped by kind with a price and points
 * subtotal. onCreate first checks that an event and performance are chosen; if not, it restarts
 * the app at the loading screen. Otherwise it sorts the order items, sets up the toolbar, progress
 * bar, colours, bottom card and localized headings, and then calls loadViews. loadViews splits the
 * items into four lists, fills one RecyclerView per non-empty list and writes the totals. The
 * colour stored in secondaryBackground by onCreate must be set before loadViews reads it.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1adapters.CheckoutReviewAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1utils.A1DateUtils
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_checkoutreview.*

import java.util.ArrayList
import java.util.Locale

class CheckoutReviewActivity : A1Activity()
{
    /**
     * Colour for the review card and the hidden panel. It keeps its default of 0 until onCreate
     * sets it, so loadViews must run after that assignment.
     */
    private var secondaryBackground = 0

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_checkoutreview)

        // Without both choices the screen has nothing to show, so the else branch sends the user
        // back to the start of the app.
        if(chosenEventInitialized() && chosenPerformanceInitialized())
        {

            if(orderItems.size > 1)
            {
                // This sorts in place by the numeric type id, so items of one type end up next to
                // each other. Kotlin's sortBy is stable, so items of the same type keep their
                // order.
                orderItems.sortBy{ it.itemType }
            }

            strings["app_reviewyourorder"]?.let { loadToolBar(it, ContextCompat.getDrawable(this, A1Utils().getPageNumberDrawable(this, chosenCircuit!!, chosenCinema!!, chosenPerformance, showTerms))) }

            A1Utils().setupProgressView(
                this,
                progressBar,
                chosenCircuit!!,
                chosenCinema!!,
                chosenPerformance,
                showTerms
            )

            // Two colours are derived one after the other. The main background comes from the
            // primary colour and the two background candidates. The secondary background is then
            // derived from that result with the same two candidates, so the card stands apart from
            // the page behind it.
            var background = A1Utils().getSuggestedColor(
                ContextCompat.getColor(this, R.color.primary),
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo)
            )

            secondaryBackground = A1Utils().getSuggestedColor(
                background,
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo)
            )
            findViewById<ConstraintLayout>(R.id.checkoutBackground).setBackgroundColor(background)
            findViewById<ConstraintLayout>(R.id.hiddenView).setBackgroundColor(secondaryBackground)

            A1Utils().setupCardBackground(this, reviewCard, secondaryBackground, chosenCircuit)

            // The first callback moves on to the checkout details menu item. The second callback
            // cancels the booking.
            A1Utils().setupBottomCardView(this, bottomCardView, background, { selectItem(A1MenuItems().checkoutDetails) }, { cancelBooking() }, chosenCircuit!!, true, strings)

            A1Utils().setupPerformanceHeader(this, layoutHolder, headerView, chosenEvent, chosenPerformance, background, chosenCinema!!, scrollerLayout, currentOrder, true, null, null, chosenCircuit!!, strings)

            // Text colour is picked as black or white against the secondary background, the same
            // way the labels are coloured in loadViews.
            titleText.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black),ContextCompat.getColor(this, R.color.white)))
            titleText.text = strings["app_summary"]

            confirmSelectionBtn.text = strings["app_confirmorder"]

            performanceHeader.text = strings["app_when"]

            dateLbl.text = strings["app_date"]

            timeLbl.text = strings["app_time"]

            ticketsHeader.text = strings["app_tickets"]

            seatingHeader.text = strings["app_seating"]

            seatLbl.text = strings["app_seats"]

            treatsHeader.text = strings["app_treats"]

            gcHeader.text = strings["app_giftcardsvouchers"]

            acHeader.text = strings["app_additionalcharges"]

            // This runs last so that secondaryBackground and the localized headings are already in
            // place.
            loadViews()

        }
        else
        {
            Log.e("EVENTERROR", "Reloading application")
            val i = Intent(this, InitialLoadingActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes every activity in the current task, this
            // one included, so Back cannot return to this broken state.
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
        }

    }

    /**
     * Fills the grouped sections and the subtotals from orderItems, then removes the loading view
     * once everything is populated.
     */
    private fun loadViews()
    {
        val ticketList = ArrayList<A1OrderItem>()
        val additionalList = ArrayList<A1OrderItem>()
        val treatsList = ArrayList<A1OrderItem>()
        val giftCardList = ArrayList<A1OrderItem>()

        var totalPrice = 0.0
        var totalPoints = 0

        for (item in orderItems)
        {
            // Booking fees are listed together with tickets. An item whose type matches none of
            // the four checks appears in no section, but it still counts toward the totals below.
            if(item.itemType == ItemType.Ticket.id || item.itemType == ItemType.BookingFee.id)
            {
                ticketList.add(item)
            }

            if(item.itemType == ItemType.Charge.id)
            {
                additionalList.add(item)
            }

            if(item.itemType == ItemType.StockItem.id)
            {
                treatsList.add(item)
            }

            if(item.itemType == ItemType.GiftCard.id)
            {
                giftCardList.add(item)
            }

            // Every item counts toward the totals, whatever its section. For example, two tickets
            // at 8.5 each plus one treat at 4.0 give a totalPrice of 21.0.
            totalPrice += item.price * item.quantity
            totalPoints += item.quantity * item.points
        }

        performanceHeader.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black),ContextCompat.getColor(this, R.color.white)))

        dateLbl.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black),ContextCompat.getColor(this, R.color.white)))
        dateTextLbl.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black),ContextCompat.getColor(this, R.color.white)))
        timeLbl.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black),ContextCompat.getColor(this, R.color.white)))
        timeTextLbl.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black),ContextCompat.getColor(this, R.color.white)))

        dateTextLbl.text = A1DateUtils().fullDateIncDay(chosenPerformance.date)

        timeTextLbl.text = chosenPerformance.time

        // This method only ever sets a section holder to visible. An empty section keeps whatever
        // visibility the layout gives it.
        if(ticketList.size > 0)
        {
            ticketHolder.visibility = View.VISIBLE

            ticketDivider.setBackgroundColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.backgroundOne), ContextCompat.getColor(this, R.color.backgroundTwo)))

            ticketsHeader.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black),ContextCompat.getColor(this, R.color.white)))

            rcyTickets.layoutManager = LinearLayoutManager(this)
            // If chosenCinema is null, the adapter is null and the list shows no rows. The same
            // holds for each section below.
            rcyTickets.adapter = chosenCinema?.let { CheckoutReviewAdapter(this, ticketList, it, secondaryBackground, strings) }
        }

        // Seating is shown only for reserved performances. The seat text is null when there is no
        // current order.
        if(chosenPerformance.reserved)
        {
            seatingHolder.visibility = View.VISIBLE
            seatingDivider.setBackgroundColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.backgroundOne), ContextCompat.getColor(this, R.color.backgroundTwo)))

            seatingHeader.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black),ContextCompat.getColor(this, R.color.white)))
            seatLbl.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black),ContextCompat.getColor(this, R.color.white)))
            seatTextLbl.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black),ContextCompat.getColor(this, R.color.white)))

            seatTextLbl.text = currentOrder?.seats
        }

        if(additionalList.size > 0)
        {
            additionalChargesHolder.visibility = View.VISIBLE

            acDivider.setBackgroundColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.backgroundOne), ContextCompat.getColor(this, R.color.backgroundTwo)))

            acHeader.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black),ContextCompat.getColor(this, R.color.white)))

            rcyAdditionalCharges.layoutManager = LinearLayoutManager(this)
            rcyAdditionalCharges.adapter = chosenCinema?.let { CheckoutReviewAdapter(this, additionalList, it, secondaryBackground, strings) }
        }

        if(treatsList.size > 0)
        {
            treatsHolder.visibility = View.VISIBLE
            treatsDivider.setBackgroundColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.backgroundOne), ContextCompat.getColor(this, R.color.backgroundTwo)))

            treatsHeader.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black),ContextCompat.getColor(this, R.color.white)))
            rcyTreats.layoutManager = LinearLayoutManager(this)
            rcyTreats.adapter = chosenCinema?.let { CheckoutReviewAdapter(this, treatsList, it, secondaryBackground, strings) }
        }

        if(giftCardList.size > 0)
        {
            giftCardHolder.visibility = View.VISIBLE
            gcDivider.setBackgroundColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.backgroundOne), ContextCompat.getColor(this, R.color.backgroundTwo)))
            gcHeader.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black),ContextCompat.getColor(this, R.color.white)))
            rcyGiftCards.layoutManager = LinearLayoutManager(this)
            rcyGiftCards.adapter = chosenCinema?.let { CheckoutReviewAdapter(this, giftCardList, it, secondaryBackground, strings) }
        }

        // The price is formatted for the chosen cinema. The text is null if no cinema is set.
        subtotalPriceText.text = chosenCinema?.let {A1StringUtils().priceToCurrency(totalPrice, it)}
        // The word "points" is a fixed literal and is not localized. For example, three items
        // worth 50 points each give "150 points".
        subtotalPointsText.text = String.format(Locale.getDefault(), "%d %s", totalPoints, "points")

        // A zero or negative total hides the points line, so orders that earn no points show only
        // the price.
        if(totalPoints <= 0)
        {
            subtotalPointsText.visibility = View.GONE
        }
        else
        {
            subtotalPointsText.visibility = View.VISIBLE
        }

        // This is called only after every section and total has been filled, so the loading view
        // is not removed while the screen is still incomplete.
        removeLoadingView()
    }
}
