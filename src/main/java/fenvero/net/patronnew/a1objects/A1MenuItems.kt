/*
 * Holds a fixed integer code for each menu entry or screen. The codes are instance properties, so
 * callers read them through an instance.
 */
package fenvero.net.patronnew.a1objects

class A1MenuItems {
    val showingToday = 0
    val showingNextWeek = 1
    val showingAll = 2
    val movies = 3
    val liveEvents = 4
    val comingSoon = 5
    val ourCinemas = 6
    val website = 7
    /**
     * The codes are unique but not contiguous: 15, 18, 19 and 22 are not assigned here.
     */
    val privacyPolicy = 29
    val singleSite = 30
    val cinemaDetail = 26
    val blog = 8
    val showtimes = 9
    val eventDetails = 10
    val buyTickets = 11
    val seatPlan = 12
    val charges = 13
    val terms = 14

    val checkoutReview = 16
    val checkoutDetails = 17

    val bookings = 20
    val loyaltyCard = 21
    val settings = 23
    val redirectPayment = 24
    val bookingsDetail = 25

    val giftCardsAndVouchers = 27
    val bookingConcessions = 28

}
