/*
 * Declares Room access to seat plans: an insert that replaces a clashing row, lookups of one plan
 * by plan code or by performance code that return null on no match, and a delete of every plan.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1SeatPlan

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SeatPlanDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSeatPlan(plan: A1SeatPlan)
    @Query("SELECT * FROM seatPlan WHERE seatPlanCode = :planID")
    fun getPlanByID(planID: String): A1SeatPlan?
    @Query("SELECT * FROM seatPlan WHERE performanceCode = :performanceID")
    fun getPlanByPerformance(performanceID: String): A1SeatPlan?
    @Query("DELETE FROM seatPlan")
    fun deleteAllSeatPlans()
}
