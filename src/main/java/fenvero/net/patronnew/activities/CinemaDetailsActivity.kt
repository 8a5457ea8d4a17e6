/*
 * Shows one cinema's details and, once the user's location is known, a map and a directions
 * button. onCreate looks up the cinema on a disk executor using the "cinemaCode" intent extra,
 * then returns to the main thread to colour the screen, fill the address, phone and website, and
 * wire the call and visit buttons. Binding the location service in onStart leads to
 * getUserLocation, which either asks for fine-location permission or subscribes to updates.
 * Locations arrive as local broadcasts, received only between onResume and onPause, and go to
 * updateDirectionsButton; a non-null location reveals the map, whose callback marks the cinema.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.ForegroundLocationService
import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1Button
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.Manifest
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Passed by both requestPermissions calls and matched in onRequestPermissionsResult to pick out
 * this activity's location request.
 */
private const val REQUEST_FOREGROUND_ONLY_PERMISSIONS_REQUEST_CODE = 34
private const val TAG = "CinemaDetailsActivity"

/**
 * Implements OnMapReadyCallback so the activity itself can be passed to getMapAsync and receive
 * onMapReady.
 */
class CinemaDetailsActivity : A1Activity(), OnMapReadyCallback {

    /**
     * Filled on the disk executor in onCreate. It stays null if the extra is missing or the lookup
     * returns nothing. The button listeners, the directions URL and onMapReady read it later.
     */
    private var cinema : A1Cinema? = null
    /**
     * lateinit: created in onCreate, before onResume registers it and onPause unregisters it.
     */
    private lateinit var foregroundOnlyBroadcastReceiver: ForegroundLocationBroadcastReceiver
    private var foregroundOnlyLocationService: ForegroundLocationService? = null
    /**
     * Set only by the connection callbacks, so onStop unbinds only after a connection was actually
     * made.
     */
    private var foregroundOnlyLocationServiceBound = false
    private var googleMap: GoogleMap? = null

    // Monitors connection to the while-in-use service.
    private val foregroundOnlyServiceConnection = object : ServiceConnection {

        // Assumes the binder is the service's LocalBinder. Once the reference is stored,
        // getUserLocation either subscribes or asks for permission.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as ForegroundLocationService.LocalBinder
            foregroundOnlyLocationService = binder.service
            foregroundOnlyLocationServiceBound = true
            getUserLocation()
        }

        // With the service gone, getUserLocation hides the directions and map if permission is
        // granted, or asks for permission again.
        override fun onServiceDisconnected(name: ComponentName) {
            foregroundOnlyLocationService = null
            foregroundOnlyLocationServiceBound = false
            getUserLocation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cinemadetails)
        foregroundOnlyBroadcastReceiver = ForegroundLocationBroadcastReceiver()
        // The database lookup runs off the main thread. All view work is posted back to the main
        // thread, so it only starts after the cinema has been loaded.
        AppExecutors.getInstance().diskIO().execute({
            cinema = intent?.getStringExtra("cinemaCode")?.let {
                PatronDatabaseUtils().getCinemaByCode(it,this) }
            AppExecutors.getInstance().mainThread().execute({

                cinema?.name?.let { loadToolBar(it,null)}

                // The page colour comes from primary and the two background colours. It then feeds
                // the next call, so the card and hidden view colour depends on the page colour.
                val backgroundColor = A1Utils().getSuggestedColor(ContextCompat.getColor(this,R.color.primary),
                    ContextCompat.getColor(this, R.color.backgroundOne),
                    ContextCompat.getColor(this, R.color.backgroundTwo))

                val buttonColor = A1Utils().getSuggestedColor(backgroundColor,
                    ContextCompat.getColor(this, R.color.backgroundOne),
                    ContextCompat.getColor(this, R.color.backgroundTwo))

                findViewById<ConstraintLayout>(R.id.cinemaDetailLayout).setBackgroundColor(backgroundColor)
                findViewById<ConstraintLayout>(R.id.hiddenView).setBackgroundColor(buttonColor)

                // Load card
                A1Utils().setupCardBackground(this, findViewById<CardView>(R.id.detailCard),
                    buttonColor, chosenCircuit)

                // Configure buttons
                A1Utils().drawFillButton(this,findViewById<A1Button>(R.id.directionsButton),true, chosenCircuit)
                A1Utils().drawFillButton(this,findViewById<A1Button>(R.id.phoneButton),true, chosenCircuit)
                A1Utils().drawFillButton(this,findViewById<A1Button>(R.id.websiteButton),true, chosenCircuit)

                // Set the button text
                findViewById<A1Button>(R.id.directionsButton).text = strings["app_directions"]
                findViewById<A1Button>(R.id.phoneButton).text = strings["app_call"]
                findViewById<A1Button>(R.id.websiteButton).text = strings["app_visit"]

                // Set the header text

                findViewById<A1StandardTextView>(R.id.addressHeader).text = strings["app_address"]
                findViewById<A1StandardTextView>(R.id.phoneHeader).text = strings["app_telephone"]
                findViewById<A1StandardTextView>(R.id.websiteHeader).text = strings["app_website"]

                // All six text views get the same colour: getSuggestedColor given the card colour,
                // with black and white as the candidates.
                findViewById<A1StandardTextView>(R.id.addressHeader).setTextColor(
                    A1Utils().getSuggestedColor(buttonColor, ContextCompat.getColor(this,R.color.black),
                        ContextCompat.getColor(this,R.color.white)))

                findViewById<A1StandardTextView>(R.id.addressText).setTextColor(
                    A1Utils().getSuggestedColor(buttonColor, ContextCompat.getColor(this,R.color.black),
                        ContextCompat.getColor(this,R.color.white)))

                findViewById<A1StandardTextView>(R.id.phoneHeader).setTextColor(
                    A1Utils().getSuggestedColor(buttonColor, ContextCompat.getColor(this,R.color.black),
                        ContextCompat.getColor(this,R.color.white)))

                findViewById<A1StandardTextView>(R.id.phoneText).setTextColor(
                    A1Utils().getSuggestedColor(buttonColor, ContextCompat.getColor(this,R.color.black),
                        ContextCompat.getColor(this,R.color.white)))

                findViewById<A1StandardTextView>(R.id.websiteHeader).setTextColor(
                    A1Utils().getSuggestedColor(buttonColor, ContextCompat.getColor(this,R.color.black),
                        ContextCompat.getColor(this,R.color.white)))

                findViewById<A1StandardTextView>(R.id.websiteText).setTextColor(
                    A1Utils().getSuggestedColor(buttonColor, ContextCompat.getColor(this,R.color.black),
                        ContextCompat.getColor(this,R.color.white)))

                // Do all required buttons and UI aspects
                if (cinema?.address1?.isNotEmpty()!! && cinema?.address2?.isNotEmpty()!!){
                    // Runs only when both address parts are non-empty; otherwise the layout's text
                    // stays. For example, address1 "A" and address2 "B, C" format to "A, B, C",
                    // which becomes "A\n B\n C". trim strips only the outer ends, so the spaces
                    // after each break remain.
                    findViewById<A1StandardTextView>(R.id.addressText).text =
                        String.format("%s, %s", cinema?.address1,  cinema?.address2).replace(",","\n").trim()
                }

                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call. Without a number the button goes INVISIBLE, so it still keeps its space in
                // the layout.
                if (cinema?.telephone?.isNotEmpty()!!) {
                    findViewById<A1StandardTextView>(R.id.phoneText).text = cinema?.telephone
                    findViewById<A1Button>(R.id.phoneButton).setOnClickListener {
                        startActivity(
                            Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",cinema?.telephone,null))) }

                } else {findViewById<A1Button>(R.id.phoneButton).visibility = View.INVISIBLE}

                // The listener reads webSite at click time and opens it through the inherited
                // launchInternalBrowser.
                if (cinema?.webSite?.isNotEmpty()!!) {
                    findViewById<A1StandardTextView>(R.id.websiteText).text = cinema?.webSite
                    findViewById<A1Button>(R.id.websiteButton).setOnClickListener {
                        cinema?.webSite?.let { it1 ->
                            launchInternalBrowser(
                                it1
                            )
                        } }

                } else {findViewById<A1Button>(R.id.websiteButton).visibility = View.INVISIBLE}

                // Posted to run 50 ms later instead of inline, after the text and visibility
                // changes above have been applied.
                Handler().postDelayed( {A1Utils().adjustScrollViewHeight(findViewById<ConstraintLayout>(R.id.mapViewHolder),
                    findViewById<LinearLayout>(R.id.scrollerLayout)) }, 50L)

            })


        })
    }


    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The connection callbacks above
     * drive the location flow, and onStop undoes this bind.
     */
    override fun onStart() {
        super.onStart()

        val serviceIntent = Intent(this, ForegroundLocationService::class.java)
        bindService(serviceIntent, foregroundOnlyServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onResume() {
        super.onResume()
        // The action is the service's template with the package name substituted; it must equal
        // the action the service broadcasts. Being registered only while resumed, broadcasts sent
        // while paused are missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            foregroundOnlyBroadcastReceiver,
            IntentFilter(
                ForegroundLocationService.ACTION_FOREGROUND_ONLY_LOCATION_BROADCAST.replace("#PACKAGE#",
                A1Utils().getPackageName(this))
            )
        )
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(foregroundOnlyBroadcastReceiver)
        super.onPause()
    }

    /**
     * Unbinding is not followed by onServiceDisconnected, so the service reference stays set for
     * onDestroy.
     */
    override fun onStop() {
        if (foregroundOnlyLocationServiceBound) {
            unbindService(foregroundOnlyServiceConnection)
            foregroundOnlyLocationServiceBound = false
        }
        super.onStop()
    }

    /**
     * Uses the reference kept after unbinding to stop the location updates started by
     * subscribeToLocationUpdates.
     */
    override fun onDestroy() {
        foregroundOnlyLocationService?.unsubscribeToLocationUpdates()
        super.onDestroy()
    }

    /**
     * Checks fine location only; coarse-only grants count as not approved.
     */
    private fun foregroundPermissionApproved(): Boolean =
        PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * There are three outcomes. Without permission it asks for it. With permission and no service
     * it hides the directions. With both it subscribes, and results arrive through the broadcast
     * receiver.
     */
    private fun getUserLocation(){
        if (foregroundPermissionApproved()) {
            if (foregroundOnlyLocationService == null){
                updateDirectionsButton(null)
            } else {
                foregroundOnlyLocationService?.subscribeToLocationUpdates()}
        }

        else { requestForegroundPermissions() }
    }

    /**
     * Both branches request ACCESS_FINE_LOCATION with the shared code, and the answer comes back
     * in onRequestPermissionsResult. The debug line is written only when permission is not yet
     * held.
     */
    private fun requestForegroundPermissions() {

        if (foregroundPermissionApproved()) { ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            REQUEST_FOREGROUND_ONLY_PERMISSIONS_REQUEST_CODE) }

        else { Log.d(TAG, "Request foreground only permission")
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_FOREGROUND_ONLY_PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d(TAG, "onRequestPermissionResult")

        when (requestCode) {
            // An empty result means the request was interrupted, and nothing changes. A grant
            // subscribes, which does nothing while the service is unbound. A denial hides the map
            // and directions.
            REQUEST_FOREGROUND_ONLY_PERMISSIONS_REQUEST_CODE -> when {
                grantResults.isEmpty() ->  Log.d(TAG, "User interaction was cancelled.")
                grantResults[0] == PackageManager.PERMISSION_GRANTED -> foregroundOnlyLocationService?.subscribeToLocationUpdates()
                else -> { updateDirectionsButton(null) }
            }
        }
    }

    /**
     * A non-null location shows the map holder and the button, and asks for the map, which ends in
     * onMapReady. It also replaces the click listener, so directions always start from the latest
     * location received. Null hides both: the holder is GONE and the button INVISIBLE.
     */
    private fun updateDirectionsButton(location: Location?){
        if (location != null) {
            findViewById<ConstraintLayout>(R.id.fragmentHolder).visibility = View.VISIBLE
            findViewById<A1Button>(R.id.directionsButton).visibility = View.VISIBLE
            val mapFragment: Fragment? = supportFragmentManager.findFragmentById(R.id.map)
            (mapFragment as? SupportMapFragment)?.getMapAsync(this)
            findViewById<A1Button>(R.id.directionsButton).setOnClickListener {
                // The URL is built from the user's position and the cinema's coordinates. For
                // example, location 51.5, -0.1 and cinema "51.6", "-0.2" give
                // saddr=51.5,-0.1&daddr=51.6,-0.2.
                val urlDirections = "http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s".format(
                    location.latitude.toString(), location.longitude.toString(),
                    cinema?.geoLat, cinema?.geoLon)
                val gmmIntentUri = Uri.parse(urlDirections)
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                // Limits the view intent to the package named here instead of letting the system
                // choose a handler.
                mapIntent.setPackage("com.google.android.apps.maps")
                startActivity(mapIntent) }
        }
        else {
            findViewById<ConstraintLayout>(R.id.fragmentHolder).visibility = View.GONE
            findViewById<A1Button>(R.id.directionsButton).visibility = View.INVISIBLE
        }
    }

    override fun onMapReady(map: GoogleMap) {

        googleMap = map
        // A LatLng is built only when both coordinates are present. Otherwise no marker is added
        // and the camera is not moved.
        val location: LatLng? = cinema?.geoLat?.toDouble()?.let { lat ->
            cinema?.geoLon?.toDouble()?.let { lon -> LatLng(lat, lon) } }

        val marker: MarkerOptions? = location?.let { MarkerOptions().position(it).title(cinema?.name) }
        if (marker != null) { googleMap?.addMarker(marker) }
        // Centres the map on the cinema at zoom level 13.
        location?.let { googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(it,13F)) }
    }

    /**
     * Declared inner so onReceive can call the activity's updateDirectionsButton.
     */
    private inner class ForegroundLocationBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // The extra key gets the same package substitution as the action. A missing extra
            // yields null, which hides the directions and map.
            val location = intent.getParcelableExtra<Location>(ForegroundLocationService.EXTRA_LOCATION.replace("#PACKAGE#",
                A1Utils().getPackageName(this@CinemaDetailsActivity)))
            updateDirectionsButton(location)
        }
    }
}
