/*
 * Order item categories, each with the numeric id stored in A1OrderItem.itemType.
 */
package fenvero.net.patronnew.a1Enums

enum class ItemType(val id: Int) {
    Ticket(1),
    BookingFee(2),
    Charge(3),
    GiftCard(4),
    StockItem(5)
}
