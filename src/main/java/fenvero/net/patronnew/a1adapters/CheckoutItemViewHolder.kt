/*
 * Holds the views of one checkout row, found once per holder. CheckoutItemAdapter uses them to set
 * the description, the unit and total prices and the code text, and to show or hide the two
 * dividers that frame the subtotal row.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

class CheckoutItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val bottomDivider: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.bottomDivider)
    val topDivider: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.topDivider)
    val itemDescription: TextView = view.findViewById<TextView>(R.id.itemDescription)
    val individualItemPrice: TextView = view.findViewById<TextView>(R.id.individualItemPrice)
    val totalPrice: TextView = view.findViewById<TextView>(R.id.totalPrice)
    val codeTextView: TextView = view.findViewById<TextView>(R.id.codeTextView)
}
