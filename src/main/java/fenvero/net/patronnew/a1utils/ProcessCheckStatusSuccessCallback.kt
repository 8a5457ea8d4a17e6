/*
 * Reads a payment-status response and records the booking once payment is confirmed. The admitOne
 * object supplies the authorisation code, payment reference, receipt, alternate reference and a
 * paymentOK flag; a missing string reads as empty and a missing flag as 0. A missing authorisation
 * or payment reference, or a flag that is not set, shows error "2025-01". A confirmed payment that
 * lacks the receipt or alternate reference shows "2024-01". Otherwise a booking keyed by the
 * receipt ID goes to A1Utils.saveBooking.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1Booking
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1Performance

import org.json.JSONObject

class ProcessCheckStatusSuccessCallback(private val performance: A1Performance,
                                        private val order : A1Order,
                                        private val utils: A1Utils,
                                        private val cinema: A1Cinema,
                                        private val event: A1Event,
                                        private val parent: A1Activity,
                                        private val circuit: A1Circuit,
                                        private val strings: MutableMap<String, String>)
    : A1RequestUtils.RequestJSONComplete {
    override fun onRequestJSONComplete(jsonRoot: JSONObject) {

        // Without an admitOne object the method returns and shows nothing at all.
        val admitOne = jsonRoot.optJSONObject(A1JSONUtils().tagAdmitOne) ?: return

        val authorizationID = admitOne.optString("authCode", "")
        val paymentReference = admitOne.optString("payRef", "")
        val receiptID = admitOne.optString("auditRef", "")
        val altRef = admitOne.optString("altRef", "")

        // The flag goes through convertIntToBool, and an absent key reads as 0 before conversion.
        val paymentOK = A1Utils().convertIntToBool(admitOne.optInt("paymentOK", 0))

        if (authorizationID.isEmpty() || paymentReference.isEmpty() || !paymentOK) {

            parent.showPaymentError("2025-01", "")

        } else if (receiptID.isEmpty() || altRef.isEmpty()) {

            parent.showPaymentError("2024-01", "")

        } else {

            // Reserved performances add the cinema code, false and the order's seats to the
            // booking. Other performances use the shorter constructor with only the receipt,
            // alternate reference, order ID and date.
            if (performance.reserved) {

                val booking = A1Booking(receiptID,
                        altRef,
                        order.orderID,
                        performance.date,
                        cinema.code,
                        false,
                        order.seats)

                utils.saveBooking(booking, receiptID, cinema, order, event, performance, parent, circuit, strings)

            } else {

                val booking = A1Booking(receiptID, altRef, order.orderID, performance.date)

                utils.saveBooking(booking, receiptID, cinema, order, event, performance, parent, circuit, strings)

            }

        }

    }

}
