/*
 * Bundles the shared helpers of the booking flow: reserving seats from a server reply and storing
 * them, building seat labels, checking payment results and saving the finished booking, plus view
 * styling, barcode drawing, localised string lookup and refresh timing. Network work goes through
 * A1RequestUtils with function and site parameters, database work runs on the AppExecutors disk
 * executor, and the background paths post their view updates back to the main executor. The
 * reservation path runs reserveTickets, then createSeatString, then the activity's
 * ticketsContinueBooking. The payment path runs checkPaymentStatus, optionally processCheckStatus,
 * then saveBooking, which clears the current order and shows the confirmation dialog. The class
 * holds no state, so callers and the class itself create a fresh instance for each call.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1Button
import fenvero.net.patronnew.a1objects.A1Booking
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1objects.A1SeatPlan
import fenvero.net.patronnew.a1objects.A1String
import fenvero.net.patronnew.a1strings.A1ArgStrings
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1strings.A1SettingStrings
import fenvero.net.patronnew.activities.BuyTicketsActivity
import fenvero.net.patronnew.activities.ChargesActivity
import fenvero.net.patronnew.activities.CheckoutDetailsActivity
import fenvero.net.patronnew.activities.CheckoutPaymentActivity
import fenvero.net.patronnew.activities.CheckoutReviewActivity
import fenvero.net.patronnew.activities.GiftVoucherActivity
import fenvero.net.patronnew.activities.MainActivity
import fenvero.net.patronnew.activities.SeatPlanActivity
import fenvero.net.patronnew.activities.ShowtimesActivity
import fenvero.net.patronnew.activities.TermsActivity
import fenvero.net.patronnew.activities.TreatsActivity
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabase
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.github.sumimakito.awesomeqr.AwesomeQrRenderer
import com.github.sumimakito.awesomeqr.option.RenderOption
import com.github.sumimakito.awesomeqr.option.color.Color
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.squareup.picasso.Picasso

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields, so every method depends only on its arguments, the database and the shared
 * executors, and creating an instance per call, as the code does throughout, costs nothing beyond
 * the allocation.
 */
class A1Utils {
    /**
     * Formats the current moment as fourteen digits, year, month, day, 24-hour hour, minute and
     * second, with no separators, so two such strings sort in time order when compared as text.
     */
    fun getCurrentDateTimeStr(): String {
        return SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
    }

    /**
     * Returns the entries ordered by ascending value. toMap builds a LinkedHashMap, so the sorted
     * order survives in the result; for example {a=3.0, b=1.0} becomes {b=1.0, a=3.0}. The sort is
     * stable, but entries with equal values keep whatever order the HashMap happened to iterate
     * in.
     */
    fun sortMapByValues(map: HashMap<String, Float>): Map<String, Float> {
        return map.toList().sortedBy { (_, value) -> value }.toMap()
    }

    /**
     * Applies a successful reservation reply: the seat map and plan code go to the stored
     * performance, the booking handle and assigned seat IDs go to the order, the seat label text
     * is built, then the order and its items are written and the activity continues. All of this
     * runs on the disk executor; any outcome that reaches the UI is posted to the main executor.
     */
    fun reserveTickets(
        activity: A1Activity,
        performance: A1Performance,
        jsonObject: JSONObject,
        order: A1Order,
        orderItems: ArrayList<A1OrderItem>,
        context: Context,
        circuit: A1Circuit,
        strings: Map<String, String>
    ) {
        // The database wrapper is created on the calling thread and captured by both the outer
        // task and the seat string callback, which run later on disk threads.
        val database = PatronDatabase(context)
        AppExecutors.getInstance().diskIO().execute {
            try {
                // A reply without the admit-one object skips this block and falls through to the
                // run branch below, which shows a reservation error with no code and no text.
                val admitOne = jsonObject.optJSONObject(A1JSONUtils().tagAdmitOne)
                admitOne?.let {
                    val errorMsg = it.optString(A1JSONUtils().tagResultText, "")
                    // An empty result text is the success signal; any text at all is treated as
                    // the server's reason for refusing the reservation.
                    if (errorMsg == "") {
                        // The plan code must be stored on the performance before createSeatString
                        // runs, because that method looks up the seats by
                        // performance.seatPlanCode; with a stale code the seat labels would come
                        // from the wrong plan.
                        performance.seatMap = it.optString(A1JSONUtils().tagSeatMap, "")
                        performance.seatPlanCode =
                            it.optString(A1JSONUtils().tagPlanCode, "")
                        database.performanceDao().updatePerformance(performance)

                        order.bookingHandle = it.optString(A1JSONUtils().tagHandle, "")

                        // createSeatString reads order.assignedSeatIDs, so this assignment has to
                        // happen before that call; a missing tag leaves the string empty and the
                        // seat label text also ends up empty.
                        order.assignedSeatIDs = it.optString(A1JSONUtils().tagSelectedSeats, "")

                        // paymentSend is false here, so when the circuit splits seat labels the
                        // text is grouped by row rather than written as row-column pairs.
                        A1Utils().createSeatString(
                            context,
                            performance,
                            order,
                            circuit,
                            strings,
                            false,
                            object : SeatStringInterface {
                                // Called on a disk executor thread, which is why the database
                                // writes below can run directly while the loading view and
                                // navigation are posted to the main executor.
                                override fun onSeatStringCreated(seatString: String) {
                                    order.seats = seatString
                                    database.orderDao().updateOrder(order)

                                    // Each item is linked to the order through orderParentID
                                    // before insertion; the order's ID is read after updateOrder,
                                    // so the items point at the same stored order row.
                                    for (orderItem in orderItems) {
                                        orderItem.orderParentID = order.orderID
                                        database.orderItemDao().insertOrderItem(orderItem)
                                    }

                                    // The activity receives the updated performance and order
                                    // before ticketsContinueBooking runs, so the next step sees
                                    // the new handle, seat map and seat text.
                                    activity.chosenPerformance = performance
                                    activity.currentOrder = order

                                    AppExecutors.getInstance().mainThread().execute {
                                        activity.removeLoadingView()
                                        activity.ticketsContinueBooking()
                                    }
                                }
                            })
                    } else {
                        // The server's result text is shown as-is, with an empty error code.
                        AppExecutors.getInstance().mainThread().execute {
                            activity.showReservationError("", errorMsg)
                        }
                    }
                } ?: kotlin.run {
                    AppExecutors.getInstance().mainThread().execute {
                        activity.showReservationError("", "")
                    }
                }
            } catch (e: JSONException) {
                // A JSON parsing failure is reported to Crashlytics and then shown to the user as
                // the same generic reservation error as a missing reply object.
                FirebaseCrashlytics.getInstance().recordException(e)
                AppExecutors.getInstance().mainThread().execute {
                    activity.showReservationError("", "")
                }
            }
        }
    }

    /**
     * Replaces six characters with brace tokens so the text can travel inside a request; for
     * example "a/b=c" becomes "a{S}b{E}c". None of the tokens contains a character that is
     * replaced later in the chain, so the order of the replace calls does not change the result.
     */
    fun replaceWebSafeCharacters(text: String): String {
        return text.replace("/", "{S}")
            .replace("&", "{A}")
            .replace("+", "{P}")
            .replace("?", "{Q}")
            .replace("=", "{E}")
            .replace("\n", "{N}")
    }

    /**
     * mutate gives the drawable its own state, so the tint applied here does not spread to other
     * drawables loaded from the same resource. SRC_IN keeps the drawable's shape and alpha but
     * paints it entirely in the given colour. A null drawable gives null.
     */
    fun recoloredDrawable(drawable: Drawable?, color: Int): Drawable? {
        return drawable?.mutate()?.apply {
            colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Picks a colour that contrasts with the background by comparing relative luminance (0 for
     * black, 1 for white). On a dark background (below 0.5) it prefers the first option that is
     * brighter than the background, on a light one the first that is darker, and falls back to
     * white or black. With the usual black and white options, a black background gives white and a
     * white background gives black.
     */
    fun getSuggestedColor(backgroundColor: Int, primaryColor: Int, secondaryColor: Int): Int {
        val baseLuminance = ColorUtils.calculateLuminance(backgroundColor)
        val option1Luminance = ColorUtils.calculateLuminance(primaryColor)
        val option2Luminance = ColorUtils.calculateLuminance(secondaryColor)

        return when {
            baseLuminance < 0.5 -> { // background black or darkish color
                when {
                    // The primary colour wins whenever it qualifies, so the secondary one is used
                    // only when the primary is at least as dark as a dark background.
                    option1Luminance > baseLuminance -> primaryColor
                    option2Luminance > baseLuminance -> secondaryColor
                    else -> android.graphics.Color.WHITE
                }
            }
            else -> {
                // On a light background the check is reversed: the primary colour is chosen when
                // it is darker; a background exactly at 0.5 luminance counts as light.
                when {
                    option1Luminance < baseLuminance -> primaryColor
                    option2Luminance < baseLuminance -> secondaryColor
                    else -> android.graphics.Color.BLACK
                }
            }
        }
    }

    /**
     * Clears the stored schedule and then requests a fresh one, both on the disk executor. The
     * cleanup runs first, so the local schedule is already gone when the request starts, whether
     * or not the request succeeds.
     */
    fun refreshSchedule(
        completion: A1RequestUtils.RequestJSONComplete,
        error: A1RequestUtils.RequestError,
        context: Context,
        cinema: A1Cinema,
        circuit: A1Circuit,
        eventOnly: Boolean,
        event: A1Event?
    ) {
        AppExecutors.getInstance().diskIO().execute {
            PatronDatabaseUtils().cleanupSchedule(context, cinema, circuit, eventOnly, event)

            val request = A1RequestUtils()
            request.setRequiredParams(
                context,
                A1RequestStrings().getRequestURL(context),
                "",
                "",
                cinema.circuitCode
            )
            request.addParam(A1ArgStrings().argsSite, cinema.code)
            // The event-only function needs both the flag and an event; if eventOnly is true but
            // event is null, the full-site schedule function is requested instead.
            if (eventOnly && event != null) {
                request.addParam(
                    A1ArgStrings().argsFunction, A1RequestStrings().requestScheduleForEvent)
                request.addParam(A1ArgStrings().argsEvent, event.code)
            } else {
                request.addParam(
                    A1ArgStrings().argsFunction, A1RequestStrings().requestSchedule)
            }
            request.setOnRequestError(error)
            request.setOnRequestJSONComplete(completion)
            request.launchRequest()
        }
    }

    /**
     * Requests the concessions that can be added to a booking for the given site, with the same
     * required parameters as the schedule request; the reply and any error go to the callbacks
     * passed in.
     */
    fun loadConcessions(
        completion: A1RequestUtils.RequestJSONComplete,
        error: A1RequestUtils.RequestError,
        activity: A1Activity,
        cinema: A1Cinema,
        circuit: A1Circuit
    ) {
        AppExecutors.getInstance().diskIO().execute {
            val request = A1RequestUtils()
            request.setRequiredParams(
                activity,
                A1RequestStrings().getRequestURL(activity),
                "",
                "",
                cinema.circuitCode
            )
            request.addParam(A1ArgStrings().argsSite, cinema.code)
            request.addParam(A1ArgStrings().argsFunction, A1RequestStrings().loadBookingConcessions)
            request.setOnRequestError(error)
            request.setOnRequestJSONComplete(completion)
            request.launchRequest()
        }
    }

    /**
     * Divides the screen width in pixels by the number of seat plan columns, using integer
     * division; for example a width of 1080 and 20 columns gives 54. If the window manager or
     * display is missing, the metrics stay at zero and the result is 0.
     */
    fun calculateMinimumSeatSize(activity: FragmentActivity, seatPlan: A1SeatPlan): Int {
        val displayMetrics = DisplayMetrics()
        activity.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        return displayMetrics.widthPixels / seatPlan.totalColumns
    }

    /**
     * Builds the barcode text from a fixed prefix and the code. Bookings get "9O" and, when the
     * result is shorter than 12 characters, zeros between prefix and code: "1234" gives "9O" plus
     * six zeros plus "1234", exactly 12 characters. Other codes get "9L", the code, then four
     * zeros.
     */
    fun generateBarcodeString(text: String, isBooking: Boolean): String {
        var barcodeString = ""
        if (isBooking) {
            var paddedPrefix = "9O"
            barcodeString = ("9O" + text)
            // A code of ten or more characters already reaches the minimum length, so it is used
            // unpadded and the result can be longer than 12 characters.
            if (barcodeString.length < 12) {
                // Pad with zeros between the prefix and the code up to 12 characters
                for (i in 1..(12 - barcodeString.length)) {
                    paddedPrefix += "0"
                }
                barcodeString = paddedPrefix + text
            }
        } else {
            barcodeString = "9L"
            barcodeString += (text + "0000")
        }

        return barcodeString
    }

    /**
     * Renders a QR code into the image view on the main executor, with fixed white and black
     * colours, square patterns and a 10-pixel border; barcodeSize is the output size in pixels.
     */
    fun createQRCode(data: String, imageView: ImageView, barcodeSize: Int, context: Context) {
        AppExecutors.getInstance().mainThread().execute {
            // The renderer is never given empty content; an empty string is replaced with the
            // literal "test".
            val useData = if (data == "") "test" else data
            val options = RenderOption()
            options.content = useData
            options.size = barcodeSize // in pixels
            options.borderWidth = 10 // in pixels
            options.roundedPatterns = false
            options.color = Color(
                false,
                ContextCompat.getColor(context, R.color.white),
                ContextCompat.getColor(context, R.color.white),
                ContextCompat.getColor(context, R.color.black)
            )
            // If the renderer produces no bitmap, the image view keeps whatever it showed before.
            val result = AwesomeQrRenderer.render(options)
            result.bitmap?.let {
                imageView.setImageBitmap(it)
            }
        }
    }

    /**
     * Encodes the data as a CODE_128 barcode at the given pixel size and shows it in the view.
     * This runs on the calling thread, and encoding errors from the writer are not caught here, so
     * they reach the caller.
     */
    fun createStandardBarcode(data: String, imageView: ImageView, width: Int, height: Int) {
        val multiFormatWriter = MultiFormatWriter()
        val bitMatrix =
            multiFormatWriter.encode(data, BarcodeFormat.CODE_128, width, height)
        val barcodeEncoder = BarcodeEncoder()
        barcodeEncoder.createBitmap(bitMatrix)?.let {
            imageView.setImageBitmap(it)
        }
    }

    /**
     * Rounds half away from zero at the given number of decimal places; for example round(2.5, 0)
     * gives 3.0. The BigDecimal is built from the double's exact binary value, not its printed
     * decimal text, and that exact value is what gets rounded. A negative place count throws
     * IllegalArgumentException.
     */
    fun round(value: Double, places: Int): Double {
        if (places < 0) throw IllegalArgumentException()
        return BigDecimal(value).setScale(places, RoundingMode.HALF_UP).toDouble()
    }

    /**
     * Returns midnight at the start of today in the device's default time zone, with hours,
     * minutes, seconds and milliseconds all set to zero.
     */
    fun getStartOfDay(): Date {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    /**
     * Reports whether a performance can still be booked: it rebuilds the start date and time,
     * shifts it by the circuit's minutesBeforeStart, and returns true while the current time has
     * not passed that cutoff.
     */
    fun performanceIsValid(performance: A1Performance, circuit: A1Circuit): Boolean {
        val perfDate = A1StringUtils().strToDate(performance.date, false)
        // Converting the date back to a fixed yyyy/MM/dd text means the split below always yields
        // year, month and day in positions 0, 1 and 2, whatever format performance.date came in.
        val dateStr = A1DateUtils().dateToStr(perfDate, false, "yyyy/MM/dd")
        val dateArr = dateStr.split("/")
        val timeArray = performance.time.split(":")
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.time = Date()
        val currentTime = calendar.time
        // Calendar months are zero-based, hence the minus one. performance.time must be "HH:mm" or
        // longer; a value without a colon makes timeArray[1] throw an index error.
        calendar.set(dateArr[0].toInt(), dateArr[1].toInt() - 1, dateArr[2].toInt(), timeArray[0].toInt(), timeArray[1].toInt(), 0)

        // A positive value moves the cutoff earlier and zero or a negative value moves it later.
        // With a 19:30 start, 15 gives a cutoff of 19:15 and -10 gives 19:40. The value is rounded
        // to whole minutes first.
        if (circuit.minutesBeforeStart > 0) {
            calendar.add(Calendar.MINUTE, -((circuit.minutesBeforeStart).roundToInt()))
        } else {
            calendar.add(Calendar.MINUTE, abs(((circuit.minutesBeforeStart).roundToInt())))
        }

        // The comparison is inclusive, so a booking at exactly the cutoff instant still counts as
        // valid.
        return currentTime <= calendar.time
    }

    /**
     * Releases the server reservation when the order has a booking handle and, on MainActivity,
     * returns to performance selection. That navigation also happens when there was no handle to
     * release.
     */
    fun cancelOrder(context: Context, cinema: A1Cinema, order: A1Order, circuit: A1Circuit) {
        if (order.bookingHandle != "") {
            val request = A1RequestUtils()
            request.setRequiredParams(context, A1RequestStrings().getRequestURL(context), "", "", cinema.circuitCode)
            request.addParam(A1ArgStrings().argsFunction, A1RequestStrings().requestClearReservation)
            request.addParam(A1ArgStrings().argsSite, cinema.code)
            request.addParam(A1ArgStrings().argsHandle, order.bookingHandle)
            // No callbacks are attached, so the outcome of the clear request is not reported
            // anywhere.
            request.launchRequest()

            // The handle is cleared only on the in-memory order right after the request is
            // launched; this method does not write the order back to the database.
            order.bookingHandle = ""
        }

        if (context is MainActivity) {
            context.returnToPerformanceSelection()
        }
    }

    /**
     * Treats a screen as a tablet when its physical diagonal is at least 7 inches. Pixels are
     * divided by the per-axis physical densities to get inches; for example 1080 by 1920 pixels at
     * 440 dpi gives about 2.45 by 4.36 inches, a 5-inch diagonal, so false.
     */
    fun isTablet(activity: A1Activity): Boolean {
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val widthInches = outMetrics.widthPixels / outMetrics.xdpi
        val heightInches = outMetrics.heightPixels / outMetrics.ydpi
        val diagonalInches = sqrt((widthInches.pow(2)) + (heightInches.pow(2)))
        return diagonalInches >= 7.0
    }

    /**
     * Returns the same physical diagonal in inches that isTablet compares with 7.0, for callers
     * that need the size itself.
     */
    fun getTabletSize(activity: A1Activity): Float {
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val widthInches = outMetrics.widthPixels / outMetrics.xdpi
        val heightInches = outMetrics.heightPixels / outMetrics.ydpi
        return sqrt((widthInches.pow(2)) + (heightInches.pow(2)))
    }

    /**
     * Splits minutes into hours and remaining minutes with integer division; 135 gives "2hr 15min"
     * and 60 gives "1hr 00min", since minutes are zero-padded to two digits and hours are not.
     */
    private fun getTimeInHoursMinsFormatted(timeInMinutes: Int) : String {
        val hours = timeInMinutes / 60
        val minutes = timeInMinutes % 60
        return String.format(Locale.getDefault(), "%dhr %02dmin", hours, minutes)
    }

    /**
     * A BitmapDrawable counts as an image only if it still holds a bitmap; any other non-null
     * drawable counts, and no drawable at all does not.
     */
    fun hasImage(view: ImageView): Boolean {
        var hasImage = false
        val drawable: Drawable? = view.drawable

        if (drawable is BitmapDrawable) {
            hasImage = drawable.bitmap != null
        } else if (drawable != null) {
            hasImage = true
        }
        return hasImage
    }

    /**
     * Builds the event subtitle from running time and genre, joined by " | " when both are
     * present; for example a running time of "135" with genre "Action/Comedy" gives "2hr 15min |
     * Action, Comedy". Either part is left out when its field is empty, and both empty gives an
     * empty string.
     */
    fun getEventSubtitle(event: A1Event): String {
        var returnStr = ""
        if (event.runningTime.isNotEmpty()) {
            // The running time must be a plain integer string; anything else makes toInt throw
            // NumberFormatException.
            returnStr = getTimeInHoursMinsFormatted(event.runningTime.toInt())
        }

        if (event.genre.isNotEmpty()) {
            if (returnStr.isNotEmpty()) {
                // Slashes and line breaks in the genre both become ", " so a multi-genre value
                // reads as a comma list on one line.
                returnStr = String.format(Locale.getDefault(), "%s | %s", returnStr, event.genre.replace("/", ", ").replace("\n", ", "))
            } else {
                returnStr = event.genre.replace("/", ", ").replace("\n", ", ")
            }
        }
        return returnStr
    }

    /**
     * Width of the progress bar for a page: the screen width is first divided by the page count,
     * then multiplied by the page number. With 1080 pixels, 9 pages and page 3 this is 120 times
     * 3, 360 pixels; page 0 gives zero width.
     */
    private fun getProgressImageWidth(parent: A1Activity, currentPage: Int, totalPages: Int = 9) : Int {
        val displayMetrics = DisplayMetrics()
        parent.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        return (displayMetrics.widthPixels / totalPages) * currentPage
    }

    /**
     * Gives a card a tinted background with top corners rounded to 16dp, or square when the
     * circuit uses straight corners or is absent, and an elevation of 11dp.
     */
    fun setupCardBackground(context: Context, cardView: CardView, background: Int, circuit: A1Circuit?) {
        cardView.background = if (circuit?.straightCorners == true) {
            A1Utils().recoloredDrawable(
                ContextCompat.getDrawable(context, R.drawable.top_straight_layout),
                background
            )
        } else {
            A1Utils().recoloredDrawable(
                ContextCompat.getDrawable(context, R.drawable.top_rounded_layout),
                background
            )
        }

        cardView.cardElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11F, context.resources.displayMetrics)

        // The cast requires the chosen drawable resource to be a GradientDrawable;
        // recoloredDrawable returns the same mutated object, so the corner radii set below apply
        // to the background the card now shows.
        val gD = cardView.background as GradientDrawable
        // The eight values are x and y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so indices 0 to 3 cover the two top corners and the bottom corners stay
        // square.
        val cornerRadius = floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f)
        if (circuit?.straightCorners != true) {
            // Round only the top corners
            cornerRadius[0] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, context.resources.displayMetrics)
            cornerRadius[1] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, context.resources.displayMetrics)
            cornerRadius[2] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, context.resources.displayMetrics)
            cornerRadius[3] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, context.resources.displayMetrics)
        }
        gD.cornerRadii = cornerRadius
    }

    /**
     * Fills and styles the event header at the top of a booking step: texts and separators get
     * colours that contrast with the background, images are loaded, the performance line is shown
     * outside the review step, and a tap toggles the synopsis. It also keeps the scroller's top
     * padding equal to the header's height.
     */
    fun setupPerformanceHeader(
        context: Context,
        parentView: View,
        performanceHeader: View,
        event: A1Event,
        performance: A1Performance?,
        backgroundColor: Int,
        cinema: A1Cinema,
        scrollerLayout: LinearLayout,
        order: A1Order? = null,
        isReviewStep: Boolean = false,
        ticketSummaryHeader: ConstraintLayout?,
        ticketSummaryRecycler: RecyclerView?,
        circuit: A1Circuit,
        strings: Map<String, String>
    ) {
        val eventName = performanceHeader.findViewById<TextView>(R.id.eventName)
        val eventSubtitle = performanceHeader.findViewById<TextView>(R.id.eventSubtitle)
        val eventSynopsis = performanceHeader.findViewById<TextView>(R.id.eventSynopsis)
        val eventImage = performanceHeader.findViewById<ImageView>(R.id.eventImage)
        val ratingImage = performanceHeader.findViewById<ImageView>(R.id.ratingImage)
        val performanceInfoHolder = performanceHeader.findViewById<ConstraintLayout>(R.id.performanceInfoHolder)
        val performanceDateTime = performanceHeader.findViewById<TextView>(R.id.performanceDateTime)
        val performanceScreen = performanceHeader.findViewById<TextView>(R.id.performanceScreen)
        val showInfoHolder = performanceHeader.findViewById<ConstraintLayout>(R.id.showInfoHolder)
        val showHideInfo = performanceHeader.findViewById<TextView>(R.id.showHideInfo)
        val eventSynopsisHolder = performanceHeader.findViewById<ConstraintLayout>(R.id.eventSynopsisHolder)
        val showHideImageView = performanceHeader.findViewById<ImageView>(R.id.showInfoImageView)
        val viewSeparator = performanceHeader.findViewById<ConstraintLayout>(R.id.viewSeparator)

        // Each text colour is chosen from black and white by getSuggestedColor, so it always
        // contrasts with the given header background.
        eventName.setTextColor(
            getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(context, R.color.black),
                ContextCompat.getColor(context, R.color.white)
            )
        )

        eventSubtitle.setTextColor(ContextCompat.getColor(context, R.color.primary))

        eventSynopsis.setTextColor(
            getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(context, R.color.black),
                ContextCompat.getColor(context, R.color.white)
            )
        )

        performanceDateTime.setTextColor(
            getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(context, R.color.black),
                ContextCompat.getColor(context, R.color.white)
            )
        )

        performanceScreen.setTextColor(
            getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(context, R.color.black),
                ContextCompat.getColor(context, R.color.white)
            )
        )

        showHideInfo.setTextColor(
            getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(context, R.color.black),
                ContextCompat.getColor(context, R.color.white)
            )
        )

        showHideImageView.setImageDrawable(
            A1Utils().recoloredDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_mobile_icons_expand_collapse),
                getSuggestedColor(
                    backgroundColor,
                    ContextCompat.getColor(context, R.color.black),
                    ContextCompat.getColor(context, R.color.white)
                )
            )
        )

        // The separator picks between the two app background colours instead of black and white,
        // so it stays visible without the full contrast of the text.
        viewSeparator.setBackgroundColor(
            getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(context, R.color.backgroundOne),
                ContextCompat.getColor(context, R.color.backgroundTwo)
            )
        )

        eventName.text = event.title

        val eventSubTitle = A1Utils().getEventSubtitle(event)

        // The subtitle view is made visible only when there is text; an empty subtitle leaves the
        // view with whatever visibility the layout gave it.
        if (eventSubTitle.isNotEmpty()) {
            eventSubtitle.text = eventSubTitle
            eventSubtitle.visibility = View.VISIBLE
        }

        eventSynopsis.text = event.synopsis
        // With no image URL the download holder is shown as the placeholder; with a URL the same
        // holder covers both loading and a failed download.
        if (event.imageURL.isEmpty()) {
            Picasso.get()
                .load(-1)
                .placeholder(createDownloadHolder(context, circuit))
                .into(eventImage)
        } else {
            Picasso.get().load(event.imageURL)
                .placeholder(createDownloadHolder(context, circuit))
                .error(createDownloadHolder(context, circuit))
                .into(eventImage)
        }
        // The rating image URL is derived from the cinema and event; no placeholder or error image
        // is set for it.
        Picasso.get()
            .load(A1RequestStrings().getRatingImageURL(cinema, event))
            .into(ratingImage)

        // Date, time and screen appear only when a performance is given and this is not the review
        // step; otherwise the info holder keeps its layout visibility.
        performance?.let {
            if (!isReviewStep) {
                performanceInfoHolder.visibility = View.VISIBLE

                performanceDateTime.text = String.format(Locale.getDefault(),"%s | %s",
                    A1DateUtils().fullDate(performance.date), performance.time)

                // When the order has seats they follow the hall name, as in "Screen 1 | A1, A2";
                // with no order or no seats only the hall is shown.
                order?.let {
                    if (it.seats.isNotEmpty()) {
                        performanceScreen.text = String.format(Locale.getDefault(),"%s | %s",
                            performance.hall, it.seats)
                    } else {
                        performanceScreen.text = performance.hall
                    }
                } ?: kotlin.run {
                    performanceScreen.text = performance.hall
                }
            }
        }

        // A missing key in strings gives null, which leaves the view with no text.
        showHideInfo.text = strings["app_showinfo"]

        // Tapping the header toggles the synopsis and flips the expand icon by 180 degrees, with
        // the label switching between the show and hide strings.
        performanceHeader.setOnClickListener {
            if (eventSynopsisHolder.visibility == View.VISIBLE) {
                eventSynopsisHolder.visibility = View.GONE
                showHideInfo.text = strings["app_showinfo"]
                showHideImageView.rotation = 0.0f
            } else {
                eventSynopsisHolder.visibility = View.VISIBLE
                showHideInfo.text = strings["app_hideinfo"]
                // Opening the synopsis closes an open ticket summary by simulating a tap on its
                // header, so at most one of the two panels is expanded from this side.
                ticketSummaryRecycler?.let {
                    if (it.visibility == View.VISIBLE) {
                        ticketSummaryHeader?.performClick()
                    }
                }
                showHideImageView.rotation = 180.0f
            }
        }

        // The review step hides the show-info toggle and the separator; every other step shows
        // them.
        if (isReviewStep) {
            showInfoHolder.visibility = View.GONE
            viewSeparator.visibility = View.GONE
        } else {
            showInfoHolder.visibility = View.VISIBLE
            viewSeparator.visibility = View.VISIBLE
        }

        // Each time the header's layout changes, the scroller padding is recalculated 50 ms later,
        // giving the parent view time to settle on its new height. A listener is added on every
        // call, so calling this twice on the same header adds a second one.
        performanceHeader.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            Handler().postDelayed({
                adjustScrollViewHeight(parentView, scrollerLayout)
            }, 50)
        }

        // Any layout change of the scroller resets its scroll position to the top.
        scrollerLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            scrollerLayout.scrollTo(0, 0)
        }
    }

    /**
     * Sets the scroller's top padding to the parent view's current height, plus 24 pixels when
     * addExtraPadding is true; for a height of 300 that is 300 or 324. Left, right and bottom
     * padding are kept. A parent not yet laid out has height 0.
     */
    fun adjustScrollViewHeight(parentView: View, scrollerLayout: LinearLayout, addExtraPadding: Boolean = false) {
        val height = parentView.height
        val paddingAdded = if (addExtraPadding) {
            (24 + height)
        } else {
            height
        }
        scrollerLayout.setPadding(
            scrollerLayout.paddingLeft,
            paddingAdded,
            scrollerLayout.paddingRight,
            scrollerLayout.paddingBottom
        )
    }

    /**
     * Sizes the progress bar to the current page's share of the screen, combining getPageNumber
     * with getTotalPages for the same circuit, cinema, performance and terms flag. The new width
     * is set on the existing layout params; the view is not asked to re-layout here.
     */
    fun setupProgressView(activity: A1Activity, progressView: ConstraintLayout, circuit: A1Circuit, cinema: A1Cinema, performance: A1Performance?, showTerms: Boolean) {
        progressView.layoutParams.width = getProgressImageWidth(activity, A1Utils().getPageNumber(activity, circuit, cinema, performance, showTerms), A1Utils().getTotalPages(performance, circuit, cinema, showTerms))
    }

    /**
     * Styles a button with an outline: a 1-pixel stroke normally and a 2-pixel stroke while
     * pressed, straight or rounded according to the circuit. overrideColor is a colour resource
     * ID, and -1 means none; without it the stroke and text contrast with backgroundColor.
     */
    fun drawOutlineButton(context: Context, backgroundColor: Int, button: A1Button, circuit: A1Circuit, overrideColor: Int = -1) {
        val activeGradient = if (circuit.straightCorners) {
            ContextCompat.getDrawable(context, R.drawable.button_straight_view_outline_active)!!.mutate() as GradientDrawable
        } else {
            ContextCompat.getDrawable(context, R.drawable.button_rounded_view_outline_active)!!.mutate() as GradientDrawable
        }

        // Only non-negative values are treated as a resource ID; the override sets the normal
        // stroke and the text colour.
        if (overrideColor > -1) {
            activeGradient.setStroke(1, ContextCompat.getColor(context, overrideColor))
        } else {
            activeGradient.setStroke(
                1,
                getSuggestedColor(
                    backgroundColor,
                    ContextCompat.getColor(context, R.color.black),
                    ContextCompat.getColor(context, R.color.white)
                )
            )
        }
        val pressedGradient = if (circuit.straightCorners) {
            ContextCompat.getDrawable(context, R.drawable.button_straight_view_outline_pressed)!!.mutate() as GradientDrawable
        } else {
            ContextCompat.getDrawable(context, R.drawable.button_rounded_view_outline_pressed)!!.mutate() as GradientDrawable
        }
        // The pressed stroke always uses the contrast colour, even when overrideColor is set.
        pressedGradient.setStroke(
            2,
            getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(context, R.color.black),
                ContextCompat.getColor(context, R.color.white)
            )
        )

        if (overrideColor > -1) {
            button.setTextColor(ContextCompat.getColor(context, overrideColor))
        } else {
            button.setTextColor(
                getSuggestedColor(
                    backgroundColor,
                    ContextCompat.getColor(context, R.color.black),
                    ContextCompat.getColor(context, R.color.white)
                )
            )
        }

        // StateListDrawable uses the first state that matches, and the empty state set matches
        // every state, so the pressed entry has to be added first or it would never be shown.
        val stateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressedGradient)
            addState(intArrayOf(), activeGradient)
        }

        button.background = stateListDrawable
        // Removing the state list animator stops the platform's default press elevation animation
        // from running on top of the custom pressed drawable.
        button.stateListAnimator = null
        button.isAllCaps = circuit.capitalizedButtonText
    }

    /**
     * Styles a filled button: white, sold-out or primary colour, straight or rounded by circuit.
     * The pressed state lays an overlay drawable over the normal fill. Sold-out buttons get white
     * text; others get black or white, whichever contrasts with the fill.
     */
    fun drawFillButton(context: Context, button: A1Button, white: Boolean, circuit: A1Circuit, soldOut: Boolean = false) {
        val color = if (white) {
            ContextCompat.getColor(context, R.color.white)
        } else {
            if (soldOut) ContextCompat.getColor(context, R.color.soldOut) else ContextCompat.getColor(context, R.color.primary)
        }
        val activeGradient = if (circuit.straightCorners) {
            A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.button_straight_view_fill_active), color) as GradientDrawable
        } else {
            A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.button_rounded_view_fill_active), color) as GradientDrawable
        }

        // After the tint, the fill colour and the 1-pixel stroke are set to the same colour, so
        // the border does not show as a separate line.
        activeGradient.color = ColorStateList.valueOf(color)
        activeGradient.setStroke(1, color)
        if (soldOut) {
            button.setTextColor(ContextCompat.getColor(context, R.color.white)) // Sold out text colour
        } else {
            button.setTextColor(
                getSuggestedColor(
                    color,
                    ContextCompat.getColor(context, R.color.black),
                    ContextCompat.getColor(context, R.color.white)
                )
            )
        }

        val pressedEffect = if (circuit.straightCorners) {
            ContextCompat.getDrawable(context, R.drawable.button_straight_view_fill_presseed_overlay)
        } else {
            ContextCompat.getDrawable(context, R.drawable.button_rounded_view_fill_pressed_overlay)
        }

        // The pressed look is the normal fill with the overlay drawn on top, so the overlay
        // darkens or lightens whatever colour was chosen.
        val pressedGradient = LayerDrawable(arrayOf(activeGradient, pressedEffect!!))
        val stateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressedGradient)
            addState(intArrayOf(), activeGradient)
        }

        button.background = stateListDrawable
        button.stateListAnimator = null
        button.isAllCaps = circuit.capitalizedButtonText
    }

    /**
     * Variant for a circuit that may be absent and no sold-out state: white or primary fill,
     * rounded corners unless the circuit asks for straight ones, and text in whichever of black or
     * white contrasts with the fill.
     */
    fun drawFillButton(context: Context, button: A1Button, white: Boolean, circuit: A1Circuit?) {
        val color = if (white) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.primary)
        val activeGradient = if (circuit?.straightCorners == true) {
            A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.button_straight_view_fill_active), color) as GradientDrawable
        } else {
            A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.button_rounded_view_fill_active), color) as GradientDrawable
        }

        activeGradient.color = ColorStateList.valueOf(color)
        activeGradient.setStroke(1, color)
        button.setTextColor(
            getSuggestedColor(
                color,
                ContextCompat.getColor(context, R.color.black),
                ContextCompat.getColor(context, R.color.white)
            )
        )

        val pressedEffect = if (circuit?.straightCorners == true) {
            ContextCompat.getDrawable(context, R.drawable.button_straight_view_fill_presseed_overlay)
        } else {
            ContextCompat.getDrawable(context, R.drawable.button_rounded_view_fill_pressed_overlay)
        }

        val pressedGradient = LayerDrawable(arrayOf(activeGradient, pressedEffect!!))
        val stateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressedGradient)
            addState(intArrayOf(), activeGradient)
        }

        button.background = stateListDrawable
        button.stateListAnimator = null
        // Without a circuit the button text is not forced into capitals.
        button.isAllCaps = circuit?.capitalizedButtonText ?: false
    }

    /**
     * Builds the placeholder drawable used while images download: a menu-tinted background layered
     * under a logo, both in the straight or rounded variant chosen by the circuit. The background
     * is drawn first, so the logo sits on top.
     */
    fun createDownloadHolder(context: Context, circuit: A1Circuit?): Drawable {
        val background = if (circuit?.straightCorners == true) {
            A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.download_holder_straight_background),
                ContextCompat.getColor(context, R.color.menuTint)) as GradientDrawable
        } else {
            A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.download_holder_background),
                ContextCompat.getColor(context, R.color.menuTint)) as GradientDrawable
        }
        val logo = if (circuit?.straightCorners == true) {
            ContextCompat.getDrawable(context, R.drawable.download_holder_logo_straight)
        } else {
            ContextCompat.getDrawable(context, R.drawable.download_holder_logo)
        }
        return LayerDrawable(arrayOf(background, logo))
    }

    /**
     * Checks the event's rating against the cinema's semicolon-separated list of restricted
     * ratings, ignoring case; for example a list of "15;18;" with rating "18" gives true. Empty
     * list entries are removed, so an empty rating never matches.
     */
    fun eventIsAgeRestricted(event: A1Event, cinema: A1Cinema): Boolean {
        val cinemaRatings = cinema.ageRestrictionRatings.uppercase(Locale.ROOT).split(";").filter { it.isNotEmpty() }
        val eventRating = event.rating.uppercase(Locale.ROOT)
        return cinemaRatings.contains(eventRating)
    }

    /**
     * Spins the view endlessly around its own centre, one turn every 500 ms, until the animation
     * is cleared from the view.
     */
    fun rotateImage(imageView: ImageView) {
        val rotateAnimation = RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 500
        rotateAnimation.repeatCount = Animation.INFINITE
        imageView.startAnimation(rotateAnimation)
    }

    /**
     * Returns the 1-based step of the booking flow that the given activity shows. Steps exist only
     * for enabled features: seat plan for reserved performances, then charges, treats, terms and
     * gift vouchers when enabled, then review and checkout. An activity with no step in the
     * current combination gives 0. With every feature on the steps run 1 to 9.
     */
    private fun getPageNumber(parent: A1Activity, activeCircuit: A1Circuit, activeCinema: A1Cinema, selectedPerformance: A1Performance?, includeTerms: Boolean) : Int {
        // Showtimes and ticket selection are always steps 1 and 2, whichever features are enabled.
        return if (parent is ShowtimesActivity) {
            1
        } else if (parent is BuyTicketsActivity) {
            2
        } else if (selectedPerformance?.reserved == true) {
            if (parent is SeatPlanActivity)
                return 3

            return if (activeCircuit.optionalExtras) {
                // In the reserved branch ChargesActivity is recognised only when optional extras
                // are on; with them off it has no step and gives 0.
                if (parent is ChargesActivity) {
                    4
                } else if (activeCinema.bookingConcessionsAvailable) {
                    if (parent is TreatsActivity) {
                        return 5
                    }
                    // The terms step, when shown, comes after treats; in the branches where it is
                    // skipped, gift vouchers and checkout move up by one.
                    if (includeTerms) {
                        if (parent is TermsActivity) {
                            return 6
                        }
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 7
                            }
                            if (parent is CheckoutReviewActivity) {
                                8
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 9
                            } else {
                                // Any other activity at this point gives 0, which
                                // getPageNumberDrawable turns into the zero icon and
                                // getProgressImageWidth into zero width.
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                7
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 8
                            } else {
                                return 0
                            }
                        }
                    } else {
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 6
                            }
                            if (parent is CheckoutReviewActivity) {
                                return 7
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 8
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                return 6
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 7
                            } else {
                                return 0
                            }
                        }
                    }
                } else {
                    if (includeTerms) {
                        if (parent is TermsActivity) {
                            return 5
                        }
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 6
                            }
                            if (parent is CheckoutReviewActivity) {
                                return 7
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 8
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                return 6
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 7
                            } else {
                                return 0
                            }
                        }
                    } else {
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 5
                            }
                            if (parent is CheckoutReviewActivity) {
                                return 6
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 7
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                return 5
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 6
                            } else {
                                return 0
                            }
                        }
                    }
                }
            } else {
                // Without optional extras the charges step does not exist, so treats take step 4
                // right after the seat plan.
                if (activeCinema.bookingConcessionsAvailable) {
                    if (parent is TreatsActivity) {
                        return 4
                    }
                    if (includeTerms) {
                        if (parent is TermsActivity) {
                            return 5
                        }
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 6
                            }
                            if (parent is CheckoutReviewActivity) {
                                7
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 8
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                6
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 7
                            } else {
                                return 0
                            }
                        }
                    } else {
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 5
                            }
                            if (parent is CheckoutReviewActivity) {
                                return 6
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 7
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                return 5
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 6
                            } else {
                                return 0
                            }
                        }
                    }
                } else {
                    if (includeTerms) {
                        if (parent is TermsActivity) {
                            return 4
                        }
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 5
                            }
                            if (parent is CheckoutReviewActivity) {
                                return 6
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 7
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                return 5
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 6
                            } else {
                                return 0
                            }
                        }
                    } else {
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 4
                            }
                            if (parent is CheckoutReviewActivity) {
                                return 5
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 6
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                return 4
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 5
                            } else {
                                return 0
                            }
                        }
                    }
                }
            }
        } else {
            // Unreserved performances have no seat plan, so charges take step 3 and the rest
            // follow one step lower than in the reserved branch.
            if (activeCircuit.optionalExtras) {
                if (parent is ChargesActivity) {
                    return 3
                }

                return if (activeCinema.bookingConcessionsAvailable) {
                    if (parent is TreatsActivity) {
                        return 4
                    }
                    if (includeTerms) {
                        if (parent is TermsActivity) {
                            return 5
                        }
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 6
                            }
                            if (parent is CheckoutReviewActivity) {
                                7
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 8
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                6
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 7
                            } else {
                                return 0
                            }
                        }
                    } else {
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 5
                            }
                            if (parent is CheckoutReviewActivity) {
                                return 6
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 7
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                return 5
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 6
                            } else {
                                return 0
                            }
                        }
                    }
                } else {
                    if (includeTerms) {
                        if (parent is TermsActivity) {
                            return 4
                        }
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 5
                            }
                            if (parent is CheckoutReviewActivity) {
                                return 6
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 7
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                return 5
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 6
                            } else {
                                return 0
                            }
                        }
                    } else {
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 4
                            }
                            if (parent is CheckoutReviewActivity) {
                                return 5
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 6
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                return 4
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 5
                            } else {
                                return 0
                            }
                        }
                    }
                }
            } else {
                // Neither seat plan nor charges apply here, so treats are step 3 and, with no
                // optional features at all, review is step 3 and checkout step 4.
                if (activeCinema.bookingConcessionsAvailable) {
                    if (parent is TreatsActivity) {
                        return 3
                    }
                    if (includeTerms) {
                        if (parent is TermsActivity) {
                            return 4
                        }
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 5
                            }
                            if (parent is CheckoutReviewActivity) {
                                6
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 7
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                5
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 6
                            } else {
                                return 0
                            }
                        }
                    } else {
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 4
                            }
                            if (parent is CheckoutReviewActivity) {
                                return 5
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 6
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                return 4
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 5
                            } else {
                                return 0
                            }
                        }
                    }
                } else {
                    if (includeTerms) {
                        if (parent is TermsActivity) {
                            return 3
                        }
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 4
                            }
                            if (parent is CheckoutReviewActivity) {
                                return 5
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 6
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                return 4
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 5
                            } else {
                                return 0
                            }
                        }
                    } else {
                        if (activeCircuit.giftCards) {
                            if (parent is GiftVoucherActivity) {
                                return 3
                            }
                            if (parent is CheckoutReviewActivity) {
                                return 4
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 5
                            } else {
                                return 0
                            }
                        } else {
                            if (parent is CheckoutReviewActivity) {
                                return 3
                            } else if (parent is CheckoutDetailsActivity || parent is CheckoutPaymentActivity) {
                                return 4
                            } else {
                                return 0
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the current step to its numbered icon; 0 and any value outside 0 to 9 both give the
     * zero icon.
     */
    fun getPageNumberDrawable(parent: A1Activity, circuit: A1Circuit, cinema: A1Cinema, performance: A1Performance?, showTerms: Boolean): Int {
        val page = A1Utils().getPageNumber(parent, circuit, cinema, performance, showTerms)

        return when (page) {
            0 -> R.drawable.ic_mobile_icon_0
            1 -> R.drawable.ic_mobile_icon_1
            2 -> R.drawable.ic_mobile_icon_2
            3 -> R.drawable.ic_mobile_icon_3
            4 -> R.drawable.ic_mobile_icon_4
            5 -> R.drawable.ic_mobile_icon_5
            6 -> R.drawable.ic_mobile_icon_6
            7 -> R.drawable.ic_mobile_icon_7
            8 -> R.drawable.ic_mobile_icon_8
            9 -> R.drawable.ic_mobile_icon_9
            else -> {
                R.drawable.ic_mobile_icon_0
            }
        }
    }

    /**
     * Counts the steps that getPageNumber can return for the same inputs: four fixed steps, one
     * for the seat plan when reserved, and one for each enabled feature. For example reserved with
     * optional extras and terms gives 5 + 1 + 1 = 7, matching checkout as the seventh step.
     */
    private fun getTotalPages(performance: A1Performance?, circuit: A1Circuit, cinema: A1Cinema, includeTerms: Boolean): Int {
        var totalPages = if (performance?.reserved == true) {
            5
        } else {
            4
        }

        if (circuit.optionalExtras)
            totalPages++

        if (cinema.bookingConcessionsAvailable)
            totalPages++

        if (includeTerms)
            totalPages++

        if (circuit.giftCards) {
            totalPages++
        }
        return totalPages
    }

    /**
     * Styles the bottom order summary card: background and corners, contrast colours for its
     * texts, icon and separators, and the confirm and cancel buttons with their listeners and
     * labels. reviewStep leaves the header icon, summary title colour and separators unstyled.
     */
    fun setupBottomCardView(
        context: Context,
        cardView: CardView,
        backgroundColor: Int,
        confirmClickListener: View.OnClickListener?,
        cancelClickListener: View.OnClickListener?,
        circuit: A1Circuit,
        reviewStep: Boolean = false,
        strings: Map<String, String>
    ) {
        val summaryHeaderImageView = cardView.findViewById<ImageView>(R.id.ticketsSummayHeaderImageView)
        val ticketSummaryText = cardView.findViewById<TextView>(R.id.ticketSummaryText)
        val topSeperator = cardView.findViewById<ConstraintLayout>(R.id.rcyTopSeparator)
        val bottomSeparator = cardView.findViewById<ConstraintLayout>(R.id.rcyBottomSeparator)
        val subtotalTextView = cardView.findViewById<TextView>(R.id.subtotalText)
        val subtotalPointsTextView = cardView.findViewById<TextView>(R.id.subtotalPointsText)
        val subtotalPriceTextView = cardView.findViewById<TextView>(R.id.subtotalPriceText)
        val confirmSeatBtn = cardView.findViewById<A1Button>(R.id.confirmSelectionBtn)
        val cancelBtn = cardView.findViewById<A1Button>(R.id.cancelBtn)
        // The card background uses the same top-corner shape as the other cards, chosen by the
        // circuit.
        setupCardBackground(context, cardView, backgroundColor, circuit)

        if (!reviewStep) {
            summaryHeaderImageView.setImageDrawable(
                A1Utils().recoloredDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_mobile_icons_expand_collapse),
                    getSuggestedColor(
                        backgroundColor,
                        ContextCompat.getColor(context, R.color.black),
                        ContextCompat.getColor(context, R.color.white)
                    )
                )
            )
            ticketSummaryText.setTextColor(
                getSuggestedColor(
                    backgroundColor,
                    ContextCompat.getColor(context, R.color.black),
                    ContextCompat.getColor(context, R.color.white)
                )
            )
            topSeperator.setBackgroundColor(
                getSuggestedColor(
                    backgroundColor,
                    ContextCompat.getColor(context, R.color.black),
                    ContextCompat.getColor(context, R.color.white)
                )
            )
            bottomSeparator.setBackgroundColor(
                getSuggestedColor(
                    backgroundColor,
                    ContextCompat.getColor(context, R.color.black),
                    ContextCompat.getColor(context, R.color.white)
                )
            )
        }
        subtotalTextView.setTextColor(
            getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(context, R.color.black),
                ContextCompat.getColor(context, R.color.white)
            )
        )
        subtotalPriceTextView.setTextColor(
            getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(context, R.color.black),
                ContextCompat.getColor(context, R.color.white)
            )
        )
        subtotalPointsTextView.setTextColor(
            getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(context, R.color.black),
                ContextCompat.getColor(context, R.color.white)
            )
        )

        // A button is styled and wired only when its listener is given; otherwise it keeps its
        // layout styling and no click listener is set here.
        confirmClickListener?.let { listener ->
            A1Utils().drawFillButton(context, confirmSeatBtn, false, circuit, false)
            confirmSeatBtn.setOnClickListener(listener)
        }
        cancelClickListener?.let { listener ->
            A1Utils().drawOutlineButton(context, backgroundColor, cancelBtn, circuit)
            cancelBtn.setOnClickListener(listener)
        }

        // Labels come from the strings map; a missing key leaves the view with no text.
        confirmSeatBtn?.text = strings["app_confirmselection"]
        cancelBtn?.text = strings["app_cancel"]

        ticketSummaryText?.text = strings["app_myorder"]
        subtotalTextView?.text = String.format(Locale.getDefault(), "%s:", strings["app_total"])
    }

    /**
     * Builds the display text for the order's seats on the disk executor and hands it to the
     * callback on that same thread, so callers must post any UI work themselves. Seat IDs are
     * matched against the seat plan stored for performance.seatPlanCode. IDs that match no seat
     * are skipped, and an order with no matches gives an empty string.
     */
    fun createSeatString(
        context: Context,
        performance: A1Performance,
        order: A1Order,
        circuit: A1Circuit,
        strings: Map<String, String>,
        paymentSend: Boolean,
        seatStringInterface: SeatStringInterface
    ) {
        AppExecutors.getInstance().diskIO().execute {
            val seatPlanSeats = PatronDatabaseUtils().getSeatsBySeatPlan(context, performance.seatPlanCode)

            // assignedSeatIDs is a comma-separated list of seat indexes; the text follows this
            // order, and an ID listed twice appears twice.
            val assignedSeats = order.assignedSeatIDs.split(",")

            val seatLabelMap = linkedMapOf<String, ArrayList<String>>()
            var seatString = ""
            for (assignedSeat in assignedSeats) {
                for (plannedSeat in seatPlanSeats) {
                    // Seats are matched by comparing the ID text with the seat index as text, so
                    // IDs with spaces or leading zeros do not match.
                    if (assignedSeat == plannedSeat.seatIndex.toString()) {
                        if (circuit.splitSeatLabels) {
                            // When sending for payment with split labels each seat is written as
                            // row-dash-column, for example "A-1, A-2"; without split labels it is
                            // row then column, "A1, A2".
                            if (paymentSend) {
                                if (seatString.isNotEmpty())
                                    seatString += ", "

                                seatString += plannedSeat.rowLabel + "-" + plannedSeat.columnLabel
                            } else {
                                // For display with split labels, column labels are collected per
                                // row; the linked map keeps rows in the order they are first seen.
                                if ((seatLabelMap[plannedSeat.rowLabel]?.size ?: 0) > 0) {
                                    seatLabelMap[plannedSeat.rowLabel]?.add(plannedSeat.columnLabel)
                                } else {
                                    val columnArray = arrayListOf<String>()
                                    columnArray.add(plannedSeat.columnLabel)
                                    seatLabelMap[plannedSeat.rowLabel] = columnArray
                                }
                            }
                        } else {
                            if (seatString.isNotEmpty())
                                seatString += ", "

                            seatString += plannedSeat.rowLabel + plannedSeat.columnLabel
                        }
                    }
                }
            }

            // seatString is still empty only in the grouped mode or when nothing matched; in the
            // second case the map is also empty, so nothing is added.
            if (seatString.isEmpty()) {
                for (seatLabel in seatLabelMap) {
                    var columnString = ""
                    for (col in seatLabel.value) {
                        if (columnString.isNotEmpty())
                            columnString += ", "

                        columnString += col
                    }
                    if (seatString.isNotEmpty())
                        seatString += ",\n"

                    // Each row becomes one line with the localised row and column captions, for
                    // example "Row: A, Seat: 1, 2", and rows are separated by a comma and a line
                    // break.
                    seatString += strings["app_splitseatsrowlabel"] + ": " + seatLabel.key + ", " +
                            strings["app_splitseatscollabel"] + ": " + columnString
                }
            }

            seatStringInterface.onSeatStringCreated(seatString)
        }
    }

    /**
     * Handles the result of a payment in one of two modes. With isRedirect and a non-empty URL it
     * inspects the page the payment flow ended on and reports through the callback. Otherwise it
     * reads the server's JSON reply and saves the booking when the order is valid. A redirect with
     * a null URL throws on the not-null assertion.
     */
    fun checkPaymentStatus(
        url: String?,
        isRedirect: Boolean = false,
        parent: A1Activity,
        cinema: A1Cinema,
        order: A1Order,
        result: JSONObject?,
        performance: A1Performance,
        checkPaymentInterface: CheckPaymentStatusInterface?,
        event: A1Event,
        circuit: A1Circuit,
        strings: Map<String, String>
    ) {
        var isValidBooking = true
        // An empty redirect URL skips this block, so the JSON result, if any, is handled below
        // instead.
        if (isRedirect) {
            if (url!!.isNotEmpty()) {
                // Reaching the success page does not save anything yet; it starts a server status
                // check whose reply comes back into this method in result mode.
                if (url.contains(A1RequestStrings().successPageURL)) {
                    processCheckStatus(
                        parent,
                        order,
                        cinema,
                        performance,
                        event,
                        circuit,
                        strings)
                    // The flag is cleared on the success path and for unrecognised URLs, so the
                    // callback's onSuccess runs in those cases and onFailure runs only after the
                    // fail page.
                    isValidBooking = false
                } else if (url.contains(A1RequestStrings().failPageURL)) {
                    // The fail page carries its error in the "e" query parameter; a missing or
                    // empty parameter shows no error but still reports failure.
                    val uri = Uri.parse(url)
                    val errorCode = uri.getQueryParameter("e")
                    errorCode?.let {
                        if (it.isNotEmpty()) {
                            val errorSplit = it.split("-")
                            // The text before the first dash decides the format: a number there
                            // means the value is shown whole as the message with an empty code, so
                            // "42-declined" is shown as "42-declined".
                            val errorNum = errorSplit[0].toIntOrNull()

                            if (errorNum == null) {
                                // Otherwise the message is everything after the first colon, with
                                // any further colons dropped; "Card: declined" gives " declined".
                                // With no colon the loop adds nothing and the whole value is used.
                                val errorMessageSplit = it.split(":")
                                var errorMessage = ""
                                for (messagePart in errorMessageSplit.indices) {
                                    if (messagePart != 0) {
                                        errorMessage += errorMessageSplit[messagePart]
                                    }
                                }

                                if (errorMessage == "" && it != "") {
                                    errorMessage = it
                                }

                                parent.showPaymentError("2019-01", errorMessage)
                            } else {
                                parent.showPaymentError("", it)
                            }
                        }
                    }
                } else {
                    url.contains(cinema.webSite)
                    isValidBooking = false
                }

                if (!isValidBooking) {
                    checkPaymentInterface?.onSuccess()
                } else {
                    checkPaymentInterface?.onFailure()
                }
                return
            }
        }

        // Result mode: a null result or a reply without the admit-one object does nothing, with no
        // error and no callback.
        result?.let {
            val admitOne = it.optJSONObject(A1JSONUtils().tagAdmitOne)
            admitOne?.let { ao ->
                val auditRef = ao.optString("auditRef", "")
                val altRef = ao.optString("altReference", "")
                // Only an orderValid value of exactly 1 counts as valid; a missing value defaults
                // to 0.
                val bookingValid = A1Utils().convertIntToBool(ao.optInt("orderValid", 0))
                if (bookingValid) {
                    // Both references are required before saving; a valid order missing either
                    // shows an error instead.
                    if (auditRef.isNotEmpty() && altRef.isNotEmpty()) {
                        // Reserved bookings also store the cinema code, a false flag and the
                        // order's seat text; other bookings are created from the references, order
                        // ID and date alone.
                        if (performance.reserved) {
                            saveBooking(
                                A1Booking(
                                    auditRef,
                                    altRef,
                                    order.orderID,
                                    performance.date,
                                    cinema.code,
                                    false,
                                    order.seats
                                ),
                                auditRef,
                                cinema,
                                order,
                                event,
                                performance,
                                parent,
                                circuit,
                                strings)
                        } else {
                            saveBooking(
                                A1Booking(
                                    auditRef,
                                    altRef,
                                    order.orderID,
                                    performance.date),
                                auditRef,
                                cinema,
                                order,
                                event,
                                performance,
                                parent,
                                circuit,
                                strings)
                        }
                    } else {
                        parent.showPaymentError("2024-02", "")
                    }
                } else {
                    parent.showPaymentError("2025-02", "")
                }
            }
        }
    }

    /**
     * Asks the server for the payment status of the order's booking handle while a checking
     * message is shown. A request error removes the loading view and shows the error. A reply is
     * passed back to checkPaymentStatus in result mode with no callback interface, so that second
     * pass only saves the booking or shows an error.
     */
    private fun processCheckStatus(
        parent: A1Activity,
        order: A1Order,
        cinema: A1Cinema,
        performance: A1Performance,
        event: A1Event,
        circuit: A1Circuit,
        strings: Map<String, String>
    ) {
        // The current loading view is removed first so the checking message replaces it; if that
        // string is missing, no loading view is shown during the check.
        parent.removeLoadingView()
        strings["app_checkingbooking"]?.let { parent.showLoadingView(it) }

        val request = A1RequestUtils()
        request.setRequiredParams(
            parent,
            A1RequestStrings().getRequestURL(parent),
            "",
            "",
            cinema.circuitCode
        )
        request.addParam(A1ArgStrings().argsFunction, A1RequestStrings().requestCheckPaymentStatus)
        request.addParam(A1ArgStrings().argsSite, cinema.code)
        request.addParam(A1ArgStrings().argsHandle, order.bookingHandle)
        request.setOnRequestError(object : A1RequestUtils.RequestError {
            override fun onRequestError(error: String, errorCode: String) {
                parent.removeLoadingView()
                parent.showPaymentError(errorCode, error)
            }
        })
        request.setOnRequestJSONComplete(object : A1RequestUtils.RequestJSONComplete {
            override fun onRequestJSONComplete(jsonObject: JSONObject) {
                // The status response is handled like a payment result
                checkPaymentStatus(
                    null,
                    false,
                    parent,
                    cinema,
                    order,
                    jsonObject,
                    performance,
                    null,
                    event,
                    circuit,
                    strings
                )
            }
        })
        request.launchRequest()
    }

    /**
     * Stores a finished booking and wraps up the order on the disk executor: insert, alarm and
     * analytics according to the user's settings, then deletion of the current order. Only then is
     * the confirmation dialog shown on the main executor. A null booking does nothing.
     */
    fun saveBooking(
        booking: A1Booking?,
        audit: String,
        cinema: A1Cinema,
        order: A1Order,
        event: A1Event,
        performance: A1Performance,
        parent: A1Activity,
        circuit: A1Circuit,
        strings: Map<String, String>
    ) {
        booking?.let {
            AppExecutors.getInstance().diskIO().execute {
                // The cinema code is set on every booking before insertion, including the shorter
                // form that was built without one.
                it.cinemaCode = cinema.code
                PatronDatabaseUtils().insertBooking(it, parent)

                val notificationsEnabled =
                    PatronDatabaseUtils().getBoolSetting(
                        parent,
                        A1SettingStrings().notificationsEnabled
                    )

                val trackingEnabled =
                    PatronDatabaseUtils().getBoolSetting(
                        parent,
                        A1SettingStrings().dataAnalyticsEnabled
                    )

                // The reminder alarm and the purchase analytics each run only when the matching
                // stored setting is on.
                if (notificationsEnabled) {
                    AlarmUtils().scheduleAlarm(
                        parent,
                        performance,
                        it,
                        event,
                        order
                    )
                }

                if (trackingEnabled) {
                    A1AnalyticUtils().sendPurchaseAnalyticEvent(parent, order, cinema)
                }

                // The current order is deleted only after the booking is stored, so the order data
                // is still available to the alarm and analytics steps above.
                PatronDatabaseUtils().deleteCurrentOrder(parent)

                AppExecutors.getInstance().mainThread().execute {
                    parent.removeLoadingView()
                    // The dialog appears only if the info, positive and negative strings all
                    // exist; if any is missing the loading view is removed and nothing else is
                    // shown.
                    strings["app_bookingcomplete"]?.let { info ->
                        strings["app_gotobookings"]?.let { positive ->
                            strings["app_finish"]?.let { negative ->
                                A1DialogUtils().showBookingConfirmedDialog(
                                    parent,
                                    strings["app_orderno"] + ". " + audit,
                                    info,
                                    positive,
                                    negative,
                                    circuit,
                                    object : A1DialogUtils.ConfirmDialogInterface {
                                        override fun onConfirmTapped(
                                            alertDialog: AlertDialog,
                                            editText: EditText?
                                        ) {
                                            alertDialog.dismiss()
                                            // Confirming opens the bookings menu item; declining
                                            // calls selectItem with -1.
                                            parent.selectItem(A1MenuItems().bookings)
                                        }

                                        override fun onCancelTapped(alertDialog: AlertDialog) {
                                            alertDialog.dismiss()
                                            parent.selectItem(-1)
                                        }
                                    })
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a handle. A non-empty result text is shown as a reservation error, and
     * a request error goes to cancelOrder. On CheckoutPaymentActivity the Order Handle callbacks
     * take the reply: a valid handle opens the payment page.
     */
    fun checkOrderHandleIsValid(parent: A1Activity, order: A1Order, cinema: A1Cinema, circuit: A1Circuit, strings: Map<String, String>) {
        // Nothing is sent for an empty handle, and the callbacks are created only when there is
        // one.
        if (order.bookingHandle != "") {
            val request = A1RequestUtils()
            request.setRequiredParams(
                parent,
                A1RequestStrings().getRequestURL(parent),
                "",
                "",
                cinema.circuitCode
            )
            request.addParam(A1ArgStrings().argsFunction, A1RequestStrings().requestCheckHandle)
            request.addParam(A1ArgStrings().argsHandle, order.bookingHandle)
            request.addParam(A1ArgStrings().argsSite, cinema.code)
            request.setOnRequestJSONComplete(object : A1RequestUtils.RequestJSONComplete {
                override fun onRequestJSONComplete(jsonObject: JSONObject) {
                    val resultText = jsonObject.optJSONObject(A1JSONUtils().tagAdmitOne)
                        ?.optString(A1JSONUtils().tagResultText, "") ?: ""
                    if (resultText != "") {
                        AppExecutors.getInstance().mainThread().execute {
                            parent.showReservationError("", resultText)
                        }
                    }
                }
            })
            request.setOnRequestError(object : A1RequestUtils.RequestError {
                override fun onRequestError(error: String, errorCode: String) {
                    // The handle could not be confirmed, so release the reservation
                    cancelOrder(parent, cinema, order, circuit)
                }
            })
            if (parent is CheckoutPaymentActivity) {
                // The callbacks receive their own mutable copies of the strings, so changes they
                // make do not reach the caller's map.
                request.setOnRequestJSONComplete(OrderHandleValidCallback(parent, strings.toMutableMap()))
                request.setOnRequestError(OrderHandleErrorCallback(strings.toMutableMap(), parent, this, cinema, order, circuit))
            }
            request.launchRequest()
        }
    }

    /**
     * Builds a map from lowercase string ID to display text for the given records and passes it to
     * the callback on the calling thread. When the stringKeyShow resource is "true", each value is
     * the uppercase ID itself. Otherwise each value starts as the Android string resource named by
     * the uppercase ID, or the uppercase ID when there is none, and is then replaced by the
     * record's text for the device language.
     */
    fun getLocalisedStringMap(
        context: Context,
        strings: ArrayList<A1String>,
        localisedMultipleStringInterface: LocalisedMultipleStringInterface
    ) {
        val foundStrings = linkedMapOf<String, String>()

        if (context.getString(R.string.stringKeyShow) == "true") {
            for (foundString in strings) {
                foundStrings[foundString.stringID.lowercase(Locale.ROOT)] = foundString.stringID.uppercase(
                    Locale.ROOT)
            }
        } else {
            for (foundString in strings) {
                val businessKey = foundString.stringID.uppercase(Locale.ROOT)
                val fallbackString = getFallbackString(context, businessKey)

                if (fallbackString != "") {
                    foundStrings[foundString.stringID.lowercase(Locale.ROOT)] = fallbackString
                } else {
                    foundStrings[foundString.stringID.lowercase(Locale.ROOT)] =
                        foundString.stringID.uppercase(Locale.ROOT)
                }

                // For Spanish, Portuguese and Catalan an empty translation falls back to the
                // English text; for other languages only the resource or ID value is used. For
                // example ID "App_Cancel" on a Spanish device with no Spanish text and English
                // "Cancel" gives "app_cancel" mapped to "Cancel".
                when (Locale.getDefault().language) {
                    "en" -> {
                        if (foundString.en != "") {
                            foundStrings[foundString.stringID.lowercase(Locale.ROOT)] =
                                foundString.en
                        }
                    }
                    "es" -> {
                        if (foundString.es != "") {
                            foundStrings[foundString.stringID.lowercase(Locale.ROOT)] =
                                foundString.es
                        } else if (foundString.en != "") {
                            foundStrings[foundString.stringID.lowercase(Locale.ROOT)] =
                                foundString.en
                        }
                    }
                    "pt" -> {
                        if (foundString.pt != "") {
                            foundStrings[foundString.stringID.lowercase(Locale.ROOT)] =
                                foundString.pt
                        } else if (foundString.en != "") {
                            foundStrings[foundString.stringID.lowercase(Locale.ROOT)] =
                                foundString.en
                        }
                    }
                    "ca" -> {
                        if (foundString.cat != "") {
                            foundStrings[foundString.stringID.lowercase(Locale.ROOT)] =
                                foundString.cat
                        } else if (foundString.en != "") {
                            foundStrings[foundString.stringID.lowercase(Locale.ROOT)] =
                                foundString.en
                        }
                    }
                }
            }
        }

        localisedMultipleStringInterface.foundLocalisedStrings(foundStrings)
    }

    /**
     * Same layering as getLocalisedStringMap, but keyed by the caller's keys and reading the
     * translations from the database on the disk executor; the callback runs on the main executor.
     * In key-display mode each value is the key exactly as given, not uppercased.
     */
    fun getLocalisedStrings(context: Context, keys: ArrayList<String>, localisedMultipleStringInterface: LocalisedMultipleStringInterface) {
        AppExecutors.getInstance().diskIO().execute {
            val foundStrings = linkedMapOf<String, String>()

            val stringIDs = arrayListOf<String>()

            if (context.getString(R.string.stringKeyShow) == "true") {
                for (foundString in keys) {
                    foundStrings[foundString] = foundString
                }
            } else {
                for (string in keys) {
                    val businessKey = string.uppercase(Locale.ROOT)
                    val fallbackString = getFallbackString(context, businessKey)

                    // Defaults are stored under the key as given, while database texts are stored
                    // under the lowercased ID, so a translation replaces the default only when the
                    // caller's key is already lowercase.
                    if (fallbackString != "") {
                        foundStrings[string] = fallbackString
                    } else {
                        foundStrings[string] = string.uppercase(Locale.ROOT)
                    }
                    stringIDs.add(string.uppercase(Locale.ROOT))
                }

                // IDs are looked up in uppercase, matching how they were collected above.
                val databaseStrings = PatronDatabaseUtils().getAppStrings(context, stringIDs)

                for (foundString in databaseStrings) {
                    // Unlike getLocalisedStringMap there is no English fallback here: an empty
                    // translation keeps the resource or ID default.
                    when (Locale.getDefault().language) {
                        "en" -> {
                            if (foundString.en != "") {
                                foundStrings[foundString.stringID.lowercase(Locale.ROOT)] =
                                    foundString.en
                            }
                        }
                        "es" -> {
                            if (foundString.es != "") {
                                foundStrings[foundString.stringID.lowercase(Locale.ROOT)] =
                                    foundString.es
                            }
                        }
                        "pt" -> {
                            if (foundString.pt != "") {
                                foundStrings[foundString.stringID.lowercase(Locale.ROOT)] =
                                    foundString.pt
                            }
                        }
                        "ca" -> {
                            if (foundString.cat != "") {
                                foundStrings[foundString.stringID.lowercase(Locale.ROOT)] =
                                    foundString.cat
                            }
                        }
                    }
                }
            }

            AppExecutors.getInstance().mainThread().execute {
                localisedMultipleStringInterface.foundLocalisedStrings(foundStrings)
            }
        }
    }

    /**
     * getIdentifier returns 0 when no string resource has that name, and getString(0) then throws
     * NotFoundException, which turns into the empty string the callers test for.
     */
    private fun getFallbackString(context: Context, businessKey: String) : String {
        val packageName = context.packageName
        val resId = context.resources.getIdentifier(businessKey, "string", packageName)
        return try {
            context.getString(resId)
        } catch (e: Resources.NotFoundException) {
            ""
        }
    }

    /**
     * Reports the Data Saver state on the calling thread: on a metered network one of the three
     * restriction callbacks runs according to the system status, and on an unmetered network
     * noRestrictions runs instead.
     */
    fun checkDataSaverPreferences(context: Context, dataSaverInterface: DataSaverInterface) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (cm.isActiveNetworkMetered) {
            when (cm.restrictBackgroundStatus) {
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> dataSaverInterface.restrictBackgroundStatusEnabled()
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> dataSaverInterface.restrictBackgroundStatusWhitelisted()
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED -> dataSaverInterface.restrictBackgroundStatusDisabled()
            }
        } else {
            dataSaverInterface.noRestrictions()
        }
    }

    /**
     * Records the current time in the "lastUpdated" setting on the disk executor, updating the
     * existing row or adding one if none exists. shouldPullData reads this value to decide whether
     * data is stale.
     */
    fun saveLastUpdated(context: Context) {
        AppExecutors.getInstance().diskIO().execute {
            val lastUpdatedSetting = PatronDatabase(context).settingDao().getSetting("lastUpdated")
            lastUpdatedSetting?.let {
                it.value = A1DateUtils().dateToStr(Date(), true, A1DateUtils().DATETIMEFORMAT)
                PatronDatabase(context).settingDao().updateSetting(it)
            } ?: kotlin.run {
                PatronDatabaseUtils().addStringSetting(
                    context,
                    "lastUpdated",
                    A1DateUtils().dateToStr(Date(), true, A1DateUtils().DATETIMEFORMAT)
                )
            }
        }
    }

    /**
     * Decides on the disk executor whether data should be fetched again and reports it on that
     * thread. With no stored timestamp, or with forceRefresh, the answer is true.
     */
    fun shouldPullData(context: Context, pullDataInterface: PullDataInterface, forceRefresh: Boolean) {
        AppExecutors.getInstance().diskIO().execute {
            var shouldPull = true

            val lastUpdatedSetting = PatronDatabase(context).settingDao().getSetting("lastUpdated")

            lastUpdatedSetting?.let { setting ->
                if (!forceRefresh) {
                    val lastUpdated = setting.value
                    val lastUpdatedDate = A1StringUtils().strToDate(lastUpdated, true)
                    val currentDate = Date()
                    val diff: Long = currentDate.time - lastUpdatedDate.time
                    // Hours are counted with integer division, so 11 hours 59 minutes still gives
                    // 11 and no pull; a stored time in the future gives a negative count and also
                    // no pull.
                    val hours = (diff / (60 * 60 * 1000)).toInt()
                    shouldPull = hours >= 12
                }
            }

            pullDataInterface.pullData(shouldPull)
        }
    }

    fun getPackageName(context: Context): String {
        return context.packageName
    }

    /**
     * Maps true to 1 and false to 0, the form convertIntToBool reads back.
     */
    fun convertBoolToInt(value: Boolean) : Int {
        return if (value) 1 else 0
    }

    /**
     * Only exactly 1 counts as true; 0, 2 or -1 all give false.
     */
    fun convertIntToBool(value: Int) : Boolean {
        return value == 1
    }

    /**
     * Receives the built seat text; createSeatString calls it on a disk executor thread.
     */
    interface SeatStringInterface {
        fun onSeatStringCreated(seatString: String)
    }

    /**
     * Redirect outcome from checkPaymentStatus: onSuccess after the success page or an
     * unrecognised URL, onFailure after the fail page.
     */
    interface CheckPaymentStatusInterface {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * Receives the localised texts keyed by string ID; getLocalisedStringMap calls it on the
     * caller's thread, getLocalisedStrings on the main executor.
     */
    interface LocalisedMultipleStringInterface {
        fun foundLocalisedStrings(foundStrings: Map<String, String>)
    }

    /**
     * Receives whether data should be fetched again; shouldPullData calls it on a disk executor
     * thread.
     */
    interface PullDataInterface {
        fun pullData(value: Boolean)
    }

    /**
     * checkDataSaverPreferences calls exactly one of these on the caller's thread; on a metered
     * network an unrecognised status calls none of them.
     */
    interface DataSaverInterface {
        fun restrictBackgroundStatusDisabled()
        fun restrictBackgroundStatusEnabled()
        fun restrictBackgroundStatusWhitelisted()
        fun noRestrictions()
    }
}
