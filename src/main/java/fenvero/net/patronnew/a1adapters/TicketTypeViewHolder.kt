/*
 * Holds one ticket row's views, looked up by id once when the holder is created, so
 * TicketTypeAdapter can restyle and refill them on each bind.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Every lookup is typed non-null, so a layout missing any of these ids fails when the holder is
 * built.
 */
class TicketTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val buyTicketHolder: ConstraintLayout = view.findViewById(R.id.buyTicketHolder)

    val ticketName: TextView = view.findViewById(R.id.ticketName)

    val ticketQty: TextView = view.findViewById(R.id.ticketQty)

    val divider: RelativeLayout = view.findViewById(R.id.divider)

    val ticketPrice: TextView = view.findViewById(R.id.ticketPrice)

    val minusImage: ImageView = view.findViewById(R.id.minusImageView)

    val plusImage: ImageView = view.findViewById(R.id.plusImageView)

    val requiresValidation: TextView = view.findViewById(R.id.requiresValidation)

    val additionalInfoBtn: ImageView = view.findViewById(R.id.additionalInfoBtn)

}
