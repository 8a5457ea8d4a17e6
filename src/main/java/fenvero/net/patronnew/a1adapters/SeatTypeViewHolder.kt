/*
 * Holds one seat-type card's header text, nested ticket list and divider. They are looked up once
 * when the holder is created and reused by SeatTypeAdapter on each bind.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

class SeatTypeViewHolder(view: View): RecyclerView.ViewHolder(view){
    val seatDescription: TextView = view.findViewById(R.id.seatDescription)
    val ticketList: RecyclerView = view.findViewById(R.id.ticketList)
    val separator: ConstraintLayout = view.findViewById(R.id.viewDivider)

}
