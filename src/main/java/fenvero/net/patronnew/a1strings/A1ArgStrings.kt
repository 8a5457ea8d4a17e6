/*
 * Maps each request argument to the exact name sent with it. Instances hold no state, so any new
 * instance gives the same values, and callers create one wherever they need a key.
 */
package fenvero.net.patronnew.a1strings

/**
 * Request argument keys.
 */
class A1ArgStrings {
    val argsFunction = "function"
    val argsSite = "site"
    val argsEvent = "eventCode"
    val argsPerformance = "perfCode"
    val argsSeatPlan = "planCode"
    val argsSeatType = "seatType"
    val argsQty = "qty"
    val argsSeats = "seats"
    val argsHandle = "handle"
    val argsProvider = "provider"
    val argsCode = "code"
    val argsValidationParam = "validationParam"
    val argsGiftCard = "giftCard"
    val argsGiftCards = "giftCards"
    val argsTickets = "tickets"
    val argsName = "name"
    val argsEmail = "email"
    val argsPhone = "phone"
}
