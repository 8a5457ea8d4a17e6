/*
 * Shows each A1Charge as a card with a switch that marks the charge as chosen, and with a
 * more-info button when the charge has terms. addData replaces the whole list and redraws it.
 * Toggling a switch writes the new state straight into that A1Charge object, then asks the
 * ChargesActivity.ChargeCardFunctions callback to refresh the summary.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1objects.A1Charge
import fenvero.net.patronnew.activities.ChargesActivity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class ChargeCardAdapter(val context: Context, private val onChargeCardFunctions: ChargesActivity.ChargeCardFunctions):
    RecyclerView.Adapter<ChargeCardViewHolder>() {
    private val items = ArrayList<A1Charge>()
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChargeCardViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.a1charges_card_details, parent, false)
        return ChargeCardViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChargeCardViewHolder, position: Int) {
        val charge = items[position]
        holder.chargeTitle.text = charge.name
        holder.chargeDescription.text = charge.description
        // The old listener is removed before isChecked is set. Otherwise, restoring a recycled
        // row's state would fire that listener, flip the chosen flag and trigger a summary
        // refresh.
        holder.addToOrderSwitch.setOnCheckedChangeListener(null)
        holder.addToOrderSwitch.isChecked = charge.chosen
        holder.addToOrderSwitch.setOnCheckedChangeListener { button, isChecked ->
            charge.chosen = isChecked
            onChargeCardFunctions.onRefreshSummaryInfo(charge)
        }

        // The button shows only when termsURL is non-empty. The GONE branch hides it again on
        // recycled rows.
        if(charge.termsURL != ""){
            holder.chargeMoreInfoButton.visibility = View.VISIBLE
            holder.chargeMoreInfoButton.setOnClickListener { view ->
                onChargeCardFunctions.onShowMoreInfo(charge)
            }
        }else{
            holder.chargeMoreInfoButton.visibility = View.GONE
        }
    }

    fun addData(data: ArrayList<A1Charge>){
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
}
