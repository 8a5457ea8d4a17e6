/*
 * Room DAO for the seats of seat plans, read one plan at a time, written with REPLACE, and cleared
 * in a single statement.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1SeatPlanSeat

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SeatPlanSeatDao {
    @Query("SELECT * FROM seatPlanSeat where seatPlanID = :seatPlanID")
    fun getSeatsBySeatPlanID(seatPlanID: String): List<A1SeatPlanSeat>
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSeatPlanSeat(item: A1SeatPlanSeat)
    @Delete
    fun deleteSeatPlanSeat(item: A1SeatPlanSeat)
    @Update
    fun updateSeatPlanSeat(item: A1SeatPlanSeat)
    /**
     * Removes the seats of every plan at once, not just those of one seatPlanID.
     */
    @Query("DELETE FROM seatPlanSeat")
    fun deleteAllSeatPlanSeats()
}
