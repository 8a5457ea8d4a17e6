/*
 * Dialog callback that only dismisses the AlertDialog passed to it, doing nothing else.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.a1utils.A1DialogUtils

import android.app.AlertDialog

class ConfirmTapDialogDismisser : A1DialogUtils.DialogUtilsInterface {
    override fun dismissDialog(alertDialog: AlertDialog) {
        alertDialog.dismiss()
    }

}
