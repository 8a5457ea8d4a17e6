/*
 * Shows the seat plan for the chosen performance and lets the user move the seats held on the
 * current order. onCreate requests the plan from the server. When it arrives, old stored plans and
 * seats are cleared, a new A1SeatPlan is built and stored, and generateSeatPlan loads the stored
 * seats and hands them to drawSeatPlan, which builds the views. A seat tap goes through
 * updateSelectedSeats, changeSeats and checkWheelchairStatus. From there it reaches swapSeats, in
 * free-select mode via performValidateSeatPlanRules first. A successful swap saves the new seat
 * IDs and redraws through generateSeatPlan. Work moves between the disk and main-thread executors,
 * and those hops share aSeatPlanSeatList, firstLoad, currentFreeSelectIndex and
 * freeSelectErrorMessage.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1adapters.CardSummaryAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1SeatPlan
import fenvero.net.patronnew.a1objects.A1SeatPlanSeat
import fenvero.net.patronnew.a1objects.A1SeatType
import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1strings.A1ArgStrings
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1RequestUtils
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabase
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.otaliastudios.zoom.ZoomLayout

import java.util.ArrayList
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * One screen of the booking flow; it reads the chosen circuit, cinema, event, performance and
 * order from the A1Activity base class.
 */
class SeatPlanActivity : A1Activity() {

    /**
     * Built in onCreate over orderItems; it stays null until then, so updateOrderTotal reaches it
     * with a safe call.
     */
    private var cardSummaryAdapter: CardSummaryAdapter? = null
    /**
     * Seats of the plan being viewed. generateSeatPlan fills it on the disk thread; drawSeatPlan
     * and checkWheelchairStatus read it. Every redraw and every wheelchair lookup uses whatever
     * list was last loaded here.
     */
    private var aSeatPlanSeatList = ArrayList<A1SeatPlanSeat>()
    /**
     * Assigned only in the seat-plan request's success callback, so reading it before the request
     * completes throws UninitializedPropertyAccessException.
     */
    lateinit var aSeatPlan: A1SeatPlan
    /**
     * Loaded just before the first generateSeatPlan call and bound to seatTypeSpinner only once,
     * on the first draw.
     */
    var seatTypeList = ArrayList<A1SeatType>()
    /**
     * True until the first drawSeatPlan run has bound the spinner adapters. Later redraws skip
     * that block, so the row spinner keeps the full row list from the first, unfiltered draw even
     * when a later draw is filtered to one row.
     */
    private var firstLoad = true
    /**
     * Derived from mainBackground in onCreate, so it must be computed after it; used for cards,
     * row headers, seats and the screen views.
     */
    private var secondaryBackgroundColor: Int = 0
    private var mainBackground = 0
    /**
     * Slot in the comma-separated seat ID list that the next free-select tap replaces. It advances
     * before use, so with 3 seats it goes 0→1, 1→2, 2→0: the first tap replaces the second seat,
     * not the first.
     */
    private var currentFreeSelectIndex = 0
    /**
     * Error code from the last free-select rule check; empty means the last check passed.
     * drawFreeSelectCard matches it by substring.
     */
    private var freeSelectErrorMessage = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seatplan)
        // Both chosen values must be set before any view setup; otherwise the else branch restarts
        // the app.
        if (chosenEventInitialized() && chosenPerformanceInitialized()) {
            // Stable ascending sort by itemType, done in place on the shared list that the summary
            // adapter later displays.
            if (orderItems.size > 1) {
                orderItems.sortBy { it.itemType }
            }
            // Uses the circuit's primary color with the two background colors as candidates;
            // secondaryBackgroundColor below is derived from this result, so the order of these
            // two assignments matters.
            mainBackground =
                A1Utils().getSuggestedColor(
                    ContextCompat.getColor(this, R.color.primary),
                    ContextCompat.getColor(this, R.color.backgroundOne),
                    ContextCompat.getColor(this, R.color.backgroundTwo)
                )

            secondaryBackgroundColor = A1Utils().getSuggestedColor(
                mainBackground,
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo)
            )
            // freeSelectErrorMessage is still empty here, so in free-select mode the card starts
            // with the "valid" message and tick; otherwise the card is hidden.
            drawFreeSelectCard()
            findViewById<ConstraintLayout>(R.id.seatPlanLayout).setBackgroundColor(mainBackground)
            findViewById<ConstraintLayout>(R.id.hiddenView)
                .setBackgroundColor(secondaryBackgroundColor)
            A1Utils().adjustScrollViewHeight(
                findViewById(R.id.layoutHolder),
                findViewById(R.id.scrollerLayout)
            )
            // The toolbar is loaded only when the title string exists. The page-number icon
            // depends on the circuit, cinema, performance and showTerms.
            strings["app_selectyourseats"]?.let {
                loadToolBar(
                    it, ContextCompat.getDrawable(
                        this@SeatPlanActivity,
                        A1Utils().getPageNumberDrawable(
                            this@SeatPlanActivity,
                            chosenCircuit!!,
                            chosenCinema!!,
                            chosenPerformance,
                            showTerms
                        )
                    )
                )
            }
            A1Utils().setupCardBackground(
                this,
                findViewById(R.id.seatPlanCard),
                secondaryBackgroundColor,
                chosenCircuit
            )
            A1Utils().setupProgressView(
                this,
                findViewById(R.id.progressBar),
                chosenCircuit!!,
                chosenCinema!!,
                chosenPerformance,
                showTerms
            )
            A1Utils().setupPerformanceHeader(
                this,
                findViewById(R.id.layoutHolder),
                findViewById(R.id.headerView),
                chosenEvent,
                chosenPerformance,
                mainBackground,
                chosenCinema!!,
                findViewById(R.id.scrollerLayout),
                currentOrder,
                false,
                findViewById(R.id.ticketsSummaryHeader),
                findViewById(R.id.rcyCardSummary),
                chosenCircuit!!,
                strings
            )
            findViewById<ImageView>(R.id.helpImage).setImageDrawable(
                A1Utils().recoloredDrawable(
                    ContextCompat.getDrawable(
                        this@SeatPlanActivity,
                        R.drawable.ic_mobile_icons_information
                    ),
                    A1Utils().getSuggestedColor(
                        secondaryBackgroundColor,
                        ContextCompat.getColor(this@SeatPlanActivity, R.color.black),
                        ContextCompat.getColor(this@SeatPlanActivity, R.color.white)
                    )
                )
            )
            findViewById<ImageView>(R.id.helpImage).setOnClickListener {
                A1DialogUtils().showSeatPlanLegend(
                    this@SeatPlanActivity,
                    secondaryBackgroundColor,
                    chosenCircuit!!,
                    strings
                )
            }

            // Synopsis and show info start hidden, and the header holder is made non-clickable so
            // taps on it do nothing on this screen.
            findViewById<ConstraintLayout>(R.id.eventSynopsisHolder).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.showInfoHolder).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layoutHolder).setOnClickListener(null)
            findViewById<ConstraintLayout>(R.id.layoutHolder).isClickable = false
            // Both filter spinners share one background, square-cornered when the circuit uses
            // straight corners.
            val spinnerBackground =
                if (chosenCircuit!!.straightCorners) R.drawable.spinner_background_straight else R.drawable.spinner_background
            findViewById<Spinner>(R.id.rowSpinner).setBackgroundResource(spinnerBackground)
            findViewById<Spinner>(R.id.seatTypeSpinner).setBackgroundResource(
                spinnerBackground
            )
            // The bottom card's primary action continues to charges and terms; the secondary
            // action cancels the booking.
            A1Utils().setupBottomCardView(
                this,
                findViewById(R.id.bottomCardView),
                mainBackground,
                View.OnClickListener { checkForChargesAndTerms() },
                View.OnClickListener { cancelBooking() },
                chosenCircuit!!,
                false,
                strings
            )
            // Toggles the tickets summary list. When opening it while the synopsis is visible, it
            // clicks the header so that the header's own handler runs. The arrow image is turned
            // 180° while the list is open and reset to 0 when it closes.
            findViewById<ConstraintLayout>(R.id.ticketsSummaryHeader).setOnClickListener {
                if (findViewById<RecyclerView>(R.id.rcyCardSummary).visibility == View.GONE) {
                    findViewById<ConstraintLayout>(R.id.rcyTopSeparator).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rcyCardSummary).visibility = View.VISIBLE
                    if (findViewById<ConstraintLayout>(R.id.eventSynopsisHolder).visibility == View.VISIBLE) {
                        findViewById<View>(R.id.headerView).performClick()
                    }
                    findViewById<ImageView>(R.id.ticketsSummayHeaderImageView).rotation = 180f
                } else {
                    findViewById<RecyclerView>(R.id.rcyCardSummary).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.rcyTopSeparator).visibility = View.GONE
                    if (findViewById<ImageView>(R.id.ticketsSummayHeaderImageView).rotation > 0) {
                        findViewById<ImageView>(R.id.ticketsSummayHeaderImageView).rotation = 0f
                    }
                }
            }
            // The row and seat-type filters appear only for cinemas that enable them.
            if (chosenCinema!!.showSeatPlanFilters) {
                findViewById<ConstraintLayout>(R.id.seatPlanFiltersContainer).visibility =
                    View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(R.id.seatPlanFiltersContainer).visibility = View.GONE
            }
            findViewById<RecyclerView>(R.id.rcyCardSummary).layoutManager =
                LinearLayoutManager(this@SeatPlanActivity)
            cardSummaryAdapter =
                CardSummaryAdapter(this@SeatPlanActivity, chosenCinema!!, mainBackground, orderItems)
            findViewById<RecyclerView>(R.id.rcyCardSummary).adapter = cardSummaryAdapter
            // Runs after the adapter is attached, so the notifyDataSetChanged inside it reaches
            // the list.
            updateOrderTotal(orderItems)
            strings["app_loadingseatplan"]?.let {
                showLoadingView(it)
            }
            // The circuit code falls back to an empty string when no cinema is chosen, although
            // the lines below already assume chosenCinema is not null.
            val request = A1RequestUtils()
            request.setRequiredParams(
                this,
                A1RequestStrings().getRequestURL(this),
                "",
                "",
                chosenCinema?.circuitCode ?: ""
            )
            request.addParam(A1ArgStrings().argsSite, chosenCinema!!.code)
            request.addParam(A1ArgStrings().argsSeatPlan, chosenPerformance.seatPlanCode)
            request.addParam(
                A1ArgStrings().argsFunction,
                A1RequestStrings().requestSeatPlan
            )
            // On failure, a dialog is shown only if both strings exist, and dismissing it leaves
            // for performance selection. The loading view is removed in either case.
            request.setOnRequestError(object : A1RequestUtils.RequestError {
                override fun onRequestError(error: String, errorCode: String) {
                    strings["app_seatswaperror"]?.let { message ->
                        strings["app_errorseatswaperrortitle"]?.let { title ->
                            showErrorDialog(
                                message,
                                title,
                                object :
                                    A1DialogUtils.DialogUtilsInterface {
                                    override fun dismissDialog(alertDialog: AlertDialog) {
                                        alertDialog.dismiss()
                                        returnToPerformanceSelection()
                                    }
                                },
                                errorCode
                            )
                        }
                    }
                    removeLoadingView()
                }
            })
            // The order of steps matters. Stored seats are cleared first, then the plan is built
            // on the main thread. Back on the disk thread, stored plans are replaced, the order's
            // seat text is rebuilt and saved, seat types are loaded, and only then is the plan
            // drawn.
            request.setOnRequestJSONComplete(object : A1RequestUtils.RequestJSONComplete {
                override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                    AppExecutors.getInstance().diskIO().execute {
                        PatronDatabase(this@SeatPlanActivity).seatPlanSeatDao()
                            .deleteAllSeatPlanSeats()
                        AppExecutors.getInstance().mainThread().execute {
                            // The performance's seat-plan code becomes the plan's code;
                            // generateSeatPlan later uses that code to look up the stored copy.
                            aSeatPlan =
                                A1SeatPlan(chosenPerformance.seatPlanCode, jsonRoot, this@SeatPlanActivity, chosenPerformance)
                            // Set before the plan is stored, so the stored copy carries the
                            // computed seat size.
                            aSeatPlan.seatSize = A1Utils().calculateMinimumSeatSize(
                                this@SeatPlanActivity,
                                aSeatPlan
                            )
                            AppExecutors.getInstance().diskIO().execute {
                                PatronDatabase(this@SeatPlanActivity).seatPlanDao()
                                    .deleteAllSeatPlans()
                                PatronDatabaseUtils().insertSeatPlan(
                                    this@SeatPlanActivity,
                                    aSeatPlan
                                )
                                A1Utils().createSeatString(
                                    this@SeatPlanActivity,
                                    chosenPerformance,
                                    currentOrder!!,
                                    chosenCircuit!!,
                                    strings,
                                    false,
                                    object : A1Utils.SeatStringInterface {
                                        override fun onSeatStringCreated(seatString: String) {
                                            // Saves the rebuilt seat text on the order before
                                            // drawing, so drawSeatPlan can show it next to the
                                            // hall name.
                                            currentOrder!!.seats = seatString
                                            PatronDatabaseUtils().updateOrder(
                                                currentOrder!!,
                                                this@SeatPlanActivity
                                            )
                                            // Must be filled before generateSeatPlan, because the
                                            // seat-type spinner adapter is built from this list on
                                            // the first draw.
                                            seatTypeList =
                                                PatronDatabaseUtils().getSeatTypesByPerformance(
                                                    this@SeatPlanActivity,
                                                    chosenPerformance
                                                ) as ArrayList<A1SeatType>
                                            generateSeatPlan(
                                                this@SeatPlanActivity,
                                                aSeatPlan
                                            )
                                        }
                                    })
                            }
                        }
                    }
                }
            })
            request.launchRequest()
        } else {
            // Without a chosen event and performance the screen cannot work, so the app restarts
            // at the loading activity in a fresh task.
            Log.e("EVENTERROR", "Reloading application")
            val intent =
                Intent(this@SeatPlanActivity, InitialLoadingActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * Always posts to the main thread, so generateSeatPlan may call it from any thread. In
     * free-select mode it shows the result of the last rule check. Codes are matched by substring:
     * "1060" gives the sofa message, "1061" contiguous, "1062" orphan, and anything else the
     * generic error. An empty code gives the valid message and tick. For other cinemas the card is
     * hidden.
     */
    private fun drawFreeSelectCard() {
        AppExecutors.getInstance().mainThread().execute {
            if (chosenCinema != null && chosenCinema!!.freeSelectSeatPlan) {
                if (freeSelectErrorMessage != "") {
                    findViewById<ImageView>(R.id.freeSelectImage).setImageResource(R.drawable.ic_mobile_icons_cross_circle)
                    when {
                        freeSelectErrorMessage.contains("1060") -> findViewById<A1StandardTextView>(
                            R.id.freeSelectMessageLbl
                        ).text = strings["app_sofaerror"]
                        freeSelectErrorMessage.contains("1061") -> findViewById<A1StandardTextView>(
                            R.id.freeSelectMessageLbl
                        ).text = strings[
                            "app_contiguouserror"
                        ]
                        freeSelectErrorMessage.contains("1062") -> findViewById<A1StandardTextView>(
                            R.id.freeSelectMessageLbl
                        ).text = strings["app_orphanerror"]
                        else -> findViewById<A1StandardTextView>(R.id.freeSelectMessageLbl).text =
                            strings["app_genericerror"]
                    }
                } else {
                    findViewById<A1StandardTextView>(R.id.freeSelectMessageLbl).text =
                        strings["app_seatselectionvalid"]
                    findViewById<ImageView>(R.id.freeSelectImage).setImageResource(R.drawable.ic_mobile_icons_tick_circle)
                }
                findViewById<CardView>(R.id.freeSelectLabelHolder).setCardBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.soldOut
                    )
                )
                // Half the card's current height gives it a pill shape; if the card has not been
                // laid out yet, its height is 0 and so is the radius.
                findViewById<CardView>(R.id.freeSelectLabelHolder).radius =
                    (findViewById<CardView>(R.id.freeSelectLabelHolder).height / 2).toFloat()
                findViewById<A1StandardTextView>(R.id.freeSelectMessageLbl).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
            } else {
                findViewById<CardView>(R.id.freeSelectLabelHolder).visibility = View.GONE
            }
        }
    }

    /**
     * Shared by both spinners, so any selection change in either redraws the plan. Only the row
     * spinner decides the filter. Position 0 holds the "all" label (added first in drawSeatPlan
     * when that string exists), so it means no row filter.
     */
    private val itemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(container: AdapterView<*>?) {
        }

        override fun onItemSelected(container: AdapterView<*>?, item: View?, position: Int, id: Long) {
            var chosenRow = ""
            if (findViewById<Spinner>(R.id.rowSpinner).selectedItemPosition > 0) {
                chosenRow = findViewById<Spinner>(R.id.rowSpinner).selectedItem.toString()
            }
            val thisAct = this@SeatPlanActivity
            // Reads the stored plan and the stored order items on the disk thread. It takes the
            // ticket type of the first ticket item. Both the ticket type and the plan are
            // dereferenced with !!, so the order must hold a ticket item and a plan must be stored
            // for the performance.
            AppExecutors.getInstance().diskIO().execute {
                var ticketType: A1TicketType? = null
                val seatPlan =
                    PatronDatabaseUtils().getSeatPlanByPerformance(
                        thisAct,
                        chosenPerformance.performanceCode
                    )
                val orderItemList =
                    currentOrder?.let { PatronDatabaseUtils().getOrderItems(thisAct, it.orderID) }
                // The cast assumes currentOrder is set; a null list cannot be cast to ArrayList
                // here.
                for (item in orderItemList as ArrayList<A1OrderItem>) {
                    if (item.itemType == ItemType.Ticket.id) {
                        ticketType =
                            PatronDatabaseUtils().getTicketTypeByCode(thisAct, item.itemCode)
                        break
                    }
                }
                if (currentOrder != null && chosenCinema != null) {
                    drawSeatPlan(
                        chosenRow,
                        ticketType!!,
                        seatPlan!!,
                        currentOrder!!,
                        chosenCinema!!
                    )
                }
            }

        }

    }

    override fun onBackPressed() {
        // Cancels the order only when the order, cinema and circuit are all known, then leaves as
        // normal.
        if (currentOrder != null && chosenCinema != null && chosenCircuit != null) {
            A1Utils().cancelOrder(this, chosenCinema!!, currentOrder!!, chosenCircuit!!)
        }
        super.onBackPressed()
    }


    /**
     * Called after the first load and after every successful seat swap. It refreshes the
     * free-select card and takes the ticket type of the first ticket item in the in-memory
     * orderItems. It reloads the stored plan by code and its seats into aSeatPlanSeatList, then
     * draws every row. If no plan is stored or no ticket item exists, nothing is drawn and the
     * loading view stays up.
     */
    fun generateSeatPlan(context: Context, aSeatPlan: A1SeatPlan) {
        drawFreeSelectCard()
        //Get seat plan and seat plan rows
        var ticketType: A1TicketType? = null
        AppExecutors.getInstance().diskIO().execute {
            for (item in orderItems) {
                if (item.itemType == ItemType.Ticket.id) {
                    ticketType = PatronDatabaseUtils().getTicketTypeByCode(context, item.itemCode)
                    break
                }
            }
            // Draws from the stored copy looked up by code, not from the object passed in.
            val seatPlanViewing =
                PatronDatabaseUtils().getSeatPlanByID(context, aSeatPlan.seatPlanCode)

            if (seatPlanViewing != null) {
                aSeatPlanSeatList =
                    PatronDatabaseUtils().getSeatsBySeatPlan(
                        context,
                        seatPlanViewing.seatPlanCode
                    ) as ArrayList<A1SeatPlanSeat>
                if (ticketType != null) {
                    if (currentOrder != null && chosenCinema != null) {
                        drawSeatPlan(
                            "",
                            ticketType!!,
                            seatPlanViewing,
                            currentOrder!!,
                            chosenCinema!!
                        )
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the seat plan views on the main thread. An empty row draws every row; otherwise
     * only seats whose rowLabel equals row are drawn. After drawing, the drawn seats are written
     * back to the database on the disk thread, and then the loading view is removed.
     */
    private fun drawSeatPlan(
        row: String = "",
        ticketType: A1TicketType,
        aSeatPlan: A1SeatPlan,
        currentOrder: A1Order,
        chosenCinema: A1Cinema
    ) {
        // Collects the seats actually drawn, so a filtered draw writes back only the seats of the
        // visible row.
        val drawnSeats = ArrayList<A1SeatPlanSeat>()
        val thisActivity = this
        AppExecutors.getInstance().mainThread().execute {
            // Old views are removed first, because this method is called again after filter
            // changes and swaps.
            findViewById<FrameLayout>(R.id.seatPlan).removeAllViews()
            val rowIDs = ArrayList<Int>()
            val rowLabels = ArrayList<String>()
            // The "all" entry goes first so that spinner position 0 means no filter; the row
            // labels follow in the order their first seat appears in aSeatPlanSeatList.
            strings["app_all"]?.let {
                rowLabels.add(it)
            }
            findViewById<FrameLayout>(R.id.seatPlan).layoutParams.width =
                aSeatPlan.seatPlanWidth(false)
            findViewById<FrameLayout>(R.id.seatPlan).layoutParams.height =
                aSeatPlan.seatPlanHeight()
            // First pass: each seat's view is added. A row header with the flag false is added
            // when a row's first seat is met. For seats A1, A2, B1 this adds A-header, A1, A2,
            // B-header, B1.
            for (seat in aSeatPlanSeatList) {
                //Filter seat plan as needed
                if (row != "" && seat.rowLabel != row) {
                    continue
                }
                if (rowIDs.indexOf(seat.rowID) < 0) {
                    findViewById<FrameLayout>(R.id.seatPlan).addView(
                        aSeatPlan.createRowHeader(
                            this@SeatPlanActivity,
                            seat,
                            false,
                            secondaryBackgroundColor
                        )
                    )
                    rowIDs.add(seat.rowID)
                    rowLabels.add(seat.rowLabel)
                }

                findViewById<FrameLayout>(R.id.seatPlan).addView(
                    aSeatPlan.createSeatImage(
                        this@SeatPlanActivity,
                        seat,
                        chosenPerformance,
                        currentOrder,
                        ticketType,
                        chosenCinema,
                        secondaryBackgroundColor,
                        object : SeatPlanSeatTappedInterface {
                            override fun onSeatPlanSeatTapped(
                                title: String,
                                errorMessage: String,
                                view: View,
                                seatPlan: A1SeatPlan,
                                isWheelchair: Boolean
                            ) {
                                // An empty title and an empty error message mean the tap is
                                // accepted and goes on to seat changing; anything else is shown as
                                // a dialog that only dismisses.
                                if (title.isEmpty() && errorMessage.isEmpty()) {
                                    thisActivity.updateSelectedSeats(
                                        view, seatPlan, ticketType, currentOrder, chosenCinema
                                    )
                                } else {
                                    strings["app_ok"]?.let { okText ->
                                        showErrorDialog(
                                            errorMessage, title,
                                            object : A1DialogUtils.DialogUtilsInterface {
                                                override fun dismissDialog(alertDialog: AlertDialog) {
                                                    alertDialog.dismiss()
                                                }
                                            }, "", okText
                                        )
                                    }
                                }

                            }

                        },
                        strings
                    )
                )
                drawnSeats.add(seat)
            }
            // Second pass over the same seats adds one header per row with the flag true; rowIDs
            // is cleared so each row is met again.
            rowIDs.clear()
            for (seat in aSeatPlanSeatList) {
                //Filter seat plan as needed
                if (row != "" && seat.rowLabel != row) {
                    continue
                }
                if (rowIDs.indexOf(seat.rowID) < 0) {
                    findViewById<FrameLayout>(R.id.seatPlan).addView(
                        aSeatPlan.createRowHeader(
                            this@SeatPlanActivity,
                            seat,
                            true,
                            secondaryBackgroundColor
                        )
                    )
                    rowIDs.add(seat.rowID)
                }
            }
            // Shows "hall | seats", for example "Screen 2 | F5, F6", once the order has seat text;
            // otherwise the label is left as it was.
            if (currentOrder.seats.isNotEmpty()) {
                findViewById<A1StandardTextView>(R.id.performanceScreen).text = String.format(
                    Locale.getDefault(),
                    "%s | %s",
                    chosenPerformance.hall,
                    currentOrder.seats
                )
            }
            // The screen and its label are added last, so in the FrameLayout they draw above the
            // seats and headers.
            findViewById<FrameLayout>(R.id.seatPlan).addView(
                aSeatPlan.createScreen(
                    this@SeatPlanActivity,
                    secondaryBackgroundColor
                )
            )
            findViewById<FrameLayout>(R.id.seatPlan).addView(
                aSeatPlan.createScreenLabel(
                    this@SeatPlanActivity,
                    secondaryBackgroundColor,
                    strings
                )
            )
            // Adapters are bound only on the first draw. That draw is unfiltered, so rowLabels
            // then holds every row.
            if (firstLoad) {
                val seatTypesAdapter =
                    ArrayAdapter(this@SeatPlanActivity, R.layout.a1spinner_item_custom, seatTypeList)
                seatTypesAdapter.setDropDownViewResource(R.layout.a1spinner_item_dropdown_custom)
                findViewById<Spinner>(R.id.seatTypeSpinner).adapter = seatTypesAdapter
                findViewById<Spinner>(R.id.seatTypeSpinner).onItemSelectedListener =
                    itemSelectedListener
                findViewById<Spinner>(R.id.seatTypeSpinner).setSelection(0)
                val rowsAdapter = ArrayAdapter(
                    this@SeatPlanActivity,
                    R.layout.a1spinner_item_custom,
                    rowLabels
                )
                rowsAdapter.setDropDownViewResource(R.layout.a1spinner_item_dropdown_custom)
                findViewById<Spinner>(R.id.rowSpinner).adapter = rowsAdapter
                findViewById<Spinner>(R.id.rowSpinner).onItemSelectedListener =
                    itemSelectedListener
                findViewById<Spinner>(R.id.rowSpinner).setSelection(0)
                firstLoad = false
            }
            // Persists the drawn seats before the zoom area is resized. The zoom layout is made
            // twice the seat plan's current height.
            AppExecutors.getInstance().diskIO().execute {
                for (seat in drawnSeats) {
                    PatronDatabaseUtils().updateSeatPlanSeat(seat, this@SeatPlanActivity)
                }
                AppExecutors.getInstance().mainThread().execute {
                    removeLoadingView()
                    findViewById<ZoomLayout>(R.id.zoomLayout).layoutParams.height =
                        findViewById<FrameLayout>(R.id.seatPlan).height * 2
                    findViewById<ZoomLayout>(R.id.zoomLayout).requestLayout()
                }
            }

        }
    }

    /**
     * Public entry point used by the seat-tap callback; it forwards to changeSeats unchanged.
     */
    fun updateSelectedSeats(
        view: View,
        aSeatPlan: A1SeatPlan,
        ticketType: A1TicketType,
        currentOrder: A1Order,
        chosenCinema: A1Cinema
    ) {
        changeSeats(view, aSeatPlan, ticketType, currentOrder, chosenCinema)
    }

    /**
     * Builds a candidate seat list from a tapped seat on the disk thread. The seat count comes
     * from the comma-separated assignedSeatIDs: "12,13,14" gives 3, and an empty string still
     * gives 1. The tapped view's tag must be an Int seat ID.
     */
    private fun changeSeats(
        view: View,
        aSeatPlan: A1SeatPlan,
        ticketType: A1TicketType,
        currentOrder: A1Order,
        chosenCinema: A1Cinema
    ) {
        val thisActivity = this
        AppExecutors.getInstance().diskIO().execute {
            val seatList =
                PatronDatabaseUtils().getSeatsBySeatPlan(
                    thisActivity,
                    aSeatPlan.seatPlanCode
                ) as ArrayList<A1SeatPlanSeat>
            val seatCount = currentOrder.assignedSeatIDs.split(",").size
            val seatID = view.tag as Int

            // In free-select mode the tapped seat replaces a single slot in rotation. For example,
            // with "12,13,14" and index 0, tapping seat 20 gives "12,20,14". No local rule checks
            // run; the server checks the result later.
            if (chosenCinema.freeSelectSeatPlan) {
                val newSeatList = currentOrder.assignedSeatIDs.split(",").toMutableList()
                if (currentFreeSelectIndex >= seatCount - 1) {
                    currentFreeSelectIndex = 0
                } else {
                    currentFreeSelectIndex += 1
                }
                newSeatList[currentFreeSelectIndex] = seatID.toString()
                aSeatPlan.newSelectedSeats = newSeatList.joinToString(",")
                checkWheelchairStatus(chosenCinema, aSeatPlan, ticketType, currentOrder, seatID)
            } else {
                // Fixed mode checks, in order: that the seats starting at the tap are usable, that
                // no sofa is split, and, when singles are not allowed, that no single seat is left
                // on either side.
                if (aSeatPlan.checkSeatsAreGood(seatID, seatCount, seatList)) {
                    if (aSeatPlan.checkSofas(seatID, seatCount, seatList)) {
                        // A lone seat left over on the left: the check is retried one seat further
                        // left (seatID - 1). On success the flow continues with the original
                        // tapped seatID; otherwise error 2004-01 is shown.
                        if (!aSeatPlan.allowSingles && aSeatPlan.hasLeftSingleton(
                                seatID,
                                seatList
                            )
                        ) {
                            if (aSeatPlan.checkSeatsAreGood(seatID - 1, seatCount, seatList)) {
                                checkWheelchairStatus(
                                    chosenCinema,
                                    aSeatPlan,
                                    ticketType,
                                    currentOrder,
                                    seatID
                                )
                            } else {
                                strings["app_insufficientseatserror"]?.let { message ->
                                    strings["app_seatswaperrortitle"]?.let { title ->
                                        showErrorDialog(
                                            message,
                                            title,
                                            object : A1DialogUtils.DialogUtilsInterface {
                                                override fun dismissDialog(alertDialog: AlertDialog) {
                                                    alertDialog.dismiss()
                                                }

                                            },
                                            "2004-01"
                                        )
                                    }
                                }
                            }
                        } else if (!aSeatPlan.allowSingles && aSeatPlan.hasRightSingleton(
                                seatID,
                                seatCount,
                                seatList
                            )
                        ) {
                            // Same as the left case, retrying one seat to the right (seatID + 1);
                            // on failure error 2004-02 is shown.
                            if (aSeatPlan.checkSeatsAreGood(seatID + 1, seatCount, seatList)) {
                                checkWheelchairStatus(
                                    chosenCinema,
                                    aSeatPlan,
                                    ticketType,
                                    currentOrder,
                                    seatID
                                )
                            } else {
                                strings["app_insufficientseatserror"]?.let { message ->
                                    strings["app_seatswaperrortitle"]?.let { title ->
                                        showErrorDialog(
                                            message,
                                            title,
                                            object : A1DialogUtils.DialogUtilsInterface {
                                                override fun dismissDialog(alertDialog: AlertDialog) {
                                                    alertDialog.dismiss()
                                                }
                                            },
                                            "2004-02"
                                        )
                                    }
                                }
                            }
                        } else {
                            checkWheelchairStatus(
                                chosenCinema,
                                aSeatPlan,
                                ticketType,
                                currentOrder,
                                seatID
                            )
                        }
                    } else {
                        // The sofa check failed, so the split-seats message is shown with code
                        // 2005-01.
                        strings["app_splitseatsmessage"]?.let { message ->
                            strings["app_seatswaperrortitle"]?.let { title ->
                                showErrorDialog(
                                    message,
                                    title,
                                    object : A1DialogUtils.DialogUtilsInterface {
                                        override fun dismissDialog(alertDialog: AlertDialog) {
                                            alertDialog.dismiss()
                                        }
                                    },
                                    "2005-01"
                                )
                            }
                        }
                    }
                } else {
                    // The starting seat check failed; this also uses the split-seats message, but
                    // with code 2004-03.
                    strings["app_splitseatsmessage"]?.let { message ->
                        strings["app_seatswaperrortitle"]?.let { title ->
                            showErrorDialog(
                                message,
                                title,
                                object : A1DialogUtils.DialogUtilsInterface {
                                    override fun dismissDialog(alertDialog: AlertDialog) {
                                        alertDialog.dismiss()
                                    }
                                },
                                "2004-03"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the tapped seat by comparing seatIndex with the passed ID; if no seat in
     * aSeatPlanSeatList matches, nothing happens. A wheelchair seat at a cinema with a confirm
     * message asks first, and confirming goes straight to swapSeats, without the free-select rule
     * request. Other seats go through the rule check in free-select mode and directly to swapSeats
     * otherwise.
     */
    private fun checkWheelchairStatus(
        chosenCinema: A1Cinema,
        aSeatPlan: A1SeatPlan,
        ticketType: A1TicketType,
        currentOrder: A1Order,
        seatIndex: Int
    ) {
        // The loop does not stop at the first match, so each seat with a matching index triggers
        // the flow again.
        for (seat in aSeatPlanSeatList) {
            if (seat.seatIndex == seatIndex) {
                if (seat.wheelchair && chosenCinema.wheelchairSeatConfirmMessage.isNotEmpty()) {
                    AppExecutors.getInstance().mainThread().execute {
                        strings["app_confirmseats"]?.let { title ->
                            strings["app_ok"]?.let { okText ->
                                strings["app_cancel"]?.let { cancelText ->
                                    showConfirmDialog(
                                        A1JSONUtils().cleanJSONString(chosenCinema.wheelchairSeatConfirmMessage),
                                        title,
                                        okText,
                                        cancelText,
                                        object : A1DialogUtils.ConfirmDialogInterface {
                                            override fun onConfirmTapped(
                                                alertDialog: AlertDialog,
                                                editText: EditText?
                                            ) {
                                                alertDialog.dismiss()
                                                swapSeats(aSeatPlan, ticketType, currentOrder)
                                            }

                                            override fun onCancelTapped(alertDialog: AlertDialog) {
                                                alertDialog.dismiss()
                                            }

                                        })
                                }
                            }
                        }
                    }
                } else {
                    if (chosenCinema.freeSelectSeatPlan) {
                        performValidateSeatPlanRules(aSeatPlan, ticketType, currentOrder)
                    } else {
                        swapSeats(aSeatPlan, ticketType, currentOrder)
                    }
                }
            }
        }
    }

    /**
     * Sends the candidate IDs to the server for a free-select rule check. The seats are swapped
     * whether the check passes or fails. The result is stored in freeSelectErrorMessage, and the
     * redraw after the swap shows it on the free-select card.
     */
    private fun performValidateSeatPlanRules(
        aSeatPlan: A1SeatPlan,
        ticketType: A1TicketType,
        currentOrder: A1Order
    ) {
        val request = A1RequestUtils()
        chosenCinema?.let {
            request.setRequiredParams(
                this,
                A1RequestStrings().getRequestURL(this),
                "",
                "",
                it.circuitCode
            )
        }
        chosenCinema?.let { request.addParam(A1ArgStrings().argsSite, it.code) }
        request.addParam(
            A1ArgStrings().argsFunction,
            A1RequestStrings().requestSeatPlanRules
        )
        request.addParam(A1ArgStrings().argsSeatPlan, aSeatPlan.seatPlanCode)
        // These two parameter names are written as literals rather than taken from A1ArgStrings.
        request.addParam("currentIDs", aSeatPlan.newSelectedSeats)
        request.addParam("perfCode", chosenPerformance.performanceCode)
        request.setOnRequestError(object : A1RequestUtils.RequestError {
            override fun onRequestError(error: String, errorCode: String) {
                // Only the error code is kept; drawFreeSelectCard maps it to a message by
                // substring.
                freeSelectErrorMessage = errorCode
                Log.e("FREESELECT", "ERROR")
                Log.e("FREESELECT", "ERROR CODE $errorCode")
                Log.e("FREESELECT", "ERROR MESSAGE $error")
                swapSeats(aSeatPlan, ticketType, currentOrder)
            }
        })
        request.setOnRequestJSONComplete(object : A1RequestUtils.RequestJSONComplete {
            override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                freeSelectErrorMessage = ""
                Log.e("FREESELECT", "SUCCESS")
                swapSeats(aSeatPlan, ticketType, currentOrder)
            }
        })
        request.launchRequest()
    }


    /**
     * Reserves the candidate seats (aSeatPlan.newSelectedSeats) against the order's booking handle
     * with the ticket type's seat code. The loading view stays until a redraw or an error path
     * removes it.
     */
    fun swapSeats(
        aSeatPlan: A1SeatPlan,
        ticketType: A1TicketType,
        currentOrder: A1Order
    ) {
        strings["app_loadingseatplan"]?.let {
            showLoadingView(it)
        }
        val request = A1RequestUtils()
        chosenCinema?.let {
            request.setRequiredParams(
                this,
                A1RequestStrings().getRequestURL(this),
                "",
                "",
                it.circuitCode
            )
        }
        chosenCinema?.let { request.addParam(A1ArgStrings().argsSite, it.code) }
        request.addParam(
            A1ArgStrings().argsPerformance,
            chosenPerformance.performanceCode
        )
        request.addParam(
            A1ArgStrings().argsSeatType,
            ticketType.seatCode
        )
        request.addParam(A1ArgStrings().argsHandle, currentOrder.bookingHandle)
        request.addParam(A1ArgStrings().argsSeats, aSeatPlan.newSelectedSeats)
        request.addParam(
            A1ArgStrings().argsFunction,
            A1RequestStrings().requestResveration
        )
        request.setOnRequestError(object : A1RequestUtils.RequestError {
            // A dialog is shown only if both strings exist. Dismissing it with code "1021-03"
            // keeps the user here and removes the loading view; any other code returns to
            // performance selection. Without the strings, the loading view stays up.
            override fun onRequestError(error: String, errorCode: String) {
                strings["app_seatswaperror"]?.let { message ->
                    strings["app_seatswaperrortitle"]?.let { title ->
                        showErrorDialog(message,
                            title,
                            object : A1DialogUtils.DialogUtilsInterface {
                                override fun dismissDialog(alertDialog: AlertDialog) {
                                    alertDialog.dismiss()
                                    if (errorCode != "1021-03") {
                                        returnToPerformanceSelection()
                                    } else {
                                        removeLoadingView()
                                    }
                                }
                            },
                            errorCode
                        )
                    }
                }
            }
        })
        request.setOnRequestJSONComplete(object : A1RequestUtils.RequestJSONComplete {
            override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                //Start the update Seat Plan process
                //If no seat map in the return JSON or there is an error,
                //then ignore this part
                try {
                    // getJSONObject throws JSONException when the tag is missing. The catch below
                    // then only records it, so nothing is saved, no redraw happens and the loading
                    // view stays up.
                    val admitOneJSON = jsonRoot.getJSONObject(A1JSONUtils().tagAdmitOne)
                    val returnJSON: JSONObject = admitOneJSON ?: JSONObject()
                    val thisAct = this@SeatPlanActivity
                    AppExecutors.getInstance().diskIO().execute {
                        val updatedSeatMap =
                            returnJSON.optString(A1JSONUtils().tagSeatMap, "")
                        // The performance's seat map is replaced and saved only when the response
                        // carries a non-empty one.
                        if (updatedSeatMap.isNotEmpty()) {
                            chosenPerformance.seatMap = updatedSeatMap
                            PatronDatabaseUtils().updatePerformance(
                                chosenPerformance,
                                thisAct
                            )
                        }

                        // The candidate seats become the order's assigned seats only after the
                        // server accepts the swap.
                        currentOrder.assignedSeatIDs = aSeatPlan.newSelectedSeats
                        // The seat text is rebuilt, the order saved and the plan redrawn only when
                        // a circuit is chosen; otherwise the new IDs are set on the order but not
                        // saved here.
                        chosenCircuit?.apply {
                            A1Utils().createSeatString(
                                thisAct,
                                chosenPerformance,
                                currentOrder,
                                this,
                                strings,
                                false,
                                object : A1Utils.SeatStringInterface {
                                    override fun onSeatStringCreated(seatString: String) {
                                        currentOrder.seats = seatString
                                        PatronDatabaseUtils().updateOrder(
                                            currentOrder,
                                            thisAct
                                        )
                                        generateSeatPlan(thisAct, aSeatPlan)
                                    }

                                })
                        }
                    }
                } catch (e: JSONException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        })
        request.launchRequest()
    }

    /**
     * Callback from createSeatImage for a seat tap. drawSeatPlan treats an empty title together
     * with an empty message as an accepted tap and anything else as an error to show.
     */
    interface SeatPlanSeatTappedInterface {
        fun onSeatPlanSeatTapped(
            title: String, errorMessage: String, view: View, seatPlan: A1SeatPlan,
            isWheelchair: Boolean
        )
    }

    /**
     * Sums quantity × price and quantity × points over all items. For example, 2 × 8.50 plus 1 ×
     * 3.00 gives 20.00, and 2 × 10 points gives 20. It then re-sorts the list by itemType and
     * refreshes the summary list.
     */
    private fun updateOrderTotal(
        orderItems: ArrayList<A1OrderItem>
    ) {
        var totalPrice = 0.00
        var pointsTotal = 0
        for (item in orderItems) {
            totalPrice += (item.quantity * item.price)
            pointsTotal += (item.quantity * item.points)
        }
        if (orderItems.size > 1) {
            orderItems.sortBy { it.itemType }
        }
        cardSummaryAdapter?.notifyDataSetChanged()
        // Formatted with the cinema's currency; with no chosen cinema the text is set to null.
        findViewById<A1StandardTextView>(R.id.subtotalPriceText).text =
            chosenCinema?.let { A1StringUtils().priceToCurrency(totalPrice, it) }
        findViewById<A1StandardTextView>(R.id.subtotalPointsText).text = String.format(
            Locale.getDefault(),
            "%d %s",
            pointsTotal, "points"
        )
        // The points line shows only for a positive total; for example, a total of 0 hides it.
        if (pointsTotal <= 0) {
            findViewById<A1StandardTextView>(R.id.subtotalPointsText).visibility = View.GONE
        } else {
            findViewById<A1StandardTextView>(R.id.subtotalPointsText).visibility = View.VISIBLE
        }
    }

}
