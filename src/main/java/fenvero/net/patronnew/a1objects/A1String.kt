/*
 * Builds one string row from JSON, taking each language column by its own key and leaving any
 * missing language as an empty string.
 */
package fenvero.net.patronnew.a1objects

import org.json.JSONObject

/**
 * One application string with its translations, keyed by stringID.
 */
class A1String() {
    var stringID = ""
    var en = ""
    var es = ""
    var cat = ""
    var pt = ""

    constructor(json: JSONObject) : this() {
        stringID = json.optString("stringID", "")
        en = json.optString("en", "")
        es = json.optString("es", "")
        cat = json.optString("cat", "")
        pt = json.optString("pt", "")
    }
}
