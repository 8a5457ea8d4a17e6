/*
 * Receives the outcome of one code-validation request, built with the ticket type and flags the
 * later add needs. On success it hides the loading view, adds the ticket with the returned handle
 * and entered code, then refreshes the total; on failure it shows the returned error and refreshes
 * only on dismissal.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1utils.A1DialogUtils
import android.app.AlertDialog
import android.widget.EditText

class TicketCodeValidation(
    private val activity: BuyTicketsActivity,
    private val ticketType: A1TicketType,
    private val itemAlreadyAdded: Boolean,
    private val bookingFeeAlreadyAdded: Boolean,
    private val editText: EditText?
) : BuyTicketsActivity.CodeValidation {

    override fun onCodeValidated(handle: Int) {
        with(activity) {
            removeLoadingView()
            // With no editText the safe call yields null, and toString passes the text "null".
            addTicketToOrder(
                ticketType,
                itemAlreadyAdded,
                bookingFeeAlreadyAdded,
                handle,
                editText?.text.toString()
            )
            updateOrderTotal()
        }
    }

    override fun onCodeNotValidated(error: String) {
        with(activity) {
            removeLoadingView()
            val errorTitle = strings["app_ticketvalidationerrortitle"] ?: return
            showErrorDialog(error, errorTitle, object: A1DialogUtils.DialogUtilsInterface {
                override fun dismissDialog(alertDialog: AlertDialog) {
                    alertDialog.dismiss()
                    updateOrderTotal()
                }
            }, "")
        }
    }
}
