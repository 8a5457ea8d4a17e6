/*
 * Caches the two text views and the separator of one summary card row, so a binding adapter can
 * fill them without repeated lookups.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

class SummaryCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val regularItemText: TextView = view.findViewById(R.id.regularItemText)
    val regularItemPriceText: TextView = view.findViewById(R.id.regularItemPriceText)
    val separator: ConstraintLayout = view.findViewById(R.id.separator)
}
