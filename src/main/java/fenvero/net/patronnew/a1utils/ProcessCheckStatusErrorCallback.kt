/*
 * Shows a failed payment-status request's error code through the activity's payment error display,
 * with an empty second argument.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.a1classes.A1Activity

class ProcessCheckStatusErrorCallback(private val parent: A1Activity)
    : A1RequestUtils.RequestError {
    override fun onRequestError(error: String, errorCode: String) {

        parent.showPaymentError(errorCode, "")

    }

}
