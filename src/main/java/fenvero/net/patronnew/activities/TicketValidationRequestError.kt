/*
 * Hides the loading view after a failed validation request and shows a fixed localized message
 * instead of the received error, passing errorCode to the dialog. The total refreshes only when
 * the dialog is dismissed, so if either string is missing nothing is shown or refreshed.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1RequestUtils
import android.app.AlertDialog

class TicketValidationRequestError(private val activity: BuyTicketsActivity) : A1RequestUtils.RequestError {
    override fun onRequestError(error: String, errorCode: String) {
        with(activity) {
            removeLoadingView()
            val message = strings["app_ticketvalidationerror"] ?: return
            val title = strings["app_ticketvalidationerrortitle"] ?: return
            showErrorDialog(message, title, object: A1DialogUtils.DialogUtilsInterface {
                override fun dismissDialog(alertDialog: AlertDialog) {
                    alertDialog.dismiss()
                    updateOrderTotal()
                }
            }, errorCode)
        }
    }
}
