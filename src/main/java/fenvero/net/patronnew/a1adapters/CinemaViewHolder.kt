/*
 * Holds one cinema card's views, looked up once when the card is inflated, so CinemaCardAdapter
 * can fill them on each bind without searching the layout again.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1customcomponents.A1Button
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

class CinemaViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The lookups throw unless the layout declares these views as A1StandardTextView.
     */
    val cinemaName: TextView = view.findViewById<A1StandardTextView>(R.id.cinemaName)
    val cinemaAddress: TextView = view.findViewById<A1StandardTextView>(R.id.cinemaAddress)
    val cinemaSelectedSwitch: SwitchCompat = view.findViewById(R.id.cinemaSelectedSwitch)
    /**
     * The button's layout id is cinemaButton, not cinemaMoreInfo.
     */
    val cinemaMoreInfo: A1Button = view.findViewById(R.id.cinemaButton)
}
