/*
 * Binds each applied gift card or voucher order item to a row. The text colour is chosen against
 * the activity's background colour. The amount is price times quantity, formatted for the cinema's
 * currency. The remove button hands the row's item back through GiftCardControlInterface. The
 * adapter reads the list it was given on every bind, so it shows that list's current contents.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1customcomponents.A1Button
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.activities.GiftVoucherActivity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * One row per applied gift card or voucher: its code, its (negative) amount and a remove button.
 * The list is the activity's own, refilled in place before notifyDataSetChanged.
 */
class GiftCardItemAdapter(private val context: Context, private val items: ArrayList<A1OrderItem>, private val cinema: A1Cinema, private val circuit: A1Circuit, private val giftCardControlInterface: GiftVoucherActivity.GiftCardControlInterface, private val backgroundColor: Int, private val strings: Map<String, String>) : RecyclerView.Adapter<GiftCardItemAdapter.GiftCardViewHolder>() {

    class GiftCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val regularItemText: TextView = view.findViewById(R.id.regularItemText)
        val regularItemPriceText: TextView = view.findViewById(R.id.regularItemPriceText)
        val removeGiftCardBtn: A1Button = view.findViewById(R.id.removeGiftCardBtn)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftCardViewHolder {
        return GiftCardViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_giftcard_item, parent, false))
    }

    override fun onBindViewHolder(holder: GiftCardViewHolder, position: Int) {
        val item = items[position]
        // Passes black and white as the two candidate colours for the given background.
        val textColor = A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white))
        holder.regularItemText.setTextColor(textColor)
        holder.regularItemPriceText.setTextColor(textColor)
        holder.regularItemText.text = item.itemCode
        // For example, a price of -5.0 with quantity 2 is formatted from -10.0.
        holder.regularItemPriceText.text = A1StringUtils().priceToCurrency(item.price * item.quantity, cinema)

        holder.removeGiftCardBtn.text = strings["app_remove"]
        A1Utils().drawOutlineButton(context, backgroundColor, holder.removeGiftCardBtn, circuit)
        // The lambda captures the item bound here, not the position, so the click acts on this
        // row's item.
        holder.removeGiftCardBtn.setOnClickListener { giftCardControlInterface.onRemoveGiftCard(item) }
    }
}
