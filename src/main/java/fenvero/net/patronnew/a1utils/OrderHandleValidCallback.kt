/*
 * Handles an order-validity response. When A1JSONUtils accepts the status and the activity is the
 * checkout payment screen, it opens the payment page on the main thread. If the activity is marked
 * as returning from background, it only clears that flag instead. Any other status shows the
 * reservation-expired dialog with code "2011-01", and dismissing it calls selectItem(-1).
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.activities.CheckoutPaymentActivity
import fenvero.net.patronnew.database.AppExecutors

import android.app.AlertDialog
import android.os.Handler

import org.json.JSONObject

class OrderHandleValidCallback(private val parent: A1Activity,
                               private val strings: MutableMap<String, String>)
    : A1RequestUtils.RequestJSONComplete {
    override fun onRequestJSONComplete(jsonRoot: JSONObject) {

        if (A1JSONUtils().checkStatus(jsonRoot)) {

            // On success, any other activity type gets no action.
            if (parent is CheckoutPaymentActivity) {

                AppExecutors.getInstance().mainThread().execute {

                    // A Handler made with no looper binds to the current thread, here the main
                    // one, so navigation runs as a later main-thread message.
                    Handler().post {

                        parent.apply {

                            if (!isReturningFromBackground) {
                                navigateToPaymentPage()
                            } else {
                                isReturningFromBackground = false
                            }

                        }

                    }

                }

            }

        } else {

            // If any needed string is missing, the method returns and no dialog appears.
            parent.showErrorDialog(strings["app_bookingreservationexpired"] ?: return,
                    strings["app_bookingreservation"] ?: return, object : A1DialogUtils.DialogUtilsInterface {
                override fun dismissDialog(alertDialog: AlertDialog) {
                    alertDialog.dismiss()
                    parent.selectItem(-1)
                }
            }, "2011-01", strings["app_ok"] ?: return)

        }

    }

}
