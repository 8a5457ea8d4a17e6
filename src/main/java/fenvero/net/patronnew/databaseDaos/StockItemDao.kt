/*
 * Room DAO for stock item rows, inserted with REPLACE so that a repeated key overwrites the stored
 * item.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1StockItem

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface StockItemDao {
    /**
     * Returns every stock item row; despite the name, no filter by booking is applied.
     */
    @Query("SELECT * FROM stockItem")
    fun getAllBookingConcessions(): List<A1StockItem>
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStockItem(item: A1StockItem)
    @Delete
    fun deleteStockItem(item: A1StockItem)
    @Update
    fun updateStockItem(item: A1StockItem)
}
