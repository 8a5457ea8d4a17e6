/*
 * Shows loyalty cards as checkboxes labelled with the capitalized last name and the card number,
 * for picking one card. A row is checked when its card number matches selectedLoyaltyCard, and
 * checking any row passes that card to the LoyaltySelectorInterface. The list is fixed at
 * construction and held by reference.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1objects.A1LoyaltyCard
import fenvero.net.patronnew.a1utils.A1DialogUtils

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

class LoyaltyCardSelectorAdapter(context: Context,
                                 items: ArrayList<A1LoyaltyCard>,
                                 loyaltyCardSelectorInterface: A1DialogUtils.LoyaltySelectorInterface): RecyclerView.Adapter<LoyaltyCardSelectorViewHolder>() {
    private val items: ArrayList<A1LoyaltyCard>
    /**
     * Read only while binding, so a new value shows only on rows bound after it is set.
     */
    var selectedLoyaltyCard: A1LoyaltyCard? = null
    private val context: Context
    private val loyaltyCardSelectorInterface: A1DialogUtils.LoyaltySelectorInterface

    init {
        this.context = context
        this.items = items
        this.loyaltyCardSelectorInterface = loyaltyCardSelectorInterface
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoyaltyCardSelectorViewHolder {
        var v = LayoutInflater.from(context).inflate(R.layout.adapter_loyaltycardselector, parent, false)
        return LoyaltyCardSelectorViewHolder(v)
    }

    override fun onBindViewHolder(holder: LoyaltyCardSelectorViewHolder, position: Int) {
        val item = items[position]
        val lastName = if (item.lastName.count() > 0)
            item.lastName.subSequence(0, 1).toString().capitalize() + item.lastName.subSequence(1, item.lastName.count())
        else
            ""
        var details = lastName

        if (lastName.count() > 0)
            details += ", "

        details += item.cardNumber
        holder.loyaltyCardCheckbox.text = details

        // Attached before isChecked is set, so binding the selected card's own row fires
        // onLoyaltyCardSelected with that card, and a recycled holder reports the item now bound
        // rather than its earlier one.
        holder.loyaltyCardCheckbox.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                loyaltyCardSelectorInterface.onLoyaltyCardSelected(item)
            }
        }
        // Compared by card number, so an equal card held in a different object still checks its
        // row.
        holder.loyaltyCardCheckbox.isChecked = item.cardNumber == this.selectedLoyaltyCard?.cardNumber

        holder.loyaltyCardCheckbox.setTypeface(ResourcesCompat.getFont(context, R.font.quicksand_medium));
        holder.loyaltyCardCheckbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
    }
}
