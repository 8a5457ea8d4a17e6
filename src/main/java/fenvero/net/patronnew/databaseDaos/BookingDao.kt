/*
 * Room DAO for booking rows, giving a full list, single lookups by order ID or audit number, and
 * plain insert, update and delete.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1Booking

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface BookingDao {
    @Query("SELECT * FROM booking")
    fun getAllBookings(): List<A1Booking>
    /**
     * Returns null when no booking has this order ID; if several bookings match, Room returns the
     * first row.
     */
    @Query("SELECT * FROM booking where booking.orderID == :orderID")
    fun getBookingForOrderID(orderID: Long): A1Booking?
    @Query("SELECT * FROM booking where booking.auditNumber == :audit")
    fun getBookingForAudit(audit: String): A1Booking?
    @Insert
    fun insertBooking(item: A1Booking)
    @Delete
    fun deleteBooking(item: A1Booking)
    @Update
    fun updateBooking(item: A1Booking)
}
