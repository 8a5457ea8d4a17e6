/*
 * Checks how start-up replies are stored: schedule events with their performances, application
 * strings and the localised map built from them, plus a background fetch with no cinema. Each test
 * starts from TestApp.freshDb, and database reads are kept off the main thread. The parsers are
 * fed JSON built by root, which wraps a body inside admitOne next to a circuit name.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1String
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabase
import androidx.work.ListenableWorker
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/** The rules under the start-up: parsing schedule and getAppStrings replies, localised strings with their fallbacks. */
@RunWith(RobolectricTestRunner::class)
class StartUpDataRulesTest {
    /**
     * These are getters, so each use fetches the current app and opens a new PatronDatabase on it.
     */
    private val app get() = TestApp.app
    private val db get() = PatronDatabase(app)
    @Before
    fun emptyDatabase() { TestApp.freshDb() }

    private fun root(body: String) = JSONObject("""{"admitOne": {"name": "C", $body}}""")

    @Test
    fun scheduleStoresLoneAndListedEventsWithTheirPerformancesAndComingSoon() {
        // An empty circuit is enough; only the cinema's code matters here, as the site of every
        // stored event.
        val circuit = A1Circuit(JSONObject(), app)
        val cinema = A1Cinema().apply { code = "S1" }
        // E1 gives its date and performance as lone objects, E2 gives lists of each, and the
        // coming-soon event has no dates, so both shapes of the reply are covered.
        A1JSONUtils().getScheduleInfo(root("""
            "events": {"event": [
                {"code": "E1", "title": "One", "dates": {"date": {"performances": {"performance": {"code": "Q1", "time": "20301231193000", "hall": "H1"}}}}},
                {"code": "E2", "title": "Two", "eventClassName": "Live", "dates": {"date": [{"performances": {"performance": [{"code": "Q2", "time": "20310101100000"}, {"code": "Q3", "time": "20310102100000"}]}}]}}]},
            "comingSoon": {"event": {"code": "E3", "title": "Three"}}"""), app, cinema, circuit)
        val (events, perfs) = TestApp.io { db.eventDao().getAllEvents() to db.performanceDao().getPerformancesByCodes(listOf("Q1", "Q2", "Q3")) }
        // An event with no class name is a movie, "Live" maps to the event-cinema type, and
        // anything under comingSoon is ComingSoon.
        assertEquals(mapOf("E1" to A1Event.EventType.Movie.id, "E2" to A1Event.EventType.EventCinema.id, "E3" to A1Event.EventType.ComingSoon.id),
            events.associate { it.code to it.eventType })
        assertTrue(events.all { it.siteCode == "S1" })
        val q1 = perfs.single { it.performanceCode == "Q1" }
        // The time 20301231193000 is split into the date 31122030 and the time 19:30, and each
        // performance keeps its event's code as its parent.
        assertEquals(listOf("31122030", "19:30", "H1", "E1"), listOf(q1.date, q1.time, q1.hall, q1.parentEventID))
        assertEquals(listOf("E2", "E2"), perfs.filter { it.performanceCode != "Q1" }.map { it.parentEventID })
    }

    @Test
    fun appStringsAreStoredAndLocalisedWithFallbacks() {
        // The disk thread is held until the call returns: the strings must be stored when the callback comes.
        val gate = CountDownLatch(1).also { g -> AppExecutors.getInstance().diskIO().execute { g.await() } }
        var loaded: List<String>? = null
        A1JSONUtils().loadApplicationStrings(root(""""appStrings": {"appString": {"stringID": "APP_HELLO", "en": "Hello", "es": "Hola"}}"""), app,
            object : A1JSONUtils.StringsLoadedInterface { override fun stringsLoaded() { thread { loaded = db.a1StringDao().allStrings.map { it.en } }.join() } })
        // Releasing the gate lets the disk executor run its queued work again.
        gate.countDown()
        val stored = TestApp.io { db.a1StringDao().allStrings }
        assertEquals(listOf("Hello"), loaded)
        assertEquals(listOf("Hello"), stored.map { it.en })
        // Adds one string with only English text and two with no text at all, so each fallback is
        // exercised.
        val strings = stored + listOf(A1String().apply { stringID = "APP_BYE"; en = "Bye" }, A1String().apply { stringID = "APP_OK" }, A1String().apply { stringID = "APP_NOSUCH" })
        // Sets the default locale for one call and restores it in finally, so a failed assertion
        // can't leave other tests in the wrong language.
        fun localised(language: String): Map<String, String> {
            val before = Locale.getDefault()
            Locale.setDefault(Locale(language))
            var map: Map<String, String> = emptyMap()
            try {
                // The map is read as soon as the call returns, so the test relies on the callback
                // coming before then.
                A1Utils().getLocalisedStringMap(app, ArrayList(strings), object : A1Utils.LocalisedMultipleStringInterface {
                    override fun foundLocalisedStrings(sharedStrings: Map<String, String>) { map = sharedStrings }
                })
            } finally { Locale.setDefault(before) }
            return map
        }
        // Keys are the lower-cased IDs. A missing language falls back to English, and a string
        // with no text comes out either as OK or as its own ID.
        assertEquals(mapOf("app_hello" to "Hello", "app_bye" to "Bye", "app_ok" to "OK", "app_nosuch" to "APP_NOSUCH"), localised("en"))
        // In Spanish only APP_HELLO has its own text; the rest come out as they do in English.
        assertEquals(mapOf("app_hello" to "Hola", "app_bye" to "Bye", "app_ok" to "OK", "app_nosuch" to "APP_NOSUCH"), localised("es"))
    }

    /** The background fetch (no listener) with no cinema stored: circuit and strings load, and it ends rather than waiting for a schedule it can't ask for. */
    @Test
    fun fetchWithoutACinemaEnds() {
        TestApp.host()
        var result: ListenableWorker.Result? = null
        // A daemon thread, so a fetch that never returns can't keep the test JVM alive; the null
        // arguments make this the listener-less background path.
        thread(isDaemon = true) { result = A1DataUtils().fetchDataFromServer(app, "", null, null) }
        TestApp.idleUntil(30) { result != null }
        // Ending counts as success even though no schedule was fetched.
        assertEquals(ListenableWorker.Result.success(), result)
    }
}
