/*
 * Closes the dialog passed to it, for use as a dialog-utility dismiss callback.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.a1utils.A1DialogUtils
import android.app.AlertDialog

class TermsInfoDismissListener : A1DialogUtils.DialogUtilsInterface {
    override fun dismissDialog(alertDialog: AlertDialog) {
        alertDialog.dismiss()
    }
}
