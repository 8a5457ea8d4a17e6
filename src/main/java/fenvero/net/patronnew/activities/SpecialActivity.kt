/*
 * Shows one special's description and the events scheduled for it. onCreate colours the layout,
 * and onResume fills it. onResume reads the special from the intent, shows a placeholder list and
 * loads the events on the disk executor. It then posts updateRecyclerView to the main thread,
 * which fills the adapter or shows the empty-state labels. specialEventArray is written on the
 * background thread and read later on the main thread.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1adapters.EventAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1objects.A1Special
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpecialActivity : A1Activity() {

    /**
     * Created in onResume, so it stays null until then and every use goes through the safe-call
     * operator.
     */
    private var adapter: EventAdapter? = null
    /**
     * Starts empty, so if no events can be loaded, updateRecyclerView shows the empty state.
     */
    private var specialEventArray = ArrayList<A1Event>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special)

        val suggestedColor = A1Utils().getSuggestedColor(
            ContextCompat.getColor(
                this,
                R.color.primary
            ),
            ContextCompat.getColor(this, R.color.backgroundOne),
            ContextCompat.getColor(this, R.color.backgroundTwo)
        )
        // Derived from suggestedColor, so it must be computed after it.
        val secondaryColor = A1Utils().getSuggestedColor(
            suggestedColor,
            ContextCompat.getColor(this, R.color.backgroundOne),
            ContextCompat.getColor(this, R.color.backgroundTwo)
        )

        findViewById<ConstraintLayout>(R.id.specialLayout).setBackgroundColor(suggestedColor)

        findViewById<ConstraintLayout>(R.id.hiddenView).setBackgroundColor(secondaryColor)

        A1Utils().setupCardBackground(
            this, findViewById<CardView>(R.id.holderCardBackground),
            secondaryColor, chosenCircuit
        )

        findViewById<A1StandardTextView>(R.id.titleLbl)
            .setTextColor(
                A1Utils().getSuggestedColor(
                    secondaryColor,
                    ContextCompat.getColor(this, R.color.black),
                    ContextCompat.getColor(this, R.color.white)
                )
            )
        findViewById<A1StandardTextView>(R.id.noPerfsLbl)
            .setTextColor(
                A1Utils().getSuggestedColor(
                    secondaryColor,
                    ContextCompat.getColor(this, R.color.black),
                    ContextCompat.getColor(this, R.color.white)
                )
            )
    }

    override fun onResume() {
        super.onResume()

        // The cast gives null if the extra is missing or of another type; then the toolbar is not
        // set, the description is cleared and no events are queried.
        val special = intent.getSerializableExtra("special") as? A1Special

        if (special != null) {
            special.name?.let { loadToolBar(it, null) }
        }
        findViewById<TextView>(R.id.descriptionLbl).text = special?.description

        // Each layout change of the card schedules the scroll view height adjustment 50 ms later
        // rather than running it inside the listener callback.
        findViewById<CardView>(R.id.showingsCard).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            Handler().postDelayed({
                A1Utils().adjustScrollViewHeight(
                    findViewById(R.id.layoutHolder),
                    findViewById(R.id.scrollerLayout)
                )
            }, 50
            )
        }

        findViewById<RecyclerView>(R.id.rcyShowings).layoutManager =
            LinearLayoutManager(this)

        val listener = object : EventClickListener {
            override fun onMoreInfoClick(event: A1Event) {
                chosenEvent = event
                selectItem(A1MenuItems().eventDetails)
            }

            override fun onShowTimesClick(event: A1Event) {
                chosenEvent = event
                // If the special or its name is null, toString stores the text "null".
                selectedSpecial = special?.name.toString()
                selectItem(A1MenuItems().showtimes)
            }
        }
        // The non-null assertions throw if no cinema or circuit has been chosen before this screen
        // resumes.
        adapter = EventAdapter(
            this, listener, chosenCircuit!!, chosenCinema!!,
            strings
        )
        findViewById<RecyclerView>(R.id.rcyShowings).adapter = adapter
        // The list shows this data while loading runs; updateRecyclerView removes it with
        // removeAllData.
        adapter?.addNullData()

        // The query runs off the main thread; cinema and circuit are copied into locals so their
        // null checks still hold while the query runs.
        AppExecutors.getInstance().diskIO().execute {
            if (special != null) {
                var events: ArrayList<A1Event>? = null
                val cinema = chosenCinema
                if (cinema != null) {
                    val circuit = chosenCircuit
                    if (circuit != null) {
                        events = PatronDatabaseUtils().getEventsForSpecial(
                            this, special,
                            cinema, circuit
                        )
                    }
                }
                // A null result leaves the array unchanged, so the list shows whatever an earlier
                // resume loaded, or nothing.
                if (events != null) {
                    this.specialEventArray = events
                }
            }

            // The list is refreshed on the main thread even when no events could be loaded
            AppExecutors.getInstance().mainThread().execute {
                updateRecyclerView()
            }
        }
    }

    /**
     * Replaces all adapter data with specialEventArray. For example, with 0 events the title shows
     * "app_ohno", the label shows "app_noperformancesscheduled" and the list is hidden. With 3
     * events both labels are hidden and the list is shown.
     */
    private fun updateRecyclerView() {
        adapter?.removeAllData()
        adapter?.addData(specialEventArray, true)
        if (specialEventArray.size <= 0) {
            findViewById<A1StandardTextView>(R.id.titleLbl).visibility = View.VISIBLE
            findViewById<A1StandardTextView>(R.id.noPerfsLbl)
                .visibility = View.VISIBLE
            findViewById<A1StandardTextView>(R.id.titleLbl).text = strings["app_ohno"]
            findViewById<A1StandardTextView>(R.id.noPerfsLbl)
                .text = strings["app_noperformancesscheduled"]
            findViewById<RecyclerView>(R.id.rcyShowings).visibility = View.GONE
        } else {
            findViewById<A1StandardTextView>(R.id.titleLbl).visibility =
                View.GONE
            findViewById<A1StandardTextView>(R.id.noPerfsLbl).visibility =
                View.GONE
            findViewById<RecyclerView>(R.id.rcyShowings).visibility =
                View.VISIBLE
        }
    }
}
