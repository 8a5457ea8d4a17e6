/*
 * Loads every stored booking on a disk thread, fetches localised strings, then on the main thread
 * themes the screen and shows either current or previous bookings in one RecyclerView. The adapter
 * gets the tempBookings list once. populateCurrent and populatePast refill that same list in place
 * and notify the adapter, so the list object itself is never replaced. Two tab buttons switch
 * between the filters, and updateButton moves the bold font from the button recorded in fOldView
 * to the newly selected one. strings must be assigned before populateCurrent runs, because the
 * empty-state text is read from it.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1adapters.BookingCardAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1Booking
import fenvero.net.patronnew.a1utils.A1DateUtils
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList
import java.util.Date

class BookingsActivity : A1Activity() {
    /**
     * View id of the button last styled as selected; 0 means none yet, and then no lookup is done
     * for it.
     */
    private var fOldView: Int = 0
    /**
     * The same list object is handed to BookingCardAdapter, so the filters clear and refill it
     * rather than assigning a new list.
     */
    var tempBookings: ArrayList<A1Booking> = ArrayList()
    /**
     * Full set read from the database; the two filters only read it and copy matching entries into
     * tempBookings.
     */
    private var bookings: ArrayList<A1Booking> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookings)

        val appExecutors = AppExecutors.getInstance()

        // The database read and the string lookup run on the disk executor; all view work is
        // posted back through mainThread below.
        appExecutors.diskIO().execute{
            val patronDatabaseUtils = PatronDatabaseUtils()
            bookings = patronDatabaseUtils.getAllBookings(this) as ArrayList<A1Booking>

            val stringNamesToRetrieve = arrayListOf("app_bookings", "app_nocurrentbookings", "app_nopreviousbookings", "app_hideinfo", "app_showinfo", "app_current", "app_previous"
                    , "app_ohno", "app_orderno", "app_legacybooking")

            A1Utils().getLocalisedStrings(this,
                    stringNamesToRetrieve,
                    object : A1Utils.LocalisedMultipleStringInterface {
                        override fun foundLocalisedStrings(foundStrings: Map<String, String>) {

                            // Assigned before the main-thread block is posted, so populateCurrent
                            // and the click listeners can read the empty-state texts from it.
                            strings = foundStrings

                            val appExecutors = AppExecutors.getInstance()
                            appExecutors.mainThread().execute {

                                strings["app_bookings"]?.let {
                                    loadToolBar(it, ContextCompat.getDrawable(this@BookingsActivity, R.drawable.ic_mobile_icon_bookings))
                                }

                                // Each colour is chosen using the one before it as the basis:
                                // themeColor from primary, cardColor from themeColor, and the
                                // label text colour from cardColor. This keeps every layer chosen
                                // against the layer beneath it.
                                val themeColor = A1Utils().getSuggestedColor(ContextCompat.getColor(this@BookingsActivity, R.color.primary), ContextCompat.getColor(this@BookingsActivity, R.color.backgroundOne), ContextCompat.getColor(this@BookingsActivity, R.color.backgroundTwo))
                                val cardColor = A1Utils().getSuggestedColor(themeColor, ContextCompat.getColor(this@BookingsActivity, R.color.backgroundOne), ContextCompat.getColor(this@BookingsActivity, R.color.backgroundTwo))

                                val blankScreenHolder = findViewById<ConstraintLayout>(R.id.mainLayout)
                                blankScreenHolder.setBackgroundColor(themeColor)

                                val cardBackground = findViewById<ConstraintLayout>(R.id.hiddenView)
                                cardBackground.setBackgroundColor(cardColor)

                                val cardHolder = findViewById<CardView>(R.id.backgroundCard)
                                A1Utils().setupCardBackground(this@BookingsActivity, cardHolder, cardColor, chosenCircuit)

                                findViewById<A1StandardTextView>(R.id.titleLbl).setTextColor(A1Utils().getSuggestedColor(cardColor, ContextCompat.getColor(this@BookingsActivity, R.color.black), ContextCompat.getColor(this@BookingsActivity, R.color.white)))
                                findViewById<A1StandardTextView>(R.id.noPerfsLbl).setTextColor(A1Utils().getSuggestedColor(cardColor, ContextCompat.getColor(this@BookingsActivity, R.color.black), ContextCompat.getColor(this@BookingsActivity, R.color.white)))

                                findViewById<RecyclerView>(R.id.rcyBookings).layoutManager = LinearLayoutManager(this@BookingsActivity)
                                // The adapter keeps a reference to tempBookings, which is why
                                // later notifyDataSetChanged calls are enough to show a new
                                // filter.
                                findViewById<RecyclerView>(R.id.rcyBookings).adapter = BookingCardAdapter(this@BookingsActivity, chosenCinema!!, tempBookings, strings)

                                if (chosenCircuit != null && chosenCircuit!!.straightCorners) {
                                    findViewById<ConstraintLayout>(R.id.tabLayout).setBackgroundResource(R.drawable.selector_straight_background)
                                } else {
                                    findViewById<ConstraintLayout>(R.id.tabLayout).setBackgroundResource(R.drawable.selector_background)
                                }

                                // Traced with fOldView at 0: currentBtn turns bold with nothing to
                                // reset. pastBtn then turns bold and currentBtn goes back to
                                // medium. populateCurrent below makes currentBtn bold again, so
                                // the screen opens with Current selected.
                                val currentBtn = findViewById<Button>(R.id.currentBtn)
                                currentBtn.updateButton()

                                val pastBtn = findViewById<Button>(R.id.pastBtn)
                                pastBtn.updateButton()

                                // The tapped button is made unclickable so it cannot re-run its
                                // own filter, and the other button is re-enabled. Until the first
                                // tap, both buttons stay clickable.
                                findViewById<Button>(R.id.currentBtn).setOnClickListener {
                                    populateCurrent()
                                    findViewById<Button>(R.id.currentBtn).isClickable = false
                                    findViewById<Button>(R.id.pastBtn).isClickable = true
                                }

                                findViewById<Button>(R.id.pastBtn).setOnClickListener {
                                    populatePast()
                                    findViewById<Button>(R.id.currentBtn).isClickable = true
                                    findViewById<Button>(R.id.pastBtn).isClickable = false
                                }

                                findViewById<A1StandardTextView>(R.id.titleLbl).text = strings["app_ohno"]

                                findViewById<Button>(R.id.currentBtn).text = strings["app_current"]
                                findViewById<Button>(R.id.pastBtn).text = strings["app_previous"]

                                // Current is the default tab. The list is filled and the adapter
                                // notified before the delayed height adjustment runs.
                                populateCurrent()

                                // The scroll-area height is adjusted 100 ms later, after the list
                                // has been filled above.
                                Handler().postDelayed({

                                    A1Utils().adjustScrollViewHeight(findViewById<ConstraintLayout>(R.id.tabHolder), findViewById<LinearLayout>(R.id.scrollerLayout))

                                }, 100)
                            }
                        }
                    })
        }
    }

    /**
     * Keeps bookings dated today or later. Today is formatted without time and parsed back with
     * the same "ddMMyyyy" pattern, so both sides are plain dates. For example, with today
     * 05032024, a booking on 05032024 compares equal and counts as current, while one on 04032024
     * does not.
     */
    fun populateCurrent() {
        tempBookings.clear()

        val currentBtn = findViewById<Button>(R.id.currentBtn)
        currentBtn.updateButton()

        for (booking in bookings) {
            if (A1StringUtils().strToDate(booking.performanceDate, "ddMMyyyy") >= (A1StringUtils().strToDate(A1DateUtils().dateToStr(Date(), hasTime = false), "ddMMyyyy"))) {
                tempBookings.add(booking)
            }
        }

        // An empty result shows the title and the no-current-bookings message in place of the
        // list.
        if (tempBookings.isEmpty()) {
                findViewById<A1StandardTextView>(R.id.titleLbl).visibility = View.VISIBLE
                findViewById<A1StandardTextView>(R.id.noPerfsLbl).visibility = View.VISIBLE
                findViewById<A1StandardTextView>(R.id.noPerfsLbl).text = strings["app_nocurrentbookings"]

        } else {
            findViewById<A1StandardTextView>(R.id.titleLbl).visibility = View.GONE
            findViewById<A1StandardTextView>(R.id.noPerfsLbl).visibility = View.GONE
        }

        // The adapter sees the refilled tempBookings only after this notification.
        findViewById<RecyclerView>(R.id.rcyBookings).adapter?.notifyDataSetChanged()
    }

    /**
     * Mirror of populateCurrent with a strict "<". For the same today, each booking lands in
     * exactly one of the two lists.
     */
    fun populatePast() {
        tempBookings.clear()

        val pastBtn = findViewById<Button>(R.id.pastBtn)
        pastBtn.updateButton()

        for (booking in bookings) {
            if (A1StringUtils().strToDate(booking.performanceDate, "ddMMyyyy") < (A1StringUtils().strToDate(A1DateUtils().dateToStr(Date(), hasTime = false), "ddMMyyyy"))) {
                tempBookings.add(booking)
            }
        }

        // An empty result shows the no-previous-bookings text, taken from the strings loaded in
        // onCreate.
        if (tempBookings.isEmpty()) {
            findViewById<A1StandardTextView>(R.id.titleLbl).visibility = View.VISIBLE
            findViewById<A1StandardTextView>(R.id.noPerfsLbl).visibility = View.VISIBLE
            findViewById<A1StandardTextView>(R.id.noPerfsLbl).text = strings["app_nopreviousbookings"]

        } else {
            findViewById<A1StandardTextView>(R.id.titleLbl).visibility = View.GONE
            findViewById<A1StandardTextView>(R.id.noPerfsLbl).visibility = View.GONE
        }

        findViewById<RecyclerView>(R.id.rcyBookings).adapter?.notifyDataSetChanged()
    }

    /**
     * Marks the receiver button as selected by setting it to the bold font at 13sp. It then resets
     * the previously selected button, found through fOldView, to the medium font. Last, it records
     * the receiver's id as the new selection.
     */
    fun Button.updateButton() {

        this.typeface = ResourcesCompat.getFont(this@BookingsActivity, R.font.quicksand_bold)
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)

        // The id 0 left from start-up means no earlier button, so no lookup is made.
        val lastBtn: Button? = if ((fOldView ) > 0) this@BookingsActivity.findViewById(fOldView) else null

        // When the same button is selected again, the reset is skipped; otherwise it would undo
        // the bold font just applied.
        if (!(lastBtn != null && id == lastBtn.id)) {
            lastBtn?.typeface = ResourcesCompat.getFont(this@BookingsActivity, R.font.quicksand_medium)
            lastBtn?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        }

        // The next call compares against this button.
        fOldView = id
    }



}
