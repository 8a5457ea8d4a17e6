/*
 * Represents one order line with its code, description, quantity, price, points, validation and
 * seat details, and passes it between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package fenvero.net.patronnew.a1objects

import android.os.Parcel
import android.os.Parcelable

class A1OrderItem() : Parcelable{

    var description = ""

    var itemCode = ""

    var validationCode=""

    var validated = true

    var validationHandles =""

    var validationStatus = ""

    var itemType = -1

    var seatCode = ""

    var loyaltyCards = ""

    var orderItemID = 0L

    var quantity = 0

    var price : Double = 0.0

    var orderParentID = 0L

    var points = 0

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so reordering only one side
     * shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        orderItemID = parcel.readLong()
        // toString() turns a null string read from the parcel into the text "null", not an empty
        // string.
        description = parcel.readString().toString()
        quantity = parcel.readInt()
        price = parcel.readDouble()
        itemCode = parcel.readString().toString()
        validationCode = parcel.readString().toString()
        orderParentID = parcel.readLong()
        // Validated was written as 1 or 0, so any nonzero byte restores true.
        validated = parcel.readByte() != 0.toByte()
        validationHandles = parcel.readString().toString()
        validationStatus = parcel.readString().toString()
        itemType = parcel.readInt()
        seatCode = parcel.readString().toString()
        loyaltyCards = parcel.readString().toString()
        points = parcel.readInt()
    }

    /**
     * orderItemID stays 0, validated stays true, and the validation, seat and loyalty text stays
     * empty.
     */
    constructor(aItemCode: String,
                aDescription:String,
                aQuantity:Int,
                aPrice: Double,
                aPoints:Int,
                aOrderID : Long,
                aItemType:Int):this() {
        itemCode = aItemCode
        description = aDescription
        quantity = aQuantity
        price = aPrice
        orderParentID = aOrderID
        itemType = aItemType
        points = aPoints
    }

    /**
     * If dest is null, nothing is written.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {

        dest?.writeLong(orderItemID)
        dest?.writeString(description)
        dest?.writeInt(quantity)
        dest?.writeDouble(price)
        dest?.writeString(itemCode)
        dest?.writeString(validationCode)
        dest?.writeLong(orderParentID)
        dest?.writeByte(if (validated) 1 else 0)
        dest?.writeString(validationHandles)
        dest?.writeString(validationStatus)
        dest?.writeInt(itemType)
        dest?.writeString(seatCode)
        dest?.writeString(loyaltyCards)
        dest?.writeInt(points)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<A1OrderItem> {
        override fun createFromParcel(parcel: Parcel): A1OrderItem {
            return A1OrderItem(parcel)
        }

        override fun newArray(size: Int): Array<A1OrderItem?> {
            return arrayOfNulls(size)
        }
    }


}
