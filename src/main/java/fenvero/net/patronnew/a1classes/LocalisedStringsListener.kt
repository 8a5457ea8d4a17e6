/*
 * Receives a map of looked-up localised strings and stores it on the activity, replacing its
 * previous map.
 */
package fenvero.net.patronnew.a1classes

import fenvero.net.patronnew.a1utils.A1Utils

class LocalisedStringsListener (private val activity: A1Activity) : A1Utils.LocalisedMultipleStringInterface {

    override fun foundLocalisedStrings(foundStrings: Map<String, String>) {

        activity.strings = foundStrings

    }

}
