/*
 * Collects the customer's contact details, optional billing address and loyalty card, then sends
 * the order down one of several payment routes. onCreate checks that an event and performance are
 * chosen, then loads saved loyalty cards, ticket types, charges and the saved user on the disk
 * executor. It sums the order total, and posts to the main thread to style the form, pre-fill it
 * and wire up the payment buttons. Each payment button stores a method string in paymentMethod and
 * runs checkForm. checkForm passes to validateBillingDetails, which passes to moveToPayment; that
 * saves the user and order, then continueToPayment picks the Google Pay sheet, a zero-value
 * submission or the payment redirect. Google Pay results come back through onActivityResult, whose
 * token goes to sendTokenToWeb, which posts the order the same way the zero-value path does.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1adapters.SpinnerAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1Button
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1Charge
import fenvero.net.patronnew.a1objects.A1LoyaltyCard
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1objects.A1User
import fenvero.net.patronnew.a1strings.A1ArgStrings
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1PaymentUtils
import fenvero.net.patronnew.a1utils.A1RequestUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient

import java.util.Locale
import java.util.Optional

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads and writes shared state it does not declare, such as chosenCinema, chosenCircuit,
 * currentOrder, orderItems, currentUser, paymentMethod and the localized strings map. Nearly every
 * method here depends on that state having been filled before this screen opens.
 */
class CheckoutDetailsActivity : A1Activity() {

    companion object {
        // Request code passed to AutoResolveHelper for the Google Pay sheet
        private const val LOAD_PAYMENT_DATA_REQUEST_CODE = 991
    }

    /**
     * Created in onCreate before any background work starts. possiblyShowGooglePayButton and
     * requestPayment both dereference it with !!, so they must only run after onCreate has
     * assigned it.
     */
    private var paymentsClient: PaymentsClient? = null

    /**
     * Sum of quantity × price over every order item, tickets and other items alike. For example,
     * two items at 7.5 plus one at 3.0 give 18.0. A value of exactly 0.0 switches the screen to
     * the zero-value flow, which has no card or wallet step.
     */
    private var total: Double = 0.0

    /**
     * Ticket types looked up from the distinct ticket codes in the order; they are handed
     * unchanged to generatePostArgs when the order is submitted.
     */
    private var ticketTypes: ArrayList<A1TicketType> = ArrayList()
    private var charges: ArrayList<A1Charge> = ArrayList()
    /**
     * Saved loyalty cards from the local database. Whether this list is empty is passed to the
     * validation dialog and to the card parser as a "no cards yet" flag, and onCreate scans it for
     * the card marked as default.
     */
    internal var loyaltyCards: ArrayList<A1LoyaltyCard> = ArrayList()
    /**
     * Display names of countries, without duplicates and sorted. The spinner adapter is built on
     * this same list, so a spinner position is also an index into it.
     */
    private var countries: ArrayList<String> = ArrayList()

    /**
     * Display name of the country picked in the spinner, written only by the spinner listener. It
     * stays empty until a selection event arrives, and validateBillingDetails rejects an empty
     * value.
     */
    private var selectedCountry: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a chosen event and performance, the later code cannot build headers or requests.
        // The app is restarted at the loading screen with a cleared task, and the method returns
        // before setContentView, so no view here is touched.
        if (!chosenEventInitialized() || !chosenPerformanceInitialized()) {
            Log.e("EVENTERROR", "Reloading application")
            val intent = Intent(this, InitialLoadingActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            return
        }

        setContentView(R.layout.activity_checkoutdetails)

        // The client is made before the background load so that the Google Pay readiness check,
        // posted from that load, finds it set.
        paymentsClient = A1PaymentUtils().createPaymentsClient(this)

        // Alias for the activity, used as the Context inside the executor lambdas below.
        val mainContext = this

        // Database reads run on the disk executor. The fields they fill are read by the
        // main-thread block posted at the end of this lambda, so that block only runs after every
        // field here has been assigned.
        AppExecutors.getInstance().diskIO().execute {
            val patronDatabaseUtils = PatronDatabaseUtils()
            loyaltyCards = patronDatabaseUtils.getLoyaltyCards(mainContext)

            // Only ticket items add their code, and the contains check keeps each code once. Three
            // tickets coded "A" and one coded "B" give the list [A, B].
            val ticketTypeCodes: ArrayList<String> = ArrayList()

            // total is rebuilt from zero here because every order item adds to it, not only
            // tickets.
            total = 0.0
            for (orderItem: A1OrderItem in orderItems) {
                if (orderItem.itemType == ItemType.Ticket.id && !ticketTypeCodes.contains(orderItem.itemCode)) {
                    ticketTypeCodes.add(orderItem.itemCode)
                }

                total += (orderItem.quantity * orderItem.price)
            }

            ticketTypes = PatronDatabaseUtils().getTicketTypesByCodes(mainContext, ticketTypeCodes)

            charges = PatronDatabaseUtils().getCharges(mainContext)


            // An empty A1User stands in when nothing is saved, so getCountries and moveToPayment,
            // which use currentUser!!, always find a user object.
            val savedCustomer: A1User? = PatronDatabaseUtils().getUser(mainContext)
            currentUser = savedCustomer ?: A1User()

            // View work has to happen on the main thread, and it is posted only after the data
            // above has loaded.
            AppExecutors.getInstance().mainThread().execute(Runnable {
                val checkoutString = strings["app_enteryourdetails"]
                // The toolbar is set up only when the localized title exists; otherwise it is left
                // as the layout defines it.
                if (checkoutString != null) {
                    loadToolBar(checkoutString, ContextCompat.getDrawable(mainContext, A1Utils().getPageNumberDrawable(this, chosenCircuit!!, chosenCinema!!, chosenPerformance, showTerms)))
                }

                A1Utils().setupProgressView(this, findViewById(R.id.progressBar), chosenCircuit!!, chosenCinema!!, chosenPerformance, showTerms)

                // With a zero total the debit button becomes a plain "complete order" button, and
                // neither the Google Pay check nor the PAYPAL holder is set up in this branch.
                if (total == 0.toDouble()) {
                    findViewById<Button>(R.id.debitButton).text = strings["app_completeorder"]
                } else {
                    // The readiness check runs only when the gateway and merchantID resources
                    // differ from the literal values "example" and "default" and the cinema
                    // enables Google Pay. Even then the button only appears if isReadyToPay later
                    // reports true.
                    if (resources.getString(R.string.gateway) != "example" && resources.getString(R.string.merchantID) != "default" && total > 0) {
                        if (chosenCinema != null && chosenCinema!!.googlePayEnabled) {
                            possiblyShowGooglePayButton()
                        }
                    }

                    if (chosenCinema != null && chosenCinema!!.paypalEnabled) {
                        findViewById<ConstraintLayout>(R.id.paypalHolder).visibility = View.VISIBLE
                    }

                    findViewById<Button>(R.id.debitButton).text = strings["app_debitcreditcard"]
                }

                // The page background is picked from the primary colour and two background
                // colours. The card colour is then picked against that background from the same
                // two candidates, and the header and loyalty text colours are picked against the
                // card colour from black and white.
                var backgroundColour = A1Utils().getSuggestedColor(ContextCompat.getColor(mainContext, R.color.primary), ContextCompat.getColor(mainContext, R.color.backgroundOne), ContextCompat.getColor(mainContext, R.color.backgroundTwo))
                val cardColor = A1Utils().getSuggestedColor(backgroundColour, ContextCompat.getColor(mainContext, R.color.backgroundOne), ContextCompat.getColor(mainContext, R.color.backgroundTwo))

                findViewById<ConstraintLayout>(R.id.checkoutBackground).setBackgroundColor(backgroundColour)
                findViewById<ConstraintLayout>(R.id.hiddenView).setBackgroundColor(cardColor)
                findViewById<A1StandardTextView>(R.id.detailsHeader).setTextColor(A1Utils().getSuggestedColor(cardColor, ContextCompat.getColor(mainContext, R.color.black), ContextCompat.getColor(mainContext, R.color.white)))
                findViewById<A1StandardTextView>(R.id.loyaltyCardText).setTextColor(A1Utils().getSuggestedColor(cardColor, ContextCompat.getColor(mainContext, R.color.black), ContextCompat.getColor(mainContext, R.color.white)))
                findViewById<A1StandardTextView>(R.id.loyaltyNumberText).setTextColor(A1Utils().getSuggestedColor(cardColor, ContextCompat.getColor(mainContext, R.color.black), ContextCompat.getColor(mainContext, R.color.white)))

                findViewById<A1StandardTextView>(R.id.billingAddrHeader).setTextColor(A1Utils().getSuggestedColor(cardColor, ContextCompat.getColor(mainContext, R.color.black), ContextCompat.getColor(mainContext, R.color.white)))

                A1Utils().setupPerformanceHeader(mainContext, findViewById(R.id.layoutHolder), findViewById(R.id.headerView), chosenEvent, chosenPerformance, backgroundColour, chosenCinema!!, findViewById(R.id.scrollerLayout), currentOrder, true, null, null, chosenCircuit!!, strings)
                A1Utils().setupBottomCardView(mainContext, findViewById(R.id.bottomCardView), backgroundColour, null, null, chosenCircuit!!, true, strings)

                A1Utils().setupCardBackground(mainContext, findViewById(R.id.detailsCard), cardColor,  chosenCircuit)
                A1Utils().drawFillButton(mainContext, findViewById(R.id.editLoyaltyButton), true, chosenCircuit)
                A1Utils().drawFillButton(mainContext, findViewById(R.id.addLoyaltyButton), true, chosenCircuit)

                // The circuit's straightCorners flag picks both drawables, so the text fields and
                // the country spinner always share one corner style.
                val viewShape = if (chosenCircuit!!.straightCorners) { R.drawable.straight_view } else { R.drawable.corner_rounded_view }
                val spinnerShape = if (chosenCircuit!!.straightCorners) { R.drawable.spinner_background_straight } else { R.drawable.spinner_background }

                findViewById<EditText>(R.id.edtFirstName).setBackgroundResource(viewShape)
                findViewById<EditText>(R.id.edtLastName).setBackgroundResource(viewShape)
                findViewById<EditText>(R.id.edtEmail).setBackgroundResource(viewShape)
                findViewById<EditText>(R.id.edtTelephone).setBackgroundResource(viewShape)

                findViewById<EditText>(R.id.edtStreet).setBackgroundResource(viewShape)
                findViewById<EditText>(R.id.edtCity).setBackgroundResource(viewShape)
                findViewById<EditText>(R.id.edtPostcode).setBackgroundResource(viewShape)
                findViewById<Spinner>(R.id.spinnerCountry).setBackgroundResource(spinnerShape)

                findViewById<A1StandardTextView>(R.id.detailsHeader).text = strings["app_yourdetails"]
                findViewById<EditText>(R.id.edtFirstName).hint = strings["app_firstname"]
                findViewById<EditText>(R.id.edtLastName).hint = strings["app_lastname"]
                findViewById<EditText>(R.id.edtEmail).hint = strings["app_emailaddress"]
                findViewById<EditText>(R.id.edtTelephone).hint = strings["app_telephone"]

                findViewById<A1Button>(R.id.editLoyaltyButton).text = strings["app_edit"]
                findViewById<A1Button>(R.id.addLoyaltyButton).text = strings["app_addcard"]

                findViewById<A1StandardTextView>(R.id.billingAddrHeader).text = strings["app_billingaddress"]
                findViewById<EditText>(R.id.edtStreet).hint = strings["app_street"]
                findViewById<EditText>(R.id.edtCity).hint = strings["app_city"]
                findViewById<EditText>(R.id.edtPostcode).hint = strings["app_postcode"]

                // This flag also gates the billing checks in validateBillingDetails, which apply
                // them only when the method is "CARD".
                if (chosenCircuit != null && chosenCircuit!!.requireBillingDetails) {
                    findViewById<ConstraintLayout>(R.id.billingAddrHolder).visibility = View.VISIBLE
                }

                // Both buttons open the same dialog. setLoyaltyInformation decides which of the
                // two is visible.
                findViewById<A1Button>(R.id.editLoyaltyButton).setOnClickListener{
                    addOrChangeLoyaltyCard()
                }

                findViewById<A1Button>(R.id.addLoyaltyButton).setOnClickListener {
                    addOrChangeLoyaltyCard()
                }

                // The PAYPAL holder is shown when the cinema enables it and there is something to
                // pay.
                if (chosenCinema!!.paypalEnabled && total > 0) {
                    findViewById<ConstraintLayout>(R.id.paypalHolder).visibility = View.VISIBLE
                }

                // Loyalty is offered only when the circuit has it and the cinema does not turn it
                // off. The first card flagged as default is preselected; with no default card,
                // null is passed, which shows the add button instead of a number.
                if (chosenCircuit!!.loyalty && !chosenCinema!!.disableLoyalty) {
                    findViewById<A1StandardTextView>(R.id.loyaltyCardText).text = chosenCinema!!.loyaltyName
                    findViewById<A1StandardTextView>(R.id.loyaltyCardText).visibility = View.VISIBLE

                    var defaultCard: A1LoyaltyCard? = null
                    for (loyaltyCard: A1LoyaltyCard in loyaltyCards) {
                        if (loyaltyCard.defaultCard) {
                            defaultCard = loyaltyCard
                            break
                        }
                    }

                    setLoyaltyInformation(defaultCard)
                } else {
                    findViewById<A1StandardTextView>(R.id.loyaltyCardText).visibility = View.GONE
                    findViewById<A1Button>(R.id.addLoyaltyButton).visibility = View.GONE
                }

                findViewById<Button>(R.id.debitButton).typeface = ResourcesCompat.getFont(mainContext, R.font.quicksand_medium)
                findViewById<Button>(R.id.debitButton).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                findViewById<Button>(R.id.debitButton).setTextColor(ContextCompat.getColor(mainContext, R.color.black))

                // Each payment entry stores its method string before validating. That string later
                // decides whether billing fields are checked and which branch continueToPayment
                // takes.
                findViewById<View>(R.id.gPayButton).setOnClickListener {
                    paymentMethod = "GOOGLEPAY"
                    checkForm()
                }

                findViewById<ConstraintLayout>(R.id.paypalHolder).setOnClickListener {
                     paymentMethod = "PAYPAL"
                    checkForm()
                }

                // With a zero total, paymentMethod is not set here and keeps whatever value it
                // already had. continueToPayment then goes to the zero-value submission unless
                // that value is "GOOGLEPAY".
                findViewById<Button>(R.id.debitButton).setOnClickListener {
                    if (total > 0) {
                        paymentMethod = "CARD"
                    }
                    checkForm()
                }

                // Runs last, after listeners are attached. It fills the text fields and, through
                // getCountries, builds and selects the country spinner.
                preFillInformation()
            })
        }
    }

    /**
     * Turns every ISO country code into a display name in the default locale's language and skips
     * names already present. Because of that check, a second call adds nothing new. It then builds
     * the spinner and preselects the saved user's country, falling back to the device locale's
     * country; if neither is in the list, the spinner keeps its first position.
     */
    private fun getCountries() {
        val countryCodes: Array<String> = Locale.getISOCountries()
        for (countryCode in countryCodes) {
            val countryLocale = Locale("", countryCode)

            val country: String = countryLocale.displayCountry
            if (!countries.contains(country)) {
                countries.add(country)
            }
        }

        // Sorting is by display name, so the spinner order follows the device language.
        if (countries.size > 1) {
            countries.sortBy { it }
        }

        // The spinner is built after sorting, so the indices found with indexOf below match
        // spinner positions.
        createCountrySpinner()

        // moveToPayment saves selectedCountry, which is a display name. Matching by name therefore
        // finds the earlier choice as long as the device language has not changed since it was
        // saved.
        if (currentUser!!.country != "" && countries.contains(currentUser!!.country)) {
            val countryNumber: Int = countries.indexOf(currentUser!!.country)

            // Only the spinner position is set here. selectedCountry is filled by the item
            // listener from the entry at that position.
            findViewById<Spinner>(R.id.spinnerCountry).setSelection(countryNumber)
        } else {
            val country: String = Locale.getDefault().displayCountry

            if (country != "" && countries.contains(country)) {
                val countryNumber: Int = countries.indexOf(country)
                findViewById<Spinner>(R.id.spinnerCountry).setSelection(countryNumber)
            }
        }
    }

    /**
     * The adapter wraps the countries list itself. On each selection the listener copies the name
     * at that position into selectedCountry. onNothingSelected leaves the previous value in place.
     */
    private fun createCountrySpinner() {
        val spinnerAdapter: SpinnerAdapter = SpinnerAdapter(this,
            R.layout.a1spinner_item_custom, countries
        )

        spinnerAdapter.setDropDownViewResource(R.layout.a1spinner_item_dropdown_custom)
        spinnerAdapter.isDateSpinner = false

        findViewById<Spinner>(R.id.spinnerCountry).adapter = spinnerAdapter
        findViewById<Spinner>(R.id.spinnerCountry).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedCountry = countries.get(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Opens the loyalty validation dialog and, on confirm, asks the server to validate either a
     * stored card or the details typed in. If any of the three dialog strings is missing, or there
     * is no circuit, nothing is shown. A success is parsed into a card and shown through
     * setLoyaltyInformation; a failure shows an error dialog with the server's error code.
     */
    private fun addOrChangeLoyaltyCard() {
        val validationString: String = strings["app_membervalidation"] ?: return
        val validateString: String = strings["app_validate"] ?: return
        val cancelString: String = strings["app_cancel"] ?: return

        if (chosenCircuit == null) { return }

        // The loyaltyCards.size <= 0 argument tells the dialog whether any cards are saved. The
        // saved list itself is passed near the end of the call.
        A1DialogUtils().showLoyaltyValidationDialog(this, validationString, validateString, cancelString, chosenCircuit!!, loyaltyCards.size <= 0, object: A1DialogUtils.LoyaltyValidationInterface {
            override fun onConfirmTapped(alertDialog: AlertDialog, validationParam: EditText, lastName: EditText, saveCardCheckBox: CheckBox, loyaltyCard: A1LoyaltyCard?) {
                alertDialog.dismiss()

                // A null card means the user typed new details. If either field is empty, the
                // dialog has already closed, so the method returns with no message and no request.
                if (loyaltyCard == null) {
                    if (validationParam.text.length <= 0 || lastName.text.toString().length <= 0) {
                        return
                    }
                }

                val loadingString: String? = strings["app_checkingloyaltydetails"]
                if (loadingString != null) {
                    showLoadingView(loadingString)
                }

                val requestUtils = A1RequestUtils()
                // Empty strings are passed for the method and the post data, so the request
                // carries only the parameters added below.
                requestUtils.setRequiredParams(this@CheckoutDetailsActivity, A1RequestStrings().getRequestURL(this@CheckoutDetailsActivity), "", "", chosenCinema?.circuitCode ?: "")
                requestUtils.addParam(A1ArgStrings().argsFunction, A1RequestStrings().requestLoyaltyValidation)
                // A card chosen from the saved list supplies its own last name and validation
                // value; otherwise the typed fields are sent.
                if (loyaltyCard != null) {
                    requestUtils.addParam("lastName", loyaltyCard.lastName)
                    requestUtils.addParam(A1ArgStrings().argsValidationParam, loyaltyCard.validationParam)
                } else {
                    requestUtils.addParam("lastName", lastName.text.toString())
                    requestUtils.addParam(A1ArgStrings().argsValidationParam, validationParam.text.toString())
                }
                if (chosenCinema != null) { requestUtils.addParam(A1ArgStrings().argsSite, chosenCinema!!.code) }
                requestUtils.setOnRequestError(object: A1RequestUtils.RequestError {
                        override fun onRequestError(error: String, errorCode: String) {
                            removeLoadingView()

                            val errorMessage: String = strings["app_errorvalidatingloyaltytext"] ?: return
                            val errorTitle: String = strings["app_errorvalidatingloyalty"] ?: return
                            showErrorDialog(errorMessage, errorTitle, object: A1DialogUtils.DialogUtilsInterface {
                                override fun dismissDialog(alertDialog: AlertDialog) {
                                    alertDialog.dismiss()
                                }
                            }, errorCode)
                        }
                    })
                requestUtils.setOnRequestJSONComplete(object: A1RequestUtils.RequestJSONComplete {
                        override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                            removeLoadingView()

                            // The save checkbox state, the typed validation value and the "no
                            // cards yet" flag go to the parser. Based on these it can store the
                            // card before returning it.
                            A1JSONUtils().getLoyaltyCardInformation(jsonRoot, this@CheckoutDetailsActivity, saveCardCheckBox.isChecked, loyaltyCard, validationParam.text.toString(), loyaltyCards.size <= 0, object: A1JSONUtils.LoyaltyCardParsedInterface {
                                override fun onLoyaltyCardParsed(loyaltyCard: A1LoyaltyCard) {
                                    setLoyaltyInformation(loyaltyCard)
                                }

                                override fun onLoyaltyCardParsedFailure(errorCode: String, error: String) {
                                    // A non-empty server message is shown as is; otherwise the
                                    // generic localized text is used.
                                    var errorMessage: String = if (error.isEmpty()) { strings["app_errorvalidatingloyaltytext"].toString() } else { error }
                                    val errorTitle: String = strings["app_errorvalidatingloyalty"] ?: return

                                    showErrorDialog(errorMessage, errorTitle, object: A1DialogUtils.DialogUtilsInterface {
                                        override fun dismissDialog(alertDialog: AlertDialog) {
                                            alertDialog.dismiss()
                                        }
                                    }, errorCode)
                                }
                            })
                        }
                    })
                requestUtils.launchRequest()
            }

            override fun onCancelTapped(alertDialog: AlertDialog) {
                alertDialog.dismiss()
            }
        }, loyaltyCards, false, false, strings)
    }

    /**
     * Work is posted to the main thread, so this can be called from request callbacks as well as
     * from onCreate. With a card, its number is shown, edit replaces add, and the card number and
     * customer code are copied into the current order. With null, only the visibility is reversed
     * and the order fields are left as they were.
     */
    internal fun setLoyaltyInformation(loyaltyCard: A1LoyaltyCard?) {
        AppExecutors.getInstance().mainThread().execute {
            if (loyaltyCard != null) {
                findViewById<A1StandardTextView>(R.id.loyaltyNumberText).visibility = View.VISIBLE
                findViewById<A1StandardTextView>(R.id.loyaltyNumberText).text = loyaltyCard.cardNumber
                findViewById<A1Button>(R.id.editLoyaltyButton).visibility = View.VISIBLE
                findViewById<A1Button>(R.id.addLoyaltyButton).visibility = View.GONE

                currentOrder?.loyalty = loyaltyCard.cardNumber
                currentOrder?.customer = loyaltyCard.customerCode
            } else {
                findViewById<A1StandardTextView>(R.id.loyaltyNumberText).visibility = View.GONE
                findViewById<A1Button>(R.id.editLoyaltyButton).visibility = View.GONE
                findViewById<A1Button>(R.id.addLoyaltyButton).visibility = View.VISIBLE
            }
        }
    }

    /**
     * EditText.setText(null) leaves a box empty, so a missing user field simply shows the hint.
     */
    private fun preFillInformation() {
        findViewById<EditText>(R.id.edtFirstName).setText(currentUser?.firstName)
        findViewById<EditText>(R.id.edtLastName).setText(currentUser?.lastName)
        findViewById<EditText>(R.id.edtEmail).setText(currentUser?.emailAddress)
        findViewById<EditText>(R.id.edtTelephone).setText(currentUser?.telephone)

        findViewById<EditText>(R.id.edtStreet).setText(currentUser?.street)
        findViewById<EditText>(R.id.edtCity).setText(currentUser?.city)
        findViewById<EditText>(R.id.edtPostcode).setText(currentUser?.postcode)

        getCountries()
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own error code:
     * first name, last name, email present, email format, then telephone if the circuit requires
     * it, then billing details. If the localized message for a failed check is missing, it returns
     * without any dialog.
     */
    private fun checkForm() {
        if (findViewById<EditText>(R.id.edtFirstName).text == null || findViewById<EditText>(R.id.edtFirstName).text.length == 0) {
            val errorTitle = strings["app_firstnameerror"] ?: return
            showOrderDetailsError(errorTitle, "2014-01")

            return
        }

        if (findViewById<EditText>(R.id.edtLastName).text == null || findViewById<EditText>(R.id.edtLastName).text.length == 0) {
            val errorTitle = strings["app_lastnameerror"] ?: return
            showOrderDetailsError(errorTitle, "2015-01")

            return
        }

        if (findViewById<EditText>(R.id.edtEmail).text == null || findViewById<EditText>(R.id.edtEmail).text.length == 0) {
            val errorTitle = strings["app_emailaddresserror"] ?: return
            showOrderDetailsError(errorTitle, "2016-01")

            return
        }

        // The whole field must match Android's email pattern, not just part of it.
        if (!Patterns.EMAIL_ADDRESS.matcher(findViewById<EditText>(R.id.edtEmail).text).matches()) {
            val errorTitle = strings["app_emailaddressinvaliderror"] ?: return
            showOrderDetailsError(errorTitle, "2017-01")

            return
        }

        if (chosenCircuit != null && chosenCircuit!!.requireTelephone) {
            if (findViewById<EditText>(R.id.edtTelephone).text == null || findViewById<EditText>(R.id.edtTelephone).text.length == 0) {
                val errorTitle = strings["app_telephoneerror"] ?: return
                showOrderDetailsError(errorTitle, "2018-01")

                return
            }

            // A required number must be longer than eight characters and also fully match
            // Android's phone pattern. For example, "12345678" has eight characters and is
            // rejected by the length check alone.
            if (findViewById<EditText>(R.id.edtTelephone).text.toString().length <= 8 || !validatePhoneNumber(findViewById<EditText>(R.id.edtTelephone).text.toString())) {
                val errorTitle = strings["app_telephoneinvaliderror"] ?: return
                showOrderDetailsError(errorTitle, "2018-02")

                return
            }

            // Both branches continue to the billing step; only the telephone checks depend on the
            // circuit flag.
            validateBillingDetails()
        } else {
            validateBillingDetails()
        }
    }

    /**
     * Street, city, postcode and country are required only when the circuit asks for billing
     * details and the chosen method is "CARD". Wallet and zero-value submissions skip straight to
     * moveToPayment.
     */
    private fun validateBillingDetails() {
        if (chosenCircuit != null && chosenCircuit!!.requireBillingDetails && paymentMethod == "CARD") {
            if (findViewById<EditText>(R.id.edtStreet).text == null || findViewById<EditText>(R.id.edtStreet).text.length == 0) {
                val errorTitle = strings["app_streeterror"] ?: return
                showOrderDetailsError(errorTitle, "2033-01")

                return
            }

            if (findViewById<EditText>(R.id.edtCity).text == null || findViewById<EditText>(R.id.edtCity).text.length == 0) {
                val errorTitle = strings["app_cityerror"] ?: return
                showOrderDetailsError(errorTitle, "2034-01")

                return
            }

            if (findViewById<EditText>(R.id.edtPostcode).text == null || findViewById<EditText>(R.id.edtPostcode).text.length == 0) {
                val errorTitle = strings["app_postcodeerror"] ?: return
                showOrderDetailsError(errorTitle, "2035-01")

                return
            }

            // The check uses selectedCountry from the spinner listener, not the spinner's own
            // state.
            if (selectedCountry.length == 0) {
                val errorTitle = strings["app_countryerror"] ?: return
                showOrderDetailsError(errorTitle, "2036-01")

                return
            }

            moveToPayment()
        } else {
            moveToPayment()
        }
    }

    /**
     * Uses a full match, so extra characters around an otherwise valid number make it fail.
     */
    private fun validatePhoneNumber(number: String): Boolean {
        return Patterns.PHONE.matcher(number).matches()
    }

    /**
     * Copies the form into currentUser on the disk executor, saves the user and the order, and
     * only then posts continueToPayment to the main thread. The next step therefore starts after
     * both saves have finished.
     */
    private fun moveToPayment() {
        AppExecutors.getInstance().diskIO().execute {
            currentUser?.firstName = findViewById<EditText>(R.id.edtFirstName).text.toString()
            currentUser?.lastName = findViewById<EditText>(R.id.edtLastName).text.toString()
            currentUser?.emailAddress = findViewById<EditText>(R.id.edtEmail).text.toString()
            currentUser?.telephone = findViewById<EditText>(R.id.edtTelephone).text.toString()

            currentUser?.street = findViewById<EditText>(R.id.edtStreet).text.toString()
            currentUser?.city = findViewById<EditText>(R.id.edtCity).text.toString()
            currentUser?.postcode = findViewById<EditText>(R.id.edtPostcode).text.toString()
            currentUser?.country = selectedCountry

            // The loyalty number is read from the label text that setLoyaltyInformation fills.
            currentUser?.loyaltyCardNumber = findViewById<A1StandardTextView>(R.id.loyaltyNumberText).text.toString()

            // Relies on onCreate having set currentUser to a saved or empty user.
            PatronDatabaseUtils().saveUser(this, currentUser!!)

            if (currentOrder != null) {
                PatronDatabaseUtils().updateOrder(currentOrder!!, this)
            }

            AppExecutors.getInstance().mainThread().execute {
                continueToPayment()
            }
        }
    }

    /**
     * "GOOGLEPAY" opens the wallet sheet. Any other method either submits a zero-value order or
     * moves to the payment redirect item. The API-level guard matches requestPayment's use of
     * java.util.Optional, which Android provides from API 24; on older devices this branch does
     * nothing.
     */
    private fun continueToPayment() {
        if (paymentMethod == "GOOGLEPAY") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requestPayment()
            }
        } else {
            if (total == 0.0) {
                completeZeroValueOrder()
            } else {
                selectItem(A1MenuItems().redirectPayment)
            }
        }
    }

    /**
     * Every form error uses the same localized title. If that title is missing, no dialog is
     * shown.
     */
    private fun showOrderDetailsError(error: String, errorCode: String) {
        showErrorDialog(error, strings["app_orderdetailserror"] ?: return, object: A1DialogUtils.DialogUtilsInterface {
            override fun dismissDialog(alertDialog: AlertDialog) {
                alertDialog.dismiss()
            }
        }, errorCode)
    }

    /**
     * Builds an IsReadyToPayRequest from the JSON that A1PaymentUtils returns; an empty Optional
     * skips the check. The listener is bound to this activity and only ever reveals the button on
     * a true result. A false result leaves it hidden, and a failed task is logged.
     */
    private fun possiblyShowGooglePayButton() {
        val isReadyToPayJson: Optional<JSONObject> = A1PaymentUtils().getIsReadyToPayRequest()
        if (!isReadyToPayJson.isPresent) {
            return
        }

        val request: IsReadyToPayRequest = IsReadyToPayRequest.fromJson(isReadyToPayJson.get().toString())

        val task: Task<Boolean> = paymentsClient!!.isReadyToPay(request)

        task.addOnCompleteListener(this) { completedTask ->
            if (completedTask.isSuccessful) {
                val result = completedTask.result
                if (result != null) {
                    setGooglePayAvailable(result)
                }
            } else {
                Log.w("isReadyToPay failed", completedTask.exception)
            }
        }
    }

    /**
     * Clears shouldCheckOrderStatus before handling any result. For the Google Pay request code,
     * RESULT_OK parses PaymentData and continues to submission. RESULT_ERROR shows a dialog whose
     * code is "GPAY-" followed by the status code. Any other result, such as a cancel, only
     * re-enables the button, which happens after every result for this request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
       shouldCheckOrderStatus = false

        // value passed in AutoResolveHelper
        when (requestCode) {
            LOAD_PAYMENT_DATA_REQUEST_CODE -> {
                when (resultCode) {
                    RESULT_OK -> {
                        val paymentData = PaymentData.getFromIntent(data!!)
                        if (paymentData != null) {
                            handlePaymentSuccess(paymentData)
                        }
                    }

                    AutoResolveHelper.RESULT_ERROR -> {
                        val status = AutoResolveHelper.getStatusFromIntent(data)
                        if (status != null) {
                            showErrorDialog(
                                "There was an issue processing your Google Pay payment\n\n${status.statusMessage ?: ""}",
                                "Payment Error",
                                object : A1DialogUtils.DialogUtilsInterface {
                                    override fun dismissDialog(alertDialog: AlertDialog) {
                                        alertDialog.hide()
                                    }
                                },
                                "GPAY-${status.statusCode}"
                            )
                        }
                    }
                }

                // Re-enables the Google Pay payment button.
                findViewById<View>(R.id.gPayButton).isClickable = true
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only ever makes the button visible. Passing false leaves the current visibility unchanged.
     */
    private fun setGooglePayAvailable(available: Boolean) {
        if (available) {
            findViewById<View>(R.id.gPayButton).visibility = View.VISIBLE
        }
    }

    /**
     * Takes tokenizationData.type and tokenizationData.token from the payment JSON. A missing key
     * raises JSONException, which is rethrown as a RuntimeException. The gateway-token check shows
     * a warning dialog but still falls through to sendTokenToWeb with that token.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData) {
        val paymentJSON = paymentData.toJson() ?: return

        try {
            val paymentMethodData: JSONObject =
                JSONObject(paymentJSON).getJSONObject("paymentMethodData")
            // If the gateway is set to "example", no payment information is returned - instead,
            // the token will only consist of "examplePaymentMethodToken".

            val tokenizationData: JSONObject = paymentMethodData.getJSONObject("tokenizationData")
            val type: String = tokenizationData.getString("type")
            val token: String = tokenizationData.getString("token")
            if ("PAYMENT_GATEWAY" == type && "examplePaymentMethodToken" == token) {
                val alertDialog = AlertDialog.Builder(this)
                    .setTitle("Warning")
                    .setMessage("Replace default gateway")
                    .setPositiveButton("OK", null)
                    .create()
                alertDialog.show()
            }

            sendTokenToWeb(token)
        } catch (e: JSONException) {
            throw RuntimeException("Error")
        }
    }

    /**
     * Submits an order that needs no payment. It swaps in a "checking booking" loading view,
     * builds the seat string, and generates the post arguments with an empty token and the current
     * total. It then posts them with the current paymentMethod. A JSON reply is handed to
     * checkPaymentStatus, and a request error removes the loading view and shows the payment
     * error.
     */
    private fun completeZeroValueOrder() {
        removeLoadingView()

        val loadingString: String? = strings["app_checkingbooking"]
        if (loadingString != null) {
            showLoadingView(loadingString)
        }

        val order = currentOrder ?: return

        if (chosenCircuit != null) {
            // The seat string is produced asynchronously, so currentOrder, chosenCinema and
            // chosenCircuit are read again inside the callback rather than captured before it.
            A1Utils().createSeatString(this, chosenPerformance, order, chosenCircuit!!, strings, true, object: A1Utils.SeatStringInterface {
                override fun onSeatStringCreated(seatString: String) {
                    var postDataString: String? = null
                    val seatOrder = currentOrder
                    if (seatOrder != null && chosenCinema != null && chosenCircuit != null) {
                        postDataString = A1JSONUtils().generatePostArgs(chosenCinema!!, seatOrder, orderItems, currentUser, chosenPerformance, ticketTypes, "", total, charges, chosenCircuit!!, seatString)
                    }


                    if (postDataString != null) {
                        val requestUtils = A1RequestUtils()
                        val cinema = chosenCinema
                        if (cinema != null) {
                            requestUtils.setRequiredParams(this@CheckoutDetailsActivity, A1RequestStrings().getRequestURL(this@CheckoutDetailsActivity), paymentMethod, postDataString, cinema.circuitCode)
                        }
                        requestUtils.setOnRequestJSONComplete(object: A1RequestUtils.RequestJSONComplete {
                                    override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                                        val statusOrder = currentOrder
                                        if (statusOrder != null && chosenCinema != null && chosenCircuit != null) {
                                            A1Utils().checkPaymentStatus(A1RequestStrings().getRequestURL(this@CheckoutDetailsActivity), false, this@CheckoutDetailsActivity, chosenCinema!!, statusOrder, jsonRoot, chosenPerformance, null, chosenEvent, chosenCircuit!!, strings)
                                        }
                                    }
                                })
                        requestUtils.setOnRequestError(object: A1RequestUtils.RequestError {
                                    override fun onRequestError(error: String, errorCode: String) {
                                        removeLoadingView()

                                        showPaymentError(errorCode, error)
                                    }
                                })
                        requestUtils.launchRequest()
                    }
                }
            })
        }
    }

    /**
     * Same submission path as completeZeroValueOrder, but the Google Pay token is passed to
     * generatePostArgs in place of the empty string. The server reply is again checked through
     * checkPaymentStatus.
     */
    private fun sendTokenToWeb(token: String) {
        removeLoadingView()

        val loadingString: String? = strings["app_checkingbooking"]
        if (loadingString != null) {
            showLoadingView(loadingString)
        }

        val order = currentOrder ?: return

        if (chosenCircuit != null) {
            A1Utils().createSeatString(this, chosenPerformance, order, chosenCircuit!!, strings, true, object: A1Utils.SeatStringInterface {
                override fun onSeatStringCreated(seatString: String) {
                    var postDataString: String? = null
                    val seatOrder = currentOrder
                    if (seatOrder != null && chosenCinema != null && chosenCircuit != null) {
                        postDataString = A1JSONUtils().generatePostArgs(chosenCinema!!, seatOrder, orderItems, currentUser, chosenPerformance, ticketTypes, token, total, charges, chosenCircuit!!, seatString)
                    }


                    if (postDataString != null) {
                        val requestUtils = A1RequestUtils()
                        val cinema = chosenCinema
                        if (cinema != null) {
                            requestUtils.setRequiredParams(this@CheckoutDetailsActivity, A1RequestStrings().getRequestURL(this@CheckoutDetailsActivity), paymentMethod, postDataString, cinema.circuitCode)
                        }
                        requestUtils.setOnRequestJSONComplete(object: A1RequestUtils.RequestJSONComplete {
                                    override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                                        val statusOrder = currentOrder
                                        if (statusOrder != null && chosenCinema != null && chosenCircuit != null) {
                                            A1Utils().checkPaymentStatus(A1RequestStrings().getRequestURL(this@CheckoutDetailsActivity), false, this@CheckoutDetailsActivity, chosenCinema!!, statusOrder, jsonRoot, chosenPerformance, null, chosenEvent, chosenCircuit!!, strings)
                                        }
                                    }
                                })
                        requestUtils.setOnRequestError(object: A1RequestUtils.RequestError {
                                    override fun onRequestError(error: String, errorCode: String) {
                                        removeLoadingView()

                                        showPaymentError(errorCode, error)
                                    }
                                })
                        requestUtils.launchRequest()
                    }
                }
            })
        }
    }

    /**
     * Builds a PaymentDataRequest from the total and the cinema through A1PaymentUtils and hands
     * the loadPaymentData task to AutoResolveHelper. That helper shows the wallet sheet and
     * delivers the outcome to onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE, where the
     * button is made clickable again.
     */
    private fun requestPayment() {
        // Disables the button to prevent multiple clicks.
        findViewById<View>(R.id.gPayButton).isClickable = false

        try {
            val paymentDataRequestJson: Optional<JSONObject>? = if (chosenCinema == null) { null } else { A1PaymentUtils().getPaymentDataRequest(total, chosenCinema!!, this, this) }
            if (paymentDataRequestJson != null && !paymentDataRequestJson.isPresent) {
                return
            }

            val request: PaymentDataRequest? =
                PaymentDataRequest.fromJson(paymentDataRequestJson?.get().toString())

            // LoadPaymentData call returns a Task object with the API call reults.
            if (request != null) {
                AutoResolveHelper.resolveTask(
                    paymentsClient!!.loadPaymentData(request), this, LOAD_PAYMENT_DATA_REQUEST_CODE
                )
            }
        } catch (e: JSONException) {
            // A JSONException while building the request is rethrown as a RuntimeException.
            throw RuntimeException("The price cannot be deserialized from the JSON object.")
        }
    }
}
