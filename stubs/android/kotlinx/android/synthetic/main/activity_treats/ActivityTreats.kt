// Stand-in for the Kotlin Android Extensions compiler plugin: the views of layout activity_treats that
// TreatsActivity reaches through kotlinx.android.synthetic, each looked up by its id.
package kotlinx.android.synthetic.main.activity_treats

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import fenvero.net.patronnew.R

/**
 * Each property repeats findViewById on every access, while the plugin looks a view up once,
 * caches it per activity, and offers the same names on fragments.
 */
val Activity.bottomCardView get() = findViewById<CardView>(R.id.bottomCardView)
val Activity.cardHolder get() = findViewById<CardView>(R.id.cardHolder)
val Activity.eventSynopsisHolder get() = findViewById<ConstraintLayout>(R.id.eventSynopsisHolder)
val Activity.headerView get() = findViewById<ConstraintLayout>(R.id.headerView)
val Activity.hiddenView get() = findViewById<ConstraintLayout>(R.id.hiddenView)
val Activity.layoutHolder get() = findViewById<ConstraintLayout>(R.id.layoutHolder)
val Activity.progressBar get() = findViewById<ConstraintLayout>(R.id.progressBar)
val Activity.rcyCardSummary get() = findViewById<RecyclerView>(R.id.rcyCardSummary)
val Activity.rcyTopSeparator get() = findViewById<ConstraintLayout>(R.id.rcyTopSeparator)
val Activity.rcyTreats get() = findViewById<RecyclerView>(R.id.rcyTreats)
val Activity.scrollerLayout get() = findViewById<LinearLayout>(R.id.scrollerLayout)
val Activity.subtotalPointsText get() = findViewById<TextView>(R.id.subtotalPointsText)
val Activity.subtotalPriceText get() = findViewById<TextView>(R.id.subtotalPriceText)
val Activity.ticketsSummaryHeader get() = findViewById<ConstraintLayout>(R.id.ticketsSummaryHeader)
val Activity.ticketsSummayHeaderImageView get() = findViewById<ImageView>(R.id.ticketsSummayHeaderImageView)
val Activity.treatGroupSpinner get() = findViewById<Spinner>(R.id.treatGroupSpinner)
val Activity.treatsLayout get() = findViewById<ConstraintLayout>(R.id.treatsLayout)
val Activity.treatsLbl get() = findViewById<TextView>(R.id.treatsLbl)
val Activity.treatSubText get() = findViewById<TextView>(R.id.treatSubText)
