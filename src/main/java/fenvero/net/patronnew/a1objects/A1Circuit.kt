package fenvero.net.patronnew.a1objects

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabase

import android.content.Context

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONObject

/**
 * The circuit (the chain of cinemas) and its app-wide options, from the admitOne node of the
 * circuitInfo response. Passed between activities as a Serializable "circuit" extra.
 */
class A1Circuit() : Serializable {
    var circuitCode = ""
    var name = ""
    var threeDeeMessage = ""
    var termsURL = ""
    var privacyURL = ""
    var termsCopy = ""
    var movieIds = ""
    var highlightEventCode = ""
    var appAlert = ""
    var loyalty = false
    var requireTelephone = false
    var giftCards = false
    var loyaltyTickets = 0
    var loyaltyLength = 0
    var loyaltySecLength = 0
    var loyaltyPoints = 0
    var minutesBeforeStart = 0.0
    var use3dSecure = false
    var appTransportIgnore = ""
    var bookingNonMarketing = ""
    var bookingMarketing = ""
    var returnNonMarketing = ""
    var returnMarketing = ""
    var optionalExtras = false
    var optionalCode = ""
    var forceUpdate = false
    var straightCorners = false
    var capitalizedButtonText = false
    var shopEnabled = false
    var shopLink = ""
    var shopLinkTitle = ""
    var shopLinkDescription = ""
    var splitSeatLabels = false
    var requireBillingDetails = false

    /**
     * The code is the app's own circuitCode resource, the key the circuit is stored and looked up
     * by. The charges and terms sent with the circuit are stored on the disk executor, the terms
     * replacing all stored ones.
     */
    constructor(json: JSONObject, context: Context) : this() {
        circuitCode = context.getString(R.string.circuitCode)
        name = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagName, ""))
        threeDeeMessage = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagThreeDeeMessage, ""))
        termsURL = json.optString(A1JSONUtils().tagTermsURL, "")
        privacyURL = json.optString(A1JSONUtils().tagPrivacyURL, "")
        termsCopy = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagTermsCopy, ""))
        movieIds = json.optString(A1JSONUtils().tagMovieIds, "")
        highlightEventCode = json.optString(A1JSONUtils().tagEventHighlight, "")
        appAlert = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagAppAlert, ""))
        loyalty = flag(json, A1JSONUtils().tagLoyalty)
        requireTelephone = flag(json, A1JSONUtils().tagRequireTelephone)
        giftCards = flag(json, A1JSONUtils().tagGiftCards)
        loyaltyTickets = json.optInt(A1JSONUtils().tagLoyaltyTickets, 0)
        loyaltyLength = json.optInt(A1JSONUtils().tagLoyaltyLength, 0)
        loyaltySecLength = json.optInt(A1JSONUtils().tagLoyaltySecLength, 0)
        loyaltyPoints = json.optInt("loyaltyPoints", 0)
        minutesBeforeStart = json.optDouble(A1JSONUtils().tagMinutesBeforeStart, 0.0)
        use3dSecure = flag(json, "use3dSecure")
        appTransportIgnore = json.optString("appTransportIgnore", "")
        bookingNonMarketing = A1JSONUtils().cleanJSONString(json.optString("bookingNonMarketing", ""))
        bookingMarketing = A1JSONUtils().cleanJSONString(json.optString("bookingMarketing", ""))
        returnNonMarketing = A1JSONUtils().cleanJSONString(json.optString("returnNonMarketing", ""))
        returnMarketing = A1JSONUtils().cleanJSONString(json.optString("returnMarketing", ""))
        optionalExtras = flag(json, "optionalExtras")
        optionalCode = json.optString("optionalCode", "")
        forceUpdate = flag(json, "forceUpdate")
        straightCorners = flag(json, "straightCorners")
        capitalizedButtonText = flag(json, "capitalizedButtonText")
        shopEnabled = flag(json, "shopEnabled")
        shopLink = json.optString("shopLink", "")
        shopLinkTitle = A1JSONUtils().cleanJSONString(json.optString("shopLinkTitle", ""))
        shopLinkDescription = A1JSONUtils().cleanJSONString(json.optString("shopLinkDescription", ""))
        splitSeatLabels = flag(json, "splitSeatLabels")
        requireBillingDetails = flag(json, "requireBillingDetails")

        val charges = nodeArray(json, "charges", "charge")
        val terms = nodeArray(json, A1JSONUtils().tagTerms, "term")
        AppExecutors.getInstance().diskIO().execute {
            val database = PatronDatabase(context)
            for (i in 0 until charges.length()) {
                charges.optJSONObject(i)?.let { database.chargeDao().insertCharge(A1Charge(it)) }
            }
            database.termsDao().loadTerms().forEach { database.termsDao().deleteTerms(it) }
            for (i in 0 until terms.length()) {
                terms.optJSONObject(i)?.let { database.termsDao().insertTerms(A1Terms(it)) }
            }
        }
    }

    private fun flag(json: JSONObject, key: String): Boolean = A1Utils().convertIntToBool(json.optInt(key, 0))

    /**
     * A lone item arrives as an object and several as an array; both become one array.
     */
    private fun nodeArray(json: JSONObject, node: String, item: String): JSONArray {
        val parent = json.optJSONObject(node) ?: return JSONArray()
        return parent.optJSONObject(item)?.let { JSONArray().put(it) } ?: parent.optJSONArray(item) ?: JSONArray()
    }
}
