/*
 * Holds a purchasable stock item, filled from a JSON object or an Android Parcel and written back
 * to a Parcel. writeToParcel and the Parcel constructor must keep the same field order, which
 * differs from declaration order: code, title, description, price, imageURL, groupID, groupSort,
 * group, then the concession flag as a byte. CREATOR rebuilds items through the Parcel
 * constructor.
 */
package fenvero.net.patronnew.a1objects

import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1Utils

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

class A1StockItem : Parcelable {

    public var code: String = ""
    public var title: String = ""
    public var description: String = ""
    public var imageURL: String = ""

    public var group: String = ""
    public var price: Double = 0.0

    public var groupID: Int = 0
    public var groupSort: Int = 0
    public var isBookingConcession: Boolean = false


    constructor( ) {
    }



    constructor( jsonObject: JSONObject ) {

        this.code = jsonObject.optString( "code", "" )
        this.title = A1JSONUtils().cleanJSONString( jsonObject.optString( "title", "" ) )
        this.description = jsonObject.optString( "description", "" )
        // price is given in hundredths
        this.price = A1Utils().round( jsonObject.optInt( A1JSONUtils().tagPrice, 0 ).toDouble() / 100, 2 )
        this.imageURL = A1JSONUtils().cleanJSONString( jsonObject.optString( "image", "" ) )

        this.groupID = jsonObject.optInt( "groupID", 0 )
        this.groupSort = jsonObject.optInt( "groupSort", 0 )

        this.group = A1JSONUtils().cleanJSONString( jsonObject.optString( "groupTitle", "" ) )
        this.isBookingConcession = A1Utils().convertIntToBool( jsonObject.optInt( "isBookingConcession", 0 ) )
    }



    constructor( parcel: Parcel ) {
        // Calling toString() on a null string read yields the text "null", not an empty string.
        this.code = parcel.readString().toString()
        this.title = parcel.readString().toString()
        this.description = parcel.readString().toString()
        this.price = parcel.readDouble()
        this.imageURL = parcel.readString().toString()

        this.groupID = parcel.readInt()
        this.groupSort = parcel.readInt()
        this.group = parcel.readString().toString()
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.isBookingConcession = parcel.readByte() != 0.toByte()


    }





    override fun writeToParcel( dest: Parcel?, flags: Int ) {
        // A null dest skips every write without error.
        dest?.writeString( this.code )
        dest?.writeString( this.title )
        dest?.writeString( this.description )
        dest?.writeDouble( this.price )
        dest?.writeString( this.imageURL )

        dest?.writeInt( this.groupID )
        dest?.writeInt( this.groupSort )
        dest?.writeString(this.group)
        dest?.writeByte( (if (this.isBookingConcession) {1} else { 0 }).toByte() )

    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<A1StockItem> {
        //---creator to support Parcelable
        override fun createFromParcel(parcel: Parcel?): A1StockItem {
            // Throws NullPointerException if a null parcel is passed.
            return A1StockItem( parcel!! )
        }

        override fun newArray(size: Int): Array<A1StockItem?> {
            return arrayOfNulls( size )
        }
    }

}
