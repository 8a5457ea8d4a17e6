/*
 * Handles a failed request from the ticket purchase screen by removing the loading view and
 * showing an error dialog with the loyalty-validation error texts and the request's error code,
 * whose dismiss action just closes it.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1RequestUtils

import android.app.AlertDialog

class ConfirmTapErrorCallback(private val activity: BuyTicketsActivity) : A1RequestUtils.RequestError {
    override fun onRequestError(error: String, errorCode: String) {
        activity.removeLoadingView()
        val errorTitle = activity.strings["app_errorvalidatingloyaltytext"]
        // If either string lookup returns null, no dialog is shown, but the loading view has
        // already been removed.
        if (errorTitle != null) {
            val errorMessage: String? = activity.strings["app_errorvalidatingloyalty"]
            if (errorMessage != null) {
                activity.showErrorDialog(errorTitle, errorMessage, object : A1DialogUtils.DialogUtilsInterface {
                    override fun dismissDialog(alertDialog: AlertDialog) {
                        alertDialog.dismiss()
                    }

                }, errorCode)
            }
        }
    }
}
