/*
 * Room DAO for performances, read by a list of codes, by site, by a single code, or by parent ID
 * within a site, and inserted with REPLACE.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1Performance

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface PerformanceDao {
    /**
     * Room expands the list into one placeholder per code, so an empty list matches no rows.
     */
    @Query("SELECT * FROM performance where code in (:codes)")
    fun getPerformancesByCodes(codes:List<String>): List<A1Performance>
    /**
     * Despite its name, this returns only the performances whose siteCode equals the argument.
     */
    @Query("SELECT * FROM performance where siteCode = :siteCode")
    fun getAllPerformances(siteCode: String): List<A1Performance>
    @Query("SELECT * FROM performance where code = :code")
    fun getPerformanceByID(code: String): A1Performance?
    @Query("SELECT * FROM performance where parentID = :parentID and siteCode = :siteCode")
    fun getPerformanceByEvent(parentID: String,siteCode: String): List<A1Performance>
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPerformance(item: A1Performance)
    @Delete
    fun deletePerformance(item: A1Performance)
    @Update
    fun updatePerformance(item: A1Performance)
}
