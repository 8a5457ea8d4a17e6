package fenvero.net.patronnew

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkManager
import com.squareup.picasso.PicassoProvider
import fenvero.net.patronnew.activities.InitialLoadingActivity
import fenvero.net.patronnew.activities.MainActivity
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabase
import fenvero.net.patronnew.stubserver.StubHosts
import fenvero.net.patronnew.stubserver.StubServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/** What the host gives the app under Robolectric: the stub server, WorkManager, permissions, a location; and waiting. */
object TestApp {
    val server: StubServer by lazy { StubServer.start().also { StubHosts.install(it.port) } }

    val app: Application get() = RuntimeEnvironment.getApplication()

    fun host(): Application {
        server
        runCatching { WorkManager.initialize(app, Configuration.Builder().build()) } // once per JVM
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Robolectric starts no content provider and binds no service by itself: do what the system would.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val service = Robolectric.setupService(ForegroundLocationService::class.java)
        val component = ComponentName(app, ForegroundLocationService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent().setComponent(component)))
        return app
    }

    /** A fix near the first cinema of the stub data (London). */
    fun simulateLocation() {
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = -0.12; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
    }

    /** Runs the main looper and the disk thread until [done] holds (or the time is up). */
    fun idleUntil(seconds: Long = 20, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val latch = CountDownLatch(1)
            AppExecutors.getInstance().diskIO().execute { latch.countDown() }
            latch.await(5, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(25)
        }
        return done()
    }

    /** Starts the activity the app asked for last, as the system would. */
    fun <T : Activity> follow(type: Class<T>, seconds: Long = 20): ActivityController<T> {
        var next: Intent? = null
        idleUntil(seconds) { next = shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == type.name } ?: next; next != null }
        return Robolectric.buildActivity(type, next ?: error("${type.simpleName} was not started")).setup()
    }

    fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Closes the app's database singleton: the next PatronDatabase(context) opens the running test's own file. */
    fun closeDb() {
        val field = PatronDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as PatronDatabase?)?.close()
        field.set(null, null)
    }

    /** The app's database, opened again from this test's file, emptied unless [keepFile]. */
    fun freshDb(keepFile: Boolean = false): PatronDatabase {
        closeDb()
        if (!keepFile) app.deleteDatabase("patron_database")
        return PatronDatabase(app)
    }

    /** Runs [block] on the app's diskIO thread (Room refuses the main thread), after the work queued there. */
    fun <T> io(block: () -> T): T = FutureTask(block).also { AppExecutors.getInstance().diskIO().execute(it) }.get(30, TimeUnit.SECONDS)

    /** The app's own start-up from its launcher: the closest-cinema prompt (FNV1) accepted, on to MainActivity. */
    fun startUp(): ActivityController<MainActivity> {
        host()
        freshDb()
        Robolectric.buildActivity(InitialLoadingActivity::class.java).setup()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        simulateLocation()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<View>(R.id.dialogButtonConfirm) != null }
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.dialogButtonConfirm).performClick()
        return follow(MainActivity::class.java, 60)
    }

    /** The texts of the views with [id] below [root] (e.g. the titles of a list's cards). */
    fun textsOf(root: View, id: Int): List<String> = when {
        root.id == id && root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { textsOf(root.getChildAt(it), id) }
        else -> emptyList()
    }
}
