/*
 * Plain holder for a user's identity, loyalty card number and contact and postal details; id
 * starts at 1 and every text field starts empty.
 */
package fenvero.net.patronnew.a1objects

/*------------------------------------------------------------------------------------------------------
    Shared User class.
------------------------------------------------------------------------------------------------------*/

class A1User {

    var id = 1
    var loyaltyCardNumber = ""
    var firstName = ""
    var lastName = ""
    var emailAddress = ""
    var telephone = ""
    var street = ""
    var city = ""
    var postcode = ""
    var country = ""

}
