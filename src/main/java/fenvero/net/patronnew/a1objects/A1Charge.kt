package fenvero.net.patronnew.a1objects

/**
 * An optional extra charge offered during booking, sent with the circuit. chosen is set by the
 * user.
 */
class A1Charge {
    var code = ""
    var name = ""
    var description = ""
    var termsURL = ""
    var price = 0.0
    var perTicket = false
    var chosen = false
}
