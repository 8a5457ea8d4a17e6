/*
 * Receives the JSON response of a ticket validation request and passes it to
 * A1JSONUtils.getTicketValidation with the activity's strings and a TicketCodeValidation listener.
 * The listener is built from the same ticket type, flags and optional EditText, so it handles the
 * result.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1RequestUtils

import android.widget.EditText

import org.json.JSONObject

class ConfirmTicketJsonCallback(private val activity: BuyTicketsActivity, private val ticketType: A1TicketType, private val itemAlreadyAdded: Boolean, private val bookingFeeAlreadyAdded: Boolean, private val editText: EditText?) : A1RequestUtils.RequestJSONComplete {
    override fun onRequestJSONComplete(jsonRoot: JSONObject) {
        val jsonUtils = A1JSONUtils()
        jsonUtils.getTicketValidation(jsonRoot, activity, TicketCodeValidation(activity, ticketType, itemAlreadyAdded, bookingFeeAlreadyAdded, editText), activity.strings)
    }
}
