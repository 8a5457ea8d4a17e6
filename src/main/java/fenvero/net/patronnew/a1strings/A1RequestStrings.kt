/*
 * Collects the server endpoints, request code names and image locations the app uses, and chooses
 * between live and test hosts. Endpoint methods read the debugMode string resource. Only when it
 * equals "true" do they rewrite the base address, swapping the live domain or support host for its
 * test counterpart. getRequestURL builds on the private requestURL and may add a custom API query.
 * The image helpers format circuit, cert or rating values into path templates.
 */
package fenvero.net.patronnew.a1strings

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Event

import android.content.Context

import java.util.Locale

class A1RequestStrings {

    val fmVersion = 6

    // Core request URLs.
    private val requestURL = "https://mobileapi.ticketco.example/firemonkey2.php"
    private val redirectURL = "https://mobileapi.ticketco.example/cc/appsubmit.php"

    // Urls for banner and event images. Use eventImageURL() & eventBannerURL() below to get them.
    private val eventBannerURL = "https://mobileapi.ticketco.example/filmimages/banners/"
    private val eventImageURL = "https://mobileapi.ticketco.example/filmimages/small/"
    private val articleImageURL = "https://support.ticketco.example/useruploads/"

    // Urls for special and notification images use circuitCode as well. Use specialImageURL() & notificationImageURL() below to get these.
    private val specialImageURL = "https://mobileapi.ticketco.example/useruploads/%s/iphoneimages/"
    private val notificationImageURL = "https://mobileapi.ticketco.example/useruploads/%s/"

    // URL for rating images. Use getRatingImageURL to get this. Cert Code and Rating formatted in.
    private val ratingImageURL = "https://mobileapi.ticketco.example/ratings/%s/%slrg.gif"

    val successPageURL = "appsuccess.php"
    val failPageURL = "appfail.php"
    val onlineCinemaTickets = "onlinecinematickets"

    // Request codes.
    val requestCircuit = "circuitInfo"
    val requestSchedule = "schedule"
    val requestScheduleForEvent = "scheduleForEvent"
    val requestResveration = "reserveSeats"
    val requestSeatPlan = "seatPlanLayout"
    val requestNewsArticles = "getNews"
    val requestSettings = "settings"
    val requestLoyaltyValidation = "validateLoyalty"
    val requestVoucherValidation = "validateVoucher"
    /**
     * Holds the same request code as requestCheckOrderHandle.
     */
    val requestCheckHandle = "checkOrderHandle"
    val requestCheckPaymentStatus = "checkPaymentStatus"
    val requestCheckGiftCardBalance = "giftCardBalance"
    val requestCheckVoucherBalance = "getVoucherBalance"
    val requestCheckOrderHandle = "checkOrderHandle"
    val requestClearReservation = "clearReservation"
    val loadBookingConcessions = "getBookingStockItems"
    val requestSchmeTicketValidation = "schemeTicketValidation"
    val getApplicationStrings = "getAppStrings"
    val requestSeatPlanRules = "seatPlanRules"

    // Domains for live and test.
    private val liveDomain = "ticketco"
    private val testDomain = "ticketco-test"
    private val liveSupport = "support.ticketco.example"
    private val testSupport = "support.ticketco-uk.example"

    /**
     * Given in milliseconds: 30000 ms is thirty seconds.
     */
    val timeoutThirtySeconds = 30000

    fun eventImageURL(): String { return eventImageURL }
    fun eventBannerURL(): String { return eventBannerURL }
    /**
     * String.format fills the single %s with circuitCode; the result ends in a slash so a file
     * name can be appended.
     */
    fun specialImageURL(circuit: A1Circuit): String { return String.format(specialImageURL, circuit.circuitCode) }
    fun notificationImageURL(circuit: A1Circuit): String { return String.format(notificationImageURL, circuit.circuitCode) }

    private fun requestURL(context: Context): String {
        
        // Any debugMode value other than exactly "true" keeps the live URL; otherwise replace
        // swaps each occurrence of the live domain name for the test one.
        return if(context.getString(R.string.debugMode) != "true"){ requestURL }
               else { requestURL.replace(liveDomain, testDomain) }
    }

    fun redirectURL(context: Context): String {

        return if(context.getString(R.string.debugMode) != "true"){ redirectURL }
               else { redirectURL.replace(liveDomain, testDomain) }
    }

    fun articleImageURL(activity: A1Activity): String {

        // Article images swap the support host rather than the domain name, so they follow the
        // same debugMode switch with a different pair of values.
        return if(activity.getString(R.string.debugMode) != "true"){ articleImageURL }
               else { articleImageURL.replace(liveSupport, testSupport) }
    }

    fun getRequestURL(context: Context): String {
        val customAPI = context.getString(R.string.customAPI)
        
        // A blank or whitespace-only customAPI gives the plain request URL. Otherwise its value is
        // appended as the query "?fm=".
        return if (!customAPI.isBlank()) {
            // Builds a fresh instance to call the private requestURL and reads customAPI again
            // rather than reusing the local value. Example: with customAPI "abc" and debugMode
            // "true", the result is the test request URL followed by ?fm=abc.
            A1RequestStrings().requestURL(context) + "?fm=" + context.getString(R.string.customAPI)
        } else {
            A1RequestStrings().requestURL(context)
        }
    }

    fun getRatingImageURL(cinema: A1Cinema, event: A1Event): String {
        // Formats with the default locale; certCode fills the folder slot and event.rating fills
        // the file name before lrg.gif.
        return String.format(Locale.getDefault(), ratingImageURL, cinema.certCode, event.rating)
    }

}
