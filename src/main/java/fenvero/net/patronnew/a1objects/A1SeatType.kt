/*
 * Pairs a seat type code with a description; instances sort and print by description alone, so two
 * types with equal descriptions compare as equal.
 */
package fenvero.net.patronnew.a1objects

class A1SeatType : Comparable<A1SeatType> {

    public var seatTypeCode: String = ""
    public var description: String = ""


    constructor( ) {
    }


    constructor( aCode: String, aDescription: String ) {
        this.seatTypeCode = aCode
        this.description = aDescription
    }



    override fun compareTo(other: A1SeatType): Int {
        return this.description.compareTo( other.description )
    }

    override fun toString(): String {
        return this.description
    }
}
