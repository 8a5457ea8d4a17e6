/*
 * Handles a successful loyalty card lookup for the ticket purchase screen. It reloads the saved
 * loyalty cards on the disk executor, then switches to the main thread to parse the response into
 * a card. It rejects a card whose number is already used by a ticket in the order. Otherwise it
 * sends a second request that validates the scheme ticket, and adds the ticket and updates the
 * total once that request is authorised. The activity's loyaltyCards list is written on the disk
 * thread before the main-thread step reads its size, so that order must be kept.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1objects.A1LoyaltyCard
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1strings.A1ArgStrings
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1RequestUtils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.app.AlertDialog
import android.widget.CheckBox
import android.widget.EditText

import org.json.JSONObject

/**
 * The flags and ticketType are passed unchanged to addTicketToOrder; loyaltyCard may be null and
 * is only handed to the parser.
 */
class ConfirmTapLoyaltyCallback(private val activity: BuyTicketsActivity,
                                private val saveCardCheckBox: CheckBox,
                                private val loyaltyCard: A1LoyaltyCard?,
                                private val validationParam: EditText,
                                private val orderItems: ArrayList<A1OrderItem>,
                                private val ticketType: A1TicketType,
                                private val itemAlreadyAdded: Boolean,
                                private val bookingFeeAlreadyAdded: Boolean) : A1RequestUtils.RequestJSONComplete {
    override fun onRequestJSONComplete(jsonRoot: JSONObject) {
        val databaseUtils = PatronDatabaseUtils()
        val executor = AppExecutors.getInstance().diskIO()
        // The database read stays off the main thread; all view and dialog work is posted back to
        // the main thread inside it.
        executor.execute({
            activity.loyaltyCards = databaseUtils.getLoyaltyCards(activity)
            AppExecutors.getInstance().mainThread().execute {
                val jsonUtils = A1JSONUtils()
                activity.removeLoadingView()
                // The boolean argument is true when the card list just loaded is empty; the save
                // flag comes from the checkbox and the validation text from the EditText.
                jsonUtils.getLoyaltyCardInformation(jsonRoot, activity, saveCardCheckBox.isChecked, loyaltyCard, validationParam.text.toString(), activity.loyaltyCards.size <= 0, object : A1JSONUtils.LoyaltyCardParsedInterface {
                    // This parameter shadows the constructor's loyaltyCard, so from here on the
                    // name refers to the parsed card.
                    override fun onLoyaltyCardParsed(loyaltyCard: A1LoyaltyCard) {
                        // Check that the loyalty number has only been used once
                        var valid = true
                        // Only ticket items count, and each stores its used card numbers as a
                        // comma-separated string; for example "111,222" against card "222" sets
                        // valid to false, while an empty string is skipped.
                        for (item in orderItems) {
                            if (item.itemType == ItemType.Ticket.id) {
                                if (item.loyaltyCards.isNotEmpty()) {
                                    val usedLoyaltyCards = item.loyaltyCards.split(",")
                                    for (card in usedLoyaltyCards) {
                                        if (card == loyaltyCard.cardNumber) {
                                            valid = false
                                        }
                                    }
                                }
                            }
                        }
                        if (valid) {
                            var loadingText: String?
                            loadingText = activity.strings["app_validatingtickets"]
                            if (loadingText != null) {
                                activity.showLoadingView(loadingText)
                            }
                            // The circuit code falls back to an empty string, but the site
                            // parameter below requires chosenCinema to be non-null.
                            val req = A1RequestUtils()
                            req.setRequiredParams(activity, A1RequestStrings().getRequestURL(activity), "", "", activity.chosenCinema?.circuitCode ?: "")
                            req.addParam(A1ArgStrings().argsFunction, A1RequestStrings().requestSchmeTicketValidation)
                            req.addParam(A1ArgStrings().argsSite, activity.chosenCinema!!.code)
                            req.addParam(A1ArgStrings().argsPerformance, activity.chosenPerformance.performanceCode)
                            // With schemePoints 0 and schemeAccount 0 the card's scheme code is
                            // sent. With schemeAccount 5 the "schemeAccount" parameter carries 5
                            // instead. With schemePoints 3 and schemeAccount 0, schemeAccount 0 is
                            // sent.
                            if (ticketType.schemePoints <= 0 && ticketType.schemeAccount <= 0) {
                                req.addParam("scheme", loyaltyCard.schemeCode)
                            } else {
                                req.addParam("schemeAccount", ticketType.schemeAccount)
                            }
                            req.addParam("expired", loyaltyCard.expired)
                            req.addParam("renewalDate", loyaltyCard.renewalDate)
                            req.addParam("customerCode", loyaltyCard.customerCode)
                            // Ticket type and seat are joined with a pipe, so "T1" and "S2" become
                            // "T1|S2".
                            req.addParam("ticketCode", ticketType.ticketTypeCode + "|" + ticketType.seatCode)
                            req.addParam("validationParam", loyaltyCard.validationParam)
                            // Both handlers must be registered before launchRequest, because the
                            // response is delivered only through them.
                            req.setOnRequestJSONComplete(object : A1RequestUtils.RequestJSONComplete {
                                override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                                    val jsonUtils = A1JSONUtils()
                                    jsonUtils.getSchemeTicketValidation(jsonRoot, object : A1JSONUtils.SchemeTicketAuthorisedInterface {
                                        // The auth code and the parsed card number are stored on
                                        // the new order item, which lets later cards be checked
                                        // against it by the duplicate loop above.
                                        override fun onSchemeTicketAuthorised(authCode: String) {
                                            activity.removeLoadingView()
                                            activity.addTicketToOrder(ticketType, itemAlreadyAdded, bookingFeeAlreadyAdded, -1, authCode, loyaltyCard.cardNumber)

                                            // The total is recomputed only after the ticket has
                                            // been added, so it includes the new item.
                                            activity.updateOrderTotal()
                                        }

                                        // On a refused authorisation, the activity's
                                        // ticketValidationError shows the title, the message and
                                        // the server's error code.
                                        override fun onSchemeTicketAuthorisationFailure(errorCode: String) {
                                            val errorTitle = activity.strings["app_ticketvalidationerrortitle"]
                                            if (errorTitle != null) {
                                                val errorMessage: String? = activity.strings["app_ticketvalidationerror"]
                                                if (errorMessage != null) {
                                                    activity.ticketValidationError(errorTitle, errorMessage, errorCode)
                                                }
                                            }
                                        }
                                    })
                                }

                            })
                            // A failed transport or server request is reported with the same
                            // validation texts as a refused authorisation.
                            req.setOnRequestError(object : A1RequestUtils.RequestError {
                                override fun onRequestError(error: String, errorCode: String) {
                                    activity.removeLoadingView()
                                    val errorTitle = activity.strings["app_ticketvalidationerrortitle"]
                                    if (errorTitle != null) {
                                        val errorMessage: String? = activity.strings["app_ticketvalidationerror"]
                                        if (errorMessage != null) {
                                            activity.ticketValidationError(errorTitle, errorMessage, errorCode)
                                        }
                                    }
                                }
                            })
                            req.launchRequest()
                        } else {
                            activity.removeLoadingView()
                            val errorTitle = activity.strings["app_errorvalidatingalreadytext"]
                            if (errorTitle != null) {
                                val errorMessage: String? = activity.strings["app_errorvalidatingloyalty"]
                                if (errorMessage != null) {
                                    activity.showErrorDialog(errorTitle, errorMessage, object : A1DialogUtils.DialogUtilsInterface {
                                        override fun dismissDialog(alertDialog: AlertDialog) {
                                            alertDialog.dismiss()
                                        }

                                    }, "")
                                }
                            }
                        }
                    }

                    // When the parser gives no error text, the localised loyalty error text is
                    // used as the dialog title.
                    override fun onLoyaltyCardParsedFailure(errorCode: String, error: String) {
                        activity.removeLoadingView()
                        val theError = if (error.isEmpty()) activity.strings["app_errorvalidatingloyaltytext"].toString() else error
                        val errorMessage: String? = activity.strings["app_errorvalidatingloyalty"]
                        if (errorMessage != null) {
                            activity.showErrorDialog(theError, errorMessage, object : A1DialogUtils.DialogUtilsInterface {
                                override fun dismissDialog(alertDialog: AlertDialog) {
                                    alertDialog.dismiss()
                                }

                            }, errorCode)
                        }
                    }
                })
            }
        })
    }

}
