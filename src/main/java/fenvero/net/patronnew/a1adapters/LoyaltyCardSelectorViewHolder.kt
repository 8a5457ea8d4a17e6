/*
 * Holds the single checkbox of a card-selector row, looked up once when the row is created.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R

import android.view.View
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

class LoyaltyCardSelectorViewHolder(v: View): RecyclerView.ViewHolder(v) {
    val loyaltyCardCheckbox: CheckBox = v.findViewById(R.id.loyaltyCardCheckbox)
}
