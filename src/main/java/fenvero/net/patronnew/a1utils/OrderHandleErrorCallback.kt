/*
 * Handles a failed order request by showing the reservation-expired error dialog with the received
 * error code. Dismissing that dialog cancels the order through A1Utils and then calls
 * selectItem(-1) on the activity.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Order

import android.app.AlertDialog

class OrderHandleErrorCallback(private val strings: MutableMap<String, String>,
                               private val parent: A1Activity,
                               private val utils: A1Utils,
                               private val cinema: A1Cinema,
                               private val order: A1Order,
                               private val circuit: A1Circuit)
    : A1RequestUtils.RequestError {
    override fun onRequestError(error: String, errorCode: String) {

        // If any of the three strings is missing from the map, the ?: return leaves the method and
        // no dialog appears.
        parent.showErrorDialog(strings["app_bookingreservationexpired"] ?: return,
                strings["app_bookingreservation"] ?: return, object : A1DialogUtils.DialogUtilsInterface {
            override fun dismissDialog(alertDialog: AlertDialog) {
                alertDialog.dismiss()
                utils.cancelOrder(parent, cinema, order, circuit)
                parent.selectItem(-1)
            }
        }, errorCode, strings["app_ok"] ?: return)


    }

}
