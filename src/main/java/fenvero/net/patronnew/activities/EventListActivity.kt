/*
 * Shows the events of one kind (movies, live events or coming soon, picked by the "mode" intent
 * extra) for the chosen cinema as a list that can be sorted by title. onCreate only colours the
 * fixed views. onResume rebuilds everything else on each return to the front: the texts and
 * toolbar for the mode, the filtered eventArrayList and a fresh EventAdapter, and it ends with a
 * simulated tap on the ascending button. Each sort tap goes through updateButton, which moves the
 * bold font, and populateEventList, which sorts, switches the empty-state labels and passes the
 * list to updateRecyclerView. fHandler is shared, so a later sort can cancel the delayed list swap
 * of an earlier one.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1adapters.EventAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1utils.A1Utils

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

class EventListActivity: A1Activity() {
    /**
     * Null until onResume builds it, and stays null when no cinema is chosen, so every use goes
     * through safe calls.
     */
    private var fAdapter: EventAdapter? = null
    /**
     * Resource id of the button currently shown bold; 0 means no button yet, which updateButton
     * treats as having no previous button to reset.
     */
    private var fOldView: Int = 0
    /**
     * Chooses the header text, toolbar icon, event type filter and the flag passed to addData.
     */
    private var fMode = ""
    /**
     * Events that match the mode and the chosen cinema; refilled on every onResume and sorted in
     * place by populateEventList.
     */
    private var eventArrayList = arrayListOf<A1Event>()
    /**
     * Stays -1 until onCreate sets it; later used for hiddenView, the background card and as the
     * first argument when picking the label text colours.
     */
    private var secondaryBackground = -1
    /**
     * Created on the main thread, so its posted swaps run there; kept in a field so pending posts
     * can be removed before a new one is queued.
     */
    private val fHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eventlist)

        fMode = intent?.getStringExtra("mode").toString()

        // The page colour from getSuggestedColor is passed back into getSuggestedColor as its
        // first argument, so this colour is derived from the same value eventListLayout gets
        // below.
        secondaryBackground = A1Utils().getSuggestedColor(
            A1Utils().getSuggestedColor(
                ContextCompat.getColor(this, R.color.primary),
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo),
            ),
            ContextCompat.getColor(this, R.color.backgroundOne),
            ContextCompat.getColor(this, R.color.backgroundTwo),
        )


        findViewById<ConstraintLayout>(R.id.eventListLayout).setBackgroundColor(
            A1Utils().getSuggestedColor(
                ContextCompat.getColor(this, R.color.primary),
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo),
            )
        )

        findViewById<ConstraintLayout>(R.id.hiddenView).setBackgroundColor(
            secondaryBackground
        )

        // All three labels get their colour from getSuggestedColor with secondaryBackground first
        // and black and white as the other arguments.
        findViewById<A1StandardTextView>(R.id.cardHeaderText).setTextColor(
            A1Utils().getSuggestedColor(
                secondaryBackground,
                ContextCompat.getColor(this, R.color.black),
                ContextCompat.getColor(this, R.color.white),
            )
        )

        findViewById<A1StandardTextView>(R.id.titleLbl).setTextColor(
            A1Utils().getSuggestedColor(
                secondaryBackground,
                ContextCompat.getColor(this, R.color.black),
                ContextCompat.getColor(this, R.color.white),
            )
        )

        findViewById<A1StandardTextView>(R.id.noPerfsLbl).setTextColor(
            A1Utils().getSuggestedColor(
                secondaryBackground,
                ContextCompat.getColor(this, R.color.black),
                ContextCompat.getColor(this, R.color.white),
            )
        )

        // Listen for changes to the tab row to update the relevant card size
        findViewById<ConstraintLayout>(R.id.tabHolder).addOnLayoutChangeListener { _: View, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
            Handler().postDelayed({
                // The adjustment is posted 50 ms after each layout change of tabHolder rather than
                // run inside the listener; several changes in a row queue several adjustments.
                A1Utils().adjustScrollViewHeight(findViewById<ConstraintLayout>(R.id.tabHolder), findViewById<LinearLayout>(R.id.scrollerLayout), true)
            }, 50)
        }
    }

    override fun onResume() {
        super.onResume()

        A1Utils().setupCardBackground(this, findViewById<CardView>(R.id.backgroundCard), secondaryBackground, chosenCircuit)

        findViewById<A1StandardTextView>(R.id.titleLbl).text = strings["app_ohno"]
        findViewById<A1StandardTextView>(R.id.noPerfsLbl).text = strings["app_noperformancesscheduled"]

        // Precondition: chosenCircuit must already be set when this activity resumes, because the
        // !! throws on null.
        if (chosenCircuit!!.straightCorners) {
            findViewById<ConstraintLayout>(R.id.tabLayout).setBackgroundResource(R.drawable.selector_straight_background)
        } else {
            findViewById<ConstraintLayout>(R.id.tabLayout).setBackgroundResource(R.drawable.selector_background)
        }

        // Trace from fOldView 0: descending has no previous button and turns bold; then ascending
        // turns bold and descending goes back to medium, leaving ascending in fOldView.
        updateButton(findViewById<Button>(R.id.descendingBtn))
        updateButton(findViewById<Button>(R.id.ascendingBtn))

        // Setting the listeners again on each resume replaces the ones set before.
        findViewById<Button>(R.id.descendingBtn).setOnClickListener {
            updateButton(findViewById<Button>(R.id.descendingBtn))
            populateEventList(true)
        }
        findViewById<Button>(R.id.ascendingBtn).setOnClickListener {
            updateButton(findViewById<Button>(R.id.ascendingBtn))
            populateEventList(false)
        }

        findViewById<Button>(R.id.ascendingBtn).text = strings["app_nameascending"]
        findViewById<Button>(R.id.descendingBtn).text = strings["app_namedescending"]

        // A mode other than the three named ones leaves the header and toolbar unchanged, and the
        // filter below then keeps no events.
        when (fMode) {
            "movies" -> {
                findViewById<A1StandardTextView>(R.id.cardHeaderText).text = strings["app_movies"]
                strings["app_movies"]?.let {
                    loadToolBar(it, ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_mobile_icon_movies
                    ))
                }
            }
            "liveEvents" -> {
                findViewById<A1StandardTextView>(R.id.cardHeaderText).text = strings["app_liveevents"]
                strings["app_liveevents"]?.let {
                    loadToolBar(it, ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_mobile_icon_theatre
                    ))
                }
            }
            "comingSoon" -> {
                findViewById<A1StandardTextView>(R.id.cardHeaderText).text = strings["app_comingsoon"]
                strings["app_comingsoon"]?.let {
                    loadToolBar(it, ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_mobile_icon_coming_soon
                    ))
                }
            }
            "" -> { onBackPressed() }
        }

        // Cleared first because onResume runs on every return; without it the same events would be
        // added again.
        eventArrayList.clear()
        for (event in events) {
            // state depends only on fMode, so it is the same on each pass. Example: "movies" keeps
            // events whose eventType equals Movie.id and whose siteCode equals the chosen cinema's
            // code; with no cinema, only events whose siteCode is empty match.
            val state = when (fMode) {
                "movies" -> A1Event.EventType.Movie.id
                "liveEvents" -> A1Event.EventType.EventCinema.id
                "comingSoon" -> A1Event.EventType.ComingSoon.id
                else -> null
            }
            if (state != null) {
                if (event.eventType == state && event.siteCode == (chosenCinema?.code ?: "")) {
                    eventArrayList.add(event)
                }
            }
        }

        findViewById<RecyclerView>(R.id.cardRecyclerView).layoutManager = LinearLayoutManager(this)
        // With no cinema there is no adapter, and the null-safe calls below do nothing.
        fAdapter = chosenCinema?.let { cinema -> EventAdapter(this,object : EventClickListener {
            override fun onMoreInfoClick(event: A1Event) {
                chosenEvent = event
                selectItem(A1MenuItems().eventDetails)
            }

            override fun onShowTimesClick(event: A1Event) {
                chosenEvent = event
                selectItem(A1MenuItems().showtimes)
            }
        }, chosenCircuit!!, cinema, strings) }

        // The simulated tap makes every resume end with the ascending title order and the delayed
        // swap into the list.
        findViewById<Button>(R.id.ascendingBtn).callOnClick()

        // Runs before the list data arrives, because the swap waits 1000 ms.
        removeLoadingView()
    }

    /**
     * Makes view bold and, when a different button was bold before, sets that one back to medium;
     * both stay at 13 sp. Tapping the current button again keeps it bold.
     */
    private fun updateButton(view: Button) {
        view.typeface = ResourcesCompat.getFont(this, R.font.quicksand_bold)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)

        var oldBtn: Button? = null
        if ((fOldView > 0)) {
            oldBtn = findViewById<Button>(fOldView)
        }

        if ((oldBtn == null) || (view.id != oldBtn.id)) {
            oldBtn?.typeface = ResourcesCompat.getFont(this, R.font.quicksand_medium)
            oldBtn?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
        }

        fOldView = view.id
    }

    /**
     * Sorts the shared list in place, so the adapter later gets this same list object in its new
     * order.
     */
    private fun populateEventList(nameDescending: Boolean) {
        if (!nameDescending) {
            eventArrayList.sortBy { it.title }
        } else {
            eventArrayList.sortByDescending { it.title }
        }

        // No events found
        if (eventArrayList.isEmpty()) {
            findViewById<RecyclerView>(R.id.cardRecyclerView).visibility = View.GONE
            findViewById<A1StandardTextView>(R.id.titleLbl).visibility = View.VISIBLE
            findViewById<A1StandardTextView>(R.id.noPerfsLbl).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.cardRecyclerView).visibility = View.VISIBLE
            findViewById<A1StandardTextView>(R.id.titleLbl).visibility = View.GONE
            findViewById<A1StandardTextView>(R.id.noPerfsLbl).visibility = View.GONE
        }

        updateRecyclerView(eventArrayList)
    }

    /**
     * Update recycler view
     */
    private fun updateRecyclerView(data: ArrayList<A1Event>) {
        // A null item stands in while the 1000 ms delay runs, and the real data then replaces it.
        // A swap still pending from an earlier sort is cancelled.
        fAdapter?.removeAllData()
        fAdapter?.addNullData()
        findViewById<RecyclerView>(R.id.cardRecyclerView).adapter = fAdapter
        fHandler.removeCallbacksAndMessages(null)
        fHandler.postDelayed({
            fAdapter?.removeNullData()
            // addData gets false only in "comingSoon" mode and true in every other mode.
            fAdapter?.addData(data, fMode != "comingSoon")
        }, 1000)
    }
}
