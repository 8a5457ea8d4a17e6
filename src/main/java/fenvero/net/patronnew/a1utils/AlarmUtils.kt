package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.a1objects.A1Booking
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1Performance

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import java.util.Calendar
import java.util.Locale

class AlarmUtils {
    /**
     * Creates the pending intent for the notification alarm
     *
     * @param context Context of calling class
     * @param booking The currently active booking
     *
     * @return PendingIntent The pending intent for the notification
     */
    private fun createPendingIntent(context: Context, booking: A1Booking, performance: A1Performance, event: A1Event) : PendingIntent {
        val intent = Intent(context.applicationContext, AlarmReceiverUtils::class.java)
        intent.action = "bookingNotification"
        // The type differs per booking, so the intents are not equal under Intent.filterEquals.
        // Every booking uses request code 0, so with an equal intent FLAG_CANCEL_CURRENT would
        // cancel the previous booking's alarm.
        intent.type = "${performance.date}-${event.title}-${booking.bookingAudit}"
        intent.putExtra("BOOKINGID", booking.bookingAudit)
        // From API 31 a PendingIntent must declare its mutability.
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT
        }

        return PendingIntent.getBroadcast(context, 0, intent, pendingIntentFlags)

    }

    /**
     * Sets an alarm for the notification for the event to be fired an hour before the start of the performance
     *
     * @param context Context of calling class
     * @param booking The active booking
     */
    fun scheduleAlarm(context: Context, performance: A1Performance, booking: A1Booking, event: A1Event, order: A1Order) {

        // Expects "HH:mm". The hour minus one is set on a lenient Calendar, so "00:30" resolves to
        // 23:30 on the previous day.
        val performanceTime = performance.time.split(":")

        // An unparseable date falls back to the current date, so the alarm uses today's day.
        val performanceDate = A1StringUtils().strToDate(performance.date, false)
        // The date is reformatted to dd/MM/yyyy and split into parts. Calendar.MONTH is
        // zero-based, hence the -1 below.
        val performanceTargetDate = A1DateUtils().dateToStr(performanceDate, false, "dd/MM/yyyy").split("/")

        val cal = Calendar.getInstance(Locale.getDefault())
        cal.apply {

            cal.set(Calendar.HOUR_OF_DAY, performanceTime[0].toInt() - 1)
            cal.set(Calendar.MINUTE, performanceTime[1].toInt())

            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)

            cal.set(Calendar.MONTH, performanceTargetDate[1].toInt() - 1)
            cal.set(Calendar.DAY_OF_MONTH, performanceTargetDate[0].toInt())
            cal.set(Calendar.YEAR, performanceTargetDate[2].toInt())

        }

        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // RTC_WAKEUP wakes the device. From API 19, set() is inexact and may be delayed. A time
        // already past fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.timeInMillis, createPendingIntent(context, booking, performance, event))

    }

    /**
     *
     * Sets an alarm for the reminder notification to be fired two weeks from now
     *
     * @param context Context of calling class
     *
     */
    fun scheduleReminderAlarm(context: Context) {

        val cal = Calendar.getInstance(Locale.getDefault())
        cal.apply {

            // Fourteen days from now, at the current time of day.
            cal.add(Calendar.DATE, 14)

        }

        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.timeInMillis, createReminderPendingIntent(context))

    }

    /**
     * Creates the pending intent for the notification alarm
     *
     * @param context Context of calling class
     *
     * @return PendingIntent The reminder pending intent for the notification
     */
    private fun createReminderPendingIntent(context: Context) : PendingIntent {
        val intent = Intent(context.applicationContext, AlarmReceiverUtils::class.java)
        intent.action = "reminderNotification"
        // Action, type and request code are fixed, so each call replaces the previously scheduled
        // reminder.
        intent.type = "reminder"
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT
        }
        return PendingIntent.getBroadcast(context, 0, intent, pendingIntentFlags)

    }

}
