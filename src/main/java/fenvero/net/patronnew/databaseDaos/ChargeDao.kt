/*
 * Declares the charge-table operations ChargeDao_Impl carries out: lookup by several codes, by one
 * code (null when absent), a full read, and an insert that replaces a clashing row.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1Charge

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ChargeDao {
    @Query("SELECT * FROM charge WHERE code IN (:codes)")
    fun getChargeItemsByCodes(codes: List<String>): List<A1Charge>
    @Query("SELECT * FROM charge WHERE code = :code")
    fun getChargeItemByCode(code: String): A1Charge?
    @Query("SELECT * FROM charge")
    fun getCharges(): List<A1Charge>
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCharge(item: A1Charge)
}
