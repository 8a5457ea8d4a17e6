/*
 * Converts between the strings the app stores or shows and typed values: dates in several
 * patterns, separated info lists, prices, "1" flags and HTML text. Every date parser here returns
 * the current time instead of throwing when the text does not parse. Each of them also reports the
 * ParseException to Crashlytics.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.a1objects.A1Cinema

import android.os.Build
import android.text.Html

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class A1StringUtils {

    /**
     * hasTime picks between the two patterns held by A1DateUtils. Parsing uses the device locale,
     * so any month or day names in the pattern must be in that locale.
     */
    fun strToDate(date: String, hasTime: Boolean): Date {

        val formatToParse = SimpleDateFormat(if (hasTime) {
            A1DateUtils().DATETIMEFORMAT
        } else {
            A1DateUtils().DATEFORMAT
        }, Locale.getDefault())

        var returnDate = Date()

        try {
            returnDate = formatToParse.parse(date) ?: Date()
        } catch (e: ParseException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return returnDate

    }

    fun strToDateTime(str: String, format: String): Date {

        var convertedCal = Date()
        try {
            val formatter = SimpleDateFormat(format, Locale.getDefault())
            convertedCal = formatter.parse(str) ?: Date()
        } catch (e: ParseException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return convertedCal

    }

    /**
     * Behaves the same as strToDateTime: parses with the given pattern and falls back to the
     * current time.
     */
    fun strToDate(date: String, format: String): Date {
        val formatToParse = SimpleDateFormat(format, Locale.getDefault())

        var returnDate = Date()

        try {
            returnDate = formatToParse.parse(date) ?: Date()
        } catch (e: ParseException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return returnDate

    }

    /**
     * Expects year, month, day, hour, minute and second as fourteen digits with no separators,
     * read in the device's time zone.
     */
    fun performanceStrToDateTime(date: String): Date {

        val returnDate = Date()

        try {
            return SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(date) ?: returnDate
        } catch (e: ParseException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return returnDate

    }

    /**
     * Puts one item per line. Semicolons become commas and spaces around commas are dropped, then
     * commas and ampersands become line breaks. For example, "A; B & C" becomes "A,B & C" and then
     * "A\nB\nC".
     */
    fun formatInfoList(str: String): String {

        if (str == "") return str


        return str.trim()
            .replace(';', ',')
            .replace(" ,", ",")
            .replace(", ", ",")
            .replace(",", "\n")
            .replace(" & ", "\n")
            .replace("&", "\n")

    }

    /**
     * Formats to two decimals, swaps the '.' for the cinema's delimiter and puts the currency
     * symbol in front. With symbol "€" and delimiter ",", a price of 7.5 gives "€7,50" where the
     * locale writes a '.' decimal mark.
     */
    fun priceToCurrency(price: Double, cinema: A1Cinema) : String {
        return String.format(Locale.getDefault(), "%s%s",
            cinema.currencySymbol,
            String.format(Locale.getDefault(), "%.2f", price).replace(".", cinema.currencyDelimiter))
    }

    /**
     * Only the exact string "1" is true, so "true", "01" and blank all give false.
     */
    fun strToBoolean(value: String) : Boolean {
        return "1" == value
    }

    /**
     * From API 24 it uses the overload that takes flags, in legacy mode. Older devices use the
     * single-argument form, which is deprecated on newer releases.
     */
    fun stripHtmlTags(str: String): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            Html.fromHtml(str).toString()
        }
    }

}
