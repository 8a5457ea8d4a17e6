/*
 * Test helpers drive the app's screens the way a user would: they find views by walking the view
 * tree, wait by advancing the main looper's clock, and read the latest showing alert dialog. The
 * booking helpers build on each other in order: showtimes starts the app and opens the event's
 * showtimes, chooseShowtime taps a time and confirms, buyTickets follows to the ticket screen, and
 * hold adds tickets and confirms. order and items read the stored current order.
 */
package fenvero.net.patronnew.booking

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fenvero.net.patronnew.R
import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.activities.BuyTicketsActivity
import fenvero.net.patronnew.activities.ShowtimesActivity
import fenvero.net.patronnew.database.PatronDatabaseUtils
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The booking steps as a user takes them, from the launcher on, for the step tests. */
object Steps {
    /**
     * Gives null once the latest dialog has been dismissed, so callers waiting on dialog() see it
     * close.
     */
    fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    fun dialogTexts(): List<String> = dialog()?.let { TestApp.visibleTexts(it.window!!.decorView) }.orEmpty()

    /** Waits for a dialog showing [text] (in part). */
    fun awaitDialog(text: String, seconds: Long = 20): List<String> {
        idle(seconds) { dialogTexts().any { text in it } }
        return dialogTexts()
    }

    /**
     * Waits one second after the click so that the dialog's handler can run.
     */
    fun tap(dialogButton: Int) = dialog()!!.findViewById<View>(dialogButton).performClick().also { idle(1) }

    /** As TestApp.idleUntil, with the main looper's clock moving on (the app posts delayed work). */
    fun idle(seconds: Long = 20, done: () -> Boolean = { false }) =
        TestApp.idleUntil(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    fun debug(a: Activity) = println("SCREEN ${a.javaClass.simpleName}: ${TestApp.visibleTexts(a.window.decorView)} DIALOG: ${dialogTexts()}")

    /**
     * Depth-first search that tests each view before its children and returns the first match; a
     * view that is not a ViewGroup ends its branch.
     */
    fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    /**
     * Matches only shown TextViews whose whole text equals text, so a partial match is not found.
     */
    fun withText(root: View, text: String) = find(root) { it.isShown && it is TextView && it.text.toString() == text }

    fun showtimes(event: String): ShowtimesActivity {
        val main = TestApp.startUp().get()
        main.chosenEvent = main.events.first { it.code == event }
        main.selectItem(A1MenuItems().showtimes)
        return TestApp.follow(ShowtimesActivity::class.java).get()
    }

    /** Taps the showtime of [perf], then Continue in its popup. */
    fun chooseShowtime(showtimes: ShowtimesActivity, perf: String) {
        val time = showtimes.eventPerformances.first { it.performanceCode == perf }.time
        // Waits for the showtime's time to be shown before tapping it.
        idle { withText(showtimes.window.decorView, time) != null }
        withText(showtimes.window.decorView, time)!!.performClick()
        idle { dialog()?.findViewById<View>(R.id.btnConfirm) != null }
        tap(R.id.btnConfirm)
    }

    fun buyTickets(event: String, perf: String): BuyTicketsActivity {
        chooseShowtime(showtimes(event), perf)
        return TestApp.follow(BuyTicketsActivity::class.java).get()
    }

    /** The + (or −) of the ticket row named [name]. */
    fun ticket(buy: Activity, name: String, button: Int = R.id.plusImageView) {
        // Waits until the named row is shown or a shown list holds more than one row.
        idle { withText(buy.window.decorView, name) != null || find(buy.window.decorView) { it is RecyclerView && it.isShown && (it.adapter?.itemCount ?: 0) > 1 } != null }
        // Collects every shown RecyclerView: the match always returns false, so find visits the
        // whole tree and only its side effect keeps the lists.
        val lists = ArrayList<View>().also { all -> find(buy.window.decorView) { if (it is RecyclerView && it.isShown) all.add(it); false } }
        for (list in lists.map { it as RecyclerView }) for (i in 0 until (list.adapter?.itemCount ?: 0)) {
            // Each list is scrolled one position at a time, waiting up to a second after each
            // scroll for the named row to appear.
            if (idle(1) { withText(buy.window.decorView, name) != null }) break
            list.scrollToPosition(i)
        }
        // Prints the screen and dialog texts when the row was not found, before inRow fails on it.
        if (withText(buy.window.decorView, name) == null) debug(buy)
        inRow(buy, name, button).performClick()
        idle(1)
    }

    /** The view [id] of the ticket row that shows [name]. */
    fun inRow(buy: Activity, name: String, id: Int): View {
        var row = withText(buy.window.decorView, name)!!
        // Climbs the parents of the name's TextView until one holds a view with that id; the cast
        // fails if no ancestor holds one.
        while (row.findViewById<View>(id) == null) row = row.parent as View
        return row.findViewById(id)
    }

    fun quantity(a: A1Activity, code: String) = a.orderItems.filter { it.itemCode == code }.sumOf { it.quantity }

    /** Buys [n] tickets (adult by default) for [perf] and confirms: the seats are held and the next step opens. */
    fun <T : Activity> hold(event: String, perf: String, next: Class<T>, n: Int = 2, name: String = "Adult"): T {
        val buy = buyTickets(event, perf)
        repeat(n) { ticket(buy, name) }
        buy.findViewById<View>(R.id.confirmSelectionBtn).performClick()
        return TestApp.follow(next).get()
    }

    fun order(a: Activity) = TestApp.io { PatronDatabaseUtils().getCurrentOrder(a) }

    fun items(a: Activity, type: Int) = TestApp.io { PatronDatabaseUtils().getOrderItemsByType(a, type, PatronDatabaseUtils().getCurrentOrder(a)!!.orderID) }
}
