package fenvero.net.patronnew.a1objects

import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1Utils

import org.json.JSONObject

/**
 * An optional extra charge offered during booking. Arrives with the circuit; price arrives in
 * minor units. chosen is set by the user, never by the JSON.
 */
class A1Charge() {
    var code = ""
    var name = ""
    var description = ""
    var termsURL = ""
    var price = 0.0
    var perTicket = false
    var chosen = false

    constructor(json: JSONObject) : this() {
        code = json.optString(A1JSONUtils().tagCode, "")
        name = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagName, ""))
        description = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagDescription, ""))
        termsURL = json.optString("termsURL", "")
        price = A1Utils().round(json.optInt(A1JSONUtils().tagPrice, 0).toDouble() / 100, 2)
        perTicket = A1Utils().convertIntToBool(json.optInt(A1JSONUtils().tagPerTicket, 0))
    }
}
