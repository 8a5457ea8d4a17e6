/*
 * Builds and posts Android notifications for bookings, 14-day-absence reminders and incoming
 * Firebase Cloud Messaging messages, grouped by cinema. Each create method runs on the disk I/O
 * executor and first loads either localised strings or the stored circuit and cinema. It then
 * hands them to a build method that returns a NotificationCompat builder, and posts a group
 * summary under id 1 beside the child notification. Channel ids and group keys are both derived
 * from the cinema name, so on Android O and later createNotificationChannel must already have run
 * with that same name. Images are fetched synchronously over HTTP inside the build step, so builds
 * must stay off the main thread.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1objects.A1Booking
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.activities.MainActivity
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * Holds no state: every call makes its own builders, helpers and intents, so instances are
 * interchangeable.
 */
class NotificationUtils {

    fun createNotificationChannel(context: Context, importance: Int, showBadge: Boolean, name: String, description: String) {
        // The id is the package name, a dash and the channel name, e.g. name "Screen One" gives
        // "<package>-Screen One". The build methods form the same string from the cinema name,
        // which is how their notifications find this channel.
        val channelId = "${context.packageName}-$name"
        // Channels only exist from API 26, so on older devices this method does nothing and
        // builders simply ignore their channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, name, importance)
            notificationChannel.description = description
            notificationChannel.setShowBadge(showBadge)

            // Register the channel with the system
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    fun createNotificationForBooking(context: Context, cinema: A1Cinema?, performance: A1Performance?, event: A1Event?, booking: A1Booking?) {
        val appExecutors = AppExecutors.getInstance()
        val a1utils = A1Utils()
        // The string lookup and the image download in the build step both block, so the whole
        // sequence runs on the disk I/O executor.
        appExecutors.diskIO().execute {
            a1utils.getLocalisedStrings(context, arrayListOf("app_notificationbookingmarketing", "app_notificationbookingnonmarketing"), object: A1Utils.LocalisedMultipleStringInterface {
                override fun foundLocalisedStrings(foundStrings: Map<String, String>) {
                    val groupNotification = buildGroupNotification(context, cinema)
                    val bookingNotification = buildNotificationForBooking(context, cinema, performance, event, booking, foundStrings)
                    // The summary is posted only together with a child, so a missing booking text
                    // leaves no empty group behind.
                    if (bookingNotification != null) {
                        val managerCompat = NotificationManagerCompat.from(context)
                        managerCompat.notify(1, groupNotification.build())
                        // The order id is the notification id, so a second notification for the
                        // same order replaces the first; without an order id every booking shares
                        // id 0.
                        managerCompat.notify(booking?.orderID?.toInt() ?: 0, bookingNotification.build())
                    }

                }
            })
        }
    }

    fun createNotificationForReminder(context: Context, cinema: A1Cinema?) {
        val appExecutors = AppExecutors.getInstance()
        val a1utils = A1Utils()
        appExecutors.diskIO().execute {
            a1utils.getLocalisedStrings(context, arrayListOf("app_notificationabsent14daymarketing", "app_notificationabsent14daynonmarketing"), object: A1Utils.LocalisedMultipleStringInterface {
                override fun foundLocalisedStrings(foundStrings: Map<String, String>) {
                    val groupNotification = buildGroupNotification(context, cinema)
                    // A null cinema skips building entirely, so nothing is posted.
                    val reminderNotification = cinema?.let { buildNotificationForReminder(context, it, foundStrings) }
                    if(reminderNotification != null) {
                        val managerCompat = NotificationManagerCompat.from(context)
                        managerCompat.notify(1, groupNotification.build())
                        // The fixed id -1 means each new reminder replaces the previous one rather
                        // than stacking.
                        managerCompat.notify(-1, reminderNotification.build())
                    }

                }
            })
        }
    }

    fun createRemoteNotification(notification: RemoteMessage, context: Context) {
        val appExecutors = AppExecutors.getInstance()
        appExecutors.diskIO().execute {
            val selectedCircuit = PatronDatabaseUtils().getCircuit(context)
            var selectedCinema: A1Cinema? = null
            if(selectedCircuit != null) {
                selectedCinema = PatronDatabaseUtils().getSelectedCinema(context, selectedCircuit)
                val groupNotification = buildGroupNotification(context, selectedCinema)
                // When no cinema is stored for the circuit the child is null, yet the summary
                // below is still posted.
                val remoteNotification = if(selectedCinema != null) buildNotificationForRemote(context, selectedCinema, notification) else null
                val managerCompat = NotificationManagerCompat.from(context)
                managerCompat.notify(1, groupNotification.build())
                // The upper 64 bits of a random UUID, truncated to Int, give each remote message
                // its own id so messages stack instead of replacing each other.
                remoteNotification?.build()?.let { managerCompat.notify(UUID.randomUUID().mostSignificantBits.toInt(), it) }
            } else {
                val groupNotification = buildGroupNotification(context, selectedCinema)
                val remoteNotification = if(selectedCinema != null) buildNotificationForRemote(context, selectedCinema, notification) else null
                val managerCompat = NotificationManagerCompat.from(context)
                managerCompat.notify(1, groupNotification.build())
                remoteNotification?.build()?.let { managerCompat.notify(UUID.randomUUID().mostSignificantBits.toInt(), it) }
            }
        }
    }

    internal fun buildGroupNotification(context: Context, cinema: A1Cinema?): NotificationCompat.Builder {
        // A null cinema renders as "null" in the template, giving "<package>-null" as the channel
        // id.
        val channelID = "${context.packageName}-${cinema?.name}"
        val notification = NotificationCompat.Builder(context, channelID)
        notification.setSmallIcon(R.drawable.logo)
        notification.setContentTitle(cinema?.name)
        notification.setContentText(cinema?.name)
        notification.setStyle(NotificationCompat.BigTextStyle().bigText(cinema?.name))
        notification.setAutoCancel(true)
        // Marks this as the summary of the group keyed by the cinema name. Children set the same
        // key through setGroup, so the system bundles them beneath it.
        notification.setGroupSummary(true)
        notification.setGroup(cinema?.name)
        return notification
    }

    internal fun buildNotificationForBooking(context: Context, cinema: A1Cinema?, performance: A1Performance?, event: A1Event?, booking: A1Booking?, strings: Map<String, String>): NotificationCompat.Builder? {
        // Returns null when neither booking text is usable, and callers treat that as "post
        // nothing".
        val notificationText: String = getBookingNotification(strings) ?: return null

        val channelID = "${context.packageName}-${cinema?.name}"
        val notification = NotificationCompat.Builder(context, channelID)
        notification.setContentTitle(cinema?.name)
        notification.setSmallIcon(R.drawable.logo)
        notification.setAutoCancel(true)
        notification.setContentText(replaceNotificationContent(notificationText, booking, cinema, event, performance))
        notification.setStyle(NotificationCompat.BigTextStyle().bigText(replaceNotificationContent(notificationText, booking, cinema, event, performance)))
        notification.setGroup(cinema?.name)
        // A null image URL becomes "", which URL rejects; loadBitmapFromURL swallows that and
        // returns null, so the large icon is just left out.
        val bitmap = loadBitmapFromURL(event?.imageURL ?: "")
        if(bitmap != null) {
            notification.setLargeIcon(bitmap)
        }

        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // MainActivity reads this extra to open the booking; a null bookingAudit puts a null
        // extra.
        intent.putExtra("BOOKINGID", booking?.bookingAudit)

        // PendingIntents are matched on request code and intent, ignoring extras. Using the order
        // id as request code keeps each booking's BOOKINGID extra from being overwritten by
        // another's. FLAG_IMMUTABLE is only passed from API 23.
        val pendingIntent = PendingIntent.getActivity(context, (booking?.orderID?.toInt() ?: 0), intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        notification.setContentIntent(pendingIntent)
        return notification
    }

     internal fun buildNotificationForReminder(context: Context, cinema: A1Cinema, strings: Map<String, String>): NotificationCompat.Builder? {
        // Unlike the booking text, this is used verbatim with no placeholder replacement.
        val notificationText = getReminderNotification(strings) ?: return null

        val channelID = "${context.packageName}-${cinema.name}"
        val notification = NotificationCompat.Builder(context, channelID)
        notification.setContentTitle(cinema.name)
        notification.setSmallIcon(R.drawable.logo)
        notification.setAutoCancel(true)
        notification.setContentText(notificationText)
        notification.setStyle(NotificationCompat.BigTextStyle().bigText(notificationText))
        notification.setGroup(cinema.name)
        return notification
    }

    private fun buildNotificationForRemote(context: Context, cinema: A1Cinema, notification: RemoteMessage): NotificationCompat.Builder {
        val channelID = "${context.packageName}-${cinema.name}"
        val notificationBuilder = NotificationCompat.Builder(context, channelID)

        // Only an empty title falls back to the cinema name; a null title is not equal to "" and
        // is passed through as null.
        if(notification.notification?.title != "") {
            notificationBuilder.setContentTitle(notification.notification?.title)
        } else {
            notificationBuilder.setContentTitle(cinema.name)
        }

        // The image URL comes from the message's data payload, not its notification payload.
        if(notification.data.containsKey("imageUrl")) {
            val bitmap = loadBitmapFromURL(notification.data["imageUrl"].toString())
            if (bitmap != null) {
                notificationBuilder.setLargeIcon(bitmap)
            }
        }

        notificationBuilder.setSmallIcon(R.drawable.logo)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentText(notification.notification?.body)
        notificationBuilder.setGroup(cinema.name)

        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // Every remote notification shares request code 0 and carries no extras, so they all
        // resolve to the same launch intent.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        notificationBuilder.setContentIntent(pendingIntent)
        return notificationBuilder
    }

    private fun loadBitmapFromURL(imageURL: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val url = URL(imageURL)
            // Wraps the connection with Firebase Performance monitoring before casting; a non-HTTP
            // URL makes the cast throw, which is caught below.
            val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            bitmap = BitmapFactory.decodeStream(input)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    private fun getBookingNotification(strings: Map<String, String>): String? {

        // An empty map, for instance when no strings were found, yields no text.
        if (strings.size == 0) {
            return null
        }
        if(strings["app_notificationbookingmarketing"] == "" && strings["app_notificationbookingnonmarketing"] == "") {
            return null
        }
        // The marketing text wins whenever it is non-empty. Example: marketing "" and
        // non-marketing "Thanks" gives "Thanks"; marketing "Offer" with any non-marketing gives
        // "Offer".
        if (strings["app_notificationbookingmarketing"] != "") {
            return strings["app_notificationbookingmarketing"]
        }
        return if (strings["app_notificationbookingnonmarketing"] != "") {
            strings["app_notificationbookingnonmarketing"]
        } else null

    }

    private fun getReminderNotification(strings: Map<String, String>): String? {

        // Same precedence as getBookingNotification, applied to the absence-reminder keys.
        if (strings.size == 0) {
            return null
        }
        if(strings["app_notificationabsent14daymarketing"] == "" && strings["app_notificationabsent14daynonmarketing"] == "") {
            return null
        }
        if (strings["app_notificationabsent14daymarketing"] != "") {
            return strings["app_notificationabsent14daymarketing"]
        }
        return if (strings["app_notificationabsent14daynonmarketing"] != "") {
            strings["app_notificationabsent14daynonmarketing"]
        } else null
    }

    private fun replaceNotificationContent(text: String, booking: A1Booking?, cinema: A1Cinema?, event: A1Event?, performance: A1Performance?): String {
        return text.replace("@@BOOKINGID", (booking?.bookingAudit).toString())
                .replace("@@BOOKINGNAME", (event?.title).toString())
                .replace("@@BOOKINGTIME", (performance?.time).toString())
                .replace("@@SITENAME", (cinema?.name).toString())
    }

}
