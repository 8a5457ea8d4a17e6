package fenvero.net.patronnew.a1objects

/**
 * A saved loyalty card. Filled field by field from the validateLoyalty response in A1JSONUtils.
 */
class A1LoyaltyCard {
    var cardNumber = ""
    var validationParam = ""
    var defaultCard = false
    var schemeCode = ""
    var expiryDate = ""
    var expired = false
    var renewalDate = ""
    var customerCode = ""
    var lastName = ""
}
