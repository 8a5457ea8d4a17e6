/*
 * Dismisses a reservation error dialog with no further action.
 */
package fenvero.net.patronnew.a1classes

import fenvero.net.patronnew.a1utils.A1DialogUtils

import android.app.AlertDialog

class ReservationErrorDialogListener : A1DialogUtils.DialogUtilsInterface {


    override fun dismissDialog(alertDialog: AlertDialog) {

        alertDialog.dismiss()

    }

}
