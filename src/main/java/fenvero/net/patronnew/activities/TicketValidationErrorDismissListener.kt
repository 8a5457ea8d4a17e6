/*
 * Dismiss callback for dialog utilities that simply closes the AlertDialog it is given.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.a1utils.A1DialogUtils
import android.app.AlertDialog

class TicketValidationErrorDismissListener: A1DialogUtils.DialogUtilsInterface {
    override fun dismissDialog(alertDialog: AlertDialog) {
        alertDialog.dismiss()
    }
}
