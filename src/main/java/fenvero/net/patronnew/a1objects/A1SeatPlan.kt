package fenvero.net.patronnew.a1objects

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.activities.SeatPlanActivity
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics

import org.json.JSONException
import org.json.JSONObject

import kotlin.math.roundToInt

class A1SeatPlan() {
    /*
     * Takes a seat plan string and loads it into local variables.
     * The string is made up of seats separated by "~".
     * set allowSplitSofas to true to allow sofas to be chosen independently
     */

    var seatPlanCode = ""
    var planStr = ""
    var totalColumns = 1
    var totalRows = 1
    var seatSize = 30
    var performanceCode = ""
    /**
     * This is carried from one createSeatImage call to the next and tells getSeatOrSofaImage
     * whether the previous seat links into this one.
     */
    var lastSeatWasRightLinked: Boolean = false
    var hasSofas: Boolean = false
    var newSelectedSeats = ""
    var screenTop = false
    var allowSingles: Boolean = false
    var allowSplitSofas: Boolean = false
    var hasLinkedSeats: Boolean = false
    var hasRestrictedSeats: Boolean = false
    var hasWheelchairSeats: Boolean = false

    /**
     * Reads the seat plan from JSON, then parses the plan string into seats
     *
     * @param aCode          seat plan code
     * @param jsonObject     JSON Object
     * @param context        context
     * @param performance    A1Performance
     */
    constructor(aCode: String, jsonObject: JSONObject, context: Context, performance: A1Performance) : this() {
        seatPlanCode = ""
        planStr = ""
        totalColumns = 1
        totalRows = 1
        seatSize = 30
        performanceCode = ""
        newSelectedSeats = ""

        try {
            // If the tag is missing, the plan keeps one column and one row with no padding and has
            // no seats.
            val objAdmitOneTag = jsonObject.optJSONObject(A1JSONUtils().tagAdmitOne)

            // does the root element have a result tag?
            // if so there must have been a problem
            if (objAdmitOneTag != null) {
                // A non-empty result text means the server reported a problem, so the plan is left
                // empty.
                if (objAdmitOneTag.optString(A1JSONUtils().tagResultText, "") == "") {
                    seatPlanCode = aCode
                    planStr = objAdmitOneTag.optString(A1JSONUtils().tagSeatPlan, "")
                    screenTop = A1StringUtils().strToBoolean(objAdmitOneTag.optString(A1JSONUtils().tagScreenTop, ""))
                    allowSingles = A1StringUtils().strToBoolean(objAdmitOneTag.optString(A1JSONUtils().tagAllowSingles, ""))
                    allowSplitSofas = A1StringUtils().strToBoolean(objAdmitOneTag.optString(A1JSONUtils().tagAllowSplitSofas, ""))
                    performanceCode = performance.performanceCode

                    // An empty plan string still splits into one element, so one seat is built
                    // from an empty string.
                    val seatPlanStrArray = planStr.split("~")
                    var lastColumnID = 0
                    for (seatIndex in 0..(seatPlanStrArray.size - 1)) {
                        // seatIndex is the position of the seat in the split string, and it is
                        // also the index used into performance.seatMap.
                        val seat = A1SeatPlanSeat(seatPlanStrArray[seatIndex], seatIndex, seatPlanCode)
                        setTotalColumns(seat)
                        setTotalRows(seat)

                        //If current Column = last columnID +1, then it is not the edge.
                        if (seat.columnID == lastColumnID + 1) {
                            seat.isLeftEdge = false
                        }
                        lastColumnID = seat.columnID

                        if (seat.rightLinked) {
                            hasLinkedSeats = true
                        }
                        if (seat.restricted) {
                            hasRestrictedSeats = true
                        }
                        if (seat.wheelchair) {
                            hasWheelchairSeats = true
                        }

                        //database interactions to be run on a background thread
                        AppExecutors.getInstance().diskIO().execute {
                            PatronDatabaseUtils().insertSeatPlanSeat(context, seat)
                        }
                    }

                    //make sure the plan is large enough for any labels, screen etc.
                    totalColumns += 5
                    totalRows += 6
                }
            } // end check for JSON result

        } catch (jx: JSONException) {
            FirebaseCrashlytics.getInstance().recordException(jx)
        }
    }

    /**
     * raises total columns if this seat lies beyond them
     *
     * @param seat SeatPlanSeat
     */
    private fun setTotalColumns(seat: A1SeatPlanSeat) {
        // This only ever raises the total. Because it starts at 1, a plan with no seats still
        // reports one column.
        if (seat.columnID > totalColumns) {
            totalColumns = seat.columnID
        }
    }

    /**
     * raises total rows if this seat lies beyond them
     *
     * @param seat SeatPlanSeat
     */
    private fun setTotalRows(seat: A1SeatPlanSeat) {
        if (seat.rowID > totalRows) {
            totalRows = seat.rowID
        }
    }

    /**
     * With 15 padded rows and seatSize 30 this is 450 pixels.
     */
    fun seatPlanHeight(): Int {
        //Round to nearest integer, as (x.5 --> x+1) and (x.4999 --> x)
        return (totalRows * seatSize).toDouble().roundToInt()
    }

    /**
     * gets the width of the plan/section
     *
     * @param isEnd is it at the edge of the seat plan?
     * @return the width of the plan/section
     */
    fun seatPlanWidth(isEnd: Boolean): Int {
        var width = 0

        //Round to nearest integer, as (x.5 --> x+1) and (x.4999 --> x)
        if (isEnd) {
            width = (totalColumns * seatSize).toDouble().roundToInt()
        } else {
            width = (totalColumns * seatSize).toDouble().roundToInt()
        }
        return width
    }

    /**
     * Creates a row header for the passed seat with the correct positioning,
     * text and color
     *
     * @param context         the context which called this method
     * @param seat            the seat with the correct row text
     * @param isEndPlan       does this seat belong to the last seat plan?
     * @param backgroundColor the app theme's background colour
     * @return the Row Header View
     */
    fun createRowHeader(context: Context, seat: A1SeatPlanSeat, isEndPlan: Boolean, backgroundColor: Int): View {
        // create the view
        val rhView = TextView(context)

        // note FrameLayout is used instead of LinearLayout!
        val rowHeaderLP = FrameLayout.LayoutParams(seatSize, seatSize)

        // With the screen on top, the label sits at y = 0 and the screen at one seat height, so
        // seat rows are pushed down three seat heights. With seatSize 30, row 1 goes to y = 120.
        if (screenTop) {
            if (!isEndPlan) {
                // This is column 1, one column left of seat column 1, which is drawn at column 3.
                rowHeaderLP.setMargins(seatSize, (seat.rowID + 3) * seatSize, 0, 0)
            } else {
                rowHeaderLP.setMargins((totalColumns - 2) * seatSize, (seat.rowID + 3) * seatSize, 0, 0)
            }
        } else {
            if (!isEndPlan) {
                rowHeaderLP.setMargins(seatSize, seat.rowID * seatSize, 0, 0)
            } else {
                rowHeaderLP.setMargins((totalColumns - 2) * seatSize, seat.rowID * seatSize, 0, 0)
            }
        }

        rhView.layoutParams = rowHeaderLP

        rhView.gravity = Gravity.CENTER
        rhView.text = seat.rowLabel

        // reference to quicksand font
        rhView.typeface = ResourcesCompat.getFont(context, R.font.quicksand_medium)

        val suggestedColour: Int = A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white))
        rhView.setTextColor(suggestedColour)

        val metrics = context.resources.displayMetrics
        val density = metrics.density
        // TextView.textSize is in sp, so the half-seat pixel size is divided by density. seatSize
        // / 2 is integer division: with seatSize 30 and density 2 this gives 15 / 2 = 7.5 sp, and
        // 31 would also give 15 before dividing.
        val rowHeaderHeight = (seatSize / 2 / density)
        rhView.textSize = rowHeaderHeight

        return rhView
    }

    /**
     * Creates the screen label for the section/plan with the correct positioning,
     * text and color
     *
     * @param context         the context which called this method
     * @param backgroundColor the app theme's background colour
     * @param strings         the current localization map
     * @return the Screen Label View
     */
    fun createScreenLabel(context: Context, backgroundColor: Int, strings: Map<String, String>): View {
        // create the view
        val screenLabel = TextView(context)

        // note FrameLayout is used instead of LinearLayout!
        val screenLabelLP = FrameLayout.LayoutParams(seatPlanWidth(true) / 2, seatSize)

        if (screenTop) {
            screenLabelLP.setMargins(totalColumns / 2 / 2 * seatSize, 0, 0, 0)
        } else {
            // At the bottom the screen bar sits three seat heights up and this label two up, so
            // the label appears under the screen. With the screen on top the order is reversed.
            screenLabelLP.setMargins(totalColumns / 2 / 2 * seatSize, seatPlanHeight() - (seatSize * 2), 0, 0)
        }

        screenLabel.layoutParams = screenLabelLP

        screenLabel.gravity = Gravity.CENTER
        // A missing key leaves the label text null.
        screenLabel.text = strings["app_screen"]?.uppercase()

        // reference to quicksand font
        screenLabel.typeface = ResourcesCompat.getFont(context, R.font.quicksand_medium)

        val suggestedColour: Int = A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white))
        screenLabel.setTextColor(suggestedColour)

        val metrics = context.resources.displayMetrics
        val density = metrics.density
        val screenLabelHeight = (seatSize / 2 / density)
        screenLabel.textSize = screenLabelHeight

        return screenLabel
    }


    /**
     * Creates a screen for the section/plan with the correct positioning and color.
     *
     * @param context         the context which called this method
     * @param backgroundColor the app theme's background colour
     * @return the Screen view
     */
    fun createScreen(context: Context, backgroundColor: Int): View {
        // create the view
        val screenView = TextView(context)

        // note FrameLayout is used instead of LinearLayout!
        val screenLP = FrameLayout.LayoutParams(seatPlanWidth(true) / 2, seatSize / 2)

        if (screenTop) {
            screenLP.setMargins(totalColumns / 2 / 2 * seatSize, seatSize, 0, 0)
        } else {
            screenLP.setMargins(totalColumns / 2 / 2 * seatSize, seatPlanHeight() - (seatSize * 3), 0, 0)
        }

        screenView.layoutParams = screenLP

        val suggestedColour: Int = A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white))
        screenView.setBackgroundColor(suggestedColour)


        return screenView
    }

    /**
     * Creates a seat image for the passed seat with the correct positioning, onclick listener and color.
     * Seats are converted to sofas if needed.
     *
     * @param context                      the context which called this method
     * @param seat                         the seat needing an image
     * @param backgroundColor              the app theme's background colour
     * @param seatPlanSeatTappedInterface  the listener tied to the image
     * @param ticketType                   the current ticket type
     * @param strings                      the current localization map
     * @return the image view
     */
    fun createSeatImage(context: Context, seat: A1SeatPlanSeat, performance: A1Performance, order: A1Order, ticketType: A1TicketType, cinema: A1Cinema, backgroundColor: Int, seatPlanSeatTappedInterface: SeatPlanActivity.SeatPlanSeatTappedInterface, strings: Map<String, String>): View {
        // create the view
        val seatImage = ImageView(context)

        // note FrameLayout is used instead of LinearLayout!
        val seatLP = FrameLayout.LayoutParams(seatSize, seatSize)

        if (screenTop) {
            seatLP.setMargins((seat.columnID * seatSize) + (seatSize * 2), (seat.rowID + 3) * seatSize, 0, 0)
        } else {
            seatLP.setMargins((seat.columnID * seatSize) + (seatSize * 2), seat.rowID * seatSize, 0, 0)
        }

        seatImage.layoutParams = seatLP
        seatImage.tag = seat.seatIndex
        seatImage.adjustViewBounds = true
        seatImage.scaleType = ImageView.ScaleType.FIT_XY
        seatImage.setPadding(3, 3, 3, 3)
        seatImage.isClickable = true


        var errorMsg = ""
        var seatTitle = ""
        val imgRes: Int
        // In the status character, '0' means available and '8' or '9' mean locked. Any other value
        // falls through to sold or already booked.
        val seatStatus = performance.seatMap[seat.seatIndex]

        val seatAvailable = seatStatus == '0'
        val seatLocked = seatStatus == '8' || seatStatus == '9'

        // This must run before lastSeatWasRightLinked is updated below, because the image for this
        // seat depends on whether the seat before it was right-linked.
        imgRes = getSeatOrSofaImage(seat, ticketType, performance)
        // The first matching branch wins, so a locked seat is reported as locked even if it is a
        // wheelchair seat or lies in another price area.
        when {
            // round up all the possible cases in order of how important they are
            seatLocked -> {
                seat.isAvailable = false
                seatImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, imgRes), ContextCompat.getColor(context, android.R.color.holo_red_light)))
                // A missing string key becomes the literal text "null", because toString is called
                // on a null value.
                errorMsg = strings["app_isolatedlockedmessage"].toString()
                seatTitle = strings["app_isolatedlockedtitle"].toString()
            }
            !cinema.wheelchairSaleable && seat.wheelchair -> {
                seat.isAvailable = false
                seatImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, imgRes), ContextCompat.getColor(context, android.R.color.holo_red_light)))
                errorMsg = strings["app_wheelchairunavailable"].toString()
                seatTitle = strings["app_wheelchairseat"].toString()
            }
            seat.priceArea != ticketType.seatCode -> {
                seat.isAvailable = false
                if (seatLocked) {
                    seatImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, imgRes), ContextCompat.getColor(context, android.R.color.holo_red_light)))
                    errorMsg = strings["app_differentareaisolatedlockedmessage"].toString()
                    seatTitle = strings["app_isolatedlockedtitle"].toString()
                } else {
                    seatImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, imgRes), ContextCompat.getColor(context, R.color.soldOutWithAlpha)))
                    errorMsg = strings["app_differentareamessage"].toString()
                    seatTitle = strings["app_seatsection"].toString()
                }
            }
            seatAvailable -> { //seat is available, then mark with the suggested colour
                seat.isAvailable = true
                seatImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, imgRes), A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white))))
                errorMsg = ""
                seatTitle = errorMsg
            }
            else -> { //else it is sold or locked

                var previouslyBooked = false
                // An empty string splits into one empty entry, which matches no seat.
                val bookedSeats = order.assignedSeatIDs.split(",")
                if (bookedSeats.size > 0) {
                    for (bookedSeat in 1..bookedSeats.size) {
                        //seat has just been booked by patron, mark as primary colour
                        if (bookedSeats[bookedSeat - 1].toIntOrNull() == seat.seatIndex) {
                            previouslyBooked = true
                            seatImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, imgRes), ContextCompat.getColor(context, R.color.primary)))
                            errorMsg = strings["app_alreadypartofbookingmessage"].toString()
                            seatTitle = strings["app_alreadypartofbookingtitle"].toString()
                        }
                    }
                }

                //seat is sold
                if (!previouslyBooked) {
                    seat.isAvailable = false
                    seatImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, imgRes), ContextCompat.getColor(context, R.color.soldOut)))
                    errorMsg = strings["app_soldoutmessage"].toString()
                    seatTitle = strings["app_soldout"].toString()
                }
            }
        }
        // This is recorded for the next call, so seats must be created in plan order for sofa
        // pieces to join up.
        lastSeatWasRightLinked = seat.rightLinked
        //add onclick listener
        seatImage.setOnClickListener { v ->
            //run the onSeatPlanSeatTapped interface on the main thread, so it can show dialog - MUST be on main thread.
            AppExecutors.getInstance().mainThread().execute { seatPlanSeatTappedInterface.onSeatPlanSeatTapped(seatTitle, errorMsg, v, this@A1SeatPlan, seat.wheelchair) }
        }
        return seatImage
    }

    /**
     *
     * @param seat the seat to check
     * @param ticketType the current ticket type
     * @return the id of the image to use for the passed seat
     */
    private fun getSeatOrSofaImage(seat: A1SeatPlanSeat, ticketType: A1TicketType, performance: A1Performance): Int {
        val imgRes: Int
        val seatStatus = performance.seatMap[seat.seatIndex]

        val seatLocked = seatStatus == '8' || seatStatus == '9'

        if (seat.priceArea != ticketType.seatCode) { // some other type
            imgRes = if (seatLocked) {
                if (seat.rightLinked && lastSeatWasRightLinked) {
                    R.drawable.ic_mobile_icons_sofa_middle_outline_x
                } else if (seat.rightLinked) {
                    R.drawable.ic_mobile_icons_sofa_left_outline_x
                } else if (lastSeatWasRightLinked) {
                    R.drawable.ic_mobile_icons_sofa_right_outline_x
                } else {
                    R.drawable.ic_mobile_icons_chair_outline_x
                }
            } else { // other type, not independently locked
                if (seat.rightLinked && lastSeatWasRightLinked) {
                    when {
                        seat.restricted -> R.drawable.ic_mobile_icons_sofa_middle_outline_restricted
                        else -> R.drawable.ic_mobile_icons_sofa_middle_outline_x
                    }
                } else if (seat.rightLinked) {
                    when {
                        seat.restricted -> R.drawable.ic_mobile_icons_sofa_left_outline_restricted
                        else -> R.drawable.ic_mobile_icons_sofa_left_outline_x
                    }
                } else if (lastSeatWasRightLinked) {
                    when {
                        seat.restricted -> R.drawable.ic_mobile_icons_sofa_right_outline_restricted
                        else -> R.drawable.ic_mobile_icons_sofa_right_outline_x
                    }
                } else when {
                    seat.wheelchair -> R.drawable.ic_mobile_icon_wheelchair
                    seat.restricted -> R.drawable.ic_mobile_icons_chair_outline_restricted
                    else -> R.drawable.ic_mobile_icons_chair_outline
                }
            }
        } else {// this seat is ticketType
            imgRes = if (seatLocked) {
                if (seat.rightLinked && lastSeatWasRightLinked) {
                    R.drawable.ic_mobile_icons_sofa_middle_outline_x
                } else if (seat.rightLinked) {
                    R.drawable.ic_mobile_icons_sofa_left_outline_x
                } else if (lastSeatWasRightLinked) {
                    R.drawable.ic_mobile_icons_sofa_right_outline_x
                } else {
                    R.drawable.ic_mobile_icons_chair_outline_x
                }
            } else { // seat, not independently locked
                if (seat.rightLinked && lastSeatWasRightLinked) {
                    when {
                        seat.restricted -> R.drawable.ic_mobile_icons_sofa_middle_solid_restricted
                        else -> R.drawable.ic_mobile_icons_sofa_middle_solid
                    }
                } else if (seat.rightLinked) {
                    when {
                        seat.restricted -> R.drawable.ic_mobile_icons_sofa_left_solid_restricted
                        else -> R.drawable.ic_mobile_icons_sofa_left_solid
                    }
                } else if (lastSeatWasRightLinked) {
                    when {
                        seat.restricted -> R.drawable.ic_mobile_icons_sofa_right_solid_restricted
                        else -> R.drawable.ic_mobile_icons_sofa_right_solid
                    }
                } else when {
                    seat.wheelchair -> R.drawable.ic_mobile_icon_wheelchair
                    seat.restricted -> R.drawable.ic_mobile_icons_chair_solid_restricted
                    else -> R.drawable.ic_mobile_icons_chair_solid
                }
            }
        }
        return imgRes


    }

    /**
     * @param seatIndex     position of the first selected seat
     * @param seats         number of seats to be checked for
     * @param seatPlanSeats seats that need to be checked
     * @return are the seats in the selection available?
     */
    fun checkSeatsAreGood(seatIndex: Int, seats: Int, seatPlanSeats: List<A1SeatPlanSeat>): Boolean {
        //set newSelectedSeats
        newSelectedSeats = ""

        var loopStart: Int
        val loopFinish = seatIndex + seats

        //Check All seats from requested start seat for requested seat count
        loopStart = seatIndex
        while (loopStart < loopFinish) {
            //If tempSeat no longer in list, then return false.
            if (loopStart >= seatPlanSeats.size) {
                return false
                //Check if seat is not available.
                //If seat is not available, then return false
            } else {
                val currentSeat = seatPlanSeats[loopStart]

                //add seat # to new selected seats
                newSelectedSeats = newSelectedSeats + if (loopStart != loopFinish - 1) {
                    currentSeat.seatIndex.toString() + ","
                } else {
                    currentSeat.seatIndex.toString()
                }

                //checks if seat is left edge and is not the first desired seat.
                if (!currentSeat.isAvailable || currentSeat.isLeftEdge && loopStart != seatIndex) {
                    return false
                }
            }
            loopStart++
        }

        //If no taken seats found during valid seat count, all is good
        return true
    }

    /**
     * Sofas can be chosen independently if allowSplitSofas = true.
     * Otherwise the loop runs once to check for sofas, then the 1st and last seat are checked.
     *
     * @param seatIndex     position of the first selected seat
     * @param seats         number of selected seats
     * @param seatPlanSeats the seats to be checked for
     * @return true if sofas can be split, the selection has no sofa, or the 1st seat is a sofa and the last is not
     */
    fun checkSofas(seatIndex: Int, seats: Int, seatPlanSeats: List<A1SeatPlanSeat>): Boolean {
        if (allowSplitSofas)
            return true
        else {
            hasSofas = false

            // see if the selection contains sofa(s)
            for (loop in seatIndex..(seatIndex + seats - 1)) {
                val thisSeat = seatPlanSeats[loop]
                if (thisSeat.rightLinked) {
                    hasSofas = true
                    break
                }
            }

            if (!hasSofas) {
                return true
            } else {
                // seats outside the plan count as not being sofas
                val firstSeatIsSofa = if (seatIndex < seatPlanSeats.size) seatPlanSeats[seatIndex].rightLinked else false
                val lastSeatIndex = seatIndex + (seats - 1)
                val lastSeatIsSofa = if (lastSeatIndex < seatPlanSeats.size) seatPlanSeats[lastSeatIndex].rightLinked else false

                return firstSeatIsSofa && !lastSeatIsSofa
            }
        }
    }

    /**
     * This reports whether the selection would leave one free seat stranded on its left. If the
     * seat to the left is free and is not an edge, it is a singleton only when the seat two to the
     * left is taken or lies before the list start. If the left seat is itself a free edge seat,
     * that lone seat counts as a singleton.
     */
    fun hasLeftSingleton(seatIndex: Int, seatPlanSeats: List<A1SeatPlanSeat>): Boolean {
        //Is not the edge?
        if (!seatPlanSeats[seatIndex].isLeftEdge && seatIndex - 1 > -1) {

            //Directly to the left is still available?
            if (seatPlanSeats[seatIndex - 1].isAvailable && !seatPlanSeats[seatIndex - 1].isLeftEdge) {

                //Is Seat to the left of this seat Taken?
                return if (seatIndex - 2 > -1) {
                    !seatPlanSeats[seatIndex - 2].isAvailable
                } else {
                    true
                }
            }

            return seatPlanSeats[seatIndex - 1].isAvailable
        }

        return false
    }

    fun hasRightSingleton(seatIndex: Int, seats: Int, seatPlanSeats: List<A1SeatPlanSeat>): Boolean {
        // If the selection reaches the end of the list, nothing is on its right and the result is
        // false.
        if (seatIndex + seats < seatPlanSeats.size) {
            //Check if Right seat is next seat position. Plan has edges which do not get returned/added.
            val firstSeat = seatPlanSeats[seatIndex + seats]
            var secondSeat: A1SeatPlanSeat? = null

            if (firstSeat.seatIndex > 0) {
                val adjustedOrderIndex = firstSeat.seatIndex - 1

                secondSeat = seatPlanSeats[adjustedOrderIndex]
            }

            var hasSingleton = seatPlanSeats[seatIndex + seats].isAvailable

            if (secondSeat != null) {
                hasSingleton = hasSingleton && (firstSeat.columnID == secondSeat.columnID + 1)
            }

            //Only do this if hasSingleton is true
            //If there is seat available next to desired selection, then need to check if the linked seat is taken.
            if (hasSingleton && seatIndex + seats + 1 < seatPlanSeats.size) {
                // A free seat to the right counts as stranded only when the seat after it is taken
                // or starts a new block.
                hasSingleton = !seatPlanSeats[seatIndex + seats + 1].isAvailable || seatPlanSeats[seatIndex + seats + 1].isLeftEdge
            }

            return hasSingleton
        }
        return false
    }
}
