/*
 * Switches the chosen cinema when a spinner entry with a different cinema name is picked. It
 * matches the picked name against the activity's cinemas. Then, on the disk IO executor, it moves
 * the push-message topic subscription from the old cinema code to the new one. It saves the code
 * as the chosenCinema setting and updates the activity. Finally it asks MainActivity's refresh
 * listener, on the main thread, to reload the screen.
 */
package fenvero.net.patronnew.a1classes

import fenvero.net.patronnew.activities.MainActivity
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.view.View
import android.widget.AdapterView

import com.google.firebase.messaging.FirebaseMessaging

import java.util.ArrayList

class SpinnerItemSelectedListener(private val spinnerItems: ArrayList<String>,
                                  private val activity: A1Activity) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // The spinner position indexes this list directly, so it must list the same names in the
        // same order as the spinner's adapter.
        val item = spinnerItems[position]

        // Selecting the name that is already chosen does nothing. This includes the first
        // selection a spinner reports on its own when it already matches the current cinema. With
        // no chosen cinema, only an empty name is skipped.
        if (item  != (activity.chosenCinema?.name ?: "")) {
            val foundCinemas = activity.cinemas
            // The loop does not stop at a match, so cinemas sharing a name each start their own
            // background task.
            for (cinema in foundCinemas) {
                if (cinema.name == item) {
                    val diskIO = AppExecutors.getInstance().diskIO()
                    diskIO.execute {
                        // Only a non-empty old code is unsubscribed, so an old cinema without a
                        // code just gets the new subscription.
                        if (activity.chosenCinema?.code != null &&
                            activity.chosenCinema?.code?.isNotEmpty() == true) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(activity.chosenCinema!!.code)
                        }

                        val code = cinema.code
                        FirebaseMessaging.getInstance().subscribeToTopic(code)

                        // Written before the in-memory choice changes, so the stored setting and
                        // the activity both hold the new cinema before the refresh runs.
                        PatronDatabaseUtils().addStringSetting(activity, "chosenCinema", code)

                        activity.chosenCinema = cinema

                        //Force refresh of activity
                        val mainThread = AppExecutors.getInstance().mainThread()
                        mainThread.execute {
                            // Requires the activity to be a MainActivity; the cast throws
                            // otherwise. A null refreshListener means no refresh happens.
                            val listener =
                                (activity as MainActivity).refreshListener
                            listener?.onRefresh()
                        }
                    }
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

}
