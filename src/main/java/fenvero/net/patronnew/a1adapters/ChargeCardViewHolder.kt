/*
 * Finds the views of one charge card once, when the holder is built, so each bind can set them
 * without searching again. Every lookup expects the inflated layout to hold a view with that id
 * and type.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R

import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

class ChargeCardViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val chargeLayout: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.chargeLayout)
    val chargeTitle: TextView = view.findViewById<TextView>(R.id.chargeTitle)
    val chargeDescription: TextView = view.findViewById<TextView>(R.id.chargeDescription)
    val addToOrderSwitch: Switch = view.findViewById<Switch>(R.id.addChargeSwitch)
    val chargeMoreInfoButton: Button = view.findViewById<Button>(R.id.chargeMoreInfo)
    val descHolder: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.descHolder)
}
