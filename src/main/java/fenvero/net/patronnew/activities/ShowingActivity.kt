/*
 * Lists the chosen cinema's events for one of three ranges: today, the next seven days, or
 * everything up to the latest performance. Each tab button calls a populate method, which bolds
 * that button, stores the range key in fMode and calls setupEventAdapter. setupEventAdapter reads
 * fMode on the disk executor, loads and sorts the events, builds the header and date texts, and
 * then updates the views on the main thread. Rows reach the adapter that onResume last built
 * through updateRecyclerView, whose shared Handler lets a newer load cancel an older one.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1adapters.EventAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1utils.A1DateUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_showing.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ShowingActivity : A1Activity() {

    /**
     * Rebuilt on every resume and null when no cinema is chosen, so every use goes through a safe
     * call.
     */
    private var fAdapter: EventAdapter? = null
    /**
     * View id of the button currently shown in bold, where 0 means none has been bolded yet.
     */
    private var fOldView: Int = 0
    /**
     * Range key read by setupEventAdapter on the worker thread; a value other than the three keys
     * loads nothing.
     */
    private var fMode = ""
    private var secondaryBackground: Int = Color.WHITE
    /**
     * One Handler for the whole activity, so removeCallbacksAndMessages can drop a swap still
     * pending from an earlier load.
     */
    private val fHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_showing)

        // A missing extra gives the string "null" here, which matches no range key, so the list
        // stays empty until a tab is pressed.
        this.fMode = intent.getStringExtra("mode").toString()

        val backColor = A1Utils().getSuggestedColor(ContextCompat.getColor(this, R.color.primary), ContextCompat.getColor(this, R.color.backgroundOne), ContextCompat.getColor(this, R.color.backgroundTwo))
        // Derived from backColor with the same two candidates, so the card colour depends on the
        // page colour picked first.
        secondaryBackground = A1Utils().getSuggestedColor(backColor, ContextCompat.getColor(this, R.color.backgroundOne), ContextCompat.getColor(this, R.color.backgroundTwo))

        mainLayout.setBackgroundColor(backColor)
        hiddenView.setBackgroundColor(secondaryBackground)

        // Resize the scroller once the tab holder has been laid out
        tabHolder.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            Handler().postDelayed({
                A1Utils().adjustScrollViewHeight(tabHolder, scrollerLayout, true)
            }, 50)
        }
    }

    override fun onResume() {
        super.onResume()

        A1Utils().setupCardBackground(this, backgroundCard, secondaryBackground, chosenCircuit)
        // The double bang throws if no circuit is chosen; the adapter built below also needs the
        // circuit.
        if (chosenCircuit!!.straightCorners) {
            tabLayout.setBackgroundResource(R.drawable.selector_straight_background)
        } else {
            tabLayout.setBackgroundResource(R.drawable.selector_background)
        }

        // Each label's colour is picked from black and white against the card colour, not the page
        // colour.
        cardHeaderText.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white)))
        dateStamp.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white)))
        noPerfsLbl.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white)))
        titleLbl.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white)))

        todayBtn.text = strings["app_today"].toString()
        nextBtn.text = strings["app_nextweek"].toString()
        allBtn.text = strings["app_all"].toString()
        titleLbl.text = strings["app_ohno"]
        noPerfsLbl.text = strings["app_noperformancesscheduled"]

        // After these three calls only allBtn is bold and fOldView holds its id; the populate call
        // chosen by fMode then moves the bold to the right tab.
        updateButton(todayBtn)
        updateButton(nextBtn)
        updateButton(allBtn)

        todayBtn.setOnClickListener {
            populateToday()
        }

        nextBtn.setOnClickListener {
            populateWeek()
        }

        allBtn.setOnClickListener {
            populateAll()
        }

        // fMode holds one of the keys "today", "week" and "all", from the intent or from the last
        // populate, so a later resume reloads the list of the tab last chosen.
        when (fMode) {
            "today" -> populateToday()
            "week" -> populateWeek()
            "all" -> populateAll()
        }

        // This adapter is rebuilt on every resume. Results from the populate call above are shown
        // through whichever adapter fAdapter holds when updateRecyclerView runs on the main
        // thread. With no cinema there is no adapter, as the queries below find nothing.
        fAdapter = chosenCinema?.let { cinema -> EventAdapter(this, object:A1Activity.EventClickListener {
            // The clicked event is stored before selectItem runs, so chosenEvent is already set
            // when the showtimes item is opened.
            override fun onShowTimesClick(event: A1Event) {
                chosenEvent = event
                selectItem(A1MenuItems().showtimes)
            }

            override fun onMoreInfoClick(event: A1Event) {
                chosenEvent = event
                selectItem(A1MenuItems().eventDetails)
            }

        }, chosenCircuit!!, cinema, strings) }

        cardRecyclerView.layoutManager = LinearLayoutManager(this)

        // The toolbar is loaded only when the title string exists.
        val barTitle = strings["app_nowshowing"]
        if (barTitle != null) {
            loadToolBar(barTitle, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_all_showings))
        }

        removeLoadingView()

    }

    /**
     * The button is updated and fMode set before setupEventAdapter, because the worker thread
     * reads fMode when it runs.
     */
    private fun populateToday() {
        updateButton(todayBtn)
        fMode = "today"
        setupEventAdapter()
    }

    private fun populateWeek() {
        updateButton(nextBtn)
        fMode = "week"
        setupEventAdapter()
    }

    private fun populateAll() {
        updateButton(allBtn)
        fMode = "all"
        setupEventAdapter()
    }

    /**
     * Bolds the given button and sets the previously bold one back to medium. Example: today bold,
     * then next pressed gives next bold and today medium, and fOldView becomes next's id.
     */
    private fun updateButton(view: Button) {

        view.typeface = ResourcesCompat.getFont(this@ShowingActivity, R.font.quicksand_bold)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)

        // A value of 0 means no button has been recorded yet, so no lookup is made.
        val oldView : Button? = if (fOldView > 0) {
            findViewById<Button>(fOldView)
        } else {
            null
        }

        // Pressing the button that is already bold skips the reset, so it stays bold.
        if (oldView == null || view.id != oldView.id) {
            oldView?.typeface = ResourcesCompat.getFont(this@ShowingActivity, R.font.quicksand_medium)
            oldView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
        }
        fOldView = view.id
    }

    private fun setupEventAdapter() {

        val sdf = SimpleDateFormat("ddMMyyyy", Locale.getDefault())
        val calendar = Calendar.getInstance(Locale.getDefault())
        // Seven days are added to the current date, so a call made on the 3rd ends the week range
        // on the 10th.
        calendar.add(Calendar.DATE, 7)
        val nextWeek = calendar.time

        var headerText = ""
        var dateText = ""

        // headerText and dateText are written on the disk thread and read by the main-thread task
        // posted at the end of this block.
        AppExecutors.getInstance().diskIO().execute {

            var data = ArrayList<A1Event>()
            data.clear()

            // fMode is compared against the same keys the populate methods stored.
            if (fMode == "today") {
                dateText = A1DateUtils().fullDateIncDay(sdf.format(Date()))

                // Today and all need both a cinema and a circuit, while the week query needs only
                // the cinema.
                val events = chosenCinema?.let { cinema ->
                    chosenCircuit?.let { circuit ->
                        PatronDatabaseUtils().getShowingToday(this@ShowingActivity, cinema, circuit)
                    }
                }
                if (events != null) {
                    data.addAll(events)
                }
                headerText = strings["app_today"].toString()
            } else if (fMode == "week") {
                dateText = A1DateUtils().fullDateIncDay(sdf.format(Date())) + " - " + A1DateUtils().fullDateIncDay(sdf.format(nextWeek))

                val events = chosenCinema?.let {
                    PatronDatabaseUtils().getShowingNextWeek(this@ShowingActivity, it)
                }
                if (events != null) {
                    data.addAll(events)
                }

                headerText = strings["app_nextweek"].toString()

            } else if (fMode == "all") {
                // When there is no cinema or no latest date, the range falls back to now, so both
                // ends show the same day.
                dateText = A1DateUtils().fullDateIncDay(sdf.format(Date())) + " - " + A1DateUtils().fullDateIncDay(sdf.format(chosenCinema?.let {
                    PatronDatabaseUtils().getLatestPerformanceDate(this, it)
                } ?: Date()))

                val events = chosenCinema?.let { cinema ->
                    chosenCircuit?.let { circuit ->
                        PatronDatabaseUtils().getAllShowing(this@ShowingActivity, cinema, circuit)
                    }
                }
                if (events != null) {
                    data.addAll(events)
                }
                headerText = strings["app_all"].toString()
            }

            // Lists with fewer than two events need no sorting. Larger lists are ordered by title.
            if (data.size > 1) {
                data.sortBy { it.title }
            }

            AppExecutors.getInstance().mainThread().execute {

                cardHeaderText.text = headerText
                dateStamp.visibility = View.VISIBLE
                dateStamp.text = dateText

                // An empty result shows the two message labels and hides the list.
                if (data.size <= 0) {
                    titleLbl.visibility = View.VISIBLE
                    noPerfsLbl.visibility = View.VISIBLE
                    cardRecyclerView.visibility = View.GONE
                } else {
                    titleLbl.visibility = View.GONE
                    noPerfsLbl.visibility = View.GONE
                    cardRecyclerView.visibility = View.VISIBLE
                }

                // Called for empty results too, so rows from an earlier load are still cleared.
                updateRecyclerView(data)
            }
        }
    }

    /**
     * Clears the adapter, adds one null entry and attaches the adapter to the list. The real rows
     * are added after a delay.
     */
    private fun updateRecyclerView(data: ArrayList<A1Event>) {
        fAdapter?.removeAllData()
        // A null entry stays in the list for 1000 ms before the real rows replace it. A second
        // populate within that second cancels the earlier swap.
        fAdapter?.addNullData()

        cardRecyclerView.adapter = fAdapter
        // Passing null removes every pending callback and message on this handler, not just one.
        fHandler.removeCallbacksAndMessages(null)
        fHandler.postDelayed({
            fAdapter?.removeNullData()
            fAdapter?.addData(data, true)
        }, 1000)
    }

}
