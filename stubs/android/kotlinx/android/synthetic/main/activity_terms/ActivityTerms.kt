// Stand-in for the Kotlin Android Extensions compiler plugin: the views of layout activity_terms that
// TermsActivity reaches through kotlinx.android.synthetic, each looked up by its id.
package kotlinx.android.synthetic.main.activity_terms

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1customcomponents.A1Button

/**
 * Defined for Activity only and uncached, so each read calls findViewById; the plugin caches views
 * per activity and also provides these names on fragments.
 */
val Activity.bottomCardView get() = findViewById<CardView>(R.id.bottomCardView)
val Activity.cardHolder get() = findViewById<CardView>(R.id.cardHolder)
val Activity.confirmSelectionBtn get() = findViewById<A1Button>(R.id.confirmSelectionBtn)
val Activity.eventSynopsisHolder get() = findViewById<ConstraintLayout>(R.id.eventSynopsisHolder)
val Activity.headerView get() = findViewById<ConstraintLayout>(R.id.headerView)
val Activity.hiddenView get() = findViewById<ConstraintLayout>(R.id.hiddenView)
val Activity.layoutHolder get() = findViewById<ConstraintLayout>(R.id.layoutHolder)
val Activity.progressBar get() = findViewById<ConstraintLayout>(R.id.progressBar)
val Activity.rcyCardSummary get() = findViewById<RecyclerView>(R.id.rcyCardSummary)
val Activity.rcyTerms get() = findViewById<RecyclerView>(R.id.rcyTerms)
val Activity.rcyTopSeparator get() = findViewById<ConstraintLayout>(R.id.rcyTopSeparator)
val Activity.scrollerLayout get() = findViewById<LinearLayout>(R.id.scrollerLayout)
val Activity.subtotalPointsText get() = findViewById<TextView>(R.id.subtotalPointsText)
val Activity.subtotalPriceText get() = findViewById<TextView>(R.id.subtotalPriceText)
val Activity.termsLayout get() = findViewById<ConstraintLayout>(R.id.termsLayout)
val Activity.termsLbl get() = findViewById<TextView>(R.id.termsLbl)
val Activity.termsText get() = findViewById<TextView>(R.id.termsText)
val Activity.ticketsSummaryHeader get() = findViewById<ConstraintLayout>(R.id.ticketsSummaryHeader)
val Activity.ticketsSummayHeaderImageView get() = findViewById<ImageView>(R.id.ticketsSummayHeaderImageView)
