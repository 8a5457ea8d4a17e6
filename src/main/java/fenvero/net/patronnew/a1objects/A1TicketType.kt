/*
 * Holds one ticket type's fields and fills them from a JSON object, where a missing key falls back
 * to a fixed default instead of throwing. The empty constructor keeps the field initialisers. The
 * JSON constructor overwrites every field except maxOrderQty, and some of its defaults differ from
 * those initialisers.
 */
package fenvero.net.patronnew.a1objects

import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1Utils

import org.json.JSONObject

class A1TicketType {

    var ticketTypeCode = ""
    var name = ""
    var seatCode = ""
    var seatDescription = ""
    var minQty = 1
    var schemeCodes = ""
    var promoProvider = ""
    var customSortTitle = ""
    var additionalInfoHeader = ""
    var additionalInfoText = ""

    var seatQty = 0
    var price = 0.0
    var neverApplyBookingFee = false
    var schemePoints = 0
    var schemeAccount = 0

    var requiresValidation = false
    var requiresPaidTicket = false

    var customSortPriority = 0

    // Not a ticketType column, so a type read back from the database has 0: no per-type limit.
    var maxOrderQty = 0

    /**
     * Leaves every field at its initialiser, e.g. seatQty 0 and customSortPriority 0, whereas the
     * JSON path defaults both to 1.
     */
    constructor()

    constructor(jsonObject: JSONObject) {

        ticketTypeCode = jsonObject.optString(A1JSONUtils().tagTicketCode,"")
        name = A1JSONUtils().cleanJSONString(jsonObject.optString(A1JSONUtils().tagName,""))
        seatCode = jsonObject.optString(A1JSONUtils().tagSeatCode,"")
        seatDescription = jsonObject.optString(A1JSONUtils().tagSeatDescription,"")

        seatQty = jsonObject.optInt(A1JSONUtils().tagSeatQuantity,1)
        minQty = jsonObject.optInt(A1JSONUtils().tagMinQuantity,1)
        // Price arrives in minor units.
        price = A1Utils().round(jsonObject.optInt(A1JSONUtils().tagPrice,0).toDouble() / 100, 2)
        neverApplyBookingFee = A1Utils().convertIntToBool(jsonObject.optInt(A1JSONUtils().tagNeverApplyBookingFee,0))
        // This key and several below are literal strings rather than A1JSONUtils tags, so renaming
        // a tag there does not affect them.
        schemePoints = jsonObject.optInt("schemepoints",0)
        schemeAccount = jsonObject.optInt("schemeaccount",0)
        schemeCodes = jsonObject.optString(A1JSONUtils().tagSchemeCodes,"")

        requiresValidation = A1Utils().convertIntToBool(jsonObject.optInt(A1JSONUtils().tagRequiresValidation,0))
        promoProvider = jsonObject.optString(A1JSONUtils().tagPromoProvider,"")
        requiresPaidTicket = A1Utils().convertIntToBool(jsonObject.optInt("requirePaidTicket",0))

        customSortTitle = A1JSONUtils().cleanJSONString(jsonObject.optString("customSortTitle",""))
        customSortPriority = jsonObject.optInt("customSortPriority",1)
        additionalInfoHeader = A1JSONUtils().cleanJSONString(jsonObject.optString("additionalInfoHeader",""))
        additionalInfoText = A1JSONUtils().cleanJSONString(jsonObject.optString("additionalInfoText",""))
    }
}
