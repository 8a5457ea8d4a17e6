/*
 * A1Performance holds one screening's data, built either from a JSON performance record with its
 * event, cinema and specials, or rebuilt from a Parcel. The JSON constructor converts the raw
 * fields and, unless isLegacy is set, links the specials that match. For each matched special it
 * also appends this performance code to that special's performances and saves the special through
 * PatronDatabaseUtils. bookingFee turns the stored fee settings into a capped fee for one ticket
 * type, and event() loads the parent event from the database. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package fenvero.net.patronnew.a1objects

import fenvero.net.patronnew.a1utils.A1DateUtils
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.PatronDatabase
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import java.util.Locale

import kotlin.math.floor

import org.json.JSONObject

class A1Performance() : Parcelable {
    var performanceCode: String = ""
    var time: String = ""
    var hall: String = ""
    var redirectURL: String = ""
    var date: String = ""
    var ticketMessage: String = ""
    var seatMap: String = ""
    var seatPlanCode: String = ""
    var selectedSeats: String = ""
    var ratingTerms: String = ""
    var ratingWarning: String = ""
    var ticketTypes: String = ""
    var seatTypes: String = ""
    var attachedSpecials: String = ""
    var parentEventID: String = ""
    var siteCode: String = ""
    var bookingFee: Double = 0.0
    var bookingFeeCap: Double = 0.0
    var maxTickets: Int = 0
    var available: Boolean = false
    var accessible: Boolean = false
    var threedee: Boolean = false
    var reserved: Boolean = false
    var bookingFeeAsPercentage: Boolean = false
    var omitBookingFeeForMembers: Boolean = false
    var includesSchemeTickets: Boolean = false

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field on
     * one side without the other shifts every later read onto the wrong value.
     */
    constructor(parcel: Parcel) : this() {
        performanceCode = parcel.readString().toString()
        time = parcel.readString().toString()
        hall = parcel.readString().toString()
        redirectURL = parcel.readString().toString()
        date = parcel.readString().toString()
        ticketMessage = parcel.readString().toString()
        seatMap = parcel.readString().toString()
        seatPlanCode = parcel.readString().toString()
        selectedSeats = parcel.readString().toString()
        bookingFee = parcel.readDouble()
        bookingFeeCap = parcel.readDouble()
        maxTickets = parcel.readInt()
        // Each Boolean travels as one byte, and any non-zero byte reads back as true.
        available = parcel.readByte() != 0.toByte()
        accessible = parcel.readByte() != 0.toByte()
        threedee = parcel.readByte() != 0.toByte()
        reserved = parcel.readByte() != 0.toByte()
        bookingFeeAsPercentage = parcel.readByte() != 0.toByte()
        omitBookingFeeForMembers = parcel.readByte() != 0.toByte()
        includesSchemeTickets = parcel.readByte() != 0.toByte()
        ratingTerms = parcel.readString().toString()
        ratingWarning = parcel.readString().toString()
        ticketTypes = parcel.readString().toString()
        seatTypes = parcel.readString().toString()
        attachedSpecials = parcel.readString().toString()
        parentEventID = parcel.readString().toString()
        siteCode = parcel.readString().toString()
    }

    /**
     * Besides filling fields, this constructor changes and saves every matched special. Building
     * the same performance twice therefore adds its code to those specials twice.
     */
    constructor(jsonObject: JSONObject, event: A1Event, context: Context, isLegacy: Boolean = false, circuit: A1Circuit, cinema: A1Cinema, specials: ArrayList<A1Special>) : this() {
        performanceCode = jsonObject.optString(A1JSONUtils().tagCode, "")
        parentEventID = event.code
        siteCode = cinema.code
        // A missing sold-out value defaults to 0 before conversion, and the converted result is
        // inverted to give availability.
        available = !A1Utils().convertIntToBool(jsonObject.optInt(A1JSONUtils().tagSoldOut, 0))
        // Date and time both come from the same tagTime string, which is parsed once for each
        // field.
        date = A1DateUtils().dateToStr(A1StringUtils().performanceStrToDateTime(jsonObject.optString(A1JSONUtils().tagTime, "")), false)
        time = A1DateUtils().timeToStr(A1StringUtils().performanceStrToDateTime(jsonObject.optString(A1JSONUtils().tagTime, "")))
        hall = jsonObject.optString(A1JSONUtils().tagHall, "")
        redirectURL = jsonObject.optString(A1JSONUtils().tagRedirectURL, "")
        // Marks the performance 3D when the event title contains "3d" in any case anywhere. For
        // example, "Film 3D" gives true.
        threedee = event.title.lowercase(Locale.getDefault()).contains("3d")
        reserved = A1StringUtils().strToBoolean(jsonObject.optString(A1JSONUtils().tagReserved, ""))
        bookingFeeAsPercentage = A1StringUtils().strToBoolean(jsonObject.optString(A1JSONUtils().tagBookingFeeAsPercentage, ""))
        omitBookingFeeForMembers = A1StringUtils().strToBoolean(jsonObject.optString(A1JSONUtils().tagOmitBookingFeeForMembers, ""))

        // The fee is read as an integer in hundredths, then divided by 100 and rounded to two
        // places. For example, 150 becomes 1.5, and a missing value becomes 0.0.
        bookingFee =
                A1Utils().round(
                        jsonObject.optInt(A1JSONUtils().tagBookingFee, 0).toDouble() / 100,
                        2
                )
        bookingFeeCap =
                A1Utils().round(
                        jsonObject.optInt(A1JSONUtils().tagBookingFeeCap, 0).toDouble() / 100,
                        2
                )

        maxTickets = jsonObject.optInt(A1JSONUtils().tagMaxTickets, 0)
        ticketMessage = jsonObject.optString(A1JSONUtils().tagTicketMessage, "")
        ratingTerms = jsonObject.optString(A1JSONUtils().tagRatingTerms, "")
        ratingWarning = jsonObject.optString(A1JSONUtils().tagRatingWarning, "")
        // These cleaned values are the performance's own keys for matching against each special
        // below. An empty value disables its criterion.
        val performanceTypes = A1JSONUtils().cleanJSONString(jsonObject.optString(A1JSONUtils().tagPerformanceType, ""))
        val priceCard = A1JSONUtils().cleanJSONString(jsonObject.optString("priceCard", ""))

        //now lets try and match with a special - if match found update special as we go
        attachedSpecials = ""
        if (!isLegacy) {
            var specialIDs = ""
            // A special that matches on two criteria still gets this performance code and its ID
            // in attachedSpecials once.
            specials.forEach { special ->
                val foundMatch = (performanceTypes.isNotEmpty() && special.performanceTypes.contains(performanceTypes)) ||
                        (priceCard.isNotEmpty() && special.priceCards.contains(priceCard)) ||
                        (event.featureType != "" && special.featureTypes.contains(event.featureType)) ||
                        (A1Utils().convertIntToBool(jsonObject.optInt(A1JSONUtils().tagSubtitled, 0)) && special.subtitled)

                if (foundMatch) {
                    // IDs are gathered with a trailing comma, which is cut off at the end. For
                    // example, specials 4 and 9 give "4,9," and then "4,9".
                    specialIDs = specialIDs + special.specialID + ","
                    //update special
                    if (special.performances != "") {
                        special.performances = special.performances + ","
                    }
                    special.performances = special.performances + performanceCode
                    PatronDatabaseUtils().updateSpecial(special, context)
                }
            }
            if (specialIDs.isNotEmpty()) {
                attachedSpecials = specialIDs.substring(0, specialIDs.length - 1)
            }
        }
        // Runs after hall is set, because matching depends on it, and runs in legacy mode as well.
        setAccessible(cinema)
    }

    private fun setAccessible(cinema: A1Cinema) {
        // Compares hall case-insensitively with each comma-separated entry, without trimming
        // spaces, so the entry " 2" does not match hall "2".
        accessible = cinema.accessibleHalls.split(",").any { it.equals(hall, ignoreCase = true) }
    }

    /**
     * Returns 0 when the ticket type, the event or a valid member exemption rules the fee out.
     * Otherwise it uses a percentage fee or a per-seat fee, limited by bookingFeeCap. With
     * bookingFeeCap at 0, as when it was missing from the JSON, any positive fee comes back as 0.
     */
    fun bookingFee(loyaltyValid: Boolean, ticketType: A1TicketType, event: A1Event): Double {
        var allInc = 0.00

        if (!ticketType.neverApplyBookingFee && !event.neverApplyBookingFee && !(loyaltyValid && omitBookingFeeForMembers)) {
            // In percentage mode, bookingFee acts as a factor on the price and the result is
            // floored. For example, 0.1 times 855 gives 85.0.
            allInc = if (this.bookingFeeAsPercentage) {
                floor(this.bookingFee * ticketType.price)
            } else {
                // A flat fee is charged per seat. For example, 1.5 times 2 seats gives 3.0, and a
                // cap of 2.0 then returns 2.0.
                if (!ticketType.neverApplyBookingFee) this.bookingFee * ticketType.seatQty else 0.00
            }
        }

        return if (allInc > this.bookingFeeCap) this.bookingFeeCap else allInc
    }

    /**
     * Looks up the event by parentEventID, which only the JSON constructor and the Parcel
     * constructor set.
     */
    fun event(context: Context): A1Event {
        return PatronDatabase(context).eventDao().getEventByCode(parentEventID)
    }

    /**
     * Field order here must match the Parcel constructor exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(performanceCode)
        parcel.writeString(time)
        parcel.writeString(hall)
        parcel.writeString(redirectURL)
        parcel.writeString(date)
        parcel.writeString(ticketMessage)
        parcel.writeString(seatMap)
        parcel.writeString(seatPlanCode)
        parcel.writeString(selectedSeats)
        parcel.writeDouble(bookingFee)
        parcel.writeDouble(bookingFeeCap)
        parcel.writeInt(maxTickets)
        parcel.writeByte(if (available) 1 else 0)
        parcel.writeByte(if (accessible) 1 else 0)
        parcel.writeByte(if (threedee) 1 else 0)
        parcel.writeByte(if (reserved) 1 else 0)
        parcel.writeByte(if (bookingFeeAsPercentage) 1 else 0)
        parcel.writeByte(if (omitBookingFeeForMembers) 1 else 0)
        parcel.writeByte(if (includesSchemeTickets) 1 else 0)
        parcel.writeString(ratingTerms)
        parcel.writeString(ratingWarning)
        parcel.writeString(ticketTypes)
        parcel.writeString(seatTypes)
        parcel.writeString(attachedSpecials)
        parcel.writeString(parentEventID)
        parcel.writeString(siteCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, and newArray gives arrays whose
     * slots start as null.
     */
    companion object CREATOR : Parcelable.Creator<A1Performance> {
        override fun createFromParcel(parcel: Parcel): A1Performance {
            return A1Performance(parcel)
        }

        override fun newArray(size: Int): Array<A1Performance?> {
            return arrayOfNulls(size)
        }
    }


}
