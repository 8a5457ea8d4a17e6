/*
 * Drives the app's start-up under Robolectric, from InitialLoadingActivity through to
 * MainActivity, and checks what lands in the Patron database and on screen. It covers picking the
 * closest cinema from a location, a denied location permission, changing cinema from the list and
 * from the toolbar spinner, the periodic fetch work, and the location service's broadcasts. Most
 * tests call TestApp.host() and often TestApp.freshDb() before building an activity. They then
 * poll with TestApp.idleUntil until a dialog, row or setting appears. The setting and dialogTexts
 * helpers read the stored settings and the newest alert dialog.
 */
package fenvero.net.patronnew.activities

import android.Manifest
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.Location
import android.os.IBinder
import android.view.View
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import fenvero.net.patronnew.ForegroundLocationService
import fenvero.net.patronnew.R
import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.a1adapters.CinemaCardAdapter
import fenvero.net.patronnew.a1classes.DataFetchWorker
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.database.PatronDatabase
import fenvero.net.patronnew.database.PatronDatabaseUtils
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.concurrent.Executors

/** J1–J3, B1, B5: the start-up, the closest cinema, changing cinema, the periodic refresh, the location service. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    /**
     * A getter, so each access reads TestApp.app as it is at that moment.
     */
    private val app get() = TestApp.app
    /**
     * Reads run inside TestApp.io; the denied-location test expects an empty string back when no
     * cinema was saved.
     */
    private fun setting(key: String) = TestApp.io { PatronDatabaseUtils().getStringSettings(app, key) }
    /**
     * Joined with " | " and also passed as the assertion message, so a failed check prints what
     * the dialog showed; it must only be called once an alert dialog exists.
     */
    private fun dialogTexts() = TestApp.visibleTexts(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView).joinToString(" | ")

    @Test
    fun firstLaunchStoresCircuitCinemasStringsAndScheduleThenOpensMain() {
        // startUp() hands back the MainActivity controller once the whole first load has finished,
        // so the circuit and cinema are already chosen.
        val main = TestApp.startUp().get()
        assertEquals("FNV", main.chosenCircuit?.circuitCode)
        assertEquals("FNV1", main.chosenCinema?.code)
        TestApp.io {
            val db = PatronDatabase(app)
            assertEquals(listOf("FNV1", "FNV2"), PatronDatabaseUtils().getAllCinemas(app).map { it.code }.sorted())
            // The string ID is matched ignoring case, and the English text must be the stored one.
            assertTrue(db.a1StringDao().allStrings.any { it.stringID.equals("app_moreinfo", true) && it.en == "More info" })
            assertTrue(db.eventDao().getAllEvents().map { it.code }.containsAll(listOf("BLUEHOUR", "NORTHLINE", "OPERA", "MOONSHOT")))
            assertEquals("1", PatronDatabaseUtils().getStringSettings(app, "appFirstLoad"))
            assertTrue(PatronDatabaseUtils().getStringSettings(app, "lastUpdated").isNotEmpty())
        }
        // The activity's own strings map must carry the same text that was written to the
        // database.
        assertTrue(main.strings["app_moreinfo"] == "More info")
    }

    @Test
    fun closestCinemaIsOfferedFromTheLocationAndSavedOnOk() {
        TestApp.host()
        // Starts from an empty database so the loading activity takes the first-launch path and
        // asks for a cinema.
        TestApp.freshDb()
        Robolectric.buildActivity(InitialLoadingActivity::class.java).setup()
        // The simulated location is sent only after the first dialog shows; the test then waits
        // for the confirm button, which only the closest-cinema dialog here has.
        TestApp.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        TestApp.simulateLocation()
        TestApp.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<View>(R.id.dialogButtonConfirm) != null }
        assertTrue(dialogTexts(), dialogTexts().contains("Fenvero Riverside") && dialogTexts().contains("1 River Walk"))
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.dialogButtonConfirm).performClick()
        // Allows up to 60 for the load to reach Main, since OK also runs the rest of the start-up.
        assertEquals("FNV1", TestApp.follow(MainActivity::class.java, 60).get().chosenCinema?.code)
        assertEquals("FNV1", setting("chosenCinema"))
    }

    @Test
    fun deniedLocationShowsTheErrorThenTheCinemaList() {
        TestApp.host()
        TestApp.freshDb()
        // With the permission denied, the loading activity's request cannot succeed.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val loading = Robolectric.buildActivity(InitialLoadingActivity::class.java).setup().get()
        // The test waits until a permission has actually been requested, then delivers the denial
        // to the activity itself with request code 34.
        TestApp.idleUntil { shadowOf(loading).lastRequestedPermission != null }
        loading.onRequestPermissionsResult(34, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        TestApp.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<View>(R.id.dialogButton) != null }
        assertTrue(dialogTexts(), dialogTexts().contains(loading.strings["app_closestcinemaerror"]!!))
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.dialogButton).performClick()
        TestApp.follow(CinemasActivity::class.java)
        // A denial saves no cinema; the user is sent to the full list instead.
        assertEquals("", setting("chosenCinema"))
    }

    @Test
    fun changingCinemaAsksThenSavesItAndRestartsTheLoad() {
        TestApp.startUp().get().selectItem(A1MenuItems().ourCinemas)
        val cinemas = TestApp.follow(CinemasActivity::class.java).get()
        val list = cinemas.findViewById<RecyclerView>(R.id.cinemaListView)
        // Both cinemas, FNV1 and FNV2, must be laid out before a row can be found by its name.
        TestApp.idleUntil { list.childCount == 2 }
        // A card rebound from Northgate to the chosen cinema picks nothing.
        val cards = list.adapter as CinemaCardAdapter
        val row = cards.onCreateViewHolder(list, 0)
        // Binds one spare holder to FNV2 and then to FNV1, by their positions in the activity's
        // cinemas list.
        listOf("FNV2", "FNV1").forEach { code -> cards.onBindViewHolder(row, cinemas.cinemas.indexOfFirst { it.code == code }) }
        TestApp.idleUntil(1)
        // The private field is read by reflection; it must still hold the cinema chosen at
        // start-up.
        assertEquals("FNV1", (CinemasActivity::class.java.getDeclaredField("currentSelectedCinema").apply { isAccessible = true }.get(cinemas) as A1Cinema).code)
        val northgate = (0 until 2).map { list.getChildAt(it) }.single { TestApp.textsOf(it, R.id.cinemaName) == listOf("Fenvero Northgate") }
        // Switching Northgate on only marks it; nothing is saved until the back-press dialog is
        // confirmed.
        northgate.findViewById<SwitchCompat>(R.id.cinemaSelectedSwitch).performClick()
        TestApp.idleUntil(1)
        cinemas.onBackPressed()
        assertTrue(dialogTexts(), dialogTexts().contains("Fenvero Northgate"))
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.dialogButtonConfirm).performClick()
        // Confirming restarts InitialLoadingActivity with changedCinema set, and the new cinema is
        // already stored.
        val restart = TestApp.follow(InitialLoadingActivity::class.java).intent
        assertTrue(restart.getBooleanExtra("changedCinema", false))
        assertEquals("FNV2", setting("chosenCinema"))
        // The restarted load runs on to Main: ended here, it would carry on into the next test's database.
        assertEquals("FNV2", TestApp.follow(MainActivity::class.java, 60).get().chosenCinema?.code)
    }

    /** J3 from Main's toolbar: the picked cinema is stored, its topic replaces the old one, and its schedule shows. */
    @Test
    fun toolbarSpinnerSwitchesCinemaAndShowsItsSchedule() {
        // The same topic set is kept and cleared first, so only subscriptions made during this
        // test count.
        val topics = FirebaseMessaging.getInstance().topics.apply { clear() }
        val main = TestApp.startUp().get()
        val spinner = main.findViewById<Spinner>(R.id.cinemaSpinner)
        fun pick(name: String, code: String) {
            spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == name })
            // Waits up to 30 for all of these: the setting, a non-empty schedule whose every
            // performance belongs to that site, and the pull-to-refresh stopped.
            assertTrue(TestApp.idleUntil(30) { setting("chosenCinema") == code && main.performances.isNotEmpty() &&
                main.performances.all { it.siteCode == code } && !main.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing })
            // Exactly one FNV topic may stay subscribed, the new cinema's.
            assertTrue(code in topics && topics.none { it.startsWith("FNV") && it != code })
            assertFalse(TestApp.visibleTexts(main.window.decorView).any { main.strings["app_noperformancesscheduled"]!! in it })
        }
        // Switching to Northgate and then back to Riverside checks that each change drops the
        // other cinema's topic.
        pick("Fenvero Northgate", "FNV2")
        pick("Fenvero Riverside", "FNV1")
    }

    @Test
    fun startUpEnqueuesThePeriodicFetchWhichRefreshesTheSchedule() {
        TestApp.host()
        // Cancels and prunes all earlier work, so the ENQUEUED dataFetch entry below can only come
        // from this start-up.
        WorkManager.getInstance(app).run { cancelAllWork().result.get(); pruneWork().result.get() }
        TestApp.startUp()
        val work = WorkManager.getInstance(app).getWorkInfosByTag("dataFetch").get().first { it.state == WorkInfo.State.ENQUEUED }
        // Marking lastUpdated as "old" lets the end of the test show that the worker wrote a new
        // value.
        TestApp.io { PatronDatabaseUtils().addStringSetting(app, "lastUpdated", "old") }
        val wm = WorkManagerImpl.getInstance(app)
        // The worker's parameters are built from WorkManagerImpl's own configuration, executors
        // and database, with empty input data, the enqueued work's ID and tags, and a run attempt
        // count of 0.
        val params = WorkerParameters(work.id, Data.EMPTY, work.tags, WorkerParameters.RuntimeExtras(), 0,
            wm.configuration.executor, wm.workTaskExecutor, wm.configuration.workerFactory,
            WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor), WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor))
        // The configured factory must produce a DataFetchWorker for that class name.
        val worker = wm.configuration.workerFactory.createWorkerWithDefaultFallback(app, DataFetchWorker::class.java.name, params) as DataFetchWorker
        // doWork runs on its own thread, so the test thread stays free to drive idleUntil until
        // the result is done.
        val result = Executors.newSingleThreadExecutor().submit<ListenableWorker.Result> { worker.doWork() }
        TestApp.idleUntil(30) { result.isDone }
        assertEquals(ListenableWorker.Result.success(), result.get())
        assertTrue(setting("lastUpdated") != "old")
    }

    @Test
    fun boundLocationServiceBroadcastsEachFixUnderThePackageAction() {
        TestApp.host()
        var service: ForegroundLocationService? = null
        // BIND_AUTO_CREATE creates the service; the binder's LocalBinder hands back the instance
        // in onServiceConnected.
        app.bindService(Intent(app, ForegroundLocationService::class.java), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) { service = (binder as ForegroundLocationService.LocalBinder).service }
            override fun onServiceDisconnected(name: ComponentName) {}
        }, Context.BIND_AUTO_CREATE)
        TestApp.idleUntil(5) { service != null }
        val fixes = ArrayList<Location>()
        // The extra name and the action are templates; "#PACKAGE#" is swapped for the app's
        // package name in both.
        val extra = ForegroundLocationService.EXTRA_LOCATION.replace("#PACKAGE#", app.packageName)
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { fixes.add(intent.getParcelableExtra(extra)!!) }
        }, IntentFilter(ForegroundLocationService.ACTION_FOREGROUND_ONLY_LOCATION_BROADCAST.replace("#PACKAGE#", app.packageName)))
        // Only after subscribing should a simulated location come back as a broadcast; the fix's
        // latitude must be 51.5 within 1e-6.
        service!!.subscribeToLocationUpdates()
        TestApp.simulateLocation()
        TestApp.idleUntil(5) { fixes.isNotEmpty() }
        assertEquals(51.5, fixes.first().latitude, 1e-6)
        // The count is taken before unsubscribing; a later simulated location must add no fix.
        val count = fixes.size
        service!!.unsubscribeToLocationUpdates()
        TestApp.simulateLocation()
        TestApp.idleUntil(1)
        assertEquals(count, fixes.size)
    }
}
