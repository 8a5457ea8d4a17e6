/*
 * Declares Room access to the special table keyed by specialID: list all, fetch one (null if
 * absent), upsert, update, and a wipe of every row.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1Special

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SpecialDao {
    @Query("SELECT * FROM special")
    fun getAllSpecials(): List<A1Special>
    @Query("SELECT * FROM special WHERE specialID = :specialID")
    fun getSpecialByID(specialID: Int): A1Special?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSpecial(item: A1Special)
    @Update
    fun updateSpecial(item: A1Special)
    /**
     * Removes all rows at once; there is no single-row delete.
     */
    @Query("DELETE FROM special")
    fun deleteAllSpecial()
}
