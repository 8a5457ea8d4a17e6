/*
 * Runs the ticket-selection step of a booking for the chosen event and performance: it lists the
 * allowed ticket types grouped under headers, builds order lines as the user adds tickets, and
 * shows a running subtotal. onCreate styles the screen and wires its buttons. Each onResume
 * reloads ticket types and loyalty cards on a disk thread, deletes the stored ticket and
 * booking-fee rows of the current order, then binds fresh adapters on the main thread. A tap to
 * add goes through the limit checks in the adapter callback, then to runTicketChecks, which may
 * ask for a voucher or loyalty validation before addTicketToOrder changes orderItems.
 * updateOrderTotal then redraws the summary and totals from orderItems.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1adapters.CardSummaryAdapter
import fenvero.net.patronnew.a1adapters.SeatTypeAdapter
import fenvero.net.patronnew.a1adapters.SeatTypeViewHolder
import fenvero.net.patronnew.a1adapters.TicketTypeAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1Button
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1LoyaltyCard
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1strings.A1ArgStrings
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1RequestUtils
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale
import kotlin.math.ceil

class BuyTicketsActivity : A1Activity() {
    /**
     * A sorted copy of orderItems for the summary list. CardSummaryAdapter holds this very
     * instance, so it is cleared and refilled in place, never reassigned.
     */
    private val summaryOrderItems = ArrayList<A1OrderItem>()
    internal var loyaltyCards = ArrayList<A1LoyaltyCard>()
    private var ticketTypes = ArrayList<ArrayList<A1TicketType>>()
    internal var tTypes = ArrayList<A1TicketType>()
    private var seatTypeHeaders = ArrayList<String>()
    /**
     * Inner positions of ticket rows that have had a ticket added. They are passed to the inner
     * TicketTypeAdapter on each total update and cleared once the order is empty.
     */
    internal val positions = ArrayList<Int>()
    private var cardSummaryAdapter: CardSummaryAdapter? = null
    private var adapter: SeatTypeAdapter? = null
    internal var seatTypeViewHolder: SeatTypeViewHolder? = null

    /**
     * Both colours are computed in onCreate and later passed to the adapters built in onResume, so
     * onCreate must have set them first.
     */
    private var mainBackground = 0
    private var secondaryBackground = 0

    interface CodeValidation {
        fun onCodeValidated(handle: Int)
        fun onCodeNotValidated(error: String)
    }

    /**
     * Callbacks from SeatTypeAdapter. The object built in onResume implements them, checking
     * limits itself and handing the rest to AdjustTicketQtyListener.
     */
    interface AdjustTicketQty {
        fun onAddTicketQty(ticketType: A1TicketType, outerViewHolder: SeatTypeViewHolder, innerPosition: Int)
        fun onMinusTicketQty(ticketType: A1TicketType, outerViewHolder: SeatTypeViewHolder, innerPosition: Int)
        fun onAdditionalInfoTapped(infoHeader: String, infoText: String)
        fun onMaxTicketsReached()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_buytickets)
        // Without a chosen event and performance nothing can be shown, so the else branch restarts
        // the app at InitialLoadingActivity.
        if (chosenEventInitialized() && chosenPerformanceInitialized()) {
            if(currentOrder == null){
                currentOrder = A1Order()
            }

            // The page colour is picked from the two background colours against the primary
            // colour, and the card colour is then picked against the page colour, so the two
            // contrast with each other.
            mainBackground = A1Utils().getSuggestedColor(
                ContextCompat.getColor(this, R.color.primary),
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo)
            )

            secondaryBackground = A1Utils().getSuggestedColor(
                mainBackground,
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo)
            )

            findViewById<ConstraintLayout>(R.id.buyTicketLayout).setBackgroundColor(mainBackground)
            findViewById<ConstraintLayout>(R.id.hiddenView).setBackgroundColor(secondaryBackground)
            // The label colour is black or white, whichever getSuggestedColor picks against the
            // card background.
            findViewById<A1StandardTextView>(R.id.ticketLbl).setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white)))

            findViewById<A1Button>(R.id.termsBtn).setOnClickListener{
                showTermsInfo()
            }


            A1Utils().setupCardBackground(this, findViewById<CardView>(R.id.ticketCard), secondaryBackground, chosenCircuit)

            strings["app_selectyourtickets"]?.let {
                // The page-number drawable is resolved from circuit, cinema, performance and
                // showTerms, the same inputs that setupProgressView gets below.
                val headerDrawable = ContextCompat.getDrawable(this, A1Utils().getPageNumberDrawable(this, chosenCircuit!!, chosenCinema!!, chosenPerformance,showTerms))
                loadToolBar(it, headerDrawable)
            }

            A1Utils().setupProgressView(this, findViewById<ConstraintLayout>(R.id.progressBar), chosenCircuit!!, chosenCinema!!, chosenPerformance,showTerms)
            A1Utils().drawFillButton(this, findViewById<A1Button>(R.id.termsBtn), true, chosenCircuit)

            // Tie the order to this performance before any order line is created.
            currentOrder?.performanceID = chosenPerformance.performanceCode

            findViewById<A1Button>(R.id.termsBtn).text = strings["app_terms"]
            findViewById<A1StandardTextView>(R.id.ticketLbl).text = strings["app_tickets"]

            A1Utils().setupPerformanceHeader(this, findViewById<ConstraintLayout>(R.id.layoutHolder), findViewById(R.id.headerView), chosenEvent, chosenPerformance, mainBackground, chosenCinema!!,
                findViewById<LinearLayout>(R.id.scrollerLayout),currentOrder, false, findViewById<ConstraintLayout>(R.id.ticketsSummaryHeader), findViewById<RecyclerView>(R.id.rcyCardSummary),chosenCircuit!!, strings)

            // The first callback runs for continue. It reserves only when the order has at least
            // one line; the second callback cancels the booking.
            A1Utils().setupBottomCardView(this, findViewById<CardView>(R.id.bottomCardView), mainBackground, {
                if (orderItems.count() > 0) {
                    strings["app_reservingseats"]?.let { showLoadingView(it) }

                    // The seat code comes from the ticket type last added through
                    // addTicketToOrder, so it is non-null whenever orderItems has lines.
                    val seatCode = selectedTicketType!!.seatCode
                    reserveTickets(seatCode, currentOrder!!, orderItems, this)
                }
            }, {
                cancelBooking()
            }, chosenCircuit!!, false, strings)

            // INVISIBLE rather than GONE keeps the space of the button in the layout when the
            // circuit has no terms text.
            if(chosenCircuit!!.termsCopy == "")
                findViewById<A1Button>(R.id.termsBtn).visibility = View.INVISIBLE

            // The summary opens only when it is hidden and the order has lines. Any other tap,
            // including one made while the order is empty, hides it and turns the arrow back to 0
            // degrees.
            findViewById<ConstraintLayout>(R.id.ticketsSummaryHeader).setOnClickListener {
                if (findViewById<RecyclerView>(R.id.rcyCardSummary).visibility == View.GONE && orderItems.size > 0) {

                    findViewById<ConstraintLayout>(R.id.rcyTopSeparator).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rcyCardSummary).visibility = View.VISIBLE
                    // An open event synopsis is closed by clicking the header view, so the two
                    // panels are not open at the same time.
                    if (findViewById<ConstraintLayout>(R.id.eventSynopsisHolder).visibility == View.VISIBLE) {
                        findViewById<View>(R.id.headerView).performClick()
                    }
                    findViewById<ImageView>(R.id.ticketsSummayHeaderImageView).setRotation(180f)
                } else {

                    findViewById<RecyclerView>(R.id.rcyCardSummary).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.rcyTopSeparator).visibility = View.GONE

                    if (findViewById<ImageView>(R.id.ticketsSummayHeaderImageView).rotation > 0) {
                        findViewById<ImageView>(R.id.ticketsSummayHeaderImageView).setRotation(0f)
                    }
                }
            }

            // Each layout change posts a new height adjustment 50 ms later, after the new sizes
            // have settled.
            findViewById<ConstraintLayout>(R.id.layoutHolder).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                Handler().postDelayed({
                    A1Utils().adjustScrollViewHeight(
                        findViewById<ConstraintLayout>(R.id.layoutHolder),
                        findViewById<LinearLayout>(R.id.scrollerLayout)
                    )
                }, 50)
            }
            // Fills the subtotal fields from whatever orderItems holds at this point.
            updateOrderTotal()
        } else {
            Log.e("EVENTERROR", "Reloading application")
            val i = Intent(this, InitialLoadingActivity::class.java)
            // CLEAR_TASK with NEW_TASK drops every activity in the current task, so the reload
            // starts from an empty back stack.
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
        }

    }

    override fun onResume() {
        super.onResume()
        if (chosenEventInitialized() && chosenPerformanceInitialized()) {
            var tempHeader = ""
            // onResume runs on every return to the screen, so both lists start new and empty before
            // the background rebuild, to avoid duplicate groups. The lists of the adapter still
            // bound stay as they are until the new adapter replaces it.
            ticketTypes = ArrayList()
            seatTypeHeaders = ArrayList()
            // Database reads and deletes run on the disk executor. All view work is handed back to
            // the main thread at the end of this block.
            AppExecutors.getInstance().diskIO().execute {
                loyaltyCards = PatronDatabaseUtils().getLoyaltyCards(this)
                // The performance stores its allowed ticket type codes as one comma-separated
                // string.
                tTypes = PatronDatabaseUtils().getTicketTypesByCodes(this, chosenPerformance.ticketTypes.split(","))

                // Custom sorting is decided by the last ticket type in the list
                var customSort = false
                var currentPosition = 0
                tTypes.forEach{tt ->
                    customSort = tt.customSortTitle != "" && tt.customSortPriority > 0
                }

                var tmpTypes = ArrayList<A1TicketType>()

                // Sorting by priority or by seat code puts each group's members next to each
                // other, which the grouping loop below relies on, since it opens a new group on
                // each change of key.
                if(customSort && tTypes.size > 1)
                    tTypes.sortWith(compareBy { it.customSortPriority })
                else if(tTypes.size > 1)
                    tTypes.sortWith(compareBy { it.seatCode })

                // Group the ticket types under a header each, sorted by name within a group
                for (i in 1..tTypes.size) {
                    val a1TicketType = tTypes[i - 1]
                    if (customSort) {
                        val sortPosition =a1TicketType.customSortPriority
                        if (sortPosition != currentPosition) {
                            seatTypeHeaders.add(a1TicketType.customSortTitle)
                            if(tmpTypes.size > 0) {
                                if(tmpTypes.size > 1)
                                    tmpTypes.sortWith(compareBy { t -> t.name})
                                ticketTypes.add(tmpTypes)
                                tmpTypes = ArrayList<A1TicketType>()
                            }
                            currentPosition = sortPosition
                        }
                        tmpTypes.add(a1TicketType)
                    } else {
                        // Example of grouping: after sorting by seat code, the types (S, Child),
                        // (S, Adult) and (V, Adult) give two headers and the groups [Adult, Child]
                        // and [Adult]. The first group is closed when V first appears; the last
                        // one is closed at i == size.
                        val ticketHeader = a1TicketType.seatCode
                        if (ticketHeader != tempHeader) {
                            seatTypeHeaders.add(a1TicketType.seatDescription)
                            if(tmpTypes.size > 0) {
                                if(tmpTypes.size > 1)
                                    tmpTypes.sortWith(compareBy { t -> t.name})
                                ticketTypes.add(tmpTypes)
                                tmpTypes = ArrayList<A1TicketType>()
                            }
                            tempHeader = ticketHeader
                        }
                        tmpTypes.add(a1TicketType)
                    }
                    // The last group has no following key change to close it, so it is sorted and
                    // added here.
                    if(i == tTypes.size) {
                        if(tmpTypes.size > 1)
                            tmpTypes.sortWith(compareBy { t -> t.name})
                        ticketTypes.add(tmpTypes)
                    }
                }

                // Stored ticket and booking-fee rows of this order are deleted on every resume, so
                // the stored order holds no ticket lines until new ones are saved.
                currentOrder?.let {
                    val orderID = it.orderID
                    PatronDatabaseUtils().deleteOrderItems(this, orderID, ItemType.Ticket.id)
                    PatronDatabaseUtils().deleteOrderItems(this, orderID, ItemType.BookingFee.id)
                }

                // Adapters are created here, after the lists are filled, so they get the finished
                // groups and headers.
                AppExecutors.getInstance().mainThread().execute {
                    findViewById<RecyclerView>(R.id.rcyCardSummary).layoutManager = LinearLayoutManager(this)
                    cardSummaryAdapter = CardSummaryAdapter(this, chosenCinema!!, mainBackground, summaryOrderItems)
                    findViewById<RecyclerView>(R.id.rcyCardSummary).adapter = cardSummaryAdapter

                    findViewById<RecyclerView>(R.id.seatTypeList).layoutManager = LinearLayoutManager(this)
                    // SeatTypeAdapter gets the same list instances as ticketTypes, seatTypeHeaders
                    // and orderItems, so changes to orderItems show up after a notify.
                    adapter = SeatTypeAdapter(this, object: AdjustTicketQty {
                        override fun onMaxTicketsReached() {
                            strings["app_toomanytickets"]?.let{showToast(it)}
                        }

                        override fun onAddTicketQty(ticketType: A1TicketType, outerViewHolder: SeatTypeViewHolder, innerPosition: Int) {
                            // The latest outer holder and inner row are kept so that
                            // updateOrderTotal can refresh that row's inner adapter.
                            seatTypeViewHolder = outerViewHolder
                            if (!positions.contains(innerPosition))
                                positions.add(innerPosition)

                            // A maxOrderQty of 0 means no per-type limit. Otherwise an existing
                            // line that has already reached the limit blocks the add with a toast.
                            if(ticketType.maxOrderQty > 0){
                                val matchingTickets = orderItems.find { oi -> oi.itemCode == ticketType.ticketTypeCode }
                                if(matchingTickets != null && matchingTickets.quantity >= ticketType.maxOrderQty){
                                    strings["app_toomanytickets"]?.let{showToast(it)}
                                    return
                                }
                            }

                            // Adding is refused when the tickets in the order plus this type's
                            // minQty would exceed the performance maximum.
                            if (orderItems.filter { it.itemType == ItemType.Ticket.id }.sumOf { it.quantity } + ticketType.minQty > chosenPerformance.maxTickets) {
                                val tooManyTickets = String.format(
                                    Locale.getDefault(),
                                    "%s %d %s",
                                    strings["app_cannot_purchase_more_than"],
                                    chosenPerformance.maxTickets,
                                    strings["app_tickets"]
                                )
                                showErrorDialog(
                                    tooManyTickets,
                                    strings["app_informationtext"] ?: "",
                                    TicketValidationErrorDismissListener(),
                                    "",
                                    strings["app_ok"] ?: ""
                                )
                                return
                            }

                            // The add goes on only after both limit checks have passed.
                            AdjustTicketQtyListener(this@BuyTicketsActivity).onAddTicketQty(ticketType, outerViewHolder, innerPosition)
                        }

                        override fun onMinusTicketQty(ticketType: A1TicketType, outerViewHolder: SeatTypeViewHolder, innerPosition: Int) =
                            AdjustTicketQtyListener(this@BuyTicketsActivity).onMinusTicketQty(ticketType, outerViewHolder, innerPosition)

                        override fun onAdditionalInfoTapped(infoHeader: String, infoText: String) {
                            showErrorDialog(
                                infoText,
                                infoHeader,
                                TicketValidationErrorDismissListener(),
                                "",
                                strings["app_ok"] ?: ""
                            )
                        }
                    }, chosenPerformance, chosenCinema!!, secondaryBackground, strings, ticketTypes, seatTypeHeaders, orderItems)

                    // With no item animator, rows refresh without change animations.
                    findViewById<RecyclerView>(R.id.seatTypeList).itemAnimator = null
                    updateOrderTotal()
                    updateRecyclerView()
                }
            }
        }
    }

    /**
     * Chooses a path from the ticket type. Types with a promo provider need a voucher code checked
     * by the server; types with scheme codes, account or points need a loyalty card checked; all
     * others are added straight to the order.
     */
    internal fun runTicketChecks(ticketType: A1TicketType, orderItems: ArrayList<A1OrderItem>) {
        if (ticketType.promoProvider.isNotEmpty()) {   //Perform validation
            // When any dialog label string is missing, the method returns and no dialog is shown.
            val validateLabel = strings["app_validate"] ?: return
            val cancelLabel = strings["app_cancel"] ?: return
            val validationString = String.format(Locale.getDefault(),
                "%s %s",
                ticketType.name, strings["app_validation"]?.lowercase(Locale.ROOT))

            // The entered code is sent as a voucher-validation request. On success
            // ConfirmTicketJsonCallback receives the ticket type, with both already-added flags
            // false.
            A1DialogUtils().showValidationDialog(this, validationString, validateLabel, cancelLabel,
                chosenCircuit!!, object : A1DialogUtils.ConfirmDialogInterface {
                override fun onConfirmTapped(alertDialog: AlertDialog, editText: EditText?) {
                    alertDialog.dismiss()
                    strings["app_validatingtickets"]?.let { showLoadingView(it) }
                    val voucherValidationRequestUtil = A1RequestUtils()
                    voucherValidationRequestUtil.setRequiredParams(this@BuyTicketsActivity, A1RequestStrings().getRequestURL(this@BuyTicketsActivity),
                            "", "", if(chosenCinema != null){chosenCinema!!.circuitCode} else {""})
                    voucherValidationRequestUtil.addParam(A1ArgStrings().argsFunction, A1RequestStrings().requestVoucherValidation)
                    voucherValidationRequestUtil.addParam(A1ArgStrings().argsSite, chosenCinema!!.code)
                    voucherValidationRequestUtil.addParam(A1ArgStrings().argsPerformance, chosenPerformance.performanceCode)
                    voucherValidationRequestUtil.addParam(A1ArgStrings().argsProvider, ticketType.promoProvider)
                    // When editText is null, the safe call and toString produce the text "null"
                    // rather than an empty code.
                    voucherValidationRequestUtil.addParam(A1ArgStrings().argsCode, editText?.text.toString())
                    voucherValidationRequestUtil.addParam("eventCode", chosenEvent.code)
                    voucherValidationRequestUtil.setOnRequestError(TicketValidationRequestError(this@BuyTicketsActivity))
                    voucherValidationRequestUtil.setOnRequestJSONComplete(ConfirmTicketJsonCallback(this@BuyTicketsActivity,
                        ticketType, false, false, editText))
                    voucherValidationRequestUtil.launchRequest()
                }

                override fun onCancelTapped(alertDialog: AlertDialog) {
                    alertDialog.dismiss()
                }
            }, strings)


        } else if (ticketType.schemeCodes.isNotEmpty() || ticketType.schemeAccount > 0 || ticketType.schemePoints > 0) {
            //Loyalty card
            val memberValidationLabel = strings["app_membervalidation"] ?: return
            val validateLabel = strings["app_validate"] ?: return
            val cancelLabel = strings["app_cancel"] ?: return

            // The flag passed with loyaltyCards.count() <= 0 tells the dialog whether any saved
            // cards exist.
            A1DialogUtils().showLoyaltyValidationDialog(this, memberValidationLabel, validateLabel,
                cancelLabel, chosenCircuit!!, loyaltyCards.count() <= 0,
                object : A1DialogUtils.LoyaltyValidationInterface {
                override fun onConfirmTapped(alertDialog: AlertDialog, validationParam: EditText,
                                             lastName: EditText, saveCardCheckBox: CheckBox, loyaltyCard: A1LoyaltyCard?) {
                    alertDialog.dismiss()

                    // A saved card skips the empty-field check. Manual entry needs both the
                    // validation value and the last name; otherwise an error dialog is shown and
                    // no request is sent.
                    if (loyaltyCard == null && (validationParam.text.length <= 0 || lastName.text.toString().length <= 0)) {
                        removeLoadingView()
                        strings["app_errorvalidatingloyaltytext"]?.let { text ->
                            strings["app_errorvalidatingloyalty"]?.let { title ->
                                showErrorDialog(text, title, ConfirmTapDialogDismisser(), "")
                            }
                        }
                        return
                    }

                    strings["app_checkingloyaltydetails"]?.let { showLoadingView(it) }

                    val loyaltyRequestUtil = A1RequestUtils()
                    loyaltyRequestUtil.setRequiredParams(this@BuyTicketsActivity,
                            A1RequestStrings().getRequestURL(this@BuyTicketsActivity), "", "", if(chosenCinema != null){chosenCinema!!.circuitCode}else{""})

                    loyaltyRequestUtil.addParam(A1ArgStrings().argsFunction, A1RequestStrings().requestLoyaltyValidation)
                    // A chosen saved card takes precedence over anything typed into the fields.
                    if (loyaltyCard != null) {
                        loyaltyRequestUtil.addParam("lastName", loyaltyCard.lastName)
                        loyaltyRequestUtil.addParam(A1ArgStrings().argsValidationParam, loyaltyCard.validationParam)
                    } else {
                        loyaltyRequestUtil.addParam("lastName", lastName.text.toString())
                        loyaltyRequestUtil.addParam(A1ArgStrings().argsValidationParam, validationParam.text.toString())
                    }
                    loyaltyRequestUtil.addParam(A1ArgStrings().argsSite, chosenCinema!!.code)

                    loyaltyRequestUtil.setOnRequestError(ConfirmTapErrorCallback(this@BuyTicketsActivity))
                    loyaltyRequestUtil.setOnRequestJSONComplete(ConfirmTapLoyaltyCallback(
                        this@BuyTicketsActivity, saveCardCheckBox, loyaltyCard, validationParam,
                            orderItems, ticketType, false, false
                    ))
                    loyaltyRequestUtil.launchRequest()
                }

                override fun onCancelTapped(alertDialog: AlertDialog) {
                    alertDialog.dismiss()
                }
            }, loyaltyCards, false, false, strings)
        } else {
            // Plain ticket types carry no handle, code or card: -1 and empty strings are the
            // default "none" values.
            addTicketToOrder(ticketType, false, false, -1, "", "")
        }
    }

    /**
     * An error code containing "1066" replaces the server message with the app_insufficientpoints
     * string. All errors share the same dismiss listener.
     */
    internal fun ticketValidationError(title: String, message: String, errorCode: String) {
        var errorMessage = message
        if (errorCode.contains("1066"))
            errorMessage = strings["app_insufficientpoints"].toString()
        showErrorDialog(errorMessage, title, TicketValidationErrorDismissListener(), errorCode)
    }

    /**
     * The already-added flags let callers skip creating a ticket or fee line again. A handle,
     * validation code or card number is appended comma-separated to the matching ticket line.
     * Booking-fee quantity grows with the tickets, bounded by bookingFeeCap.
     */
    internal fun addTicketToOrder(ticketType: A1TicketType, itemAlreadyAdded: Boolean,
                                  bookingFeeAlreadyAdded: Boolean, handle: Int = -1, validationCode: String = "",
                                  loyaltyCardNumber: String = "") {
        var added = itemAlreadyAdded
        var feeAdded = bookingFeeAlreadyAdded

        // tQty starts at the type's minimum. bookingFee is the per-ticket fee for this type, which
        // may depend on whether a loyalty card is used.
        var tQty = ticketType.minQty
        var bookingFee = chosenPerformance.bookingFee(loyaltyCardNumber.isNotEmpty(), ticketType, chosenEvent)
        val bookingFeeCap = chosenPerformance.bookingFeeCap

        if (orderItems.count() > 0) {
            for (item in orderItems) {
                if (item.itemCode == ticketType.ticketTypeCode) {
                    // The first add of a type takes minQty, and later adds take one each. With
                    // minQty 2 the line goes 2, 3, 4; a line below the minimum is raised by
                    // minQty.
                    tQty = if (item.quantity >= ticketType.minQty) 1 else ticketType.minQty
                    item.quantity = item.quantity + tQty

                    if (handle > -1) {
                        // Handles build a comma-separated list, one entry per validated add, for
                        // example "12" then "12,15".
                        item.validationHandles += if (item.validationHandles.isNotEmpty()) ",$handle" else "$handle"
                    }

                    if (validationCode.isNotEmpty()) {
                        item.validationCode += if (item.validationCode.isNotEmpty()) ",$validationCode" else validationCode
                    }

                    if (loyaltyCardNumber.isNotEmpty()) {
                        item.loyaltyCards += if (item.loyaltyCards.isNotEmpty()) ",$loyaltyCardNumber" else loyaltyCardNumber
                    }

                    added = true
                }

                // There is at most one booking-fee line. Its quantity grows by seatQty × tQty
                // while the fee total stays under bookingFeeCap, and a cap of 0.0 means no cap.
                // A step that would pass the cap adds only the whole units still under it.
                if (item.itemType == ItemType.BookingFee.id) {
                    // Example: with cap 5.0, unit price 1.5, quantity 2 and seatQty × tQty = 2,
                    // the new total would be 6.0 > 5.0, so the else branch adds only the remainder
                    // below.
                    if ((bookingFeeCap == 0.0 || item.price * item.quantity < bookingFeeCap)
                        && ticketType.price > 0 && bookingFee > 0) {

                        if(bookingFeeCap == 0.0 || item.price * (item.quantity + (ticketType.seatQty * tQty)) <= bookingFeeCap) {
                            item.quantity = item.quantity + (ticketType.seatQty * tQty)
                        }
                        else{
                            // Following that example: (5.0 − 3.0) / 1.5 = 1.333, rounded to 1.33,
                            // and toInt gives 1, so the quantity becomes 3 and the fee total 4.5.
                            val feeRemainder = A1Utils().round((bookingFeeCap - item.price * item.quantity) / item.price, 2).toInt()
                            if(feeRemainder >= 0)
                                item.quantity = item.quantity + feeRemainder
                        }

                        feeAdded = true
                    }

                    // With a cap of 0.0 this test holds for any fee line, so once a fee line
                    // exists a new one is never created.
                    if (item.price * item.quantity >= bookingFeeCap) {
                        feeAdded = true
                    }
                }
            }
        }

        // A fee line is created only when no existing one was grown or capped above, and only for
        // a priced ticket with a positive fee.
        if (bookingFee > 0 && !feeAdded && ticketType.price > 0) {
            // Example: seatQty 1, tQty 3 and a performance fee of 1.0 give 3.0. With a type fee of
            // 1.0, the loop subtracts down to 1.0, and ceil(1.0 / 1.0) gives qty 1.
            var totalRoundedBookingFee = A1Utils().round(ticketType.seatQty * tQty * chosenPerformance.bookingFee, 2)

            var qty: Int
            if (totalRoundedBookingFee > bookingFee) {
                do {
                    totalRoundedBookingFee = A1Utils().round(totalRoundedBookingFee - bookingFee, 2)
                } while (totalRoundedBookingFee > bookingFee)

                bookingFee = A1Utils().round(bookingFee, 2)
                totalRoundedBookingFee = A1Utils().round(totalRoundedBookingFee, 2)

                // A remainder below the fee still takes one unit.
                qty = ceil(totalRoundedBookingFee / bookingFee).toInt()
            } else {
                // Example: seatQty 2, tQty 1 and a performance fee of 0.5 give 1.0. This does not
                // exceed a type fee of 1.5, so qty is 2.
                qty = ticketType.seatQty * tQty
            }

            strings["app_bookingfee"]?.let {
                // The unit price is the type fee split over qty: in the seatQty 2 example, 1.5 / 2
                // = 0.75 per unit.
                val bookingFeeItem = A1OrderItem("bookingFee", it, qty, bookingFee / qty,
                    0, -1,
                    ItemType.BookingFee.id)
                orderItems.add(bookingFeeItem)
            }
        }

        // A ticket line is created only when no line with this ticket type code exists and the
        // caller has not already added it. It starts at minQty and carries the type's points and
        // seat code.
        if (!added) {
            val orderItem = A1OrderItem(
                ticketType.ticketTypeCode,
                ticketType.name,
                ticketType.minQty,
                ticketType.price,
                ticketType.schemePoints,
                -1,
                ItemType.Ticket.id
            )
            orderItem.seatCode = ticketType.seatCode

            if (handle > -1) {
                orderItem.validationHandles += if (orderItem.validationHandles.isNotEmpty()) ",$handle" else "$handle"
            }
            if (validationCode.isNotEmpty()) {
                orderItem.validationCode += if (orderItem.validationCode.isNotEmpty()) ",$validationCode" else validationCode
            }
            if (loyaltyCardNumber.isNotEmpty()) {
                orderItem.loyaltyCards += if (orderItem.loyaltyCards.isNotEmpty()) ",$loyaltyCardNumber" else loyaltyCardNumber
            }
            // Each new ticket line is linked to the current order, which onCreate has created if
            // it was missing.
            orderItem.orderParentID = currentOrder!!.orderID
            orderItems.add(orderItem)
        }
        // The reserve action in onCreate reads the seat code from this value.
        selectedTicketType = ticketType
    }

    /**
     * Runs on the main thread because it touches views. Price and points are summed as quantity ×
     * unit value over all order lines.
     */
    internal fun updateOrderTotal() {
        AppExecutors.getInstance().mainThread().execute {
            // Cleared in place, because the summary adapter keeps a reference to this list.
            summaryOrderItems.clear()

            var price = 0.0
            var points = 0
            for (orderItem in orderItems) {
                price += orderItem.quantity * orderItem.price
                points += orderItem.quantity * orderItem.points

                summaryOrderItems.add(orderItem)
            }

            if (summaryOrderItems.size > 1) {
                // Lines are ordered by their item type id, so ticket lines and fee lines are
                // grouped together.
                summaryOrderItems.sortWith(Comparator { t, t2 -> t.itemType.compareTo(t2.itemType)})
            }
            if (cardSummaryAdapter != null)
                cardSummaryAdapter!!.notifyDataSetChanged()

            // The holder is set by the first add, and its inner list adapter is cast to
            // TicketTypeAdapter to redraw the rows recorded in positions.
            if (seatTypeViewHolder != null) {
                (seatTypeViewHolder?.ticketList?.adapter as TicketTypeAdapter).updateItem(orderItems, positions)
            }

            findViewById<A1StandardTextView>(R.id.subtotalPriceText).text = if(chosenCinema != null) A1StringUtils().priceToCurrency(price, chosenCinema!!) else null
            findViewById<A1StandardTextView>(R.id.subtotalPointsText).text =
                String.format(Locale.getDefault(), "%d %s", points, "points")

            // The points line is shown only when the order earns a positive number of points.
            if (points <= 0) {
                findViewById<A1StandardTextView>(R.id.subtotalPointsText).visibility = View.GONE
            } else {
                findViewById<A1StandardTextView>(R.id.subtotalPointsText).visibility = View.VISIBLE
            }

            // An empty order clears the touched rows. The simulated header click then takes the
            // hide branch, because that branch is chosen whenever the order has no lines.
            if (orderItems.size <= 0) {
                positions.clear()
                findViewById<ConstraintLayout>(R.id.ticketsSummaryHeader).performClick()
            }
        }
    }

    /**
     * The booking fee is inserted into the terms text. With a terms link, OK closes the dialog and
     * the second button opens the link; without one, a single OK dialog is shown. Missing labels
     * or text mean no dialog is shown.
     */
    private fun showTermsInfo() {
        var termsCopy: String? = null
        if (chosenCircuit != null && chosenCircuit!!.termsCopy != null) {
            val feeString = if(chosenCinema != null){A1StringUtils().priceToCurrency(chosenPerformance.bookingFee, chosenCinema!!)} else {""}
            // #BOOKINGFEESTR# in the circuit's terms text becomes the performance booking fee in
            // the cinema's currency, or an empty string when there is no cinema.
            termsCopy = chosenCircuit!!.termsCopy.replace("#BOOKINGFEESTR#", feeString)
        }

        val okLabel = strings["app_ok"]
        val moreLabel = strings["app_moreinfo"]
        var hasTermsURL = false
        if (chosenCircuit != null && chosenCircuit!!.termsURL != null && chosenCircuit!!.termsURL.isNotEmpty()) {
            hasTermsURL = true
        }

        if (hasTermsURL) {
            if (okLabel != null && moreLabel != null && termsCopy != null) {
                showConfirmDialog(
                    termsCopy,
                    "",
                    okLabel,
                    moreLabel,
                    object : A1DialogUtils.ConfirmDialogInterface {
                        override fun onConfirmTapped(alertDialog: AlertDialog, editText: EditText?) {
                            alertDialog.dismiss()
                        }

                        override fun onCancelTapped(alertDialog: AlertDialog) {
                            alertDialog.dismiss()
                            // The second button of the confirm dialog (moreLabel) arrives as
                            // onCancelTapped, so that is where the terms link is opened.
                            launchInternalBrowser(chosenCircuit!!.termsURL)
                        }
                    }
                )
            }
        } else {
            if (okLabel != null && termsCopy != null) {
                showErrorDialog(
                    termsCopy,
                    "",
                    TermsInfoDismissListener(),
                    "",
                    okLabel
                )
            }
        }
    }

    /**
     * Rebinds the seat type list to the adapter built most recently in onResume, replacing any
     * earlier one.
     */
    private fun updateRecyclerView() {
        findViewById<RecyclerView>(R.id.seatTypeList).adapter = adapter
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Shows a short toast in this activity's context.
     */
    private fun showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

}
