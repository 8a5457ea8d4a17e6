/*
 * Declares Room access to the orderItem table, whose rows belong to an order through
 * orderParentID. Items are read per order, optionally narrowed to one itemType. They are removed
 * singly, or in bulk for a whole order, for one itemCode or for one itemType.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1OrderItem

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface OrderItemDao {
    @Query("SELECT * FROM orderItem WHERE orderParentID = :orderID")
    fun getOrderItems(orderID: Long): List<A1OrderItem>
    @Query("SELECT * FROM orderItem WHERE itemType = :type AND orderParentID = :orderID")
    fun getOrderItemsByType(type: Int, orderID: Long): List<A1OrderItem>
    @Insert
    fun insertOrderItem(item: A1OrderItem)
    @Update
    fun updateOrderItem(item: A1OrderItem)
    @Delete
    fun deleteOrderItem(item: A1OrderItem)
    /**
     * Removes every item of the order at once; an orderID with no items deletes nothing.
     */
    @Query("DELETE FROM orderItem WHERE orderParentID = :orderID")
    fun deleteOrderItemsByOrderID(orderID: Long)
    @Query("DELETE FROM orderItem WHERE orderParentID = :orderID AND itemCode = :itemCode")
    fun deleteOrderItemsByOrderIDAndItemCode(orderID: Long, itemCode: String)
    @Query("DELETE FROM orderItem WHERE orderParentID = :orderID AND itemType = :itemType")
    fun deleteOrderItemsByOrderIDAndItemType(orderID: Long, itemType: Int)
}
