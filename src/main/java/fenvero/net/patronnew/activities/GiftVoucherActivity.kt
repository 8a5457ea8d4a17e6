/*
 * Lets the user apply gift card or voucher codes to the current order. validateGiftCard checks a
 * code against the codes already applied, then sends a balance request to the server. A valid code
 * with a positive balance is stored in the local database as a negative-priced GiftCard order item
 * by createGiftVoucherOrderItem. updateBottomView reloads the order items from the database on the
 * disk thread, then refills the two adapter lists and the totals on the main thread. Every
 * database write here is followed by updateBottomView, so the lists stay in step with what is
 * stored.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1adapters.CardSummaryAdapter
import fenvero.net.patronnew.a1adapters.GiftCardItemAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1Button
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1strings.A1ArgStrings
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1RequestUtils
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Screen state comes from A1Activity: chosenCircuit, chosenCinema, chosenEvent, chosenPerformance,
 * currentOrder, orderItems and strings. The non-null assertions on chosenCircuit and chosenCinema
 * in onCreate assume those are already set once the event and performance checks pass.
 */
class GiftVoucherActivity : A1Activity() {

    /**
     * Shows summaryOrderItems in rcyCardSummary; it is only told to redraw at the end of
     * updateBottomView.
     */
    private var cardSummaryAdapter : CardSummaryAdapter? = null
    /**
     * Backing list of cardSummaryAdapter, holding every item of the order sorted by itemType. It
     * is cleared and refilled only on the main thread inside updateBottomView.
     */
    private val summaryOrderItems : ArrayList<A1OrderItem> = arrayListOf()
    /**
     * Shows giftCardItems in rcyGiftVouchers and reports removals through
     * GiftCardControlInterface.
     */
    private var giftCardSummaryAdapter : GiftCardItemAdapter? = null
    /**
     * Holds only the items whose itemType is the GiftCard id. It drives the duplicate-code check
     * in validateGiftCard and decides whether back press asks for confirmation first.
     */
    private val giftCardItems : ArrayList<A1OrderItem> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_giftvouchers)

        // Without a chosen event and performance the screen cannot be built. The app restarts at
        // InitialLoadingActivity, and CLEAR_TASK with NEW_TASK removes the existing task, this
        // activity included. None of the setup in the else branch runs in that case.
        if(!chosenEventInitialized() || !chosenPerformanceInitialized()){
            Log.e("EVENTERROR", "Reloading application")
            val baseIntent = Intent(this, InitialLoadingActivity::class.java)
            baseIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(baseIntent)

        }else{
            // The toolbar is only loaded when the title string exists; a missing key leaves it
            // unset.
            val toolbarTitleTxt = strings["app_giftcardsvouchers"]
            if(toolbarTitleTxt != null) {
                loadToolBar(
                    toolbarTitleTxt,
                    ContextCompat.getDrawable(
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

            // The code field follows the circuit's corner style: straight corners when
            // straightCorners is true, rounded otherwise.
            val cornerBackDrawableId = if(chosenCircuit!!.straightCorners){
                R.drawable.straight_view
            } else {
                R.drawable.corner_rounded_view
            }
            findViewById<EditText>(R.id.codeEdt).setBackgroundResource(cornerBackDrawableId)

            // primaryColor is chosen by getSuggestedColor from the primary colour against the two
            // background colours. backgroundColor is then chosen against that result, so the card
            // background depends on primaryColor.
            val primaryColor = A1Utils().getSuggestedColor(
                ContextCompat.getColor(this, R.color.primary),
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo))
            val backgroundColor = A1Utils().getSuggestedColor(
                primaryColor,
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo)
            )

            findViewById<ConstraintLayout>(R.id.giftVoucherLayout).setBackgroundColor(primaryColor)
            findViewById<ConstraintLayout>(R.id.hiddenView).setBackgroundColor(backgroundColor)

            A1Utils().setupProgressView(this, findViewById(R.id.progressBar), chosenCircuit!!, chosenCinema!!, chosenPerformance, showTerms)
            A1Utils().setupPerformanceHeader(
                this,
                findViewById(R.id.layoutHolder),
                findViewById(R.id.headerView),
                chosenEvent,
                chosenPerformance,
                primaryColor,
                chosenCinema!!,
                findViewById(R.id.scrollerLayout),
                currentOrder,
                false,
                findViewById(R.id.ticketsSummaryHeader),
                findViewById(R.id.rcyCardSummary),
                chosenCircuit!!,
                strings
            )

            A1Utils().setupCardBackground(
                this,
                findViewById(R.id.giftVoucherCard),
                backgroundColor,
                chosenCircuit
            )

            // Label text colour is picked between black and white against backgroundColor, so it
            // follows the card background that setupCardBackground just applied.
            findViewById<A1StandardTextView>(R.id.giftVoucherLbl).setTextColor(A1Utils().getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(this, R.color.black),
                ContextCompat.getColor(this, R.color.white)))


            findViewById<A1StandardTextView>(R.id.giftCardVoucherDesc).setTextColor(A1Utils().getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(this, R.color.black),
                ContextCompat.getColor(this, R.color.white)))

            A1Utils().drawFillButton(this, findViewById(R.id.validateBtn), true, chosenCircuit)
            // Each tap runs the full validation flow, including a network request when the code is
            // not already applied.
            findViewById<A1Button>(R.id.validateBtn).setOnClickListener {
                validateGiftCard()
            }

            // Continue opens the checkout review menu item and cancel cancels the booking; both
            // are handled by the activity's own methods.
            A1Utils().setupBottomCardView(
                this,
                findViewById(R.id.bottomCardView),
                primaryColor,
                View.OnClickListener { selectItem(A1MenuItems().checkoutReview) },
                View.OnClickListener { cancelBooking() },
                chosenCircuit!!,
                false,
                strings
            )

            // Orders the inherited orderItems by itemType when there is more than one. The
            // displayed list is sorted separately in updateBottomView.
            if(orderItems.size > 1) orderItems.sortBy { it.itemType }

            findViewById<RecyclerView>(R.id.rcyCardSummary).layoutManager = LinearLayoutManager(this)
            // summaryOrderItems is still empty here; the rows appear once updateBottomView's
            // main-thread step fills it.
            cardSummaryAdapter = CardSummaryAdapter(
                this,
                chosenCinema!!,
                primaryColor,
                summaryOrderItems
            )
            findViewById<RecyclerView>(R.id.rcyCardSummary).adapter = cardSummaryAdapter

            // Toggles the summary list. It only expands when the list is hidden and the order has
            // items. Expanding closes an open synopsis by simulating a tap on headerView, then
            // turns the arrow 180 degrees. Any other tap collapses the list and its separator and
            // resets the arrow.
            findViewById<ConstraintLayout>(R.id.ticketsSummaryHeader).setOnClickListener {

                if(
                    findViewById<RecyclerView>(R.id.rcyCardSummary).visibility == View.GONE &&
                    orderItems.size > 0){
                    findViewById<ConstraintLayout>(R.id.rcyTopSeparator).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rcyCardSummary).visibility = View.VISIBLE
                    if(findViewById<ConstraintLayout>(R.id.eventSynopsisHolder).visibility == View.VISIBLE) findViewById<View>(R.id.headerView).performClick()
                    findViewById<ImageView>(R.id.ticketsSummayHeaderImageView).rotation = 180f
                }else{
                    findViewById<RecyclerView>(R.id.rcyCardSummary).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.rcyTopSeparator).visibility = View.GONE
                    if(findViewById<ImageView>(R.id.ticketsSummayHeaderImageView).rotation > 0F) findViewById<ImageView>(R.id.ticketsSummayHeaderImageView).rotation = 0F
                }
            }

            findViewById<RecyclerView>(R.id.rcyGiftVouchers).layoutManager = LinearLayoutManager(this)
            // The callback object is the only path by which a row removes a gift card; the adapter
            // shares the giftCardItems list instance.
            giftCardSummaryAdapter = GiftCardItemAdapter(
                this,
                giftCardItems,
                chosenCinema!!,
                chosenCircuit!!,
                object : GiftCardControlInterface{
                    // Deletes the item by order ID and item code on the disk thread.
                    // updateBottomView then reloads from the database, so giftCardItems and the
                    // totals drop the removed card.
                    override fun onRemoveGiftCard(giftCard: A1OrderItem) {
                        AppExecutors.getInstance().diskIO().execute {
                            PatronDatabaseUtils().deleteOrderItem(
                                this@GiftVoucherActivity,
                                currentOrder!!.orderID,
                                giftCard.itemCode
                            )
                            AppExecutors.getInstance().mainThread().execute {
                                updateBottomView()
                            }
                        }
                    }

                },
                backgroundColor,
                strings
            )
            findViewById<RecyclerView>(R.id.rcyGiftVouchers).adapter = giftCardSummaryAdapter

            // Uses the same inputs as primaryColor, so the separator matches the page background.
            findViewById<ConstraintLayout>(R.id.rcyViewSeparator).setBackgroundColor(A1Utils().getSuggestedColor(
                ContextCompat.getColor(this, R.color.primary),
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo)
            ))

            // Texts are looked up by key. A missing key sets the view text or hint to null rather
            // than failing.
            findViewById<A1StandardTextView>(R.id.giftVoucherLbl).text = strings["app_giftcardsvouchers"]
            findViewById<A1StandardTextView>(R.id.giftCardVoucherDesc).text = strings["app_giftcardsvoucherstext"]
            findViewById<A1Button>(R.id.confirmSelectionBtn).text = strings["app_reviewbooking"]
            findViewById<A1Button>(R.id.validateBtn).text = strings["app_validate"]
            findViewById<EditText>(R.id.codeEdt).hint = strings["app_giftcardnumbervouchercode"]

            // First fill of both lists and the subtotal; until this finishes on the main thread
            // the lists are empty.
            updateBottomView()
        }
    }

    /**
     * With gift cards applied, back press asks whether to remove them before leaving. If any of
     * the four dialog strings is missing, the press does nothing. With no gift cards it behaves as
     * a normal back press.
     */
    override fun onBackPressed() {
        if(giftCardItems.size > 0){
            val confirmTitle = strings["app_removegiftcardsvouchers"]
            val confirmMessage = strings["app_giftcardsvouchers"]
            val yesButton = strings["app_yes"]
            val noButton = strings["app_no"]

            if(confirmTitle != null && confirmMessage != null && yesButton != null && noButton != null) {
                showConfirmDialog(
                    confirmTitle,
                    confirmMessage,
                    yesButton,
                    noButton,
                    object : A1DialogUtils.ConfirmDialogInterface {
                        override fun onConfirmTapped(alertDialog: AlertDialog, editText: EditText?) {
                            // Clearing the list first means the repeated onBackPressed call at the
                            // end of the flow takes the super branch and leaves the screen instead
                            // of asking again.
                            giftCardItems.clear()
                            AppExecutors.getInstance().diskIO().execute {
                                // Iterates the inherited orderItems, not giftCardItems, and
                                // deletes every GiftCard-type row of the current order from the
                                // database by item code.
                                for(item in orderItems){
                                    if(item.itemType == ItemType.GiftCard.id){
                                        PatronDatabaseUtils().deleteOrderItem(
                                            this@GiftVoucherActivity,
                                            currentOrder!!.orderID,
                                            item.itemCode
                                        )
                                    }
                                }
                                // Reloads orderItems from the database so the order no longer
                                // holds the deleted gift card rows.
                                orderItems =
                                    (if (currentOrder == null) null else PatronDatabaseUtils().getOrderItems(
                                        this@GiftVoucherActivity,
                                        currentOrder!!.orderID
                                    )) as ArrayList<A1OrderItem>
                                // Runs on the main thread after the disk work. With giftCardItems
                                // already empty, this onBackPressed call reaches
                                // super.onBackPressed.
                                AppExecutors.getInstance().mainThread().execute {
                                    alertDialog.dismiss()
                                    onBackPressed()
                                }
                            }
                        }

                        override fun onCancelTapped(alertDialog: AlertDialog) {
                            alertDialog.dismiss()
                        }

                    }
                )
            }
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Flow: show loading, reject a code that is already applied, otherwise query the server. Each
     * outcome ends by removing the loading view, either in an error branch or after the item is
     * stored.
     */
    private fun validateGiftCard(){
        var itemFound = false
        val loadingText = strings["app_checkinggiftcard"]
        if(loadingText != null) showLoadingView(loadingText)

        val validationCode = findViewById<EditText>(R.id.codeEdt).text.toString()

        // Exact, case-sensitive string comparison against codes already applied to this order, so
        // the same card cannot be added twice in one order.
        for(item in giftCardItems){
            if(item.itemCode == validationCode){
                itemFound = true
                break
            }
        }

        // Duplicate code: no request is sent and an already-used error is shown.
        if(itemFound){
            removeLoadingView()
            val errorText = strings["app_giftcardalreadyused"]
            val errorTitle = strings["app_giftcarderror"]
            if(errorText != null && errorTitle != null) {
                showErrorDialog(
                    errorText,
                    errorTitle,
                    object : A1DialogUtils.DialogUtilsInterface {
                        override fun dismissDialog(alertDialog: AlertDialog) {
                            alertDialog.dismiss()
                        }

                    },
                    "1059-01"
                )
            }
        }else{
            // The base parameters and the site parameter are only added when chosenCinema is set.
            val request = A1RequestUtils()
            if(chosenCinema != null) request.setRequiredParams(
                this,
                A1RequestStrings().getRequestURL(this),
                "",
                "",
                chosenCinema!!.circuitCode
            )
            // Codes of up to 10 characters are vouchers, longer ones are gift cards
            if(validationCode.length <= 10){
                // Vouchers are sent under the literal "voucher" key, gift cards under
                // argsGiftCard. The response is read from the matching object in the same way
                // below.
                request.addParam(A1ArgStrings().argsFunction, A1RequestStrings().requestCheckVoucherBalance)
                request.addParam("voucher", validationCode)
            }else{
                request.addParam(A1ArgStrings().argsFunction, A1RequestStrings().requestCheckGiftCardBalance)
                request.addParam(A1ArgStrings().argsGiftCard, validationCode)
            }
            // Site code of the chosen cinema, added after the function and code parameters.
            if(chosenCinema != null) request.addParam(A1ArgStrings().argsSite, chosenCinema!!.code)

            // Response handling. A non-empty status is an error. Otherwise the valid flag and the
            // balance decide between an error dialog and storing a deduction.
            request.setOnRequestJSONComplete(object : A1RequestUtils.RequestJSONComplete {
                override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                    try{
                        // Missing objects fall back to empty JSONObjects, so the opt calls below
                        // return their defaults: an empty status, balance 0 and valid 0.
                        val admitOne = jsonRoot.optJSONObject(A1JSONUtils().tagAdmitOne) ?: JSONObject()
                        val giftCardDoc = if(validationCode.length <= 10){
                            admitOne.optJSONObject("voucher") ?: JSONObject()
                        }else{
                            admitOne.optJSONObject(A1JSONUtils().tagGiftCard) ?: JSONObject()
                        }
                        // Any non-empty status text, with '+' turned into spaces and passed
                        // through cleanJSONString, is shown to the user as the error message.
                        val requestError = A1JSONUtils().cleanJSONString(
                            giftCardDoc.optString(A1JSONUtils().tagStatus, "").replace("+", " ")
                        )
                        if(requestError != ""){
                            removeLoadingView()
                            val errorTitle = strings["app_giftcarderror"]
                            if(errorTitle != null) {
                                showErrorDialog(
                                    requestError,
                                    errorTitle,
                                    object : A1DialogUtils.DialogUtilsInterface {
                                        override fun dismissDialog(alertDialog: AlertDialog) {
                                            alertDialog.dismiss()
                                        }
                                    },
                                    ""
                                )
                            }
                        }else{
                            // The sum covers every item of the order, including gift cards already
                            // applied at negative prices, so it is the amount still payable. For
                            // example, tickets of 20.00 with an earlier card of -5.00 give 15.00.
                            var totalPrice = 0.0
                            for(orderItem in orderItems){
                                totalPrice += (orderItem.price * orderItem.quantity)
                            }

                            // Balance is returned in minor currency units
                            val giftCardBalance = A1Utils().round(
                                giftCardDoc.optInt(A1JSONUtils().tagBalance, 0).toDouble() / 100,
                                2
                            )
                            // A valid flag of 0, or a missing one, makes the code invalid,
                            // whatever the balance.
                            val giftCardEnabled = A1Utils().convertIntToBool(giftCardDoc.optInt(A1JSONUtils().tagValid, 0))
                            if(!giftCardEnabled){
                                removeLoadingView()
                                val errorText = strings["app_giftcardinvalid"]
                                val errorTitle = strings["app_giftcarderror"]
                                if(errorText != null && errorTitle != null) {
                                    showErrorDialog(
                                        errorText,
                                        errorTitle,
                                        object : A1DialogUtils.DialogUtilsInterface {
                                            override fun dismissDialog(alertDialog: AlertDialog) {
                                                alertDialog.dismiss()
                                            }

                                        },
                                        "2023-01"
                                    )
                                }
                            }else{
                                // The deduction is the smaller of balance and payable total, made
                                // negative. For example, a balance of 1250 minor units becomes
                                // 12.50; against 15.00 this stores -12.50, while a balance of
                                // 30.00 stores -15.00.
                                if(giftCardBalance > 0.00) {
                                    val orderDeductionVal = if(giftCardBalance <= totalPrice){
                                        -giftCardBalance
                                    }else{
                                        -totalPrice
                                    }
                                    // The code is read again from the edit field, and that text
                                    // becomes the stored item code.
                                    createGiftVoucherOrderItem(
                                        findViewById<EditText>(R.id.codeEdt).text.toString(),
                                        orderDeductionVal
                                    )
                                }else{
                                    removeLoadingView()
                                    val errorText = strings["app_giftcardemptybalance"]
                                    val errorTitle = strings["app_giftcarderror"]
                                    if(errorText != null && errorTitle != null) {
                                        showErrorDialog(
                                            errorText,
                                            errorTitle,
                                            object : A1DialogUtils.DialogUtilsInterface {
                                                override fun dismissDialog(alertDialog: AlertDialog) {
                                                    alertDialog.dismiss()
                                                }

                                            },
                                            "2024-01"
                                        )
                                    }
                                }
                            }
                        }
                    }catch (jse: JSONException){
                        // A JSON parse failure only removes the loading view and records the
                        // exception in Crashlytics; no dialog is shown.
                        removeLoadingView()
                        FirebaseCrashlytics.getInstance().recordException(jse)
                    }

                }

            })

            // Transport or server failures show one generic gift card error, whatever error and
            // errorCode hold.
            request.setOnRequestError(object : A1RequestUtils.RequestError {
                override fun onRequestError(error: String, errorCode: String) {
                    removeLoadingView()
                    val errorText = strings["app_giftcarderrortext"]
                    val errorTitle = strings["app_giftcarderror"]
                    if(errorText != null && errorTitle != null) {
                        showErrorDialog(
                            errorText,
                            errorTitle,
                            object : A1DialogUtils.DialogUtilsInterface {
                                override fun dismissDialog(alertDialog: AlertDialog) {
                                    alertDialog.dismiss()
                                }

                            },
                            "2023-02"
                        )
                    }
                }

            })

            // Results arrive through the two callbacks set above; this method returns before
            // either runs.
            request.launchRequest()

        }
    }

    /**
     * Builds one item: quantity 1, zero points, GiftCard type, priced at the negative deduction,
     * with the code as both item code and validationCode. Nothing is created when there is no
     * current order.
     */
    fun createGiftVoucherOrderItem(validationCode : String, price : Double){

        val orderItem : A1OrderItem? = if(currentOrder == null) null else A1OrderItem(
            validationCode,
            "Gift Card/Voucher Code", 1,
            price,
            0,
            currentOrder!!.orderID,
            ItemType.GiftCard.id
        )
        if(orderItem != null){
            // The database insert runs on the disk thread. The main-thread step then refreshes the
            // totals, removes the loading view and shows the applied message. Dismissing that
            // message clears the code field for the next entry.
            AppExecutors.getInstance().diskIO().execute {
                orderItem.validationCode = validationCode
                PatronDatabaseUtils().insertOrderItem(
                    this,
                    orderItem
                )
                AppExecutors.getInstance().mainThread().execute {
                    updateBottomView()
                    removeLoadingView()
                    val errorText = strings["app_giftvoucherappliedmessage"]
                    val errorTitle = strings["app_giftvoucherapplied"]
                    val positiveButton = strings["app_ok"]

                    if(errorText != null && errorTitle != null && positiveButton != null) {
                        showErrorDialog(
                            errorText,
                            errorTitle,
                            object : A1DialogUtils.DialogUtilsInterface {
                                override fun dismissDialog(alertDialog: AlertDialog) {
                                    alertDialog.dismiss()
                                    findViewById<EditText>(R.id.codeEdt).text.clear()
                                }

                            },
                            "",
                            positiveButton
                        )
                    }
                }
            }
        }
    }

    /**
     * Recomputes the subtotal, the points and the gift card presence from the database rather than
     * from the in-memory lists, then updates the views and both adapters.
     */
    private fun updateBottomView(){

        // These locals are written by the disk-thread lambda and read only in the main-thread
        // lambda it posts afterwards.
        var requiredPrice = 0.0
        var totalPoints = 0
        var hasGiftCardItem = false
        AppExecutors.getInstance().diskIO().execute {
            // Replaces the inherited orderItems with a fresh database read for the current order.
            val items = (if(currentOrder == null) null else PatronDatabaseUtils().getOrderItems(this, currentOrder!!.orderID)) as ArrayList<A1OrderItem>
            orderItems = items
            // Each item adds price times quantity and quantity times points. For example, two
            // tickets at 10.00 worth 5 points each plus a gift card of -12.50 give a subtotal of
            // 7.50 and 10 points.
            for (orderItem in items) {
                requiredPrice += (orderItem.price * orderItem.quantity)
                totalPoints += (orderItem.quantity * orderItem.points)
                if (orderItem.itemType == ItemType.GiftCard.id) {
                    hasGiftCardItem = true
                }
            }

            AppExecutors.getInstance().mainThread().execute {
                // The lists the adapters read are emptied and refilled here on the main thread, so
                // rows are not added twice on repeated calls.
                summaryOrderItems.clear()
                giftCardItems.clear()
                summaryOrderItems.addAll(items)
                giftCardItems.addAll(items.filter { it.itemType == ItemType.GiftCard.id })
                // Sorting by itemType groups the rows by type in the summary list.
                if(summaryOrderItems.size > 1) summaryOrderItems.sortBy { it.itemType }

                // Formatted with the chosen cinema's currency; without a cinema the text is set to
                // null.
                findViewById<A1StandardTextView>(R.id.subtotalPriceText).text = if(chosenCinema == null) null else A1StringUtils().priceToCurrency(requiredPrice, chosenCinema!!)
                findViewById<A1StandardTextView>(R.id.subtotalPointsText).text = String.format(
                    Locale.getDefault(),
                    "%d %s",
                    totalPoints,
                    "points"
                )
                // The points line is hidden when the total is zero or less, so orders with no
                // points-bearing items show no points line.
                if(totalPoints <= 0){
                    findViewById<A1StandardTextView>(R.id.subtotalPointsText).visibility = View.GONE
                }else{
                    findViewById<A1StandardTextView>(R.id.subtotalPointsText).visibility = View.VISIBLE

                }
                // The gift card list is only shown, and only redrawn, when at least one GiftCard
                // item exists; otherwise it is hidden without a redraw.
                if(hasGiftCardItem){
                    findViewById<RecyclerView>(R.id.rcyGiftVouchers).visibility = View.VISIBLE
                    giftCardSummaryAdapter?.notifyDataSetChanged()
                }else{
                    findViewById<RecyclerView>(R.id.rcyGiftVouchers).visibility = View.GONE
                }

                // The summary adapter is redrawn on every call, after both backing lists have been
                // refilled.
                cardSummaryAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Passed to GiftCardItemAdapter so a row can ask the activity to delete its gift card and
     * refresh the totals.
     */
    interface GiftCardControlInterface{
        fun onRemoveGiftCard(giftCard : A1OrderItem)
    }
}
