/*
 * Builds one card per seat-type header, and each card holds its own vertical RecyclerView of
 * ticket types. seatTypeHeaders sets the item count, and ticketTypes is read at the same position,
 * so the two lists line up by index. Every nested TicketTypeAdapter gets the same callback,
 * performance, cinema, strings and orderItems, plus the card's holder. That means all cards work
 * on one shared orderItems list.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.activities.BuyTicketsActivity

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * backgroundColor is the colour the cards sit on, and the header text and divider colours are
 * chosen to suit it.
 */
class SeatTypeAdapter(val context: Context,
                      private val onAdjustTicketQty: BuyTicketsActivity.AdjustTicketQty,
                      val performance: A1Performance,
                      private val cinema: A1Cinema,
                      private val backgroundColor: Int,
                      private val strings: Map<String, String>,
                      private val ticketTypes: ArrayList<ArrayList<A1TicketType>>,
                      private val seatTypeHeaders: ArrayList<String>,
                      private val orderItems: ArrayList<A1OrderItem>): RecyclerView.Adapter<SeatTypeViewHolder>() {

    override fun getItemCount(): Int {
        return seatTypeHeaders.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeatTypeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.a1event_ticket_card, parent, false)
        return SeatTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: SeatTypeViewHolder, position: Int) {

        val seatHeader = seatTypeHeaders[position]
        // Text and divider colours are picked against backgroundColor, so they stay readable on it.
        holder.seatDescription.setTextColor(A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.separator.setBackgroundColor(A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.backgroundOne), ContextCompat.getColor(context, R.color.backgroundTwo)))

        holder.seatDescription.text = seatHeader
        // When ticketTypes is empty, each card gets an empty list. For example, three headers and
        // no ticket types give three cards with no ticket rows.
        var tickets = ArrayList<A1TicketType>()
        if(ticketTypes.size > 0) {
            tickets = ticketTypes[position]
        }

        // A new layout manager and adapter are set on every bind, which replaces whatever the
        // recycled card showed before.
        holder.ticketList.layoutManager = LinearLayoutManager(holder.ticketList.context, RecyclerView.VERTICAL, false)

        // The holder is passed in so the nested adapter can reach this card's views.
        holder.ticketList.adapter = TicketTypeAdapter(onAdjustTicketQty, performance, context, cinema, tickets, strings, holder, orderItems)
        //To prevent flashing of ticket qty's
        holder.ticketList.itemAnimator = null





    }


}
