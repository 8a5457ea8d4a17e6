/*
 * Looks up, once per inflated row, the views of a loyalty card row: the text line, both code
 * images, the default switch and label, and the layouts that LoyaltyCardAdapter shows or hides to
 * expand or collapse the row.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView

import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

class LoyaltyCardViewHolder(v: View): RecyclerView.ViewHolder(v) {
    val loyaltyDetails: A1StandardTextView
    val qrCode: ImageView
    val barcode: ImageView
    val defaultSwitch: Switch
    val divider: ConstraintLayout
    val topLayout: ConstraintLayout
    val bottomLayout: ConstraintLayout
    val defaultLabel: TextView

    /**
     * A reused holder keeps whatever visibility its last bind left, which is why the adapter
     * checks these views' state on each bind.
     */
    init {
        loyaltyDetails = v.findViewById(R.id.loyaltyDetails)
        qrCode = v.findViewById(R.id.loyaltyCardQR)
        barcode = v.findViewById(R.id.loyaltyCardBarcode)
        defaultSwitch = v.findViewById(R.id.defaultCardSwitch)
        divider = v.findViewById(R.id.divider)
        topLayout= v.findViewById(R.id.topLayout)
        bottomLayout= v.findViewById(R.id.bottomLayout)
        defaultLabel = v.findViewById(R.id.defaultText)
    }
}
