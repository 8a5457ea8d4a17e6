/*
 * Shows the stock items a patron can add as treats in a list of cards, each with a title, price,
 * image and a quantity that can be stepped up or down. The host hands over the stock items and the
 * current order lines through addData, and each bind sums the matching order lines to get that
 * card's quantity. Plus and minus taps do not change any count here. They are passed to
 * TreatsActivity.TreatQtyInterface with the item and its position. The host is then expected to
 * call addData again so the row redraws with the new count.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1objects.A1StockItem
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.activities.TreatsActivity

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.util.ArrayList

class TreatItemAdapter(private val context: A1Activity, private val cinema: A1Cinema,
                       private val performance: A1Performance,
                       private val treatQtyInterface: TreatsActivity.TreatQtyInterface,
                       private val circuit: A1Circuit) : RecyclerView.Adapter<TreatItemAdapter.TreatViewHolder>() {

    /**
     * Stock items in display order; a row's position is its index here.
     */
    private val items: ArrayList<A1StockItem> = ArrayList()
    /**
     * Order lines scanned on every bind to find how many of each stock item are already ordered.
     */
    private val orderItems = ArrayList<A1OrderItem >()

    /**
     * Holds the views of one card, looked up once per inflated row so binding can reuse them.
     */
    class TreatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val treatTitle: TextView = view.findViewById<A1StandardTextView>(R.id.treatTitle)
        val treatPrice: TextView = view.findViewById<A1StandardTextView>(R.id.treatPrice)
        val itemImageView: ImageView = view.findViewById(R.id.treatImageView)
        val plusImageView: ImageView = view.findViewById(R.id.plusImageView)
        val minusImageView: ImageView = view.findViewById(R.id.minusImageView)
        val treatQty: TextView = view.findViewById<A1StandardTextView>(R.id.treatQtyLbl)
        val treatCardView : CardView = view.findViewById(R.id.treatCardHolder)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TreatViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.adapter_treats, parent, false)
        return TreatViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Rows are recycled, so every bind resets the corner radius, image, tints, drawables and click
     * listeners rather than relying on what an earlier item left behind.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: TreatViewHolder, position: Int) {

        val item = items[position]
        // The click lambdas below capture this variable, so they see the total reached after the
        // summing loop.
        var qty = 0

        holder.treatTitle.text = item.title

        // The circuit setting picks square corners or a 16dp radius, converted to pixels for the
        // screen's density.
        if (circuit.straightCorners) {
            holder.treatCardView.radius = 0F
        } else {
            holder.treatCardView.radius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16F,
                context.getResources().getDisplayMetrics())
        }

        if (item.imageURL.isNotEmpty()) {
            Picasso.get().load(item.imageURL)
                .placeholder(A1Utils().createDownloadHolder(context, circuit))
                .error(A1Utils().createDownloadHolder(context, circuit))
                .into(holder.itemImageView)
        } else {
            // Without an image URL the image is scaled to fit inside the view, and the request
            // gets the same generated placeholder as the URL branch.
            holder.itemImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            Picasso.get().load(-1)
                .placeholder(A1Utils().createDownloadHolder(context, circuit))
                .into(holder.itemImageView)
        }

        holder.treatPrice.text = A1StringUtils().priceToCurrency(item.price, cinema)

        holder.plusImageView.backgroundTintList = (ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)))

        // Sum the quantities of this stock item already in the order
        for (orderItem in orderItems) {
            // Only lines of the stock item type whose code matches count; for example, lines of 2
            // and 1 for the same code give qty 3.
            if ((orderItem.itemType == ItemType.StockItem.id) && (orderItem.itemCode == item.code)) {
                qty += orderItem.quantity
            }
        }

        holder.plusImageView.setOnClickListener {
            // The per-item cap is the performance's maxTickets. With qty 3 and a cap of 3, a tap
            // reports that the maximum was reached instead of asking for one more.
            if (qty < performance.maxTickets) {
                treatQtyInterface.onPlusTreatQty(item , position)
            } else {
                treatQtyInterface.onMaxQuantityReached()
            }
        }

        // This listener is set on every bind and then removed below when qty is 0, so a recycled
        // row never keeps an older item's minus action.
        holder.minusImageView.setOnClickListener {
            treatQtyInterface.onMinusTreatQty(item, position)
        }

        // A positive quantity gets the primary tint, with the minus icon recoloured by
        // getSuggestedColor from primary, black and white. A quantity of 0 gets the soldOut tint
        // with a white icon.
        if (qty > 0) {
            holder.minusImageView.backgroundTintList=(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)))
            holder.minusImageView.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mobile_icons_minus),
                A1Utils().getSuggestedColor(ContextCompat.getColor(context, R.color.primary), ContextCompat.getColor(
                    context,
                    R.color.black
                ), ContextCompat.getColor(
                    context,
                    R.color.white
                ))))
        } else {
            holder.minusImageView.backgroundTintList=(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.soldOut)))
            holder.minusImageView.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mobile_icons_minus), ContextCompat.getColor(context, R.color.white)))
            holder.minusImageView.setOnClickListener(null)
        }

        // The plus button looks active only below the cap. At the cap it still responds, but
        // through onMaxQuantityReached.
        if (qty < performance.maxTickets) {
            holder.plusImageView.backgroundTintList=(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)))
            holder.plusImageView.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mobile_icons_plus),
                A1Utils().getSuggestedColor(ContextCompat.getColor(context, R.color.primary), ContextCompat.getColor(context,
                    R.color.black
                ), ContextCompat.getColor(context,
                    R.color.white))))
        } else {
            holder.plusImageView.backgroundTintList =(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.soldOut)))
            holder.plusImageView.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mobile_icons_plus), ContextCompat.getColor(context, R.color.white)))
        }

        holder.treatQty.text = qty.toString()

    }

    /**
     * Replaces both lists outright, so callers pass the full current stock and order lines, not
     * just the changes.
     */
    fun addData(data: ArrayList<A1OrderItem>, stockItems: ArrayList<A1StockItem>, position: Int) {

        items.clear()
        orderItems.clear()
        items.addAll(stockItems)

        orderItems.addAll(data)

        // A real position (above NO_POSITION, which is -1) rebinds only that row, for example
        // position 2. Other rows keep what they were last bound with until they are rebound, so -1
        // is needed whenever more than one row's data changed.
        if (position > RecyclerView.NO_POSITION) {
            notifyItemChanged(position)
        } else {
            notifyDataSetChanged()
        }

    }


}
