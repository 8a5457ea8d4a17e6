/*
 * Receives the server's JSON reply to a ticket reservation request and passes it to
 * A1Utils.reserveTickets. The order, order lines, current performance and strings are passed along
 * with it.
 */
package fenvero.net.patronnew.a1classes

import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1utils.A1RequestUtils
import fenvero.net.patronnew.a1utils.A1Utils

import org.json.JSONObject

import java.util.ArrayList

class ReserveTicketsRequestListener (private val activity: A1Activity,
                                     private val capturedActivity: A1Activity,
                                     private val order: A1Order,
                                     private val orderItems: ArrayList<A1OrderItem>) : A1RequestUtils.RequestJSONComplete {

    override fun onRequestJSONComplete(jsonRoot: JSONObject) {

        // Copied into a local so the null check allows a smart cast. If there is no chosen
        // circuit, the reply is dropped without any reservation step.
        val chosenCircuit = activity.chosenCircuit
        if (chosenCircuit != null) {
            // The chosen performance and strings are read from activity, while capturedActivity is
            // what reserveTickets works on. It is given as both the first and sixth argument.
            A1Utils().reserveTickets(capturedActivity, activity.chosenPerformance, jsonRoot, order, orderItems, capturedActivity, chosenCircuit, activity.strings)
        }

    }

}
