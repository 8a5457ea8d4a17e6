package fenvero.net.patronnew.a1objects

import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1Utils

import org.json.JSONObject

/**
 * One term the user answers before checkout. Arrives with the circuit. type is "CHECK" (ticked)
 * or "EDITTEXT" (typed answer).
 */
class A1Terms() {
    var id = ""
    var title = ""
    var description = ""
    var type = ""
    var url = ""
    var isUDF = false
    var viewed = false

    constructor(json: JSONObject) : this() {
        id = json.optString("id", "")
        title = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagTitle, ""))
        description = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagDescription, ""))
        type = json.optString("type", "")
        url = json.optString("url", "")
        isUDF = A1Utils().convertIntToBool(json.optInt("isUDF", 0))
    }
}
