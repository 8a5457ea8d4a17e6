/*
 * Listens to the location providers that are enabled when asked and relays each fix to receivers
 * inside the app. A client binds, reaches the service through LocalBinder, and calls
 * subscribeToLocationUpdates. Each fix then arrives in onLocationChanged on the main looper, which
 * wraps it in a local broadcast. Updates stop on unsubscribeToLocationUpdates or when the service
 * is destroyed.
 */
package fenvero.net.patronnew

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Looper

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Bound while an activity is in use. Each fix is broadcast locally under the action and extra
 * names below, with "#PACKAGE#" replaced by the package name as the receivers do.
 */
class ForegroundLocationService : Service(), LocationListener {

    private val localBinder = LocalBinder()

    /**
     * Hands bound clients this service instance directly, so they can call its public methods.
     */
    inner class LocalBinder : Binder() {
        val service: ForegroundLocationService
            get() = this@ForegroundLocationService
    }

    override fun onBind(intent: Intent): IBinder = localBinder

    override fun onDestroy() {
        // One removeUpdates call drops this listener's requests on every provider at once.
        unsubscribeToLocationUpdates()
        super.onDestroy()
    }

    /**
     * The callers check ACCESS_FINE_LOCATION first.
     */
    fun subscribeToLocationUpdates() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only providers enabled at this moment get a request, and onProviderEnabled does nothing.
        for (provider in locationManager.getProviders(true)) {
            // A minimum time of one minute between updates and a zero distance filter, with
            // callbacks delivered on the main thread.
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0f, this, Looper.getMainLooper())
        }
    }

    fun unsubscribeToLocationUpdates() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        // For a package p the action becomes p.action.FOREGROUND_ONLY_LOCATION_BROADCAST.
        val intent = Intent(ACTION_FOREGROUND_ONLY_LOCATION_BROADCAST.replace("#PACKAGE#", packageName))
        intent.putExtra(EXTRA_LOCATION.replace("#PACKAGE#", packageName), location)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    @Deprecated("Called only below API 29")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    companion object {
        const val ACTION_FOREGROUND_ONLY_LOCATION_BROADCAST = "#PACKAGE#.action.FOREGROUND_ONLY_LOCATION_BROADCAST"
        const val EXTRA_LOCATION = "#PACKAGE#.extra.LOCATION"
        private const val UPDATE_INTERVAL = 60000L
    }
}
