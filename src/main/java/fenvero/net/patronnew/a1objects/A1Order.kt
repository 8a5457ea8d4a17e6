/*
 * Serializable holder for one order's ID and its booking, seat, customer and loyalty details, kept
 * as strings.
 */
package fenvero.net.patronnew.a1objects

import java.io.Serializable

class A1Order : Serializable
{
    var orderID : Long = 0


    var bookingHandle = ""

    var performanceID=""

    var assignedSeatIDs=""

    var seats=""

    var udfs=""

    var customer=""

    var loyalty=""

}
