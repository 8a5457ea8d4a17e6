// Stand-in for the Kotlin Android Extensions compiler plugin: the views of layout activity_charges that
// ChargesActivity reaches through kotlinx.android.synthetic, each looked up by its id.
package kotlinx.android.synthetic.main.activity_charges

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import fenvero.net.patronnew.R

/**
 * Each property calls findViewById on every read; the plugin caches each view per activity after
 * its first lookup and also offers these properties on fragments.
 */
val Activity.bottomCardView get() = findViewById<CardView>(R.id.bottomCardView)
val Activity.cardHolderLayout get() = findViewById<CardView>(R.id.cardHolderLayout)
val Activity.chargeDescription get() = findViewById<TextView>(R.id.chargeDescription)
val Activity.chargeSelected get() = findViewById<Switch>(R.id.chargeSelected)
val Activity.chargesLbl get() = findViewById<TextView>(R.id.chargesLbl)
val Activity.eventSynopsisHolder get() = findViewById<ConstraintLayout>(R.id.eventSynopsisHolder)
val Activity.headerView get() = findViewById<ConstraintLayout>(R.id.headerView)
val Activity.layoutHolder get() = findViewById<ConstraintLayout>(R.id.layoutHolder)
val Activity.progressBar get() = findViewById<ConstraintLayout>(R.id.progressBar)
val Activity.rcyCardSummary get() = findViewById<RecyclerView>(R.id.rcyCardSummary)
val Activity.rcyTopSeparator get() = findViewById<ConstraintLayout>(R.id.rcyTopSeparator)
val Activity.scrollerLayout get() = findViewById<LinearLayout>(R.id.scrollerLayout)
val Activity.subtotalPointsText get() = findViewById<TextView>(R.id.subtotalPointsText)
val Activity.subtotalPriceText get() = findViewById<TextView>(R.id.subtotalPriceText)
val Activity.ticketsSummaryHeader get() = findViewById<ConstraintLayout>(R.id.ticketsSummaryHeader)
val Activity.ticketsSummayHeaderImageView get() = findViewById<ImageView>(R.id.ticketsSummayHeaderImageView)
