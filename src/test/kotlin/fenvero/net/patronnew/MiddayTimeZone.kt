package fenvero.net.patronnew

import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone

/**
 * Runs the tests in a time zone where the run starts at about noon, whatever the machine's hour and zone, so that
 * the stub server's showings later today (times relative to its start) stay on today and no run crosses midnight.
 */
class MiddayTimeZone : RunListener() {
    override fun testRunStarted(description: Description?) {
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).hour)))
    }
}
