package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1SeatType

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SeatTypeDao {
    /**
     * Returns the seat types of all the given performances together. An empty list returns
     * nothing.
     */
    @Query("SELECT * FROM seatType where performanceID in (:codes)")
    fun getSeatTypeByPerformance(codes: List<String>): List<A1SeatType>
    /**
     * Tickets share seat codes and seat types are never cleared, so a duplicate key replaces the row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSeatType(item: A1SeatType)
    @Delete
    fun deleteSeatType(item: A1SeatType)
    @Update
    fun updateSeatType(item: A1SeatType)
}
