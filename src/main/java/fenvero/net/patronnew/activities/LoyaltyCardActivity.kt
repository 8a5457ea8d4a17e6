/*
 * Shows the user's stored loyalty cards and lets them add a card through server validation, remove
 * one, or mark one as the default. onCreate reads the cards from the database on the disk
 * executor, then on the main thread styles the screen, wires the add and remove buttons and calls
 * setupView. Every change follows the same path: do the database or network work off the main
 * thread, re-read the full card list from the database into loyaltyCards, then redraw on the main
 * thread. setupView rebuilds the adapter and chooses between the list and the empty message, while
 * setupRecyclerView only re-sorts and re-binds the current list. The adapter reports taps and
 * default-switch changes back through LoyaltyCardInterface.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1adapters.LoyaltyCardAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1LoyaltyCard
import fenvero.net.patronnew.a1strings.A1ArgStrings
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1RequestUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_loyaltycard.*

import org.json.JSONObject

class LoyaltyCardActivity: A1Activity()
{
    /**
     * Default title, replaced in onCreate by the cinema's own loyalty name when that is non-empty;
     * it is also substituted for "%@" in several of the string templates.
     */
    var loyaltyName = "Loyalty Card"
    /**
     * Always replaced wholesale with a fresh database read after an add, a delete or a default
     * change, never edited by index, so the screen shows what is stored.
     */
    var loyaltyCards = arrayListOf<A1LoyaltyCard>()
    /**
     * Stays -1 until onCreate computes it; the button outlines drawn in setupView use this value.
     */
    private var mainBackground = -1
    private var adapter: LoyaltyCardAdapter? = null
    /**
     * Set when a row is tapped and handed to the adapter on every re-bind, so the selection
     * survives setupView rebuilding the adapter.
     */
    private var selectedLoyaltyCard: A1LoyaltyCard? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loyaltycard)

        // The cards are read on the disk executor, and all view work waits for the main-thread
        // callback, so nothing touches the views before the list is loaded.
        AppExecutors.getInstance().diskIO().execute {
            val context: Context = this
            loyaltyCards = PatronDatabaseUtils().getLoyaltyCards(context)
            AppExecutors.getInstance().mainThread().execute {
                // chosenCinema must already be set when the activity starts, because the !! throws
                // otherwise.
                if (chosenCinema!!.loyaltyName.isNotEmpty()){ loyaltyName = chosenCinema!!.loyaltyName }
                loadToolBar(loyaltyName, ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_mobile_icon_privilege_card
                ))

                // mainBackground is derived from the primary color with the two background colors
                // as the other inputs, and backgroundColor is then derived from mainBackground, so
                // changing the primary color can change both.
                mainBackground = A1Utils().getSuggestedColor(
                        ContextCompat.getColor(context, R.color.primary),
                        ContextCompat.getColor(context, R.color.backgroundOne),
                        ContextCompat.getColor(context, R.color.backgroundTwo)
                )

                val backgroundColor = A1Utils().getSuggestedColor(
                        mainBackground, ContextCompat.getColor(context, R.color.backgroundOne),
                        ContextCompat.getColor(context, R.color.backgroundTwo)
                )

                mainLoyaltyBackground.setBackgroundColor(backgroundColor)
                hiddenView.setBackgroundColor(backgroundColor)

                A1Utils().setupCardBackground(context, backgroundCard, backgroundColor, chosenCircuit)
                A1Utils().setupCardBackground(context, bottomCardView, mainBackground, chosenCircuit)

                // Runs after setupCardBackground, so any background that call gave backgroundCard
                // is removed again.
                backgroundCard.background = null

                A1Utils().drawOutlineButton(context, mainBackground, btnUpdate, chosenCircuit!!)

                titleLbl.text = strings["app_ohno"]
                noPerfsLbl.text = strings["app_noloyalty"]?.replace("%@", loyaltyName)
                btnUpdate.text = strings["app_addcard"]
                btnRemove.text = strings["app_remove"]

                // Both label colors are derived from the same page background, with black and
                // white as the two inputs.
                noPerfsLbl.setTextColor(A1Utils().getSuggestedColor(
                        backgroundColor, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
                titleLbl.setTextColor(A1Utils().getSuggestedColor(
                        backgroundColor, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)
                ))

                btnUpdate.setOnClickListener {
                    // The chained lets mean that if any of these three strings is missing, tapping
                    // the button shows no dialog at all.
                    strings["app_membervalidation"]?.let {validationTitle ->
                        strings["app_validate"]?.let { validateString->
                            strings["app_cancel"]?.let { cancelString->
                                A1DialogUtils().showLoyaltyValidationDialog(
                                        context,
                                        validationTitle,
                                        validateString,
                                        cancelString, chosenCircuit!!, true,
                                        object : A1DialogUtils.LoyaltyValidationInterface {
                                            // The dialog is dismissed before validation, so an
                                            // empty field leads straight to an error dialog rather
                                            // than back to the form.
                                            override fun onConfirmTapped(
                                                    alertDialog: AlertDialog,
                                                    validationParam: EditText,
                                                    lastName: EditText,
                                                    saveCardCheckBox: CheckBox,
                                                    loyaltyCard: A1LoyaltyCard?
                                            ) {
                                                alertDialog.dismiss()
                                                // Validate the loyalty card
                                                if (validationParam.text.isNotEmpty() && lastName.text.toString().isNotEmpty()) {
                                                    strings["app_checkingloyaltydetails"]?.let { checkingString ->
                                                        showLoadingView(checkingString)
                                                    }

                                                    // Create request
                                                    A1RequestUtils().apply {
                                                        // The request is built with these parameters and
                                                        // only sent when launchRequest runs at the end of
                                                        // the apply block.
                                                        setRequiredParams(
                                                                context, A1RequestStrings().getRequestURL(context), "", "", chosenCinema?.circuitCode
                                                                        ?: ""
                                                        )
                                                        addParam(A1ArgStrings().argsFunction, A1RequestStrings().requestLoyaltyValidation)
                                                        addParam("lastName", lastName.text.toString())
                                                        addParam(A1ArgStrings().argsValidationParam, validationParam.text.toString())
                                                        addParam(A1ArgStrings().argsSite, chosenCinema!!.code)
                                                        setOnRequestError(object : A1RequestUtils.RequestError {
                                                            // A request failure removes the loading view and
                                                            // shows the generic validation error, passing along
                                                            // the error code from the request.
                                                            override fun onRequestError(error: String, errorCode: String) {
                                                                removeLoadingView()
                                                                strings["app_errorvalidatingloyaltytext"]?.let { errorText ->
                                                                    strings["app_errorvalidatingloyalty"]?.let { errorHeading ->
                                                                        showErrorDialog(
                                                                                errorText,
                                                                                errorHeading, object : A1DialogUtils.DialogUtilsInterface {
                                                                            override fun dismissDialog(alertDialog: AlertDialog) {
                                                                                alertDialog.dismiss()
                                                                            }
                                                                        }, errorCode
                                                                        )
                                                                    }
                                                                }
                                                            }
                                                        })
                                                        setOnRequestJSONComplete(object : A1RequestUtils.RequestJSONComplete {
                                                            override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                                                                removeLoadingView()
                                                                // The save checkbox state and the entered validation
                                                                // value are passed through, and the last flag is
                                                                // true only when no cards are stored yet.
                                                                A1JSONUtils().getLoyaltyCardInformation(jsonRoot, this@LoyaltyCardActivity, saveCardCheckBox.isChecked, null, validationParam.text.toString(), loyaltyCards.size <= 0, object : A1JSONUtils.LoyaltyCardParsedInterface {
                                                                    override fun onLoyaltyCardParsedFailure(errorCode: String, error: String) {
                                                                        removeLoadingView()
                                                                        // An empty server message falls back to the generic
                                                                        // validation text; a non-empty one is shown as it
                                                                        // is.
                                                                        val errorText = if (error.isEmpty()){strings["app_errorvalidatingloyaltytext"].toString()} else {error}
                                                                        strings["app_errorvalidatingloyalty"]?.let { errorHeading ->
                                                                            showErrorDialog(
                                                                                    errorText,
                                                                                    errorHeading, object : A1DialogUtils.DialogUtilsInterface {
                                                                                override fun dismissDialog(alertDialog: AlertDialog) {
                                                                                    alertDialog.dismiss()
                                                                                }
                                                                            }, errorCode
                                                                            )
                                                                        }
                                                                    }

                                                                    // The parsed card is not added to the list here; the
                                                                    // list is re-read from the database and setupView
                                                                    // redraws, so the screen shows only what is stored.
                                                                    override fun onLoyaltyCardParsed(loyaltyCard: A1LoyaltyCard) {
                                                                        AppExecutors.getInstance().diskIO().execute {
                                                                            loyaltyCards = PatronDatabaseUtils().getLoyaltyCards(this@LoyaltyCardActivity)
                                                                            AppExecutors.getInstance().mainThread().execute {
                                                                                setupView()

                                                                            }
                                                                        }
                                                                    }
                                                                })
                                                            }
                                                        })
                                                        launchRequest()
                                                    }

                                                } else {
                                                    strings["app_errorvalidatingloyaltytext"]?.let { errorText ->
                                                        strings["app_errorvalidatingloyalty"]?.let { errorHeading ->
                                                            showErrorDialog(
                                                                    errorText,
                                                                    errorHeading, object : A1DialogUtils.DialogUtilsInterface {
                                                                override fun dismissDialog(alertDialog: AlertDialog) {
                                                                    alertDialog.dismiss()
                                                                }
                                                            }, ""
                                                            )
                                                        }
                                                    }
                                                }
                                            }

                                            override fun onCancelTapped(alertDialog: AlertDialog) {
                                                alertDialog.dismiss()
                                            }

                                        }, loyaltyCards, false, true, strings
                                )
                            }
                        }
                    }
                }

                btnRemove.setOnClickListener {
                    // The same dialog helper is reused for removal, with the title built by
                    // putting the loyalty name in place of "%@".
                    strings["app_removecard"]?.replace("%@", loyaltyName)?.let { removeCardMessage->
                        strings["app_ok"]?.let { okString->
                            strings["app_cancel"]?.let { cancelString->
                                A1DialogUtils().showLoyaltyValidationDialog(
                                        context,
                                        removeCardMessage,
                                        okString,
                                        cancelString,
                                        chosenCircuit!!, false,
                                        object : A1DialogUtils.LoyaltyValidationInterface {
                                            override fun onConfirmTapped(
                                                    alertDialog: AlertDialog,
                                                    validationParam: EditText,
                                                    lastName: EditText,
                                                    saveCardCheckBox: CheckBox,
                                                    loyaltyCard: A1LoyaltyCard?
                                            ) {
                                                // Only acts when the dialog hands back a chosen
                                                // card; with a null card nothing happens and the
                                                // dialog stays open.
                                                if (loyaltyCard != null) {
                                                    alertDialog.dismiss()

                                                    // A second, confirming dialog names the card by
                                                    // putting its card number into the removal text.
                                                    strings["app_removecard"]?.replace("%@", loyaltyName)?.let {dialogTitle->
                                                        strings["app_ok"]?.let {okBtn->
                                                            strings["app_cancel"]?.let {cancelBtn->
                                                                strings["app_removecardtext"]?.replace("%@", loyaltyCard.cardNumber)?.let {cardText->
                                                                    A1DialogUtils().showConfirmDialog(context, cardText, dialogTitle, okBtn, cancelBtn, chosenCircuit!!, object : A1DialogUtils.ConfirmDialogInterface {
                                                                        override fun onCancelTapped(alertDialog: AlertDialog) {
                                                                            alertDialog.dismiss()
                                                                        }

                                                                        override fun onConfirmTapped(alertDialog: AlertDialog, editText: EditText?) {
                                                                            alertDialog.dismiss()
                                                                            // The delete and any default reassignment run on the
                                                                            // disk executor, and the redraw waits for the fresh
                                                                            // read.
                                                                            AppExecutors.getInstance().diskIO().execute {
                                                                                // If the card being deleted has default card set to true, set a different card to
                                                                                // default true.
                                                                                if (loyaltyCard.defaultCard) {
                                                                                    // The card being deleted is the default, so it is
                                                                                    // excluded by this test; the first non-default card
                                                                                    // in the current list becomes the new default, and
                                                                                    // if every card is default, no card is changed.
                                                                                    val nextDefaultCard = loyaltyCards.firstOrNull { !it.defaultCard }
                                                                                    nextDefaultCard?.let {
                                                                                        nextDefaultCard.defaultCard = true
                                                                                        PatronDatabaseUtils().saveLoyaltyCard(context, nextDefaultCard)
                                                                                    }
                                                                                }

                                                                                // The replacement default is saved before the
                                                                                // delete, so by the time the list is re-read it
                                                                                // already has a default when another card exists.
                                                                                PatronDatabaseUtils().deleteLoyaltyCard(context, loyaltyCard)
                                                                                loyaltyCards = PatronDatabaseUtils().getLoyaltyCards(context)
                                                                                AppExecutors.getInstance().mainThread().execute { setupView() }
                                                                            }
                                                                        }
                                                                    })
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            override fun onCancelTapped(alertDialog: AlertDialog) {
                                                alertDialog.dismiss()
                                            }

                                        }, loyaltyCards, true, false, strings
                                )
                            }
                        }
                    }
                }

                setupView()
            }
        }
    }

    /**
     * Builds a new adapter on every call, or leaves it null when no cinema is chosen, in which
     * case the later setData does nothing.
     */
    fun setupView() {
        val context: Context = this
        rcyLoyaltyCards.layoutManager = LinearLayoutManager(context)
        adapter = chosenCinema?.let { inSite ->
            LoyaltyCardAdapter(context, inSite, object : LoyaltyCardInterface {
                override fun onLoyaltyCardTapped(loyaltyCard: A1LoyaltyCard?) {
                    selectedLoyaltyCard = loyaltyCard
                    setupRecyclerView()
                }

                override fun onDefaultSwitchChecked(loyaltyCard: A1LoyaltyCard, isChecked: Boolean) {
                    updateDefaultCard(loyaltyCard, isChecked)
                }

            })
        }

        // When the screenshotMode string resource equals "true", the list and an active remove
        // button are shown whatever the card count.
        if (getString(R.string.screenshotMode) == "true") {
            rcyLoyaltyCards.visibility = View.VISIBLE
            titleLbl.visibility = View.GONE
            noPerfsLbl.visibility = View.GONE
            chosenCircuit?.let {
                A1Utils().drawOutlineButton(context, mainBackground, btnRemove, it)
            }
            btnRemove.isClickable = true

        } else {
            when  {
                // With no cards, the empty-state labels replace the list and the remove button is
                // drawn with the soldOut color and made unclickable, so removal cannot start from
                // an empty list.
                loyaltyCards.size <= 0 -> {
                    rcyLoyaltyCards.visibility = View.GONE
                    noPerfsLbl.visibility = View.VISIBLE
                    titleLbl.visibility = View.VISIBLE
                    chosenCircuit?.let {
                        A1Utils().drawOutlineButton(
                                context,
                                mainBackground,
                                btnRemove,
                                it,
                                R.color.soldOut
                        )
                    }
                    btnRemove.isClickable = false
                }
                else -> {
                    rcyLoyaltyCards.visibility = View.VISIBLE
                    titleLbl.visibility = View.GONE
                    noPerfsLbl.visibility = View.GONE
                    chosenCircuit?.let {
                        A1Utils().drawOutlineButton(context, mainBackground, btnRemove, it)
                    }
                    btnRemove.isClickable = true
                }
            }
        }
        // Runs last so that the adapter just built receives the current list and selection.
        setupRecyclerView()
    }

    /**
     * Re-sorts and re-binds without rebuilding the adapter, which is why a row tap calls this and
     * not setupView.
     */
    private fun setupRecyclerView() {
        // Sorting by a Boolean in descending order puts true first, so the default card is listed
        // at the top; for example, [A(no), B(default), C(no)] becomes [B, A, C], with the other
        // cards in their original order.
        loyaltyCards.sortByDescending { it.defaultCard }
        adapter?.setData(loyaltyCards, selectedLoyaltyCard)
        rcyLoyaltyCards.adapter = adapter
    }

    /**
     * Only switching a card on has any effect; switching it off leaves both memory and the
     * database unchanged.
     */
    private fun updateDefaultCard(loyaltyCard: A1LoyaltyCard, isChecked: Boolean) {
        if (isChecked) {
            // Look for existing default
            var prevDefaultCard: A1LoyaltyCard? = null
            // Clears only the first default found in memory, which keeps at most one default when
            // the list already had at most one.
            for (card in loyaltyCards) {
                if (card.defaultCard) {
                    card.defaultCard = false
                    prevDefaultCard = card
                    break
                }
            }

            // The old default is saved without its flag before the new card is saved with it, and
            // the list is then re-read so the sort in setupRecyclerView moves the new default to
            // the top.
            AppExecutors.getInstance().diskIO().execute{
                prevDefaultCard?.let { oldDefault ->
                    PatronDatabaseUtils().saveLoyaltyCard(this, oldDefault)
                }
                loyaltyCard.defaultCard = isChecked
                PatronDatabaseUtils().saveLoyaltyCard(this@LoyaltyCardActivity, loyaltyCard)
                loyaltyCards = PatronDatabaseUtils().getLoyaltyCards(this)
                AppExecutors.getInstance().mainThread().execute {
                    setupRecyclerView()
                }
            }
        }
    }

    /**
     * Implemented in setupView and given to LoyaltyCardAdapter, which calls back on a row tap or a
     * change of the default switch.
     */
    interface LoyaltyCardInterface {
        fun onLoyaltyCardTapped(loyaltyCard: A1LoyaltyCard?)
        fun onDefaultSwitchChecked(loyaltyCard: A1LoyaltyCard, isChecked: Boolean)
    }
}
