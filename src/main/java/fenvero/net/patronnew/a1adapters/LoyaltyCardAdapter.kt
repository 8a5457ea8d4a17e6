/*
 * Lists a cinema's loyalty cards as rows that expand to show the card as a QR code or a standard
 * barcode, as the cinema's preferQR flag chooses. The host passes the cards and the chosen card
 * through setData, which replaces both and rebinds every row. Each bind fills the row, then uses
 * setElements, a visibility toggle, to decide whether the row ends up expanded. Row taps and
 * default-switch changes go back through the LoyaltyCardInterface. When the screenshotMode string
 * resource is "true", items is ignored and six fixed rows are drawn instead.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1LoyaltyCard
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.activities.LoyaltyCardActivity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.roundToInt

class LoyaltyCardAdapter(context: Context, cinema: A1Cinema, loyaltyCardInterface: LoyaltyCardActivity.LoyaltyCardInterface): RecyclerView.Adapter<LoyaltyCardViewHolder>() {
    private val cinema: A1Cinema
    private var items: ArrayList<A1LoyaltyCard>
    private val context: Context
    /**
     * The card the row expansion follows; when it is null, the default card's row is expanded
     * instead.
     */
    private var selectedLoyaltyCard: A1LoyaltyCard? = null
    private val loyaltyCardInterface: LoyaltyCardActivity.LoyaltyCardInterface

    init {
        this.context = context
        this.cinema = cinema
        this.loyaltyCardInterface = loyaltyCardInterface
        this.items = ArrayList()
    }

    override fun getItemCount(): Int {
        // In screenshot mode the count is fixed at 6 whatever items holds, and onBindViewHolder
        // then never reads items, so an empty list is never indexed.
        return if (context.getString(R.string.screenshotMode) == "true")
            6
        else
            this.items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoyaltyCardViewHolder {
        var v = LayoutInflater.from(context).inflate(R.layout.adapter_loyaltycard, parent, false)
        return LoyaltyCardViewHolder(v)
    }

    override fun onBindViewHolder(holder: LoyaltyCardViewHolder, position: Int) {
        // Screenshot mode shows placeholder cards, the first one expanded
        if (context.getString(R.string.screenshotMode) == "true") {
            holder.loyaltyDetails.text = if (position%2 == 0) "John Doe, XXXX-XXXX-XXXX" else "Jane Doe, XXXX-XXXX-XXXX"
            holder.defaultSwitch.isChecked = if (position == 0) true else false
            if (position == 0) {
                holder.divider.visibility = View.VISIBLE
                holder.bottomLayout.visibility = View.VISIBLE
                if (cinema.preferQR) holder.qrCode.visibility = View.VISIBLE else holder.barcode.visibility = View.VISIBLE
                holder.defaultSwitch.visibility = View.VISIBLE
                holder.defaultLabel.visibility = View.GONE
                // 100 dp converted to pixels: at density 2.75 this is 275 px, used as both width
                // and height of the code image.
                val thumbnailSize = (100 * context.resources.displayMetrics.density).roundToInt()
                if (cinema.preferQR) A1Utils().createQRCode(A1Utils().generateBarcodeString("XXXX-XXXX-XXXX", false), holder.qrCode, thumbnailSize, context)
                else A1Utils().createStandardBarcode(A1Utils().generateBarcodeString("XXXX-XXXX-XXXX", false), holder.barcode, thumbnailSize, thumbnailSize)
            }
            else {
                holder.divider.visibility = View.GONE
                holder.bottomLayout.visibility = View.GONE
                holder.qrCode.visibility = View.GONE
                holder.barcode.visibility = View.GONE
                holder.defaultSwitch.visibility = View.INVISIBLE
                holder.defaultLabel.visibility = View.GONE
            }
        }
        else {
            val item = items[position]
            // Only the first character is capitalized and the rest is kept as typed: "smith" with
            // card 123 gives "Smith, 123", while an empty last name gives just "123" with no
            // comma.
            val lastName = if (item.lastName.count() > 0)
                item.lastName.subSequence(0, 1).toString().capitalize() + item.lastName.subSequence(1, item.lastName.count())
            else
                ""
            var details = lastName

            if (lastName.count() > 0)
                details += ", "

            details += item.cardNumber
            holder.loyaltyDetails.text = details

            val thumbnailSize = (100 * context.resources.displayMetrics.density).roundToInt()
            if (cinema.preferQR) A1Utils().createQRCode(A1Utils().generateBarcodeString(item.cardNumber, false), holder.qrCode, thumbnailSize, context)
            else A1Utils().createStandardBarcode(A1Utils().generateBarcodeString(item.cardNumber, false), holder.barcode, thumbnailSize, thumbnailSize)

            holder.topLayout.setOnClickListener {
                setElements(holder, item)
                loyaltyCardInterface.onLoyaltyCardTapped(item)
            }

            // Cleared before isChecked is set, because a recycled holder still carries the
            // previous item's listener, and setting the state would otherwise report that earlier
            // card.
            holder.defaultSwitch.setOnCheckedChangeListener(null)
            holder.defaultSwitch.isChecked = item.defaultCard
            // Only turning the switch on is reported; turning it off calls nothing.
            holder.defaultSwitch.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
                if (isChecked) {
                    loyaltyCardInterface.onDefaultSwitchChecked(item, isChecked)
                }
            }

            // A row left expanded by an earlier bind is collapsed first. The selected card is
            // matched to this row by card number, not by object identity.
            if (holder.bottomLayout.visibility == View.VISIBLE) setElements(holder, item)
            // With selectedLoyaltyCard null, only the row whose card has defaultCard true expands;
            // once a card is selected, only the row with that card number expands, whatever the
            // defaults are.
            if (selectedLoyaltyCard != null && selectedLoyaltyCard?.cardNumber == item.cardNumber) {
                setElements(holder, item)
            }
            else if (selectedLoyaltyCard == null && item.defaultCard == true) {
                setElements(holder, item)
            }

            // A default card's switch cannot be tapped, so it cannot be switched off from its own
            // row.
            holder.defaultSwitch.isClickable = if (item.defaultCard == true) false else true

            // Runs after setElements and overrides the label state it chose, so a default card's
            // expanded row also shows the label.
            if (item.defaultCard == true)
                holder.defaultLabel.visibility = View.VISIBLE
            else
                holder.defaultLabel.visibility = View.GONE
        }
    }

    /**
     * Toggles on the bottom layout's visibility: GONE expands the row, showing only the code view
     * that matches preferQR; any other state collapses it and hides both code views. Two calls
     * return the row to where it started.
     */
    private fun setElements(holder: LoyaltyCardViewHolder, loyaltyCard: A1LoyaltyCard) {
        if (holder.bottomLayout.visibility == View.GONE) {
            holder.divider.visibility = View.VISIBLE
            holder.bottomLayout.visibility = View.VISIBLE
            if (cinema.preferQR) holder.qrCode.visibility = View.VISIBLE else holder.barcode.visibility = View.VISIBLE
            holder.defaultSwitch.visibility = View.VISIBLE
            holder.defaultLabel.visibility = View.GONE
        }
        else {
            holder.divider.visibility = View.GONE
            holder.bottomLayout.visibility = View.GONE
            holder.qrCode.visibility = View.GONE
            holder.barcode.visibility = View.GONE
            holder.defaultSwitch.visibility = View.INVISIBLE

            if (loyaltyCard.defaultCard == true)
                holder.defaultLabel.visibility = View.VISIBLE
            else
                holder.defaultLabel.visibility = View.GONE
        }
    }

    /**
     * Replaces items and selection together, then rebinds every row so the expansion rule is
     * applied afresh.
     */
    fun setData(loyaltyCards: ArrayList<A1LoyaltyCard>, selectedCard: A1LoyaltyCard?) {
        this.items = loyaltyCards
        this.selectedLoyaltyCard = selectedCard
        notifyDataSetChanged()
    }
}
