/*
 * Dismisses a payment error dialog and, when the flag given at construction is set, goes back a
 * screen. The dialog is closed before onBackPressed is called.
 */
package fenvero.net.patronnew.a1classes

import fenvero.net.patronnew.a1utils.A1DialogUtils

import android.app.AlertDialog

class PaymentErrorDialogListener(private val shouldGoBack: Boolean, private val activity: A1Activity) : A1DialogUtils.DialogUtilsInterface {


    override fun dismissDialog(alertDialog: AlertDialog) {

        alertDialog.dismiss()

        if (shouldGoBack) {
            activity.onBackPressed()
        }

    }

}
