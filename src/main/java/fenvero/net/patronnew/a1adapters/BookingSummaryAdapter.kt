/*
 * Shows an order's items as summary rows, one per item. Each row has the description with its
 * quantity and the line total in the cinema's currency.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1utils.A1StringUtils

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

internal class BookingSummaryAdapter(private val context: Context, private val cinema: A1Cinema, private val orderItems : ArrayList<A1OrderItem>) : RecyclerView.Adapter<SummaryCardViewHolder>() {

    private var itemType : Int = 0
    private var previousItemType : Int = 0

    override fun getItemCount(): Int {
        return orderItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SummaryCardViewHolder {
        val rowView = LayoutInflater.from(context).inflate(R.layout.adapter_booking_summary_line, parent, false)
        return SummaryCardViewHolder(rowView)
    }

    override fun onBindViewHolder(holder: SummaryCardViewHolder, position: Int) {
        val item = orderItems[position]
        itemType = item.itemType

        // Renders the description and quantity as "Adult: x2".
        holder.regularItemText.text = String.format(Locale.getDefault(),"%s: x%d", item.description, item.quantity)

        // The line total is price × quantity, so 3 × 4.00 shows as 12.00 formatted for the cinema.
        holder.regularItemPriceText.text = A1StringUtils().priceToCurrency(item.price * item.quantity, cinema)

        previousItemType = item.itemType
    }
}
