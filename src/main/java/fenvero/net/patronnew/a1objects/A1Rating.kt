package fenvero.net.patronnew.a1objects

import fenvero.net.patronnew.a1utils.A1JSONUtils

import org.json.JSONObject

/**
 * An age rating of a cinema's country, looked up by (countryCode, code), e.g. ("UK", "15").
 */
class A1Rating() {
    var countryCode = ""
    var code = ""
    var link = ""
    var description = ""

    constructor(json: JSONObject, cinema: A1Cinema) : this() {
        countryCode = cinema.certCode
        code = json.optString(A1JSONUtils().tagCode, "")
        link = json.optString("link", "")
        description = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagDescription, ""))
    }
}
