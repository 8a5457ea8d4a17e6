/*
 * Shows a review of order items, one row each with a title and a line for price or points. The
 * title depends on how itemType compares with the ItemType ids, and the description depends on the
 * item's points and price. Both texts are coloured black or white, as A1Utils suggests for
 * backgroundColor, so they stay readable on the screen behind them. The list is fixed when the
 * adapter is built, and nothing shown here replaces it.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

class CheckoutReviewAdapter(private val context: A1Activity,
                            private var items: ArrayList<A1OrderItem>,
                            private val cinema: A1Cinema,
                            private val backgroundColor: Int,
                            private val strings: Map<String, String>):
    RecyclerView.Adapter<CheckoutReviewAdapter.CheckoutReviewViewHolder>() {

    /**
     * The views are looked up as A1StandardTextView but kept as TextView, since only their text
     * and colour are set.
     */
    class CheckoutReviewViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val reviewTitle: TextView = view.findViewById<A1StandardTextView>(R.id.reviewTitle)
        val reviewDescription: TextView = view.findViewById<A1StandardTextView>(R.id.reviewDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckoutReviewViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_review, parent, false)
        return CheckoutReviewViewHolder(itemView)
    }

    override fun getItemCount(): Int = items.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CheckoutReviewViewHolder, position: Int) {
        val item = items[position]
        val itemType = item.itemType
        // Tickets and stock items read as description and quantity, for example "Adult: x2". Gift
        // cards show their validation code, and any other type shows just the description.
        if(itemType == ItemType.Ticket.id) {
            holder.reviewTitle.text = String.format(Locale.getDefault(),
                "%s: x%d", item.description, item.quantity)
        }else if(itemType == ItemType.StockItem.id){
            holder.reviewTitle.text = String.format(Locale.getDefault(),
                "%s: x%d", item.description, item.quantity)
        }else if(itemType == ItemType.GiftCard.id){
            holder.reviewTitle.text = item.validationCode
        }else{
            holder.reviewTitle.text = item.description
        }

        // With zero points, the row shows the line total, price times quantity. With points and a
        // positive price, it shows the unit price, a line break, then the points with the
        // app_points label. With points alone, it shows only the points count. Negative points
        // match no branch, so the description is not set.
        if(item.points == 0) {
            holder.reviewDescription.text =
                A1StringUtils().priceToCurrency(item.price * item.quantity, cinema)
        } else if(item.points > 0 && item.price > 0){
            holder.reviewDescription.text = String.format(Locale.getDefault(),
                "%s\n%d %s",
                A1StringUtils().priceToCurrency(item.price, cinema),
                item.points,
                strings["app_points"])
        } else if(item.points > 0) {
            holder.reviewDescription.text = String.format(Locale.getDefault(),
                "%d %s", item.points, strings["app_points"])
        }

        // getSuggestedColor gets the background colour and both candidate colours. It runs once
        // for each text view on every bind, each time with the same arguments.
        holder.reviewTitle.setTextColor(
            A1Utils().getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(context,R.color.black),
                ContextCompat.getColor(context,R.color.white)))

        holder.reviewDescription.setTextColor(
            A1Utils().getSuggestedColor(
                backgroundColor,
                ContextCompat.getColor(context,R.color.black),
                ContextCompat.getColor(context,R.color.white)))
    }
}
