/*
 * Shows the chosen circuit's cinemas in a list and, on back press, asks the user to confirm a
 * changed cinema before switching to it. onResume builds the adapter and resets the working
 * selection to chosenCinema. cinemaUpdated replaces that selection and refreshes the list, and the
 * updating flag drops further picks for 500 ms. onBackPressed compares the selection's code with
 * chosenCinema's code. If they differ, a confirm dialog moves the push-topic subscription, saves
 * the new code and restarts InitialLoadingActivity; if they match, the screen closes normally.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1adapters.CinemaCardAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.messaging.FirebaseMessaging

class CinemasActivity : A1Activity() {
    private var adapter: CinemaCardAdapter? = null
    /**
     * Working selection for this screen, which is committed only when the back-press dialog is
     * confirmed.
     */
    private var currentSelectedCinema: A1Cinema? = null
    /**
     * Guard that is set in cinemaUpdated and cleared 500 ms after updateRecyclerView, so picks
     * arriving in between are ignored rather than queued.
     */
    private var updating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cinemas)
    }

    override fun onResume() {
        super.onResume()

        strings["app_ourcinemas"]?.let {
            loadToolBar(
                it,
                ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_cinemas)
            )
        }
        // Resetting on every resume discards any unconfirmed pick made before the screen was left.
        currentSelectedCinema = chosenCinema
        val cinemaListView = findViewById<RecyclerView>(R.id.cinemaListView)
        val layoutManager = LinearLayoutManager(this)
        cinemaListView.layoutManager = layoutManager
        // This throws if chosenCircuit is still null when the screen resumes.
        adapter = CinemaCardAdapter(this,
            this,
            chosenCircuit!!,
            object : CinemaOnChangeListener {
                // Tapping a card opens the cinema's details; changing the selection goes through
                // cinemaUpdated instead.
                override fun onCinemaClicked(cinema: A1Cinema) {
                    cinemaToView = cinema
                    selectItem(A1MenuItems().cinemaDetail)
                }
            },
            strings,
            cinemas
        )
        cinemaListView.adapter = adapter

        findViewById<ConstraintLayout>(R.id.cinemaLayoutHolder).setBackgroundColor(
            A1Utils().getSuggestedColor(
                ContextCompat.getColor(this, R.color.primary),
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo)
            )
        )
        updateRecyclerView()
    }

    private fun updateRecyclerView() {
        // Passes the current working selection, which can be null, to the adapter.
        adapter?.addData(currentSelectedCinema)
        // Allow further selection updates after a short delay
        Handler().postDelayed({
            updating = false
        }, 500)
    }

    interface CinemaOnChangeListener{
        fun onCinemaClicked(cinema: A1Cinema)
    }

    override fun onBackPressed() {
        // An existing chosen cinema with an empty code means no cinema has been set yet
        val noCinemaSet = chosenCinema?.code?.isEmpty() == true
        // The "%@" placeholder in the localized text is replaced with the selected cinema's name,
        // so a template of "Switch to %@?" with a cinema named Central gives "Switch to Central?".
        val message = if (noCinemaSet) {
            currentSelectedCinema?.let {
                strings["app_cinemasettext"]
                    ?.replace("%@", it.name)
                    .toString()
            }.toString()
        } else {
            currentSelectedCinema?.let {
                strings["app_cinemachangedtext"]
                    ?.replace("%@", it.name)
                    .toString()
            }.toString()
        }
        val title = if (noCinemaSet) {
            strings["app_cinemaset"].toString()
        } else {
            strings["app_cinemachanged"].toString()
        }
        // Null codes count as empty, so a chosenCinema with code "" and no selection compare equal
        // and back simply closes the screen.
        val newCode = currentSelectedCinema?.code ?: ""
        val oldCode = chosenCinema?.code ?: ""
        if (newCode != oldCode) {
            // If the yes text, the no text or the circuit is missing, no dialog appears and the
            // back press does nothing.
            strings["app_yes"]?.let { yes ->
                strings["app_no"]?.let { no ->
                    chosenCircuit?.let { circuit ->
                        A1DialogUtils().showConfirmDialog(this, message, title, yes, no, circuit, object : A1DialogUtils.ConfirmDialogInterface {
                            override fun onConfirmTapped(alertDialog: AlertDialog, editText: EditText?) {

                                // Runs off the main thread: it unsubscribes from the old cinema's
                                // topic before subscribing to the new one, then stores the new
                                // code under "chosenCinema".
                                AppExecutors.getInstance().diskIO().execute {
                                    if (!chosenCinema?.code.isNullOrEmpty()) {
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(chosenCinema!!.code)
                                    }
                                    val newChosenCinema = currentSelectedCinema?.code
                                    if (newChosenCinema != null) {
                                        FirebaseMessaging.getInstance().subscribeToTopic(newChosenCinema)
                                        PatronDatabaseUtils().addStringSetting(this@CinemasActivity, "chosenCinema", newChosenCinema)
                                    }
                                    // Dismissing the dialog and starting the activity are posted
                                    // back to the main thread; CLEAR_TOP plus the "changedCinema"
                                    // extra restarts loading with the new cinema.
                                    AppExecutors.getInstance().mainThread().execute{alertDialog.dismiss()
                                        startActivity(
                                            Intent(this@CinemasActivity, InitialLoadingActivity::class.java )
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                .putExtra("changedCinema", true)
                                        )
                                    }
                                }


                            }
                            // Cancelling keeps the pending selection, so the next back press asks
                            // again.
                            override fun onCancelTapped(alertDialog: AlertDialog) {
                                alertDialog.dismiss()
                            }
                        })
                    }
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Work runs on the main executor so that the updating flag and the selection are changed in
     * one place.
     */
    fun cinemaUpdated(selectedCinema: A1Cinema, position: Int) {
        AppExecutors.getInstance().mainThread().execute {
            if (!updating) {
                updating = true

                currentSelectedCinema = selectedCinema
                updateRecyclerView()
            }
        }


    }


}
