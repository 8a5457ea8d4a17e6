/*
 * Lists the lines of an order at checkout, each with quantity and description, unit price, line
 * total and an optional validation code. A row whose itemCode is "SUBTOTAL" is drawn differently:
 * the unit-price column shows the app_subtotal label from strings, and the total column shows the
 * row's price, both in bold between two dividers. All prices are formatted by A1StringUtils for
 * the given cinema.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1utils.A1StringUtils

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class CheckoutItemAdapter(private val context: Context,
                          private val cinema: A1Cinema,
                          private val strings: MutableMap<String, String>): RecyclerView.Adapter<CheckoutItemViewHolder>() {
    private val items = ArrayList<A1OrderItem>()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckoutItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.a1checkout_item, parent, false)
        return CheckoutItemViewHolder(view)
    }

    /**
     * Binds an order item to the views in a1checkout_item
     * Handles display of views
     *
     * @param holder the viewholder contained with the adapter
     * @param position the items position in the list
     */
    override fun onBindViewHolder(holder: CheckoutItemViewHolder, position: Int) {
        val item = items[position]
        // When quantity is zero or less, the description text is not set here.
        if(item.quantity > 0){
            holder.itemDescription.text = String.format("%s x %s", item.quantity, item.description)
        }
        if(item.itemCode == "SUBTOTAL"){
            holder.individualItemPrice.text = strings["app_subtotal"]
            holder.totalPrice.text = A1StringUtils().priceToCurrency(item.price, cinema)
            holder.individualItemPrice.setTypeface(holder.individualItemPrice.typeface, Typeface.BOLD)
            holder.totalPrice.setTypeface(holder.individualItemPrice.typeface, Typeface.BOLD)
            holder.bottomDivider.visibility = View.VISIBLE
            holder.topDivider.visibility = View.VISIBLE
        }else{
            // The typefaces are reset to normal because a recycled holder may still carry the bold
            // style from a subtotal row.
            holder.individualItemPrice.setTypeface(Typeface.create(holder.individualItemPrice.typeface, Typeface.NORMAL), Typeface.NORMAL)
            holder.totalPrice.setTypeface(Typeface.create(holder.totalPrice.typeface, Typeface.NORMAL), Typeface.NORMAL)
            holder.individualItemPrice.text = A1StringUtils().priceToCurrency(item.price, cinema)
            // The line total is the unit price times quantity. For example, a price of 250 with
            // quantity 3 gives 750 before currency formatting.
            holder.totalPrice.text = A1StringUtils().priceToCurrency(item.price * item.quantity, cinema)
            holder.bottomDivider.visibility = View.GONE
            holder.topDivider.visibility = View.GONE
        }
        holder.codeTextView.text = item.validationCode
        // An empty validationCode hides the code view. Both branches set visibility, so a recycled
        // row does not keep the last row's state.
        if(item.validationCode == ""){
            holder.codeTextView.visibility = View.GONE
        } else {
            holder.codeTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Takes a nullable list, but the !! requires it to be non-null. A null argument throws only
     * after the old items have already been cleared.
     */
    fun addData(data: MutableList<A1OrderItem>?){
        items.clear()
        items.addAll(data!!)
        notifyDataSetChanged()
    }
}
