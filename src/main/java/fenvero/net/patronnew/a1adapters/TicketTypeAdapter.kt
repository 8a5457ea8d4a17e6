/*
 * Fills a list of ticket-type rows with name, price, quantity and plus/minus controls, and works
 * out each row's quantity by scanning the order items it was given. onBindViewHolder styles the
 * row and then calls updateQuantities. That call resets and recomputes the shared fields
 * orderQuantity, itemQuantity and orderItem. The plus button runs the scan again before comparing
 * the order total with the performance's maxTickets. Changes go out through the AdjustTicketQty
 * callbacks, and the caller passes the new order list back through updateItem.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.activities.BuyTicketsActivity

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

/**
 * The parent SeatTypeViewHolder is passed unchanged, with the row position, to the add and minus
 * callbacks.
 */
class TicketTypeAdapter(
    private val onAdjustTicketQty: BuyTicketsActivity.AdjustTicketQty,
    private val performance: A1Performance,
    private val context: Context,
    private val cinema: A1Cinema,
    private val items: List<A1TicketType> = ArrayList(),
    private val strings: Map<String, String>,
    private val parent: SeatTypeViewHolder,
    private var orderItems: ArrayList<A1OrderItem>
) : RecyclerView.Adapter<TicketTypeViewHolder>() {

    /**
     * This is the total quantity of every ticket-type order line in the whole order. All rows
     * share it and each scan overwrites it, so read it only right after updateQuantities.
     */
    private var orderQuantity: Int = 0
    /**
     * This sums the matching lines, but only for ticket types that require validation. Otherwise
     * it stays 0.
     */
    private var itemQuantity: Int = 0
    /**
     * The first order line whose item code and seat code match the ticket being scanned.
     */
    private var orderItem: A1OrderItem? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketTypeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.a1event_buy_ticket, parent, false)

        return TicketTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: TicketTypeViewHolder, position: Int) {
        val item = items[position]

        // The primary colour goes through getSuggestedColor against both backgrounds, and that
        // result goes through again. The second result becomes the row background, and the text
        // colours are chosen against it.
        val recolouredPrimary = A1Utils().getSuggestedColor(
            ContextCompat.getColor(context, R.color.primary),
            ContextCompat.getColor(context, R.color.backgroundOne),
            ContextCompat.getColor(context, R.color.backgroundTwo)
        )

        val recolouredSmartPrimary = A1Utils().getSuggestedColor(
            recolouredPrimary,
            ContextCompat.getColor(context, R.color.backgroundOne),
            ContextCompat.getColor(context, R.color.backgroundTwo)
        )

        holder.buyTicketHolder.setBackgroundColor(recolouredSmartPrimary)
        holder.ticketName.setTextColor(A1Utils().getSuggestedColor(recolouredSmartPrimary, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.ticketPrice.setTextColor(A1Utils().getSuggestedColor(recolouredSmartPrimary, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.requiresValidation.setTextColor(A1Utils().getSuggestedColor(recolouredSmartPrimary, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.ticketQty.setTextColor(ContextCompat.getColor(context, R.color.black))

        holder.requiresValidation.visibility = View.GONE

        holder.ticketName.text = item.name
        holder.minusImage.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary))
        holder.plusImage.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary))
        holder.minusImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mobile_icons_minus),
            A1Utils().getSuggestedColor(ContextCompat.getColor(context, R.color.primary), ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white))))
        holder.plusImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mobile_icons_plus),
            A1Utils().getSuggestedColor(ContextCompat.getColor(context, R.color.primary), ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white))))

        // Only the last row hides its divider. With 3 items, position 2 gives 3 == 3.
        if (position +1 == items.count()) holder.divider.visibility = View.GONE else holder.divider.visibility = View.VISIBLE

        if (item.requiresValidation || item.schemeCodes.isNotEmpty()) {
            holder.requiresValidation.visibility = View.VISIBLE
            holder.requiresValidation.text = strings["app_additionalvalidation"]
        } else {
            holder.requiresValidation.visibility = View.GONE
        }

        // This block runs after the validation check, so a minimum above 1 replaces the validation
        // text. For minQty 2 it shows the min-qty label, then 2, then the lowercased tickets word.
        // If the tickets string is missing, the text becomes null.
        if (item.minQty > 1) {
            holder.requiresValidation.visibility = View.VISIBLE

            val unlocalised = strings["app_tickets"]?.lowercase(Locale.ROOT)

            holder.requiresValidation.text = unlocalised?.let {
                String.format(Locale.getDefault(), "%s: %d %s", strings["app_minqty"], item.minQty, it)
            }
        }

        // The callback here is empty. The call only sets the quantity text and the minus listener
        // for this row.
        updateQuantities(item,
            object : QuantitiesUpdated {
                override fun updateFinished() {

                }
            }, holder, position)

        // Points 0 shows only the price. Points with a positive price shows the price and the
        // points on two lines. Points with a price of 0 or less shows only the points.
        if (item.schemePoints == 0){
            holder.ticketPrice.text = A1StringUtils().priceToCurrency(item.price, cinema)
        } else if (item.schemePoints > 0 && item.price > 0){
            holder.ticketPrice.text = String.format(Locale.getDefault(), "%s\n%d %s",
                A1StringUtils().priceToCurrency(item.price, cinema),
                item.schemePoints,
                strings["app_points"]
            )
        } else if (item.schemePoints > 0) {
            holder.ticketPrice.text = String.format(Locale.getDefault(), "%d %s", item.schemePoints, strings["app_points"])
        }

        // The scan runs again on tap because the shared totals may hold another row's values. With
        // maxTickets 10 and an order total of 10, this calls onMaxTicketsReached instead of
        // adding.
        holder.plusImage.setOnClickListener {
            updateQuantities(item,
                object : QuantitiesUpdated {
                    override fun updateFinished() {
                        if(orderQuantity < performance.maxTickets) {
                            onAdjustTicketQty.onAddTicketQty(item,parent, position)
                        } else {
                            onAdjustTicketQty.onMaxTicketsReached()
                        }
                    }
                }, holder, position)
        }

        // The info button shows only when both the header and the text are non-empty.
        if (item.additionalInfoHeader != "" && item.additionalInfoText != ""){
            holder.additionalInfoBtn.visibility = View.VISIBLE
        } else {
            holder.additionalInfoBtn.visibility = View.GONE
        }

        holder.additionalInfoBtn.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mobile_icons_information),
            A1Utils().getSuggestedColor(recolouredSmartPrimary, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white))))

        holder.additionalInfoBtn.setOnClickListener(View.OnClickListener {
            onAdjustTicketQty.onAdditionalInfoTapped(item.additionalInfoHeader, item.additionalInfoText)
        })
    }

    /**
     * Each given position is refreshed. An empty list refreshes every row.
     */
    fun updateItem(oItems: ArrayList<A1OrderItem>, positions: ArrayList<Int>) {
        this.orderItems = oItems
        if (positions.count() >= 1) {
            positions.forEach {
                notifyItemChanged(it)
            }
        } else {
            notifyDataSetChanged()
        }
    }

    private fun updateQuantities(ticket: A1TicketType, quantitiesUpdated: QuantitiesUpdated, holder: TicketTypeViewHolder, position: Int) {
        orderItem = null
        orderQuantity = 0
        itemQuantity = 0

        // Only ticket lines count. orderQuantity adds every ticket line, matching or not. With a
        // matching line of 2 and another of 3, orderQuantity is 5.
        for (item in orderItems) {
            if (item.itemType == ItemType.Ticket.id) {
                if (item.itemCode == ticket.ticketTypeCode && item.seatCode == ticket.seatCode) {
                    if (orderItem == null) {
                        orderItem = item
                    }

                    if (ticket.requiresValidation) {
                        itemQuantity = itemQuantity + item.quantity
                    }
                }
                orderQuantity += item.quantity
            }
        }
        // Validated tickets show their summed quantity, others the first matching order line
        val quantity = if (itemQuantity > 0){
            itemQuantity
        } else {
            orderItem?.quantity ?: 0
        }

        holder.ticketQty.text = quantity.toString()
        // The minus listener is set only when the quantity is at least minQty. With minQty 2 and a
        // quantity of 1, tapping minus does nothing. The listener is cleared so a recycled row
        // drops an old one.
        if (quantity >= ticket.minQty) {
            holder.minusImage.setOnClickListener {
                onAdjustTicketQty.onMinusTicketQty(ticket, parent, position)
            }
        } else {
            holder.minusImage.setOnClickListener(null)
        }
        // The callback runs synchronously, after the shared fields and the row views are updated.
        quantitiesUpdated.updateFinished()
    }

    /**
     * Lets a caller act once updateQuantities has refreshed the shared totals.
     */
    interface QuantitiesUpdated {
        fun updateFinished()
    }
}
