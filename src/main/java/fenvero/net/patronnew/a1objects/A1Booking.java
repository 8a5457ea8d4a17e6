/*
 * Holds one completed booking as plain fields with getters and setters. Every field starts empty,
 * zero or false. The no-argument constructor therefore gives a blank booking for setters to fill.
 * The seven-argument constructor runs the four-argument one first and then sets the remaining
 * three fields.
 */
package fenvero.net.patronnew.a1objects;

/**
 * A completed booking, linked to its order by orderID. performanceDate is in ddMMyyyy form. The
 * shorter constructor leaves cinemaCode and seatString empty and legacyBooking false.
 */
public class A1Booking {

    private String bookingAudit = "";
    private String bookingAltRef = "";
    private long orderID = 0;
    private String performanceDate = "";
    private String cinemaCode = "";
    private boolean legacyBooking = false;
    private String seatString = "";

    /**
     * Leaves every field at its default, so no getter here returns null until a setter passes
     * null.
     */
    public A1Booking() {
    }

    public A1Booking(String bookingAudit, String bookingAltRef, long orderID, String performanceDate) {
        this.bookingAudit = bookingAudit;
        this.bookingAltRef = bookingAltRef;
        this.orderID = orderID;
        this.performanceDate = performanceDate;
    }

    public A1Booking(String bookingAudit, String bookingAltRef, long orderID, String performanceDate,
                     String cinemaCode, boolean legacyBooking, String seatString) {
        // Delegates so that the four shared fields are set in one place.
        this(bookingAudit, bookingAltRef, orderID, performanceDate);
        this.cinemaCode = cinemaCode;
        this.legacyBooking = legacyBooking;
        this.seatString = seatString;
    }

    public String getBookingAudit() { return bookingAudit; }
    public void setBookingAudit(String bookingAudit) { this.bookingAudit = bookingAudit; }

    public String getBookingAltRef() { return bookingAltRef; }
    public void setBookingAltRef(String bookingAltRef) { this.bookingAltRef = bookingAltRef; }

    public long getOrderID() { return orderID; }
    public void setOrderID(long orderID) { this.orderID = orderID; }

    public String getPerformanceDate() { return performanceDate; }
    public void setPerformanceDate(String performanceDate) { this.performanceDate = performanceDate; }

    public String getCinemaCode() { return cinemaCode; }
    public void setCinemaCode(String cinemaCode) { this.cinemaCode = cinemaCode; }

    /**
     * Named with get rather than is, so Kotlin callers still read it as the property
     * legacyBooking.
     */
    public boolean getLegacyBooking() { return legacyBooking; }
    public void setLegacyBooking(boolean legacyBooking) { this.legacyBooking = legacyBooking; }

    public String getSeatString() { return seatString; }
    public void setSeatString(String seatString) { this.seatString = seatString; }
}
