package fenvero.net.patronnew.legacy

/**
 * A booking as the previous app version stored it, as JSON in the "bookings" preference. Read
 * once by PatronDatabaseUtils.migrateBookings. bookingInfo holds lines, the third being the date.
 */
class Booking {
    var audit = ""
    var altRef = ""
    var bookingInfo = ""
    var title = ""
    var imgUrl = ""
    var hallName = ""
    var seats = ""
}
