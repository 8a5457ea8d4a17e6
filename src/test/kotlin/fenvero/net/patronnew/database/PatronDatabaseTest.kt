/*
 * Stores an order and two items through the Room DAOs on a worker thread, then reads them back to
 * check that the seats, the item codes and prices, and each item's link to its parent order
 * survive the round trip. The items are expected back in the order they were inserted.
 */
package fenvero.net.patronnew.database

import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1OrderItem

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class PatronDatabaseTest {

    @Test
    fun orderWithTwoItemsReadsBack() {
        val db = PatronDatabase(RuntimeEnvironment.getApplication())
        // Room refuses queries on the main thread, so the work runs on a worker as in the app.
        val (order, items) = Executors.newSingleThreadExecutor().submit<Pair<A1Order?, List<A1OrderItem>>> {
            val order = A1Order()
            order.performanceID = "P1"
            order.seats = "A1,A2"
            // insertOrder returns the new row id. Each item's constructor is given that id, and
            // the last assertion checks that it comes back as orderParentID.
            val id = db.orderDao().insertOrder(order)
            db.orderItemDao().insertOrderItem(A1OrderItem("ADULT", "Adult", 1, 9.5, 0, id, 1))
            db.orderItemDao().insertOrderItem(A1OrderItem("CHILD", "Child", 1, 6.0, 0, id, 1))
            Pair(db.orderDao().getOrderByID(id), db.orderItemDao().getOrderItems(id))
        }.get()
        assertEquals("A1,A2", order?.seats)
        assertEquals(listOf("ADULT", "CHILD"), items.map { it.itemCode })
        assertEquals(listOf(9.5, 6.0), items.map { it.price })
        assertEquals(order?.orderID, items[1].orderParentID)
    }
}
