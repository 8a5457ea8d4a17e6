/*
 * Converts between dates and the app's date and time strings, using a new SimpleDateFormat in the
 * default locale on each call. The format constants name compact patterns. dateIsGreaterThanNow
 * and the full-date helpers first parse with A1StringUtils, then rebuild or reformat the parsed
 * date.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.a1objects.A1Performance

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class A1DateUtils   {
    /**
     * STANDARDDATEFORMAT and DATEFORMAT hold the same pattern. dateToStr falls back to DATEFORMAT,
     * while the full-date helpers parse with STANDARDDATEFORMAT.
     */
    val STANDARDDATEFORMAT = "ddMMyyyy"
    val REVERSEDATEFORMAT = "yyyyMMdd"
    val DATETIMEFORMAT = "yyyyMMddHHmmss"
    val DATEFORMAT = "ddMMyyyy"
    val LEGACYDATE = "E d MMM yyyy @ HH:mm"

    /**
     * An empty format picks the pattern by hasTime: true gives yyyyMMddHHmmss, false gives
     * ddMMyyyy.
     */
    fun dateToStr(date: Date, hasTime: Boolean, format: String = "") : String {
        val defaultFormat = if (hasTime) DATETIMEFORMAT else DATEFORMAT
        var usedFormat = if (format == "") defaultFormat else format
        return SimpleDateFormat(usedFormat, Locale.getDefault()).format(date)
    }

    fun dateToTimeStr(date : Date) : String {
        val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        return formatter.format(date.time)
    }

    fun timeToStr(date: Date) : String {
        val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        return formatter.format(date)
    }

    /**
     * Returns true when the performance's date and HH:mm time are now or later. The parsed date is
     * reformatted as yyyy/MM/dd and split so its parts can be set on a Calendar.
     */
    fun dateIsGreaterThanNow(performance : A1Performance): Boolean {
        val dateUtils = A1DateUtils()
        val date = A1StringUtils().strToDate(performance.date, false)
        val dateStr = dateUtils.dateToStr(date, false, "yyyy/MM/dd")
        val dateElements = dateStr.split("/")
        val timeElements = performance.time.split(":")

        //Get set date
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.time = Date()
        val curDate = calendar.time
        // Calendar months are zero-based, so month "03" becomes 2. Seconds are set to 0, but
        // milliseconds keep the current time's value.
        calendar.set(dateElements[0].toInt(), dateElements[1].toInt() - 1,
              dateElements[2].toInt(), timeElements[0].toInt(),
              timeElements[1].toInt(), 0)
        val setDate = calendar.time
        return (curDate.compareTo(setDate) <= 0)
    }

    fun fullDate(date : String) : String {
        val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
        val actualDate = A1StringUtils().strToDate(date, A1DateUtils().STANDARDDATEFORMAT)
        return dateFormat.format(actualDate)
    }

    /**
     * Gives the current time as yyyy-MM-dd HH:mm:ss; A1DataUtils stores this as the strings
     * timestamp.
     */
    fun sqlTimestamp() : String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val actualDate = Date()
        return dateFormat.format(actualDate)
    }

    fun fullDateIncDay(date : String) : String {
        val dateFormat = SimpleDateFormat("EE dd MMM yyyy", Locale.getDefault())
        val actualDate = A1StringUtils().strToDate(date, A1DateUtils().STANDARDDATEFORMAT)
        return dateFormat.format(actualDate)
    }

    /**
     * The hour stays in 24-hour form beside the AM/PM marker, so "14:05" gives "14:05 PM" in an
     * English locale.
     */
    fun getAmOrPm(time: String): String {
        val timing = time.split(":")
        val dateTime = Calendar.getInstance()
        dateTime.set(Calendar.HOUR_OF_DAY, (timing[0].toInt()))
        dateTime.set(Calendar.MINUTE, timing[1].toInt())

        val formatter = SimpleDateFormat("HH:mm aaa", Locale.getDefault())
        return formatter.format(dateTime.time)
    }
}
