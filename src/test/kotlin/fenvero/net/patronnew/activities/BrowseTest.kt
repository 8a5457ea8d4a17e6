/*
 * Drives the started app through its browsing screens: the home list and its filter, cinema
 * details with the map, showings by date, event lists by type, event details and special pages.
 * Most tests open screens from one home activity started lazily by TestApp.startUp, pick menu
 * entries with selectItem and follow the activity that starts. Card lists are read after idle and
 * a forced tall layout, so every card is bound and can be found by its title. Launched screens are
 * checked through their intents with started.
 */
package fenvero.net.patronnew.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import fenvero.net.patronnew.R
import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.database.PatronDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import okhttp3.OkHttpClient
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J4–J10: what a customer browses once the app has started. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    /**
     * Makes two passes, each running pending work and moving the main looper 1.1 seconds on, so
     * delayed posts and the work they queue both get run.
     */
    private fun idle() = repeat(2) { TestApp.idleUntil(1); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) }
    /**
     * Idles first so the list holds the latest data, then reads each card's title in display
     * order.
     */
    private fun titles(activity: Activity, list: Int = R.id.cardRecyclerView): List<String> { idle(); return TestApp.textsOf(allCards(activity, list), R.id.eventName) }
    /** The list laid out tall enough for every card. */
    private fun allCards(activity: Activity, id: Int = R.id.cardRecyclerView) = activity.findViewById<RecyclerView>(id).apply {
        // An exact 1080 by 20000 size makes the RecyclerView lay out every card, not just the ones
        // a screen would fit.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
    }
    private fun card(activity: Activity, title: String): View {
        val list = allCards(activity)
        // single throws when no card, or more than one card, has that title.
        return (0 until list.childCount).map { list.getChildAt(it) }.single { TestApp.textsOf(it, R.id.eventName) == listOf(title) }
    }
    private fun started(type: Class<*>): Intent {
        var next: Intent? = null
        // Intents for other activities are taken off the queue and discarded while this waits.
        TestApp.idleUntil { next = shadowOf(TestApp.app).nextStartedActivity?.takeIf { it.component?.className == type.name }; next != null }
        return next ?: error("${type.simpleName} was not started")
    }
    /**
     * Picks the menu entry on the home screen and returns the activity it starts.
     */
    private fun <T : Activity> open(menuItem: Int, type: Class<T>): T { main.selectItem(menuItem); return TestApp.follow(type).get() }
    /**
     * Lazy, so a test that never uses the home screen doesn't start it, and a test that does
     * starts it only once.
     */
    private val main by lazy { TestApp.startUp().get() }
    /** Runs [block] with Picasso's own client sent to the stub server, as StubHosts sends the app's URL connections. */
    private fun <T> withImagesFromStubServer(block: () -> T): T {
        // Picasso's shared instance is private, so it is swapped by reflection and restored in
        // finally even when block fails.
        val singleton = Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }
        val old = singleton.get(null)
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(TestApp.server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
        singleton.set(null, Picasso.Builder(TestApp.app).downloader(OkHttp3Downloader(client)).build())
        try { return block() } finally { singleton.set(null, old) }
    }

    @Test
    fun cinemaDetailsShowTheCinemaAndMarkItOnTheMapOnceALocationArrives() {
        val details = open(A1MenuItems().cinemaDetail, CinemaDetailsActivity::class.java)
        // The phone text fills in later; waiting for it means the cinema has loaded.
        TestApp.idleUntil(5) { details.findViewById<View>(R.id.phoneText).let { (it as android.widget.TextView).text.isNotEmpty() } }
        val texts = TestApp.visibleTexts(details.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("1 River Walk\n London SE1 9AA", "02070000001", "https://mobileapi.ticketco.example/riverside.html")))
        // The map is shown only once a location arrives.
        TestApp.simulateLocation()
        TestApp.idleUntil(5) { details.findViewById<View>(R.id.fragmentHolder).visibility == View.VISIBLE }
        var map: GoogleMap? = null
        (details.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        TestApp.idleUntil(5) { map?.markers?.isNotEmpty() == true }
        // Expects exactly one marker, titled with the cinema's name and placed at its latitude.
        assertEquals(setOf("Fenvero Riverside" to 51.5072), map!!.markers.map { it.title to it.position!!.latitude }.toSet())
    }

    @Test
    fun homeListsTheValidEventsByTitleFiltersThemAndOpensDetailsAndShowtimes() {
        // Titles come in alphabetical order.
        assertEquals(listOf("Live Opera: The Silver Lake", "North Line", "The Blue Hour"), titles(main))
        // Choosing the third filter entry leaves only North Line.
        main.findViewById<Spinner>(R.id.eventSpinner).setSelection(2)
        assertEquals(listOf("North Line"), titles(main))
        card(main, "North Line").findViewById<View>(R.id.moreInfoBtn).performClick()
        // Both buttons pass the event code to the screen they open.
        assertEquals("NORTHLINE", started(EventDetailsActivity::class.java).getStringExtra("eventCode"))
        card(main, "North Line").findViewById<View>(R.id.viewShowingsBtn).performClick()
        assertEquals("NORTHLINE", started(ShowtimesActivity::class.java).getStringExtra("eventCode"))
    }

    @Test
    fun homeStopsObservingTheAppOnceDestroyed() {
        val home = TestApp.startUp()
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Counts the process lifecycle observers while home is alive; destroying home must remove
        // exactly one of them.
        val observers = process.observerCount
        home.pause().stop().destroy()
        assertEquals(observers - 1, process.observerCount)
    }

    @Test
    fun pullToRefreshFetchesTheScheduleAgain() {
        // Forces the lazy start before the event is deleted, so the start-up data already holds
        // it.
        val main = main
        TestApp.io { PatronDatabase(main).eventDao().run { deleteEvent(getEventByCode("NORTHLINE")) } }
        // Calls the listener directly rather than through a swipe gesture.
        main.refreshListener!!.onRefresh()
        // Waits for the spinner to stop and for the deleted event to be back in memory before
        // reading the list.
        TestApp.idleUntil(30) { !main.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing && main.events.any { it.code == "NORTHLINE" } }
        assertTrue(titles(main).contains("North Line"))
    }

    @Test
    fun showingsByDateListTodayThenAll() {
        // Today's list leaves out the live event, while All shows all three.
        val showing = open(A1MenuItems().showingToday, ShowingActivity::class.java)
        assertEquals(listOf("North Line", "The Blue Hour"), titles(showing))
        showing.findViewById<View>(R.id.allBtn).performClick()
        assertEquals(listOf("Live Opera: The Silver Lake", "North Line", "The Blue Hour"), titles(showing))
    }

    @Test
    fun showingTabsTappedQuicklyListOnceAndTheLastTabReloadsOnReturn() {
        main.selectItem(A1MenuItems().showingToday)
        val screen = TestApp.follow(ShowingActivity::class.java)
        val showing = screen.get()
        // Next and All are tapped with no idling between them, so both loads overlap; the exact
        // list proves nothing is listed twice.
        showing.findViewById<View>(R.id.nextBtn).performClick()
        showing.findViewById<View>(R.id.allBtn).performClick()
        assertEquals(listOf("Live Opera: The Silver Lake", "North Line", "The Blue Hour"), titles(showing))
        TestApp.io { PatronDatabase(showing).eventDao().run { deleteEvent(getEventByCode("NORTHLINE")) } }
        // Pausing and resuming reloads the last tab from the database, so the deleted event drops
        // out.
        screen.pause().resume()
        assertEquals(listOf("Live Opera: The Silver Lake", "The Blue Hour"), titles(showing))
    }

    @Test
    fun eventListsByTypeSortAndComingSoonHasNoShowings() {
        val movies = open(A1MenuItems().movies, EventListActivity::class.java)
        assertEquals(listOf("North Line", "The Blue Hour"), titles(movies))
        // Descending reverses the order; pressing it again and then Ascending restores the
        // original order.
        movies.findViewById<View>(R.id.descendingBtn).performClick()
        assertEquals(listOf("The Blue Hour", "North Line"), titles(movies))
        movies.findViewById<View>(R.id.descendingBtn).performClick()
        movies.findViewById<View>(R.id.ascendingBtn).performClick()
        assertEquals(listOf("North Line", "The Blue Hour"), titles(movies))
        assertEquals(listOf("Live Opera: The Silver Lake"), titles(open(A1MenuItems().liveEvents, EventListActivity::class.java)))
        val soon = open(A1MenuItems().comingSoon, EventListActivity::class.java)
        assertEquals(listOf("Moonshot"), titles(soon))
        // Coming-soon cards hide the showings button.
        assertEquals(View.GONE, card(soon, "Moonshot").findViewById<View>(R.id.viewShowingsBtn).visibility)
    }

    @Test
    fun eventListWithNoCinemaChosenShowsNoEvents() {
        main.selectItem(A1MenuItems().movies)
        // Rebuilds the screen from the same intent but without its cinema extra.
        val movies = Robolectric.buildActivity(EventListActivity::class.java, started(EventListActivity::class.java).apply { removeExtra("cinema") }).setup().get()
        assertEquals(listOf<String>(), titles(movies))
        // With no cinema the list stays empty and the no-performances label shows.
        assertEquals(View.VISIBLE, movies.findViewById<View>(R.id.noPerfsLbl).visibility)
    }

    @Test
    fun eventDetailsShowTheEventFallBackWhenTheTrailerFailsAndOpenShowings() {
        // The event chosen on home decides what EventDetailsActivity shows.
        main.chosenEvent = main.events.single { it.code == "BLUEHOUR" }
        val details = withImagesFromStubServer {
            // Waits, idling on each try, until the rating image has loaded from the local server.
            open(A1MenuItems().eventDetails, EventDetailsActivity::class.java).also { d -> TestApp.idleUntil(10) { idle(); d.findViewById<View>(R.id.ratingInfoImage).visibility == View.VISIBLE } }
        }
        TestApp.idleUntil(5) { details.findViewById<View>(R.id.stillImage).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.ratingInfoImage).visibility)
        val texts = TestApp.visibleTexts(details.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("The Blue Hour", "Mira Holt", "Sam Reyes", "A lighthouse keeper finds a letter that should not exist.")))
        // The trailer fails, so its view is hidden and the still image is shown instead.
        assertEquals(View.GONE, details.findViewById<View>(R.id.eventTrailerView).visibility)
        details.findViewById<View>(R.id.viewShowingsBtn).performClick()
        val showtimes = started(ShowtimesActivity::class.java)
        assertEquals("BLUEHOUR", showtimes.getStringExtra("eventCode"))
        // This extra marks that Showtimes was opened from event details.
        assertTrue(showtimes.getBooleanExtra("returnEventDetails", false))
    }

    @Test
    fun specialListsItsEventsAndTheLinkSpecialOpensItsPage() {
        // Menu id 101 opens the special screen, which lists its own showings in rcyShowings.
        val special = open(101, SpecialActivity::class.java)
        assertTrue(TestApp.visibleTexts(special.window.decorView).contains("Saturday morning films for families."))
        assertEquals(listOf("The Blue Hour"), titles(special, R.id.rcyShowings))
        // Entry 102 opens a web address instead of a screen.
        main.selectItem(102)
        TestApp.idleUntil(2)
        assertEquals("https://mobileapi.ticketco.example/cafe.html", shadowOf(TestApp.app).nextStartedActivity?.dataString)
    }
}
