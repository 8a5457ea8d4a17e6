/*
 * Shows order items as summary rows like BookingSummaryAdapter and reuses its
 * SummaryCardViewHolder. Text and separator colours are chosen from the card's backgroundColor. A
 * separator marks the start of each new group of non-ticket, non-fee item types, which relies on
 * the list being ordered by type.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

internal class CardSummaryAdapter(private val context: Context, private val cinema: A1Cinema, private val backgroundColor : Int, private val orderItems : ArrayList<A1OrderItem>) : RecyclerView.Adapter<SummaryCardViewHolder>() {

    private var itemType : Int = 0
    /**
     * Holds the type of the row above the one being bound (0 for the first row).
     */
    private var previousItemType : Int = 0

    override fun getItemCount(): Int {
        return orderItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SummaryCardViewHolder {
        val rowView = LayoutInflater.from(context).inflate(R.layout.adapter_summary_card_line, parent, false)
        return SummaryCardViewHolder(rowView)
    }

    override fun onBindViewHolder(holder: SummaryCardViewHolder, position: Int) {
        val item = orderItems[position]
        itemType = item.itemType
        // The previous row's type is read from the list, not carried over from the last bind,
        // because RecyclerView binds rows in any order.
        previousItemType = if (position > 0) orderItems[position - 1].itemType else 0

        // A separator appears only when the row is neither Ticket (1) nor BookingFee (2), its type
        // differs from the row above, and it is not the first row. Types 1, 1, 2, 3, 3, 5 put
        // separators above the first 3 and above the 5.
        if (itemType != ItemType.Ticket.id && itemType != ItemType.BookingFee.id && itemType != previousItemType && position > 0) {
            holder.separator.visibility = View.VISIBLE
        } else {
            holder.separator.visibility = View.GONE
        }

        // getSuggestedColor picks between a pair of theme colours based on backgroundColor. This
        // keeps the separator and both texts matched to the card background, and runs on every
        // bind because holders are recycled.
        holder.separator.setBackgroundColor(A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.backgroundOne), ContextCompat.getColor(context, R.color.backgroundTwo)))
        holder.regularItemPriceText.setTextColor(A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.regularItemText.setTextColor(A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

        holder.regularItemText.text = String.format(Locale.getDefault(), "%s: x%d", item.description, item.quantity)

        // The line total is price × quantity, formatted for the cinema.
        holder.regularItemPriceText.text = A1StringUtils().priceToCurrency(item.price * item.quantity, cinema)
    }


}
