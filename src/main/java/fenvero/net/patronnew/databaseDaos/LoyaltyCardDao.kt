package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1LoyaltyCard

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface LoyaltyCardDao {
    @Query("SELECT * FROM loyalty")
    fun getAllLoyaltyCards(): List<A1LoyaltyCard>
    /**
     * Returns the rowid of the inserted card. A card already stored is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLoyaltyCard(item: A1LoyaltyCard):Long
    @Delete
    fun deleteLoyaltyCard(item: A1LoyaltyCard)
    @Update
    fun updateLoyaltyCard(item: A1LoyaltyCard)
}
