package fenvero.net.patronnew.a1utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

/**
 *  Class that handles the permissions within Android. Shows whether a permission still needs to be granted.
 */
class A1PermissionUtils {

    /**
     * Request code used when asking for the fine location permission.
     */
    val A1PERMISSIONS_REQUEST_FINE_LOCATION = 1

    /**
     *  Do we need permissions to access the external storage
     */
    fun checkNeedStoragePermissions(context: Context): Boolean {

        val writeStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)

        // Returns true if either storage permission is missing; only both granted gives false.
        return (writeStorage != PackageManager.PERMISSION_GRANTED || readStorage != PackageManager.PERMISSION_GRANTED)    // true if permission is needed, false if already granted
    }

    /**
     *  Do we need permissions to access the calendar
     */
    fun checkNeedCalendarPermissions(context: Context): Boolean {

        // Only write access is checked, so false does not show that read access is granted.
        val writeCalendar = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)

        return (writeCalendar != PackageManager.PERMISSION_GRANTED)    // true if permission is needed, false if already granted
    }

    /**
     *  Do we need permissions to access the contacts
     */
    fun checkNeedContactsPermissions(context: Context): Boolean {

        val writeContacts = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS)

        return (writeContacts != PackageManager.PERMISSION_GRANTED)    // true if permission is needed, false if already granted
    }

    /**
     *  Do we need permissions to access the location services
     */
    fun checkNeedLocationPermissions(context: Context): Boolean {

        val accessFineLocation   = ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)

        // A granted coarse location permission alone still returns true.
        return (accessFineLocation != PackageManager.PERMISSION_GRANTED)
    }

    //Singleton extension to companion object
    companion object {
        /**
         * One shared instance, created lazily on first access.
         */
        val instance: A1PermissionUtils by lazy { Holder.instance }
    }

    //Singleton
    private object Holder {
        val instance = A1PermissionUtils()
    }
}
