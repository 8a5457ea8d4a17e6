/*
 * Checks the rules in A1Utils, A1DateUtils, A1StringUtils and A1EncryptionUtils: when data is due
 * to be pulled, how long a performance stays bookable, and the string, date, price and card-number
 * formats. Times are built relative to now with ago, so the results don't depend on the wall
 * clock.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.TestApp.app
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.database.PatronDatabaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class A1UtilsRulesTest {
    @After fun closeDb() = TestApp.closeDb()

    private val dates = A1DateUtils()
    private val strings = A1StringUtils()

    /**
     * Positive minutes give a time in the past, negative ones a time in the future.
     */
    private fun ago(minutes: Long) = Date(System.currentTimeMillis() - minutes * 60_000)

    /**
     * Turns the pullData callback into a blocking result; get throws if no answer comes within 30
     * seconds.
     */
    private fun pull(force: Boolean = false): Boolean = CompletableFuture<Boolean>().also { f ->
        A1Utils().shouldPullData(app, object : A1Utils.PullDataInterface {
            override fun pullData(value: Boolean) { f.complete(value) }
        }, force)
    }.get(30, TimeUnit.SECONDS)

    @Test
    fun dataIsPulledWithoutATimestampWhenForcedOrAfterTwelveHours() {
        TestApp.freshDb()
        // With no lastUpdated setting stored, a pull is due.
        assertTrue(pull())
        A1Utils().saveLastUpdated(app)
        assertFalse(pull())
        assertTrue(pull(force = true))
        // Writes lastUpdated as a full date-time string, the form dateToStr gives when passed
        // true.
        fun stamp(minutes: Long) = TestApp.io { PatronDatabaseUtils().addStringSetting(app, "lastUpdated", dates.dateToStr(ago(minutes), true)) }
        // 719 minutes is under twelve hours, so no pull is due; 721 minutes crosses the line and a
        // pull is due.
        stamp(12 * 60 - 1)
        assertFalse(pull())
        stamp(12 * 60 + 1)
        assertTrue(pull())
    }

    @Test
    fun performancesCanBeBookedUntilMinutesBeforeStart() {
        // Builds a performance that starts startsIn minutes from now, negative for one already
        // started.
        fun valid(startsIn: Long, minutesBeforeStart: Double): Boolean {
            val start = ago(-startsIn)
            val performance = A1Performance().apply { date = dates.dateToStr(start, false); time = dates.timeToStr(start) }
            return A1Utils().performanceIsValid(performance, A1Circuit().apply { this.minutesBeforeStart = minutesBeforeStart })
        }
        // A show starting in 30 minutes is still bookable with a 20-minute cut-off, but a
        // 40-minute cut-off has already passed.
        assertTrue(valid(30, 20.0))
        assertFalse(valid(30, 40.0))
        // A negative setting lets sales run on after the start.
        assertTrue(valid(-5, -10.0))
        // With a zero cut-off, a show that began 5 minutes ago can no longer be booked.
        assertFalse(valid(-5, 0.0))
        assertTrue(dates.dateIsGreaterThanNow(A1Performance().apply { date = dates.dateToStr(ago(-30), false); time = dates.timeToStr(ago(-30)) }))
        assertFalse(dates.dateIsGreaterThanNow(A1Performance().apply { date = dates.dateToStr(ago(30), false); time = dates.timeToStr(ago(30)) }))
    }

    @Test
    fun stringAndDateHelpers() {
        // dateToStr with false gives ddMMyyyy and with true gives yyyyMMddHHmmss, the same form
        // that performanceStrToDateTime and strToDate read.
        assertEquals("03062025", dates.dateToStr(strings.performanceStrToDateTime("20250603193000"), false))
        assertEquals("20250603193000", dates.dateToStr(strings.strToDate("20250603193000", true), true))
        assertEquals("3 Jun 2025", dates.fullDate("03062025"))
        assertEquals("Tue 03 Jun 2025", dates.fullDateIncDay("03062025"))
        // An unreadable date gives the current time instead of throwing.
        assertTrue(System.currentTimeMillis() - strings.strToDate("not a date", false).time < 60_000)
        // Semicolons, commas and ampersands all split items, and each item is trimmed.
        assertEquals("a\nb\nc\nd", strings.formatInfoList(" a ; b , c & d "))
        val cinema = A1Cinema().apply { currencySymbol = "€"; currencyDelimiter = "," }
        assertEquals("€7,50", strings.priceToCurrency(7.5, cinema))
        // Only the exact text "1" is true; "true" and the padded " 1" are not.
        assertEquals(listOf(true, false, false), listOf("1", "true", " 1").map { strings.strToBoolean(it) })
        assertEquals(listOf(true, false, false), listOf(1, 2, 0).map { A1Utils().convertIntToBool(it) })
        assertEquals("Tom & Jerry", strings.stripHtmlTags("<b>Tom</b> &amp; Jerry"))
        // Sixteen digits keep the first six and the last four, while a ten-digit number is left as
        // it is.
        assertEquals("633099******2222", A1EncryptionUtils().maskCardNumber("6330990011112222"))
        assertEquals("1234567890", A1EncryptionUtils().maskCardNumber("1234567890"))
        // Each special character is replaced by a braced letter, and a newline by {N}.
        assertEquals("a{S}b{A}c{P}d{Q}e{E}f{N}g", A1Utils().replaceWebSafeCharacters("a/b&c+d?e=f\ng"))
    }
}
