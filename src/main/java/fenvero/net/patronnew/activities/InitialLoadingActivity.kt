/*
 * Startup screen that decides how the app gets its data and which cinema it starts with, then
 * opens MainActivity or CinemasActivity. onCreate shows a spinning logo, reads the first-load
 * setting and the stored circuit and cinema on the disk executor, and then starts
 * checkDataSaverSettings on the main thread. That check leads to backgroundFetchAllowed or
 * backgroundFetchNotAllowed, and from there to fetchData, whose string results lead on to
 * checkCinemaStatus. That method picks a stored cinema or the only cinema, or starts the location
 * flow: the bound ForegroundLocationService sends positions by local broadcast, they become
 * distances in fCinemaMap, and the user confirms the closest cinema. loadSchedule then records the
 * first load, queues the periodic worker, and moveToPage fills GlobalObject before the next
 * activity starts; the fields here are shared between the disk and main executors.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.ForegroundLocationService
import fenvero.net.patronnew.GlobalObject
import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1classes.DataFetchWorker
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1strings.A1SettingStrings
import fenvero.net.patronnew.a1utils.A1DataUtils
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabase
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

/**
 * Passed with the permission request and checked in onRequestPermissionsResult to match the reply
 * to it.
 */
private const val REQUEST_FOREGROUND_ONLY_PERMISSIONS_REQUEST_CODE = 34
/**
 * Log tag used only by the permission messages; the data fetch logging uses its own tag.
 */
private const val TAG = "InitialLaunchActivity"

class InitialLoadingActivity : A1Activity() {

    /**
     * Set once the closest-cinema dialog is shown and never cleared here; after that,
     * checkCinemaStatus starts no location lookup and calculateClosestCinema shows no dialog.
     */
    private var alreadyShowing: Boolean = false
    /**
     * True when the activity starts with the changedCinema extra. It is cleared on a first load,
     * passed to shouldPullData, and while it is true loadSchedule does not write the first-load
     * setting.
     */
    private var forceRefresh: Boolean = false
    private lateinit var foregroundOnlyBroadcastReceiver: ForegroundLocationBroadcastReceiver
    /**
     * Set and cleared only by the connection callbacks below; null until the service is connected.
     */
    private var foregroundOnlyLocationService: ForegroundLocationService? = null
    private var foregroundOnlyLocationServiceBound = false
    /**
     * Nearest cinema found from the last location; written on the disk thread and read by the
     * dialog callbacks.
     */
    var closestCinema: A1Cinema = A1Cinema()
    /**
     * Cinema code mapped to its distance in metres from the device, rebuilt for each received
     * location.
     */
    private val fCinemaMap = HashMap<String, Float>()
    /**
     * Starts true. It becomes false on the disk thread when the first-load setting exists, or on
     * the main thread right after the first data-saver check starts.
     */
    private var firstLoad: Boolean = true

    /**
     * Code of the stored circuit, or the built-in circuitCode string resource when no circuit is
     * stored; backgroundFetchAllowed passes it to fetchData.
     */
    private var circuitCode = ""

    /**
     * The service reference is held only between connect and disconnect; getUserLocation treats a
     * null service as no location.
     */
    private val foregroundOnlyServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as ForegroundLocationService.LocalBinder
            foregroundOnlyLocationService = binder.service
            foregroundOnlyLocationServiceBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            foregroundOnlyLocationService = null
            foregroundOnlyLocationServiceBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial_loading)

        if (intent.getBooleanExtra("changedCinema", false)) {
            forceRefresh = true
        }

        foregroundOnlyBroadcastReceiver = ForegroundLocationBroadcastReceiver()

        findViewById<ConstraintLayout>(R.id.initialHolderLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.menuTint))
        val spinnerDrawable = ContextCompat.getDrawable(this, R.drawable.ic_app_loading)
        val drawable = A1Utils().recoloredDrawable(
            spinnerDrawable,
            A1Utils().getSuggestedColor(
                ContextCompat.getColor(this, R.color.menuTint),
                ContextCompat.getColor(this, R.color.primary),
                ContextCompat.getColor(this, R.color.black)
            )
        )
        findViewById<ImageView>(R.id.spinnerImage).setImageDrawable(drawable)
        A1Utils().rotateImage(findViewById(R.id.spinnerImage))
        findViewById<ImageView>(R.id.initialLoadingImageView).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.logo))

        // Database reads run on the disk executor, and the data-saver check then continues on the
        // main thread.
        AppExecutors.getInstance().diskIO().execute {
            // A stored first-load setting means an earlier start finished loadSchedule; without it
            // this counts as a first load and forceRefresh is dropped.
            if (PatronDatabaseUtils().checkSettingExists(this@InitialLoadingActivity, A1SettingStrings().appFirstLoad)) {
                firstLoad = false
            }
            else {
                forceRefresh = false
            }

            // With no stored circuit, chosenCinema keeps whatever value it had and the circuit
            // code falls back to the string resource.
            chosenCircuit = PatronDatabaseUtils().getCircuit(this@InitialLoadingActivity)
            if (chosenCircuit != null) {
                chosenCinema = PatronDatabaseUtils().getSelectedCinema(this@InitialLoadingActivity, chosenCircuit!!)
                circuitCode = chosenCircuit!!.circuitCode
            }
            else {
                circuitCode = resources.getString(R.string.circuitCode)
            }

            AppExecutors.getInstance().mainThread().execute {
                // Both branches start the data-saver check; the first-load branch also clears
                // firstLoad right after the check is started.
                if (firstLoad) {
                    checkDataSaverSettings()
                    firstLoad = false
                }
                else {
                    checkDataSaverSettings()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Bound in onStart and unbound in onStop; BIND_AUTO_CREATE creates the service if it is
        // not already running.
        bindService(Intent(this, ForegroundLocationService::class.java), foregroundOnlyServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onResume() {
        super.onResume()
        // The action name holds a #PACKAGE# placeholder that is replaced with the package name;
        // the receiver builds its extra key the same way, so both must use the same substitution.
        // Positions sent while the activity is paused are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(foregroundOnlyBroadcastReceiver, IntentFilter(ForegroundLocationService.ACTION_FOREGROUND_ONLY_LOCATION_BROADCAST.replace("#PACKAGE#", A1Utils().getPackageName(this), false)))
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(foregroundOnlyBroadcastReceiver)
        super.onPause()
    }

    override fun onStop() {
        // The flag guards the call, because unbindService throws when the connection is not bound.
        if (foregroundOnlyLocationServiceBound) {
            unbindService(foregroundOnlyServiceConnection)
            foregroundOnlyLocationServiceBound = false
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Location updates are stopped only here, on destroy, not in onStop.
        foregroundOnlyLocationService?.unsubscribeToLocationUpdates()
        super.onDestroy()
    }

    /**
     * Data Saver status is read only on API 24 and up. Enabled and whitelisted both lead to the
     * not-allowed path, disabled and no restrictions lead to the allowed path, and older versions
     * always take the allowed path.
     */
    private fun checkDataSaverSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            A1Utils().checkDataSaverPreferences(this, object : A1Utils.DataSaverInterface {
                override fun restrictBackgroundStatusEnabled() {
                    backgroundFetchNotAllowed()
                }

                override fun restrictBackgroundStatusWhitelisted() {
                    backgroundFetchNotAllowed()
                }

                override fun restrictBackgroundStatusDisabled() {
                    backgroundFetchAllowed()
                }

                override fun noRestrictions() {
                    backgroundFetchAllowed()
                }
            })
        }
        else {
            backgroundFetchAllowed()
        }
    }

    /**
     * shouldPullData gets forceRefresh and reports status. A fetch runs when status is true,
     * firstLoad is still set or no cinema is chosen; otherwise the stored data is used, the worker
     * is queued and MainActivity opens.
     */
    private fun backgroundFetchAllowed() {
        A1Utils().shouldPullData(this@InitialLoadingActivity, object : A1Utils.PullDataInterface {
            override fun pullData(status: Boolean) {
                AppExecutors.getInstance().mainThread().execute {
                    if (firstLoad || chosenCinema == null || status) {
                        fetchData(circuitCode)
                    }
                    else {
                        addBackgroundWorker()
                        moveToPage(Intent(this@InitialLoadingActivity, MainActivity::class.java))
                    }
                }
            }
        }, forceRefresh)
    }

    /**
     * When background data is restricted, all queued WorkManager work is cancelled, which stops
     * the periodic fetch, and fetchData is called at once with the chosen cinema's circuit code,
     * or an empty string when no cinema is chosen.
     */
    private fun backgroundFetchNotAllowed() {
        WorkManager.getInstance(this).cancelAllWork()
        fetchData(chosenCinema?.circuitCode ?: "")
    }

    /**
     * fetchDataFromServer reports results by type. Only a "circuitInfo" failure shows a dialog,
     * and its button calls fetchData again with the same circuit. A "getStrings" result, whether
     * it failed or passed, reloads the strings from the database, maps them with
     * getLocalisedStringMap and runs checkCinemaStatus, so a failed string fetch carries on with
     * the stored strings. Only the passed case also replaces chosenCircuit, and results of any
     * other type do nothing here.
     */
    internal fun fetchData(circuit: String) {
        A1DataUtils().fetchDataFromServer(this@InitialLoadingActivity, "", chosenCinema, object : A1DataUtils.DataFetchLoadInterface {
            override fun dataFetchFailed(errorMessage: String, errorTitle: String, type: String) {
                AppExecutors.getInstance().mainThread().execute {
                    // A non-empty server message replaces the generic text. The dialog is skipped
                    // when the title, the button text or the message is missing from the strings
                    // map.
                    var showingError = strings["app_errorfetchingdata"]
                    if (errorMessage.isNotEmpty()) {
                        showingError = errorMessage
                    }
                    val title = strings["app_loadingdataerror"]
                    val tryAgainButton = strings["app_tryagain"]
                    if (type == "circuitInfo") {
                        if (title != null && tryAgainButton != null && showingError != null) {
                            showErrorDialog(showingError, title, object : A1DialogUtils.DialogUtilsInterface {
                                override fun dismissDialog(alertDialog: AlertDialog) {
                                    alertDialog.dismiss()
                                    fetchData(circuit)
                                }

                            }, errorTitle, tryAgainButton)
                        }
                    }
                    else if (type == "getStrings"){
                        AppExecutors.getInstance().diskIO().execute {
                            // stringsArray and strings are the inherited shared values; strings is
                            // replaced only on the main thread.
                            stringsArray = PatronDatabase(this@InitialLoadingActivity).a1StringDao().getAllStrings()
                            A1Utils().getLocalisedStringMap(this@InitialLoadingActivity, stringsArray, object : A1Utils.LocalisedMultipleStringInterface {
                                override fun foundLocalisedStrings(sharedStrings: Map<String, String>) {
                                    AppExecutors.getInstance().mainThread().execute {
                                        strings = sharedStrings
                                        checkCinemaStatus()
                                    }
                                }

                            })
                        }
                    }
                }

            }

            override fun dataFetchPassed(type: String, circuit: A1Circuit) {
                AppExecutors.getInstance().mainThread().execute {
                    if (type == "getStrings"){
                        AppExecutors.getInstance().diskIO().execute {

                            stringsArray = PatronDatabase(this@InitialLoadingActivity).a1StringDao().getAllStrings()
                            A1Utils().getLocalisedStringMap(this@InitialLoadingActivity, stringsArray, object : A1Utils.LocalisedMultipleStringInterface {
                                override fun foundLocalisedStrings(sharedStrings: Map<String, String>) {
                                    AppExecutors.getInstance().mainThread().execute {
                                        strings = sharedStrings
                                        chosenCircuit = circuit
                                        checkCinemaStatus()
                                    }
                                }

                            })
                        }
                    }
                }
            }

        })
    }

    /**
     * The observer lives as long as this activity and runs on every change to the work list for
     * the "dataFetch" tag. It enqueues a periodic request only when the observed list is null or
     * empty; otherwise it just logs the existing entries.
     */
    private fun addBackgroundWorker() {
        val workManager = WorkManager.getInstance(this)
        val workStatus = workManager.getWorkInfosByTagLiveData("dataFetch")
        workStatus.observe(this, androidx.lifecycle.Observer { workStatusList ->
            if (workStatusList == null || workStatusList.isEmpty()) {
                Log.d("DATAFETCH", "Queuing the Periodic Work")
                // Repeats every 12 hours, or every hour when the debugMode string resource equals
                // "true"; both branches use hours as the unit.
                var repeatTime = 12L
                var repeatUnit = TimeUnit.HOURS
                if (resources.getString(R.string.debugMode) == "true") {
                    repeatTime = 1L
                    repeatUnit = TimeUnit.HOURS
                }
                // From API 23 the work also waits for the device to be idle; on earlier versions
                // it only needs a network connection.
                val constraints = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresDeviceIdle(true)
                        .build()
                else
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()

                val periodicWorkRequest = PeriodicWorkRequest.Builder(DataFetchWorker::class.java, repeatTime, repeatUnit)
                    .addTag("dataFetch")
                    .setConstraints(constraints)
                    .build()
                WorkManager.getInstance(this@InitialLoadingActivity).enqueue(periodicWorkRequest)
            }
            else {
                Log.d("DATAFETCH", "Work Status Size: " + workStatusList.size)
                for (item in workStatusList) {
                    Log.d("DATAFETCH", "Work Status ID: " + item.id)
                    Log.d("DATAFETCH", "Work Status State: " + item.state)
                }
                Log.d("DATAFETCH", "Peridoic work already exists")
            }
        })
    }

    //Location Stuff

    private fun foregroundPermissionApproved(): Boolean {
        return ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestForegroundPermissions() {
        if (foregroundPermissionApproved()) {

            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_FOREGROUND_ONLY_PERMISSIONS_REQUEST_CODE)
        }
        else {
            Log.d(TAG, "Request foreground only permission")
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_FOREGROUND_ONLY_PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d(TAG, "onRequestPermissionResult")
        // Results for any code other than the one passed to requestPermissions are ignored.
        if (requestCode != REQUEST_FOREGROUND_ONLY_PERMISSIONS_REQUEST_CODE) {
            return
        }
        // With no results nothing further starts: no location lookup and no closest-cinema error
        // dialog.
        if (grantResults.isEmpty()) {
            Log.d(TAG, "User interaction was cancelled.")
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // When permission is granted, the result arrives later through the broadcast receiver;
            // if the service is not connected yet, the safe call does nothing.
            foregroundOnlyLocationService?.subscribeToLocationUpdates()
        }
        else {
            // When permission is denied, the null location leads to the error dialog, which then
            // opens CinemasActivity.
            getCinemaLocationMap(null)
        }
    }

    /**
     * Picks the start cinema from the database. With more than one cinema, a stored cinema with a
     * non-empty code loads its schedule; otherwise location lookup starts unless the
     * closest-cinema dialog was already shown. With fewer cinemas, a stored cinema with a code
     * loads its schedule, a stored cinema with an empty code or a single cinema falls back to the
     * first cinema, and an empty table restarts checkDataSaverSettings. Example: three cinemas and
     * no stored cinema lead to getUserLocation.
     */
    fun checkCinemaStatus() {
        AppExecutors.getInstance().diskIO().execute {
            // With no circuit there is no stored selection to read, so updatedCinema is null.
            val updatedCinema = if (chosenCircuit == null) null else PatronDatabaseUtils().getSelectedCinema(this, chosenCircuit!!)
            val cinemaArray = PatronDatabaseUtils().getAllCinemas(this)
            if (cinemaArray.size > 1) {
                if (updatedCinema != null){
                    if (updatedCinema.code.isEmpty()) {
                        AppExecutors.getInstance().mainThread().execute {
                            if (!alreadyShowing) {
                                getUserLocation()
                            }
                        }
                    }
                    else {
                        AppExecutors.getInstance().mainThread().execute {
                            loadSchedule(updatedCinema)
                        }
                    }
                }
                else {
                    AppExecutors.getInstance().mainThread().execute {

                        if (!alreadyShowing) {
                            getUserLocation()
                        }
                    }
                }
            }
            else {
                AppExecutors.getInstance().mainThread().execute {
                    if (updatedCinema != null){
                        if (updatedCinema.code.isEmpty()) {
                            cinemaUpdated(cinemaArray[0], true)
                        }
                        else {
                            loadSchedule(updatedCinema)
                        }
                    }
                    else if (cinemaArray.size == 1) {
                        cinemaUpdated(cinemaArray[0], true)
                    }
                    else {
                        checkDataSaverSettings()
                    }
                }
            }
        }
    }

    /**
     * On success, the first-load setting is written unless forceRefresh is set, then the periodic
     * worker is queued and MainActivity opens. On failure, a dialog shows the server message, or
     * the generic text when that message is empty.
     */
    private fun loadSchedule(cinema: A1Cinema) {
        A1DataUtils().loadSchedule(this@InitialLoadingActivity, cinema, chosenCircuit, object : A1DataUtils.ServerFetchLoadScheduleInterface {
            override fun serverLoadScheduleFailed(errorMessage: String, errorTitle: String) {
                AppExecutors.getInstance().mainThread().execute {
                    var showingError = strings["app_errorfetchingdata"]
                    if (errorMessage.isNotEmpty()) {
                        showingError = errorMessage
                    }
                    val title = strings["app_loadingdataerror"]
                    val tryAgainButton = strings["app_tryagain"]
                    if (title != null && tryAgainButton != null && showingError != null) {
                        showErrorDialog(showingError, title, object : A1DialogUtils.DialogUtilsInterface {
                            override fun dismissDialog(alertDialog: AlertDialog) {
                                alertDialog.dismiss()
                                // The dialog button calls the activity's own onResume directly.
                                onResume()
                            }

                        }, errorTitle, tryAgainButton)
                    }
                }

            }

            override fun serverLoadScheduleSuccess() {
                AppExecutors.getInstance().mainThread().execute {
                    if (!forceRefresh) {
                        PatronDatabaseUtils().addBoolSetting(this@InitialLoadingActivity, A1SettingStrings().appFirstLoad, true)
                    }
                    addBackgroundWorker()
                    moveToPage(Intent(this@InitialLoadingActivity, MainActivity::class.java))
                }
            }

        })
    }

    private fun calculateClosestCinema() {
        // The first key of the map returned by sortMapByValues is the one looked up as
        // closestCinema.
        val sortedCinemaMap = A1Utils().sortMapByValues(fCinemaMap)
        if (sortedCinemaMap.isNotEmpty()) {
            AppExecutors.getInstance().diskIO().execute {
                val updatedCinema = PatronDatabaseUtils().getCinemaByCode(sortedCinemaMap.keys.toTypedArray()[0], this)
                if (updatedCinema != null) {
                    closestCinema = updatedCinema
                    // Checked and set on the disk thread; once set, later location results update
                    // fCinemaMap but show no dialog.
                    if (!alreadyShowing) {
                        alreadyShowing = true
                        AppExecutors.getInstance().mainThread().execute {
                            // The message holds app_closestcinema1 formatted with the cinema name,
                            // a blank line, address1 and address2 joined by a comma, another blank
                            // line and then app_closestcinema2.
                            val title = strings["app_closestcinema1"]?.let { String.format(it, closestCinema.name) }.toString() + "\n\n" + String.format("%s, %s\n\n", closestCinema.address1, closestCinema.address2) + strings["app_closestcinema2"]
                            val subtitle = strings["app_yourclosestcinema"]
                            if (subtitle != null) {
                                val confirm = strings["app_ok"]
                                val cancel = strings["app_change"]
                                if (confirm != null && cancel != null) {
                                    showConfirmDialog(title, subtitle, confirm, cancel, object : A1DialogUtils.ConfirmDialogInterface {
                                        override fun onConfirmTapped(alertDialog: AlertDialog, message: EditText?) {
                                            alertDialog.dismiss()
                                            // OK keeps the proposed cinema and goes on to load its
                                            // schedule; Change opens CinemasActivity so the user
                                            // can choose by hand.
                                            cinemaUpdated(closestCinema, true)
                                        }

                                        override fun onCancelTapped(alertDialog: AlertDialog) {
                                            alertDialog.dismiss()
                                            moveToPage(Intent(this@InitialLoadingActivity, CinemasActivity::class.java))
                                        }

                                    })
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            val title = strings["app_closestcinemaerror"]
            val subtitle = strings["app_yourclosestcinema"]

            if (title != null && subtitle != null) {
                // Shows the error and then opens CinemasActivity, so the user picks a cinema by
                // hand.
                showErrorDialog(title, subtitle, object : A1DialogUtils.DialogUtilsInterface {
                    override fun dismissDialog(alertDialog: AlertDialog) {
                        alertDialog.dismiss()
                        AppExecutors.getInstance().mainThread().execute {
                            moveToPage(Intent(this@InitialLoadingActivity, CinemasActivity::class.java))
                        }

                    }

                }, "")
            }
        }
    }

    /**
     * With permission granted, result is non-null only when the service is connected and
     * subscribeToLocationUpdates returns a value; a null result goes straight to the error path.
     * Without permission, the request is sent and onRequestPermissionsResult carries on from
     * there.
     */
    private fun getUserLocation() {
        if (foregroundPermissionApproved()) {
            val result = if (foregroundOnlyLocationService == null) {
                null
            } else {
                foregroundOnlyLocationService?.subscribeToLocationUpdates()
            }
            if (result == null) {
                getCinemaLocationMap(null)
            }
        }
        else {
            requestForegroundPermissions()
        }
    }

    private fun getCinemaLocationMap(location: Location?) {
        // Cleared on the calling thread before the disk task fills it, so an earlier location's
        // distances never mix with new ones.
        fCinemaMap.clear()
        if (location != null) {
            AppExecutors.getInstance().diskIO().execute {
                val cinemaArray = PatronDatabaseUtils().getAllCinemas(this)
                for (cinema in cinemaArray) {
                    // A bare Location only carries the cinema's coordinates into distanceTo.
                    val cinemaLocation = Location("")
                    // Cinemas with an empty latitude or longitude are left out of fCinemaMap and
                    // so can never be proposed.
                    if (cinema.geoLat != "" && cinema.geoLon != "") {
                        cinemaLocation.longitude = cinema.geoLon.toDouble()
                        cinemaLocation.latitude = cinema.geoLat.toDouble()
                        fCinemaMap[cinema.code] = location.distanceTo(cinemaLocation)
                    }
                }
                calculateClosestCinema()
            }
        }
        else {
            val title = strings["app_closestcinemaerror"]
            val subtitle = strings["app_yourclosestcinema"]

            if (title != null && subtitle != null) {
                showErrorDialog(title, subtitle, object : A1DialogUtils.DialogUtilsInterface {
                    override fun dismissDialog(alertDialog: AlertDialog) {
                        alertDialog.dismiss()
                        AppExecutors.getInstance().mainThread().execute {
                            moveToPage(Intent(this@InitialLoadingActivity, CinemasActivity::class.java))
                        }
                    }

                }, "")
            }
        }
    }

    /**
     * Stores the code under the "chosenCinema" setting and updates the cinema record, then either
     * loads the schedule or runs checkCinemaStatus again. Every call shown here passes true for
     * getSchedule.
     */
    fun cinemaUpdated(selectedCinema: A1Cinema, getSchedule: Boolean) {
        AppExecutors.getInstance().diskIO().execute {
            PatronDatabaseUtils().addStringSetting(this, "chosenCinema", selectedCinema.code)
            PatronDatabaseUtils().updateCinema(selectedCinema, this)
            AppExecutors.getInstance().mainThread().execute {
                if (getSchedule) {
                    loadSchedule(selectedCinema)
                }
                else {
                    checkCinemaStatus()
                }
            }
        }
    }
    
    /**
     * Loads the shared GlobalObject strings, events, performances and cinemas from the database
     * for the chosen cinema before starting the target. The cinema is looked up again only when
     * none is chosen yet. Cinema and circuit travel as extras, so A1Cinema and A1Circuit must be
     * Serializable or Parcelable for putExtra to accept them.
     */
    internal fun moveToPage(intent: Intent) {
        AppExecutors.getInstance().diskIO().execute {
            if (chosenCinema == null) {
                chosenCinema = if (chosenCircuit == null) null else PatronDatabaseUtils().getSelectedCinema(this, chosenCircuit!!)
            }
            GlobalObject.strings = PatronDatabase(this).a1StringDao().getAllStrings()
            GlobalObject.events = PatronDatabaseUtils().getAllEvents(this, chosenCinema)
            GlobalObject.performances = PatronDatabaseUtils().getAllPerformances(this, chosenCinema)
            GlobalObject.cinemas = PatronDatabaseUtils().getAllCinemas(this)

            AppExecutors.getInstance().mainThread().execute {
                intent.putExtra("cinema",chosenCinema).putExtra("circuit", chosenCircuit)
                startActivity(intent)
            }
        }
    }

    private inner class ForegroundLocationBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra gives null, which leads getCinemaLocationMap to the closest-cinema
            // error dialog.
            val location = intent.getParcelableExtra<Location>(ForegroundLocationService.EXTRA_LOCATION.replace("#PACKAGE#", A1Utils().getPackageName(this@InitialLoadingActivity),false))
            getCinemaLocationMap(location)
        }
    }
}
