/*
 * Receives the alarms that AlarmUtils schedules and turns them into notifications. All work,
 * including the database reads, runs on the disk IO executor and not on the broadcast thread. A
 * "bookingNotification" intent carries BOOKINGID, and every stored booking whose bookingAudit
 * matches it gets a notification built from its cinema, order, performance and event. Either
 * reminder action builds a reminder notification for the circuit's selected cinema, or passes null
 * when no circuit is stored.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AlarmReceiverUtils : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        AppExecutors.getInstance().diskIO().execute {

            if (context != null && intent != null) {

                if (intent.action == "bookingNotification") {
                    if (intent.extras != null) {
                        val bookingID = intent.extras?.getString("BOOKINGID")

                        // Scans all stored bookings, so createNotificationForBooking runs once for
                        // each booking that matches.
                        for (booking in PatronDatabaseUtils().getAllBookings(context)) {
                            if (booking.bookingAudit == bookingID) {
                                val cinema = PatronDatabaseUtils().getCinemaByCode(booking.cinemaCode, context)
                                // Both lookups are non-null asserted, so an order or performance
                                // missing from the database throws here on the executor thread.
                                val order = PatronDatabaseUtils().getOrderByID(context, booking.orderID)!!
                                val performance = PatronDatabaseUtils().getPerformance(context, order.performanceID)!!
                                val event = PatronDatabaseUtils().getEventByCode(context, performance.parentEventID)
                                NotificationUtils().createNotificationForBooking(context, cinema, performance, event, booking)
                            }
                        }
                    }
                } else if (intent.action == "reminder" || intent.action == "reminderNotification") {

                    val selectedCircuit = PatronDatabaseUtils().getCircuit(context)
                    var selectedCinema: A1Cinema? = null

                    if (selectedCircuit != null) {
                        selectedCinema = PatronDatabaseUtils().getSelectedCinema(context, selectedCircuit)
                    }

                    NotificationUtils().createNotificationForReminder(context, selectedCinema)

                }

            }

        }

    }
}
