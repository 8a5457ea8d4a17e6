package fenvero.net.patronnew.a1objects

/**
 * One term the user answers before checkout, sent with the circuit. type is "CHECK" (ticked) or
 * "EDITTEXT" (typed answer).
 */
class A1Terms {
    var id = ""
    var title = ""
    var description = ""
    var type = ""
    var url = ""
    var isUDF = false
    var viewed = false
}
