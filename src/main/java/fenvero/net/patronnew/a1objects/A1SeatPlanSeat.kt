/*
 * Holds one seat of a seat plan, built either empty or by parsing a pipe-separated record into
 * numeric IDs, row and column labels, a price area and a single seat flag.
 */
package fenvero.net.patronnew.a1objects

class A1SeatPlanSeat {

    public var seatPlanID: String = ""
    public var priceArea: String = ""
    public var rowLabel: String = ""
    public var columnLabel: String = ""
    public var isAvailable: Boolean = true
    public var isLeftEdge: Boolean = true

    public var seatIndex: Int = 0
    public var seatID: Int = 0
    public var columnID: Int = 0
    public var rowID: Int = 0

    public var rightLinked: Boolean = false
    public var restricted: Boolean = false
    public var wheelchair: Boolean = false



    constructor( ) {
    }


    // seat is a "|"-separated record; field 2 is not used
    constructor( seat: String, index: Int, aSeatPlan: String ) {
        val seatPeices = seat.split( "|" )

        this.seatIndex = index
        this.seatPlanID = aSeatPlan

        // Fields 0, 3 and 4 must be integer text or toInt throws NumberFormatException, and a
        // record with fewer than eight fields throws when indexed.
        this.seatID = seatPeices[ 0 ].toInt()
        this.priceArea = seatPeices[ 1 ]

        this.columnID = seatPeices[ 3 ].toInt()
        this.rowID = seatPeices[ 4 ].toInt()

        this.rowLabel = seatPeices[ 5 ]
        this.columnLabel = seatPeices[ 6 ]

        // Field 7 sets at most one flag: "1" wheelchair, "2" restricted, "3" right-linked; any
        // other value leaves all three false, and isAvailable and isLeftEdge stay true.
        when( seatPeices[ 7 ] ) {
            "1" -> { this.wheelchair = true }
            "2" -> { this.restricted = true }
            "3" -> { this.rightLinked = true }
        }
    }
}
