/*
 * Declares the Room reads and writes for the order table, implemented by OrderDao_Impl. Orders are
 * found by id, which yields null when absent, or listed in full or by performanceID. Insert and
 * update keep Room's default abort-on-conflict behaviour.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1Order

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface OrderDao {
    @Query("SELECT * FROM `order` WHERE orderID = :id")
    fun getOrderByID(id: Long): A1Order?
    @Query("SELECT * FROM `order`")
    fun getAllOrders(): List<A1Order>
    @Query("SELECT * FROM `order` WHERE performanceID = :performanceID")
    fun getOrderByPerformanceID(performanceID: String): List<A1Order>
    /**
     * An orderID of 0 lets SQLite assign the next id, which is returned.
     */
    @Insert
    fun insertOrder(order: A1Order): Long
    @Update
    fun updateOrder(order: A1Order)
    @Delete
    fun deleteOrder(order: A1Order)
}
