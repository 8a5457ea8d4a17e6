/*
 * Holds one cinema's settings as strings, booleans and one int, filled either from a JSON object
 * or from a Parcel. The JSON constructor reads each field with a default, then, when the specials
 * node is present, calls deleteAllSpecial and inserts each named special, and inserts each rating
 * found under the ratings node. A JSONException in that database step is sent to Crashlytics and
 * does not stop construction. It finishes by deriving currencySymbol from currencyCode and
 * currencyDelimiter from the device locale. writeToParcel and the Parcel constructor must visit
 * the same fields in the same order with the same types, since a Parcel carries no field names.
 */
package fenvero.net.patronnew.a1objects

import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.PatronDatabase
import fenvero.net.patronnew.database.PatronDatabaseUtils
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.DecimalFormatSymbols
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parcelable object representing a cinema.
 *
 * @property code Cinema code.
 * @property name The cinema name.
 * @property shortName The cinema shortname.
 * @property webSite The cinema website.
 * @property telephone The cinema telephone number.
 * @property address1 The cinema address line 1.
 * @property address2 The cinema address line 2.
 * @property geoLat The cinema latitude,
 * @property geoLon The cinema longitude.
 * @property siteAlert Any site alerts (optional).
 * @property termsOverride Terms and conditions override.
 * @property certCode Country code used for age ratings.
 * @property currencyCode Currency code (eg. GBP).
 * @property currencySymbol Currency symbol (eg. £).
 * @property currencyDelimiter Currency delimiter (eg. .).
 * @property accessibleHalls Halls in this cinema that are wheelchair accessible.
 * @property loyaltyName Name of this cinemas loyalty program.
 * @property loyaltyPromo Loyalty promo value.
 * @property showMarketing Whether or not to display any marketing info (optional).
 * @property marketingText Cinema marketing text.
 * @property wheelchairSaleable Whether or not wheelchair is saleable.
 * @property wheelchairSeatConfirmMessage Text when confirming user selected a wheelchair seat (optional).
 * @property paypalEnabled Whether or not PayPal is enabled.
 * @property ageRestrictionEnabled Whether ageRestriction is enabled.
 * @property ageRestrictionRatings Ratings that should be age restricted.
 * @property bookingEnabled Whether or not booking is enabled.
 * @property bookingConcessionsAvailable Whether or not concessions are available.
 * @property googlePayEnabled Whether or not Google Pay is enabled.
 * @property infoOnly No booking here - info only.
 * @property useBarcodes Whether booking barcodes should appear on ticket.
 * @property preferQR Prefer qr codes.
 * @property eventCinema Event cinema.
 * @property useAltRef Use alternate transaction reference.
 * @property sortShowcase Sort cinema showcase.
 * @property appPaymentMessage App payment message.
 * @property seenAlerts Whether alerts seen.
 * @property disableLoyalty Disable loyalty.
 * @property showSeatPlanFilters Show seat plan filters.
 * @property freeSelectSeatPlan Free select seat plan.
 */
class A1Cinema() : Parcelable {
    /**
     * Every string field starts empty and every flag false, so a value absent from the JSON leaves
     * these defaults in place.
     */
    var code = ""
    var name = ""
    var shortName = ""
    var webSite = ""
    var telephone = ""
    var address1 = ""
    var address2 = ""
    var geoLat = ""
    var geoLon = ""
    var siteAlert = ""
    var termsOverride = ""
    /**
     * Filled from the JSON country code tag, not from a tag named for certificates.
     */
    var certCode = ""
    var currencyCode = ""
    var loyaltyName = ""
    var appPaymentMessage = ""
    /**
     * Never read from JSON; the JSON constructor sets it last from the device locale, so it
     * describes the phone rather than the cinema.
     */
    var currencyDelimiter = ""
    /**
     * Stays empty when currencyCode is empty, because setCurrencySymbol returns before assigning.
     */
    var currencySymbol = ""
    var bookingEnabled = false
    var infoOnly = false
    var useBarcodes = false
    var preferQR = false
    var eventCinema = false
    var useAltRef = false
    var sortShowcase = false
    /**
     * Holds the JSON text after %2C and + are decoded, not a parsed list.
     */
    var accessibleHalls = ""
    var loyaltyPromo = 0
    var showMarketing = false
    var wheelchairSaleable = false
    var marketingText = ""
    var wheelchairSeatConfirmMessage = ""
    var circuitCode = ""
    var paypalEnabled = false
    var ageRestrictionEnabled = false
    /**
     * The JSON constructor never assigns it, so it keeps false there and only a Parcel can carry
     * true.
     */
    var bookingConcessionsAvailable = false
    var ageRestrictionRatings = ""
    /**
     * Always false after JSON construction; only the Parcel path can restore a true value.
     */
    var seenAlerts = false
    var disableLoyalty = false
    var showSeatPlanFilters = false
    var freeSelectSeatPlan = false
    var googlePayEnabled = false

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving, adding or removing one
     * read without the matching write shifts every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        // If null was written, toString on the null result gives the text "null", not an empty
        // string.
        code = parcel.readString().toString()
        name = parcel.readString().toString()
        shortName = parcel.readString().toString()
        webSite = parcel.readString().toString()
        telephone = parcel.readString().toString()
        address1 = parcel.readString().toString()
        address2 = parcel.readString().toString()
        geoLat = parcel.readString().toString()
        geoLon = parcel.readString().toString()
        siteAlert = parcel.readString().toString()
        termsOverride = parcel.readString().toString()
        certCode = parcel.readString().toString()
        currencyCode = parcel.readString().toString()
        loyaltyName = parcel.readString().toString()
        appPaymentMessage = parcel.readString().toString()
        currencyDelimiter = parcel.readString().toString()
        currencySymbol = parcel.readString().toString()
        // Booleans travel as one byte each; any nonzero byte reads as true, matching the 1 or 0
        // written by writeToParcel.
        bookingEnabled = parcel.readByte().toInt() != 0
        infoOnly = parcel.readByte().toInt() != 0
        useBarcodes = parcel.readByte().toInt() != 0
        preferQR = parcel.readByte().toInt() != 0
        eventCinema = parcel.readByte().toInt() != 0
        useAltRef = parcel.readByte().toInt() != 0
        sortShowcase = parcel.readByte().toInt() != 0
        accessibleHalls = parcel.readString().toString()
        // The only int in the layout, read with readInt to match writeInt; reading it as a byte or
        // string would desynchronise the rest.
        loyaltyPromo = parcel.readInt()
        showMarketing = parcel.readByte().toInt() != 0
        marketingText = parcel.readString().toString()
        wheelchairSaleable = parcel.readByte().toInt() != 0
        wheelchairSeatConfirmMessage = parcel.readString().toString()
        circuitCode = parcel.readString().toString()
        paypalEnabled = parcel.readByte().toInt() != 0
        ageRestrictionEnabled = parcel.readByte().toInt() != 0
        ageRestrictionRatings = parcel.readString().toString()
        bookingConcessionsAvailable = parcel.readByte().toInt() != 0
        seenAlerts = parcel.readByte().toInt() != 0
        disableLoyalty = parcel.readByte().toInt() != 0
        showSeatPlanFilters = parcel.readByte().toInt() != 0
        freeSelectSeatPlan = parcel.readByte().toInt() != 0
        googlePayEnabled = parcel.readByte().toInt() != 0
    }

    /**
     * The context is used for the database writes and the circuit is handed to each A1Special, so
     * this constructor has side effects beyond filling fields.
     */
    constructor(json: JSONObject, context: Context, circuit: A1Circuit) : this() {
        code = json.optString(A1JSONUtils().tagCode, "")
        name = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagName, ""))
        shortName =
            A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagShortName, ""))
        webSite = json.optString(A1JSONUtils().tagWebsite, "")
        telephone = json.optString(A1JSONUtils().tagTelephone, "")
        address1 = json.optString(A1JSONUtils().tagAddress1, "")
        address2 = json.optString(A1JSONUtils().tagAddress2, "")
        geoLat = json.optString(A1JSONUtils().tagGeolat, "")
        geoLon = json.optString(A1JSONUtils().tagGeolon, "")
        // The one-argument optString still falls back to an empty string when the key is absent,
        // like the explicit "" defaults around it.
        siteAlert = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagSiteAlert))
        termsOverride = json.optString(A1JSONUtils().tagTermsOverride, "")

        certCode = json.optString(A1JSONUtils().tagCountryCode, "")
        currencyCode = json.optString(A1JSONUtils().tagCurrencyCode, "")

        // Only two URL-style sequences are decoded: for example "1%2C2+A" becomes "1,2 A"; other
        // escapes stay as sent.
        accessibleHalls =
            (json.optString(A1JSONUtils().tagAccessibleHalls, ""))
                .replace("%2C", ",").replace("+", " ")

        loyaltyName = A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagLoyaltyName))
        // Read with a literal key rather than a tag constant; a missing or non-numeric value gives
        // 0.
        loyaltyPromo = json.optInt("loyaltyPromo", 0)
        appPaymentMessage = json.optString(A1JSONUtils().tagAppPaymentMessage, "")

        // Flags arrive as numbers; a missing key gives 0 before A1Utils.convertIntToBool turns it
        // into a boolean.
        bookingEnabled =
            A1Utils().convertIntToBool(
                json.optInt(
                    A1JSONUtils().tagBookingEnabled,
                    0
                )
            )
        infoOnly =
            A1Utils().convertIntToBool(json.optInt(A1JSONUtils().tagInfoOnly, 0))
        useBarcodes =
            A1Utils().convertIntToBool(
                json.optInt(
                    A1JSONUtils().tagUseBarcodes,
                    0
                )
            )
        preferQR = A1Utils().convertIntToBool(json.optInt(A1JSONUtils().tagPreferQR, 0))
        eventCinema =
            A1Utils().convertIntToBool(json.optInt(A1JSONUtils().tagEventCinema, 0))
        useAltRef = A1Utils().convertIntToBool(json.optInt(A1JSONUtils().tagUseAltRef, 0))
        sortShowcase =
            A1Utils().convertIntToBool(json.optInt(A1JSONUtils().tagSortShowcase, 0))

        showMarketing =
            A1Utils().convertIntToBool(json.optInt(A1JSONUtils().tagShowMarketing, 0))
        marketingText =
            A1JSONUtils().cleanJSONString(json.optString(A1JSONUtils().tagMarketingText, ""))

        // The JSON key is wheelchairSeatSaleable, which differs from the field name, so renaming
        // the field must not change this string.
        wheelchairSaleable =
            A1Utils().convertIntToBool(
                json.optInt(
                    "wheelchairSeatSaleable",
                    0
                )
            )
        wheelchairSeatConfirmMessage =
            A1JSONUtils().cleanJSONString(
                json.optString(
                    "wheelchairSeatConfirmMessage",
                    ""
                )
            )
        paypalEnabled =
            A1Utils().convertIntToBool(
                json.optInt(
                    "paypalEnabled",
                    0
                )
            )

        ageRestrictionEnabled =
            A1Utils().convertIntToBool(
                json.optInt(
                    "ageRestrictionEnabled",
                    0
                )
            )
        ageRestrictionRatings =
            A1JSONUtils().cleanJSONString(
                json.optString(
                    "ageRestrictionRatings",
                    ""
                )
            )

        // The JSON key seatPlanEnableFilters feeds showSeatPlanFilters; the names differ.
        showSeatPlanFilters =
            A1Utils().convertIntToBool(json.optInt("seatPlanEnableFilters", 0))
        disableLoyalty =
            A1Utils().convertIntToBool(json.optInt("disableLoyalty", 0))
        freeSelectSeatPlan = A1Utils().convertIntToBool(json.optInt("freeSelectSeatPlan", 0))
        googlePayEnabled = A1Utils().convertIntToBool(json.optInt("googlePayEnabled", 0))

        // A cinema freshly parsed from JSON is always treated as having unseen alerts.
        seenAlerts = false
        circuitCode = A1JSONUtils().cleanJSONString(json.optString("circuitCode",""))
        // Everything in this block writes to the database; if a JSONException escapes, the rest of
        // the block, including ratings, is skipped, the error is recorded, and the currency steps
        // below still run.
        try {
            //specials
            val lSpecialsNode = json.optJSONObject(A1JSONUtils().tagSpecials)
            // When the specials node exists, stored specials are cleared before any new ones are
            // added, so an empty specials node leaves none stored; without the node nothing is
            // cleared.
            if (lSpecialsNode != null) {
                var lSpecialObject = lSpecialsNode.optJSONObject(A1JSONUtils().tagSpecial)
                val lSpecialDataArray: JSONArray
                // The special entry may be a single object or an array; a single object is wrapped
                // in a one-element array so one loop handles both, and a missing entry gives an
                // empty array.
                if (lSpecialObject == null) {
                    lSpecialDataArray = lSpecialsNode.optJSONArray(A1JSONUtils().tagSpecial) ?: JSONArray()
                } else {
                    lSpecialDataArray = JSONArray()
                    lSpecialDataArray.put(lSpecialObject)
                }

                //clear down the old first
                PatronDatabase(context).specialDao().deleteAllSpecial()

                //enter new
                for (i in 0 until lSpecialDataArray.length()) {
                    // Entries that are not objects are skipped without error.
                    lSpecialObject = lSpecialDataArray.optJSONObject(i)
                    if (lSpecialObject != null) {
                        val lSpecial = A1Special(lSpecialObject, circuit)
                        // filters is assigned after A1Special is built, so it overrides whatever
                        // that constructor set.
                        lSpecial.filters = lSpecialObject.optString(A1JSONUtils().tagFilter, "")

                        // Specials with an empty name are dropped, even though the old ones were
                        // already deleted.
                        if (lSpecial.name.length > 0) {
                            PatronDatabaseUtils().insertSpecial(
                                context,
                                lSpecial
                            )
                        }
                    }
                }
            }

            //ratings
            val ratingsNode = json.optJSONObject("ratings")
            // Ratings use the same single-object-or-array shape as specials, but nothing is
            // deleted first, so ratings are only ever added here.
            if (ratingsNode != null) {
                val ratingNode = ratingsNode.optJSONObject("rating")
                val ratingDataArray: JSONArray
                if (ratingNode == null) {
                    ratingDataArray = ratingsNode.optJSONArray("rating") ?: JSONArray()
                } else {
                    ratingDataArray = JSONArray()
                    ratingDataArray.put(ratingNode)
                }

                for (i in 0 until ratingDataArray.length()) {
                    val lRatingNode = ratingDataArray.optJSONObject(i)
                    if (lRatingNode != null) {
                        // The rating receives this cinema before setCurrencySymbol and the
                        // delimiter assignment run, so those two fields still hold their defaults
                        // at that point.
                        val lRating = A1Rating(lRatingNode, this)
                        PatronDatabaseUtils().insertRating(context, lRating)
                    }
                }
            }
        } catch (e: JSONException){
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        // Runs after currencyCode was read above; calling it earlier would always hit the
        // empty-code early return.
        setCurrencySymbol()
        // The separator comes from the device's default locale, for example "." for US English and
        // "," for German.
        currencyDelimiter = DecimalFormatSymbols.getInstance(Locale.getDefault()).decimalSeparator.toString()
    }

    /**
     * Write order and types must match the Parcel constructor field for field; booleans are stored
     * as a 1 or 0 byte.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(shortName)
        parcel.writeString(webSite)
        parcel.writeString(telephone)
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(geoLat)
        parcel.writeString(geoLon)
        parcel.writeString(siteAlert)
        parcel.writeString(termsOverride)
        parcel.writeString(certCode)
        parcel.writeString(currencyCode)
        parcel.writeString(loyaltyName)
        parcel.writeString(appPaymentMessage)
        parcel.writeString(currencyDelimiter)
        parcel.writeString(currencySymbol)
        parcel.writeByte(if (bookingEnabled) 1 else 0)
        parcel.writeByte(if (infoOnly) 1 else 0)
        parcel.writeByte(if (useBarcodes) 1 else 0)
        parcel.writeByte(if (preferQR) 1 else 0)
        parcel.writeByte(if (eventCinema) 1 else 0)
        parcel.writeByte(if (useAltRef) 1 else 0)
        parcel.writeByte(if (sortShowcase) 1 else 0)
        parcel.writeString(accessibleHalls)
        parcel.writeInt(loyaltyPromo)
        parcel.writeByte(if (showMarketing) 1 else 0)
        parcel.writeString(marketingText)
        parcel.writeByte(if (wheelchairSaleable) 1 else 0)
        parcel.writeString(wheelchairSeatConfirmMessage)
        parcel.writeString(circuitCode)
        parcel.writeByte(if (paypalEnabled) 1 else 0)
        parcel.writeByte(if (ageRestrictionEnabled) 1 else 0)
        parcel.writeString(ageRestrictionRatings)
        parcel.writeByte(if (bookingConcessionsAvailable) 1 else 0)
        parcel.writeByte(if (seenAlerts) 1 else 0)
        parcel.writeByte(if (disableLoyalty) 1 else 0)
        parcel.writeByte(if (showSeatPlanFilters) 1 else 0)
        parcel.writeByte(if (freeSelectSeatPlan) 1 else 0)
        parcel.writeByte(if (googlePayEnabled) 1 else 0)
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the Parcelable factory through a static field named CREATOR; naming the
     * companion object CREATOR provides it.
     */
    companion object CREATOR : Parcelable.Creator<A1Cinema> {
        override fun createFromParcel(parcel: Parcel): A1Cinema {
            return A1Cinema(parcel)
        }

        /**
         * Slots start as null and are filled by the Parcel framework.
         */
        override fun newArray(size: Int): Array<A1Cinema?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Sets the currency symbol from the cinema's currency code.
     */
    private fun setCurrencySymbol() {
        // With no currency code, the symbol is left unchanged, which after JSON parsing means
        // empty.
        if (currencyCode == "") return
        // Any code not matched below keeps this dollar sign: "USD" gives "$", "GBP" gives "£",
        // "LBP" gives "L.L"; the NZD branch sets the same "$" as the default.
        var currSym = "$"
        when (currencyCode) {
            "GBP" -> {
                currSym = "£"
            }
            "EUR" -> {
                currSym = "€"
            }
            "LBP" -> {
                currSym = "L.L"
            }
            "NZD" -> {
                currSym = "$"
            }
        }

        currencySymbol = currSym
    }
}
